/*
 * Supplies the typeface to use for a given view, with null meaning leave it unchanged.
 */
package com.fendatra.util.fonts;

import android.graphics.Typeface;
import android.view.View;

public interface FontProvider {
	Typeface getTypeface(View v);
}
