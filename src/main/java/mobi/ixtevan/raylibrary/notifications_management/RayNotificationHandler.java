/*
 * Filters incoming chat messages, persists the newest accepted timestamp and turns accepted
 * messages into system notifications for all unread conversations. onIncomingMessageReceived
 * applies a conversation filter, a sender check and a timestamp check, then sets an unread flag in
 * preferences and passes the message to storeAndDisplayMessage. One lazily created instance keeps
 * the last accepted timestamp both in memory and in a SharedPreferences cache, so the threshold
 * survives restarts. removeChatNotification and removeAllNotifications clear entries from the
 * unread store together with their notifications.
 */
package mobi.ixtevan.raylibrary.notifications_management;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.data.cache.SharedPreferencesCache;
import mobi.ixtevan.raylibrary.notifications_management.model.RayIncomingMessage;
import mobi.ixtevan.raylibrary.notifications_management.system_notifications.RayNotificationManager;
import mobi.ixtevan.raylibrary.notifications_management.unread_messages.UnreadConversationStore;
import mobi.ixtevan.raylibrary.notifications_management.unread_messages.model.UnreadConversation;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

/**
 * RayNotificationHandler class that manages incoming message
 * <p>
 * Handled messages are stored into the unread conversation store @UnreadConversationStore
 * and displayed as notifications.
 * Duplicate messages are detected and ignored using their timestamp.
 */

public class RayNotificationHandler {

    private final String LOG_TAG = RayNotificationHandler.class.getSimpleName();
    /**
     * Last accepted message timestamp. Any message at or below it is treated as already seen. It
     * is loaded from the cache at construction and is 0 if nothing is stored.
     */
    private long timestamp;
    private static RayNotificationHandler instance;

    private RayNotificationHandler() {
        // Uses App.getAppContext, so the application context must be available when getInstance is
        // first called.
        timestamp = getStoredNotificationTimeStamp(App.getAppContext());
    }


    public static RayNotificationHandler getInstance() {
        if (instance == null) {
            instance = new RayNotificationHandler();
        }
        return instance;
    }

