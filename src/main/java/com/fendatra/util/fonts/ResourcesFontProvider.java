/*
 * Lazily created singleton that loads one typeface from the asset path named in the
 * com.fendatra.font metadata property and returns it for every view.
 */
package com.fendatra.util.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.fendatra.space.Utils;

public class ResourcesFontProvider implements FontProvider {

	private static ResourcesFontProvider instance;
	
	private Typeface tf;
	
	/**
	 * Only the first caller's Context is used. Later calls return the existing instance.
	 */
	public static ResourcesFontProvider getInstance(Context c){
		if(instance==null)
			instance = new ResourcesFontProvider(c);
		return instance;
	}
	
	private ResourcesFontProvider(Context c){
		try {
			String font = Utils.getMetaProperty_String(c, "com.fendatra.font", null);
			if(font!=null) tf = Typeface.createFromAsset(c.getAssets(), font);
		}catch (Exception e) {
			// On any failure, or when the property is absent, tf stays null, so FontUtils leaves
			// fonts unchanged.
			e.printStackTrace();
		}
	}
	
	@Override
	public Typeface getTypeface(View v) {
		return tf;
	}

}
