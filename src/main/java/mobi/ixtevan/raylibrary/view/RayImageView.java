package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.ixtevan.ui.FFImageView;

/**
 * The app's image view: an {@link FFImageView}, loading its image with {@code setImageUrl}.
 */
public class RayImageView extends FFImageView {

    public RayImageView(Context context) {
        super(context);
    }

    public RayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
