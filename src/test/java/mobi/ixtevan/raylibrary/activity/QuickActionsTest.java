package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
