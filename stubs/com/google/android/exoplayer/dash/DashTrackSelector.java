// Stand-in for ExoPlayer r1's DashTrackSelector (not served by any registry we reach): picks which
// tracks of a Period a DashChunkSource offers.
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

public interface DashTrackSelector {

    interface Output {
        void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex,
                int[] representationIndices);

        void fixedTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex,
                int representationIndex);
    }

    void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output);
}
