package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.ixtevan.ui.FFImageView;

/**
 * A header image of a details screen: an {@link FFImageView} that takes the full width it is given and
 * a height that keeps its aspect ratio (width / height, 16:9 unless set otherwise).
 */
public class HeaderImageView extends FFImageView {

    private static final float DEFAULT_ASPECT_RATIO = 16f / 9f;

    private float aspectRatio = DEFAULT_ASPECT_RATIO;

    public HeaderImageView(Context context) {
        super(context);
    }

    public HeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (aspectRatio > 0 && width > 0) {
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }
}
