package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.fragment.BookingCategoriesFragment;
import standin.ApiServer;
import standin.BookingsApi;

/** Job 26: meeting-room booking from the "Meeting rooms" tile: search, a room's free half hours, booking, my bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * The signed-in account for every test, always used with the password "alice-pass-1".
     */
    private static final String ALICE = "alice@acme.example";
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    /**
     * One server is shared by all the tests, so bookings pile up across them; that is why the
     * assertions read the last entries of the account's list instead of fixed indexes.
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
    public void searchShowsFreeRoomsAndBookingIsApprovedOrPending() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View rooms = openRooms(main);
        // The search asks for capacity 4, tomorrow, from 10:00 to 11:00.
        search(rooms, "4", TOMORROW, "10:00", "11:00");
        // the Cedar room is taken then: the Olive room (meeting rooms) and the Board room (board rooms) are free
        ViewPager pager = rooms.findViewById(R.id.viewpager);
        // The adapter count is the number of category pages; here there are two, one for each room
        // type that has a free room.
        assertEquals(2, pager.getAdapter().getCount());
        assertNull(SignedInApp.shown(rooms, "Cedar room"));

        Activity olive = openRoom(main, rooms, "Olive room");
        // a new booking shows the searched window and the booking controls only
        View screen = olive.findViewById(android.R.id.content);
        // at(10) is in seconds, so it is multiplied by 1000 for Date's milliseconds; the pattern
        // gives the short day name, the day, the short month and the year, joined by " - ".
        String tomorrow = new java.text.SimpleDateFormat("EEE d - MMM - yyyy").format(new java.util.Date(at(10) * 1000));
        assertNotNull(SignedInApp.shown(screen, tomorrow + " | 10:00 AM To 11:00 AM"));
        assertTrue(olive.findViewById(R.id.btn_book_room).isShown());
        assertTrue(olive.findViewById(R.id.editText_meeting_title).isShown());
        assertNull(SignedInApp.shown(screen, "Edit booking"));
        assertNull(SignedInApp.shown(screen, "Add to calendar"));
        assertNull(SignedInApp.shown(screen, "Cancel booking"));
        ((EditText) olive.findViewById(R.id.editText_meeting_title)).setText("Design review");
        Activity done = book(olive);
        assertEquals("Booking successful", text(done, R.id.textView_first_text));
        assertEquals(View.GONE, done.findViewById(R.id.textView_second_text).getVisibility());

        // Page 1 is the second category; settle waits for any requests the page switch sends.
        pager.setCurrentItem(1);
        StandInServer.settle();
        Activity board = openRoom(main, rooms, "Board room");
        // the board room asks for its type and option
        assertNotNull(SignedInApp.shown(board.findViewById(android.R.id.content), "Type*"));
        assertNotNull(SignedInApp.shown(board.findViewById(android.R.id.content), "Options*"));
        ((EditText) board.findViewById(R.id.editText_meeting_title)).setText("Client pitch");
        board.findViewById(R.id.editText_type).performClick();
        // The type field started an options screen for result, and pick returns that screen's
        // result to the board room screen.
        pick(board, "With clients");
        done = book(board);
        assertEquals("Booking requested", text(done, R.id.textView_first_text));
        assertEquals("Your booking is pending approval", text(done, R.id.textView_second_text));

        List<BookingsApi.Booking> mine = server.bookings.getBookings(ALICE);
        BookingsApi.Booking pitch = mine.get(mine.size() - 1);
        assertEquals("Client pitch", pitch.title);
        assertEquals("pending", pitch.status);
        // The chosen "With clients" type reaches the server as id "42", and its start is tomorrow
        // at 10:00, as searched.
        assertEquals("42", pitch.typeId);
        assertEquals(at(10), pitch.start);
        // The entry before last is the Olive room booking made earlier in this test, which went
        // straight to approved.
        assertEquals("approved", mine.get(mine.size() - 2).status);
    }

    @Test
    public void slotTakenMeanwhileIsRefused() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View rooms = openRooms(main);
        search(rooms, "4", TOMORROW, "15:00", "16:00");
        Activity olive = openRoom(main, rooms, "Olive room");
        ((EditText) olive.findViewById(R.id.editText_meeting_title)).setText("Hiring sync");
        // Room 2 is the Olive room, the same numbering as in the half-hour test. It is booked on
        // the server after its screen was opened but before Book is tapped, so the app's booking
        // request meets a clash.
        server.bookings.book("omar@acme.example", 2, at(15), at(16));

        olive.findViewById(R.id.btn_book_room).performClick();
        StandInServer.settle();
        // The refusal is read from the most recent alert dialog.
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Someone else booked this room for that time. Please pick another time.", shadowOf(dialog).getMessage().toString());
        // No confirmation screen is started when the booking is refused.
        assertNull(shadowOf(olive).getNextStartedActivity());
    }

    @Test
    public void halfHourSearchAsksForThatWindow() throws Exception {
        // in three days the Cedar room is taken until 3:30 PM, the Olive room from 4:30 PM, the Board room from 4:00 PM
        LocalDate day = LocalDate.now().plusDays(3);
        // Each booking covers half an hour; epoch turns the day and an "HH:mm" time into seconds
        // in the system zone.
        server.bookings.book("omar@acme.example", 1, epoch(day, "15:00"), epoch(day, "15:30"));
        server.bookings.book("omar@acme.example", 2, epoch(day, "16:30"), epoch(day, "17:00"));
        server.bookings.book("omar@acme.example", 3, epoch(day, "16:00"), epoch(day, "16:30"));
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View rooms = openRooms(main);
        // The window 15:30 to 16:30 touches the end of the Cedar booking and the start of the
        // Olive booking but overlaps none of them, while the Board room's 16:00 to 16:30 booking
        // falls inside it.
        search(rooms, "12", day, "15:30", "16:30");
        // no room for 12 is free then; the image beside the capacity clears it and searches again
        assertNotNull(SignedInApp.waitFor(() -> SignedInApp.shown(rooms, "No items available")));
        View capacity = rooms.findViewById(R.id.editText_capacity);
        View clear = rooms.findViewById(R.id.capacity_clear_button);
        int[] field = new int[2];
        int[] image = new int[2];
        capacity.getLocationInWindow(field);
        clear.getLocationInWindow(image);
        // The image's left edge is at or past the field's right edge, and its top and bottom lie
        // within the field's vertical band.
        assertTrue(image[0] >= field[0] + capacity.getWidth() && image[1] >= field[1] && image[1] + clear.getHeight() <= field[1] + capacity.getHeight());
        SignedInApp.tap(clear);
        StandInServer.settle();
        // With the capacity cleared, only one category page is left for this window.
        assertEquals(1, ((ViewPager) rooms.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertNotNull(SignedInApp.waitFor(() -> SignedInApp.shown(rooms, "Olive room")));

        // the projector is free then too
        SignedInApp.tap(rooms, "Select amenities");
        pick(main, "Projector");
        StandInServer.settle();
        // trim ignores any spaces around the chosen amenity in the label.
        assertEquals("Projector", ((TextView) rooms.findViewById(R.id.textView_choose_amenities)).getText().toString().trim());
        assertNotNull(SignedInApp.waitFor(() -> SignedInApp.shown(rooms, "Olive room")));

        Activity cedar = openRoom(main, rooms, "Cedar room");
        String date = new java.text.SimpleDateFormat("EEE d - MMM - yyyy").format(new java.util.Date(epoch(day, "15:30") * 1000));
        // The searched 15:30 to 16:30 window is shown in 12-hour form on the Cedar room screen.
        assertNotNull(SignedInApp.shown(cedar.findViewById(android.R.id.content), date + " | 3:30 PM To 4:30 PM"));
        ((EditText) cedar.findViewById(R.id.editText_meeting_title)).setText("Standup");
        book(cedar);
        List<BookingsApi.Booking> mine = server.bookings.getBookings(ALICE);
        // The half-hour start and end reach the server exactly as searched.
        assertEquals(epoch(day, "15:30"), mine.get(mine.size() - 1).start);
        assertEquals(epoch(day, "16:30"), mine.get(mine.size() - 1).end);
    }

    @Test
    public void startIsTheTimeTheMinuteWheelShows() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View rooms = openRooms(main);
        SignedInApp.tap(rooms, "Filter");
        TimePicker picker = rooms.findViewById(R.id.timepicker_start);
        // The minute wheel is the platform's internal NumberPicker, found by its resource name in
        // the android package, because TimePicker has no accessor for it.
        NumberPicker minutes = picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
        // the minute wheel wraps round 00, 30, 00, 30: its second 00 and last 30 are the same minutes
        String[] shown = {"11:00 AM", "11:30 AM"};
        // Positions 2 and 3 are the wheel's second "00" and "30", and position - 2 picks the
        // expected label: 2 gives "11:00 AM" and 3 gives "11:30 AM".
        for (int position = 2; position <= 3; position++) {
            SignedInApp.tap(rooms.findViewById(R.id.textView_start_time));
            // setCurrentHour takes the 24-hour value, so 11 is the morning hour.
            picker.setCurrentHour(11);
            minutes.setValue(position);
            SignedInApp.tap(rooms, "Set start time");
            StandInServer.settle();
            assertEquals(shown[position - 2], ((TextView) rooms.findViewById(R.id.textView_start_time)).getText().toString());
        }
    }

    @Test
    public void roomShowsItsFreeHalfHoursOfTheDay() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View rooms = openRooms(main);
        Activity cedar = openRoom(main, rooms, "Cedar room");
        cedar.findViewById(R.id.textView_date).performClick();
        setDate(TOMORROW);
        StandInServer.settle();

        assertNotNull(SignedInApp.shown(cedar.findViewById(android.R.id.content), "Time*"));
        View slots = cedar.findViewById(R.id.recyclerView_time);
        // 08:00 to 18:00 by half hours; Omar's 10:00-11:00 booking takes two of them
        assertEquals(20, ((android.support.v7.widget.RecyclerView) slots).getAdapter().getItemCount());
        assertFalse(SignedInApp.shown(slots, "10:00").hasOnClickListeners());
        assertFalse(SignedInApp.shown(slots, "10:30").hasOnClickListeners());
        // Tapping two slots in a row, 11:00 and 11:30, makes a booking that covers 11:00 to 12:00.
        SignedInApp.tap(slots, "11:00");
        SignedInApp.tap(slots, "11:30");
        ((EditText) cedar.findViewById(R.id.editText_meeting_title)).setText("Planning");
        assertEquals("Booking successful", text(book(cedar), R.id.textView_first_text));

        List<BookingsApi.Booking> mine = server.bookings.getBookings(ALICE);
        assertEquals(at(11), mine.get(mine.size() - 1).start);
        assertEquals(at(12), mine.get(mine.size() - 1).end);
    }

    @Test
    public void myBookingIsAddedToCalendarEditedAndCanceled() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, ALICE, "alice-pass-1");
        View rooms = openRooms(main);
        SignedInApp.tap(rooms, "My bookings");
        // The tap started MyBookingsActivity from main; the screen is built from that intent, and
        // its controller is kept so it can be paused and resumed later.
        ActivityController<MyBookingsActivity> screen = Robolectric.buildActivity(MyBookingsActivity.class,
                SignedInApp.assertStarted(MyBookingsActivity.class, main)).setup();
        Activity mine = screen.get();
        // Idling delivers the work the screen posted while it was set up.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // the rows show the room and the day: Alice's Olive room booking is the one in two days
        String inTwoDays = new java.text.SimpleDateFormat("MMM d, yyyy").format(new java.util.Date(day(2, 9) * 1000));
        // openRoom also works on this list: it scrolls the RecyclerView down until the row for
        // that date is shown.
        Activity roadmap = openRoom(mine, mine.findViewById(R.id.recyclerView_upcomings), inTwoDays);
        // the calendar button shows in the RAY FOR WORKPLACES build only (postGUI); its handler, as that build runs it
        roadmap.findViewById(R.id.btn_add_to_calendar).performClick();
        Intent calendar = shadowOf(roadmap).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Roadmap", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The event's start is given in milliseconds, so the seconds are multiplied by 1000.
        assertEquals(day(2, 9) * 1000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // an upcoming booking shows its details and Edit booking, which opens the fields with Cancel booking
        View shown = roadmap.findViewById(android.R.id.content);
        assertNotNull(SignedInApp.shown(shown, "APPROVED"));
        assertFalse(roadmap.findViewById(R.id.btn_book_room).isShown());
        assertNull(SignedInApp.shown(shown, "Cancel booking"));
        SignedInApp.tap(shown, "Edit booking");
        assertNull(SignedInApp.shown(shown, "APPROVED"));
        ((EditText) roadmap.findViewById(R.id.editText_meeting_title)).setText("Roadmap 2027");
        SignedInApp.tap(shown, "Save changes");
        StandInServer.settle();
        assertTrue(roadmap.isFinishing());
        BookingsApi.Booking booking = server.bookings.getBookings(ALICE).get(0);
        assertEquals("Roadmap 2027", booking.title);

        // Pausing and resuming the screen cycles it before the row is opened again.
        screen.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Activity edited = openRoom(mine, mine.findViewById(R.id.recyclerView_upcomings), inTwoDays);
        SignedInApp.tap(edited.findViewById(android.R.id.content), "Edit booking");
        SignedInApp.tap(edited.findViewById(android.R.id.content), "Cancel booking");
        StandInServer.settle();
        assertTrue(edited.isFinishing());
        assertEquals("canceled", booking.status);

        // the canceled booking is in the history, with the past one
        SignedInApp.tap(mine.findViewById(R.id.tabs), "History");
        StandInServer.settle();
        View history = mine.findViewById(R.id.recyclerView_history);
        assertNotNull(SignedInApp.shown(history, "Canceled"));
        // The Cedar room row is the past booking that sits next to the canceled one.
        assertNotNull(SignedInApp.shown(history, "Cedar room"));
    }

    // steps

    private static View openRooms(MainActivity main) throws Exception {
        // Item 0 of the pager adapter is the first tab's fragment, where the "Meeting rooms" tile
        // is found.
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        SignedInApp.tap(tabs.getItem(0).getView(), "Meeting rooms");
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tile puts a BookingCategoriesFragment into the container, and its view is what every
        // later step searches.
        assertTrue(screen instanceof BookingCategoriesFragment);
        StandInServer.settle();
        return screen.getView();
    }

    /** filters by capacity, the day and the times ("15:30") */
    private static void search(View rooms, String capacity, LocalDate day, String from, String to) throws Exception {
        SignedInApp.tap(rooms, "Filter");
        SignedInApp.tap(rooms, "Capacity");
        // The capacity is typed, and Enter is used to confirm it.
        SignedInApp.typeAndEnter(rooms.findViewById(R.id.editText_capacity), capacity);
        SignedInApp.tap(rooms, "Select date");
        setDate(day);
        SignedInApp.tap(rooms, "Start");
        setTime(rooms.findViewById(R.id.timepicker_start), from);
        SignedInApp.tap(rooms, "Set start time");
        // the end shows half an hour after the start until it is set
        SignedInApp.tap(rooms.findViewById(R.id.textView_end_time));
        setTime(rooms.findViewById(R.id.timepicker_end), to);
        SignedInApp.tap(rooms, "Set end time");
        StandInServer.settle();
    }

    /** turns the picker's hour spinner and its minute spinner (00 or 30) to the time */
    private static void setTime(TimePicker picker, String time) {
        // The hour is taken in 24-hour form, so "15:30" sets 15.
        picker.setCurrentHour(LocalTime.parse(time).getHour());
        NumberPicker minutes = picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
        // The minute is found by its shown value, not its number: "15:30".substring(3) is "30",
        // and its index in the wheel's displayed values becomes the wheel's value.
        minutes.setValue(java.util.Arrays.asList(minutes.getDisplayedValues()).indexOf(time.substring(3)));
    }

    private static void setDate(LocalDate day) {
        // Idling first makes sure the date dialog opened by the tap before this call exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, while java.time counts from 1, so 1 is taken off.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** taps the row (swiping a list down to it) and opens the room screen it starts */
    private static Activity openRoom(Activity from, View list, String name) throws Exception {
        // Whenever the row is not shown yet, the lambda scrolls a RecyclerView down half its
        // height, so each new check looks further down the list.
        SignedInApp.tap(SignedInApp.waitFor(() -> {
            View row = SignedInApp.shown(list, name);
            if (row == null && list instanceof android.support.v7.widget.RecyclerView) {
                list.scrollBy(0, list.getHeight() / 2);
            }
            return row;
        }), name);
        // The started intent is checked to be for MeetingRoomProfileActivity and is then built as
        // that screen.
        Activity room = SignedInApp.start(SignedInApp.assertStarted(MeetingRoomProfileActivity.class, from));
        StandInServer.settle();
        return room;
    }

    /** picks the choice in the options screen the screen started (amenities are ticked, then Done), and hands the result back */
    private static void pick(Activity from, String choice) {
        // The options screen was started for result; the request's intent is kept so it can be
        // paired with the result.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity options = SignedInApp.start(request.intent);
        android.widget.ListView list = options.findViewById(R.id.listView_options);
        SignedInApp.tap(list, choice);
        // the list takes the click once the row's pressed state has shown
        SignedInApp.waitFor(() -> list.getCheckedItemCount() > 0);
        // A single choice needs only the row tap; the Done button is tapped only when it is shown.
        if (options.findViewById(R.id.button_done).isShown()) {
            SignedInApp.tap(options.findViewById(R.id.button_done));
        }
        // The result is handed back by hand, because the options screen was built on its own and
        // not by the calling screen.
        shadowOf(from).receiveResult(request.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
    }

    /** taps Book and opens the confirmation it starts (forgetting the options screens started before, so it waits for that one) */
    private static Activity book(Activity room) throws Exception {
        shadowOf(room).clearNextStartedActivities();
        SignedInApp.tap(room.findViewById(android.R.id.content), "Book");
        StandInServer.settle();
        // The confirmation is found among starts made after the clear above, so an earlier options
        // screen cannot be mistaken for it.
        return SignedInApp.start(SignedInApp.assertStarted(CompletedBookingActivity.class, room));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** tomorrow at the hour, in seconds */
    private static long at(int hour) {
        // For example, at(10) is tomorrow at 10:00 local time, in seconds.
        return day(1, hour);
    }

    private static long day(int days, int hour) {
        // The system zone is the same one the SimpleDateFormat calls in the tests use, so
        // formatting these seconds gives back the same local hour.
        return ZonedDateTime.of(LocalDate.now().plusDays(days), LocalTime.of(hour, 0), ZoneId.systemDefault()).toEpochSecond();
    }

    private static long epoch(LocalDate day, String time) {
        // The time must be in "HH:mm" form for LocalTime.parse, such as "15:30".
        return ZonedDateTime.of(day, LocalTime.parse(time), ZoneId.systemDefault()).toEpochSecond();
    }
}
