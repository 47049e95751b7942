package com.fendatra.space;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

    private Utils() {
    }

    /**
     * Reads a meta-data value of the application manifest.
     *
     * @param context a context
     * @param key the name of the meta-data
     * @param def the value returned when the meta-data is missing
     * @return the value as a String, or def
     */
    public static String getMetaProperty_String(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

}
