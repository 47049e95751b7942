/*
 * Drives the attendance screen of a signed-in app under Robolectric and checks which events the
 * API server records when the member checks in automatically or by hand. Each test signs in, opens
 * the Attendance tile and waits for today's row to load. It then feeds in a location signal: a
 * geofence transition built the way Play services delivers it, or a beacon region entry sent
 * straight to AltBeacon's notifiers. Then it taps the toolbar's right button. One server serves
 * both tests in the class, and the helpers today, tapRightButton and crossGeofence are also used
 * by AttendanceOrderTest.
 */
package mobi.ixtevan.raylibrary.features.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import com.google.android.gms.location.Geofence;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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

/** Jobs 32-33: entering the office's geofence checks in automatically; then check out and check in again by hand; by hand near a beacon. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCheckinTest {

    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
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
    public void geofenceEntryChecksInThenOutAndInByHand() throws Exception {
        // Granted on the shadow application before sign-in, so the fine location permission is
        // already in place when the attendance screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tapTile(main, "Attendance");
        AttendanceFragment attendance = (AttendanceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        AttendanceCustomRowView today = today(attendance);
        // "-" in the arrival cell means the week has loaded and today has no arrival yet; the
        // event counts below start from this state.
        assertTrue(SignedInApp.waitFor(() -> "-".equals(today.weekRowArrived.getText().toString())));

        // The request id "71" is carried through to the recorded event, as the geofenceId
        // assertion below shows.
        crossGeofence("71", Geofence.GEOFENCE_TRANSITION_ENTER);
        // The count for member 1 goes from four to five: four events already on the server plus
        // the automatic check-in, which is then read at index 4.
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(1).size() == 5));
        AttendanceApi.Event auto = server.attendance.getEvents(1).get(4);
        assertEquals(AttendanceApi.CHECK_IN, auto.type);
        assertEquals("geofence", auto.mode);
        assertEquals("71", auto.geofenceId);
        // The arrival cell changes from "-" to a time such as "9:05" or "14:30"; the pattern
        // allows a one- or two-digit hour.
        assertTrue(SignedInApp.waitFor(() -> today.weekRowArrived.getText().toString().matches("\\d?\\d:\\d\\d")));

        // the screen now offers the check-out; by hand, then the check-in again (the geofence was entered)
        tapRightButton(attendance);
        // With a check-in open, the tap sends a check-out marked "manual", which becomes the sixth
        // event.
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(1).size() == 6));
        assertEquals(AttendanceApi.CHECK_OUT, server.attendance.getEvents(1).get(5).type);
        assertEquals("manual", server.attendance.getEvents(1).get(5).mode);
        // The departure cell now shows a time in the same one- or two-digit hour format.
        assertTrue(SignedInApp.waitFor(() -> today.weekRowLeft.getText().toString().matches("\\d?\\d:\\d\\d")));

        // A second tap after the check-out sends a check-in. It is accepted because the geofence
        // has been entered.
        tapRightButton(attendance);
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(1).size() == 7));
        assertEquals(AttendanceApi.CHECK_IN, server.attendance.getEvents(1).get(6).type);
        assertEquals("manual", server.attendance.getEvents(1).get(6).mode);
    }

    /** Harbor checks in by hand near its beacons only (manual_checkin_mode 2): lena is refused until AltBeacon tells that she entered one */
    @Test
    public void beaconEntryLetsTheCheckInByHandThrough() throws Exception {
        // The same application object is used both for the permission grant and for fetching the
        // BeaconManager below.
        Application app = RuntimeEnvironment.getApplication();
        // AltBeacon's BeaconManager is one per process; each test's application gets its own, as an app's process does
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        // Fine location is granted as in the first test; Bluetooth LE is then declared as a system
        // feature, so the package manager reports it when asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        SignedInApp.tapTile(main, "Attendance");
        AttendanceFragment attendance = (AttendanceFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Calls today inside the lambda, so the row is looked up again on each poll.
        assertTrue(SignedInApp.waitFor(() -> "-".equals(today(attendance).weekRowArrived.getText().toString())));

        // Tapping before any beacon entry is refused with a toast, and member 4 still has no
        // events on the server.
        tapRightButton(attendance);
        assertEquals("You are not near the office beacons", ShadowToast.getTextOfLatestToast());
        assertTrue(server.attendance.getEvents(4).isEmpty());

        // AltBeacon's monitoring tells its notifiers that the region of beacon 381 (major 32, minor 1) was entered
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        // Polls until the app monitors a region with unique id "381", id2 32 and id3 1. If that
        // region never appears the result is null, and the assertion below reports it.
        Region entered = SignedInApp.waitFor(() -> {
            for (Region region : beacons.getMonitoredRegions()) {
                if (region.getUniqueId().equals("381") && region.getId2().toInt() == 32 && region.getId3().toInt() == 1) {
                    return region;
                }
            }
            return null;
        });
        assertNotNull("beacon 381 is not monitored", entered);
        // Every registered monitor notifier is told of the entry, the way AltBeacon reports one,
        // so whichever notifier the app added receives it.
        for (MonitorNotifier notifier : beacons.getMonitoringNotifiers()) {
            notifier.didEnterRegion(entered);
        }

        // After the entry, the same tap goes through and becomes member 4's first event, marked
        // "manual".
        tapRightButton(attendance);
        assertTrue(SignedInApp.waitFor(() -> server.attendance.getEvents(4).size() == 1));
        assertEquals(AttendanceApi.CHECK_IN, server.attendance.getEvents(4).get(0).type);
        assertEquals("manual", server.attendance.getEvents(4).get(0).mode);
    }

    /**
     * Ordered by day of the week starting on Sunday: index 0 is customRow1 (Sunday) and index 6 is
     * customRow7 (Saturday).
     */
    private static final int[] ROWS = {R.id.customRow1, R.id.customRow2, R.id.customRow3, R.id.customRow4, R.id.customRow5, R.id.customRow6, R.id.customRow7};

    /** today's row of the week the screen shows */
    static AttendanceCustomRowView today(AttendanceFragment attendance) {
        // Calendar.SUNDAY is 1, so on a Wednesday (DAY_OF_WEEK 4) the index is 3, which is
        // customRow4. The row depends on the date the test runs.
        return attendance.getView().findViewById(ROWS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
    }

    /**
     * The same toolbar button sends a check-in or a check-out, depending on the state the screen
     * is in.
     */
    static void tapRightButton(AttendanceFragment attendance) {
        ((RayToolbar) attendance.getView().findViewById(R.id.toolbar)).getRightButton().performClick();
    }

    /** hands the app's receiver the transition (enter or exit) intent Play services sends, and runs the work it enqueues as the platform would */
    static void crossGeofence(String id, int transition) throws Exception {
        // The builder needs a region, an expiry and transition types. The centre, the 100-metre
        // radius and NEVER_EXPIRE only make the geofence valid; the id and the transition are what
        // the test checks.
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(33.8938, 35.5018, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        // The geofence is written to a Parcel and its marshalled bytes go into a list, the form in
        // which the geofence-list extra carries each geofence.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        // marshall returns its own byte array, so the Parcel can be recycled once the bytes are in
        // the list.
        parcel.recycle();
        // The two extra keys are the ones from which Play services' GeofencingEvent reads the
        // transition and the geofence list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        // The receiver is called directly rather than through a broadcast, so it runs at once on
        // this thread.
        new GeofenceBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        // setupService takes the service through its creation lifecycle. onHandleWork is not
        // public, so it is made accessible by reflection and called with the same intent, which
        // runs the queued work synchronously.
        GeofenceTransitionIntentService service = Robolectric.setupService(GeofenceTransitionIntentService.class);
        Method onHandleWork = GeofenceTransitionIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, intent);
    }
}
