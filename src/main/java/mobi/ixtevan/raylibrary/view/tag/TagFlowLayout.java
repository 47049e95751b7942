/*
 * Lays out adapter-made children in rows that wrap at the available width. setAdapter creates
 * every child view at once and wires its clicks to the listener. onMeasure walks the visible
 * children, records in rows where each row starts and how tall it is, and sizes the layout;
 * onLayout reads rows back to place the children, so it depends on a measure pass over the current
 * children. Children must carry MarginLayoutParams, which the layout-params overrides ensure.
 */
package mobi.ixtevan.raylibrary.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the views of a {@link TagAdapter} one after the other, wrapping to a new row when a view does not
 * fit in the remaining width. Rows start on the right in right-to-left layouts.
 */
public class TagFlowLayout extends ViewGroup {

    private TagAdapter tagAdapter;
    private OnTagClickListener onTagClickListener;

    /**
     * For each row, the index of its first child and its height
     */
    private final List<int[]> rows = new ArrayList<>();

    public interface OnTagClickListener {
        void onTagClick(ViewGroup parent, View view, int position);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        // Children are made only here, so later changes to the adapter's data show only after
        // setAdapter is called again; the adapter must not be null.
        this.tagAdapter = adapter;
        removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tagView = adapter.getView(this, position, adapter.getItem(position));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after the
                    // adapter.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(TagFlowLayout.this, tagView, position);
                    }
                }
            });
            addView(tagView);
        }
    }

    public TagAdapter getAdapter() {
        return tagAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child stays on one row.
        int availableWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        rows.clear();
        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineWidth = 0;
        int totalHeight = 0;
        int rowStart = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's spec less padding and its own margins,
            // with no width marked as used, so a single child may fill a whole row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Starts a new row when the child would overflow; the lineWidth > 0 test puts a child
            // wider than the row on a row of its own rather than after an empty one. With 300 px
            // available and children 120, 120 and 100 wide, the third makes 340, so rows become
            // {0, h} and {2, h'}, storing child indexes that onLayout passes to getChildAt.
            if (lineWidth > 0 && lineWidth + childWidth > availableWidth) {
                rows.add(new int[]{rowStart, lineHeight});
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                totalHeight += lineHeight;
                rowStart = i;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Closes the last row; with no visible child, rows stays empty and the height is just the
        // padding.
        if (lineWidth > 0) {
            rows.add(new int[]{rowStart, lineHeight});
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
            totalHeight += lineHeight;
        }

        // EXACTLY takes the given width, AT_MOST the widest row plus padding capped at the limit,
        // and UNSPECIFIED the widest row plus padding.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY
                ? widthSize : maxLineWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, widthSize);
        }
        int measuredHeight = totalHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(measuredWidth, resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int top = getPaddingTop();
        int childCount = getChildCount();

        for (int row = 0; row < rows.size(); row++) {
            int rowStart = rows.get(row)[0];
            int rowHeight = rows.get(row)[1];
            // A row ends where the next one starts, so GONE children in that range are skipped
            // again below.
            int rowEnd = row + 1 < rows.size() ? rows.get(row + 1)[0] : childCount;
            int x = rtl ? getWidth() - getPaddingRight() : getPaddingLeft();

            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Children are top-aligned in their row; a shorter child leaves space below it
                // rather than being centered.
                int childTop = top + lp.topMargin;
                int childWidth = child.getMeasuredWidth();
                if (rtl) {
                    int childRight = x - lp.rightMargin;
                    // With width 300, no padding and a 100 px child without margins, the first RTL
                    // child spans 200..300 and x becomes 200.
                    child.layout(childRight - childWidth, childTop, childRight, childTop + child.getMeasuredHeight());
                    x -= childWidth + lp.leftMargin + lp.rightMargin;
                } else {
                    int childLeft = x + lp.leftMargin;
                    child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
                    x += childWidth + lp.leftMargin + lp.rightMargin;
                }
            }
            top += rowHeight;
        }
    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams, so these overrides
     * make addView replace any other params with margin params.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
