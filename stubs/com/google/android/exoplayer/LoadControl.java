// Stand-in for ExoPlayer r1's LoadControl (not served by any registry we reach): decides how much
// the sample sources sharing it may buffer.
package com.google.android.exoplayer;

public interface LoadControl {

    void register(Object loader, int bufferSizeContribution);

    void unregister(Object loader);

    /**
     * Returns whether the loader should load now, given the playback position and the position its
     * next load would start at (-1 when it has nothing more to load).
     */
    boolean update(Object loader, long playbackPositionUs, long nextLoadPositionUs, boolean loading);
}
