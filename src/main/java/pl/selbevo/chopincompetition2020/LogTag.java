/*
 * Supplies one fixed logging tag, VideoPlayerActivity's simple class name, computed once.
 */
package pl.selbevo.chopincompetition2020;

public final class LogTag {

    private final static String TAG = VideoPlayerActivity.class.getSimpleName();

    public static final String getTag() {
        return TAG;
    }

}
