/*
 * Builds renderers for a single media URI read through an extractor, with no manifest or DRM. It
 * fills video, audio and text slots from one shared sample source and returns them synchronously
 * to the player's onRenderersBuilt.
 */
package app.drm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

public class UriRendererBuilder implements CdnPlayer.BuilderCallback {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public UriRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void build(CdnPlayer player) {

        // Memory is handed out in 64 KiB segments.
        DefaultAllocator allocator = new DefaultAllocator(64 * 1024);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getHandler(), null);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // 16,777,216 bytes (16 MiB) is the buffer size requested for the shared sample source that
        // all three renderers read from.
        com.google.android.exoplayer.extractor.ExtractorSampleSource sampleSource = new com.google.android.exoplayer.extractor.ExtractorSampleSource(uri, dataSource, allocator,
                16777216);

        // Allows 5000 ms of joining time and reports dropped frames through the player once 50
        // have accumulated. Events arrive on the player's handler.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, player.getHandler(), player, 50);
        // No DRM session manager is passed, and audio output uses the music stream with the
        // device's detected audio capabilities.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, player.getHandler(), player,
                com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        // Cues are delivered to the player's onCues on the handler's looper.
        com.google.android.exoplayer.text.TextTrackRenderer textRenderer = new com.google.android.exoplayer.text.TextTrackRenderer(
                sampleSource, player, player.getHandler().getLooper());

        // Slots: 0 video, 1 audio, 2 text; the last one stays empty.
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        // The null slot 3 is replaced with a placeholder by onRenderersBuilt.
        player.onRenderersBuilt(renderers, bandwidthMeter);
    }

    /**
     * build() finishes its work inside the call, so cancel() has nothing pending to stop.
     */
    @Override
    public void cancel() {

    }
}
