/*
 * Step indicator view. setNumDots and setCurrentProgressDot keep the current dot within range and
 * redraw. onMeasure sizes the height to the larger current dot. onDraw spaces the dots evenly
 * across the padded width, mirrored in right-to-left layouts, and colors everything up to the
 * current step as done.
 */
package mobi.ixtevan.raylibrary.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.ixtevan.raylibrary.R;

/**
 * A row of dots joined by a line, one dot per step. The dots up to the current step are drawn in the
 * app color, the following ones in gray.
 */
public class StepProgressBar extends View {

    private static final float DOT_RADIUS_DP = 5;
    private static final float CURRENT_DOT_RADIUS_DP = 7;
    private static final float LINE_WIDTH_DP = 2;

    private int numDots;
    private int currentDot;

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    private float currentDotRadius;

    public StepProgressBar(Context context) {
        super(context);
        init();
    }

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dotRadius = S.utils.dipToPixels(getContext(), DOT_RADIUS_DP);
        currentDotRadius = S.utils.dipToPixels(getContext(), CURRENT_DOT_RADIUS_DP);
        float lineWidth = S.utils.dipToPixels(getContext(), LINE_WIDTH_DP);

        donePaint.setColor(getResources().getColor(R.color.color_app));
        donePaint.setStrokeWidth(lineWidth);
        pendingPaint.setColor(getResources().getColor(R.color.color_9b9b9b));
        pendingPaint.setStrokeWidth(lineWidth);
    }

    public void setNumDots(int numDots) {
        this.numDots = numDots;
        // Pulls currentDot back to the last dot when the count shrinks. With a count of 0, it
        // becomes 0.
        if (currentDot >= numDots) {
            currentDot = Math.max(0, numDots - 1);
        }
        invalidate();
    }

    public void setCurrentProgressDot(int currentDot) {
        // Clamps into 0..numDots-1. With 4 dots, 7 gives 3. With 0 dots, min gives -1 and max
        // lifts it to 0.
        this.currentDot = Math.max(0, Math.min(currentDot, numDots - 1));
        invalidate();
    }

    public void next() {
        // Stops at the last dot because of the clamp.
        setCurrentProgressDot(currentDot + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the enlarged current dot plus vertical padding. The width takes whatever
        // the parent spec allows.
        int desiredHeight = (int) (2 * currentDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numDots <= 0) {
            return;
        }

        // Insets both ends by the current dot's radius so the end dots are not cut off.
        float left = getPaddingLeft() + currentDotRadius;
        float right = getWidth() - getPaddingRight() - currentDotRadius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // For example, width 300, no padding and a radius of 10 give left 10 and right 290. Three
        // dots then sit at 10, 150 and 290. A single dot uses step 0.
        float step = numDots > 1 ? (right - left) / (numDots - 1) : 0;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < numDots; i++) {
            float x = rtl ? right - i * step : left + i * step;

            if (i < numDots - 1) {
                float nextX = rtl ? x - step : x + step;
                // Segments before the current dot are drawn as done. The line is drawn before the
                // circle so the dot covers its end.
                canvas.drawLine(x, centerY, nextX, centerY, i < currentDot ? donePaint : pendingPaint);
            }

            canvas.drawCircle(x, centerY, i == currentDot ? currentDotRadius : dotRadius,
                    i <= currentDot ? donePaint : pendingPaint);
        }
    }
}
