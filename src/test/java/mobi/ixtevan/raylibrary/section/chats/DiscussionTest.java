/*
 * Drives the signed-in app through Robolectric to check one flow. Joining the discussion of a news
 * item, an event or a team profile must subscribe ALICE to that item's PubSub node on
 * pubsub.messaging.example and start ChatActivity for the node. The API and chat servers are
 * started once for the class and shared by every test. In the two message tests, a second account
 * logs in as its own Smack client over TCP. Through member, it subscribes to the same node before
 * the app acts and queues every item published there, so the test can assert that text typed in
 * the app's chat reaches another member.
 */
package mobi.ixtevan.raylibrary.section.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.CommunityProfileActivity;
import mobi.ixtevan.raylibrary.activity.EventDetailsActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.news.NewsDetailActivity;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;
import standin.ChatServer;

/** "join discussion" subscribes the user to the item's PubSub node and opens its chat (prosody). */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    /**
     * Bare JID of the app's signed-in user on the chat server; opened matches subscriptions with
     * startsWith, so a JID with a resource appended still counts.
     */
    private static final String ALICE = "alice.1@messaging.example";

    private static ApiServer server;
    private static ChatServer chat;

    @BeforeClass
    public static void startServers() throws Exception {
        // The API server must be up first, since ChatServer.start is handed it.
        server = StandInServer.start();
        chat = ChatServer.start(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void joiningANewsItemsDiscussionOpensItsChatWhoseMessagesReachTheOtherMembers() throws Exception {
        // The second member logs in before the app signs in, so his subscription exists by the
        // time ALICE joins and nothing she publishes is missed.
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            // Subscribing here, before the join tap, is what lets the queue catch both ALICE's
            // join notice and her later message.
            BlockingQueue<String> posted = member(omar, "news_1101");
            MainActivity main = signedIn();
            Fragment news = SignedInApp.openTile(main, 0, "News");
            View list = news.getView().findViewById(R.id.news_list);
            // The news list fills asynchronously; tapping before the title is shown would find no
            // row.
            assertTrue(SignedInApp.waitFor(() -> SignedInApp.shownTexts(list).contains("Cafeteria reopens")));
            SignedInApp.tap(list, "Cafeteria reopens");
            // assertStarted hands back the Intent that MainActivity started; Robolectric does not
            // launch it, so the detail screen is built from that Intent by hand.
            NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                    SignedInApp.assertStarted(NewsDetailActivity.class, main)).setup().get();
            // The join control is found by its visible text, taken from the app's own string
            // resource.
            SignedInApp.tap(detail.findViewById(android.R.id.content), detail.getString(R.string.join));

            ChatActivity discussion = opened(detail, "news_1101", "Cafeteria reopens");
            View screen = discussion.getWindow().getDecorView();
            ((EditText) screen.findViewById(R.id.messageEdit)).setText("Is the new menu vegetarian-friendly?");
            screen.findViewById(R.id.sendMessage).performClick();
            // alice's join notice comes first, then her message
            String item = posted.poll(10, TimeUnit.SECONDS);
            assertTrue(String.valueOf(item), item != null && item.contains("type='join'") && item.contains(ALICE));
            item = posted.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message reached omar", item);
            assertTrue(item, item.contains("Is the new menu vegetarian-friendly?"));
        } finally {
            // Disconnecting in finally keeps a failed assertion from leaving this client logged in
            // for the next tests.
            omar.disconnect();
        }
    }

    @Test
    public void joiningAnEventsDiscussionOpensItsChat() throws Exception {
        MainActivity main = signedIn();
        Fragment events = SignedInApp.openTile(main, 0, "Events");
        // This test needs no second client; it checks only the chat's start and ALICE's
        // subscription.
        assertTrue(SignedInApp.waitFor(() -> SignedInApp.shownTexts(events.getView()).contains("Product launch")));
        SignedInApp.tap(events.getView(), "Product launch");
        EventDetailsActivity detail = Robolectric.buildActivity(EventDetailsActivity.class,
                SignedInApp.assertStarted(EventDetailsActivity.class, main)).setup().get();
        SignedInApp.tap(detail.findViewById(android.R.id.content), detail.getString(R.string.join_the_discussion));
        opened(detail, "event_1202", "Product launch");
    }

    @Test
    public void joiningATeamProfilesDiscussionOpensItsChatWhoseMessagesReachTheOtherMembers() throws Exception {
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            BlockingQueue<String> posted = member(omar, "entity_902");
            MainActivity main = signedIn();
            SignedInApp.tapTile(main, "Teams");
            View teams = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
            RecyclerView list = teams.findViewById(R.id.listView_community_profiles);
            // Exactly two team profiles are expected before any row is touched.
            assertNotNull(SignedInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
            // A RecyclerView returns no view holder for a position it has not laid out, so the
            // second row is scrolled to, then waited for until its holder exists; waitFor here
            // hands back that row's view.
            list.scrollToPosition(1);
            View row = SignedInApp.waitFor(() -> list.findViewHolderForAdapterPosition(1) == null ? null : list.findViewHolderForAdapterPosition(1).itemView);
            assertTrue(SignedInApp.shownTexts(row).contains("Sales team"));
            SignedInApp.tap(row, "Sales team");
            CommunityProfileActivity profile = Robolectric.buildActivity(CommunityProfileActivity.class,
                    SignedInApp.assertStarted(CommunityProfileActivity.class, main)).setup().get();
            SignedInApp.tap(profile.findViewById(android.R.id.content), profile.getString(R.string.join_the_discussion));

            ChatActivity discussion = opened(profile, "entity_902", "Sales team");
            View screen = discussion.getWindow().getDecorView();
            ((EditText) screen.findViewById(R.id.messageEdit)).setText("Who covers the Beirut accounts?");
            screen.findViewById(R.id.sendMessage).performClick();
            // The queue is scanned with anyMatch, which leaves items in place, because this test
            // does not pin down whether the join notice or the message comes first.
            assertNotNull(SignedInApp.waitFor(() -> posted.stream().anyMatch(item -> item.contains("Who covers the Beirut accounts?"))));
        } finally {
            omar.disconnect();
        }
    }

    private static MainActivity signedIn() {
        // Every test signs in again. The wait then holds until RayChatHandler's shared connection
        // exists and is authenticated, because opened and the PubSub queries use that connection.
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                && RayChatHandler.getInstance().getConnection().isAuthenticated()));
        return main;
    }

    /** the discussion's chat the screen opened, after alice's subscription to its node */
    private static ChatActivity opened(Activity screen, String node, String title) throws Exception {
        // The started Intent carries the node id in "participant" and the item's title in
        // "nickname"; both must match before the chat is built.
        Intent intent = SignedInApp.assertStarted(ChatActivity.class, screen);
        assertEquals(node, intent.getStringExtra("participant"));
        assertEquals(title, intent.getStringExtra("nickname"));
        // The loop ORs each check into the flag, so one subscription with the node id and ALICE's
        // JID is enough; subscriptions to other nodes are ignored.
        boolean subscribed = false;
        for (Subscription subscription : new PubSubManager(RayChatHandler.getInstance().getConnection(), "pubsub.messaging.example").getSubscriptions()) {
            subscribed |= subscription.getNode().equals(node) && subscription.getJid().startsWith(ALICE);
        }
        assertTrue(subscribed);
        // visible() attaches the window so the decor view can be searched for the message field,
        // and idling the main looper runs the work queued while the screen was created.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** subscribes the client to the node; the items published there */
    private static BlockingQueue<String> member(XMPPTCPConnection connection, String node) throws Exception {
        // getNode asks the service about an existing node; the node must already be there for the
        // listener and subscription below.
        LeafNode leaf = new PubSubManager(connection, "pubsub.messaging.example").getNode(node);
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // The listener is registered before subscribing, so an item published right after the
        // subscription is not lost; each item is queued as its XML string.
        leaf.addItemEventListener(event -> {
            for (Object item : event.getItems()) {
                posted.add(((Item) item).toXML().toString());
            }
        });
        leaf.subscribe(connection.getUser().split("/")[0]);
        return posted;
    }

    private static XMPPTCPConnection client(String user, String password) throws Exception {
        // Connects to the local chat server's port with the messaging.example service name and a
        // "test" resource; security mode required makes the connection demand TLS, and connect()
        // returns the connection so login can be chained.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setServiceName("messaging.example").setResource("test")
                .setHost("127.0.0.1").setPort(chat.getPort()).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect().login();
        return connection;
    }
}
