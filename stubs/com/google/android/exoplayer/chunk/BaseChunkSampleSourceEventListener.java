// Stand-in for ExoPlayer r1's BaseChunkSampleSourceEventListener (not served by any registry we
// reach): events of a chunk based sample source, told on its event handler.
package com.google.android.exoplayer.chunk;

import java.io.IOException;

public interface BaseChunkSampleSourceEventListener {

    void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
            long mediaEndTimeMs);

    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadCanceled(int sourceId, long bytesLoaded);

    void onLoadError(int sourceId, IOException e);

    void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

    /** The Format of the media that playback has reached changed. */
    void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
}
