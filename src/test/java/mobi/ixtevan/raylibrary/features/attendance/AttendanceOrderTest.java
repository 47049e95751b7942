/*
 * Checks the rule that an automatic check-out arriving after a manual one is refused by the server
 * with 409 and kept in the app's pending queue. The test reuses AttendanceCheckinTest's helpers to
 * enter the geofence, check out by hand, and then leave the geofence. It reads the outcome both
 * from the server's events and from AttendanceManager's singleton state. The server is started
 * once for the class.
 */
package mobi.ixtevan.raylibrary.features.attendance;

import static mobi.ixtevan.raylibrary.features.attendance.AttendanceCheckinTest.crossGeofence;
import static mobi.ixtevan.raylibrary.features.attendance.AttendanceCheckinTest.tapRightButton;
import static mobi.ixtevan.raylibrary.features.attendance.AttendanceCheckinTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gms.location.Geofence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.features.attendance.management.AttendanceManager;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceFragment;
import standin.ApiServer;

/** The check-in/check-out order rule: a check-out after the member has checked out is refused by the stand-in (409). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceOrderTest {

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
    public void leavingAfterCheckingOutByHandIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        SignedInApp.tapTile(main, "Attendance");
        AttendanceFragment attendance = (AttendanceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Member 2 starts with no events, so entering the geofence records exactly one.
        crossGeofence("71", Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(2).size() == 1));
        assertTrue(SignedInApp.waitFor(() -> today(attendance).weekRowArrived.getText().toString().matches("\\d?\\d:\\d\\d")));
        tapRightButton(attendance);
        // The tap after the automatic check-in sends a manual check-out, which becomes the second
        // event.
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(2).size() == 2));

        // the automatic check-out on leaving comes after the one by hand: the stand-in refuses it (409), it stays pending
        crossGeofence("71", Geofence.GEOFENCE_TRANSITION_EXIT);
        // The refusal shows up as the singleton's syncing state turning to SYNCING_FAILED; the
        // test waits for this rather than for a server change.
        assertTrue(SignedInApp.waitFor(() -> AttendanceManager.getInstance().getSyncingState() == AttendanceManager.SyncingState.SYNCING_FAILED));
        // The server still holds only two events, so the refused check-out was not stored.
        assertEquals(2, server.attendance.getEvents(2).size());
        // Exactly one event is left in the app's pending cache: the check-out sent on leaving.
        assertEquals(1, AttendanceManager.getInstance().getCachedPendingEvents(RuntimeEnvironment.getApplication()).size());
    }
}
