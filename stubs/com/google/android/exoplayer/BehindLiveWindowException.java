// Stand-in for ExoPlayer r1's BehindLiveWindowException (not served by any registry we reach):
// thrown when the playback position has fallen out of a live stream's available window.
package com.google.android.exoplayer;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
    }
}
