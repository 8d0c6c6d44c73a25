// Stand-in for ExoPlayer r1's SystemClock (not served by any registry we reach): the Clock backed
// by android.os.SystemClock.
package com.google.android.exoplayer.util;

public final class SystemClock implements Clock {

    @Override
    public long elapsedRealtime() {
        return android.os.SystemClock.elapsedRealtime();
    }
}
