/*
 * Drives the signed-in app through two ways of logging out, against one ApiServer started before
 * the class and stopped after it. The first test logs out from the settings: it goes from the
 * profile image to the settings screen and confirms the logout dialog. The second test ends the
 * session over plain HTTP, and the app's next request (a community switch) meets the ended
 * session. Both tests require the email login screen to start and assertLoggedOut to pass. The
 * first test also checks that the server no longer maps the old token to an email.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;

/** Job 7: logout, chosen in the settings or forced when the server no longer knows the session. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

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
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // Read before logging out, because the final check looks this token up on the server after
        // the app has dropped it.
        String token = Session.getSession();
        ViewPager pager = main.findViewById(R.id.pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView_profile).performClick();
        // assertStarted hands back the started intent; Robolectric does not launch it, so the next
        // line builds the settings screen from it.
        Intent settingsIntent = SignedInApp.assertStarted(SettingsActivity.class, main);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.textView_logout).performClick();
        // The logout text opens a confirmation, and the logout only goes on once that dialog's
        // positive button is clicked.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SignedInApp.assertStarted(LoginEmailActivity.class, settings);
        // The settings screen must close itself as well as start the login screen.
        assertTrue(settings.isFinishing());
        assertLoggedOut();
        // the app ended the session on the server too
        StandInServer.settle();
        assertNull(server.getSessionEmail(token));
    }

    @Test
    public void endedSessionForcesLogout() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // Kept so the raw HTTP call below can end exactly this session.
        String token = Session.getSession();
        assertNotNull(server.getSessionEmail(token));
        // signed out elsewhere: the server forgets the session
        HttpURLConnection signOut = (HttpURLConnection) new URL(server.getBaseUrl() + "api/v1/auth/logout").openConnection();
        signOut.setRequestProperty("X-Session", token);
        // getResponseCode is what connects and sends the request; openConnection alone sends
        // nothing.
        signOut.getResponseCode();
        assertNull(server.getSessionEmail(token));

        // the next call of the app (switching community) meets NotAuthorizedException
        ViewPager pager = main.findViewById(R.id.pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView_domain).performClick();
        CommunitySwitcherActivity switcher = Robolectric.buildActivity(CommunitySwitcherActivity.class,
                SignedInApp.assertStarted(CommunitySwitcherActivity.class, main)).setup().get();
        // Choosing a community is the app's next server request, and it carries the token the
        // server has just forgotten.
        SignedInApp.tap(switcher.findViewById(R.id.list_communities), "Cedar Community");

        SignedInApp.assertStarted(LoginEmailActivity.class, switcher);
        assertLoggedOut();
    }

    /**
     * A full logout clears all three things this helper checks: the logged-in flag, the session
     * token and the stored domain list.
     */
    private static void assertLoggedOut() {
        assertFalse(S.prefs.isLoggedIn(RuntimeEnvironment.getApplication()));
        assertNull(Session.getSession());
        assertTrue(S.prefs.getDomains().isEmpty());
    }
}
