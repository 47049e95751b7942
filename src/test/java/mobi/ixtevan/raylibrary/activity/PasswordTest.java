/*
 * Tests the two password flows against one ApiServer shared by the class: recovering a forgotten
 * password with a mailed code, and changing it from the settings. Screens are walked one at a
 * time. Each click that should start an activity is checked with next, which then builds the
 * started screen from its intent, and text goes in through type. Dialog messages are read and
 * dismissed with told. Server state is checked directly: getLastCode gives the codes the server
 * sent and getUser gives the stored password.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import mobi.ixtevan.raylibrary.activity.auth.ForgotPasswordActivity;
import mobi.ixtevan.raylibrary.activity.auth.RecoveryCodeActivity;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;

/** Job 4: forgotten password (recovery code) and change of password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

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
    public void recoveryCodeSetsANewPassword() throws Exception {
        Activity password = passwordScreen("lena@harbor.example");
        type(password, R.id.editText_password, "lena-guess");
        password.findViewById(R.id.button_sign_in).performClick();
        StandInServer.settle();
        // A wrong password must end in the server's error dialog, and the next line requires that
        // no screen was started.
        assertEquals("Wrong email or password", told());
        assertNull(shadowOf(password).getNextStartedActivity());

        password.findViewById(R.id.textView_forgot_password).performClick();
        Activity forgot = next(password, ForgotPasswordActivity.class);
        type(forgot, R.id.et_email, "lena@harbor.example");
        forgot.findViewById(R.id.btn_next).performClick();
        StandInServer.settle();

        Activity recovery = next(forgot, RecoveryCodeActivity.class);
        // The recovery code comes from the server's record of the last code sent to that address.
        type(recovery, R.id.et_code, server.getLastCode("lena@harbor.example"));
        type(recovery, R.id.et_password, "lena-new-4");
        type(recovery, R.id.et_confirm_password, "lena-new-4");
        recovery.findViewById(R.id.btn_submit).performClick();
        StandInServer.settle();
        assertEquals("Your password has been reset, sign in with the new one", told());
        // The recovery screen closes after success, which leaves the earlier password screen as
        // the one to sign in from.
        assertTrue(recovery.isFinishing());

        // back on the password screen, which still holds the sign-in code
        type(password, R.id.editText_password, "lena-new-4");
        password.findViewById(R.id.button_sign_in).performClick();
        StandInServer.settle();
        // A successful sign-in starts the launcher, and the launcher, once built from its intent,
        // must start the main screen.
        Intent home = SignedInApp.assertStarted(LauncherActivity.class, password);
        SignedInApp.assertStarted(MainActivity.class, Robolectric.buildActivity(LauncherActivity.class, home).setup().get());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        ViewPager pager = main.findViewById(R.id.pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView_profile).performClick();
        Activity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.textView_change_password).performClick();
        Activity change = next(settings, ChangePasswordActivity.class);

        // The first attempt uses a wrong current password, so the server must keep omar-pass-2.
        type(change, R.id.et_old_password, "omar-wrong");
        type(change, R.id.et_new_password, "omar-new-2");
        type(change, R.id.et_confirm_password, "omar-new-2");
        change.findViewById(R.id.btn_submit).performClick();
        // No settle is needed before reading the dialog, because told polls with waitFor until a
        // dialog is showing.
        assertEquals("The current password is wrong", told());
        assertEquals("omar-pass-2", server.getUser("omar@acme.example").password);

        // Only the old password is retyped; the new and confirm fields still hold omar-new-2 from
        // the refused attempt.
        type(change, R.id.et_old_password, "omar-pass-2");
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("Your password has been changed", told());
        assertEquals("omar-new-2", server.getUser("omar@acme.example").password);
    }

    /** the message of the dialog the framework shows (meta.action), dismissed as the user does */
    static String told() {
        // The dialog counts only while it is showing, so an earlier dialog that was already
        // dismissed is not taken for the new one.
        AlertDialog dialog = SignedInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? ShadowAlertDialog.getLatestAlertDialog() : null);
        // A null from the poll fails here with "no dialog" rather than with a NullPointerException
        // further down.
        assertNotNull("no dialog", dialog);
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** the password screen, reached with the email and the mailed code */
    private static Activity passwordScreen(String address) throws Exception {
        // the chat of the other test's main screen (never destroyed) would go on reconnecting to its unreachable server
        RayChatHandler.getInstance().stop();
        // The email screen is built directly rather than started, because each test begins from
        // here with no earlier screen.
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(email, R.id.editText_email, address);
        email.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        Activity code = next(email, LoginCodeActivity.class);
        // The sign-in code is taken from the server, just as the recovery code is later.
        type(code, R.id.editText_code, server.getLastCode(address));
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        return next(code, LoginPasswordActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Checks that the next intent from the screen targets cls, then builds that activity through
     * setup, which takes it through create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = SignedInApp.nextStarted(from);
        // When nothing was started, the failure names the screen that was expected to start
        // something.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
