// Stand-in for ExoPlayer r1's MediaPresentationDescription (not served by any registry we reach): a
// parsed DASH manifest. Times are in milliseconds; -1 means the manifest gives no value.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {

    /** UTC milliseconds. */
    public final long availabilityStartTime;
    public final long duration;
    public final long minBufferTime;
    public final boolean dynamic;
    public final long minUpdatePeriod;
    public final long timeShiftBufferDepth;
    public final long suggestedPresentationDelay;
    public final UtcTimingElement utcTiming;
    public final String location;
    private final List<Period> periods;

    public MediaPresentationDescription(long availabilityStartTime, long duration, long minBufferTime,
            boolean dynamic, long minUpdatePeriod, long timeShiftBufferDepth, long suggestedPresentationDelay,
            UtcTimingElement utcTiming, String location, List<Period> periods) {
        this.availabilityStartTime = availabilityStartTime;
        this.duration = duration;
        this.minBufferTime = minBufferTime;
        this.dynamic = dynamic;
        this.minUpdatePeriod = minUpdatePeriod;
        this.timeShiftBufferDepth = timeShiftBufferDepth;
        this.suggestedPresentationDelay = suggestedPresentationDelay;
        this.utcTiming = utcTiming;
        this.location = location;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** Up to the next Period's start; the last one runs to the duration, -1 when that is unknown. */
    public final long getPeriodDuration(int index) {
        if (index == periods.size() - 1) {
            return duration == -1 ? -1 : duration - periods.get(index).startMs;
        }
        return periods.get(index + 1).startMs - periods.get(index).startMs;
    }
}
