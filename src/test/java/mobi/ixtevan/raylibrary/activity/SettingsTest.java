/*
 * Exercises the settings screen opened from the home header's profile image: language choice,
 * account data requests, account deletion and log upload, against one API server shared by the
 * class. Helpers sign in, open settings, tap a labelled item and build whichever activity that tap
 * started, so each test reads as a chain of screens. The language test changes the JVM default
 * locale, which the @After method resets to US after every test. The log-failure test stops the
 * shared server and starts a new one in finally, so the tests that follow still have a server.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import standin.ApiServer;

/** Job 7: the settings: language, account data (GDPR), deleting the account, sending the logs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void defaultLocale() {
        // Choosing a language changes the JVM default locale, which would otherwise carry into
        // later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void arabicLaysOutRightToLeftThenGerman() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SettingsActivity settings = settings(main);
        // Item 1 of the language dialog yields "ar", as the saved value shows.
        chooseLanguage(settings, 1);
        // The choice is saved under FeatureMultiLanguage.KEY_LANG in the default shared
        // preferences and also applied as the default locale.
        assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(FeatureMultiLanguage.KEY_LANG, null));
        assertEquals("ar", Locale.getDefault().getLanguage());
        // the settings screen recreated itself in Arabic: from the main screen again
        settings = settings(main);
        Activity next = open(AccountDataActivity.class, settings, "Account data");
        // An activity opened after the change takes the saved language in its configuration.
        assertEquals("ar", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the window takes the direction of the screen's language (Robolectric's manifest parsing leaves out supportsRtl, which resolves it)
        assertEquals(View.LAYOUT_DIRECTION_RTL, next.getWindow().getDecorView().getRawLayoutDirection());

        settings = settings(main);
        // Item 2 yields "de"; the saved value and the new screen's locale follow, and the
        // direction goes back to left to right.
        chooseLanguage(settings, 2);
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(FeatureMultiLanguage.KEY_LANG, null));
        settings = settings(main);
        next = open(AccountDataActivity.class, settings, "Account data");
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_LTR, next.getWindow().getDecorView().getRawLayoutDirection());
    }

    @Test
    public void accountDataRequestIsRecorded() throws Exception {
        SettingsActivity settings = settings("alice@acme.example", "alice-pass-1");
        AccountDataActivity accountData = open(AccountDataActivity.class, settings, "Account data");
        accountData.findViewById(R.id.textView_request_account_info).performClick();
        // The row was already clicked, so open gets null and only checks and builds the started
        // screen.
        RequestAccountInfoActivity request = open(RequestAccountInfoActivity.class, accountData, null);
        request.findViewById(R.id.button_request_report).performClick();
        StandInServer.settle();

        SuccessGDPRActivity success = open(SuccessGDPRActivity.class, request, null);
        assertEquals("Successfully requested", ((TextView) success.findViewById(R.id.textView_title)).getText().toString());
        // After one request the server holds exactly one record for this user.
        assertEquals("[alice@acme.example 1]", server.profile.getAccountDataRequests().toString());
    }

    @Test
    public void deletedAccountEndsTheSession() throws Exception {
        // A different user from the other tests, because this test deletes the account on the
        // shared server.
        SettingsActivity settings = settings("omar@acme.example", "omar-pass-2");
        AccountDataActivity accountData = open(AccountDataActivity.class, settings, "Account data");
        accountData.findViewById(R.id.textView_delete_my_account).performClick();
        DeleteMyAccountActivity delete = open(DeleteMyAccountActivity.class, accountData, null);

        delete.findViewById(R.id.button_delete_account).performClick();
        // An empty password is refused on the screen with a toast, before any confirm dialog.
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());

        confirmDelete(delete, "not-my-password");
        // waitFor takes a supplier and returns its result, here the latest dialog once the
        // server's refusal has arrived.
        AlertDialog refused = (AlertDialog) SignedInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The password is wrong", shadowOf(refused).getMessage().toString());
        // The refused password must leave the account in place.
        assertNotNull(server.getUser("omar@acme.example"));
        // Dismissed before the next attempt, because confirmDelete requires the latest dialog to
        // be a showing confirm dialog.
        refused.dismiss();

        confirmDelete(delete, "omar-pass-2");
        SuccessGDPRActivity success = open(SuccessGDPRActivity.class, delete, null);
        assertEquals("Successfully deleted", ((TextView) success.findViewById(R.id.textView_title)).getText().toString());
        // The correct password removes the user from the server.
        assertNull(server.getUser("omar@acme.example"));

        // the next call meets the ended session and returns to the login screen
        SignedInApp.tap(settings.findViewById(android.R.id.content), "View profile");
        Activity profile = Robolectric.buildActivity(EditProfileActivity.class, SignedInApp.assertStarted(EditProfileActivity.class, settings)).setup().get();
        // The profile screen must send the user on to the login email screen.
        SignedInApp.assertStarted(LoginEmailActivity.class, profile);

        // that email is a new one now
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_email)).setText("omar@acme.example");
        login.findViewById(R.id.button_next).performClick();
        // The deleted email is unknown again, so the code step is marked REGISTER as for any new
        // email.
        assertEquals("REGISTER", SignedInApp.assertStarted(LoginCodeActivity.class, login).getStringExtra("NEXT_LAYOUT"));
    }

    @Test
    public void logsReachTheServer() throws Exception {
        SettingsActivity settings = settings("alice@acme.example", "alice-pass-1");
        // The test waits until the log file in the cache directory has content, so there is
        // something to compare after sending.
        File log = new File(settings.getCacheDir(), "RayMyLogsPart1.txt");
        assertTrue(SignedInApp.waitFor(() -> log.length() > 0));
        List<String> written = Files.readAllLines(log.toPath());

        SignedInApp.tap(settings.findViewById(android.R.id.content), "Send logs");
        StandInServer.settle();

        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        // Exactly one upload is stored for this action.
        assertEquals(1, server.profile.getSubmittedLogs().size());
        List<String> sent = new ArrayList<>(server.profile.getSubmittedLogs().get(0));
        // Only a prefix is compared, since the log may have grown after the file was read.
        assertTrue(sent.subList(0, written.size()).equals(written));
    }

    @Test
    public void logsThatCannotReachTheServerFail() throws Exception {
        SettingsActivity settings = settings("alice@acme.example", "alice-pass-1");
        File log = new File(settings.getCacheDir(), "RayMyLogsPart1.txt");
        assertTrue(SignedInApp.waitFor(() -> log.length() > 0));
        // the server goes away (no reply at all: a FAILED reply is the framework's, it shows no toast); a new one for the next tests
        server.stop();
        // finally always starts a new server, so the tests after this one, and @AfterClass, find a
        // live server.
        try {
            SignedInApp.tap(settings.findViewById(android.R.id.content), "Send logs");
            StandInServer.settle();
            assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        } finally {
            server = StandInServer.start();
        }
    }

    // helpers

    /** signs in and opens the settings from the home header */
    private static SettingsActivity settings(String email, String password) {
        return settings(SignedInApp.signInToMain(server, email, password));
    }

    /**
     * Clicks the profile image in the header of the first pager page and builds SettingsActivity
     * from the intent that click started.
     */
    private static SettingsActivity settings(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        SignedInApp.tap(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView_profile));
        return Robolectric.buildActivity(SettingsActivity.class, SignedInApp.assertStarted(SettingsActivity.class, main)).setup().get();
    }

    /** taps the text (or, with null, uses what the test already tapped) and opens the screen of that class it starts */
    private static <T extends Activity> T open(Class<T> type, Activity from, String text) {
        if (text != null) {
            SignedInApp.tap(from.findViewById(android.R.id.content), text);
        }
        // assertStarted fails unless the next started activity is of the given type, and returns
        // its intent for building.
        return Robolectric.buildActivity(type, SignedInApp.assertStarted(type, from)).setup().get();
    }

    /**
     * Opens the Language dialog and clicks the item at index, counting from 0 in the dialog's
     * list.
     */
    private static void chooseLanguage(SettingsActivity settings, int index) {
        SignedInApp.tap(settings.findViewById(android.R.id.content), "Language");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /**
     * Types the password, presses delete, requires a showing confirm dialog, presses its delete
     * text, then settles so the server's answer is handled.
     */
    private static void confirmDelete(DeleteMyAccountActivity delete, String password) throws InterruptedException {
        ((EditText) delete.findViewById(R.id.editText_password)).setText(password);
        delete.findViewById(R.id.button_delete_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A missing dialog fails here instead of throwing on the findViewById call below.
        assertFalse(confirm == null || !confirm.isShowing());
        confirm.findViewById(R.id.textView_delete).performClick();
        StandInServer.settle();
    }
}
