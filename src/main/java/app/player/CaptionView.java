package app.player;

import java.util.List;

import com.google.android.exoplayer.s0.a;
import com.google.android.exoplayer.s0.b;
import com.google.android.exoplayer.s0.f_2;

import app.player.renderer.text.TextRenderer;
import log.Logger;

public class CaptionView extends f_2 implements TextRenderer.EventMarker {

    /**
     * A null list throws at cues.size() before setCues is reached.
     */
    public void updateCues(List<b> cues) {
        Logger.info("text: set cues " + cues.size());
        setCues(cues);
    }

    public int getBackgroundColor() {
        // Reads the same position that setBackgroundColor writes, so a set followed by a get
        // round-trips.
        return this.h.b;
    }

    public int getFontColor() {
        return this.h.a;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // The current style h is not modified; a new instance copying every other argument is
        // passed to setStyle.
        a s = this.h;
        setStyle(new a(s.a, backgroundColor, s.c, s.d, s.e, s.f));
    }


    public void setFontColor(int fontColor) {
        a s = this.h;
        // Only the first constructor argument changes; the other five are copied from h.
        setStyle(new a(fontColor, s.b, s.c, s.d, s.e, s.f));
    }

}
