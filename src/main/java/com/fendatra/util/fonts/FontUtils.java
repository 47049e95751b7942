/*
 * Walks a view tree depth first and gives each TextView, including subclasses such as Button, the
 * typeface its FontProvider returns for that view. A null typeface leaves that view's font as it
 * was. Views that are neither groups nor text views are skipped.
 */
package com.fendatra.util.fonts;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

	public static void fix(View layoutOrview, FontProvider fontApplier) {
		applyFonts(layoutOrview, fontApplier);
	}
	
	private static void applyFonts(View layoutOrview, FontProvider provider) {
		// A null root is ignored rather than failing.
		if(layoutOrview==null)
			return;
		if (layoutOrview instanceof ViewGroup) {
			applyFonts((ViewGroup)layoutOrview,provider);
		} else if (layoutOrview != null && layoutOrview instanceof TextView) {
			Typeface tf = provider.getTypeface(layoutOrview);
			TextView tv = (TextView) layoutOrview;
			if (tf != null) {
				tv.setTypeface(tf);
			}
		}
	}

	private static void applyFonts(ViewGroup viewGroup, FontProvider fontApplier) {
		for (int i = 0; i < viewGroup.getChildCount(); i += 1) {
			View v = viewGroup.getChildAt(i);
			// Nested groups recurse here, and leaf views go through the View overload for the
			// TextView check.
			if(v instanceof ViewGroup)
				applyFonts((ViewGroup)v,fontApplier);
			else {
				applyFonts(v, fontApplier);
			}			
		}
	}
	
}
