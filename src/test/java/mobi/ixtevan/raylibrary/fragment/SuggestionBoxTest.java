/*
 * Drives the suggestion box screen under Robolectric against an API server started once for the
 * class, and checks both what the screen shows and what the server stored. The first test signs in
 * as a user who receives no suggestions. It has an empty message refused with a toast and no
 * stored change, then sends an anonymous suggestion and reads its fields back from the server. The
 * second test signs in as a recipient, sends a suggestion, opens the received list and follows a
 * row to the item screen, which it builds by hand from the captured intent.
 */
package mobi.ixtevan.raylibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.SuggestionItemActivity;
import standin.ApiServer;

/** Job 37: the suggestion box from its home tile: sending (anonymously), the empty message refused, a recipient's received list. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionBoxTest {

    /**
     * Shared by both tests, so messages stored by one stay on the server for the other; each check
     * therefore works from counts and positions read during the test, not from zero.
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
    public void suggestionIsSentAnonymouslyAndEmptyOneRefused() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View screen = DirectoryTest.openTile(main, "Suggestion box", SuggestionBoxFragment.class).getView();
        Spinner types = screen.findViewById(R.id.spinner_feedback_type);
        // The spinner's adapter is filled after the screen opens, so the test polls until exactly
        // two feedback types are loaded before it selects one.
        assertNotNull(SignedInApp.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2));
        // Alice receives no suggestions: no tab of received ones
        assertEquals(View.GONE, screen.findViewById(R.id.layout_tabs).getVisibility());
        // Counted before any send, so the checks below hold whatever earlier tests stored; a new
        // message appears at index stored.
        int stored = server.feedback.getMessages().size();

        // Index 1 is the second type in the spinner; the stored message below must carry type_id 2
        // for it.
        types.setSelection(1);
        ((EditText) screen.findViewById(R.id.editText_subject)).setText("Quiet hours");
        screen.findViewById(R.id.button_send).performClick();
        // Subject filled but message empty: the send is refused with this toast, and the server's
        // count must not change.
        assertEquals("Please fill all the required fields", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, server.feedback.getMessages().size());

        ((EditText) screen.findViewById(R.id.editText_message)).setText("Could the open space keep quiet hours after 4 pm?");
        CheckBox anonymous = screen.findViewById(R.id.checkBox_anonymous);
        // isShown also requires every ancestor to be visible, so the anonymous option must really
        // be offered on this screen.
        assertTrue(anonymous.isShown());
        anonymous.setChecked(true);
        screen.findViewById(R.id.button_send).performClick();
        // The send reaches the server after the click returns, so the test polls for exactly one
        // new message and then reads it by its index.
        assertNotNull(SignedInApp.waitFor(() -> server.feedback.getMessages().size() == stored + 1));
        JsonObject message = server.feedback.getMessages().get(stored);
        assertEquals(2, message.get("type_id").getAsInt());
        // With the anonymous box checked, the stored sender id is 0 rather than the signed-in
        // user's id.
        assertEquals(0, message.get("user_id_from").getAsInt());
        assertEquals("Quiet hours", message.get("subject").getAsString());
        assertNotNull(SignedInApp.waitFor(() -> "Your suggestion was sent".equals(ShadowToast.getTextOfLatestToast())));
        // After a successful send the message field is emptied for the next suggestion.
        assertEquals("", ((EditText) screen.findViewById(R.id.editText_message)).getText().toString());
    }

    @Test
    public void recipientSeesTheDomainsSuggestionsAndOpensOne() {
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        View screen = DirectoryTest.openTile(main, "Suggestion box", SuggestionBoxFragment.class).getView();
        // The tabs show only for a user who receives suggestions, and only after the screen has
        // loaded, so the test waits for them.
        assertNotNull(SignedInApp.waitFor(() -> screen.findViewById(R.id.layout_tabs).getVisibility() == View.VISIBLE));
        ((EditText) screen.findViewById(R.id.editText_subject)).setText("Coffee machine");
        ((EditText) screen.findViewById(R.id.editText_message)).setText("The coffee machine on floor 2 leaks.");
        // Sent without touching the type spinner or the anonymous box, so it goes out under this
        // user's name, as the name check below shows.
        screen.findViewById(R.id.button_send).performClick();
        assertNotNull(SignedInApp.waitFor(() -> "Your suggestion was sent".equals(ShadowToast.getTextOfLatestToast())));

        // Tapping the received label switches to the list of suggestions this user has received.
        screen.findViewById(R.id.textView_received_suggestions).performClick();
        RecyclerView list = screen.findViewById(R.id.recyclerView_received);
        // newest first; the anonymous one without a name
        assertNotNull(SignedInApp.waitFor(() -> DirectoryTest.rows(list, R.id.textView_suggestion_title).toString()
                .equals("[Coffee machine, Team lunches, Parking lights]")));
        // Names line up row by row with the titles above; the anonymous suggestion shows the word
        // Anonymous instead of a sender.
        assertEquals("[Omar Khalil, Anonymous, Alice Haddad]", DirectoryTest.rows(list, R.id.textView_name).toString());

        // Row 2 is the third and oldest suggestion. Tapping its title starts the item screen; it
        // does not open it in place.
        SignedInApp.tap(DirectoryTest.row(list, 2), "Parking lights");
        // Robolectric does not launch started activities, so the intent captured from the tap is
        // used to build and set up the item screen, whose text proves the tapped row's data
        // reached it.
        Intent itemIntent = SignedInApp.assertStarted(SuggestionItemActivity.class, main);
        SuggestionItemActivity item = Robolectric.buildActivity(SuggestionItemActivity.class, itemIntent).setup().get();
        assertEquals("Parking lights", ((TextView) item.findViewById(R.id.textview_subject)).getText().toString());
        assertEquals("The lights of parking level -2 are out.", ((TextView) item.findViewById(R.id.textview_message)).getText().toString());
    }
}
