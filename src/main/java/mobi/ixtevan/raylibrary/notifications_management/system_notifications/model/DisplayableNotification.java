package mobi.ixtevan.raylibrary.notifications_management.system_notifications.model;

import android.os.Bundle;

import java.util.List;

/**
 * What the {@link mobi.ixtevan.raylibrary.notifications_management.system_notifications.RayNotificationManager}
 * needs to display a conversation notification
 */
public interface DisplayableNotification {

    /**
     * A group of messages shown as one system notification
     */
    interface NotificationGroup {

        enum NotificationGroupType {
            SINGLE,
            MULTIPLE
        }

        /**
         * @return the id of the system notification
         */
        int getId();

        String getTitle();

        /**
         * @return the activity opened when the notification is tapped
         */
        Class<?> getTargetClass();

        Bundle getTargetExtras();

        NotificationGroupType getGroupType();

        /**
         * @return the messages, oldest first
         */
        List<? extends NotificationMessage> getSortedMessages();

        int getMessagesCount();

        long getLatestTimestamp();
    }

    /**
     * One message line of a notification
     */
    interface NotificationMessage {

        String getSenderName();

        String getBody();

        long getTimestamp();
    }
}
