package mobi.ixtevan.raylibrary.notifications_management.unread_messages.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.notifications_management.helpers.ConversationDisplayHelper;
import mobi.ixtevan.raylibrary.notifications_management.model.RayIncomingMessage;
import mobi.ixtevan.raylibrary.notifications_management.system_notifications.model.DisplayableNotification;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;

/**
 * The unread messages of one conversation (one participant or group in one domain)
 */
public class UnreadConversation implements DisplayableNotification.NotificationGroup {

    private static final String BOT_PREFIX = "bot@";
    private static final String BOT_PARTICIPANT = "bot@messenger.example";

    private final String groupId;
    private final String domainId;
    private final String participant;
    private final boolean groupConversation;
    private String title;
    private final List<UnreadMessage> messages = new ArrayList<>();

    public UnreadConversation(RayIncomingMessage firstMessage) {
        this.domainId = firstMessage.getDomainId();
        this.participant = firstMessage.getParticipant();
        this.groupId = generateGroupId(domainId, participant);
        this.groupConversation = firstMessage.isGroupMessage();
        addMessage(firstMessage);
    }

    /**
     * @return the key of a conversation, null if the domain or the participant is unknown
     */
    public static String generateGroupId(String domain, String userResource) {
        if (domain == null || userResource == null) {
            return null;
        }
        return domain + "_" + userResource;
    }

    public synchronized void addMessage(RayIncomingMessage message) {
        if (message.getTitle() != null && !message.getTitle().isEmpty()) {
            title = message.getTitle();
        }
        messages.add(new UnreadMessage(message));
    }

    @Override
    public int getId() {
        // 0 is the id of the summary notification
        int id = groupId.hashCode() & Integer.MAX_VALUE;
        return id == 0 ? 1 : id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Class<?> getTargetClass() {
        return isBotConversation() ? MainActivity.class : ChatActivity.class;
    }

    @Override
    public Bundle getTargetExtras() {
        Bundle extras = new Bundle();
        extras.putString("participant", isBotConversation() ? BOT_PARTICIPANT : participant);
        extras.putString("domain_id", domainId);
        extras.putString("nickname", title);
        extras.putString("avatarurl", "");
        return extras;
    }

    @Override
    public NotificationGroupType getGroupType() {
        return groupConversation ? NotificationGroupType.MULTIPLE : NotificationGroupType.SINGLE;
    }

    @Override
    public synchronized List<UnreadMessage> getSortedMessages() {
        List<UnreadMessage> sortedMessages = new ArrayList<>(messages);
        Collections.sort(sortedMessages, new Comparator<UnreadMessage>() {
            @Override
            public int compare(UnreadMessage m1, UnreadMessage m2) {
                return Long.compare(m1.getTimestamp(), m2.getTimestamp());
            }
        });
        return sortedMessages;
    }

    @Override
    public synchronized int getMessagesCount() {
        return messages.size();
    }

    @Override
    public synchronized long getLatestTimestamp() {
        long latestTimestamp = 0;
        for (UnreadMessage message : messages) {
            if (message.getTimestamp() > latestTimestamp) {
                latestTimestamp = message.getTimestamp();
            }
        }
        return latestTimestamp;
    }

    private boolean isBotConversation() {
        return participant != null && participant.startsWith(BOT_PREFIX);
    }

    @Override
    public String toString() {
        return "UnreadConversation{groupId=" + groupId + ", title=" + title + ", group=" + groupConversation
                + ", messagesCount=" + getMessagesCount() + ", latestTimestamp=" + getLatestTimestamp() + "}";
    }

    /**
     * A received message as shown in the notification
     */
    public static class UnreadMessage implements DisplayableNotification.NotificationMessage {

        private final String senderName;
        private final String body;
        private final long timestamp;

        UnreadMessage(RayIncomingMessage message) {
            this.senderName = message.getSenderName();
            this.body = ConversationDisplayHelper.generateMessageBodyByType(message.getBody(), message.getType());
            this.timestamp = message.getTimeStamp();
        }

        @Override
        public String getSenderName() {
            return senderName;
        }

        @Override
        public String getBody() {
            return body;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }
}
