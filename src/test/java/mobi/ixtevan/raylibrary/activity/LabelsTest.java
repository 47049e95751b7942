/*
 * Walks the sign-in flow under Robolectric and, on every screen it reaches, looks for shown
 * buttons, fields and clickable texts that have neither text nor hint. A new email goes through
 * the code screen to registration. A known email goes to the password screen, then to the
 * forgotten-password and recovery-code screens. Each step reads the started intent, checks its
 * target class, builds that activity and runs the label check. A screen therefore fails the test
 * if the wrong one opens or if it has an unlabelled control.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.auth.ForgotPasswordActivity;
import mobi.ixtevan.raylibrary.activity.auth.RecoveryCodeActivity;
import standin.ApiServer;

/** The sign-in screens a new user meets label every button and field (text or hint). */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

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
    public void signInScreensLabelTheirControls() throws Exception {
        // a new email: the email, code and registration screens
        codeTo(emailTo("rami@acme.example"), "rami@acme.example", LoginRegisterActivity.class);

        // a known email: the password, forgotten password and recovery screens
        Activity password = codeTo(emailTo("omar@acme.example"), "omar@acme.example", LoginPasswordActivity.class);
        password.findViewById(R.id.textView_forgot_password).performClick();
        Activity forgot = open(password, ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.et_email)).setText("omar@acme.example");
        forgot.findViewById(R.id.btn_next).performClick();
        // settle lets the reset request reach the server before the started screen is read.
        StandInServer.settle();
        open(forgot, RecoveryCodeActivity.class);
    }

    /** the code screen, after the email screen */
    private static Activity emailTo(String address) throws Exception {
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        assertLabelled(email);
        ((EditText) email.findViewById(R.id.editText_email)).setText(address);
        email.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        // The email screen is checked before typing and the code screen as it opens, so each
        // screen is checked exactly once.
        return open(email, LoginCodeActivity.class);
    }

    /** the screen after the code screen, with the mailed code typed */
    private static <T extends Activity> T codeTo(Activity code, String address, Class<T> cls) throws Exception {
        ((EditText) code.findViewById(R.id.editText_code)).setText(server.getLastCode(address));
        // The typed code is the server's last code for this address, so no fixed code value is
        // needed.
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        return open(code, cls);
    }

    /** the screen the other one started, checked for labels */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = SignedInApp.nextStarted(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        assertLabelled(screen);
        return screen;
    }

    /** every shown button, field and tappable text of the screen has a text or a hint */
    private static void assertLabelled(Activity screen) {
        List<String> blank = new ArrayList<>();
        // Starts at the decor view so views outside the content area are checked too.
        collectBlank(screen.getWindow().getDecorView(), blank);
        assertTrue(screen.getClass().getSimpleName() + ": " + blank, blank.isEmpty());
    }

    private static void collectBlank(View view, List<String> blank) {
        // CompoundButtons such as check boxes are skipped even though they are Buttons. Other
        // TextViews count only if they are shown and are Buttons, EditTexts or have click
        // listeners.
        if (view instanceof TextView && !(view instanceof CompoundButton) && view.isShown()
                && (view instanceof Button || view instanceof EditText || view.hasOnClickListeners())) {
            TextView text = (TextView) view;
            if (TextUtils.isEmpty(text.getText()) && TextUtils.isEmpty(text.getHint())) {
                // Views with an id are reported by resource entry name, such as btn_next, and
                // those without one by toString.
                blank.add(view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId()));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBlank(((ViewGroup) view).getChildAt(i), blank);
            }
        }
    }
}
