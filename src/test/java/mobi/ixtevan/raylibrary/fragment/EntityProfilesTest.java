/*
 * Opens the profile tiles for teams, mentors, classes and partners from home, then checks each
 * profile's actions. These are the web, phone and map intents, the members screen with its chat,
 * and the contact e-mail form, whose sent mails are read back from the server's directory record.
 * The form is a dialog fragment found by its tag: sendEmail fills it in and sends it, and the
 * mentor test sends again from the same dialog after a blank message added nothing on the server.
 * Lists and tiles are reached through DirectoryTest's package helpers, and started checks the
 * action of each next started intent.
 */
package mobi.ixtevan.raylibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.CommunityMapActivity;
import mobi.ixtevan.raylibrary.activity.CommunityProfileActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.MentorProfileActivity;
import mobi.ixtevan.raylibrary.activity.ViewMembersActivity;
import mobi.ixtevan.raylibrary.fragment.Entity.EntityFragment;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import standin.ApiServer;

/** Job 16: entity profiles (teams, mentors, classes, an entity feature) from their home tiles: profile actions and the e-mail form. */
@RunWith(RobolectricTestRunner.class)
public class EntityProfilesTest {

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
    public void teamProfileOpensWebCallMapMembersAndMails() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View screen = DirectoryTest.openTile(main, "Teams", CommunityProfilesListFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.listView_community_profiles);
        // The rows are polled until both profiles loaded from the server are laid out.
        assertNotNull(SignedInApp.waitFor(() -> DirectoryTest.rows(list, R.id.lbl_name).toString().equals("[Design team, Sales team]")));

        SignedInApp.tap(DirectoryTest.row(list, 0), "Design team");
        Intent profileIntent = SignedInApp.assertStarted(CommunityProfileActivity.class, main);
        CommunityProfileActivity profile = Robolectric.buildActivity(CommunityProfileActivity.class, profileIntent).setup().get();
        assertEquals("Product and brand design.", text(profile, R.id.textView_description));

        // started pops the next started intent, so each tap is checked before the next tap is
        // made.
        profile.findViewById(R.id.textView_web).performClick();
        assertEquals("https://design.acme.example/", started(profile, Intent.ACTION_VIEW).getDataString());
        profile.findViewById(R.id.textView_phone).performClick();
        assertEquals("tel:+961 1 200 900", started(profile, Intent.ACTION_DIAL).getDataString());

        // The location opens the app's own map screen. It is built from its start intent and in
        // turn hands out a geo: URI.
        profile.findViewById(R.id.textView_location).performClick();
        CommunityMapActivity map = Robolectric.buildActivity(CommunityMapActivity.class,
                SignedInApp.assertStarted(CommunityMapActivity.class, profile)).setup().get();
        assertEquals("Acme tower 3rd floor", text(map, R.id.textView_company_location));
        map.findViewById(R.id.textView_open_in_google_map).performClick();
        // The URI carries the coordinates twice, the second time URL-encoded in the query with the
        // team name as its label, plus a z zoom parameter.
        assertEquals("geo:33.8938,35.5018?q=33.8938%2C35.5018(Design%20team)&z=16", started(map, Intent.ACTION_VIEW).getDataString());

        // content is the activity's root content view, so buttons can be found by their text
        // anywhere on the profile.
        SignedInApp.tap(content(profile), "View members");
        ViewMembersActivity members = Robolectric.buildActivity(ViewMembersActivity.class,
                SignedInApp.assertStarted(ViewMembersActivity.class, profile)).setup().get();
        RecyclerView memberList = members.findViewById(R.id.recyclerView_contacts);
        assertEquals("[Maya Saad, Ziad Karam]", DirectoryTest.rows(memberList, R.id.participantName).toString());
        // The second member's row is touched, since this list also reacts to touch events.
        DirectoryTest.touchRow(memberList, 1);
        assertEquals("ziad.42@messaging.example", SignedInApp.assertStarted(ChatActivity.class, members).getStringExtra("participant"));

