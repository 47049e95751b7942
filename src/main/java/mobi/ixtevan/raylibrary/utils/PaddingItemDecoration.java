/*
 * Item decoration that adds a gap before every item except the one at adapter position 0. The gap
 * goes on the leading horizontal side for horizontally scrolling layouts, and on top otherwise.
 */
package mobi.ixtevan.raylibrary.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given padding between consecutive items of a list (none before the first one).
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public PaddingItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only position 0 is skipped. A view with no adapter position (-1) still gets the padding.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager != null && layoutManager.canScrollHorizontally()) {
            // In right-to-left layouts the previous item lies to the right, so the gap goes on the
            // right edge.
            if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                outRect.right = padding;
            } else {
                outRect.left = padding;
            }
        } else {
            outRect.top = padding;
        }
    }
}
