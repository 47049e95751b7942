/*
 * Runs the events screens end to end under Robolectric against one test API server shared by the
 * class. A test signs in, opens the Events tile, waits for the category tabs and event rows to
 * load, and then follows taps from the list to the detail, the tickets, My events and the archive.
 * Each test checks what the screens show and also what the server recorded, by reading RSVPs and
 * seat counts from server.events. Loads finish at unknown times, so the helpers poll with
 * SignedInApp.waitFor, which gets null until the expected view state appears. They also idle the
 * main looper before reading texts, so that queued UI updates have been applied.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.fragment.EventsCategoriesFragment;
import standin.ApiServer;

/** Job 18: events by category, RSVP going / not going with my events and the device calendar, tickets and their seats, the archive. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * One server serves the whole class; it is created before the first test and stopped after the
     * last.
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
    public void rsvpListsTheEventInMyEventsAndTheCalendar() throws Exception {
        // Runs before the app opens so that calendar permission is granted and the single calendar
        // row (id 7) exists when the RSVP later looks for a calendar to insert into.
        deviceCalendar();
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        Fragment screen = SignedInApp.openTile(main, 0, "Events");
        // The message is the fragment's string form, so a failure shows which screen opened
        // instead.
        assertTrue(String.valueOf(screen), screen instanceof EventsCategoriesFragment);
        CategoriesViewPagerAdapter tabs = categories(screen);
        assertEquals("Company", tabs.getPageTitle(0));
        assertEquals("Social", tabs.getPageTitle(1));
        // waitFor retries rows until the Company tab lists Product launch, so Town hall's presence
        // and the past Hackathon 2026's absence are judged on a loaded list.
        List<String> company = SignedInApp.waitFor(() -> rows(tabs.getItem(0).getView(), "Product launch"));
        assertTrue(company.toString(), company.contains("Town hall"));
        assertFalse(company.toString(), company.contains("Hackathon 2026"));

        SignedInApp.tap(tabs.getItem(0).getView(), "Town hall");
        Intent detailIntent = SignedInApp.assertStarted(EventDetailsActivity.class, main);
        // assertStarted only hands back the intent; Robolectric does not launch started
        // activities, so each next screen is built from its intent here.
        EventDetailsActivity detail = Robolectric.buildActivity(EventDetailsActivity.class, detailIntent).setup().get();
        assertEquals("Town hall", text(detail, R.id.textField_event_name));
        assertEquals("0 attending", text(detail, R.id.textView_event_attendees));
        // shown returning null means no view under the content root displays the
        // join-the-discussion text.
        assertNull(SignedInApp.shown(detail.findViewById(android.R.id.content), detail.getString(R.string.join_the_discussion)));

        // going: the stand-in keeps it, the screen counts it and offers the calendar
        detail.findViewById(R.id.btn_attending).performClick();
        // Going brings up a confirm dialog about adding to the calendar, and the positive answer
        // lets the insert go ahead. After it, the server, the counter, the selected button, the
        // insert statement and the toast are checked in turn.
        answer(detail.getString(R.string.entity__ask_calendar_add), DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes", server.events.getRsvp("alice@acme.example", "1201"));
        assertEquals("1 attending", text(detail, R.id.textView_event_attendees));
        assertTrue(detail.findViewById(R.id.btn_attending).isSelected());
        // The first insert recorded on the shadow resolver must target the events URI, and its
        // CALENDAR_ID must equal the 7 that deviceCalendar registered.
        ShadowContentResolver.InsertStatement insert = shadowOf(detail.getContentResolver()).getInsertStatements().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("Town hall", values.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1935478800000L, (long) values.getAsLong(CalendarContract.Events.DTSTART));
        // PT2H is the duration string for two hours, matching the 09:00 to 11:00 slot checked
        // below through occurrences.
        assertEquals("PT2H", values.getAsString(CalendarContract.Events.DURATION));
        assertEquals(7, (int) values.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        assertEquals(detail.getString(R.string.event_added_successfully), ShadowToast.getTextOfLatestToast());

        // The My events link is on the categories fragment, so the tap goes to screen's view and
        // the started intent is read from main.
        SignedInApp.tap(screen.getView(), detail.getString(R.string.my_events));
        MyEventsActivity mine = Robolectric.buildActivity(MyEventsActivity.class, SignedInApp.assertStarted(MyEventsActivity.class, main)).setup().get();
        // Only a non-null result matters: the list must come to include Town hall after the RSVP.
        assertTrue(SignedInApp.waitFor(() -> rows(mine.findViewById(R.id.recyclerView_main_list), "Town hall")) != null);
        // a touch on the row's title opens the event, which shows when it takes place
        assertTrue(occurrences(open(mine, "Town hall")).contains(time("2031-05-02 09:00", "2031-05-02 11:00")));

        // the archive holds the events whose dates have passed
        SignedInApp.tap(mine.findViewById(R.id.layout_upper_tab), detail.getString(R.string.archived_events));
        ArchivedEventsActivity archive = Robolectric.buildActivity(ArchivedEventsActivity.class,
                SignedInApp.assertStarted(ArchivedEventsActivity.class, mine)).setup().get();
        // Waits for a known past event before judging the list, so Town hall's absence cannot come
        // from a list that has not loaded yet.
        List<String> past = SignedInApp.waitFor(() -> rows(archive.findViewById(R.id.recyclerView_main_list), "Winter party 2025"));
        assertTrue(past.toString(), past.contains("Hackathon 2026") && !past.contains("Town hall"));

        // not going: the stand-in keeps it, the calendar entry goes, my events no longer lists it
        detail.findViewById(R.id.btn_not_interested).performClick();
        // Not going asks whether to remove the calendar entry, and the positive answer must delete
        // a URI under the events content URI.
        answer(detail.getString(R.string.entity__ask_calendar_remove), DialogInterface.BUTTON_POSITIVE);
        assertEquals("no", server.events.getRsvp("alice@acme.example", "1201"));
        assertEquals("0 attending", text(detail, R.id.textView_event_attendees));
        // Only the prefix is compared, so any row id after the slash passes.
        assertTrue(shadowOf(detail.getContentResolver()).getDeletedUris().get(0).toString().startsWith(CalendarContract.Events.CONTENT_URI + "/"));
        assertEquals(detail.getString(R.string.event_removed_successfully), ShadowToast.getTextOfLatestToast());
        SignedInApp.tap(screen.getView(), detail.getString(R.string.my_events));
        MyEventsActivity mineAgain = Robolectric.buildActivity(MyEventsActivity.class, SignedInApp.assertStarted(MyEventsActivity.class, main)).setup().get();
        // settle waits for pending server work, so the list has loaded. Polling with waitFor
        // cannot be used here because Town hall is also absent before loading ends.
        StandInServer.settle();
        assertFalse(SignedInApp.shownTexts(mineAgain.findViewById(R.id.recyclerView_main_list)).contains("Town hall"));
    }

    @Test
    public void ticketsKeepTheirSeatsAndSoldOutIsRefused() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        Fragment screen = SignedInApp.openTile(main, 0, "Events");
        CategoriesViewPagerAdapter tabs = categories(screen);
        ((ViewPager) screen.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        SignedInApp.waitFor(() -> rows(tabs.getItem(1).getView(), "Summer gala"));
        SignedInApp.tap(tabs.getItem(1).getView(), "Summer gala");
        EventDetailsActivity detail = Robolectric.buildActivity(EventDetailsActivity.class,
                SignedInApp.assertStarted(EventDetailsActivity.class, main)).setup().get();
        // The price line names each ticket type; only the VIP entry is checked.
        assertTrue(text(detail, R.id.textView_tickets_price).contains("VIP USD 80"));

        // On this event Going does not RSVP directly but starts the ticket screen. Its intent is
        // kept so the result can be delivered back later.
        detail.findViewById(R.id.btn_attending).performClick();
        Intent ticketsIntent = SignedInApp.assertStarted(ReserveTicketsActivity.class, detail);
        ReserveTicketsActivity tickets = Robolectric.buildActivity(ReserveTicketsActivity.class, ticketsIntent).setup().get();
        ListView list = tickets.findViewById(R.id.listView_tickets);

        // the one VIP seat is taken: refused with the stand-in's message, the user stays
        pick(list, "VIP");
        tickets.findViewById(R.id.btn_confirm).performClick();
        // The refusal is a framework AlertDialog carrying the server's message word for word. The
        // ticket screen stays open and no RSVP is stored.
        AlertDialog refusal = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The VIP tickets are sold out", shadowOf(refusal).getMessage().toString());
        assertFalse(tickets.isFinishing());
        assertNull(server.events.getRsvp("alice@acme.example", "1203"));
        // Dismisses the refusal so the same screen can try another ticket type.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pick(list, "Standard");
        tickets.findViewById(R.id.btn_confirm).performClick();
        assertTrue(SignedInApp.waitFor(tickets::isFinishing));
        assertEquals("yes", server.events.getRsvp("alice@acme.example", "1203"));
        // After one reservation one ticket type has 49 seats left, while the other, sold out,
        // still has 0.
        assertEquals(49, server.events.getSeatsLeft("1203", "1"));
        assertEquals(0, server.events.getSeatsLeft("1203", "2"));

        // the detail takes the reservation back from the ticket screen
        shadowOf(detail).receiveResult(ticketsIntent, shadowOf(tickets).getResultCode(), shadowOf(tickets).getResultIntent());
        assertEquals("2 attending", text(detail, R.id.textView_event_attendees));
        assertTrue(detail.findViewById(R.id.btn_attending).isSelected());
    }

    @Test
    public void aTwoDayEventListsARowOnEachOfItsDays() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        Fragment screen = SignedInApp.openTile(main, 0, "Events");
        SignedInApp.tap(screen.getView(), main.getString(R.string.my_events));
        MyEventsActivity mine = Robolectric.buildActivity(MyEventsActivity.class, SignedInApp.assertStarted(MyEventsActivity.class, main)).setup().get();
        // Each expected entry is the date bar and starting hour joined by a space, which is how
        // days builds them. shown formats both from UTC in the row's pattern. The second day's row
        // comes first.
        assertEquals(Arrays.asList(shown("2031-09-16 09:00"), shown("2031-09-15 09:00")),
                SignedInApp.waitFor(() -> days(mine.findViewById(R.id.recyclerView_main_list), "Team offsite")));
        // The detail's occurrence line covers the whole span, 15 Sep 09:00 to 16 Sep 17:00. time
        // formats only the hours, so only the hour line is compared.
        assertTrue(occurrences(open(mine, "Team offsite")).contains(time("2031-09-15 09:00", "2031-09-16 17:00")));

        SignedInApp.tap(mine.findViewById(R.id.layout_upper_tab), main.getString(R.string.archived_events));
        ArchivedEventsActivity archive = Robolectric.buildActivity(ArchivedEventsActivity.class,
                SignedInApp.assertStarted(ArchivedEventsActivity.class, mine)).setup().get();
        // The past two-day event shows in the archive the same way: two rows, later day first.
        assertEquals(Arrays.asList(shown("2026-03-10 09:00"), shown("2026-03-09 09:00")),
                SignedInApp.waitFor(() -> days(archive.findViewById(R.id.recyclerView_main_list), "Hackathon 2026")));
        assertTrue(occurrences(open(archive, "Hackathon 2026")).contains(time("2026-03-09 09:00", "2026-03-10 18:00")));
    }

    /** taps the title of the event's row in my events (or the archive); the event's detail it opens */
    private static EventDetailsActivity open(android.app.Activity list, String title) {
        // Any activity that has recyclerView_main_list works here, so this serves both My events
        // and the archive; the detail intent is read from that activity.
        SignedInApp.tap(list.findViewById(R.id.recyclerView_main_list), title);
        return Robolectric.buildActivity(EventDetailsActivity.class, SignedInApp.assertStarted(EventDetailsActivity.class, list)).setup().get();
    }

    /** the texts the detail shows for the event's dates: each occurrence's date, time and location */
    private static List<String> occurrences(EventDetailsActivity detail) {
        // Idles the main looper so the detail's pending work, such as filling the occurrence list,
        // has run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return SignedInApp.shownTexts(detail.findViewById(R.id.listView_occurences));
    }

    /** the detail's time line for an occurrence from start to end (UTC) */
    private static String time(String start, String end) {
        // Formats both ends with h:mm a in the default zone and locale, and places them in
        // time_from_v1_to_v2 as the detail does.
        return RuntimeEnvironment.getApplication().getString(R.string.time_from_v1_to_v2, shown(start, "h:mm a"), shown(end, "h:mm a"));
    }

    /** the day (its date bar) and starting hour of each row of the event in the list, once it lists the event; null before */
    private static List<String> days(android.view.ViewGroup list, String title) {
        List<String> days = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A date bar that is not shown adds an empty day, so that row's entry is a space
            // followed by the hour.
            TextView day = row.findViewById(R.id.textView_date_bar);
            if (title.contentEquals(((TextView) row.findViewById(R.id.textView_event_title)).getText())) {
                days.add((day.isShown() ? day.getText() : "") + " " + ((TextView) row.findViewById(R.id.textView_starting_hour)).getText());
            }
        }
        // Returns null rather than an empty list, so waitFor keeps polling until the event's rows
        // appear.
        return days.isEmpty() ? null : days;
    }

    /** the stand-in's time (UTC) as a row shows it on this device */
    private static String shown(String utc) {
        return shown(utc, "MMM dd, yyyy h:mm a");
    }

    private static String shown(String utc, String pattern) {
        // Turns the space into T to get an ISO local date-time, so 2031-05-02 09:00 becomes
        // 2031-05-02T09:00. That time is read as UTC and then formatted in the default time zone,
        // as the device would show it.
        Date time = Date.from(LocalDateTime.parse(utc.replace(' ', 'T')).toInstant(ZoneOffset.UTC));
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    /** the device has a calendar and the app may use it */
    static void deviceCalendar() {
        // Granting both read and write lets the app's calendar query and its insert or delete run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME));
        // A single calendar with id 7, whose account name is the test user's address; the insert
        // is expected to use this id.
        calendars.setResults(new Object[][] {{7, "alice@acme.example"}});
        // Every query on the Calendars content URI now returns this cursor.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
    }

    /** the category pager of the events screen once the stand-in's categories are in */
    static CategoriesViewPagerAdapter categories(Fragment screen) {
        ViewPager pager = screen.getView().findViewById(R.id.viewpager);
        // Gets null until the adapter has more than one page, so both category tabs are present
        // before the caller reads them.
        return SignedInApp.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1 ? (CategoriesViewPagerAdapter) pager.getAdapter() : null);
    }

    /** the titles of the event rows the list shows, once it shows the one expected; null before */
    static List<String> rows(View list, String expected) {
        // A tab's fragment may have no view yet; null keeps waitFor polling.
        if (list == null) {
            return null;
        }
        List<String> titles = new java.util.ArrayList<>();
        collect(list, titles);
        // Returns all titles only once the expected one is among them, so callers check other
        // titles against a list known to be loaded.
        return titles.contains(expected) ? titles : null;
    }

    private static void collect(View view, List<String> titles) {
        // Only shown title views count, so titles in hidden rows or under hidden ancestors are
        // left out.
        if ((view.getId() == R.id.textView_event_title) && view.isShown()) {
            titles.add(((TextView) view).getText().toString());
        }
        // Walks depth first, so the titles come out in layout order.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    private static String text(android.app.Activity screen, int id) {
        // Idles first so that text set by queued main-thread work is read; trim drops surrounding
        // spaces.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    /** waits for the dialog asking so (the screen's support-library AlertDialog) and presses its button */
    static void answer(String question, int button) {
        // Polls the latest dialog until it is a showing support-library AlertDialog whose message
        // equals the question. Any earlier or different dialog gives null and is waited past.
        android.support.v7.app.AlertDialog dialog = SignedInApp.waitFor(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof android.support.v7.app.AlertDialog && latest.isShowing()
                    && question.equals(((TextView) latest.findViewById(android.R.id.message)).getText().toString())
                    ? (android.support.v7.app.AlertDialog) latest : null;
        });
        assertNotNull("no dialog \"" + question + "\"", dialog);
        // Clicks the chosen button, then idles so the click's main-thread effects are processed
        // before the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps the row of the list that shows the text */
    private static void pick(ListView list, String text) {
        // Idles so the list has laid out its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.shownTexts(list.getChildAt(i)).contains(text)) {
                // Only attached children are searched. Index i is used both as the child index and
                // as the adapter position, which holds while the first row is child 0.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // The failure lists the shown texts so a missing or renamed row is easy to see.
        throw new AssertionError("no row \"" + text + "\" in " + SignedInApp.shownTexts(list));
    }
}
