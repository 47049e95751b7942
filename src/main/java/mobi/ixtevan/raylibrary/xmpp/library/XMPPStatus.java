package mobi.ixtevan.raylibrary.xmpp.library;

/**
 * States of the XMPP connection held by {@link RayXMPPManager}
 */
public enum XMPPStatus {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTING_FAILED,
    AUTHENTICATING,
    AUTHENTICATION_ERROR,
    CONNECTION_ESTABLISHED,
    CONNECTION_CLOSED,
    CONNECTION_CLOSED_ERROR,
    RECONNECTING_FAILED
}
