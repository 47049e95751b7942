/*
 * Runs end-to-end Robolectric tests of the tasks screens against one ApiServer that serves every
 * test in the class. Each test signs in through SignedInApp, opens TasksActivity from the main
 * screen's tile, and drives the views: pager pages, task rows, toolbar buttons, popup menus and
 * confirm dialogs. It then asserts on the task records in server.tasks and on which rows the pages
 * show. Started screens are not run automatically, so every hop reads the started intent with
 * SignedInApp.assertStarted and builds that screen with Robolectric.buildActivity(...).setup().
 * The row and list helpers search view trees depth-first.
 */
package mobi.ixtevan.raylibrary.activity.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.activity.SettingsActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import standin.ApiServer;
import standin.TasksApi;

/** Job 30: my tasks and the ones I assigned, created, edited, closed, canceled, deleted and archived; the delta sync and the offline queue. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Static and created once for the class, so every test talks to the same server object.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test runs and stopped after the last one.
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void assignedTaskReachesTheAssignee() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        TasksActivity tasks = openTasks(main);
        // Page 0 holds the user's own tasks and page 1 the tasks assigned to others; a preset task
        // must already appear on page 0.
        assertTrue(shows(page(tasks, 0), "Prepare the quarterly report"));
        ((ViewPager) tasks.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idles so the page switch settles before page 1's views are used.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) page(tasks, 1).findViewById(R.id.taskEdit)).setText("Order the new badges");
        page(tasks, 1).findViewById(R.id.submit_Task).performClick();
        // Submitting page 1 with a title does not send anything; it starts the assigned-task form.
        Activity form = open(tasks, CreateAssignedTaskActivity.class);
        SignedInApp.tap(form.findViewById(R.id.edit_text_add_due_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, as DatePickerDialog.updateDate expects; the picker's
        // positive button applies the chosen date to the form.
        picker.updateDate(2031, Calendar.MARCH, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.text_view_add_assignee).performClick();

        Activity assignee = open(form, AddAssigneeActivity.class);
        // Clicks the first contact row whose text contains the assignee's name.
        shadowOf((ListView) assignee.findViewById(R.id.contactsList)).clickFirstItemContainingText("Omar");
        // Choosing a contact starts a new instance of the form, and the next steps use that
        // instance.
        form = open(assignee, CreateAssignedTaskActivity.class);
        toolbar(form).getRightButton().performClick();
        // Sending from the toolbar starts TasksActivity again, and the new task must appear on
        // page 1.
        tasks = Robolectric.buildActivity(TasksActivity.class, SignedInApp.assertStarted(TasksActivity.class, form)).setup().get();
        StandInServer.settle();
        assertTrue(shows(page(tasks, 1), "Order the new badges"));

        TasksApi.Task task = server.tasks.getTask("Order the new badges");
        // assigneeId is a boxed Integer, hence Integer.valueOf for the comparison.
        assertEquals(Integer.valueOf(2), task.assigneeId);
        assertEquals(1, task.createdBy);
        Calendar due = Calendar.getInstance();
        // dueDate is stored in seconds; multiplying by 1000 gives the milliseconds that Calendar
        // needs. Only the year and the day of the month are checked.
        due.setTimeInMillis(task.dueDate * 1000);
        assertEquals(2031, due.get(Calendar.YEAR));
        assertEquals(14, due.get(Calendar.DAY_OF_MONTH));

        // After logging out, the assignee signs in and must find the task on their own page 0.
        logout(main);
        TasksActivity omars = openTasks(SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2"));
        assertTrue(shows(page(omars, 0), "Order the new badges"));
    }

    @Test
    public void taskWithoutTitleIsNotSent() throws Exception {
        TasksActivity tasks = openTasks(SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1"));
        // An empty title on page 0 must neither start a screen nor add a row with an empty title.
        page(tasks, 0).findViewById(R.id.submit_Task).performClick();
        StandInServer.settle();
        assertNull(shadowOf(tasks).getNextStartedActivity());
        assertFalse(shows(page(tasks, 0), ""));

        // The same empty submit on page 1 must not open the assigned-task form.
        page(tasks, 1).findViewById(R.id.submit_Task).performClick();
        assertNull(shadowOf(tasks).getNextStartedActivity());
    }

    @Test
    public void assignedTaskNeedsAnAssignee() throws Exception {
        TasksActivity tasks = openTasks(SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1"));
        ((EditText) page(tasks, 1).findViewById(R.id.taskEdit)).setText("Water the plants");
        page(tasks, 1).findViewById(R.id.submit_Task).performClick();
        Activity form = open(tasks, CreateAssignedTaskActivity.class);
        ((TextView) form.findViewById(R.id.edit_text_task_additional_info)).setText("Twice a week");
        // Sending without an assignee shows the add_assignee text as a toast, starts nothing, and
        // leaves no such task on the server.
        toolbar(form).getRightButton().performClick();
        assertEquals(form.getString(R.string.add_assignee), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(server.tasks.getTask("Water the plants"));
    }

    @Test
    public void editCloseReopenCancelDeleteAndArchive() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        TasksActivity tasks = openTasks(main);

        // edit my task's title
        EditTaskActivity edit = (EditTaskActivity) openRow(tasks, page(tasks, 0), "Book the team lunch");
        ((EditText) edit.findViewById(R.id.task_title)).setText("Book the team dinner");
        // Leaving the edit screen asks for confirmation; the positive button is what saves the
        // change.
        edit.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Blocks until the renamed task exists on the server, since the save completes in the
        // background.
        StandInServer.await(() -> server.tasks.getTask("Book the team dinner") != null);
        assertEquals("Book the team dinner", server.tasks.getTask("Book the team dinner").title);

        // close the task given to me, then open it again
        tasks = openTasks(main);
        // Ticking the checkbox closes the task; the server marks it done and records the closer's
        // id as 1.
        row(page(tasks, 0), "Prepare the quarterly report").findViewById(R.id.task_checkBox).performClick();
        StandInServer.settle();
        TasksApi.Task report = server.tasks.getTask("Prepare the quarterly report");
        assertEquals(1, report.isDone);
        assertEquals(Integer.valueOf(1), report.closedBy);

        // the closed task is in the archive, completed by me
        toolbar(tasks).getRightButton().performClick();
        // The toolbar's right button opens the archive.
        ArchivedTaskActivity archive = (ArchivedTaskActivity) open(tasks, ArchivedTaskActivity.class);
        StandInServer.settle();
        assertTrue(SignedInApp.waitFor(() -> shows(archivePage(archive, 0), "Prepare the quarterly report")));

        // Ticking the same row again reopens the task. The record object fetched earlier is
        // checked again, so the server must update it in place.
        row(page(tasks, 0), "Prepare the quarterly report").findViewById(R.id.task_checkBox).performClick();
        StandInServer.settle();
        assertEquals(0, report.isDone);

        // cancel my task and delete the one I assigned to Carol: the list I return to shows neither
        edit = (EditTaskActivity) openRow(tasks, page(tasks, 0), "Book the team dinner");
        // Cancels through the edit screen's menu; the edit screen then starts TasksActivity, whose
        // page 0 must no longer list the task.
        menu(edit, R.id.action_cancel_task);
        StandInServer.settle();
        assertEquals(1, server.tasks.getTask("Book the team dinner").isCanceled);
        tasks = Robolectric.buildActivity(TasksActivity.class, SignedInApp.assertStarted(TasksActivity.class, edit)).setup().get();
        assertFalse(shows(page(tasks, 0), "Book the team dinner"));

        // Taps the tab whose text reads "Assigned to others" to reach page 1.
        SignedInApp.tap(tasks.findViewById(android.R.id.content), "Assigned to others");
        edit = (EditTaskActivity) openRow(tasks, page(tasks, 1), "Review the onboarding deck");
        menu(edit, R.id.action_delete_task);
        StandInServer.settle();
        // Deletion sets deletedAt on the server record rather than removing it, which is why
        // getTask still finds it.
        assertNotNull(server.tasks.getTask("Review the onboarding deck").deletedAt);
        tasks = Robolectric.buildActivity(TasksActivity.class, SignedInApp.assertStarted(TasksActivity.class, edit)).setup().get();
        StandInServer.settle();
        assertFalse(shows(page(tasks, 1), "Review the onboarding deck"));

        // the canceled task is in the archive, canceled by me
        toolbar(tasks).getRightButton().performClick();
        // Canceled tasks appear on archive page 0 alongside closed ones.
        ArchivedTaskActivity canceled = (ArchivedTaskActivity) open(tasks, ArchivedTaskActivity.class);
        assertTrue(SignedInApp.waitFor(() -> shows(archivePage(canceled, 0), "Book the team dinner")));
    }

    @Test
    public void syncAsksOnlyForWhatChanged() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        TasksActivity tasks = openTasks(main);
        assertEquals(2, tasks.getTasksManager().getTodoTasks().size());
        long synced = S.prefs.getTaskLastUpdatedTime();
        assertTrue(synced > 0);

        // Sleeps just over a second before the second open, so the later sync time, which is
        // asserted to be greater below, has time to move past the first.
        Thread.sleep(1100);
        tasks = openTasks(main);
        // nothing changed since: the reply is empty and the list comes from the cache
        assertTrue(tasks.getTasksManager().getTodoTasks().isEmpty());
        // The second sync still moves the stored time forward, even though its reply carried no
        // tasks.
        assertTrue(S.prefs.getTaskLastUpdatedTime() > synced);
        // Both rows are still shown because they come from what was stored on the first sync.
        assertTrue(shows(page(tasks, 0), "Prepare the quarterly report"));
        assertTrue(shows(page(tasks, 0), "Book the team lunch"));
    }

    @Test
    public void editWithoutNetworkIsQueuedAndSentLater() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        TasksActivity tasks = openTasks(main);
        EditTaskActivity edit = (EditTaskActivity) openRow(tasks, page(tasks, 0), "Book the team lunch");

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; setting null makes the
        // device report no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) edit.findViewById(R.id.edit_text_task_additional_info)).setText("For twelve people");
        edit.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tasks = Robolectric.buildActivity(TasksActivity.class, SignedInApp.assertStarted(TasksActivity.class, edit)).setup().get();
        StandInServer.settle();
        // The edit waits in local storage as the first pending edited task, and the server's
        // description is still unset.
        assertEquals("For twelve people", S.prefs.getUnedittedTodoTasks().get(0).getDescription());
        assertNull(server.tasks.getTask("Book the team lunch").description);
        // a task I assigned, ticked done offline, waits with the edits, not with the new tasks to create
        SignedInApp.tap(tasks.findViewById(android.R.id.content), "Assigned to others");
        row(page(tasks, 1), "Review the onboarding deck").findViewById(R.id.task_checkBox).performClick();
        // The offline tick joins neither the tasks waiting to be created nor the server record,
        // whose done flag stays 0.
        assertTrue(S.prefs.getUnsubmittedTasks().isEmpty());
        assertEquals(0, server.tasks.getTask("Review the onboarding deck").isDone);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Opening the tasks screen while online sends the queued edit and tick, after which the
        // pending list is empty.
        openTasks(main);
        assertEquals("For twelve people", server.tasks.getTask("Book the team lunch").description);
        assertEquals(1, server.tasks.getTask("Review the onboarding deck").isDone);
        assertTrue(S.prefs.getUnedittedTodoTasks().isEmpty());
    }

    /** taps the Tasks tile and opens the screen it starts, synced */
    private static TasksActivity openTasks(MainActivity main) throws Exception {
        // Taps the "Tasks" tile, then builds the TasksActivity that the main screen started.
        SignedInApp.tapTile(main, "Tasks");
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class, SignedInApp.assertStarted(TasksActivity.class, main)).setup().get();
        StandInServer.settle();
        return tasks;
    }

    /**
     * Returns the view of the fragment that the pager's adapter gives for the index; the tests use
     * 0 for their own tasks and 1 for tasks assigned to others.
     */
    private static View page(TasksActivity tasks, int index) {
        return ((FragmentStatePagerAdapter) ((ViewPager) tasks.findViewById(R.id.viewpager)).getAdapter()).getItem(index).getView();
    }

    private static View archivePage(ArchivedTaskActivity archive, int index) {
        return ((FragmentStatePagerAdapter) ((ViewPager) archive.findViewById(R.id.viewpager)).getAdapter()).getItem(index).getView();
    }

    /**
     * Fails unless `from` started `screen`, then builds and returns the live started instance.
     */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, SignedInApp.assertStarted(screen, from)).setup().get();
    }

    /** taps the row of the task and opens the edit screen it starts */
    private static Activity openRow(Activity tasks, View page, String title) {
        SignedInApp.tap(row(page, title), title);
        return open(tasks, EditTaskActivity.class);
    }

    private static RayToolbar toolbar(Activity screen) {
        return screen.findViewById(R.id.toolbar);
    }

    /** picks the item of the edit screen's menu and confirms it */
    private static void menu(Activity edit, int item) {
        // The right toolbar button opens a popup; idling lets it show before its content is read.
        toolbar(edit).getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Clicks every adapter entry whose MenuItem id matches, then confirms the alert dialog
        // that follows and idles so its work runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first ListView found depth-first in child order, or null if there is none. Views
     * that are not groups end the loop at once because of the instanceof check in its condition.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The profile image on the main pager's first page opens settings; logging out there and
     * confirming must start the login screen.
     */
    private static void logout(MainActivity main) {
        ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView()
                .findViewById(R.id.imageView_profile).performClick();
        Activity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.textView_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.assertStarted(LoginEmailActivity.class, settings);
    }

    /** the list row showing the task's title, null if none */
    private static View row(View view, String title) {
        // A match needs the task_item id, a view that is currently shown, and an exact title
        // match, so hidden rows and partial titles are skipped.
        if (view.getId() == R.id.task_item && view.isShown() && title.equals(((TextView) view.findViewById(R.id.task_title)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An empty title matches only a row whose title text is empty.
     */
    private static boolean shows(View page, String title) {
        return row(page, title) != null;
    }
}
