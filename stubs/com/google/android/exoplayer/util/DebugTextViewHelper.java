// Stand-in for ExoPlayer r1's util.DebugTextViewHelper (not served by any registry we reach): only
// the interface of what it shows, which the player implements.
package com.google.android.exoplayer.util;

public final class DebugTextViewHelper {

    public interface Provider {
        long getCurrentPosition();
    }

    private DebugTextViewHelper() {
    }
}
