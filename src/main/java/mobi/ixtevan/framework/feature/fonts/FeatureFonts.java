package mobi.ixtevan.framework.feature.fonts;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

/**
 * Feature that applies typefaces from the assets to text views. Each font has a key; a text view uses the font whose
 * key is its String tag, or the {@link #KEY_DEFAULT} font when it has no tag or an unknown one.
 */
public class FeatureFonts implements Feature {

	public static final String KEY_DEFAULT = "default";

	private static final String PARAM_FONTS = "fonts";

	private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * @param fonts key of each font to its path in the assets, e.g. "default" to "fonts/Regular.otf"
	 * @return the parameters of the feature
	 */
	public static Bundle buildWithHashMapBundle(HashMap<String, String> fonts) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(PARAM_FONTS, fonts);
		return bundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onFrameworkCreated(Bundle params, Application application,
			FooFramework framework) {
		HashMap<String, String> fonts = (HashMap<String, String>) params.getSerializable(PARAM_FONTS);
		for (Map.Entry<String, String> font : fonts.entrySet()) {
			try {
				typefaces.put(font.getKey(), Typeface.createFromAsset(application.getAssets(), font.getValue()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(ActivityState state, Activity activity,
			Bundle savedInstanceState) {
	}

	/**
	 * Applies the fonts to a text view, or to every text view inside a view group.
	 *
	 * @param view the view
	 */
	public void fix(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				fix(viewGroup.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			Typeface typeface = getTypeface(view.getTag());
			if (typeface != null) {
				((TextView) view).setTypeface(typeface);
			}
		}
	}

	private Typeface getTypeface(Object tag) {
		if (tag instanceof String && typefaces.containsKey(tag)) {
			return typefaces.get(tag);
		}
		return typefaces.get(KEY_DEFAULT);
	}

}
