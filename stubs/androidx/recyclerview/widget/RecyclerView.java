// Stand-in for AndroidX's RecyclerView (AndroidX is served only by Google's own registry): a vertical
// column that makes and binds one row per adapter item whenever the adapter is set or its data changes,
// and spaces each row by the offsets its item decorations give. It recycles nothing.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int NO_POSITION = -1;

    private final List<ItemDecoration> itemDecorations = new ArrayList<>();
    private final State state = new State();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuildRows();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuildRows();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        itemDecorations.add(decoration);
        rebuildRows();
    }

    /** The adapter position of a row shown here, or NO_POSITION for a view that is not one. */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    // Without a layout manager nothing is shown, as with the real view.
    @SuppressWarnings("unchecked")
    void rebuildRows() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
        Rect offsets = new Rect();
        Rect total = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            total.setEmpty();
            for (ItemDecoration decoration : itemDecorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, row, this, state);
                total.left += offsets.left;
                total.top += offsets.top;
                total.right += offsets.right;
                total.bottom += offsets.bottom;
            }
            MarginLayoutParams params = (MarginLayoutParams) row.getLayoutParams();
            params.setMargins(total.left, total.top, total.right, total.bottom);
            row.setLayoutParams(params);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuildRows();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class LayoutManager {
    }

    public static class State {
    }
}
