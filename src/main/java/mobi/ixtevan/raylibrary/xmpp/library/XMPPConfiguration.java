/*
 * Collects every setting needed to open an XMPP connection through the Smack library into one
 * object that can only be assembled by the nested Builder. The Builder's constructor takes the
 * required server and account values and fills in defaults for the rest, optional setters override
 * them, and build copies the current values into a new configuration whose fields have no setters.
 * Most getters are package-private, so only connection code in this package reads them, while the
 * pub-sub URL, server user and fixed delay interval are also readable from outside.
 */
package mobi.ixtevan.raylibrary.xmpp.library;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;

public class XMPPConfiguration {

    /**
     * These fields mirror the Builder's and are filled once by the private constructor; with no
     * setters, a built configuration does not change afterwards.
     */
    private boolean enableReconnection;
    private ReconnectionManager.ReconnectionPolicy reconnectionPolicy;
    private int pingIntervalSeconds;
    private String authUsername;
    private String authPassword;
    private String hostURL;
    private int port;
    private String serviceName;
    private int reconnectionFixedDelayInterval;
    private String pubSubServerURL;
    private boolean enableSendPresence;
    private boolean enableDebugger;
    private String connectionResource;
    private String keystoreType;
    private String keystorePath;
    private String serverUser;
    private boolean enableCompression;
    private ConnectionConfiguration.SecurityMode securityMode;
    private boolean enableStreamManagement;
    private int connectionTimeOut;
    private String userId;

    /**
     * Copies each Builder field one by one, so a new setting needs a field in both classes and a
     * line here, or it silently stays at its Java default.
     */
    private XMPPConfiguration(Builder builder) {
        this.enableReconnection = builder.enableReconnection;
        this.reconnectionPolicy = builder.reconnectionPolicy;
        this.pingIntervalSeconds = builder.pingIntervalSeconds;
        this.authUsername = builder.authUsername;
        this.authPassword = builder.authPassword;
        this.hostURL = builder.hostURL;
        this.port = builder.port;
        this.serviceName = builder.serviceName;
        this.enableSendPresence = builder.enableSendPresence;
        this.enableDebugger = builder.enableDebugger;
        this.connectionResource = builder.connectionResource;
        this.keystoreType = builder.keystoreType;
        this.keystorePath = builder.keystorePath;
        this.enableCompression = builder.enableCompression;
        this.securityMode = builder.securityMode;
        this.connectionTimeOut = builder.connectionTimeOut;
        this.enableStreamManagement = builder.enableStreamManagement;
        this.pubSubServerURL = builder.pubSubServerURL;
        this.serverUser = builder.serverUser;
        this.reconnectionFixedDelayInterval = builder.reconnectionFixedDelayInterval;
    }

    String getAuthUsername() {
        return authUsername;
    }

    String getAuthPassword() {
        return authPassword;
    }

    boolean isEnableReconnection() {
        return enableReconnection;
    }

    ReconnectionManager.ReconnectionPolicy getReconnectionPolicy() {
        return reconnectionPolicy;
    }

    public int getReconnectionFixedDelayInterval() {
        return reconnectionFixedDelayInterval;
    }

    boolean isEnableStreamManagement() {
        return enableStreamManagement;
    }

    int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    String getHostURL() {
        return hostURL;
    }

    int getPort() {
        return port;
    }

    String getServiceName() {
        return serviceName;
    }

    boolean isEnableSendPresence() {
        return enableSendPresence;
    }

    boolean isEnableDebugger() {
        return enableDebugger;
    }

    String getConnectionResource() {
        return connectionResource;
    }

    String getKeystoreType() {
        return keystoreType;
    }

    String getKeystorePath() {
        return keystorePath;
    }

    public String getPubSubServerURL() {
        return pubSubServerURL;
    }

    public String getServerUser() {
        return serverUser;
    }

    boolean isEnableCompression() {
        return enableCompression;
    }

    ConnectionConfiguration.SecurityMode getSecurityMode() {
        return securityMode;
    }

    int getPingIntervalSeconds() {
        return pingIntervalSeconds;
    }


    /**
     * Required values come through the constructor and everything else has a default, so build can
     * be called straight after construction.
     */
    public static class Builder {

        private boolean enableStreamManagement;
        private boolean enableCompression;
        private ConnectionConfiguration.SecurityMode securityMode;

        private boolean enableReconnection;
        private ReconnectionManager.ReconnectionPolicy reconnectionPolicy;

