// Stand-in for ExoPlayer r1's MediaFormatHolder (not served by any registry we reach): the slot a
// SampleStream fills when readData reports a format (-4).
package com.google.android.exoplayer;

public final class MediaFormatHolder {

    public MediaFormat format;

}
