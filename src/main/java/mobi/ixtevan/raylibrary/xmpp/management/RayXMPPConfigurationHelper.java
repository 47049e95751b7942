/*
 * Builds the XMPP connection settings for the current user from stored preferences, the optional
 * system property "ray.chat" and fixed values. generate reads the user ID and password through
 * S.prefs and takes the service name from the domain part of that same user ID. It takes the host
 * and port from "ray.chat" when that property is set. Security is required, and compression,
 * debugger, presence, stream management and fixed-delay reconnection are all switched on. Nothing
 * is cached, so each generate call reads the preferences and the property afresh.
 */
package mobi.ixtevan.raylibrary.xmpp.management;

import android.content.Context;

import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.xmpp.library.XMPPConfiguration;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;

public class RayXMPPConfigurationHelper {

    public static XMPPConfiguration generate(Context context){

        // The builder's positional arguments follow its constructor order: username, password,
        // host, port, service name, resource, key store type, key store path, pubsub host and
        // server user. Swapping two String getters would still compile but would pass wrong
        // values.
        return new XMPPConfiguration.Builder(getUsername(context), getPassword(context), getHostUrl(), getPort(), getServiceName(context), getConnectionResource(), getKeyStoreType(), getKeyStorePath(), getPubsubServerUrl(), getServerUser())

                .setAutomaticReconnection(isReconnectionEnabled())
                .setEnableCompression(isCompressionEnabled())
                .setEnableDebugger(isDebuggerEnabled())
                .setEnableSendPresence(isSendPresenceEnabled())
                .setEnableStreamManagement(isStreamManagementEnabled())
                .setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY)
                .setSecurityMode(getSecurityMode())
                .setConnectionTimeOut(getConnectionTimeOut())
                .setPingInterval(getPingInterval())
                .build();
    }

    private static String getUsername(Context context) {
        return S.prefs.getUserID(context);
    }

    private static String getPassword(Context context) {
        return S.prefs.getPassword(context);
    }

    // Domain part of the user id, or the default service name
    private static String getServiceName(Context context) {
        String userID = S.prefs.getUserID(context);
        if (userID != null && userID.length() > 0) {
            if (userID.contains("@")) {
                String[] split = userID.split("@");
                if (split.length > 1) {
                    return split[1];
                }
            }
        }
        return "messaging.example";
    }

    private static ConnectionConfiguration.SecurityMode getSecurityMode() {
        return ConnectionConfiguration.SecurityMode.required;
    }

    private static String getKeyStorePath() {
        return null;
    }

    private static String getKeyStoreType() {
        return "AndroidCAStore";
    }

    private static int getConnectionTimeOut() {
        return 30000;
    }

    private static int getPingInterval() {
        return 10;
    }

    // The chat server named by the system property "ray.chat" (host:port), else the service's own
    private static String getHostUrl() {
        String server = System.getProperty("ray.chat");
        return server == null ? "chat.messaging.example" : server.split(":")[0];
    }

    private static boolean isDebuggerEnabled() {
        return true;
    }

    private static boolean isCompressionEnabled() {
        return true;
    }

    private static boolean isReconnectionEnabled() {
        return true;
    }

    private static boolean isStreamManagementEnabled() {
        return true;
    }

    // Resource named after the last login time
    private static String getConnectionResource() {
        return String.valueOf(S.prefs.getLastLoginTime());
    }

    private static String getServerUser() {
        return "admin@service.example";
    }

    private static boolean isSendPresenceEnabled() {
        return true;
    }

    private static int getPort() {
        String server = System.getProperty("ray.chat");
        return server == null ? 82 : Integer.parseInt(server.split(":")[1]);
    }

    private static String getPubsubServerUrl() {
        return "pubsub.messaging.example";
    }
}
