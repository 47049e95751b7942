package mobi.ixtevan.raylibrary.features.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import com.google.android.gms.location.Geofence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.data.location.geofencing.receivers.GeofenceBroadcastReceiver;
import mobi.ixtevan.raylibrary.data.location.geofencing.receivers.GeofenceTransitionIntentService;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceCustomRowView;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceFragment;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import standin.ApiServer;
import standin.AttendanceApi;

/** Jobs 32-33: entering the office's geofence checks in automatically; then check out and check in again by hand. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCheckinTest {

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
    public void geofenceEntryChecksInThenOutAndInByHand() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tapTile(main, "Attendance");
        AttendanceFragment attendance = (AttendanceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        AttendanceCustomRowView today = today(attendance);
        assertTrue(SignedInApp.waitFor(() -> "-".equals(today.weekRowArrived.getText().toString())));

        crossGeofence("71", Geofence.GEOFENCE_TRANSITION_ENTER);
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(1).size() == 5));
        AttendanceApi.Event auto = server.attendance.getEvents(1).get(4);
        assertEquals(AttendanceApi.CHECK_IN, auto.type);
        assertEquals("geofence", auto.mode);
        assertEquals("71", auto.geofenceId);
        assertTrue(SignedInApp.waitFor(() -> today.weekRowArrived.getText().toString().matches("\\d?\\d:\\d\\d")));

        // the screen now offers the check-out; by hand, then the check-in again (the geofence was entered)
        tapRightButton(attendance);
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(1).size() == 6));
        assertEquals(AttendanceApi.CHECK_OUT, server.attendance.getEvents(1).get(5).type);
        assertEquals("manual", server.attendance.getEvents(1).get(5).mode);
        assertTrue(SignedInApp.waitFor(() -> today.weekRowLeft.getText().toString().matches("\\d?\\d:\\d\\d")));

        tapRightButton(attendance);
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(1).size() == 7));
        assertEquals(AttendanceApi.CHECK_IN, server.attendance.getEvents(1).get(6).type);
        assertEquals("manual", server.attendance.getEvents(1).get(6).mode);
    }

    private static final int[] ROWS = {R.id.customRow1, R.id.customRow2, R.id.customRow3, R.id.customRow4, R.id.customRow5, R.id.customRow6, R.id.customRow7};

    /** today's row of the week the screen shows */
    static AttendanceCustomRowView today(AttendanceFragment attendance) {
        return attendance.getView().findViewById(ROWS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
    }

    static void tapRightButton(AttendanceFragment attendance) {
        ((RayToolbar) attendance.getView().findViewById(R.id.toolbar)).getRightButton().performClick();
    }

    /** hands the app's receiver the transition (enter or exit) intent Play services sends, and runs the work it enqueues as the platform would */
    static void crossGeofence(String id, int transition) throws Exception {
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(33.8938, 35.5018, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        new GeofenceBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        GeofenceTransitionIntentService service = Robolectric.setupService(GeofenceTransitionIntentService.class);
        Method onHandleWork = GeofenceTransitionIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, intent);
    }
}
