package mobi.ixtevan.raylibrary.xmpp;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Informed by {@link mobi.ixtevan.raylibrary.utils.chat.DeliveryReceiptManager} of every XEP-0184 receipt received
 */
public interface ReceiptReceivedListener {

    /**
     * @param receipt                 the message stanza carrying the receipt
     * @param receivedMessageServerID the stanza id of the acknowledged message
     */
    void onReceiptReceived(Stanza receipt, String receivedMessageServerID);
}
