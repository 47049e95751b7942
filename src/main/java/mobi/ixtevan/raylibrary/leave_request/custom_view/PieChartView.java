/*
 * Draws a ring chart by stacking full-size horizontal ProgressBars in one container, one bar per
 * ProgressObject, each using a rotated ring drawable tinted with the object's color. Bars are
 * added in list order, so later bars are drawn over earlier ones. Animated objects fill from zero
 * through ProgressBarAnimation, and the others are set at once. Both paths double max and value
 * before truncating them to int.
 */
package mobi.ixtevan.raylibrary.leave_request.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.leave_request.object.ProgressObject;

public class PieChartView extends RelativeLayout {

    private RelativeLayout pieChartLayout;

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.piechart_layout, this);
        pieChartLayout = findViewById(R.id.layout_pie_chart);
    }

    /**
     * Only appends bars; none are removed, so each call adds to the bars already shown.
     */
    public void drawListOfProgressBar(List<ProgressObject> progressObjects) {
        for (ProgressObject object : progressObjects) {
            drawProgressBar(object);
        }
    }

    public void drawProgressBar(ProgressObject progressObject) {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(getDrawable(progressObject.getColor()));
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (progressObject.isAnimated()) {
            progressBar.startAnimation(getProgressBarAnimation(progressObject.getMax(),
                    progressObject.getValue(), progressObject.getFrom(), progressBar));
        } else {
            // Progress values are doubled so that half-day steps map to whole integers
            float max = 2 * progressObject.getMax();
            float value = 2 * progressObject.getValue();
            // The int casts truncate, so a value of 2.75 doubles to 5.5 and shows as 5.
            progressBar.setMax((int) max);
            progressBar.setProgress((int) value);
        }

        pieChartLayout.addView(progressBar);
    }

    private ProgressBarAnimation getProgressBarAnimation(float max, float value, float from, ProgressBar progressBar) {
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, max, from, value);
        // Duration grows by 25 ms per day of value, so 8 days animate over 200 ms and a value of 0
        // gets no duration.
        long duration = (long) (value * 25);
        anim.setDuration(duration);

        return anim;
    }

    private Drawable getDrawable(int progressColor) {

        // mutate() gives this bar its own drawable state, so tinting it does not recolor other
        // bars loaded from the same resource. The casts need decoview_full to be a RotateDrawable
        // that wraps a GradientDrawable.
        Drawable drawable = getResources().getDrawable(R.drawable.decoview_full).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) ((RotateDrawable)drawable).getDrawable();
        if (gradientDrawable != null) {
            int mainColor = getResources().getColor(progressColor);
            gradientDrawable.setColor(mainColor);
        }

        return drawable;
    }

    public class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float max;
        private float from;
        private float to;

        ProgressBarAnimation(ProgressBar progressBar, float max, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.max = max;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            // Progress grows linearly from 0 up to to. With to 8, max 13 and half the time
            // elapsed, progress is 8 of 26 after doubling.
            float value = (to) * interpolatedTime;

            float max = 2 * this.max;
            float value1 = 2 * value;
            progressBar.setMax((int) max);
            progressBar.setProgress((int) value1);
        }
    }
}
