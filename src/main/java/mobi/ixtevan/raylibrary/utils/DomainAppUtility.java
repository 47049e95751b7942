package mobi.ixtevan.raylibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import mobi.ixtevan.raylibrary.App;

/**
 * Tells whether the app is bound to a single domain.
 * <p>
 * A single-domain build declares its domain in the application's manifest:
 * {@code <meta-data android:name="app_domain_id" android:value="42" />}.
 */
public class DomainAppUtility {

    private static final String META_DATA_APP_DOMAIN_ID = "app_domain_id";

    /**
     * @return the id of the app's own domain, or null for a multi-domain app
     */
    public static Integer getAppDomainId() {
        Context context = App.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(META_DATA_APP_DOMAIN_ID)) {
                return metaData.getInt(META_DATA_APP_DOMAIN_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
