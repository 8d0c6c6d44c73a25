// Stand-in for ExoPlayer r1's ChunkOperationHolder (not served by any registry we reach): what a
// ChunkSource tells its ChunkSampleSource to do next.
package com.google.android.exoplayer.chunk;

public final class ChunkOperationHolder {

    /** How many queued chunks to keep; the ones after are discarded. */
    public int queueSize;
    /** The chunk to queue next, or null when none is due. */
    public MediaChunk chunk;
    /** True when the queue already reaches the end of the presentation. */
    public boolean endOfStream;
}
