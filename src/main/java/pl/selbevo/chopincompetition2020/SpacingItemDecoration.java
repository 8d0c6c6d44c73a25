package pl.selbevo.chopincompetition2020;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads every item on all four sides. Horizontal padding is three times the vertical step.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Offset unit in pixels, fixed by the constructor. A value of 0 removes all padding.
     */
    private int spacing;

    SpacingItemDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    /**
     * All four sides of rect are assigned on every call, so no earlier value survives.
     */
    @Override
    public void getItemOffsets(Rect rect, View view,
                               RecyclerView parent, RecyclerView.State state)
    {
        // With spacing 8, each item gets 24 pixels on the left and 24 on the right.
        rect.left = spacing * 3;
        rect.right = spacing * 3;

        // This bottom plus the next item's top gives 2 × spacing between neighbours. The doubled
        // top used when parent.getChildAdapterPosition(view) returns 0 matches that gap: with spacing 8 there are 16
        // pixels between items and 16 above that one.
        rect.bottom = spacing;

        // The first item gets a double top margin
        if (parent.getChildAdapterPosition(view) == 0)
            rect.top = spacing * 2;
        else
            rect.top = spacing;
    }
}
