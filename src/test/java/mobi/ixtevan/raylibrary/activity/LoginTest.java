/*
 * Tests sign-in by email screen by screen against a test server. The email screen asks the server,
 * then starts the code screen for a known address or a blocked screen for an unknown one. The code
 * screen passes the code on to the password screen. Signing in there marks the app logged in,
 * leaves a FooSession token the server maps back to the email, and restarts the launcher, which
 * then opens MainActivity. Each click that reaches the server is followed by StandInServer.settle
 * before the started intent is read.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;

/** Job 2: sign-in by email, access code and password, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void signInByEmailCodeAndPassword() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Activity email = next(launcher, LoginEmailActivity.class);
        type(email, R.id.editText_email, "alice@acme.example");
        email.findViewById(R.id.button_next).performClick();
        StandInServer.settle();

        Activity code = next(email, LoginCodeActivity.class);
        // NEXT_LAYOUT tells the code screen that a password step follows for this known address.
        assertEquals("PASSWORD", code.getIntent().getStringExtra("NEXT_LAYOUT"));
        // typed without the dash, the screen puts it back
        String mailed = server.getLastCode("alice@acme.example");
        // The mailed code has a dash; typing it without the dash checks that the screen restores
        // it, since the password screen gets the dashed form as SHORT_CODE.
        type(code, R.id.editText_code, mailed.replace("-", ""));
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();

        Activity password = next(code, LoginPasswordActivity.class);
        assertEquals(mailed, password.getIntent().getStringExtra("SHORT_CODE"));
        type(password, R.id.editText_password, "alice-pass-1");
        password.findViewById(R.id.button_sign_in).performClick();
        StandInServer.settle();

        Intent home = shadowOf(password).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(S.prefs.isLoggedIn(password));
        assertEquals("alice.1@messaging.example", S.prefs.getUserID(password));
        // The session token is looked up on the server, which ties the client's session to this
        // email.
        String token = FooSession.getSession();
        assertEquals("alice@acme.example", server.getSessionEmail(token));
        // the launcher now syncs the user's communities with that session and opens the main screen
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, home).setup().get();
        // await polls until the launcher has started something; peek leaves that intent in place
        // for the get on the next line.
        StandInServer.await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownEmailIsBlocked() throws Exception {
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(email, R.id.editText_email, "someone@nowhere.example");
        email.findViewById(R.id.button_next).performClick();
        StandInServer.settle();

        Activity blocked = next(email, LoginBlockedActivity.class);
        String info = ((TextView) blocked.findViewById(R.id.textView_info)).getText().toString();
        // The blocked screen must name the refused address in its info text.
        assertTrue(info, info.contains("someone@nowhere.example"));
    }

    @Test
    public void wrongCodeIsRefusedAndANewCodeCanBeSent() throws Exception {
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(email, R.id.editText_email, "omar@acme.example");
        email.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        Activity code = next(email, LoginCodeActivity.class);
        String first = server.getLastCode("omar@acme.example");

        // Chooses a code that cannot match the mailed one: 000-000, or 111-111 if 000-000 happens
        // to be the real code.
        type(code, R.id.editText_code, "000-000".equals(first) ? "111-111" : "000-000");
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        // A wrong code is refused with a toast only: the screen stays and starts nothing.
        assertEquals(code.getString(R.string.incorrect_short_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(code).getNextStartedActivity());

        // Resending must issue a different code, and the new code must then lead to the password
        // screen.
        code.findViewById(R.id.textView_resend_code).performClick();
        StandInServer.settle();
        String second = server.getLastCode("omar@acme.example");
        assertNotNull(second);
        assertNotEquals(first, second);
        type(code, R.id.editText_code, second);
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        next(code, LoginPasswordActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** the activity that the screen started, created from its intent */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = SignedInApp.nextStarted(from);
        // Fails with the source screen's name when nothing was started, before the target class is
        // compared.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
