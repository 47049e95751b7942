/*
 * Persists attendance settings per domain: each AttendanceSettings is turned into its JSON text
 * and kept in a SharedPreferencesCache subclass with the domain id as key, then read back by
 * parsing that text into a new AttendanceSettings.
 */
package mobi.ixtevan.raylibrary.features.attendance.settings;

import android.content.Context;

import mobi.ixtevan.raylibrary.data.cache.SharedPreferencesCache;

import org.json.JSONObject;

public class AttendanceSettingsStore {


    /**
     * Access to store receiving data for received domain
     *
     * @param context    context
     * @param domainId   domain id
     * @param attendance attendance
     */
    public void storeAttendanceSettings(Context context, String domainId, AttendanceSettings attendance) {
        // A null settings object is ignored, so any existing entry for the domain stays as it was.
        if (attendance != null) {
            getCache(context).storeSettings(domainId, attendance);
        }
    }

    /**
     * Gets Attendance settings
     *
     * @param context  context
     * @param domainId Domain id
     * @return stored settings, or null if none
     */
    public AttendanceSettings getAttendanceSettings(Context context, String domainId) {
        return getCache(context).getAttendanceSettings(domainId);
    }


    private Cache getCache(Context context) {
        // A new Cache wrapper is created on every store or read call.
        return new Cache(context);
    }

    private class Cache extends SharedPreferencesCache {

        private Cache(Context context) {
            super(context);
        }

        @Override
        protected String getName() {
            return "AttendanceSettingsStoreCache";
        }

        private void storeSettings(String domainId, AttendanceSettings settings) {
            // A null domain id is skipped as well, since it serves as the storage key.
            if (domainId != null && settings != null) {
                storeString(domainId, settings.getJSONString());
            }
        }

        private AttendanceSettings getAttendanceSettings(String domainId) {
            if (domainId == null) {
                return null;
            }
            // Null here means nothing was stored for this domain.
            String rawObject = getString(domainId, null);
            if (rawObject != null) {
                try {
                    JSONObject obj = new JSONObject(rawObject);
                    return new AttendanceSettings(obj);
                } catch (Exception e) {
                    // Stored text that does not parse as a JSON object is reported as null, the
                    // same as a missing entry.
                    return null;
                }
            }
            return null;
        }

    }

}
