/*
 * Drives the home-screen tiles for colleagues, the corporate directory, useful numbers and links
 * against the shared server. It checks the rows each list shows, how paging and search change the
 * row count, and the intents started when a row or action is tapped. Rows are read through helpers
 * that scroll the RecyclerView to each position and wait for its view holder, because rows off
 * screen are not laid out. These helpers, together with home, openTile, touchRow and tappable, are
 * package-visible and are also used by EntityProfilesTest.
 */
package mobi.ixtevan.raylibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import mobi.ixtevan.raylibrary.activity.CorporateContactActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.RayProfileActivity;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import standin.ApiServer;

/** Jobs 12-15: colleagues, the corporate directory (paging, search), frequent numbers and external links, from their home tiles. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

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
    public void colleaguesListsSyncedContactsSearchesAndOpensChat() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View screen = openTile(main, "Colleagues", AllContactsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView_contacts);
        // Sami Rizk was deleted from the domain
        assertEquals("[Carol Nassar, Maya Saad, Omar Khalil, Ziad Karam]", rows(list, R.id.participantName).toString());

        // The toolbar's extra button is clicked before the search field is used. The text is then
        // set with setText alone, without enter, so this list must filter as the text changes.
        screen.findViewById(R.id.ray_toolbar_extra_button).performClick();
        ((EditText) screen.findViewById(R.id.editText_search)).setText("ma");
        // Filtering may apply after setText returns, so the rows are polled until only the single
        // match remains.
        assertNotNull(SignedInApp.waitFor(() -> rows(list, R.id.participantName).toString().equals("[Maya Saad]")));

        // touchRow is used instead of performClick because this list reacts to touch events.
        touchRow(list, 0);
        // The row opens the contact's profile, not the chat; the chat is started from the
        // profile's button.
        Intent profileIntent = SignedInApp.assertStarted(RayProfileActivity.class, main);
        RayProfileActivity profile = Robolectric.buildActivity(RayProfileActivity.class, profileIntent).setup().get();
        assertEquals("+961 70 777 888", ((TextView) profile.findViewById(R.id.textView_phone)).getText().toString());
        profile.findViewById(R.id.button_chat).performClick();
        Intent chat = SignedInApp.assertStarted(ChatActivity.class, profile);
        assertEquals("maya.41@messaging.example", chat.getStringExtra("participant"));
    }

    @Test
    public void directoryPagesOnScrollSearchesAndDialsAndMails() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View home = home(main);
        // Show all must be clicked before the Directory tile can be tapped. tappable picks the
        // view with this id that actually has a click listener.
        tappable(home, R.id.textView_category_show_all).performClick();
        SignedInApp.waitFor(() -> shownText(home, "Directory"));
        CorporateContactsFragment fragment = (CorporateContactsFragment) openTile(main, "Directory", CorporateContactsFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_contacts);
        assertNotNull(SignedInApp.waitFor(() -> list.getAdapter().getItemCount() == 4));

        // the first page of 4 fills the screen; scrolling to its end loads the domain's 2 others
        list.scrollBy(0, 100000);
        assertNotNull(SignedInApp.waitFor(() -> list.getAdapter().getItemCount() == 6));
        // Index 5 is the last of six rows, so the second page was appended after the first page
        // rather than replacing it.
        assertEquals("Fadi Nader", nameAt(list, 5));

        // a search pages through its own matches: the 5 holding "n" come 4, then Fadi Nader
        fragment.getView().findViewById(R.id.ray_toolbar_extra_button).performClick();
        EditText search = fragment.getView().findViewById(R.id.editText_search);
        // Submitting the query restarts paging from the search's own first page of 4.
        SignedInApp.typeAndEnter(search, "n");
        assertNotNull(SignedInApp.waitFor(() -> list.getAdapter().getItemCount() == 4));
        // Scrolling back to the top and then to the end again triggers the end-of-list load for
        // the search's second page.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // A fifth row that matches the query shows that the next page continued the search and did
        // not fall back to the unfiltered list.
        assertNotNull(SignedInApp.waitFor(() -> list.getAdapter().getItemCount() == 5 && "Fadi Nader".equals(nameAt(list, 4))));

        // The field is cleared first so typeAndEnter sends only the new query instead of appending
        // it to "n".
        search.setText("");
        SignedInApp.typeAndEnter(search, "finance");
        assertNotNull(SignedInApp.waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("Hala Mansour", nameAt(list, 0));

        // This list is tapped by the row's text, unlike the colleagues list, which needed
        // touchRow.
        SignedInApp.tap(row(list, 0), "Hala Mansour");
        Intent detailIntent = SignedInApp.assertStarted(CorporateContactActivity.class, main);
        CorporateContactActivity detail = Robolectric.buildActivity(CorporateContactActivity.class, detailIntent).setup().get();
        assertEquals("Hala Mansour", ((TextView) detail.findViewById(R.id.textView_contact_name)).getText().toString());
        // The number is dialed exactly as it is shown, with no spaces, in a tel: URI.
        SignedInApp.tap(detail.findViewById(R.id.recyclerView_phones), "+9611200300");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in. The mail row below uses
        // ACTION_SENDTO with a mailto: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+9611200300", dial.getDataString());
        SignedInApp.tap(detail.findViewById(R.id.recyclerView_emails), "hala.mansour@acme.example");
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hala.mansour@acme.example", mail.getDataString());
    }

    @Test
    public void frequentNumbersTabsDial() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View screen = openTile(main, "Useful numbers", FrequentContactsFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.listView_numbers);
        // The first tab's two numbers are polled for, since they load from the server.
        assertNotNull(SignedInApp.waitFor(() -> rows(list, R.id.lbl_name).toString().equals("[IT helpdesk, Reception]")));

        // Tapping the tab's label replaces the list's rows with the emergency numbers.
        SignedInApp.tap(screen, "Emergency");
        assertNotNull(SignedInApp.waitFor(() -> rows(list, R.id.lbl_name).toString().equals("[Building security, Red Cross]")));
        SignedInApp.tap(row(list, 1), "Red Cross");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the row's short number in a tel: URI.
        assertEquals("tel:140", dial.getDataString());
    }

    @Test
    public void externalLinksOpenTheirUrls() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View screen = openTile(main, "Links", ExternalLinksFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.listView_community_apps);
        assertNotNull(SignedInApp.waitFor(() -> rows(list, R.id.lbl_name).toString().equals("[Payslips portal, Expense app]")));

        // The row's get button starts the link, not the row itself.
        row(list, 0).findViewById(R.id.textView_get).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://payslips.acme.example/", view.getDataString());
        // an app link without a web address opens its store page
        row(list, 1).findViewById(R.id.textView_get).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=example.expenses", shadowOf(main).getNextStartedActivity().getDataString());
    }

    // helpers, shared by the other tests of this package

    static View home(MainActivity main) {
        // The home screen's view is the pager's first item, and tiles are tapped by their text
        // inside it.
        return ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
    }

    /** taps the tile named so on the home screen; the screen it put in the main container, of the class expected */
    static Fragment openTile(MainActivity main, String name, Class<? extends Fragment> expected) {
        // The tile is found by its visible text under the home view, so home must be the screen
        // showing. The tile's screen is then read from the main container.
        SignedInApp.tap(home(main), name);
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The assertion message carries the fragment found, or null, so a wrong screen names
        // itself in the failure.
        assertTrue(String.valueOf(screen), expected.isInstance(screen));
        return screen;
    }

    /** the texts of the view with the id in the rows of the list, top to bottom (scrolling to each); "?" for a row not laid out */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The adapter is checked on every pass: with none, the loop stops at once and the result
        // is empty. The item count is read again each time because paging or a search can change
        // it mid-loop.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = laidOut(list, i);
            // trim drops padding around the text. A row that is gone becomes "?", so it shows up
            // in the printed list instead of throwing.
            texts.add(row == null ? "?" : ((TextView) row.findViewById(textId)).getText().toString().trim());
        }
        return texts;
    }

    /** the row at the position, scrolled to */
    static View row(RecyclerView list, int position) {
        View row = laidOut(list, position);
        // The position is named in the message when laidOut found no view holder.
        assertNotNull("row " + position + " is not laid out", row);
        return row;
    }

    /**
     * Scrolls inside each poll, because a scroll only lays out rows on a later pass. The supplier
     * gives "gone" once the position is at or beyond the current item count, and otherwise the
     * holder, which stays null until the row is laid out. For example, after a search leaves 1
     * item, position 3 yields "gone" and the result is null.
     */
    private static View laidOut(RecyclerView list, int position) {
        // the list may change meanwhile (a search result): no wait for a row that is gone
        Object found = SignedInApp.waitFor(() -> {
            list.scrollToPosition(position);
            return position >= list.getAdapter().getItemCount() ? "gone" : list.findViewHolderForAdapterPosition(position);
        });
        // Both "gone" and a null result from waitFor fall through to null.
        return found instanceof RecyclerView.ViewHolder ? ((RecyclerView.ViewHolder) found).itemView : null;
    }

    /** a finger's tap (down, up) on the row at the position: lists that listen with RecyclerItemClickListener */
    static void touchRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The touch lands in the middle of the row. getX and getY are relative to the list, which
        // matches the coordinates the list's dispatchTouchEvent takes.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up follows 40 ms later, so the gesture
        // reads as a short press at one point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs anything the tap posted, such as starting an activity,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the view with the id under the root that reacts to a tap */
    static View tappable(View root, int id) {
        // A view with the id but no click listener is skipped, and the search goes on into its
        // children.
        if (root.getId() == id && root.hasOnClickListeners()) {
            return root;
        }
        // The search goes depth-first in child order and the first match wins; null is returned
        // when nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = tappable(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shownText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view holding the text is checked for being shown. findViewsWithText
        // matches the text as a case-insensitive substring.
        return !found.isEmpty() && found.get(0).isShown();
    }

    private static String nameAt(RecyclerView list, int position) {
        // Reads the textView_name id, which differs from the participantName id used by the
        // colleagues rows.
        return ((TextView) row(list, position).findViewById(R.id.textView_name)).getText().toString();
    }
}
