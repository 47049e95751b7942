/*
 * EditText that, when not shown in the layout editor, mirrors a left or right horizontal gravity
 * for right-to-left languages. It also applies the fonts feature when one is registered and
 * reports no autofill type.
 */
package mobi.ixtevan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;

public class FFEditText extends EditText {

	public FFEditText(Context context) {
		super(context);
		init(context, null, -1, -1);
	}

	public FFEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1, -1);
	}

	public FFEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle, -1);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public FFEditText(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super( context, attrs, defStyle, defStyleRes);
		// Passes -1 rather than defStyleRes to init, which reads neither style argument.
		init(context, attrs, defStyle, -1);
	}
	

	private void init(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		if (!isInEditMode()) {
			/*Fix for RTL*/
			FeatureMultiLanguage feature = (FeatureMultiLanguage)Foo.get( R.id.feature_multilanguage );
			if (feature.isRtl()) {
				// The test is on the LEFT bits, so LEFT|CENTER_VERTICAL (0x13) keeps its vertical
				// part and becomes RIGHT|CENTER_VERTICAL (0x15).
				if(( getGravity() & Gravity.LEFT ) == Gravity.LEFT ) {
					setGravity( ( getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK ) | Gravity.RIGHT );
				}
				else if(( getGravity() & Gravity.RIGHT ) == Gravity.RIGHT) {
					setGravity( ( getGravity() & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK ) | Gravity.LEFT );
				}
			}
			if (Foo.get(R.id.feature_fonts) != null) {
				FeatureFonts fonts = (FeatureFonts)Foo.get(R.id.feature_fonts);
				fonts.fix( this );
			}
		}
	}

	/**
	 * 0 is View.AUTOFILL_TYPE_NONE, so the autofill framework treats this field as having no value
	 * to fill.
	 */
	@Override
	public int getAutofillType() {
		return 0;
	}

}
