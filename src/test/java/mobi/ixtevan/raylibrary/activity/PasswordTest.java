package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.auth.ForgotPasswordActivity;
import mobi.ixtevan.raylibrary.activity.auth.RecoveryCodeActivity;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.utils.S;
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
        Intent signIn = new Intent(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class).putExtra("EMAIL", "lena@harbor.example");
        Activity password = Robolectric.buildActivity(LoginPasswordActivity.class, signIn).setup().get();
        password.findViewById(R.id.textView_forgot_password).performClick();
        Activity forgot = next(password, ForgotPasswordActivity.class);
        type(forgot, R.id.et_email, "lena@harbor.example");
        forgot.findViewById(R.id.btn_next).performClick();
        StandInServer.settle();

        Activity recovery = next(forgot, RecoveryCodeActivity.class);
        type(recovery, R.id.et_code, server.getLastCode("lena@harbor.example"));
        type(recovery, R.id.et_password, "lena-new-4");
        type(recovery, R.id.et_confirm_password, "lena-new-4");
        recovery.findViewById(R.id.btn_submit).performClick();
        StandInServer.settle();
        assertTrue(recovery.isFinishing());

        assertTrue(signsIn("lena@harbor.example", "lena-new-4"));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        assertTrue(signsIn("omar@acme.example", "omar-pass-2"));

        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_old_password, "omar-pass-2");
        type(change, R.id.et_new_password, "omar-new-2");
        type(change, R.id.et_confirm_password, "omar-new-2");
        change.findViewById(R.id.btn_submit).performClick();
        StandInServer.settle();

        assertFalse(signsIn("omar@acme.example", "omar-pass-2"));
        assertTrue(signsIn("omar@acme.example", "omar-new-2"));
    }

    /** email, mailed code and password through the login screens; true when the app is then logged in */
    private static boolean signsIn(String address, String password) throws Exception {
        S.prefs.setLoggedIn(RuntimeEnvironment.getApplication(), false);
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(email, R.id.editText_email, address);
        email.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        Activity code = next(email, LoginCodeActivity.class);
        type(code, R.id.editText_code, server.getLastCode(address));
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        Activity screen = next(code, LoginPasswordActivity.class);
        type(screen, R.id.editText_password, password);
        screen.findViewById(R.id.button_sign_in).performClick();
        StandInServer.settle();
        Intent home = shadowOf(screen).getNextStartedActivity();
        boolean loggedIn = S.prefs.isLoggedIn(screen);
        assertEquals(loggedIn, home != null && LauncherActivity.class.getName().equals(home.getComponent().getClassName()));
        return loggedIn;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
