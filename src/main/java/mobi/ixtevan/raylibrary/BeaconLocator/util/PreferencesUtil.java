package mobi.ixtevan.raylibrary.BeaconLocator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Access to the beacon locator settings kept in the default shared preferences.
 */
public final class PreferencesUtil {

    private static final String KEY_DEFAULT_REGION_NAME = "default_region_name";
    private static final String DEFAULT_REGION_NAME = "RayDefaultRegion";

    /**
     * 'Private' constructor.
     */
    private PreferencesUtil() {
    }

    /**
     * Returns the unique id of the region that matches every beacon.
     */
    public static String getDefaultRegionName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(KEY_DEFAULT_REGION_NAME, DEFAULT_REGION_NAME);
    }
}
