// Stand-in for ExoPlayer r1's CodecCounters (not served by any registry we reach): what a renderer
// did with the samples it read.
package com.google.android.exoplayer;

public final class CodecCounters {

    public int inputBufferCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedOutputBufferCount;

    @Override
    public String toString() {
        return "in:" + inputBufferCount + " rendered:" + renderedOutputBufferCount + " skipped:"
                + skippedOutputBufferCount + " dropped:" + droppedOutputBufferCount;
    }
}
