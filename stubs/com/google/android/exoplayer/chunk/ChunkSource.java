// Stand-in for ExoPlayer r1's ChunkSource (not served by any registry we reach): offers tracks and
// supplies the chunks of the enabled one to a ChunkSampleSource.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.MediaFormat;

import java.util.List;

public interface ChunkSource {

    /** Returns true once the tracks are known (e.g. the manifest is there). */
    boolean prepare();

    int getTrackCount();

    MediaFormat getFormat(int track);

    void enable(int track);

    /** Called regularly while enabled, e.g. to pick up a refreshed manifest. */
    void continueBuffering(long playbackPositionUs);

    /**
     * Fills out with what follows queue: a discard (lower queueSize), the next chunk, the end of
     * the stream, or nothing for now. out.queueSize comes in as queue.size().
     */
    void getChunkOperation(List<? extends MediaChunk> queue, long playbackPositionUs, ChunkOperationHolder out);

    void disable();
}
