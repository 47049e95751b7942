package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.object.bot.BotServiceObject.ServiceStateEnum;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;

/** Jobs 33 and 34: the quick actions the main screen's "Ray" button opens: doors, Wi-Fi, access code, valet. */
@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {

    private static final String LENA = "lena@harbor.example";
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
    public void threeNearestDoorsShowNearestFirstAndOpenByTapOrShake() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        Activity actions = openDoors(main);
        // four of the domain's doors in range, and a beacon that is not one of its doors
        range(beacon(4, -90), beacon(2, -75), beacon(1, -60), beacon(9, -55), beacon(3, -80));
        assertEquals("Main entrance", text(actions, R.id.text_view_feature_image2_door1));
        assertEquals("Parking gate", text(actions, R.id.text_view_feature_image2_door2));
        assertEquals("Roof terrace", text(actions, R.id.text_view_feature_image2_door3));

        actions.findViewById(R.id.text_view_feature_image2_door2).performClick();
        StandInServer.settle();
        assertEquals("[lena@harbor.example opened Parking gate]", server.quickActions.getOpenings().toString());
        assertTrue(actions.isFinishing());

        // a shake opens the nearest door
        actions = openDoors(main);
        range(beacon(3, -80), beacon(2, -75));
        SensorManager sensors = (SensorManager) actions.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 20f, 9.8f}).build());
        StandInServer.settle();
        assertEquals("lena@harbor.example opened Parking gate", server.quickActions.getOpenings().get(1));
    }

    @Test
    public void noDoorInRangeShowsTheEmptyState() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        Activity actions = openDoors(main);
        range(beacon(9, -60));
        assertEquals("No access points", text(actions, R.id.text_view_feature_image2_door1));
        assertEquals(View.GONE, actions.findViewById(R.id.relativeLayout_feature2_door2).getVisibility());
        actions.findViewById(R.id.text_view_feature_image2_door1).performClick();
        StandInServer.settle();
        assertFalse(actions.isFinishing());
    }

    @Test
    public void wifiPanelShowsTheNetworkAndPasswordGranted() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        Activity actions = openActions(main);
        actions.findViewById(R.id.linear_layout_quick_actions_grant_wifi).performClick();
        String message = dialogMessage();
        assertTrue(message, message.matches("Network: Harbor-Members\nPassword: \\d{8}"));
    }

    @Test
    public void accessCodePanelShowsTheCodeAndItsValidity() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        Activity actions = openActions(main);
        actions.findViewById(R.id.linear_layout_quick_actions_access_code).performClick();
        String message = dialogMessage();
        assertTrue(message, message.matches("Your code is \\d{6}, valid until \\d\\d:\\d\\d"));
    }

    @Test
    public void valetFollowsTheCarAndRefusesAStepItsStateDoesNotAllow() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, LENA, "lena-pass-4");
        Activity earlier = openActions(main);
        Activity actions = openActions(main);
        View dropOff = actions.findViewById(R.id.text_view_feature2_valet1);
        assertValet(ServiceStateEnum.SRV_CAN_DROP_OFF);
        assertTrue(dropOff.hasOnClickListeners());
        assertFalse(actions.findViewById(R.id.text_view_feature2_valet2).hasOnClickListeners());

        dropOff.performClick();
        StandInServer.settle();
        assertValet(ServiceStateEnum.SRV_PROCESSING_DROP_OFF);
        assertFalse(dropOff.hasOnClickListeners());
        // the panel opened before still offers the drop off: the car is not waiting for it anymore
        earlier.findViewById(R.id.text_view_feature2_valet1).performClick();
        assertEquals("Your car is not waiting to be dropped off", dialogMessage());

        // the panel opened again asks the car's state: parked, it can be requested
        actions = openActions(main);
        assertValet(ServiceStateEnum.SRV_CAN_PICK_UP);
        actions.findViewById(R.id.text_view_feature2_valet2).performClick();
        StandInServer.settle();
        assertValet(ServiceStateEnum.SRV_PROCESSING_PICK_UP);

        actions = openActions(main);
        assertValet(ServiceStateEnum.SRV_CAN_HANDOVER);
        actions.findViewById(R.id.text_view_feature2_valet3).performClick();
        StandInServer.settle();
        assertValet(ServiceStateEnum.SRV_PROCESSING_HANDOVER);

        openActions(main);
        assertValet(ServiceStateEnum.SRV_CAN_DROP_OFF);
    }

    // steps

    /** opens the panel on a device with location permission, Bluetooth, location and an accelerometer */
    private static Activity openDoors(MainActivity main) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        return openActions(main);
    }

    /** a Ray door beacon (minor 1-4 are Harbor's doors) heard with the signal strength; the library's curve gives its distance */
    private static Beacon beacon(int minor, int rssi) {
        return new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("300").setId3(String.valueOf(minor))
                .setTxPower(-59).setRssi(rssi).build();
    }

    /** hands the beacons heard to the app's ranging notifier, as the library does after a scan */
    private static void range(Beacon... beacons) {
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        RangeNotifier notifier = null;
        for (RangeNotifier each : manager.getRangingNotifiers()) {
            notifier = each;
        }
        notifier.didRangeBeaconsInRegion(java.util.Arrays.asList(beacons), manager.getRangedRegions().iterator().next());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** taps the "Ray" button (the first tap shows the bot, the next opens the quick actions) and opens the panel */
    private static Activity openActions(MainActivity main) throws Exception {
        View ray = main.findViewById(R.id.ray_btn);
        if (!ray.isSelected()) {
            ray.performClick();
            StandInServer.settle();
        }
        ray.performClick();
        Activity actions = SignedInApp.start(SignedInApp.assertStarted(QuickActionsActivity.class, main));
        StandInServer.settle();
        return actions;
    }

    /** the valet state the panel shows (kept in S.prefs), once the panel's requests are answered */
    private static void assertValet(ServiceStateEnum state) {
        assertEquals(state, SignedInApp.waitFor(() -> S.prefs.getValetStatus("3") == state ? state : null));
    }

    private static String dialogMessage() throws Exception {
        StandInServer.settle();
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(dialog).getMessage().toString();
    }
}
