// Stand-in for ExoPlayer r1's MediaClock (not served by any registry we reach): a source of the
// playback position.
package com.google.android.exoplayer;

public interface MediaClock {

    long getPositionUs();
}
