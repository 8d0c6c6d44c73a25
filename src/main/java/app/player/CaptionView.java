package app.player;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import app.drm.CdnPlayer;
import log.Logger;

public class CaptionView extends SubtitleLayout implements CdnPlayer.EventMarker {

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null list throws at cues.size() before setCues is reached.
     */
    public void updateCues(List<Cue> cues) {
        Logger.info("text: set cues " + cues.size());
        setCues(cues);
    }

    public int getBackgroundColor() {
        // Reads the same position that setBackgroundColor writes, so a set followed by a get
        // round-trips.
        return this.style.backgroundColor;
    }

    public int getFontColor() {
        return this.style.foregroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // The current style is not modified; a new instance copying every other argument is
        // passed to setStyle.
        CaptionStyleCompat s = this.style;
        setStyle(new CaptionStyleCompat(s.foregroundColor, backgroundColor, s.windowColor, s.edgeType, s.edgeColor, s.typeface));
    }


    public void setFontColor(int fontColor) {
        CaptionStyleCompat s = this.style;
        // Only the first constructor argument changes; the other five are copied from the style.
        setStyle(new CaptionStyleCompat(fontColor, s.backgroundColor, s.windowColor, s.edgeType, s.edgeColor, s.typeface));
    }

}