    public void onIncomingMessageReceived(RayIncomingMessage incomingMessage) {
        LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "onIncomingMessageReceived called, " + incomingMessage.toString());
        if (!checkIfShouldHandleMessage(incomingMessage)) {
            LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "onIncomingMessageReceived, checkIfShouldHandleMessage false");
            return;
        }

        // Drops messages whose sender id equals the current user's id. If either id is null, the
        // message passes this check.
        if (incomingMessage.getFrom() != null && S.prefs.getUserID(App.getAppContext()) != null && incomingMessage.getFrom().equals(S.prefs.getUserID(App.getAppContext()))) {
            LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "onIncomingMessageReceived, checkIfShouldHandleMessage false" + incomingMessage.getFrom() + " " + S.prefs.getUserID(App.getAppContext()));
            return;
        }

        // Using <= drops exact duplicates as well as older messages. With 1000 stored, a message
        // stamped 1000 is ignored, while one stamped 1001 is accepted and becomes the new bound.
        if (incomingMessage.getTimeStamp() <= timestamp) {
            LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "onIncomingMessageReceived, incomingMessage.timestamp < cached timestamp");
            return;
        }

        // The timestamp is persisted before the message is stored or shown, so the message counts
        // as seen even if a later step throws.
        storeReceivedNotificationTimeStamp(App.getAppContext(), incomingMessage.getTimeStamp());
        this.timestamp = incomingMessage.getTimeStamp();

        toBeREMOVED(incomingMessage);

        storeAndDisplayMessage(incomingMessage);
    }

    private void toBeREMOVED(RayIncomingMessage incomingMessage) {
        // Sets the bot unread flag for the fixed bot participant and otherwise marks chat messages
        // unread for the message's domain.
        if (incomingMessage.getParticipant() != null && incomingMessage.getParticipant().equals("bot@messenger.example")) {
            S.prefs.setBotMessagesUnread(true);
        } else {
            S.prefs.setChatMessagesUnread(incomingMessage.getDomainId());
        }
    }

    /**
     * check if notification should be handled
     *
     * @param incomingMessage
     */
    private boolean checkIfShouldHandleMessage(RayIncomingMessage incomingMessage) {
        LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "checkIfShouldHandleMessage called, " + incomingMessage.toString());
        String participant = incomingMessage.getParticipant();

        String domainId = incomingMessage.getDomainId();

        // A message without a participant or a domain is rejected outright.
        if (participant == null || domainId == null) {
            LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "checkIfShouldHandleMessage ended, message corrupted");
            return false;
        }

        /*
         * Message from myself or from the participant of the current conversation
         */
        boolean condition1 = false;
        // Both names are trimmed before comparing, so surrounding whitespace does not prevent a
        // match.
        String myName = S.prefs.getUserProfile().getProfile().getFullname();
        myName = myName.trim();
        String senderName = incomingMessage.getSenderName().trim();
        String currentConversationParticipant = Session.get().getCurrentParticipant();
        if (senderName.equals(myName) || participant.equals(currentConversationParticipant)) {
            condition1 = true;
        }

        String messageDomainId = incomingMessage.getDomainId();
        boolean condition2 = false;
        String userDomain = DomainManager.getActiveDomainId();
        // The domain matches when the active domain id ends with the message's domain id or the
        // session's current domain equals it.
        if (userDomain.endsWith(messageDomainId) || Session.get().getCurrentDomain().equals(messageDomainId)) {
            condition2 = true;
        }

        // Rejects a message only when both conditions hold, meaning it comes from the user or the
        // open conversation and belongs to the active domain. For example, a message from the open
        // participant in another domain is still handled.
        return !condition1 || !condition2;

    }

    private void storeAndDisplayMessage(RayIncomingMessage incomingMessage) {
        LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeAndDisplayMessage called");
        // A null result from addUnreadMessage means nothing is displayed for this message.
        UnreadConversation conv = UnreadConversationStore.getInstance().addUnreadMessage(incomingMessage);
        if (conv != null) {
            LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeAndDisplayMessage called, add incoming message " + incomingMessage.toString());
            HashMap<String, UnreadConversation> conversations = UnreadConversationStore.getInstance().getStoredConversations();
            if (conversations != null && !conversations.isEmpty()) {
                LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeAndDisplayMessage called, map not empty ");
                List<UnreadConversation> conversationsStoredList = new ArrayList<>();
                // Collects every stored conversation with at least one message, so each call
                // redisplays notifications for all unread conversations, not just the new one.
                for (Map.Entry<String, UnreadConversation> entry : conversations.entrySet()) {
                    UnreadConversation c = entry.getValue();
                    LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeAndDisplayMessage called, " + c.toString());
                    if (c.getSortedMessages() != null && c.getSortedMessages().size() > 0) {
                        conversationsStoredList.add(c);
                    }

                }

                LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeAndDisplayMessage called, display notifications");
                RayNotificationManager.getInstance().displayNotifications(App.getAppContext(), conversationsStoredList);
            } else {
                LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeAndDisplayMessage called, map equal to null or empty");
            }

        }
    }


    /**
     * Removes the stored unread conversation and cancels its notification
     */
    public void removeChatNotification(String domain, String userResource) {
        String mapKey = UnreadConversation.generateGroupId(domain, userResource);
        // A null key cannot match any conversation, so nothing is removed.
        if (mapKey == null) return;

        UnreadConversation unreadConversation = UnreadConversationStore.getInstance().removeConversation(mapKey);
        if (unreadConversation != null) {
            int id = unreadConversation.getId(); // Id link to the unread conversation id
            // Counted after the removal, so the notification manager sees how many unread
            // conversations remain.
            int count = UnreadConversationStore.getInstance().getStoredConversationsSize();

            RayNotificationManager.getInstance().clearNotification(App.getAppContext(), id, count);
        }
    }

    /**
     * Clears the store before the notifications. It is static because it uses no timestamp state.
     */
    public static void removeAllNotifications() {
        UnreadConversationStore.getInstance().clearStore();
        RayNotificationManager.getInstance().clearAllNotifications(App.getAppContext());
    }


    /*
     * Cache
     */
    private Cache getCache(Context aContext) {
        return new Cache(aContext);
    }

    /**
     * SharedPreferences-backed storage for the timestamp. A new instance is created on each
     * access.
     */
    private class Cache extends SharedPreferencesCache {
        private final String LATEST_TIMESTAMP = "latest_timestamp";

        public Cache(Context aContext) {
            super(aContext);
        }

        @Override
        protected String getName() {
            // Returns the outer handler's simple class name.
            return RayNotificationHandler.this.getClass().getSimpleName();
        }

        private long getLatestTimestamp() {
            // Defaults to 0 when nothing is stored, so the first positive timestamp passes the
            // duplicate check.
            return getLong(LATEST_TIMESTAMP, 0);
        }

        private void storeLatestTimeStamp(long aTimestamp) {
            storeLong(LATEST_TIMESTAMP, aTimestamp);
        }
    }

    private long getStoredNotificationTimeStamp(Context aContext) {
        long timeStamp = getCache(aContext).getLatestTimestamp();
        LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "getStoredNotificationTimeStamp, stored timestamp = " + timeStamp);
        return timeStamp;
    }

    private void storeReceivedNotificationTimeStamp(Context aContext, long notificationTimeStamp) {
        LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "storeReceivedNotificationTimeStamp called, " + notificationTimeStamp);
        getCache(aContext).storeLatestTimeStamp(notificationTimeStamp);
    }
}
