package app.player.core;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measurements for choosing a video file.
 */
public class ScreenUtils {

    /**
     * The display size in pixels as the video is shown, in landscape: x the longer side, y the
     * shorter one.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return new Point(Math.max(size.x, size.y), Math.min(size.x, size.y));
    }
}
