// Stand-in for ExoPlayer r1's Representation (not served by any registry we reach): one encoding of
// an AdaptationSet, described by its Format.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

public final class Representation {

    public final Format format;
    /** From the SegmentTemplate's duration and timescale; -1 when the manifest gives none. */
    public final long segmentDurationUs;

    public Representation(Format format, long segmentDurationUs) {
        this.format = format;
        this.segmentDurationUs = segmentDurationUs;
    }
}
