package mobi.ixtevan.raylibrary.notifications_management.system_notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.Person;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.notifications_management.system_notifications.model.DisplayableNotification;
import mobi.ixtevan.raylibrary.notifications_management.unread_messages.model.UnreadConversation;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

/**
 * Singleton that posts one notification per unread conversation, plus a group summary. All of them
 * use the "chat" channel and the GROUP_ID group.
 */
public class RayNotificationManager {
    private static final RayNotificationManager ourInstance = new RayNotificationManager();
    private final String LOG_TAG = RayNotificationManager.class.getSimpleName();
    private final String CHANNEL_ID = "chat";
    private final String CHANNEL_NAME = "Chat Channel";
    private final String GROUP_ID = "group_id";
    /**
     * The summary always uses id 0, so a conversation whose getId() is 0 would replace it.
     */
    private final int SUMMARY_ID = 0;

    private RayNotificationManager() {
    }

    public static RayNotificationManager getInstance() {
        return ourInstance;
    }

    /**
     * A null list posts nothing. An empty list still posts a summary on API 24+, with a count of 0
     * and a time of 0.
     */
    public void displayNotifications(Context context, List<UnreadConversation> conversations) {
        if (conversations != null) {
            // Retrieve number of unread messages from received conversations
            int messagesCount = 0;
            long latestTimestamp = 0;
            long currentTimestamp;
            for (UnreadConversation conversation : conversations) {
                messagesCount += conversation.getMessagesCount();

                // Keep in memory latest timestamp from conversations (used for summary notification)
                currentTimestamp = conversation.getLatestTimestamp();
                // Starts from 0, so the summary time is the newest conversation timestamp, or 0 if
                // there is none.
                if (latestTimestamp < currentTimestamp) {
                    latestTimestamp = currentTimestamp;
                }

                LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "displayNotification called, " + conversation.toString());
                displayConversationNotification(context, conversation);
            }

            // Display summary notification only from API 24 (Android 7.0.0)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                displaySummaryNotification(context, latestTimestamp, messagesCount);
            }
        }
    }

    /**
     * The notify id is the conversation id, so reposting a conversation replaces its previous
     * notification instead of adding one.
     */
    private void displayConversationNotification(Context context, DisplayableNotification.NotificationGroup notification) {
        NotificationCompat.Style notificationStyle = generateConversationNotificationMessagingStyle(context, notification);

        PendingIntent pendingIntent = generateConversationNotificationPendingIntent(context, notification);

        NotificationCompat.Builder builder = generateConversationNotificationBuilder(context);
        builder.setWhen(notification.getLatestTimestamp()).setStyle(notificationStyle).setContentIntent(pendingIntent);

        displaySystemNotification(context, notification.getId(), builder.build());
    }

    private void displaySummaryNotification(Context context, long latestTimestamp, int messagesCount) {
        String summaryNotificationTitle;

        // Only exactly one message uses the singular string. Zero and larger counts go through the
        // formatted plural string.
        if (messagesCount == 1) {
            summaryNotificationTitle = context.getResources().getString(R.string.one_new_message);
        } else {
            summaryNotificationTitle = context.getResources().getString(R.string.v1_new_messages, String.valueOf(messagesCount));
        }

        PendingIntent pendingIntent = generateSummaryPendingIntent(context);


        // setGroupSummary with the same GROUP_ID as the conversations bundles them under this
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(summaryNotificationTitle)
                .setContentText(summaryNotificationTitle)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.color_app))
                .setShowWhen(true)
                .setWhen(latestTimestamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.InboxStyle()
                        .setBigContentTitle(summaryNotificationTitle)
                        .setSummaryText(summaryNotificationTitle))
                .setGroup(GROUP_ID)
                .setGroupSummary(true);

        displaySystemNotification(context, SUMMARY_ID, builder.build());
    }

    private void displaySystemNotification(Context context, int id, Notification notification) {
        NotificationManager notificationManager = getNotificationManager(context);
        // Without a NotificationManager, nothing is posted and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

    private NotificationCompat.Builder generateConversationNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // General notification settings
        builder.setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.color_app))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500L, 1000L})
                .setShowWhen(true)
                .setAutoCancel(true)
                .setGroup(GROUP_ID);

        return builder;
    }

    private PendingIntent generateConversationNotificationPendingIntent(Context context, DisplayableNotification.NotificationGroup notification) {
        Intent intent = new Intent(context, notification.getTargetClass());
        // Opening the notification starts the target in a fresh task, clearing whatever task was
        // there.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(notification.getTargetExtras());

        // PendingIntents that differ only in extras are treated as the same one. Using the
        // conversation id as request code keeps each conversation's extras separate; with flags 0,
        // a shared code would reuse the first intent's extras.
        return PendingIntent.getActivity(context, notification.getId(), intent, 0);
    }

    private PendingIntent generateSummaryPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private NotificationCompat.Style generateConversationNotificationMessagingStyle(Context context, DisplayableNotification.NotificationGroup group) {
        String notificationTitle = generateNotificationTitle(context, group);

        // The user Person carries the notification title as its name.
        Person userPerson = (new Person.Builder()).setName(notificationTitle).build();

        NotificationCompat.MessagingStyle s = new NotificationCompat.MessagingStyle(userPerson);

        DisplayableNotification.NotificationGroup.NotificationGroupType type = group.getGroupType();
        // Only MULTIPLE groups are flagged as group conversations and given a conversation title.
        // Other types show the user name alone.
        switch (type) {
            case MULTIPLE:
                s.setGroupConversation(true);
                s.setConversationTitle(notificationTitle);
                break;
            default:
                s.setGroupConversation(false);
                break;
        }

        for (DisplayableNotification.NotificationMessage msg : group.getSortedMessages()) {
            // A null sender or body is replaced with a single space, so every message still has a
            // sender and text.
            String sender = (msg.getSenderName() != null) ? msg.getSenderName() : " ";
            String body = (msg.getBody() != null) ? msg.getBody() : " ";

            Person senderPerson = (new Person.Builder()).setName(sender).build();
            s.addMessage(new NotificationCompat.MessagingStyle.Message(body, msg.getTimestamp(), senderPerson));
        }

        return s;
    }

    private String generateNotificationTitle(Context context, DisplayableNotification.NotificationGroup notification) {
        LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "generateNotificationTitle called, " + notification.toString());

        int newMessagesCount = notification.getMessagesCount();

        String title;
        if (notification.getTitle() != null && !notification.getTitle().isEmpty()) {
            title = notification.getTitle();
        } else {
            // A missing or empty title becomes a single space rather than null.
            title = " ";
        }

        // The count suffix is added only for MULTIPLE groups with more than one message. For
        // example, "Team" with 3 messages gets R.string.v1_messages formatted with 3 appended.
        if (newMessagesCount > 1 && notification.getGroupType() == DisplayableNotification.NotificationGroup.NotificationGroupType.MULTIPLE) {
            title += context.getResources().getString(R.string.v1_messages, newMessagesCount);
        }

        return title;
    }

    public void clearNotification(Context context, int id, int currentUnreadMessagesCount) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            notificationManager.cancel(id);

            // Also clear Summary notification if last unread message has been read
            if (currentUnreadMessagesCount == 0) {
                notificationManager.cancel(SUMMARY_ID);
            }
        }
    }

    public void clearAllNotifications(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            // The summary id is cancelled explicitly as well.
            notificationManager.cancelAll();
            notificationManager.cancel(SUMMARY_ID);
        }
    }

    /**
     * Runs before every notify and cancel. Creating a channel whose id already exists does not
     * reset settings the user changed on it.
     */
    private NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // On API level 26 (Android O), the display of notifications requires a channel
        if (notificationManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        return notificationManager;
    }
}