        /**
         * connectionTimeOut is not set by the Builder constructor, so it stays 0 unless
         * setConnectionTimeOut is called.
         */
        private int pingIntervalSeconds;
        private int connectionTimeOut;

        private boolean enableSendPresence;
        private boolean enableDebugger;
        private String userId;
        private String authUsername;
        private String authPassword;
        private String hostURL;
        private int port;
        private String serviceName;
        private String connectionResource;

        private String keystoreType;
        private String keystorePath;

        private String serverUser;
        private String pubSubServerURL;
        private int reconnectionFixedDelayInterval;

        /**
         * Takes ten connection and account values as arguments and applies defaults for everything
         * else; no argument is checked, so a null host or a zero port is stored as given.
         */
        public Builder(String authUsername, String authPassword, String hostURL, int port, String serviceName, String connectionResource, String keystoreType, String keystorePath, String pubSubServerURL, String serverUser) {
            this.enableReconnection = true;
            this.reconnectionPolicy = ReconnectionManager.ReconnectionPolicy.FIXED_DELAY;
            this.pingIntervalSeconds = 60;

            this.enableStreamManagement = true;
            this.enableCompression = false;
            // In Smack's ifpossible mode TLS is used when the server offers it and the connection
            // otherwise continues unencrypted; setSecurityMode can switch to requiring or
            // disabling it.
            this.securityMode = ConnectionConfiguration.SecurityMode.ifpossible;

            this.enableSendPresence = true;
            this.enableDebugger = false;

            this.authUsername = authUsername;
            this.authPassword = authPassword;
            this.hostURL = hostURL;
            this.port = port;
            this.serviceName = serviceName;
            this.connectionResource = connectionResource;

            //  keystore file
            this.keystoreType = keystoreType;
            this.keystorePath = keystorePath;

            this.serverUser = serverUser;
            this.pubSubServerURL = pubSubServerURL;
            // The fixed delay interval is not a constructor argument; it starts at 10 and changes
            // only through setReconnectionFixedDelayInterval.
            this.reconnectionFixedDelayInterval = 10;
        }

        /**
         * Each setter returns this, so calls can be chained before build, and a later call for the
         * same setting overwrites the earlier one.
         */
        public Builder setConnectionTimeOut(int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        public Builder setReconnectionFixedDelayInterval(int reconnectionFixedDelayInterval) {
            this.reconnectionFixedDelayInterval = reconnectionFixedDelayInterval;
            return this;
        }

        /**
         * serverUser and the pub-sub URL are already constructor arguments; these setters replace
         * the values passed there.
         */
        public Builder setServerUser(String serverUser) {
            this.serverUser = serverUser;
            return this;
        }

        /**
         * Stores into pubSubServerURL despite the shorter method name.
         */
        public Builder setPubSubURL(String pubSubURL) {
            this.pubSubServerURL = pubSubURL;
            return this;
        }

        public Builder setEnableStreamManagement(boolean enableStreamManagement) {
            this.enableStreamManagement = enableStreamManagement;
            return this;
        }

        public Builder setSecurityMode(ConnectionConfiguration.SecurityMode securityMode) {
            this.securityMode = securityMode;
            return this;
        }

        public Builder setEnableSendPresence(boolean enableSendPresence) {
            this.enableSendPresence = enableSendPresence;
            return this;
        }

        public Builder setEnableDebugger(boolean enableDebugger) {
            this.enableDebugger = enableDebugger;
            return this;
        }

        public Builder setEnableCompression(boolean enableCompression) {
            this.enableCompression = enableCompression;
            return this;
        }

        /**
         * Sets enableReconnection; the reconnection policy and delay stay stored whatever this
         * flag holds.
         */
        public Builder setAutomaticReconnection(boolean enable) {
            this.enableReconnection = enable;
            return this;
        }

        public Builder setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy reconnectionPolicy) {
            this.reconnectionPolicy = reconnectionPolicy;
            return this;
        }

        /**
         * The value goes into pingIntervalSeconds, so it is taken as seconds; the constructor's
         * default is 60.
         */
        public Builder setPingInterval(int seconds) {
            this.pingIntervalSeconds = seconds;
            return this;
        }

        /**
         * Each call returns a new configuration from the Builder's current values, so
         * configurations built earlier keep their own settings even if the Builder is changed
         * afterwards.
         */
        public XMPPConfiguration build() {
            return new XMPPConfiguration(this);
        }
    }
}
