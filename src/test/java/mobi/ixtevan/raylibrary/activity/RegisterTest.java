/*
 * Drives two sign-up paths through real activities under Robolectric, against one API server that
 * the class setup starts and the teardown stops, so both tests share its state. Each step types
 * into fields, clicks a button and calls StandInServer.settle() before the helper next checks
 * which activity was started and builds it from that intent. The first test goes from email to
 * access code to the registration form. It checks that a refused submit creates no user, then
 * reads the new account back from the server and from the profile screen. The second test enters
 * from an invitation link and checks that the invitation ends up accepted.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.auth.RegisterActivity;
import mobi.ixtevan.raylibrary.activity.invitation.InvitationInfoActivity;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;
import standin.Seed;

/** Job 3: registration after the access code, and with an invitation. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Started once for the whole class and not reset between tests, so both tests see the same
     * seeded users and anything either one adds.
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
    public void newEmailRegistersAfterTheCode() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test types into them.
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(email, R.id.editText_email, "nadia@acme.example");
        email.findViewById(R.id.button_next).performClick();
        // Settles so the server's answer to the email is handled before the started intent is read
        // below.
        StandInServer.settle();

        Activity code = next(email, LoginCodeActivity.class);
        // For an email the server has no user for, the code screen carries REGISTER, and the step
        // after it opens LoginRegisterActivity.
        assertEquals("REGISTER", code.getIntent().getStringExtra("NEXT_LAYOUT"));
        // The code is read back from the server for this email, so the test types exactly the code
        // that was issued.
        type(code, R.id.editText_code, server.getLastCode("nadia@acme.example"));
        code.findViewById(R.id.button_next).performClick();
        StandInServer.settle();

        Activity register = next(code, LoginRegisterActivity.class);
        type(register, R.id.editText_create_password, "nadia-pass-9");
        type(register, R.id.editText_confirm_password, "nadia-pass-9");
        type(register, R.id.editText_last_name, "Chami");
        // the community's extra fields lie in the form, before Next: a touch on Department lets her type it
        EditText department = register.findViewById(R.id.dynamic_layout).findViewById(R.id.editText_view);
        // Taps through SignedInApp.tap instead of setting focus, so the assertion proves a real
        // touch focuses the extra field.
        SignedInApp.tap(department);
        assertTrue(department.isFocused());
        department.setText("Finance");
        ((CheckBox) register.findViewById(R.id.checkBox_terms_and_conditions)).setChecked(true);
        // the first name is required by the server's field settings
        register.findViewById(R.id.button_next).performClick();
        StandInServer.settle();
        // The refused submit must show the first-name toast, and the server must still hold no
        // user for the email.
        assertEquals(register.getString(R.string.enter_your_first_name), ShadowToast.getTextOfLatestToast());
        assertNull(server.getUser("nadia@acme.example"));

        type(register, R.id.editText_first_name, "Nadia");
        register.findViewById(R.id.button_next).performClick();
        StandInServer.settle();

        // The launcher is read from the register screen itself; CLEAR_TASK must be set so the
        // sign-up screens are dropped from the task.
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(S.prefs.isLoggedIn(register));
        Seed.User user = server.getUser("nadia@acme.example");
        assertEquals("Nadia", user.profile.fname);
        // The extra field is stored as the first entry of fields, with the typed text as the first
        // element of its value_field array.
        assertEquals("Finance", user.fields.get(0).getAsJsonObject().getAsJsonArray("value_field").get(0).getAsString());
        // The new user belongs to exactly one domain, "1".
        assertEquals(Arrays.asList("1"), user.domains);
        // The stored user ID must equal the chat jid that the server gave the new user.
        assertEquals(user.chatCredentials.jid, S.prefs.getUserID(register));

        // signed in, her profile (the settings' "View profile") shows nothing where nothing was given
        MainActivity main = SignedInApp.signInToMain(server, "nadia@acme.example", "nadia-pass-9");
        ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView()
                .findViewById(R.id.imageView_profile).performClick();
        // assertStarted returns the intent started from main, and SignedInApp.start builds the
        // settings activity from it.
        Activity settings = SignedInApp.start(SignedInApp.assertStarted(SettingsActivity.class, main));
        SignedInApp.tap(settings.findViewById(android.R.id.content), "View profile");
        Activity profile = SignedInApp.start(SignedInApp.assertStarted(EditProfileActivity.class, settings));
        // Gender was never given, so the field must read as an empty string.
        assertEquals("", ((EditText) profile.findViewById(R.id.editText_gender)).getText().toString());
    }

    @Test
    public void invitationLinkRegistersIntoItsCommunity() throws Exception {
        // A VIEW intent carrying the link, as the system would deliver it; id and code select the
        // invitation on the server.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.appservice.example/accept_invitation?id=501&code=CEDAR-7Q2M"));
        Activity info = Robolectric.buildActivity(InvitationInfoActivity.class, link).setup().get();
        // Settles so the invitation lookup finishes before the register screen is expected.
        StandInServer.settle();

        Activity register = next(info, RegisterActivity.class);
        // The email comes prefilled from the invitation, so only password, names and terms are
        // typed.
        assertEquals("dana@partner.example", ((EditText) register.findViewById(R.id.et_email)).getText().toString());
        type(register, R.id.et_password, "dana-pass-5");
        type(register, R.id.et_confirm_password, "dana-pass-5");
        type(register, R.id.et_fname, "Dana");
        type(register, R.id.et_lname, "Fares");
        ((CheckBox) register.findViewById(R.id.checkbox_terms)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        StandInServer.settle();
        // PasswordTest.told() from another test class reads the message shown after registering.
        assertEquals("You joined Cedar Community", PasswordTest.told());

        next(register, LauncherActivity.class);
        assertTrue(S.prefs.isLoggedIn(register));
        assertTrue(server.getInvitation("501").accepted);
        // This account joins domain "2", the invitation's community, not the "1" of the first
        // test.
        assertEquals(Arrays.asList("2"), server.getUser("dana@partner.example").domains);
    }

    /**
     * Sets the text directly, with no focus or key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fails with the source activity's name if nothing was started, checks the class, then builds
     * the activity from that same intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = SignedInApp.nextStarted(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
