// Stand-in for ExoPlayer r1's text.Cue (not served by any registry we reach): one piece of subtitle
// text to show.
package com.google.android.exoplayer.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
