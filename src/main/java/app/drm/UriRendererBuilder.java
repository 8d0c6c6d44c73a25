package app.drm;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.google.android.exoplayer.i0;
import com.google.android.exoplayer.s;
import com.google.android.exoplayer.t;
import com.google.android.exoplayer.t0.j_2;
import com.google.android.exoplayer.t0.k_2;
import com.google.android.exoplayer.t0.m_2;
import com.google.android.exoplayer.w;

/**
 * Builds renderers for content type 3, a single URI, and hands them to the player before build
 * returns.
 */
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

        // Buffer memory is allocated in 64 KiB (65,536-byte) blocks.
        j_2 allocator = new j_2(64 * 1024);
        k_2 bandwidthMeter = new k_2(player.getHandler(), null);
        m_2 dataSource = new m_2(context, bandwidthMeter, userAgent);
        // 16,777,216 bytes is 16 MiB, or 256 of the 64 KiB blocks.
        com.google.android.exoplayer.o0.h_2 sampleSource = new com.google.android.exoplayer.o0.h_2(uri, dataSource, allocator,
                16777216);

        // All renderer callbacks go to the player on its handler.
        w videoRenderer = new w(context, sampleSource, t.a, 1, 5000, player.getHandler(), player, 50);
        s audioRenderer = new s(sampleSource, t.a, null, true, player.getHandler(), player,
                com.google.android.exoplayer.k0.a.a(context), AudioManager.STREAM_MUSIC);

        com.google.android.exoplayer.s0.j_2 textRenderer = new com.google.android.exoplayer.s0.j_2(
                sampleSource, player, player.getHandler().getLooper());

        // Slots: 0 video, 1 audio, 2 text; the last one stays empty.
        i0[] renderers = new i0[4];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        // Slot 3 stays null here, and onRenderersBuilt replaces it with a placeholder.
        player.onRenderersBuilt(renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {

    }
}
