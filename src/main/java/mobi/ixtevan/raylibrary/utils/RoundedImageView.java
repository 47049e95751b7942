/*
 * Image view that clips its drawing to a centered circle. onSizeChanged rebuilds the circle for
 * each new size, and onDraw applies it around the parent's drawing, so the clip always matches the
 * current bounds.
 */
package mobi.ixtevan.raylibrary.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import mobi.ixtevan.ui.FFImageView;

/**
 * An {@link FFImageView} (so images load with {@code setImageUrl}) whose content is clipped to the
 * largest circle that fits in the view.
 */
public class RoundedImageView extends FFImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first so a circle from the previous size is not kept alongside the new one.
        clipPath.reset();
        // For example, a 200x100 view gives center (100, 50) and radius 50.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring limits the clip to this view's content and keeps it out of later
        // drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
