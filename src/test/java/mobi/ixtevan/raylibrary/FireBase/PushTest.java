/*
 * Checks push-token registration and the display of pushed messages against an API server started
 * once for the class. Each test signs in through the login screens with SignedInApp and then reads
 * the server's user record, the app's preferences or the shadow NotificationManager. Messages
 * arrive by starting MyFirebaseMessagingService with an intent shaped as Firebase's.
 * conversations() separates conversation notifications from the group summary. Server records and
 * static notification state persist between tests, so the second test clears notifications first.
 */
package mobi.ixtevan.raylibrary.FireBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.notifications_management.RayNotificationHandler;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;
import standin.Seed;

/** Job 39: the push token sent to the server, pushed messages shown as grouped notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Shared by both tests; user records such as the push token persist from one test to the next.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void mainScreenRegistersTheTokenOnceAndARefreshedOneAgain() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        StandInServer.settle();
        Seed.User alice = server.getUser("alice@acme.example");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), alice.pushToken);
        // The registration id the server assigned is kept in the preferences as a string.
        assertEquals(String.valueOf(alice.pushTokenId), S.prefs.getPushRegistrationID());
        // Kept so that a second registration shows up as a changed id.
        int registration = alice.pushTokenId;

        // registered: the main screen does not send it again
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        StandInServer.settle();
        // An unchanged id means that opening the main screen again sent no new registration.
        assertEquals(registration, alice.pushTokenId);

        // Firebase makes a new token and tells the app's service
        String old = alice.pushToken;
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Removing the instance id and then starting the service with INSTANCE_ID_EVENT copies
        // Firebase's token refresh; getToken then yields a new token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        // Waits until the server has recorded a registration with a new id.
        SignedInApp.waitFor(() -> alice.pushTokenId != registration);
        assertNotEquals(old, alice.pushToken);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), alice.pushToken);
    }

    @Test
    public void pushedMessagesAreGroupedByConversation() throws Exception {
        // a new process keeps no unread conversations (the JVM keeps them from an earlier test's app)
        RayNotificationHandler.removeAllNotifications();
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // The base timestamp; later pushes add 1, 2 and 3 to it, so each message has its own
        // timestamp except the repeat, which reuses time + 2.
        long time = System.currentTimeMillis();

        push("maya.41@messaging.example", "Maya Saad", "Lunch at one?", time);
        // The first push creates the notification channel, so it is the first one in the list.
        assertEquals("Chat Channel", notifications.getNotificationChannels().get(0).getName().toString());
        List<Notification> shown = conversations(notifications);
        assertEquals(1, shown.size());
        push("maya.41@messaging.example", "Maya Saad", "In the lobby", time + 1);
        shown = conversations(notifications);
        assertEquals(1, shown.size());
        // The second message from the same sender joins that sender's notification, whose
        // messaging style now holds 2 messages.
        assertEquals(2, messages(shown.get(0)).size());

        push("ziad.42@messaging.example", "Ziad Karam", "Parking is full", time + 2);
        assertEquals(2, conversations(notifications).size());
        // The summary is posted with id 0; its title counts messages across all conversations: 2
        // from the first sender plus 1 = 3.
        Notification summary = notifications.getNotification(0);
        assertEquals("3 new messages", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("group_id", summary.getGroup());

        // the same message again adds nothing
        push("ziad.42@messaging.example", "Ziad Karam", "Parking is full", time + 2);
        // A repeat with the same sender, text and timestamp but a new message_id leaves the count
        // at 3.
        assertEquals("3 new messages", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));

        // Sending the summary's content intent must open MainActivity.
        summary.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // the conversation with the bot open (its tab): its messages show nothing
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // With the bot's tab showing, a message from the bot adds no conversation and leaves the
        // count at 3.
        push("bot@messenger.example", "Ray", "Your room is booked", time + 3);
        assertEquals(2, conversations(notifications).size());
        assertEquals("3 new messages", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));

        // the scheduled job has nothing to do
        assertFalse(Robolectric.buildService(MyJobService.class).create().get().onStartJob(null));
    }

    /** delivers a push message as Firebase does: the messaging service started with its data */
    private static void push(String from, String title, String text, long timestamp) {
        // Every extra is a string, timestamp included; the random message_id makes each delivery
        // distinct by id.
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra("message_id", UUID.randomUUID().toString())
                .putExtra("domain_id", "1")
                .putExtra("f", from)
                .putExtra("message", text)
                .putExtra("timestamp", String.valueOf(timestamp))
                .putExtra("title", title);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** the notifications of conversations (not the summary) */
    private static List<Notification> conversations(ShadowNotificationManager notifications) {
        List<Notification> list = new ArrayList<>();
        for (Notification notification : notifications.getAllNotifications()) {
            // Excludes the summary by its FLAG_GROUP_SUMMARY bit, and requires every other
            // notification to be in group group_id.
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                assertEquals("group_id", notification.getGroup());
                list.add(notification);
            }
        }
        return list;
    }

    private static List<NotificationCompat.MessagingStyle.Message> messages(Notification notification) {
        // Rebuilds the MessagingStyle from the notification's extras to read the messages it
        // holds.
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification).getMessages();
    }
}
