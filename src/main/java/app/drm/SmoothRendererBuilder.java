package app.drm;

import android.content.Context;

/**
 * Builds the renderers for content type 1 (Smooth Streaming) as for HLS. drmCallback would get the
 * PlayReady licenses of protected streams, but the ExoPlayer stand-in opens no PlayReady session, so
 * it is not used.
 */
public class SmoothRendererBuilder extends DrmRendererBuilder {

    public SmoothRendererBuilder(Context context, String userAgent, String url, SmoothCallback drmCallback) {
        super(context, userAgent, url);
    }

    public BuildTask getTask() {
        return getCallback();
    }
}
