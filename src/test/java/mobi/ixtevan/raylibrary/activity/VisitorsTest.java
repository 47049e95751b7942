/*
 * Covers two home-screen tiles: registering a visitor to get a shareable code, and sending a visit
 * request to a company's host. Each test begins with a fresh sign-in as the same user. Tile taps,
 * list picks and button clicks start activities that the helpers build from the started intent.
 * Picker screens return their results by hand: the test reads the picker's result code and intent
 * and delivers them to the request screen against the intent that started the picker. Server state
 * is shared by the class, so the checks read the last stored visitor or compare with a count taken
 * before the action.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.visitRequest.SelectHostActivity;
import mobi.ixtevan.raylibrary.activity.visitRequest.VisitRequestActivity;
import standin.ApiServer;

/** Jobs 28 and 29: a visitor's code issued and shared, and a visit request to a company's host. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest {

    /**
     * Started once for the class; visitors and requests stored by one test stay for the others.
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
    public void registeredVisitorGetsACodeToShare() throws Exception {
        Activity register = openTile("Visitors", RegisterVisitorActivity.class);
        // fill sets full name, company, mobile and email, in that order.
        fill(register, "Rami Khoury", "Cedar Labs", "+961 71 000 111", "rami@cedarlabs.example");
        register.findViewById(R.id.btn_generate_code).performClick();
        StandInServer.settle();

        Activity code = open(register, VisitorCodeActivity.class);
        List<JsonObject> visitors = server.visitors.getVisitors();
        // The last stored visitor is taken as the one this registration added.
        JsonObject visitor = visitors.get(visitors.size() - 1);
        assertEquals("Rami Khoury", visitor.get("name").getAsString());
        // The host is the signed-in user, since the form has no host field.
        assertEquals("alice@acme.example", visitor.get("host_email").getAsString());
        String shown = ((TextView) code.findViewById(R.id.textView_code)).getText().toString();
        // The code on screen must equal the code stored with the visitor.
        assertEquals(visitor.get("code").getAsString(), shown);

        code.findViewById(R.id.btn_share_code).performClick();
        Intent share = shadowOf(code).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing starts an ACTION_SEND intent whose text is exactly the shown code.
        assertEquals(shown, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void visitorWithoutANameIsRefused() throws Exception {
        // Counted first, so the last check proves nothing was added whatever earlier tests stored.
        int visitors = server.visitors.getVisitors().size();
        Activity register = openTile("Visitors", RegisterVisitorActivity.class);
        fill(register, "", "Cedar Labs", "+961 71 000 111", "rami@cedarlabs.example");
        register.findViewById(R.id.btn_generate_code).performClick();
        // An empty name is caught on the screen with a toast, before any server call.
        assertEquals("Please fill all information", ShadowToast.getTextOfLatestToast());

        // blanks pass the screen's check; the stand-in refuses them and the screen shows its message
        fill(register, "   ", "Cedar Labs", "+961 71 000 111", "rami@cedarlabs.example");
        register.findViewById(R.id.btn_generate_code).performClick();
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The visitor's name is required", shadowOf(dialog).getMessage().toString());
        // After the server's refusal, no next screen may start.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(visitors, server.visitors.getVisitors().size());
    }

    @Test
    public void visitRequestGoesToTheChosenHost() throws Exception {
        // openTile returns a plain Activity, so the cast gives access to VisitRequestActivity.
        VisitRequestActivity request = (VisitRequestActivity) openTile("Visit a company", VisitRequestActivity.class);
        SignedInApp.tap(request.findViewById(android.R.id.content), "Select a company");
        // Settles so the tap's work finishes before the started intent is read.
        StandInServer.settle();
        Intent pick = SignedInApp.assertStarted(VisitCompaniesActivity.class, request);
        Activity companies = Robolectric.buildActivity(VisitCompaniesActivity.class, pick).setup().get();
        SignedInApp.tap(companies.findViewById(R.id.recycler_view_visit_company), "Cedar Labs");
        // Delivers the company picker's result to the request screen against the intent that
        // started the picker.
        shadowOf(request).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        StandInServer.settle();
        // After settling, the chosen company's name shows on the request screen.
        assertEquals("Cedar Labs", ((TextView) request.findViewById(R.id.text_view_chosen_company_name)).getText().toString());

        SignedInApp.tap(request.findViewById(android.R.id.content), "Choose a host");
        Intent choose = SignedInApp.assertStarted(SelectHostActivity.class, request);
        Activity hosts = Robolectric.buildActivity(SelectHostActivity.class, choose).setup().get();
        SignedInApp.tap(hosts.findViewById(R.id.recycler_view_company_hosts), "Maya Saad");
        // The host picker's result is delivered the same way.
        shadowOf(request).receiveResult(choose, shadowOf(hosts).getResultCode(), shadowOf(hosts).getResultIntent());

        request.findViewById(R.id.button_submit_visit_request).performClick();
        StandInServer.settle();
        Activity success = open(request, VisitRequestSuccessActivity.class);
        assertEquals("[Your visit request was sent]", SignedInApp.shownTexts(success.getWindow().getDecorView()).toString());
        // Requests are looked up by the chosen host's email; exactly one must be stored.
        List<JsonObject> stored = server.visitors.getVisitRequests("maya.saad@acme.example");
        assertEquals(1, stored.size());
        // The request keeps company id "601" and the requester's email.
        assertEquals("601", stored.get(0).get("company_id").getAsString());
        assertEquals("alice@acme.example", stored.get(0).get("email").getAsString());
    }

    @Test
    public void receptionOnlyCompanyTakesItsReceptionist() throws Exception {
        VisitRequestActivity request = (VisitRequestActivity) openTile("Visit a company", VisitRequestActivity.class);
        SignedInApp.tap(request.findViewById(android.R.id.content), "Select a company");
        StandInServer.settle();
        Intent pick = SignedInApp.assertStarted(VisitCompaniesActivity.class, request);
        Activity companies = Robolectric.buildActivity(VisitCompaniesActivity.class, pick).setup().get();
        SignedInApp.tap(companies.findViewById(R.id.recycler_view_visit_company), "Harbor Legal");
        shadowOf(request).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        StandInServer.settle();

        // Only the first word of the shown host name is checked.
        assertEquals("Carol", ((TextView) request.findViewById(R.id.text_view_chosen_host_name)).getText().toString().split(" ")[0]);
        // The host row is not clickable, so no other host can be chosen for this company.
        assertFalse(request.findViewById(R.id.relative_layout_choose_host).isClickable());
        request.findViewById(R.id.button_submit_visit_request).performClick();
        StandInServer.settle();
        SignedInApp.assertStarted(VisitRequestSuccessActivity.class, request);
        // The request is stored under the receptionist's email without any host having been
        // picked.
        assertEquals(1, server.visitors.getVisitRequests("carol@acme.example").size());
    }

    /** signs in as Alice and taps the tile on the home screen; the screen it starts */
    private static Activity openTile(String name, Class<? extends Activity> screen) {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // tapTile clicks the home tile with that name.
        SignedInApp.tapTile(main, name);
        return Robolectric.buildActivity(screen, SignedInApp.assertStarted(screen, main)).setup().get();
    }

    /**
     * Checks that from started an activity of the given class and builds it from that intent.
     */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, SignedInApp.assertStarted(screen, from)).setup().get();
    }

    /**
     * Sets all four fields directly, so a second call overwrites the earlier values.
     */
    private static void fill(Activity register, String name, String company, String mobile, String email) {
        ((EditText) register.findViewById(R.id.editText_full_name)).setText(name);
        ((EditText) register.findViewById(R.id.editText_company)).setText(company);
        ((EditText) register.findViewById(R.id.editText_mobile)).setText(mobile);
        ((EditText) register.findViewById(R.id.editText_email)).setText(email);
    }
}
