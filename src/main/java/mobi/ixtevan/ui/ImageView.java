/*
 * Forwards each constructor to FFImageView and adds nothing else; it shares its simple name with
 * android.widget.ImageView.
 */
package mobi.ixtevan.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends FFImageView {
	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
