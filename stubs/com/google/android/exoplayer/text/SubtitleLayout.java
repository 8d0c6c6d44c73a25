// Stand-in for ExoPlayer r1's text.SubtitleLayout (not served by any registry we reach): a view
// that draws the current cues, one line each, bottom-centred in its style.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class SubtitleLayout extends View {

    protected CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();

    public SubtitleLayout(Context context) {
        this(context, null);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    /**
     * Only the style's foreground colour, background colour and typeface are used; window colour,
     * edge type and edge colour are ignored, unlike ExoPlayer's layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = getHeight() * 0.0533f;
        paint.setTextSize(textSize);
        paint.setTypeface(style.typeface);
        float y = getHeight() - textSize;
        for (int i = cues.size() - 1; i >= 0; i--) {
            String text = String.valueOf(cues.get(i).text);
            float width = paint.measureText(text);
            paint.setColor(style.backgroundColor);
            canvas.drawRect((getWidth() - width) / 2 - textSize / 4, y - textSize,
                    (getWidth() + width) / 2 + textSize / 4, y + textSize / 4, paint);
            paint.setColor(style.foregroundColor);
            canvas.drawText(text, getWidth() / 2f, y, paint);
            y -= textSize * 1.25f;
        }
    }
}
