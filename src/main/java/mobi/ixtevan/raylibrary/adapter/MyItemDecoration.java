/*
 * Gives every RecyclerView child a fixed margin and draws a dashed outline around each visible
 * child, using the child's decorated bounds so that the outline runs along the outer edge of that
 * margin.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobi.ixtevan.raylibrary.R;

public class MyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Margin in pixels, applied equally on all four sides of every item.
     */
    private int offset = 10;
    private Paint paintBlue;

    public MyItemDecoration(Context context) {
        paintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBlue.setColor(context.getResources().getColor(R.color.color_d5d5d5));
        paintBlue.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 px drawn and 10 px gap, starting at phase 0.
        paintBlue.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        paintBlue.setStrokeWidth(4);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int offset = this.offset;
        outRect.set(offset, offset, offset, offset);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            // Decorated bounds include the offset from getItemOffsets, so with an offset of 10 the
            // rectangle sits 10 px outside the child view on each side.
            int left = layoutManager.getDecoratedLeft(child);
            int top = layoutManager.getDecoratedTop(child);
            int right = layoutManager.getDecoratedRight(child);
            int bottom = layoutManager.getDecoratedBottom(child);

            canvas.drawRect(left, top, right, bottom, paintBlue);
        }
    }
}
