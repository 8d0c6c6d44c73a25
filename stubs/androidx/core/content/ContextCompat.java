// Stand-in for AndroidX's ContextCompat (AndroidX is served only by Google's own registry): the colour
// of a resource id, on every API level the app runs on.
package androidx.core.content;

import android.content.Context;
import android.os.Build;

public final class ContextCompat {

    private ContextCompat() {
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
