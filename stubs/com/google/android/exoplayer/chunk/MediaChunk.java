// Stand-in for ExoPlayer r1's MediaChunk (not served by any registry we reach): one segment of
// media in a ChunkSampleSource's queue. The stand-in loads no bytes, so a chunk is only its time
// span, the Format chosen for it and that Format's MediaFormat.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.MediaFormat;

public class MediaChunk {

    public final Format format;
    /** Why the format was chosen: 1 initial, 2 manual (a fixed track), 3 adaptive. */
    public final int trigger;
    public final long startTimeUs;
    public final long endTimeUs;
    public final MediaFormat mediaFormat;

    public MediaChunk(Format format, int trigger, long startTimeUs, long endTimeUs, MediaFormat mediaFormat) {
        this.format = format;
        this.trigger = trigger;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.mediaFormat = mediaFormat;
    }
}
