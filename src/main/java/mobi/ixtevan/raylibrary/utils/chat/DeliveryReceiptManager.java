/*
 * Handles delivery receipts for one XMPP connection. Each connection gets one instance from
 * getInstanceFor. Its constructor advertises the receipt namespace through service discovery and
 * registers two asynchronous stanza listeners. The first answers incoming receipt requests, but
 * only after enableAutoReceipts has set the shared flag. The second passes the id of each received
 * receipt to the registered listeners. Outgoing messages ask for receipts through the static
 * addDeliveryReceiptRequest, which needs no instance.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import mobi.ixtevan.raylibrary.xmpp.ReceiptReceivedListener;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * XEP-0184 Message Delivery Receipts.
 * <p>
 * Answers the receipt requests of incoming messages once auto receipts are enabled, and informs the
 * {@link ReceiptReceivedListener}s of every receipt received with the id of the acknowledged message.
 * While auto receipts are enabled, Smack's own receipt manager is switched off so that requests are answered once.
 */
public class DeliveryReceiptManager extends Manager {

    /**
     * Matches message stanzas that carry a request element in the receipts namespace; the filter
     * below matches those that carry an answered receipt.
     */
    private static final StanzaFilter MESSAGES_WITH_DELIVERY_RECEIPT_REQUEST = new AndFilter(StanzaTypeFilter.MESSAGE,
            new StanzaExtensionFilter(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE));
    private static final StanzaFilter MESSAGES_WITH_DELIVERY_RECEIPT = new AndFilter(StanzaTypeFilter.MESSAGE,
            new StanzaExtensionFilter(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE));

    /**
     * Holds one manager per connection. Weak keys let a connection that is no longer referenced
     * elsewhere drop out together with its manager. Access is guarded by the synchronized
     * getInstanceFor.
     */
    private static final Map<XMPPConnection, DeliveryReceiptManager> instances = new WeakHashMap<>();

    /**
     * Copy-on-write, so the listener threads iterate a snapshot while listeners are added or
     * removed. Adding the same listener twice keeps one entry.
     */
    private final Set<ReceiptReceivedListener> receiptReceivedListeners = new CopyOnWriteArraySet<>();
    /**
     * Volatile because the caller of enableAutoReceipts writes it and Smack's listener threads
     * read it. Nothing here sets it back to false.
     */
    private volatile boolean autoReceiptsEnabled = false;

    private DeliveryReceiptManager(XMPPConnection connection) {
        super(connection);
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature(DeliveryReceipt.NAMESPACE);

        // answer the receipt requests
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (!autoReceiptsEnabled) {
                    return;
                }
                Message message = (Message) packet;
                // Error messages get no receipt, and a message without a stanza id leaves nothing
                // for the receipt to reference.
                if (message.getType() == Message.Type.error || message.getStanzaId() == null) {
                    return;
                }
                // Goes back to the sender with the request's message type, so a chat request gets
                // a chat receipt.
                Message receipt = new Message(message.getFrom(), message.getType());
                receipt.addExtension(new DeliveryReceipt(message.getStanzaId()));
                connection().sendStanza(receipt);
            }
        }, MESSAGES_WITH_DELIVERY_RECEIPT_REQUEST);

        // inform the listeners of the receipts received
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                // Yields the receipt extension, or null when the message has none.
                DeliveryReceipt deliveryReceipt = DeliveryReceipt.from((Message) packet);
                if (deliveryReceipt == null) {
                    return;
                }
                for (ReceiptReceivedListener listener : receiptReceivedListeners) {
                    listener.onReceiptReceived(packet, deliveryReceipt.getId());
                }
            }
        }, MESSAGES_WITH_DELIVERY_RECEIPT);
    }

    public static synchronized DeliveryReceiptManager getInstanceFor(XMPPConnection connection) {
        DeliveryReceiptManager receiptManager = instances.get(connection);
        if (receiptManager == null) {
            receiptManager = new DeliveryReceiptManager(connection);
            instances.put(connection, receiptManager);
        }
        return receiptManager;
    }

    /**
     * Answers every receipt request from now on
     */
    public void enableAutoReceipts() {
        // Turns Smack's own manager off before raising the flag, so requests that arrive once the
        // flag is set are not also answered by Smack.
        org.jivesoftware.smackx.receipts.DeliveryReceiptManager.getInstanceFor(connection())
                .setAutoReceiptMode(org.jivesoftware.smackx.receipts.DeliveryReceiptManager.AutoReceiptMode.disabled);
        autoReceiptsEnabled = true;
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListeners.add(listener);
    }

    public void removeReceiptReceivedListener(ReceiptReceivedListener listener) {
        receiptReceivedListeners.remove(listener);
    }

    /**
     * Asks the recipient of the message for a delivery receipt
     */
    public static void addDeliveryReceiptRequest(Message message) {
        // Adds a request extension to the message. Call it before sending if the recipient should
        // answer with a receipt.
        DeliveryReceiptRequest.addTo(message);
    }
}
