// Stand-in for ExoPlayer r1's text.CaptionStyleCompat (not served by any registry we reach): the
// colours, edge and typeface subtitles are drawn with.
package com.google.android.exoplayer.text;

import android.graphics.Color;
import android.graphics.Typeface;

public final class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;

    /** White text on black, no window and no edge, in the default typeface. */
    public static final CaptionStyleCompat DEFAULT = new CaptionStyleCompat(Color.WHITE, Color.BLACK,
            Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
            int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
