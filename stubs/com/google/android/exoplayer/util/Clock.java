// Stand-in for ExoPlayer r1's Clock (not served by any registry we reach): a source of elapsed
// realtime, so it can be replaced.
package com.google.android.exoplayer.util;

public interface Clock {

    long elapsedRealtime();
}
