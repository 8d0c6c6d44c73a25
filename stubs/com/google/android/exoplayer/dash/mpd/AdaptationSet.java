// Stand-in for ExoPlayer r1's AdaptationSet (not served by any registry we reach): the
// interchangeable Representations of one video, audio or text stream.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public final class AdaptationSet {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final int id;
    public final int type;
    /** The set's lang attribute, or null. */
    public final String language;
    public final List<Representation> representations;
    public final List<ContentProtection> contentProtections;

    public AdaptationSet(int id, int type, String language, List<Representation> representations,
            List<ContentProtection> contentProtections) {
        this.id = id;
        this.type = type;
        this.language = language;
        this.representations = representations;
        this.contentProtections = contentProtections;
    }

    public boolean hasContentProtection() {
        return !contentProtections.isEmpty();
    }
}
