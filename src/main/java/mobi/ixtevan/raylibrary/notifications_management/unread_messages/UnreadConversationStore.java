package mobi.ixtevan.raylibrary.notifications_management.unread_messages;

import java.util.HashMap;

import mobi.ixtevan.raylibrary.notifications_management.model.RayIncomingMessage;
import mobi.ixtevan.raylibrary.notifications_management.unread_messages.model.UnreadConversation;

/**
 * In-memory store of the conversations that have unread messages, keyed by
 * {@link UnreadConversation#generateGroupId(String, String)}
 */
public class UnreadConversationStore {

    private static final UnreadConversationStore ourInstance = new UnreadConversationStore();

    private final HashMap<String, UnreadConversation> conversations = new HashMap<>();

    private UnreadConversationStore() {
    }

    public static UnreadConversationStore getInstance() {
        return ourInstance;
    }

    /**
     * Adds the message to its conversation, creating the conversation if needed
     *
     * @return the conversation of the message, null if the message has no domain or participant
     */
    public synchronized UnreadConversation addUnreadMessage(RayIncomingMessage message) {
        String key = UnreadConversation.generateGroupId(message.getDomainId(), message.getParticipant());
        if (key == null) {
            return null;
        }

        UnreadConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new UnreadConversation(message);
            conversations.put(key, conversation);
        } else {
            conversation.addMessage(message);
        }
        return conversation;
    }

    public synchronized HashMap<String, UnreadConversation> getStoredConversations() {
        return new HashMap<>(conversations);
    }

    public synchronized UnreadConversation removeConversation(String key) {
        return conversations.remove(key);
    }

    public synchronized int getStoredConversationsSize() {
        return conversations.size();
    }

    public synchronized void clearStore() {
        conversations.clear();
    }
}
