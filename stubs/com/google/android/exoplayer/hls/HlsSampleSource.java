// Stand-in for ExoPlayer r1's hls.HlsSampleSource (not served by any registry we reach): only its
// listener interface, which the player implements; the stand-in plays no HLS.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.BaseChunkSampleSourceEventListener;

public final class HlsSampleSource {

    public interface EventListener extends BaseChunkSampleSourceEventListener {
    }

    private HlsSampleSource() {
    }
}
