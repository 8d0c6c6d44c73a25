package pl.selbevo.chopincompetition2020;

import android.content.Context;

/**
 * Helpers for converting between display units; only the pixel-to-DP direction exists here.
 */
class DisplayUtils {

    /**
     * Converts pixel value into DP (density-independent pixel).
     *
     * @param context Context (required to calculate display density)
     * @param px      pixels value to convert
     * @return DP value
     */
    static float pixelsToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

}
