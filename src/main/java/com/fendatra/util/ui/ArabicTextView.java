/*
 * Text view that runs plain String text set with the normal buffer type through BidiFormatter for
 * the default locale, so mixed-direction text keeps its order; spanned text and other buffer types
 * pass through unchanged.
 */
package com.fendatra.util.ui;

import android.content.Context;
import android.support.v4.text.BidiFormatter;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class ArabicTextView extends TextView {

	public ArabicTextView(Context context) {
		super(context);
	}

	public ArabicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArabicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (type == BufferType.NORMAL && text instanceof String) {
			super.setText(BidiFormatter.getInstance(Locale.getDefault()).unicodeWrap((String) text), type);
		} else {
			super.setText(text, type);
		}
	}
}
