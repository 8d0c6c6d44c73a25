// Stand-in for AndroidX's LinearLayoutManager (AndroidX is served only by Google's own registry): marks a
// RecyclerView as laid out in one vertical column, which is the only layout the stand-in does.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
