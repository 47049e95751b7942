/*
 * Draws a row of five stars, filling the first value of them and outlining the rest, and measures
 * itself to fit that row plus padding. Star size and spacing come from two overridable dp hooks,
 * read once at construction into starSize and starSpacing, which onMeasure and onDraw share.
 * onDraw rebuilds one shared Path for each star through buildStarPath.
 */
package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * A read-only rating: five stars, the first {@code value} of them filled. The interactive
 * counterpart is {@link StarsView}.
 */
public class StarsDisplay extends View {

    private static final int STARS_COUNT = 5;
    private static final float STAR_SIZE_DP = 28;
    private static final float STAR_SPACING_DP = 6;

    private int value;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private int starSize;
    private int starSpacing;

    public StarsDisplay(Context context) {
        super(context);
        init();
    }

    public StarsDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarsDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs inside the constructor, so a subclass's getStarSizeDp and getStarSpacingDp are
        // called before that subclass's fields are set; the sizes are never recomputed afterwards.
        starSize = S.utils.dipToPixels(getContext(), getStarSizeDp());
        starSpacing = S.utils.dipToPixels(getContext(), getStarSpacingDp());

        filledPaint.setColor(getResources().getColor(R.color.color_FF9305));
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(getResources().getColor(R.color.color_9b9b9b));
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeJoin(Paint.Join.ROUND);
        // The outline width is a sixteenth of the star size with a floor of 1: a 56 px star gets
        // 3.5, and a 14 px star gets 0.875, raised to 1.
        emptyPaint.setStrokeWidth(Math.max(1, starSize / 16f));
    }

    /**
     * @return the size of one star, in dp
     */
    protected float getStarSizeDp() {
        return STAR_SIZE_DP;
    }

    /**
     * @return the space between two stars, in dp
     */
    protected float getStarSpacingDp() {
        return STAR_SPACING_DP;
    }

    public void setValue(int value) {
        // Clamps to 0..5, so setValue(7) stores 5 and setValue(-2) stores 0.
        this.value = Math.max(0, Math.min(value, STARS_COUNT));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural size is five stars and four gaps; with 56 px stars, 12 px gaps and no
        // padding that is 5*56 + 4*12 = 328 wide and 56 high, which resolveSize then fits to the
        // parent's spec.
        int desiredWidth = STARS_COUNT * starSize + (STARS_COUNT - 1) * starSpacing
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        for (int i = 0; i < STARS_COUNT; i++) {
            // In RTL, star i is placed i steps in from the right edge, so star 0, the first
            // filled, is rightmost; with 328 px width and no padding it starts at 272, while in
            // LTR star 1 starts at 68.
            float left = rtl
                    ? getWidth() - getPaddingRight() - (i + 1) * starSize - i * starSpacing
                    : getPaddingLeft() + i * (starSize + starSpacing);
            buildStarPath(left, top, starSize);
            canvas.drawPath(starPath, i < value ? filledPaint : emptyPaint);
        }
    }

    /**
     * Builds a five-pointed star fitting the square at (left, top) of the given size.
     */
    private void buildStarPath(float left, float top, float size) {
        // The outer radius is pulled in by half the outline width so the stroke stays inside the
        // square.
        float inset = emptyPaint.getStrokeWidth() / 2f;
        float centerX = left + size / 2f;
        // Lowers the center by 5% of the size: the top point lies a full radius above center, but
        // the two lower points only sin 54°, about 0.81 radius, below it, so a shift of about
        // 0.095 radius balances the star in its square.
        float centerY = top + size / 2f + size * 0.05f;
        float outerRadius = size / 2f - inset;
        float innerRadius = outerRadius * 0.4f;

        starPath.reset();
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outerRadius : innerRadius;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
