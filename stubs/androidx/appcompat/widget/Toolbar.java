// Stand-in for AndroidX's Toolbar (AndroidX is served only by Google's own registry): the platform
// android.widget.Toolbar under the AndroidX name, inflated from layouts.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
