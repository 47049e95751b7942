package mobi.ixtevan.raylibrary.leave_request.object;

import android.support.annotation.ColorRes;

/**
 * One ring of the leave entitlement pie chart.
 */
public class ProgressObject {

    private float max;
    private float value;
    private float from;
    private int color;
    private boolean animated;

    public ProgressObject(float max, float value, float from, @ColorRes int color, boolean animated) {
        this.max = max;
        this.value = value;
        this.from = from;
        this.color = color;
        this.animated = animated;
    }

    public float getMax() {
        return max;
    }

    public float getValue() {
        return value;
    }

    public float getFrom() {
        return from;
    }

    public int getColor() {
        return color;
    }

    public boolean isAnimated() {
        return animated;
    }
}
