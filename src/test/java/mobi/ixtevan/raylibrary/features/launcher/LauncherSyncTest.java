/*
 * Runs the launcher's start-up against the shared server. A normal sign-in must store the domains,
 * the active domain and the contacts, then open the main screen with three tabs and with tiles
 * that each put a known fragment in the main container. The other tests change the server or the
 * address the app calls before the launcher is built. A user with no domains goes back to e-mail
 * login with the session cleared. An unreachable address shows the sync-failed message and a
 * retry. A raised minimum version shows an update dialog that neither back nor its button
 * dismisses. The address and the minimum version are restored in finally blocks so later tests
 * reach a working server.
 */
package mobi.ixtevan.raylibrary.features.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.features.forms.FormsCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.BookingCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import mobi.ixtevan.raylibrary.fragment.NewsCategoriesFragment;
import mobi.ixtevan.raylibrary.leave_request.fragment.LeaveRequestFragment;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.bot.BotFragment;
import mobi.ixtevan.raylibrary.section.chats.ChatsFragment;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;

/** Job 1: the launcher's session check and domain sync, then the main screen with the tiles of the server's features. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSyncTest {

    /**
     * Started once in startServer and shared by every test of the class.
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
    public void syncedDomainOpensMainWithTabsAndTiles() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");

        // The key set is compared in its printed form, so this check also fixes the order in which
        // the domains map yields its ids.
        assertEquals("[1, 2]", DomainManager.getDomains().keySet().toString());
        assertEquals("Acme Workplace", DomainManager.getActiveDomain().getName());
        // The flag only needs the user id to appear somewhere among the synced contacts. Once any
        // contact matches, |= keeps it true.
        boolean colleague = false;
        for (User contact : new ContactsStore().getContacts()) {
            colleague |= "maya.41@messaging.example".equals(contact.getUserid());
        }
        assertTrue(colleague);

        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof HomeFragment);
        assertTrue(tabs.getItem(1) instanceof BotFragment);
        assertTrue(tabs.getItem(2) instanceof ChatsFragment);

        // openTile returns the fragment class left in the container, or null. A tile that opens
        // nothing therefore fails with null as the actual value.
        assertEquals(NewsCategoriesFragment.class, openTile(main, "News"));
        assertEquals(BookingCategoriesFragment.class, openTile(main, "Meeting rooms"));
        assertEquals(FormsCategoriesFragment.class, openTile(main, "IT support"));
        assertEquals(LeaveRequestFragment.class, openTile(main, "Leave requests"));
    }

    @Test
    public void userWithoutDomainsIsLoggedOut() {
        // The launcher is only built after the user's domains are cleared on the server, so its
        // sync sees a user with none.
        Intent launcherIntent = SignedInApp.signIn(server, "omar@acme.example", "omar-pass-2");
        server.getUser("omar@acme.example").domains.clear();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
        SignedInApp.assertStarted(LoginEmailActivity.class, launcher);
        // Logging out must clear all three: the logged-in flag, the in-memory session and the
        // stored domains.
        assertFalse(S.prefs.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertNull(Session.getSession());
        assertTrue(S.prefs.getDomains().isEmpty());
    }

    @Test
    public void failedSyncShowsItsMessageAndRetrySyncs() throws Exception {
        Intent launcherIntent = SignedInApp.signIn(server, "alice@acme.example", "alice-pass-1");
        // the server can't be reached while the launcher syncs: a port of this machine that nothing listens on
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 lets the system pick a free loopback port. The port number stays readable after
        // close, so the launcher can be pointed at it.
        closed.close();
        // The launcher's requests follow this property, so pointing it at the closed port makes
        // the sync fail.
        System.setProperty("ray.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
        View screen = launcher.getWindow().getDecorView();
        try {
            assertNotNull(SignedInApp.waitFor(() -> SignedInApp.shown(screen, launcher.getString(R.string.splash__sync_failed_message))));
            // No activity may start: a failed sync must keep the user on the launcher.
            assertNull(shadowOf(launcher).getNextStartedActivity());
        } finally {
            // The address is restored before the retry tap, so the retry reaches the working
            // server. Being in finally, it is also restored when an assertion above fails.
            System.setProperty("ray.server", server.getBaseUrl());
        }

        SignedInApp.tap(screen, launcher.getString(R.string.retry));
        SignedInApp.assertStarted(MainActivity.class, launcher);
        assertEquals("Acme Workplace", DomainManager.getActiveDomain().getName());
    }

    @Test
    public void outdatedAppGetsUpdateDialogThatStays() {
        Intent launcherIntent = SignedInApp.signIn(server, "alice@acme.example", "alice-pass-1");
        // A minimum of 99.0 makes the installed app count as outdated.
        server.setMinAppVersion("99.0");
        try {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
            // The dialog is fetched through waitFor, because the version check may finish after
            // setup returns.
            AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(dialog.isShowing());
            assertEquals("Update Ray", shadowOf(dialog).getTitle().toString());

            // Back is pressed first, and the dialog must still be showing afterwards.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs anything the click posted, so a delayed dismissal would
            // take effect before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.isShowing());
            Intent store = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=mobi.ixtevan.raylibrary", store.getDataString());
            // One click may start only one store intent.
            assertNull(shadowOf(launcher).getNextStartedActivity());
        } finally {
            // Reset in finally so a failing assertion doesn't leave the raised minimum in place
            // for later tests.
            server.setMinAppVersion(null);
        }
    }

    /** taps the tile named so on the home screen (back there first); the class of the screen it opens in the main container */
    private static Class<?> openTile(MainActivity main, String name) {
        SignedInApp.tapTile(main, name);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null when the container is empty, so the caller's assertEquals reports null
        // instead of throwing.
        return screen == null ? null : screen.getClass();
    }
}
