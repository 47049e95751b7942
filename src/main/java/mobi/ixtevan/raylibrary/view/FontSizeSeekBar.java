/*
 * A seek bar whose five steps scale a set of labels' text sizes by the factors in SCALES. Each
 * step scales the sizes the labels had when passed in, so steps never compound.
 */
package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar that changes the text size of the labels given to {@link #initWithLabels(TextView...)}:
 * each step scales all of them from their original sizes, the starting step being the original size.
 */
public class FontSizeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Step 1 holds factor 1 and is the default. A 20 px label becomes 17 px at step 0 and 30 px at
     * step 4.
     */
    private static final float[] SCALES = {0.85f, 1f, 1.15f, 1.3f, 1.5f};
    private static final int DEFAULT_STEP = 1;

    private TextView[] labels = new TextView[0];
    private float[] originalSizes = new float[0];

    public FontSizeSeekBar(Context context) {
        super(context);
        init();
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontSizeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Progress runs from 0 to 4, one step per scale factor.
        setMax(SCALES.length - 1);
        setProgress(DEFAULT_STEP);
        setOnSeekBarChangeListener(this);
    }

    public void initWithLabels(TextView... labels) {
        this.labels = labels;
        this.originalSizes = new float[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // getTextSize returns pixels, which is why applyScale sets sizes in pixel units.
            originalSizes[i] = labels[i].getTextSize();
        }
        setProgress(DEFAULT_STEP);
        // Applied directly because setProgress does not notify the listener when progress is
        // already at the default step.
        applyScale(DEFAULT_STEP);
    }

    private void applyScale(int step) {
        float scale = SCALES[step];
        for (int i = 0; i < labels.length; i++) {
            labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSizes[i] * scale);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes alike.
        applyScale(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
