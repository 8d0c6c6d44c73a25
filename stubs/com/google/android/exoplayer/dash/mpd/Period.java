// Stand-in for ExoPlayer r1's Period (not served by any registry we reach): one Period of an MPD.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public final class Period {

    public final String id;
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
    }
}
