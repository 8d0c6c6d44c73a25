// Stand-in for ExoPlayer r1's C (not served by any registry we reach): shared constants.
package com.google.android.exoplayer;

public final class C {

    /** A length that is not known or not bounded. */
    public static final int LENGTH_UNBOUNDED = -1;

    private C() {
    }
}
