/*
 * One buffer size, chosen by Android API level: 1020 below 23, else 6396.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.util.Util;

public final class BufferSizes {

    public static final int bufferSize = Util.SDK_INT < 23 ? 1020 : 6396;

}