        // The assertion passes only if shown finds no such text on this profile.
        assertNull("no discussion to join", SignedInApp.shown(content(profile), "Join the discussion"));
        SignedInApp.tap(content(profile), "Contact");
        sendEmail(profile, "Logo", "Can you update our logo?");
        // Sending may finish after the click returns, so the test waits until the server's record
        // holds a first mail.
        JsonObject email = SignedInApp.waitFor(() -> server.directory.getSentEmails().isEmpty() ? null : server.directory.getSentEmails().get(0));
        assertEquals("design@acme.example", email.get("to").getAsString());
        assertEquals("alice@acme.example", email.get("from").getAsString());
        assertEquals("Can you update our logo?", email.get("message").getAsString());
        // A team profile sends true, while the mentor form below sends false.
        assertEquals(true, email.get("is_community").getAsBoolean());
        assertEquals("Sent", SignedInApp.waitFor(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void mentorEmailWithoutMessageIsRefusedThenSent() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View screen = DirectoryTest.openTile(main, "Mentors", MentorsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.mentors_list);
        assertNotNull(SignedInApp.waitFor(() -> DirectoryTest.rows(list, R.id.textView_name).toString().equals("[Dr. Leila Chami, Nabil Khoury]")));

        SignedInApp.tap(DirectoryTest.row(list, 0), "Dr. Leila Chami");
        MentorProfileActivity profile = Robolectric.buildActivity(MentorProfileActivity.class,
                SignedInApp.assertStarted(MentorProfileActivity.class, main)).setup().get();
        assertEquals("Tuesdays 2-4 pm", text(profile, R.id.textView_availability));
        // Counting the mails first lets the test check that the refused attempt added nothing and
        // that the retry added exactly one.
        int sent = server.directory.getSentEmails().size();

        SignedInApp.tap(content(profile), "Contact");
        // A message of only spaces counts as empty and is refused with a toast.
        sendEmail(profile, "Coaching", "  ");
        assertEquals("Please fill all information", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.directory.getSentEmails().size());

        // The same dialog is still open after the refusal, so only the message field is refilled
        // and the subject typed earlier is kept.
        EditText message = dialog(profile).getView().findViewById(R.id.send_email_message);
        message.setText("May I book a session?");
        dialog(profile).getView().findViewById(R.id.send_email_send).performClick();
        assertNotNull(SignedInApp.waitFor(() -> server.directory.getSentEmails().size() == sent + 1));
        // The new mail sits at index sent, after every mail recorded before it.
        JsonObject email = server.directory.getSentEmails().get(sent);
        assertEquals("leila.chami@acme.example", email.get("to").getAsString());
        assertEquals(false, email.get("is_community").getAsBoolean());
    }

    @Test
    public void classesAndEntityFeatureListTheirType() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // Classes use the mentors list id and open the same mentor profile screen.
        View classes = DirectoryTest.openTile(main, "Classes", FitnessClassesFragment.class).getView();
        RecyclerView classList = classes.findViewById(R.id.mentors_list);
        assertNotNull(SignedInApp.waitFor(() -> DirectoryTest.rows(classList, R.id.textView_name).toString().equals("[Morning yoga, Spinning]")));
        SignedInApp.tap(DirectoryTest.row(classList, 1), "Spinning");
        MentorProfileActivity profile = Robolectric.buildActivity(MentorProfileActivity.class,
                SignedInApp.assertStarted(MentorProfileActivity.class, main)).setup().get();
        assertEquals("45 minutes on the bike.", text(profile, R.id.textView_description));

        // Back is pressed so the home screen shows again before the next tile is tapped.
        main.onBackPressed();
        View partners = DirectoryTest.openTile(main, "Partners", EntityFragment.class).getView();
        RecyclerView partnerList = partners.findViewById(R.id.listView_community_profiles);
        assertNotNull(SignedInApp.waitFor(() -> DirectoryTest.rows(partnerList, R.id.lbl_name).toString().equals("[Cedar Bank, Fit Club]")));
        // the search narrows the list on the server
        partners.findViewById(R.id.ray_toolbar_extra_button).performClick();
        EditText search = partners.findViewById(R.id.editText_search);
        SignedInApp.typeAndEnter(search, "gym");
        assertNotNull(SignedInApp.waitFor(() -> DirectoryTest.rows(partnerList, R.id.lbl_name).toString().equals("[Fit Club]")));
        SignedInApp.tap(DirectoryTest.row(partnerList, 0), "Fit Club");
        CommunityProfileActivity partner = Robolectric.buildActivity(CommunityProfileActivity.class,
                SignedInApp.assertStarted(CommunityProfileActivity.class, main)).setup().get();
        partner.findViewById(R.id.textView_web).performClick();
        assertEquals("https://fitclub.example/", started(partner, Intent.ACTION_VIEW).getDataString());
    }

    /** types into the e-mail form the screen opened and presses send */
    private static void sendEmail(FragmentActivity screen, String subject, String message) {
        // The dialog is awaited by its tag before its fields are set with setText, so no key
        // events are needed.
        View form = dialog(screen).getView();
        ((EditText) form.findViewById(R.id.send_email_subject)).setText(subject);
        ((EditText) form.findViewById(R.id.send_email_message)).setText(message);
        form.findViewById(R.id.send_email_send).performClick();
    }

    private static DialogFragment dialog(FragmentActivity screen) {
        // Returns null until the profile's contact tap has added the tagged fragment; waitFor
        // keeps polling until then.
        return SignedInApp.waitFor(() -> (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_contact_form"));
    }

    private static Intent started(android.app.Activity screen, String action) {
        // A null intent here makes getAction throw, which fails the test when the tap started
        // nothing.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        return intent;
    }

    static View content(android.app.Activity screen) {
        // android.R.id.content is the root of the activity's own layout; the method is
        // package-visible so other tests of the package can use it too.
        return screen.findViewById(android.R.id.content);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
