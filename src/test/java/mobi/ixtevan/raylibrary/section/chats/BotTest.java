/*
 * Checks the main screen's bot tab and the bot's replies, with an API server and a chat server
 * built on it, both started once for the class. The UI tests sign in, send words from the tab, and
 * tap the bot's message to show its choices. They then tap a choice and check the intent of the
 * started activity or the reply the bot client recorded. The last test skips the app: it logs in
 * with a plain Smack connection, messages the bot and parses each reply with the app's
 * BaseBotMessage. A one-time content-provider setup before the first test gives the app its
 * process lifecycle.
 */
package mobi.ixtevan.raylibrary.section.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.EventDetailsActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.news.NewsDetailActivity;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.object.bot.BotReplyObject;
import mobi.ixtevan.raylibrary.section.bot.BotFragment;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;
import standin.BotClient;
import standin.ChatServer;

/** The Bot tab and the bot assistant (standin.BotClient on prosody). */
@RunWith(RobolectricTestRunner.class)
public class BotTest {

    private static ApiServer server;
    /**
     * Started from the API server's instance, so it is created after that server.
     */
    private static ChatServer chat;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
        chat = ChatServer.start(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Static because JUnit makes a new instance for each test, and the provider must be set up
     * only once per class.
     */
    private static boolean processStarted;

    /** the process start attaches the app's lifecycle (the manifest's provider, which Robolectric does not create), once */
    @Before
    public void startProcess() {
        if (!processStarted) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            processStarted = true;
        }
    }

    @Test
    public void askingForNewsOffersTheLatestOpensThePickedOneAndKeepsItsRating() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View bot = say(main, "Any news today?");
        // The bot's answer text; tapMessage waits for it and taps it so its choices appear.
        String offer = "The latest in news of Acme Workplace:";
        tapMessage(bot, offer);
        // Picking a news choice starts the news screen, whose intent carries the item as a
        // serializable extra.
        SignedInApp.tap(bot.findViewById(R.id.answersView), "Cafeteria reopens");

        Intent opened = SignedInApp.assertStarted(NewsDetailActivity.class, main);
        assertEquals("Cafeteria reopens", ((NewsItem) opened.getSerializableExtra("newsItem")).getTitle());

