/*
 * Stores the session token per server host, and the user id. The host is taken from FooPetition's
 * server URL, and the token is kept under the key "session-" plus that host. When the security
 * feature asks for it, on API 18 and above, the token goes to KeystoreHelper; otherwise it goes to
 * Cacher. getSession() also moves a token left under the plain "session" key over to the per-host
 * key. The security feature is looked up by an id that setSecurityFeatureId can change.
 */
package mobi.ixtevan.framework;

import android.os.Build;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.feature.security.FeatureSecurity;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.keystore.KeystoreHelper;
import mobi.ixtevan.keystore.KeystoreListener;

public class FooSession implements Serializable {

    protected static FooSession instance;

    public static int DEFAULT_SECURITY_FEATURE_ID = R.id.feature_security;

    private static int feature_id = DEFAULT_SECURITY_FEATURE_ID;

    public static void setSecurityFeatureId(int feature_id) {
        FooSession.feature_id = feature_id;
    }

    /**
     * If the server URL is malformed, the host stays empty and the key becomes just "session-".
     */
    public static String getSession() {
        String host = "";
        try {
            URL myServer = new URL(FooPetition.getServer());
            host = myServer.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String oldSession = Cacher.of(FooSession.class).getString("session", null);
        //migrate the old session to the new key
        if (oldSession != null && oldSession.length() > 0) {
            setSession(host, oldSession);
            Cacher.of(FooSession.class).edit().remove("session").apply();
            return oldSession;
        }
        return getSession(host);
    }

    public static void setSession(String session) {
        String host = "";
        try {
            URL myServer = new URL(FooPetition.getServer());
            host = myServer.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        setSession(host, session);
    }

    public static String getSession(String host) {
        // The feature is looked up on every call, so a change made through setSecurityFeatureId,
        // or switching the keystore option, applies on the next read. Values saved under the other
        // storage are not moved across.
        FeatureSecurity security = (FeatureSecurity) Foo.get(feature_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                security != null && security.shouldStoreSessionInKeystore()) {

            return KeystoreHelper.getInstance().retrieveString(security.getApplication(), "session-" + host, new KeystoreListener() {
                @Override
                public void onError() {

                }

            });

        } else {
            return Cacher.of(FooSession.class).getString("session-" + host, null);
        }
    }

    /**
     * Must pick the same storage as getSession(host) for the same feature state, or a saved token
     * will not be found on read.
     */
    public static void setSession(String host, String session) {
        FeatureSecurity security = (FeatureSecurity) Foo.get(feature_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                security != null && security.shouldStoreSessionInKeystore()) {
            KeystoreHelper.getInstance().saveString(security.getApplication(), "session-" + host, session, new KeystoreListener() {
                @Override
                public void onError() {

                }
            });
        } else {
            Cacher.of(FooSession.class).edit().putString("session-" + host, session).apply();
        }
    }

    public static String getUserid() {
        return Cacher.of(FooSession.class).getString("userid", null);
    }

    public static void setUserid(String userid) {
        // Unlike the session writes, this uses commit rather than apply.
        Cacher.of(FooSession.class).edit().putString("userid", userid).commit();
    }

}
