// Stand-in for ExoPlayer r1's Assertions (not served by any registry we reach): state checks.
package com.google.android.exoplayer.util;

public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