        // the bot asks to rate what it offered; the stars go to the stand-in
        View stars = bot.findViewById(R.id.starsView);
        assertTrue(SignedInApp.waitFor(stars::isShown));
        // The stars view's first child holds the row of stars; child 3 is the fourth star, which
        // gives a rating of 4.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) stars).getChildAt(0)).getChildAt(0);
        SignedInApp.tap(row.getChildAt(3), "\u2605");
        SignedInApp.tap(stars, "Submit");
        // last stays null until the bot client has recorded a reply; the reply names the stars,
        // the user and the rated item's entity id.
        JsonObject rating = SignedInApp.waitFor(() -> last(chat.bot.getReplies()));
        assertEquals("4", rating.get("stars").getAsString());
        assertEquals("alice@acme.example", rating.get("user").getAsString());
        assertEquals("1101", rating.getAsJsonObject("item").get("entity_id").getAsString());
    }

    @Test
    public void wordsTheBotDoesNotKnowGetTheFeatureListWhoseChoiceLeadsToAnEvent() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View bot = say(main, "What's the weather?");
        // Words the bot does not know come back quoted in a fallback message, with the features as
        // choices.
        tapMessage(bot, "Sorry, I didn't understand \"What's the weather?\". In Acme Workplace I can help with: news, events, or name a colleague to chat with.");
        SignedInApp.tap(bot.findViewById(R.id.answersView), "events");
        JsonObject choice = SignedInApp.waitFor(() -> last(chat.bot.getReplies()));
        // The chosen answer reaches the bot client as a JSON array that holds one string id.
        assertEquals("[\"12\"]", choice.get("answers").toString());

        // the choice goes on to the bot as alice's words: it offers the coming events
        tapMessage(bot, "The latest in events of Acme Workplace:");
        // Picking an event choice starts the event screen, with the event as a serializable extra.
        SignedInApp.tap(bot.findViewById(R.id.answersView), "Town hall");
        Intent opened = SignedInApp.assertStarted(EventDetailsActivity.class, main);
        assertEquals("Town hall", ((Event) opened.getSerializableExtra("event")).getTitle());
    }

    @Test
    public void emojiSentWithTheKeyboardOpenGetsTheBotsReplyOnScreen() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View bot = openBot(main);
        // The first cell of the keyboard pager's first grid page is tapped into the message, and
        // then the message is sent.
        SignedInApp.tap(bot.findViewById(R.id.openemojis));
        View keyboard = bot.findViewById(R.id.emoji_keyboard_view);
        assertTrue(SignedInApp.waitFor(keyboard::isShown));
        TextView emoji = (TextView) ((GridView) ((ViewPager) keyboard.findViewById(R.id.emoji_pager)).getChildAt(0)).getChildAt(0);
        SignedInApp.tap(emoji);
        SignedInApp.tap(bot.findViewById(R.id.sendMessage));
        // the list above the open keyboard has room for the reply, which a finger reaches there
        tapMessage(bot, "Sorry, I didn't understand \"" + emoji.getText() + "\". In Acme Workplace I can help with: news, events, or name a colleague to chat with.");
        // Sending leaves the emoji keyboard open.
        assertTrue(keyboard.isShown());
    }

    @Test
    public void theBotsRepliesParseAsTheAppReadsThem() throws Exception {
        // Logs in over XMPP directly as the recipient account, without the app.
        XMPPTCPConnection omar = client("omar.2", "p7q1-omar");
        try {
            // Incoming messages are queued, so ChatTest.next takes the bot's replies in the order
            // they arrive.
            BlockingQueue<Message> inbox = ChatTest.inbox(omar);
            org.jivesoftware.smack.chat.Chat withBot = ChatManager.getInstanceFor(omar).createChat(BotClient.JID);

            withBot.sendMessage(ChatTest.reply("events please", "omar-1"));
            BaseBotMessage events = parse(ChatTest.next(inbox));
            assertEquals(BaseBotMessage.BotMessageTypeEnum.BOTMSG_SAQ, events.getMessageType());
            assertEquals("1", events.getDomainID());
            BotReplyObject townHall = events.getReplies().get(0);
            assertEquals(BotReplyObject.BotRedirectEnum.REDIRECT_EVENTS, townHall.getRedirect());
            // The event redirect's request URL is built from the API server's base URL, and its
            // params name the domain and the event.
            assertEquals(server.getBaseUrl() + "v1/Events/GetEvent", townHall.getRequestURL());
            assertEquals("{\"domain_id\":\"1\",\"event_id\":1201}", townHall.getRequestParams());

            withBot.sendMessage(ChatTest.reply("I need to talk to Maya", "omar-2"));
            // Naming a colleague gives a chat redirect whose params hold that colleague's JID and
            // whose text is their name.
            BotReplyObject maya = parse(ChatTest.next(inbox)).getReplies().get(0);
            assertEquals(BotReplyObject.BotRedirectEnum.REDIRECT_CHAT, maya.getRedirect());
            assertEquals("Maya Saad", maya.getText());
            assertEquals("{\"jid\":\"maya.41@messaging.example\"}", maya.getRequestParams());

            // Sending the event's text back, as picking it in the app does, makes the bot ask for
            // a star rating to be posted to its reply URL.
            withBot.sendMessage(ChatTest.reply(townHall.getText(), "omar-3"));
            BaseBotMessage rate = parse(ChatTest.next(inbox));
            assertEquals(BaseBotMessage.BotMessageTypeEnum.BOTMSG_STAR, rate.getMessageType());
            assertEquals(server.getBaseUrl() + "v1/Bot/Reply", rate.getReplyURL());
        } finally {
            // Runs in finally, so the connection is closed even when an assertion fails.
            omar.disconnect();
        }
    }

    /** opens the Bot tab, types the words and sends them; the tab's view */
    private static View say(MainActivity main, String words) {
        View bot = openBot(main);
        ((EditText) bot.findViewById(R.id.messageEdit)).setText(words);
        bot.findViewById(R.id.sendMessage).performClick();
        return bot;
    }

    /** opens the Bot tab once the chat is logged in; the tab's view */
    private static View openBot(MainActivity main) {
        // Polls until the app's chat connection exists and is authenticated, so words sent from
        // the tab go over a logged-in connection.
        assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                && RayChatHandler.getInstance().getConnection().isAuthenticated()));
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 1 of the main pager is the bot tab; idling runs the page change before its
        // fragment's view is read.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return ((BotFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1)).getView();
    }

    /** waits for the bot's message in the tab's list and taps it, as a user does to see its replies */
    private static void tapMessage(View bot, String text) {
        ChatTest.tapMessage(bot.findViewById(R.id.messageList), text);
        // Once the message is tapped, the answers view must become shown.
        assertTrue(SignedInApp.waitFor(() -> bot.findViewById(R.id.answersView).isShown()));
    }

    /** a plain Smack client logged in to the chat server */
    private static XMPPTCPConnection client(String user, String password) throws Exception {
        // Connects to this machine's chat server port with TLS required, under the service name
        // used in the JIDs, with a fixed resource.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setServiceName("messaging.example").setResource("test")
                .setHost("127.0.0.1").setPort(chat.getPort()).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect().login();
        return connection;
    }

    private static BaseBotMessage parse(Message message) throws Exception {
        // The bot's data travels in a custom extension, and its messageid and payload values are
        // handed to BaseBotMessage as the app parses them.
        DefaultExtensionElement custom = message.getExtension("customparameters", "customnamespace");
        return new BaseBotMessage(custom.getValue("messageid"), custom.getValue("payload"));
    }

    private static JsonObject last(List<JsonObject> replies) {
        // Returns null while no reply has been recorded, and otherwise the newest one, taken from
        // a copy of the list.
        return replies.isEmpty() ? null : new ArrayList<>(replies).get(replies.size() - 1);
    }
}
