package mobi.ixtevan.raylibrary.section.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.activity.ContactsListActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;
import standin.ChatServer;

/** Chat over XMPP against prosody (standin.ChatServer); omar is a plain Smack client played by the test. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Bare addresses of the two test users. The app's connection user is compared with ALICE only
     * after its resource part is dropped.
     */
    private static final String ALICE = "alice.1@messaging.example";
    private static final String OMAR = "omar.2@messaging.example";

    /**
     * Package-visible so ChatMediaTest can reuse the same servers. client needs chat for its port.
     */
    static ApiServer server;
    static ChatServer chat;

    @BeforeClass
    public static void startServers() throws Exception {
        // The API server goes first because the chat server is started against it.
        server = StandInServer.start();
        chat = ChatServer.start(server);
    }

    /** the chat store of this test's app (DB keeps the first app's in a static field) */
    @org.junit.Before
    public void freshChatStore() {
        // Robolectric creates a new application for each test, so the cached instance would
        // otherwise still point at an earlier test's database.
        org.robolectric.util.ReflectionHelpers.setStaticField(DB.class, "instance", null);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // the chat of the last main screen (never destroyed) would stay logged in for the next test class
        RayChatHandler.getInstance().stop();
        // stop alone is not enough. The teardown waits until the handler reports it is
        // disconnected, then pauses a second and lets StandInServer settle before the API server
        // stops.
        StandInServer.await(() -> !RayChatHandler.getInstance().isConnected());
        Thread.sleep(1000);
        StandInServer.settle();
        server.stop();
    }

    @Test
    public void signedInChatLogsInSendsPresenceAndKeepsPeersInRoster() throws Exception {
        SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            // The chat login runs asynchronously after sign-in, so the test polls until the
            // handler has a connection that is authenticated.
            assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                    && RayChatHandler.getInstance().getConnection().isAuthenticated()));
            // The full address carries a resource after the slash, so only the bare part is
            // compared.
            assertEquals(ALICE, RayChatHandler.getInstance().getConnection().getUser().split("/")[0]);

            // Adding the app user to the peer's roster asks for a subscription. The two waits then
            // check that the app's presence reaches the peer and that the peer ends up in the
            // app's own roster.
            Roster.getInstanceFor(omar).createEntry(ALICE, "Alice", null);
            assertTrue(SignedInApp.waitFor(() -> Roster.getInstanceFor(omar).getPresence(ALICE).isAvailable()));
            assertTrue(SignedInApp.waitFor(() -> Roster.getInstanceFor(RayChatHandler.getInstance().getConnection()).contains(OMAR)));
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void aliceChatsWithOmarWithReceiptsReadAckTypingAndReply() throws Exception {

        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            BlockingQueue<Message> inbox = inbox(omar);
            ActivityController<ChatActivity> chat = openChatWithOmar(main);
            View screen = chat.get().getWindow().getDecorView();

            ((EditText) screen.findViewById(R.id.messageEdit)).setText("Lunch at noon?");
            // The peer's copy must carry the extension, with messageid equal to the stanza id, the
            // sender's profile name, and a positive timestamp.
            screen.findViewById(R.id.sendMessage).performClick();
            Message sent = next(inbox);
            assertEquals("Lunch at noon?", sent.getBody());
            DefaultExtensionElement custom = sent.getExtension("customparameters", "customnamespace");
            assertEquals(sent.getStanzaId(), custom.getValue("messageid"));
            assertEquals("Alice Haddad", custom.getValue("nickname"));
            assertEquals("1", custom.getValue("domain"));
            assertTrue(Long.parseLong(custom.getValue("timestamp")) > 0);

            // omar's client answers the receipt request (delivered), then acknowledges reading it (read)
            assertEquals(2, (int) SignedInApp.waitFor(() -> status(sent.getStanzaId()) == 2 ? 2 : null));
            org.jivesoftware.smack.chat.Chat omarChat = ChatManager.getInstanceFor(omar).createChat(ALICE);
            Message ack = new Message();
            // The read acknowledgement is a separate, bodiless message with a notification
            // extension in the ray:notification namespace, of type ack, naming the acknowledged
            // message's id.
            DefaultExtensionElement notification = new DefaultExtensionElement("notification", "ray:notification");
            notification.setValue("type", "ack");
            notification.setValue("message_id", sent.getStanzaId());
            ack.addExtension(notification);
            omarChat.sendMessage(ack);
            assertEquals(9, (int) SignedInApp.waitFor(() -> status(sent.getStanzaId()) == 9 ? 9 : null));

            TextView lastSeen = screen.findViewById(R.id.lastseen);
            String typing = RuntimeEnvironment.getApplication().getString(R.string.typing);
            // The watcher is attached before the peer starts composing, so even a brief typing
            // text is caught.
            AtomicBoolean typingShown = showsEver(lastSeen, typing);
            ChatStateManager.getInstance(omar).setCurrentState(ChatState.composing, omarChat);
            assertTrue(SignedInApp.waitFor(typingShown::get));

            // alice leaves the conversation; omar's reply waits unread in the chats list
            chat.pause().stop();
            omarChat.sendMessage(reply("Sure, see you there", "omar-reply-1"));
            // chatsTab moves the pager to the chats page and idles. The wait then polls for a
            // single row whose unread count reads 1.
            ChatsFragment chats = chatsTab(main);
            ListView list = chats.getView().findViewById(R.id.listView_chats);
            // The result of this wait is not asserted. If it timed out, the assertions below
            // report the stored messages and the list's texts.
            SignedInApp.waitFor(() -> list.getCount() == 1 && "1".contentEquals(
                    ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.unread)).getText()));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(stored(OMAR) + texts(list), "1", ((TextView) row.findViewById(R.id.unread)).getText().toString());
            assertEquals("Omar Khalil", ((TextView) row.findViewById(R.id.participantName)).getText().toString());
            assertEquals("Sure, see you there", ((TextView) row.findViewById(R.id.latestmessage)).getText().toString());

            // Tapping the row must start ChatActivity. The activity is built from that intent to
            // check the history it loads.
            list.performItemClick(row, 0, list.getAdapter().getItemId(0));
            Intent reopened = SignedInApp.assertStarted(ChatActivity.class, main);
            ChatActivity again = Robolectric.buildActivity(ChatActivity.class, reopened).setup().get();
            ListView messages = again.findViewById(R.id.messageList);
            assertTrue(SignedInApp.waitFor(() -> messages.getAdapter() != null && newest(messages).contains("Lunch at noon?")
                    && newest(messages).contains("Sure, see you there")));
            // (the class's other tests may have stored their own messages with omar before)
            assertTrue(stored(OMAR), stored(OMAR).endsWith("Lunch at noon?|Sure, see you there|"));
            again.finish();
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            BlockingQueue<Message> inbox = inbox(omar);
            ActivityController<ChatActivity> chat = openChatWithOmar(main);
            View screen = chat.get().getWindow().getDecorView();
            ((EditText) screen.findViewById(R.id.messageEdit)).setText("   ");
            // Whitespace alone must send nothing within two seconds and leave no message stored
            // with the peer at all.
            screen.findViewById(R.id.sendMessage).performClick();
            assertNull(inbox.poll(2, TimeUnit.SECONDS));
            assertEquals("", stored(OMAR));
            chat.pause().stop().destroy();
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void aMessageOmarSendsTwiceWithTheSameIdIsStoredOnce() throws Exception {
        SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                    && RayChatHandler.getInstance().getConnection().isAuthenticated()));
            org.jivesoftware.smack.chat.Chat omarChat = ChatManager.getInstanceFor(omar).createChat(ALICE);
            // Two stanzas share the id omar-twice-1. The third, with a new id, is the marker the
            // wait below uses to tell that the app has handled the messages sent before it.
            omarChat.sendMessage(reply("Parking is full", "omar-twice-1"));
            omarChat.sendMessage(reply("Parking is full", "omar-twice-1"));
            omarChat.sendMessage(reply("Use level 2", "omar-twice-2"));
            assertNotNull(SignedInApp.waitFor(() -> stored(OMAR).endsWith("Use level 2|") ? true : null));
            // Splitting with limit -1 keeps trailing empty strings, so the piece count minus one
            // is exactly the number of occurrences. For example, "Parking is full|Use level 2|"
            // splits into 2 pieces, which is 1 occurrence.
            assertEquals(stored(OMAR), 1, stored(OMAR).split("Parking is full\\|", -1).length - 1);
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void goingBackFromAFeatureScreenLeavesTheChatRunning() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                    && RayChatHandler.getInstance().getConnection().isAuthenticated()));
            // Opens a feature tile and backs out through its toolbar. The back stack must be empty
            // again before the peer's message checks that chat still receives.
            SignedInApp.tapTile(main, "Events");
            SignedInApp.tap(main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.ray_toolbar_back));
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

            ChatManager.getInstanceFor(omar).createChat(ALICE).sendMessage(reply("Still at your desk?", "omar-after-back"));
            assertNotNull(SignedInApp.waitFor(() -> stored(OMAR).endsWith("Still at your desk?|") ? true : null));
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void emojiKeyboardPutsTheEmojiInTheTextThatGoesOut() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            BlockingQueue<Message> inbox = inbox(omar);
            ActivityController<ChatActivity> chat = openChatWithOmar(main);
            View screen = chat.get().getWindow().getDecorView();
            EditText box = screen.findViewById(R.id.messageEdit);
            box.setText("Done ");
            // The cursor is put at the end so the emoji is inserted after "Done ".
            box.setSelection(box.length());
            SignedInApp.tap(screen.findViewById(R.id.openemojis));
            View keyboard = screen.findViewById(R.id.emoji_keyboard_view);
            assertTrue(SignedInApp.waitFor(keyboard::isShown));
            // The first page of the emoji pager is a grid of cells. Its first cell's text is the
            // emoji that the tap must insert.
            android.widget.GridView people = (android.widget.GridView) ((ViewPager) keyboard.findViewById(R.id.emoji_pager)).getChildAt(0);
            TextView firstEmoji = (TextView) people.getChildAt(0);
            String emoji = firstEmoji.getText().toString();
            SignedInApp.tap(firstEmoji);
            assertEquals("Done " + emoji, box.getText().toString());
            // the keyboard's delete key takes it back out
            SignedInApp.tap(keyboard, chat.get().getString(R.string.delete));
            assertEquals("Done ", box.getText().toString());
            // The emoji is put back before sending, so the body checked below is "Done " followed
            // by it.
            SignedInApp.tap(firstEmoji);

            screen.findViewById(R.id.sendMessage).performClick();
            assertEquals("Done " + emoji, next(inbox).getBody());
            chat.pause().stop().destroy();
        } finally {
            omar.disconnect();
        }
    }

    @Test
    public void messageWhileInBackgroundIsNotifiedAndOpensTheConversationButNotWhileItIsOpen() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            BlockingQueue<org.jivesoftware.smack.chat.Chat> omarChats = new LinkedBlockingQueue<>();
            // The listener records the Smack chat that the app's first message creates on the peer
            // side, so the replies go back in that same conversation.
            ChatManager.getInstanceFor(omar).addChatListener((created, local) -> omarChats.add(created));
            BlockingQueue<Message> inbox = inbox(omar);
            ActivityController<ChatActivity> chat = openChatWithOmar(main);
            View screen = chat.get().getWindow().getDecorView();
            ((EditText) screen.findViewById(R.id.messageEdit)).setText("Are you in today?");
            screen.findViewById(R.id.sendMessage).performClick();
            next(inbox);
            chat.pause().stop().destroy();
            org.jivesoftware.smack.chat.Chat conversation = omarChats.poll(5, TimeUnit.SECONDS);

            // the app goes to the background (the process lifecycle's ON_STOP): App broadcasts APP_IN_BACKGROUND
            ((android.arch.lifecycle.LifecycleRegistry) android.arch.lifecycle.ProcessLifecycleOwner.get().getLifecycle())
                    .handleLifecycleEvent(android.arch.lifecycle.Lifecycle.Event.ON_STOP);
            // Idling delivers the background broadcast before the peer replies, so the app is
            // already in the background when the message lands.
            shadowOf(Looper.getMainLooper()).idle();
            conversation.sendMessage(reply("Yes, room 4", "omar-reply-2"));
            android.app.NotificationManager notifications = (android.app.NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Group summaries are skipped. The first other notification must be on the channel
            // named "Chat Channel" and must belong to a group.
            android.app.Notification posted = SignedInApp.waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                    .filter(n -> !n.isGroupSummary()).findFirst().orElse(null));
            assertNotNull("no notification", posted);
            assertEquals("Chat Channel", notifications.getNotificationChannel(posted.getChannelId()).getName().toString());
            assertNotNull(posted.getGroup());

            // The content intent is a PendingIntent. Its saved Intent must target ChatActivity,
            // which is then built from it as a tap would build it.
            Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(ChatActivity.class.getName(), tapped.getComponent().getClassName());
            ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, tapped).setup().visible();
            ListView messages = opened.get().findViewById(R.id.messageList);
            assertTrue(SignedInApp.waitFor(() -> messages.getAdapter() != null && newest(messages).contains("Yes, room 4")));

            // while the conversation is open, omar's next message posts nothing
            int before = shadowOf(notifications).size();
            conversation.sendMessage(reply("Bring the slides", "omar-reply-3"));
            assertTrue(SignedInApp.waitFor(() -> newest(messages).contains("Bring the slides")));
            assertEquals(before, shadowOf(notifications).size());
            opened.pause().stop().destroy();
        } finally {
            omar.disconnect();
        }
    }

    /** waits for alice's chat to log in, opens the chats tab, taps "new chat" and omar in the colleagues list */
    static ActivityController<ChatActivity> openChatWithOmar(MainActivity main) {
        // Each screen is built by hand from the intent the previous one started, because
        // Robolectric launches none of them. The final idle lets the chat screen finish its
        // startup before the caller acts.
        assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                && RayChatHandler.getInstance().getConnection().isAuthenticated()));
        chatsTab(main).getView().findViewById(R.id.textView_new_chat).performClick();
        Intent contactsIntent = SignedInApp.assertStarted(ContactsListActivity.class, main);
        ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class, contactsIntent).setup().visible().get();
        ((EditText) contacts.findViewById(R.id.searchText)).setText("Omar");
        // The search text filters the contacts list. tapRow then waits until a row showing the
        // name is laid out.
        tapRow((RecyclerView) contacts.findViewById(R.id.contactsList), "Omar Khalil");
        Intent chatIntent = SignedInApp.assertStarted(ChatActivity.class, contacts);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** becomes true once the view is set to show the text, even when a presence update writes over it in the same idle */
    static AtomicBoolean showsEver(TextView view, String text) {
        AtomicBoolean shown = new AtomicBoolean();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // contentEquals compares characters whatever the CharSequence type is. Once set,
                // the flag stays true.
                if (text.contentEquals(s)) {
                    shown.set(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return shown;
    }

    static ChatsFragment chatsTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        // Idling after setCurrentItem lets the pager create and attach the page before the caller
        // reads its view.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return (ChatsFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
    }

    /** taps the row of the list showing the text, as a finger does (down and up on it) */
    static void tapRow(RecyclerView list, String text) {
        // Only laid-out children are searched, so the row must already be on screen.
        View row = SignedInApp.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        {
            if (row != null) {
                // getLeft and getTop are relative to the list, which is the coordinate space the
                // list's own dispatchTouchEvent uses. RecyclerView has no performItemClick, so the
                // tap is sent as touches at the row's centre.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when the wait gave up without finding a row.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** scrolls the message list to the newest row showing the text, once there is one, and taps the text as a user does */
    static void tapMessage(ListView list, String text) {
        View shown = SignedInApp.waitFor(() -> {
            // Scans from the newest row backwards, and starts at -1 when there is no adapter. The
            // match requires the text followed by the "|" that texts appends, so a TextView's text
            // must end with it.
            for (int i = list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1; i >= 0; i--) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(text + "|")) {
                    // setSelection scrolls to the row. The wait keeps polling while
                    // SignedInApp.shown returns null.
                    list.setSelection(i);
                    return SignedInApp.shown(list, text);
                }
            }
            return null;
        });
        assertNotNull("no \"" + text + "\" in " + (list.getAdapter() == null ? "" : texts(list)), shown);
        SignedInApp.tap(list, text);
    }

    /** the texts of the message rows on screen, the list swiped down to its newest as a user does to read them (it shows there at the next layout) */
    static String newest(ListView messages) {
        // Callers poll this inside waitFor, because the scroll only takes effect at a later
        // layout.
        messages.setSelection(messages.getCount() - 1);
        return texts(messages);
    }

    /** the texts a view shows, with its children's: of a list, the rows laid out on screen */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // A view's own text comes before its children's texts, each followed by "|". A row holding
        // "Hi" and "10:02" therefore gives "Hi|10:02|".
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** the STATUS of alice's stored message sent with that stanza id */
    static int status(String stanzaId) {
        // Reads the first row with that SERVER_ID. It returns -1 while no such message is stored,
        // which the polling callers treat as "not reached yet".
        Cursor cursor = DB.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT STATUS FROM messages WHERE SERVER_ID = ?", new String[]{stanzaId});
        return cursor.moveToFirst() ? cursor.getInt(0) : -1;
    }

    /** the texts of the messages stored with the participant, oldest first */
    static String stored(String participant) {
        // Texts are ordered by _id, each followed by "|". With no messages the result is the empty
        // string that emptyTextSendsNothing expects.
        Cursor cursor = DB.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT MESSAGE FROM messages WHERE PARTICIPANT = ? ORDER BY _id", new String[]{participant});
        StringBuilder texts = new StringBuilder();
        while (cursor.moveToNext()) {
            texts.append(cursor.getString(0)).append('|');
        }
        return texts.toString();
    }

    /** a chat message as omar's app sends it (with the customparameters extension) */
    static Message reply(String body, String id) {
        Message message = new Message();
        // The stanza id and the extension's messageid are both set to id, so two calls with the
        // same id give messages that carry the same id in both places.
        message.setStanzaId(id);
        message.setBody(body);
        DefaultExtensionElement custom = new DefaultExtensionElement("customparameters", "customnamespace");
        // The timestamp is the current wall-clock time in milliseconds, as a decimal string.
        custom.setValue("timestamp", String.valueOf(System.currentTimeMillis()));
        custom.setValue("nickname", "Omar Khalil");
        custom.setValue("avatarurl", "");
        custom.setValue("messagetype", "0");
        custom.setValue("contenttype", "0");
        custom.setValue("extra1", "");
        custom.setValue("extra2", "");
        custom.setValue("domain", "1");
        custom.setValue("language", "en");
        custom.setValue("messageid", id);
        message.addExtension(custom);
        return message;
    }

    /** the chat messages with a body the client receives; it answers receipt requests */
    static BlockingQueue<Message> inbox(XMPPTCPConnection connection) {
        // In always mode the peer answers every receipt request, which the send test's status wait
        // relies on.
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        // Only chat-type messages with a body are queued, so receipts, acknowledgements and
        // bodiless chat states stay out. The listener runs off the test thread, which is why a
        // blocking queue holds the messages.
        connection.addAsyncStanzaListener(stanza -> {
            if (((Message) stanza).getBody() != null) {
                inbox.add((Message) stanza);
            }
        }, MessageTypeFilter.CHAT);
        return inbox;
    }

    static Message next(BlockingQueue<Message> inbox) throws InterruptedException {
        // waitFor keeps retrying poll, which returns null while the queue is empty.
        Message message = SignedInApp.waitFor(inbox::poll);
        assertNotNull("no message came", message);
        return message;
    }

    /** a plain Smack client logged in to the chat server */
    static XMPPTCPConnection client(String user, String password) throws Exception {
        // trusting the JVM's trust store as it is now (the TLS provider's default context may have been made before)
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory load the JVM's default trust store.
        trust.init((java.security.KeyStore) null);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // TLS is required, on the loopback address at the chat server's port. The service name
        // messaging.example gives logins addresses like the two constants above, and the resource
        // is always "test".
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setCustomSSLContext(tls)
                .setUsernameAndPassword(user, password).setServiceName("messaging.example").setResource("test")
                .setHost("127.0.0.1").setPort(chat.getPort()).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // connect and login both block, so the connection returned is already authenticated.
        connection.connect().login();
        return connection;
    }
}
