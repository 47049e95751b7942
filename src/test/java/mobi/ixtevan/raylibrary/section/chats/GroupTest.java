/*
 * Exercises group chats, which the app creates as PubSub leaf nodes on pubsub.messaging.example,
 * from both sides. One side is the app, signed in as ALICE and driven through Robolectric. The
 * other is separate Smack clients for OMAR and CAROL, which create nodes, publish group messages
 * and notifications, and subscribe or unsubscribe as another member's app would. Servers start
 * once per class. Before each test the DB singleton is cleared so each test's app has its own chat
 * store, and after the class the app's chat connection is stopped and awaited before the API
 * server stops. Helpers run the create-group screens, open a group from the chats list, build the
 * payloads the other apps publish and collect a node's items into queues.
 */
package mobi.ixtevan.raylibrary.section.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.NodeType;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.AddGroupParticipantsActivity;
import mobi.ixtevan.raylibrary.activity.CreateGroupActivity;
import mobi.ixtevan.raylibrary.activity.GroupProfileActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;
import standin.ChatServer;

/** Groups are PubSub nodes on prosody that alice makes from the chats tab; omar and carol are Smack clients. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Service JID used for every PubSubManager here and as the prefix of a group message's To
     * address.
     */
    private static final String PUBSUB = "pubsub.messaging.example";
    /**
     * Bare JIDs, compared against subscription JIDs and written into notification and message
     * attributes.
     */
    private static final String ALICE = "alice.1@messaging.example";
    private static final String OMAR = "omar.2@messaging.example";
    private static final String CAROL = "carol.3@messaging.example";

    private static ApiServer server;
    private static ChatServer chatServer;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
        chatServer = ChatServer.start(server);
    }

    /** the chat store of this test's app (DB keeps the first app's in a static field) */
    @Before
    public void freshChatStore() {
        // Without this reset, a later test's app would be handed the store opened by the first
        // app, and assertions through ChatTest.stored would read messages from earlier tests.
        ReflectionHelpers.setStaticField(DB.class, "instance", null);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // the chat of the last main screen (never destroyed) would stay logged in for the next test class
        RayChatHandler.getInstance().stop();
        StandInServer.await(() -> !RayChatHandler.getInstance().isConnected());
        StandInServer.settle();
        server.stop();
    }

    @Test
    public void aliceMakesAGroupWithTwoColleaguesAndTheirMessagesGoBothWays() throws Exception {
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            MainActivity main = signedIn();
            ChatActivity chat = createGroup(main, "Launch crew", "Omar", "Carol");
            // As with discussions, the group's node id travels in the "participant" extra.
            String node = chat.getIntent().getStringExtra("participant");

            // on prosody, as omar's client sees it: he is subscribed, the node has its title and ray#custom
            PubSubManager pubsub = new PubSubManager(omar, PUBSUB);
            // Checked from OMAR's own connection, so it is his subscription list on the service
            // that must include the node in the subscribed state.
            assertTrue(subscribed(pubsub.getSubscriptions(), node));
            LeafNode leaf = pubsub.getNode(node);
            // discoverInfo returns the node's disco#info, whose jabber:x:data form holds the
            // node's configuration; the first value of each field is read.
            DataForm meta = leaf.discoverInfo().getExtension("x", "jabber:x:data");
            assertEquals("Launch crew", meta.getField("pubsub#title").getValues().get(0));
            // ray#custom holds a JSON string. admin_jid is the creator, domain_id is the string
            // "1" and style_type_id is the number 7, the same values omarsGroup writes for groups
            // made by OMAR.
            JSONObject custom = new JSONObject(meta.getField("ray#custom").getValues().get(0));
            assertEquals(ALICE, custom.getString("admin_jid"));
            assertEquals("1", custom.getString("domain_id"));
            assertEquals(7, custom.getInt("style_type_id"));

            // The expected entry ends in "|", matching the form in which ChatTest.texts reports a
            // row's texts.
            ListView chats = ChatTest.chatsTab(main).getView().findViewById(R.id.listView_chats);
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.texts(chats).contains("Launch crew|")));

            // The queue listens on OMAR's view of the node, so it shows what a member actually
            // receives after the app sends.
            BlockingQueue<String> posted = items(leaf);
            send(chat, "Kick-off at ten");
            assertNotNull(SignedInApp.waitFor(() -> posted.stream().anyMatch(item -> item.contains("Kick-off at ten"))));

            // Published from OMAR's client in the shape built by groupMessage; the app must show
            // it as the newest message in the open chat.
            leaf.send(groupMessage(node, "Launch crew", OMAR, "Omar Khalil", "I'll bring the slides"));
            ListView messages = chat.findViewById(R.id.messageList);
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.newest(messages).contains("I'll bring the slides")));
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void theAdminAddsAMemberAndRemovesOneWhoThenGetsNoMoreMessages() throws Exception {
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        XMPPTCPConnection carol = client("carol.3", "m2x8-carol");
        try {
            MainActivity main = signedIn();
            ChatActivity chat = createGroup(main, "Budget review", "Omar", "Carol");
            String node = chat.getIntent().getStringExtra("participant");
            // The same node seen through the app's connection, that of the admin who created it;
            // subscribers reads the node's subscription list through it.
            LeafNode owned = new PubSubManager(RayChatHandler.getInstance().getConnection(), PUBSUB).getNode(node);

            // Tapping the group's title in the chat screen starts the group profile.
            SignedInApp.tap(chat.getWindow().getDecorView(), "Budget review");
            GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class,
                    SignedInApp.assertStarted(GroupProfileActivity.class, chat)).setup().visible().get();
            RecyclerView members = profile.findViewById(R.id.listView_participants);
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.texts(members).contains("Omar Khalil|") && ChatTest.texts(members).contains("Carol Nassar|")));

            // the admin adds maya
            profile.findViewById(R.id.textView_add_participants).performClick();
            Intent addIntent = SignedInApp.assertStarted(AddGroupParticipantsActivity.class, profile);
            AddGroupParticipantsActivity add = Robolectric.buildActivity(AddGroupParticipantsActivity.class, addIntent).setup().visible().get();
            // Picking Maya opens a confirmation dialog; its positive button finishes the add
            // screen with a result.
            pick(add, "Maya");
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric does not pass a result between activities built by hand, so the add
            // screen's result Intent is handed to the profile explicitly.
            shadowOf(profile).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
            // Maya must be subscribed on the service, not just listed on screen.
            assertNotNull(SignedInApp.waitFor(() -> subscribers(owned).contains("maya.41@messaging.example")));
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.texts(members).contains("Maya Saad|")));

            // and removes omar, who no longer gets the group's messages
            ChatTest.tapRow(members, "Omar Khalil");
            // Tapping a member row opens an options dialog; the third entry, at index 2, must be
            // the removal entry for that member before it is clicked.
            ListView options = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Remove Omar Khalil", options.getAdapter().getItem(2).toString());
            options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
            // The removal is checked first on the service, then in the profile's member list.
            assertNotNull(SignedInApp.waitFor(() -> !subscribers(owned).contains(OMAR)));
            assertNotNull(SignedInApp.waitFor(() -> !ChatTest.texts(members).contains("Omar Khalil|")));
            // Both queues are made only after the removal, so they hold nothing sent earlier.
            BlockingQueue<String> toOmar = items(new PubSubManager(omar, PUBSUB).getNode(node));
            BlockingQueue<String> toCarol = items(new PubSubManager(carol, PUBSUB).getNode(node));
            send(chat, "Figures are in");
            // CAROL's delivery is awaited first, so the message is known to be published before
            // OMAR's queue gets its 2 second chance to show it; null there means he was not sent
            // it.
            assertNotNull(SignedInApp.waitFor(() -> toCarol.stream().anyMatch(item -> item.contains("Figures are in"))));
            assertNull(toOmar.poll(2, TimeUnit.SECONDS));
        } finally {
            omar.disconnect();
            carol.disconnect();
        }
    }

    @Test
    public void theAdminWhoLeavesHandsTheGroupToAMemberAndGetsNoMoreMessages() throws Exception {
        XMPPTCPConnection carol = client("carol.3", "m2x8-carol");
        try {
            MainActivity main = signedIn();
            // CAROL is the only other member, so she is the one the group must be handed to.
            ChatActivity chat = createGroup(main, "Offsite", "Carol");
            String node = chat.getIntent().getStringExtra("participant");
            SignedInApp.tap(chat.getWindow().getDecorView(), "Offsite");
            GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class,
                    SignedInApp.assertStarted(GroupProfileActivity.class, chat)).setup().visible().get();
            profile.findViewById(R.id.textView_exit).performClick();
            // Leaving ends the profile screen; the transfer is then checked from CAROL's side.
            assertNotNull(SignedInApp.waitFor(profile::isFinishing));

            // carol is the node's owner now (only an owner may list its subscriptions in the owner namespace)
            LeafNode carolsNode = new PubSubManager(carol, PUBSUB).getNode(node);
            // Joining the JIDs with commas puts the whole subscriber list in a failure message;
            // only CAROL may remain, so ALICE's subscription must be gone.
            assertEquals(CAROL, carolsNode.getSubscriptionsAsOwner().stream().map(Subscription::getJid)
                    .collect(Collectors.joining(",")));
            BlockingQueue<String> toCarol = items(carolsNode);
            // CAROL's own queue confirms the message was published before the app's absence of it
            // is checked.
            carolsNode.send(groupMessage(node, "Offsite", CAROL, "Carol Nassar", "Anyone still here?"));
            assertNotNull(SignedInApp.waitFor(() -> toCarol.stream().anyMatch(item -> item.contains("Anyone still here?"))));
            // The wait and looper idle give any late delivery to the app time to be handled and
            // stored, so the following assertFalse is meaningful.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ChatTest.stored(node).contains("Anyone still here?"));
        } finally {
            carol.disconnect();
        }
    }

    @Test
    public void omarMakesAGroupWithAliceWhichShowsInHerChatsWithHisMessage() throws Exception {
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            MainActivity main = signedIn();
            // The node is created and ALICE subscribed by OMAR's client alone; the app must find
            // the group without creating it.
            LeafNode leaf = omarsGroup(omar, "Site visit", ALICE);
            ListView chats = ChatTest.chatsTab(main).getView().findViewById(R.id.listView_chats);
            ChatActivity chat = openGroup(main, chats, "Site visit");

            // leaf.getId() is the generated node id, used both as the message's target node and
            // inside its To address.
            leaf.send(groupMessage(leaf.getId(), "Site visit", OMAR, "Omar Khalil", "Meet at the gate"));
            ListView messages = chat.findViewById(R.id.messageList);
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.newest(messages).contains("Meet at the gate")));
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void aliceRemovedByOmarFindsHerGroupChatClosed() throws Exception {
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            MainActivity main = signedIn();
            LeafNode leaf = omarsGroup(omar, "Warehouse", ALICE);
            ListView chats = ChatTest.chatsTab(main).getView().findViewById(R.id.listView_chats);
            ChatActivity chat = openGroup(main, chats, "Warehouse");
            // The footer with the message field shows that the app treats ALICE as a member;
            // finishing the chat lets the second open build a new ChatActivity.
            assertNotNull(SignedInApp.waitFor(() -> chat.findViewById(R.id.messagefooter).isShown()));
            chat.finish();

            // omar removes her as his app does (RayXMPPManager.removeUserFromGroup)
            leaf.send(notification("kickout", ALICE, leaf.getId()));
            leaf.unsubscribe(ALICE);
            assertNotNull(SignedInApp.waitFor(() -> ChatTest.stored(leaf.getId()).contains("removed You")));
            // opened again, DisableChatsIfRemoved asks prosody for her affiliation in the background: none, not a member
            ChatActivity again = openGroup(main, chats, "Warehouse");
            // The membership check runs in the background, so time passes and the main looper is
            // idled before the screen is inspected.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(again.findViewById(R.id.textView_not_a_member).isShown());
            assertFalse(again.findViewById(R.id.messagefooter).isShown());
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void aGroupWithoutANameIsRefused() {
        MainActivity main = signedIn();
        // With the name field left empty, tapping next must show the empty-name toast and start
        // nothing.
        ChatTest.chatsTab(main).getView().findViewById(R.id.textView_new_group).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                SignedInApp.assertStarted(CreateGroupActivity.class, main)).setup().visible().get();
        SignedInApp.tap(create.getWindow().getDecorView(), create.getString(R.string.next));
        assertEquals(create.getString(R.string.group_name_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    private static MainActivity signedIn() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                && RayChatHandler.getInstance().getConnection().isAuthenticated()));
        return main;
    }

    /** from the chats tab: new group, its name, the colleagues found by the searches, create; the group's chat it opens */
    private static ChatActivity createGroup(MainActivity main, String name, String... colleagues) {
        // Each colleague is found by a search that must return exactly one contact (see pick); the
        // create tap then starts the group's chat from the add screen.
        ChatTest.chatsTab(main).getView().findViewById(R.id.textView_new_group).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                SignedInApp.assertStarted(CreateGroupActivity.class, main)).setup().visible().get();
        ((EditText) create.findViewById(R.id.groupname)).setText(name);
        SignedInApp.tap(create.getWindow().getDecorView(), create.getString(R.string.next));
        AddGroupParticipantsActivity add = Robolectric.buildActivity(AddGroupParticipantsActivity.class,
                SignedInApp.assertStarted(AddGroupParticipantsActivity.class, create)).setup().visible().get();
        for (String colleague : colleagues) {
            pick(add, colleague);
        }
        SignedInApp.tap(add.getWindow().getDecorView(), add.getString(R.string.create));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                SignedInApp.assertStarted(ChatActivity.class, add)).setup().visible().get();
        // Idling runs work queued by the new chat screen before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** what omar's app does to make a group with a colleague (RayXMPPManager.createGroup): the node with its title and
     *  ray#custom, the colleague subscribed and told with a join notification */
    private static LeafNode omarsGroup(XMPPTCPConnection omar, String title, String member) throws Exception {
        // A submit form with the configuration the other app uses: the title, open access, no
        // persistent items, publishing by subscribers and a leaf node.
        ConfigureForm form = new ConfigureForm(DataForm.Type.submit);
        form.setTitle(title);
        form.setAccessModel(AccessModel.open);
        form.setPersistentItems(false);
        form.setPublishModel(PublishModel.subscribers);
        form.setNodeType(NodeType.leaf);
        // The custom field is added to the form first, because setAnswer fills a field the form
        // already holds.
        FormField custom = new FormField("ray#custom");
        custom.setType(FormField.Type.text_single);
        form.addField(custom);
        form.setAnswer("ray#custom", new JSONObject().put("image_url", "").put("thumbnail_url", "").put("admin_jid", OMAR)
                .put("domain_id", "1").put("feature_name", "").put("style_type_id", 7).toString());
        PubSubManager pubsub = new PubSubManager(omar, PUBSUB);
        // The node id is "2_" followed by the current time in milliseconds, so groups made in
        // different milliseconds get different ids.
        String node = "2_" + System.currentTimeMillis();
        pubsub.createNode(node, form);
        LeafNode leaf = pubsub.getNode(node);
        leaf.subscribe(member);
        // The join notification passes a null node, which optAttribute leaves out of the XML.
        leaf.send(notification("join", member, null));
        return leaf;
    }

    /** a join or kickout notification as omar's app publishes it (RayXMPPManager.notifyUserAdded, notifyUserRemoved) */
    private static PayloadItem<SimplePayload> notification(String type, String jid, String node) {
        // nickname_jid is the fixed text "Alice Haddad" whatever jid is passed, so this helper
        // suits only notifications about ALICE; "by" is always OMAR.
        XmlStringBuilder xml = new XmlStringBuilder().halfOpenElement("notification").attribute("type", type)
                .attribute("jid", jid).optAttribute("node", node).attribute("by", OMAR)
                .attribute("nickname_by", "Omar Khalil").attribute("nickname_jid", "Alice Haddad").closeEmptyElement();
        // The notification is wrapped as a "message" element in the "pubsub:message" namespace,
        // the same envelope groupMessage uses.
        return new PayloadItem<>(new SimplePayload("message", "pubsub:message", xml));
    }

    /** waits for the group in the chats list and taps it; the group's chat it opens */
    private static ChatActivity openGroup(MainActivity main, ListView chats, String title) {
        // Each position's row is built afresh with getView and checked for the title; the first
        // match is clicked with its position and id, and the loop stops there.
        assertNotNull(SignedInApp.waitFor(() -> ChatTest.texts(chats).contains(title + "|")));
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            View row = chats.getAdapter().getView(i, null, chats);
            if (ChatTest.texts(row).contains(title + "|")) {
                chats.performItemClick(row, i, chats.getAdapter().getItemId(i));
                break;
            }
        }
        // The chat is started by MainActivity, since the row is clicked in the chats list it
        // holds.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                SignedInApp.assertStarted(ChatActivity.class, main)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** searches the colleagues for the name and taps the one found */
    private static void pick(AddGroupParticipantsActivity add, String name) {
        ((EditText) add.findViewById(R.id.search_text)).setText(name);
        // The search must leave the contact list shown with exactly one entry; that entry is
        // clicked and the looper idled so the pick takes effect.
        ListView found = add.findViewById(R.id.contactsList);
        assertNotNull(SignedInApp.waitFor(() -> found.isShown() && found.getAdapter().getCount() == 1));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, found.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(text);
        // The message field is filled first, because the click sends what the field holds.
        chat.findViewById(R.id.sendMessage).performClick();
    }

    /** the items published on the node from now on, as the client receives them */
    private static BlockingQueue<String> items(LeafNode leaf) {
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Only items published after the listener is added are queued, each as its XML string.
        leaf.addItemEventListener(event -> {
            for (Object item : event.getItems()) {
                posted.add(((Item) item).toXML().toString());
            }
        });
        return posted;
    }

    private static boolean subscribed(List<Subscription> subscriptions, String node) {
        // Only a subscription to this node in the subscribed state counts, so a subscription in
        // any other state does not.
        return subscriptions.stream().anyMatch(subscription -> subscription.getNode().equals(node)
                && subscription.getState() == Subscription.State.subscribed);
    }

    private static List<String> subscribers(LeafNode node) throws Exception {
        List<String> jids = new ArrayList<>();
        // Collects the JID of each subscription the service returns for the node.
        for (Subscription subscription : node.getSubscriptions()) {
            jids.add(subscription.getJid());
        }
        return jids;
    }

    private static XMPPTCPConnection client(String user, String password) throws Exception {
        // Connects to the local chat server at chatServer's port; security mode required makes the
        // connection demand TLS.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setServiceName("messaging.example").setResource("test")
                .setHost("127.0.0.1").setPort(chatServer.getPort()).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect().login();
        return connection;
    }

    /** a group message as a member's app publishes it (RayXMPPManager.sendGroupMessage) */
    private static PayloadItem<SimplePayload> groupMessage(String node, String title, String sender, String nickname, String body) {
        // ChatTest.reply is given the body and a random UUID. The stanza is then addressed to the
        // service and node, for example "pubsub.messaging.example/2_42".
        Message message = ChatTest.reply(body, java.util.UUID.randomUUID().toString());
        message.setTo(PUBSUB + "/" + node);
        // The customparameters extension carries the sender's nickname, the group title as
        // nodename and the sender's JID; the whole stanza's XML becomes the item payload.
        DefaultExtensionElement custom = message.getExtension("customparameters", "customnamespace");
        custom.setValue("nickname", nickname);
        custom.setValue("nodename", title);
        custom.setValue("sender", sender);
        return new PayloadItem<>(new SimplePayload("message", "pubsub:message", message.toXML().toString()));
    }
}
