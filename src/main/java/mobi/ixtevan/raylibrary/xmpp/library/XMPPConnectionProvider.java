/*
 * Turns an XMPPConfiguration into an unconnected Smack XMPPTCPConnection.
 * generateXMPPTCPConnection copies the settings into a builder and adds a TLS context unless
 * security is disabled, then sets stream management and the reconnection manager on the built
 * connection. The TLS context trusts whatever loadKeyStore returns, falling back to the runtime's
 * default trust store when it returns null. Security failures come out as IOException, so callers
 * handle one exception type.
 */
package mobi.ixtevan.raylibrary.xmpp.library;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Builds the Smack connection described by an {@link XMPPConfiguration}
 */
class XMPPConnectionProvider {

    static XMPPTCPConnection generateXMPPTCPConnection(XMPPConfiguration configuration) throws IOException {
        // Only the part before the first @ is the login name, so a username of the form user@host
        // becomes user, and one with no @ is kept whole.
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(configuration.getAuthUsername().split("@")[0], configuration.getAuthPassword())
                .setHost(configuration.getHostURL())
                .setPort(configuration.getPort())
                .setServiceName(configuration.getServiceName())
                .setResource(configuration.getConnectionResource())
                .setSecurityMode(configuration.getSecurityMode())
                .setSendPresence(configuration.isEnableSendPresence())
                .setDebuggerEnabled(configuration.isEnableDebugger());

        builder.setCompressionEnabled(configuration.isEnableCompression());

        // A timeout of zero or less leaves the builder's own default.
        if (configuration.getConnectionTimeOut() > 0) {
            builder.setConnectTimeout(configuration.getConnectionTimeOut());
        }

        // A key store file that cannot be opened makes this throw an IOException before any
        // connection is built.
        if (configuration.getSecurityMode() != ConnectionConfiguration.SecurityMode.disabled) {
            builder.setCustomSSLContext(generateSSLContext(configuration.getKeystoreType(), configuration.getKeystorePath()));
        }

        XMPPTCPConnection connection = new XMPPTCPConnection(builder.build());
        connection.setUseStreamManagement(configuration.isEnableStreamManagement());

        // Both branches set reconnection explicitly on this connection's manager rather than
        // relying on its default state.
        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        if (configuration.isEnableReconnection()) {
            reconnectionManager.setReconnectionPolicy(configuration.getReconnectionPolicy());
            reconnectionManager.setFixedDelay(configuration.getReconnectionFixedDelayInterval());
            reconnectionManager.enableAutomaticReconnection();
        } else {
            reconnectionManager.disableAutomaticReconnection();
        }

        return connection;
    }

    /**
     * TLS context trusting the certificates of the configured key store (the system CA store "AndroidCAStore" on a device).
     * Where that key store type does not exist (on a plain JVM), the default trust store of the runtime is used.
     */
    private static SSLContext generateSSLContext(String keystoreType, String keystorePath) throws IOException {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store here makes the factory use the runtime's default trust store.
            trustManagerFactory.init(loadKeyStore(keystoreType, keystorePath));

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; trust comes only
            // from the factory.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not set up TLS for the XMPP connection", e);
        }
    }

    /**
     * @return the loaded key store, or null (the default trust store) if the type is not set or not available
     */
    private static KeyStore loadKeyStore(String keystoreType, String keystorePath) throws IOException, GeneralSecurityException {
        if (keystoreType == null) {
            return null;
        }

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keystoreType);
        } catch (KeyStoreException e) {
            // An unknown type is not an error: returning null falls back to the default trust
            // store.
            return null;
        }

        if (keystorePath == null) {
            keyStore.load(null, null);
        } else {
            InputStream inputStream = new FileInputStream(keystorePath);
            try {
                keyStore.load(inputStream, null);
            } finally {
                // Closing in finally keeps the file from staying open when load throws.
                inputStream.close();
            }
        }
        return keyStore;
    }
}
