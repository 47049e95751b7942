/*
 * Checks the by-hand side of the attendance screen: the week's records as the server provides
 * them, the refusal of a check-in outside the office, and reloading the week after another month
 * and year are picked. openAttendance signs in and waits for the week to fill. rows maps the seven
 * day rows from Sunday to Saturday, and the test reads their arrival, departure and hours cells.
 * Dialogs and fragment transactions are flushed by idling the main looper before the test reads
 * them.
 */
package mobi.ixtevan.raylibrary.features.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceCustomRowView;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceFragment;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import standin.ApiServer;

/** Job 32 (by hand): the week's attendance records from the stand-in, the check-in button's office rule, another month picked. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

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
    public void weekRecordsShownAndAnotherMonthPicked() {
        AttendanceFragment attendance = openAttendance();
        // customRow0 is the header row, holding the column titles rather than a day.
        assertEquals("Arrived", row(attendance, R.id.customRow0).weekRowArrived.getText().toString());
        Calendar today = Calendar.getInstance();
        // Sunday-first index: DAY_OF_WEEK minus SUNDAY (1) gives 0 for Sunday through 6 for
        // Saturday.
        int todayRow = today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), rows(attendance)[todayRow].weekRowNumber.getText().toString());
        assertEquals("-", rows(attendance)[todayRow].weekRowArrived.getText().toString());

        // the domain checks in by hand inside the office only (manual_checkin_mode 1), and no geofence was entered
        ((RayToolbar) attendance.getView().findViewById(R.id.toolbar)).getRightButton().performClick();
        assertEquals("You are not inside the office area", ShadowToast.getTextOfLatestToast());
        // The refused tap sent nothing: member 1 still has the four events the server started
        // with.
        assertEquals(4, server.attendance.getEvents(1).size());

        // November 2026: its first week holds the seeded days (Monday 2 and Tuesday 3)
        attendance.getView().findViewById(R.id.textView_month).performClick();
        // Idling lets the dialog fragment's transaction run, so the picker can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) attendance.getFragmentManager().findFragmentByTag("AttendanceMonthYearPickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_year)).setValue(2026);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_month)).setValue(Calendar.NOVEMBER);
        // The positive button applies the year and month set on the two NumberPickers; the idle
        // that follows lets the screen ask for that month's first week.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 is Monday in the Sunday-first order, and its day number is "2" in the picked
        // month.
        AttendanceCustomRowView monday = rows(attendance)[1];
        // Waits until the Monday arrival cell leaves "-", which shows the picked week's records
        // have arrived.
        assertTrue(SignedInApp.waitFor(() -> !"-".equals(monday.weekRowArrived.getText().toString())));
        assertEquals("2", monday.weekRowNumber.getText().toString());
        assertTrue(monday.weekRowArrived.getText().toString().matches("\\d?\\d:\\d\\d"));
        assertTrue(monday.weekRowLeft.getText().toString().matches("\\d?\\d:\\d\\d"));
        // Hours are shown as "Nhrs Mmin", from the day's arrival and departure.
        assertEquals("8hrs 15min", monday.weekRowHours.getText().toString());
        assertEquals("8hrs 25min", rows(attendance)[2].weekRowHours.getText().toString());
        // Index 3 (Wednesday) has no record, so it keeps "-".
        assertEquals("-", rows(attendance)[3].weekRowArrived.getText().toString());
    }

    /** signs in with the location permission granted and taps the Attendance tile; the screen once its week is loaded */
    private static AttendanceFragment openAttendance() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tapTile(main, "Attendance");
        AttendanceFragment attendance = (AttendanceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // An empty header cell means the view has not been filled yet; once it has text, the week
        // is loaded.
        assertTrue(SignedInApp.waitFor(() -> !"".equals(rows(attendance)[0].weekRowArrived.getText().toString())));
        return attendance;
    }

    private static AttendanceCustomRowView row(AttendanceFragment attendance, int id) {
        return attendance.getView().findViewById(id);
    }

    private static AttendanceCustomRowView[] rows(AttendanceFragment attendance) {
        // The same Sunday-first order as ROWS in AttendanceCheckinTest.
        int[] ids = {R.id.customRow1, R.id.customRow2, R.id.customRow3, R.id.customRow4, R.id.customRow5, R.id.customRow6, R.id.customRow7};
        AttendanceCustomRowView[] rows = new AttendanceCustomRowView[7];
        for (int i = 0; i < 7; i++) {
            rows[i] = row(attendance, ids[i]);
        }
        return rows;
    }
}
