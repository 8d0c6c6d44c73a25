/*
 * Builds ExoPlayer renderers for a stream URL in two steps: build starts a one-shot load of the
 * URL as text on the player's handler thread, and only when that succeeds does the BuildTask
 * create one shared extractor sample source with video and audio renderers and hand them to the
 * player. The loaded text itself is not used further; the renderers read the URL again. A failed
 * load reaches the player as a DecodeException. cancel marks the current task so that a result
 * arriving later is dropped.
 */
package app.drm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import org.apache.commons.io.IOUtils;

import java.io.IOException;

import app.player.error.DecodeException;

/**
 * Builds the renderers for content type 2 (HLS): the playlist is loaded first, so that a stream
 * that cannot be read is reported, then video and audio renderers read the stream's URI.
 */
public class DrmRendererBuilder implements CdnPlayer.BuilderCallback {

    private final Context context;
    private final String userAgent;
    private final String url;
    /**
     * The task of the latest build; null before build and after cancel.
     */
    private BuildTask callback;

    public DrmRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    public BuildTask getCallback() {
        return callback;
    }

    @Override
    public void build(CdnPlayer player) {
        // Each build makes a new task, so an earlier task that was not cancelled can still
        // deliver.
        callback = new BuildTask(player);
        // The looper of the player's handler is where onSingleManifest and onSingleManifestError
        // run.
        callback.manifestFetcher.singleLoad(player.getHandler().getLooper(), callback);
    }

    @Override
    public void cancel() {
        if (callback != null) {
            // The task may still finish loading; the flag makes its callbacks do nothing.
            callback.canceled = true;
            callback = null;
        }
    }

    /**
     * One build: loads the manifest as text and, unless cancelled meanwhile, hands the renderers to
     * the player.
     */
    public final class BuildTask implements ManifestFetcher.ManifestCallback<String> {

        private final CdnPlayer player;
        private final ManifestFetcher<String> manifestFetcher;
        private boolean canceled;

        BuildTask(CdnPlayer player) {
            this.player = player;
            // The parser reads the whole response as UTF-8 text; the player also receives the
            // fetcher's events through its handler.
            manifestFetcher = new ManifestFetcher<>(url, new DefaultUriDataSource(context, userAgent),
                    (connectionUrl, inputStream) -> IOUtils.toString(inputStream, "UTF-8"), player.getHandler(), player);
        }

        public ManifestFetcher<String> getManifestFetcher() {
            return manifestFetcher;
        }

        @Override
        public void onSingleManifest(String manifest) {
            // Checked so a cancelled build never passes renderers to the player.
            if (canceled) {
                return;
            }
            // The meter reports bandwidth samples to the player on its handler.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getHandler(), player);
            // Buffer memory comes in 64 KiB blocks, and 256 of them cap it at 16 MiB (256 × 65536
            // = 16777216 bytes).
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url),
                    new DefaultUriDataSource(context, bandwidthMeter, userAgent), new DefaultAllocator(64 * 1024),
                    256 * 64 * 1024);
            // Slots: 0 video, 1 audio; onRenderersBuilt fills the others.
            TrackRenderer[] renderers = new TrackRenderer[4];
            // Allows 5000 ms for joining playback and reports dropped frames to the player after
            // every 50.
            renderers[0] = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                    player.getHandler(), player, 50);
            // The null DRM session manager means no decryption; true lets clear samples play.
            renderers[1] = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true,
                    player.getHandler(), player, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            // Both renderers share the one sample source, which splits the stream into its tracks.
            player.onRenderersBuilt(renderers, bandwidthMeter);
        }

        @Override
        public void onSingleManifestError(IOException e) {
            if (!canceled) {
                // The IOException is wrapped so the player sees a decode failure; after cancel it
                // is ignored.
                player.notifyError(new DecodeException(e));
            }
        }
    }
}
