/*
 * Exercises the quick-actions panel that a long click on the main screen's ray_btn opens, against
 * one ApiServer whose quickActions part records opened doors and issues Wi-Fi passwords and access
 * codes. Beacons are fed to the panel by calling the app's registered ranging notifiers with
 * RangedBeacon objects at chosen distances, and a shake is one accelerometer event sent through
 * the sensor shadow. The door tests compare the labels the panel shows, and the entry the server
 * adds to its list of opened doors. The Wi-Fi, access code and valet tests read, through told, the
 * dialog that a reply opens. The valet panel is read as the resource names of each step's top
 * picture, with a * on steps that have a click listener.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import standin.ApiServer;

/** The quick actions of the main screen's "Ray" button: doors by beacon (tap or shake), Wi-Fi, access code, valet. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {

    /**
     * The same signed-in user is used by every test, with the password lena-pass-4.
     */
    private static final String LENA = "lena@harbor.example";
    /** the uuid of Harbor's door beacons in seed.json */
    private static final String HARBOR = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * The door labels in the panel's top-to-bottom order, which is the order doors reports them
     * in.
     */
    private static final int[] DOORS = {R.id.text_view_feature_image2_door1, R.id.text_view_feature_image2_door2, R.id.text_view_feature_image2_door3};
    /**
     * The valet steps in order: drop-off, preparing the car, hand-over, matching the three words
     * in the strings assertValet expects.
     */
    private static final int[] VALET = {R.id.text_view_feature2_valet1, R.id.text_view_feature2_valet2, R.id.text_view_feature2_valet3};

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
    public void tappedDoorOpens() throws Exception {
        QuickActionsActivity actions = open(SignedInApp.signInToMain(server, LENA, "lena-pass-4"));
        // The count is taken first so that lastOpened reads only the entry this test adds,
        // whatever earlier tests on the shared server opened.
        int opened = server.quickActions.getOpenedDoors().size();
        // A beacon with a different uuid counts as no door. Clicking the first door slot then must
        // not add to the server's list.
        inRange(new RangedBeacon("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 100, 7, 1.0));
        assertEquals("[No access points]", doors(actions));
        actions.findViewById(DOORS[0]).performClick();
        StandInServer.settle();
        assertEquals(opened, server.quickActions.getOpenedDoors().size());

        // Worked example: 30/1 at 3.5 m (Main entrance) and 30/2 at 1.2 m (Garage) show nearest
        // first as Garage, Main entrance. That is why DOORS[1] opens Main entrance.
        inRange(door(30, 1, 3.5), door(30, 2, 1.2));
        assertEquals("[Garage, Main entrance]", doors(actions));
        actions.findViewById(DOORS[1]).performClick();
        StandInServer.settle();
        assertEquals("Main entrance for " + LENA, lastOpened(opened));
        // The panel closes after a door opens, which may happen only after the reply, so the test
        // polls.
        assertTrue(SignedInApp.waitFor(actions::isFinishing));
    }

    @Test
    public void threeNearestDoorsShowNearestFirstAndAShakeOpensTheNearest() throws Exception {
        QuickActionsActivity actions = open(SignedInApp.signInToMain(server, LENA, "lena-pass-4"));
        int opened = server.quickActions.getOpenedDoors().size();
        // Worked example: sorted by distance these are 30/1 at 2.1, 30/3 at 4.2, 30/2 at 6.7 and
        // 31/1 at 9.5. The first three show, and 31/1 is left out.
        inRange(door(30, 3, 4.2), door(31, 1, 9.5), door(30, 1, 2.1), door(30, 2, 6.7));
        assertEquals("[Main entrance, Terrace, Garage]", doors(actions));

        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // A single accelerometer reading is enough to count as a shake here, and it must open the
        // nearest door, Main entrance at 2.1 m.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{31f, 4f, 9.8f}).build());
        StandInServer.settle();
        assertEquals("Main entrance for " + LENA, lastOpened(opened));
    }

    @Test
    public void wifiShowsTheNetworkAndPasswordGranted() throws Exception {
        QuickActionsActivity actions = open(SignedInApp.signInToMain(server, LENA, "lena-pass-4"));
        SignedInApp.tap(actions.findViewById(android.R.id.content), "Wi-Fi");
        StandInServer.settle();
        String message = told("Wi-Fi");
        // The dialog must show the network name, and the password the server holds for this user.
        assertEquals("Network: Harbor-Members\nPassword: " + server.quickActions.getWifiPassword("3", LENA), message);
        assertTrue(actions.isFinishing());
    }

    @Test
    public void accessCodeShowsTheCodeIssuedWithItsValidity() throws Exception {
        QuickActionsActivity actions = open(SignedInApp.signInToMain(server, LENA, "lena-pass-4"));
        SignedInApp.tap(actions.findViewById(android.R.id.content), "Access code");
        StandInServer.settle();
        String message = told("Access code");
        // Only the beginning is compared, because the end time after "until" varies with the
        // clock.
        assertTrue(message, message.startsWith("Your code: " + server.quickActions.getAccessCode("3", LENA) + "\nValid for 12 hours, until "));
        assertTrue(actions.isFinishing());
    }

    /** the panel shows the stand-in's car state (the steps' pictures, * on the step it offers) and takes the car through it */
    @Test
    public void valetPanelFollowsTheCarState() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        QuickActionsActivity actions = open(main);
        // Tapping the offered step advances its picture and leaves no step tappable. Each reopened
        // panel then shows the next state, and after the hand-over the cycle returns to its start.
        assertValet("drop_off_1* prepare_car_1 hand_over_1", actions);
        tapValet(actions, 0, 1);
        assertValet("drop_off_2 prepare_car_1 hand_over_1", actions);

        actions = open(main);
        assertValet("drop_off_3 prepare_car_2* hand_over_1", actions);
        tapValet(actions, 1, 1);
        assertValet("drop_off_3 prepare_car_3 hand_over_1", actions);

        actions = open(main);
        assertValet("drop_off_3 prepare_car_4 hand_over_2*", actions);
        tapValet(actions, 2, 1);
        assertValet("drop_off_3 prepare_car_4 hand_over_3", actions);

        assertValet("drop_off_1* prepare_car_1 hand_over_1", open(main));
    }

    /** each step once: a second tap before the reply comes is refused for the state the first left */
    @Test
    public void valetRefusesAStepTheCarStateDoesNotAllow() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        QuickActionsActivity actions = open(main);
        // Two taps before any reply: the second is refused with a dialog, and the panel keeps the
        // state the first tap produced.
        tapValet(actions, 0, 2);
        assertEquals("Your car is already with the valet", told("Valet"));
        assertValet("drop_off_2 prepare_car_1 hand_over_1", actions);

        actions = open(main);
        assertValet("drop_off_3 prepare_car_2* hand_over_1", actions);
        tapValet(actions, 1, 2);
        assertEquals("Your car is already on its way", told("Valet"));

        actions = open(main);
        assertValet("drop_off_3 prepare_car_4 hand_over_2*", actions);
        tapValet(actions, 2, 2);
        assertEquals("Your car is not with the valet", told("Valet"));
        assertValet("drop_off_1* prepare_car_1 hand_over_1", open(main));
    }

    /** a device with Bluetooth, location and an accelerometer; the main screen's "Ray" button opens the quick actions */
    private static QuickActionsActivity open(MainActivity main) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // AltBeacon's BeaconManager is one per process; each test's application gets its own, as an app's process does
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The accelerometer is added only if missing, so a second open within the same test does
        // not add another.
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        // The quick actions open on a long click; a plain click is not what this test uses.
        main.findViewById(R.id.ray_btn).performLongClick();
        // DuesTest.next checks that the started screen is QuickActionsActivity and builds it.
        QuickActionsActivity actions = DuesTest.next(main, QuickActionsActivity.class);
        StandInServer.settle();
        return actions;
    }

    /** hands the app's ranging notifiers the beacons in range, as AltBeacon does after each scan */
    private static void inRange(Beacon... beacons) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        // The panel registers its ranging notifier after opening, so the helper waits for one
        // before sending beacons, and fails with "nothing ranges" when none appears.
        assertTrue("nothing ranges", SignedInApp.waitFor(() -> !manager.getRangingNotifiers().isEmpty()));
        for (RangeNotifier notifier : manager.getRangingNotifiers()) {
            // Each notifier gets the same beacon list with a region whose identifiers are all
            // null, which AltBeacon treats as matching any beacon.
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region("all", null, null, null));
        }
        // Idling the main looper applies what the notifiers posted before the panel is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Beacon door(int major, int minor, double distance) {
        return new RangedBeacon(HARBOR, major, minor, distance);
    }

    /** a beacon seen in a scan, at the distance the library computed for it */
    private static class RangedBeacon extends Beacon {
        RangedBeacon(String uuid, int major, int minor, double distance) {
            super(new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor)).build());
            // mDistance is a protected field of Beacon; setting it fixes the distance the app
            // reads, instead of one computed from signal strength.
            mDistance = distance;
        }
    }

    /** the doors the panel shows, in its order */
    private static String doors(QuickActionsActivity actions) {
        List<String> shown = new ArrayList<>();
        for (int id : DOORS) {
            // A door counts as shown when its parent row is visible, so hidden slots drop out of
            // the list.
            if (((View) actions.findViewById(id).getParent()).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) actions.findViewById(id)).getText().toString());
            }
        }
        return shown.toString();
    }

    private static String lastOpened(int before) {
        // The helper polls until the list grows, then requires exactly one new entry, in the form
        // "door name for email".
        SignedInApp.waitFor(() -> server.quickActions.getOpenedDoors().size() > before);
        List<String> opened = server.quickActions.getOpenedDoors();
        assertEquals(before + 1, opened.size());
        return opened.get(before);
    }

    /** the panel shows the valet steps so once the replies have come */
    private static void assertValet(String expected, QuickActionsActivity actions) {
        // After polling, the assertion is repeated so that a timeout reports the actual steps
        // against the expected ones.
        SignedInApp.waitFor(() -> valet(actions).equals(expected));
        assertEquals(expected, valet(actions));
    }

    /** the valet steps' pictures, * on the one that takes a tap */
    private static String valet(QuickActionsActivity actions) {
        List<String> steps = new ArrayList<>();
        for (int id : VALET) {
            TextView step = actions.findViewById(id);
            // Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
            // bottom).
            Drawable picture = step.getCompoundDrawables()[1];
            // The drawable's resource id gives entry names such as drop_off_1, and a * is added
            // when the step has a click listener.
            steps.add(actions.getResources().getResourceEntryName(shadowOf(picture).getCreatedFromResId()) + (step.hasOnClickListeners() ? "*" : ""));
        }
        return String.join(" ", steps);
    }

    /** taps the valet step, that many times before the replies come */
    private static void tapValet(QuickActionsActivity actions, int step, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // The clicks come with no settle between them, so the later taps go out before the
            // first reply comes back.
            actions.findViewById(VALET[step]).performClick();
        }
        StandInServer.settle();
    }

    /** the message of the dialog the stand-in's reply opened, with that title; dismissing it lets the panel go on */
    private static String told(String title) {
        AlertDialog dialog = SignedInApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog is dismissed instead of having a button clicked, and the looper is idled so
        // the panel's reaction runs before returning.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }
}
