/*
 * Tests the leave-request screens under Robolectric against an API server shared by the class:
 * entitlement cards, picking a date range on a calendar, the working-day count, submission, and a
 * manager's approve or decline. The app never opens screens by itself here. Each test reads the
 * intent a tap started and builds that activity by hand, then calls StandInServer.settle() or
 * idles the main looper so replies and posted work finish before it asserts. Requests made in one
 * test stay on the server for the next, so checks compare against values read earlier in the same
 * test or against the last stored request. The helpers return the screen they lead to, so calls
 * chain as request, then pickRange, then submit.
 */
package mobi.ixtevan.raylibrary.leave_request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.RejectionReasonActivity;
import mobi.ixtevan.raylibrary.activity.SettingsActivity;
import mobi.ixtevan.raylibrary.leave_request.activity.LeaveRequestDetailsActivity;
import mobi.ixtevan.raylibrary.leave_request.activity.LeaveRequestPickingDaysActivity;
import mobi.ixtevan.raylibrary.leave_request.activity.SubmittedRequestActivity;
import mobi.ixtevan.raylibrary.leave_request.custom_view.PieChartView;
import standin.ApiServer;
import standin.LeavesApi;

/** Job 31: entitlements, a leave request counted in working days, and its approval or rejection by the manager. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestsTest {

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
    public void leaveRequestIsPendingInMyRequests() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View entitlements = openLeaves(main, 0);
        View annual = entitlement(entitlements, "Annual leave");
        // Read rather than assumed, because earlier tests may already have used annual days; the
        // last check subtracts from this value.
        double left = Double.parseDouble(text(annual, R.id.textView_days_remaining));
        assertEquals("/15.0", text(annual, R.id.textView_days_total));
        assertEquals("Days remaining", text(annual, R.id.textView_days_approved));
        // The first child of the card's layout must be the pie chart that draws the entitlement.
        assertTrue(((ViewGroup) annual.findViewById(R.id.constraintLayout)).getChildAt(0) instanceof PieChartView);

        // Monday to the next Monday: the weekend between is not counted
        Activity picking = request(main, annual);
        // A day number from 1 to 7. request moves the calendar one month forward, so pickDay looks
        // this number up in that month.
        int monday = firstMondayOfNextMonth();
        pickDay(picking, monday);
        // monday + 7 is the following Monday. Because the first Monday is at most the 7th, it is
        // at most the 14th and stays in the same month.
        pickDay(picking, monday + 7);
        // Marking both end days as full days counts them whole: Monday to Friday is 5, plus the
        // next Monday makes 6.0.
        picking.findViewById(R.id.textView_first_full_day).performClick();
        picking.findViewById(R.id.textView_last_full_day).performClick();
        // settle lets pending calls and posted UI work finish before the count label is read.
        StandInServer.settle();
        assertEquals("Requesting 6.0 days off", text(picking, R.id.textView_days_requesting));
        picking.findViewById(R.id.button_leave_request).performClick();
        StandInServer.settle();
        // The submitted screen is built from the intent the button started, and all its shown
        // texts are collected; the result must be exactly the one confirmation line.
        assertEquals("[Your leave request was submitted]", SignedInApp.shownTexts(SignedInApp.start(SignedInApp.assertStarted(SubmittedRequestActivity.class, picking)).getWindow().getDecorView()).toString());

        // The list for user 1 holds this user's stored requests, and the test takes the last one
        // as the request just sent.
        List<LeavesApi.Request> requests = server.leaves.getRequests(1);
        LeavesApi.Request stored = requests.get(requests.size() - 1);
        assertEquals(LeavesApi.PENDING, stored.state);
        // A delta of 0 requires the stored count to be exactly 6.0.
        assertEquals(6.0, stored.days, 0);
        // Tab 1 of the leave screen lists the user's own requests.
        View mine = openLeaves(main, 1);
        assertNotNull(SignedInApp.waitFor(() -> find(mine, "Pending")));
        assertNotNull(SignedInApp.waitFor(() -> shown(mine, "6.0 days off")));
        // The entitlements tab is reopened so that the card is read again after the submission.
        annual = entitlement(openLeaves(main, 0), "Annual leave");
        // Pending days already come off the remaining figure; for example, 15.0 left before the
        // request shows "9.0" now.
        assertEquals(String.valueOf(left - 6), text(annual, R.id.textView_days_remaining));
        assertEquals("6.0 days pending approval", text(annual, R.id.textView_pending_days));
    }

    @Test
    public void offDaysCannotBePicked() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        Activity picking = request(main, entitlement(openLeaves(main, 0), "Sick leave"));
        int monday = firstMondayOfNextMonth();
        // monday + 5 is that week's Saturday, a day off. Picking it shows no count and leaves the
        // first-full-day option disabled.
        pickDay(picking, monday + 5);
        assertEquals(View.GONE, picking.findViewById(R.id.textView_days_requesting).getVisibility());
        assertFalse(picking.findViewById(R.id.textView_first_full_day).isEnabled());
        // monday + 4 is the Friday, a working day, and picking it enables the option.
        pickDay(picking, monday + 4);
        assertTrue(picking.findViewById(R.id.textView_first_full_day).isEnabled());
    }

    @Test
    public void moreDaysThanLeftAreRefused() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View sick = entitlement(openLeaves(main, 0), "Sick leave");
        int monday = firstMondayOfNextMonth();

        // the screen itself stops a request longer than the entitlement
        Activity picking = pickRange(request(main, sick), monday, monday + 7);
        assertEquals("You can only request 5.0 days", text(picking, R.id.textView_days_pending));
        assertFalse(picking.findViewById(R.id.button_leave_request).isEnabled());

        // Monday to Wednesday is 3 days and is stored; 5.0 - 3 = 2.0 sick days remain on the
        // server.
        submit(pickRange(request(main, sick), monday, monday + 2));
        // the list still says 5 days are left; the stand-in knows only 2 are
        picking = pickRange(request(main, sick), monday + 7, monday + 9);
        picking.findViewById(R.id.button_leave_request).performClick();
        AlertDialog dialog = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("You have only 2.0 days of Sick leave left", shadowOf(dialog).getMessage().toString());
        // After the refusal, no submitted screen was started.
        assertNull(shadowOf(picking).getNextStartedActivity());
        // Exactly one stored request is 3.0 days long, so the refused request of the same length
        // was never stored.
        assertEquals(1, countOf(server.leaves.getRequests(1), 3.0));
    }

    @Test
    public void managerApprovesOneAndRejectsAnother() throws Exception {
        MainActivity alice = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View annual = entitlement(openLeaves(alice, 0), "Annual leave");
        double left = Double.parseDouble(text(annual, R.id.textView_days_remaining));
        int monday = firstMondayOfNextMonth();
        // Monday and Tuesday of the second week make 2 days, and Monday to Thursday of the third
        // week make 4. The different lengths let the manager pick each row by its label.
        submit(pickRange(request(alice, annual), monday + 7, monday + 8));
        submit(pickRange(request(alice, annual), monday + 14, monday + 17));
        // Signing out lets the manager account sign in to the same app.
        logout(alice);

        MainActivity omar = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        // Tab 2 holds the team's requests that the manager can decide on.
        View team = openLeaves(omar, 2);
        // The row is found by its day-count label: 2.0 days is the Monday-to-Tuesday request.
        LeaveRequestDetailsActivity details = openRequest(omar, team, "2.0 days off");
        press(details, R.string.leave_request_details_approve);
        StandInServer.settle();
        assertEquals("Approved", text(details, R.id.textView_status));
        // decided: the bar goes
        View bar = details.findViewById(R.id.layout_buttons);
        // Polled, because the bar may be hidden only after the status has changed.
        assertTrue(SignedInApp.waitFor(() -> !bar.isShown()));
        assertEquals(View.GONE, details.findViewById(R.id.textView_reason).getVisibility());

        // a rejection without a reason is refused, and the manager is told why
        details = openRequest(omar, team, "4.0 days off");
        // An empty reason goes back through the reason screen. The details screen answers with a
        // dialog, and the status stays Pending.
        reject(details, "");
        AlertDialog refused = SignedInApp.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Give the reason for the rejection", shadowOf(refused).getMessage().toString());
        assertEquals("Pending", text(details, R.id.textView_status));
        reject(details, "Release week");
        assertEquals("Declined", text(details, R.id.textView_status));
        assertEquals("Reason: Release week", text(details, R.id.textView_reason));
        logout(omar);

        alice = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        annual = entitlement(openLeaves(alice, 0), "Annual leave");
        // Only the approved 2 days come off the remaining figure; the declined 4 are returned.
        assertEquals(String.valueOf(left - 2), text(annual, R.id.textView_days_remaining));
        View mine = openLeaves(alice, 1);
        // The approved request now appears as Upcoming in the user's own list.
        assertNotNull(SignedInApp.waitFor(() -> find(mine, "Upcoming")));
        assertNotNull(SignedInApp.waitFor(() -> shown(mine, "2.0 days off")));
        // find sees only views that are shown, so the declined request's label must not be visible
        // in this tab.
        assertNull(find(mine, "4.0 days off"));
        List<LeavesApi.Request> requests = server.leaves.getRequests(1);
        // The last stored request is the declined 4-day one, and it keeps the reason the manager
        // typed.
        assertEquals(LeavesApi.DECLINED, requests.get(requests.size() - 1).state);
        assertEquals("Release week", requests.get(requests.size() - 1).reason);
    }

    /** taps Decline, types the reason and sends it; the details screen takes the result */
    private static void reject(LeaveRequestDetailsActivity details, String text) throws Exception {
        press(details, R.string.leave_request_details_decline);
        Intent ask = SignedInApp.assertStarted(RejectionReasonActivity.class, details);
        Activity reason = Robolectric.buildActivity(RejectionReasonActivity.class, ask).setup().get();
        ((EditText) reason.findViewById(R.id.editText_reason_for_rejection)).setText(text);
        reason.findViewById(R.id.button_leave_request).performClick();
        // Robolectric does not pass results between hand-built activities, so the reason screen's
        // result code and intent are delivered to the details screen as the answer to the intent
        // it started.
        shadowOf(details).receiveResult(ask, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        StandInServer.settle();
    }

    /** taps the Leave requests tile and the tab; the tab's page once loaded */
    private static View openLeaves(MainActivity main, int tab) throws Exception {
        SignedInApp.tapTile(main, "Leave requests");
        // Settled first, so the fragment opened by the tile is in the container before its pager
        // is looked up.
        StandInServer.settle();
        ViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        // Changing the page posts work to the main looper; idling runs that work before the page
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        StandInServer.settle();
        // The page view is taken from the adapter's item for the tab, not from the pager's
        // children.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** the entitlement item titled so, scrolling the list to it */
    private static View entitlement(View page, String type) {
        RecyclerView list = page.findViewById(R.id.recyclerView_leaves);
        View title = SignedInApp.waitFor(() -> {
            // RecyclerView binds only rows near its scroll position. The loop scrolls to each
            // position in turn and forces a measure and layout at the current size, and stops once
            // the title is shown or the items run out.
            for (int i = 0; find(page, type) == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            return find(page, type);
        });
        assertNotNull(type + " not shown", title);
        View item = title;
        // Climbs from the title through its parents to the first view that contains a request
        // button, which is the card itself.
        while (item.findViewById(R.id.button_request) == null) {
            item = (View) item.getParent();
        }
        return item;
    }

    /** taps the entitlement's request button; the day picker it opens, with the next month shown */
    private static Activity request(MainActivity main, View entitlement) throws Exception {
        entitlement.findViewById(R.id.button_request).performClick();
        Activity picking = Robolectric.buildActivity(LeaveRequestPickingDaysActivity.class,
                SignedInApp.assertStarted(LeaveRequestPickingDaysActivity.class, main)).setup().get();
        StandInServer.settle();
        SignedInApp.tap(picking.findViewById(R.id.calendarView), "\u203A");
        StandInServer.settle();
        return picking;
    }

    /**
     * Taps the first and last day, marks both as full days and settles, then returns the same
     * picker so that submit can follow.
     */
    private static Activity pickRange(Activity picking, int first, int last) throws Exception {
        pickDay(picking, first);
        pickDay(picking, last);
        picking.findViewById(R.id.textView_first_full_day).performClick();
        picking.findViewById(R.id.textView_last_full_day).performClick();
        StandInServer.settle();
        return picking;
    }

    /**
     * Sends the picked range and fails unless the submitted screen was started, so a refused
     * request stops the test here.
     */
    private static void submit(Activity picking) throws Exception {
        picking.findViewById(R.id.button_leave_request).performClick();
        StandInServer.settle();
        SignedInApp.assertStarted(SubmittedRequestActivity.class, picking);
    }

    /** taps the day of the shown month (the cells before its 1st belong to the month before) */
    private static void pickDay(Activity picking, int day) {
        // Cells before the first "1" are trailing days of the previous month. If a month starts on
        // a Wednesday, 29, 30 and 31 come first, and day 29 must not match them.
        boolean inMonth = false;
        for (TextView cell : cells(picking.findViewById(R.id.calendarView), new java.util.ArrayList<>())) {
            // With |=, the flag stays true once the 1st has been seen.
            inMonth |= "1".equals(cell.getText().toString());
            if (inMonth && String.valueOf(day).equals(cell.getText().toString())) {
                cell.performClick();
                // Idling runs the selection handling the click posted before the next day is
                // picked.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no cell in the shown month has that number.
        throw new AssertionError("no day " + day);
    }

    /**
     * Depth-first collection of every TextView under the view, in child order, into the given
     * list, which is also returned.
     */
    private static List<TextView> cells(View view, List<TextView> cells) {
        if (view instanceof TextView) {
            cells.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cells(((ViewGroup) view).getChildAt(i), cells);
        }
        return cells;
    }

    /**
     * Moves to next month, goes to its 1st and steps a day at a time until Monday, so the result
     * lies between 1 and 7; if next month starts on a Thursday, the answer is 5.
     */
    private static int firstMondayOfNextMonth() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day.get(Calendar.DAY_OF_MONTH);
    }

    /** taps the request's row; the details screen it opens */
    private static LeaveRequestDetailsActivity openRequest(MainActivity main, View page, String days) {
        // Waits until a relaid page shows the label, then taps the view that carries it.
        SignedInApp.waitFor(() -> shown(page, days));
        SignedInApp.tap(page, days);
        return Robolectric.buildActivity(LeaveRequestDetailsActivity.class,
                SignedInApp.assertStarted(LeaveRequestDetailsActivity.class, main)).setup().get();
    }

    /** touches the details screen's Approve or Decline, once the screen shows it */
    private static void press(LeaveRequestDetailsActivity details, int label) {
        View screen = details.getWindow().getDecorView();
        // Waits because the button's label may be shown only after the screen has loaded.
        assertNotNull(SignedInApp.waitFor(() -> SignedInApp.shown(screen, details.getString(label))));
        SignedInApp.tap(screen, details.getString(label));
    }

    /**
     * Opens settings from the profile image on the first page of the main pager, taps log out,
     * confirms with the dialog's positive button, and expects the email login screen to be
     * started.
     */
    private static void logout(MainActivity main) {
        ((android.support.v4.app.FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView()
                .findViewById(R.id.imageView_profile).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, SignedInApp.assertStarted(SettingsActivity.class, main)).setup().get();
        settings.findViewById(R.id.textView_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.assertStarted(LoginEmailActivity.class, settings);
    }

    /**
     * Counts requests whose day total equals the given value exactly, compared with ==.
     */
    private static int countOf(List<LeavesApi.Request> requests, double days) {
        int count = 0;
        for (LeavesApi.Request request : requests) {
            count += request.days == days ? 1 : 0;
        }
        return count;
    }

    /**
     * Reads the text of the TextView under the id as a plain string.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** the page laid out as the next frame would, then the view showing the text */
    private static View shown(View page, String text) {
        // Measuring EXACTLY at the current size and laying out at the current bounds applies
        // pending changes without resizing the page.
        page.measure(View.MeasureSpec.makeMeasureSpec(page.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(page.getHeight(), View.MeasureSpec.EXACTLY));
        page.layout(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
        return find(page, text);
    }

    private static View find(View view, String text) {
        // Depth-first search for the first visible TextView whose text equals the string. A view
        // hidden by itself or by an ancestor is skipped, and null means nothing matched.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
