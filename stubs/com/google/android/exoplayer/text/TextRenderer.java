// Stand-in for ExoPlayer r1's text.TextRenderer (not served by any registry we reach): receives the
// cues to show now.
package com.google.android.exoplayer.text;

import java.util.List;

public interface TextRenderer {

    void onCues(List<Cue> cues);
}
