/*
 * Base for small caches that persist strings and longs in a private SharedPreferences file named
 * by each subclass's getName. Every accessor fetches the preferences again by that name, and each
 * write or removal uses its own editor with apply, which changes memory at once and saves to disk
 * in the background.
 */
package mobi.ixtevan.raylibrary.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store backed by a SharedPreferences file of its own; subclasses name the file.
 */
public abstract class SharedPreferencesCache {

    private final Context context;

    public SharedPreferencesCache(Context context) {
        this.context = context;
    }

    /**
     * @return the name of the SharedPreferences file
     */
    protected abstract String getName();

    /**
     * Resolved on every call, so getName must return a constant name.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
    }

    protected String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    protected void storeString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    protected long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    protected void storeLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    protected void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
