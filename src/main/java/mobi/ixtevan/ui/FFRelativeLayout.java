/*
 * A RelativeLayout whose four constructors each hand their arguments to init, whose body is empty.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FFRelativeLayout extends RelativeLayout {
	public FFRelativeLayout(Context context) {
		super(context);
		// Constructors without a style argument pass -1 in its place.
		init(context, null, -1, -1);
	}

	public FFRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1, -1);
	}

	public FFRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle, -1);
	}

	/**
	 * The four-argument RelativeLayout constructor exists from API 21; TargetApi only silences
	 * lint, so this one must not be called on older versions.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public FFRelativeLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super( context, attrs, defStyle, defStyleRes);
		init(context, attrs, defStyle, defStyleRes);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
	}
}
