/*
 * Sends a support message from the chats tab's header, with a chat server started alongside the
 * API server for the whole class. Both tests sign in and reach the form through one helper. The
 * helper moves the pager to the chats page, idles the main looper so that page is built, and
 * clicks its header button. One test checks the success screen and the stored message; the other
 * checks that an empty message is refused with a dialog and stores nothing. The teardown stops the
 * shared chat handler and waits for it to disconnect before stopping the server.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;
import standin.ChatServer;

/** Talk to us: from the chats tab's header (with the chat server running), a message to the community's team. */
@RunWith(RobolectricTestRunner.class)
public class TalkToUsTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // The chat server is given this API server instance and runs for the whole class.
        ChatServer.start(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // the chat of the last main screen (never destroyed) would stay logged in for the next test class
        RayChatHandler.getInstance().stop();
        // Waits for the disconnect, then allows a second and a settle for remaining work before
        // the server is stopped.
        StandInServer.await(() -> !RayChatHandler.getInstance().isConnected());
        Thread.sleep(1000);
        StandInServer.settle();
        server.stop();
    }

    @Test
    public void messageFromTheChatsTabReachesTheTeam() throws Exception {
        TalkToUsActivity screen = openTalkToUs();
        ((EditText) screen.findViewById(R.id.editText_talk_to_us_title)).setText("The printer on floor 2 is out of paper");
        screen.findViewById(R.id.button_talk_to_us_submit).performClick();

        // The bracketed text is the list's toString, so the success screen must show exactly one
        // text.
        assertEquals("[Your message was sent]", SignedInApp.shownTexts(SignedInApp.start(SignedInApp.assertStarted(TalkToUsSuccessActivity.class, screen)).getWindow().getDecorView()).toString());
        // Messages are kept under "1", each as the sender's email followed by the typed title.
        assertTrue(server.support.getMessages("1").contains("alice@acme.example: The printer on floor 2 is out of paper"));
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        TalkToUsActivity screen = openTalkToUs();
        // Counted before the attempt, since the other test may already have stored a message on
        // the shared server.
        int stored = server.support.getMessages("1").size();
        screen.findViewById(R.id.button_talk_to_us_submit).performClick();

        // The refusal shows as a dialog, read once waitFor returns it.
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog);
        assertEquals("Please write your message", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(stored, server.support.getMessages("1").size());
    }

    /** signs alice in, opens the chats tab and taps its "talk to us" button */
    private static TalkToUsActivity openTalkToUs() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        ViewPager pager = main.findViewById(R.id.pager);
        // setCurrentItem only queues the change; idling the main looper lets the pager build page
        // 2 before its view is read.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.ray_toolbar_talk_to_us).performClick();
        // The click must have started TalkToUsActivity from main; its intent builds the screen.
        Intent intent = SignedInApp.assertStarted(TalkToUsActivity.class, main);
        return Robolectric.buildActivity(TalkToUsActivity.class, intent).setup().get();
    }
}
