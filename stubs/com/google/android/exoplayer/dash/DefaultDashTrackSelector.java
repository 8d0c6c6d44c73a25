// Stand-in for ExoPlayer r1's DefaultDashTrackSelector (not served by any registry we reach): each
// video AdaptationSet gives one adaptive track and then one fixed track per Representation; each
// audio or text AdaptationSet gives one fixed track, its first Representation. Filtering video by
// display size or decoder (filterVideoRepresentations) is not modelled.
package com.google.android.exoplayer.dash;

import android.content.Context;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

import java.util.ArrayList;
import java.util.List;

public final class DefaultDashTrackSelector implements DashTrackSelector {

    private final int adaptationSetType;
    private final boolean filterProtectedHdContent;

    private DefaultDashTrackSelector(int adaptationSetType, boolean filterProtectedHdContent) {
        this.adaptationSetType = adaptationSetType;
        this.filterProtectedHdContent = filterProtectedHdContent;
    }

    /** With filterProtectedHdContent, sets with ContentProtection lose their HD (720p and up) Representations. */
    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_VIDEO, filterProtectedHdContent);
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_AUDIO, false);
    }

    public static DefaultDashTrackSelector newTextInstance() {
        return new DefaultDashTrackSelector(AdaptationSet.TYPE_TEXT, false);
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) {
        List<AdaptationSet> adaptationSets = manifest.getPeriod(periodIndex).adaptationSets;
        for (int i = 0; i < adaptationSets.size(); i++) {
            AdaptationSet adaptationSet = adaptationSets.get(i);
            if (adaptationSet.type != adaptationSetType || adaptationSet.representations.isEmpty()) {
                continue;
            }
            if (adaptationSetType != AdaptationSet.TYPE_VIDEO) {
                output.fixedTrack(manifest, periodIndex, i, 0);
                continue;
            }
            boolean filterHd = filterProtectedHdContent && adaptationSet.hasContentProtection();
            List<Integer> indices = new ArrayList<>();
            for (int j = 0; j < adaptationSet.representations.size(); j++) {
                Format format = adaptationSet.representations.get(j).format;
                if (!filterHd || (format.width < 1280 && format.height < 720)) {
                    indices.add(j);
                }
            }
            if (indices.isEmpty()) {
                continue;
            }
            int[] representationIndices = indices.stream().mapToInt(Integer::intValue).toArray();
            output.adaptiveTrack(manifest, periodIndex, i, representationIndices);
            for (int representationIndex : representationIndices) {
                output.fixedTrack(manifest, periodIndex, i, representationIndex);
            }
        }
    }
}
