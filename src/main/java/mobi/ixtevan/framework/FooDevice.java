package mobi.ixtevan.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.http.FooPetition;

/**
 * Identity of this device on the servers: the device id each server host gave us (X-Device response header) and a
 * stable unique id sent until a server assigns one.
 */
public final class FooDevice {

    private static final String KEY_DEVICE = "device-";
    private static final String KEY_UNIQUE_ID = "uniqueid";

    private FooDevice() {
    }

    /**
     * @return the device id given by the host of {@link FooPetition#getServer()}, or null
     */
    public static String getDeviceId() {
        String host = "";
        try {
            URL myServer = new URL(FooPetition.getServer());
            host = myServer.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return getDeviceId(host);
    }

    /**
     * @param host the server host
     * @return the device id given by this host, or null
     */
    public static String getDeviceId(String host) {
        return Cacher.get().get(KEY_DEVICE + host, Policy.Factory.AlwaysUseCache());
    }

    public static void setDeviceId(String host, String id) {
        Cacher.get().set(KEY_DEVICE + host, id);
    }

    /**
     * @param context a context
     * @return an id for this installation that does not change between launches
     */
    public static synchronized String getUniqueDeviceId(Context context) {
        SharedPreferences preferences = Cacher.of(FooDevice.class);
        String uniqueId = preferences.getString(KEY_UNIQUE_ID, null);
        if (uniqueId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                uniqueId = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            } else {
                uniqueId = UUID.randomUUID().toString();
            }
            preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
        }
        return uniqueId;
    }

}
