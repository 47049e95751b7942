/*
 * Button that mirrors its horizontal gravity for right-to-left languages and applies the
 * registered fonts feature; both steps are skipped in the layout editor preview.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;

public class FFButton extends Button {

	public FFButton(Context context) {
		super(context);
		init();
	}

	public FFButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FFButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public FFButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super( context, attrs, defStyle, defStyleRes);
		init();
	}
	

	private void init() {
		if (!isInEditMode()) {
			/*Fix for RTL*/
			FeatureMultiLanguage feature = (FeatureMultiLanguage) Foo
					.get(R.id.feature_multilanguage);
			if (feature.isRtl()) {
				// This tests the LEFT bits rather than the masked field. LEFT|TOP (0x33) has both
				// bits of LEFT (0x03), so it becomes RIGHT|TOP (0x35), while CENTER_HORIZONTAL
				// (0x01) passes neither test and stays as it is.
				if((getGravity() & Gravity.LEFT) == Gravity.LEFT){
					setGravity(( getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK ) | Gravity.RIGHT);
				}
				else if((getGravity() & Gravity.RIGHT) == Gravity.RIGHT){
					setGravity(( getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK ) | Gravity.LEFT);
				}
			}
			// Fonts are fixed only when a fonts feature is registered under this id.
			if (Foo.get(R.id.feature_fonts) != null) {
				FeatureFonts fonts = (FeatureFonts)Foo.get(R.id.feature_fonts);
				fonts.fix( this );
			}
		}
	}
}
