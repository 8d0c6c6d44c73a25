package com.google.android.exoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SeekMapTest {

    private long nowMs;

    @Test
    public void fixedRangeAndLiveWindowFollowingTheClock() {
        long[] reused = new long[2];
        SeekMap fixed = new SeekMap.FixedSeekMap(0, 60000000);
        assertSame(reused, fixed.adjustSeekPoints(reused));
        assertArrayEquals(new long[] {0, 60000000}, reused);
        assertArrayEquals(new long[] {0, 60000000}, fixed.adjustSeekPoints(new long[1]));

        // The end is now minus the 10 s offset, capped at the end time; the start trails it by the
        // 30 s window but not before the start time; a window of -1 keeps the start time.
        SeekMap live = new SeekMap.SegmentSeekMap(5000000, 100000000, 10000000, 30000000, () -> nowMs);
        nowMs = 60000;
        assertArrayEquals(new long[] {20000000, 50000000}, live.adjustSeekPoints(null));
        nowMs = 30000;
        assertArrayEquals(new long[] {5000000, 20000000}, live.adjustSeekPoints(null));
        nowMs = 200000;
        long[] points = live.adjustSeekPoints(reused);
        assertSame(reused, points);
        assertArrayEquals(new long[] {70000000, 100000000}, points);
        SeekMap whole = new SeekMap.SegmentSeekMap(5000000, 100000000, 10000000, -1, () -> nowMs);
        nowMs = 60000;
        assertArrayEquals(new long[] {5000000, 50000000}, whole.adjustSeekPoints(new long[1]));
        assertNotSame(reused, whole.adjustSeekPoints(null));
    }
}
