/*
 * Eight callbacks covering connection status, outgoing message progress, incoming messages and
 * typing state. onMessageSending names a message by its local messageId; onMessageServerIdCreated
 * pairs that id with the messageServerId used by the sent, delivery and read callbacks.
 */
package mobi.ixtevan.raylibrary.xmpp.management;

import mobi.ixtevan.raylibrary.object.chat.FooMessage;
import mobi.ixtevan.raylibrary.xmpp.library.XMPPStatus;

/**
 * Callbacks of the {@link mobi.ixtevan.raylibrary.xmpp.library.RayXMPPManager} towards the chat handler
 */
public interface OnXMPPManagerListener {

    void onConnectionStatusUpdated(XMPPStatus status);

    void onMessageServerIdCreated(String messageId, String messageServerId);

    void onMessageSentSuccess(String participant, String messageServerId, int status);

    void onMessageSending(String messageId);

    void onMessageDeliveryStatusUpdated(String from, String messageServerId, boolean delivered);

    void onMessageReadStatusUpdated(String from, String messageServerId);

    void onMessageReceived(String from, FooMessage fooMessage);

    void onChatStateChanged(String from, boolean isComposing);
}
