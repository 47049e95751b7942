/*
 * Tests joining a community by invitation: a QR scan result or an ACTION_VIEW link reaches
 * InvitationInfoActivity, which leads to registration when signed out and to InvitationActivity
 * when signed in. Join must be tapped with the terms box ticked. It then starts LauncherActivity,
 * and the test checks the server's domain list for the user and then DomainManager's domains and
 * active domain. One test server serves both tests.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.auth.RegisterActivity;
import mobi.ixtevan.raylibrary.activity.invitation.InvitationActivity;
import mobi.ixtevan.raylibrary.activity.invitation.InvitationInfoActivity;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.fragment.MoreFragment;
import standin.ApiServer;

/** Job 5: invitations, from a scanned code or a link; joining adds the community. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Builds the invitation URL the info screen handles, with the invitation id and code as query
     * parameters, such as id 502 for the scan test.
     */
    private static String link(String id, String code) {
        return "https://api.appservice.example/web/v1/accept_invitation?id=" + id + "&code=" + code;
    }

    @Test
    public void scannedInvitationJoinsCommunity() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        ScanQRPayFeatureActivity scanner = Robolectric.buildActivity(ScanQRPayFeatureActivity.class).setup().get();
        // handleResult gets a decoded QR result directly, with no raw bytes or result points, and
        // must start the invitation info screen.
        scanner.handleResult(new Result(link("502", "HARBOR-4K8P"), null, null, BarcodeFormat.QR_CODE));
        Intent info = SignedInApp.assertStarted(InvitationInfoActivity.class, scanner);

        Intent join = joinFrom(info, InvitationActivity.class);
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, join).setup().get();
        invitation.findViewById(R.id.btn_join).performClick();
        // With the terms box unticked, Join shows a dialog and starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(invitation).getNextStartedActivity());

        ((CheckBox) invitation.findViewById(R.id.checkbox_terms)).setChecked(true);
        invitation.findViewById(R.id.btn_join).performClick();
        Intent launcher = SignedInApp.assertStarted(LauncherActivity.class, invitation);
        // The join is checked first on the server and then, after the launcher runs, in the app's
        // DomainManager.
        assertTrue(server.getUser("alice@acme.example").domains.contains("3"));

        // DomainManager is read only after openMain has taken the launcher through to the main
        // screen.
        SignedInApp.openMain(launcher);
        assertTrue(DomainManager.getDomains().containsKey("3"));
        assertEquals("Harbor Coworking", DomainManager.getActiveDomain().getName());
    }

    @Test
    public void invitationLinkJoinsCommunity() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link("501", "CEDAR-7Q2M")));
        // Resolving the link through the package manager checks that the manifest sends such URLs
        // to InvitationInfoActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(InvitationInfoActivity.class.getName(), handler.activityInfo.name);

        // signed out, the invitation leads to the registration
        assertEquals(RegisterActivity.class.getName(), joinFrom(view, RegisterActivity.class).getComponent().getClassName());

        // After another user signs in, the same link leads to InvitationActivity instead of
        // registration.
        SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, joinFrom(view, InvitationActivity.class)).setup().get();
        ((CheckBox) invitation.findViewById(R.id.checkbox_terms)).setChecked(true);
        invitation.findViewById(R.id.btn_join).performClick();
        MainActivity main = SignedInApp.openMain(SignedInApp.assertStarted(LauncherActivity.class, invitation));
        // Compared as a string, so both which domains are held and the key set's iteration order
        // must match.
        assertEquals("[3, 2]", DomainManager.getDomains().keySet().toString());
        assertEquals("Cedar Community", DomainManager.getActiveDomain().getName());
        // a chat-based community: Chats, bot, More
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 2 of the main pager being a MoreFragment is how the chat-based layout is
        // recognised.
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2) instanceof MoreFragment);
    }

    /** opens the invitation link; the screen it leads to */
    private static Intent joinFrom(Intent link, Class<? extends android.app.Activity> expected) {
        // Where the info screen leads depends on whether someone is signed in when it is built.
        InvitationInfoActivity info = Robolectric.buildActivity(InvitationInfoActivity.class, link).setup().get();
        return SignedInApp.assertStarted(expected, info);
    }
}
