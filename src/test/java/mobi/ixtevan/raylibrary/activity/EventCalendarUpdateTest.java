/*
 * Checks that when the server renames and then deletes an event the user put in the device
 * calendar, the app starts UpdateEventService, which replaces the calendar entry and later removes
 * it. The test marks itself attending on EventDetailsActivity, accepts the calendar question and
 * leaves the screen. The calendar row ids the app saved in S.prefs under the event id are then
 * matched with the deletes and inserts the content resolver recorded. runUpdateEventService waits
 * for the service intent and runs it through Robolectric's service controller, because started
 * services are only recorded, not run. ChatServer is started with the API server, and the event
 * changes only after the chat connection is authenticated.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.service.UpdateEventService;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;
import standin.ChatServer;

/** An event the user put in the calendar, then renamed and deleted by the backend, whose bot tells the app (UpdateEventService). */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarUpdateTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
        ChatServer.start(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theBotsUpdateRenewsTheCalendarEntryAndItsDeletionRemovesIt() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class); // the process start (the manifest's provider)
        EventsTest.deviceCalendar();
        // The shadow resolver records every insert and delete, which is how calendar entries are
        // checked here.
        ShadowContentResolver calendar = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        Fragment screen = SignedInApp.openTile(main, 0, "Events");
        CategoriesViewPagerAdapter tabs = EventsTest.categories(screen);
        SignedInApp.waitFor(() -> EventsTest.rows(tabs.getItem(0).getView(), "Town hall"));
        SignedInApp.tap(tabs.getItem(0).getView(), "Town hall");
        ActivityController<EventDetailsActivity> detail = Robolectric.buildActivity(EventDetailsActivity.class,
                SignedInApp.assertStarted(EventDetailsActivity.class, main)).setup();
        // going, and in the calendar; the user leaves the screen, which keeps the calendar rows it added
        detail.get().findViewById(R.id.btn_attending).performClick();
        EventsTest.answer(detail.get().getString(R.string.entity__ask_calendar_add), DialogInterface.BUTTON_POSITIVE);
        detail.pause().stop();
        // The first calendar row id saved for event 1201 is kept so that its later deletion can be
        // checked.
        long added = S.prefs.getEventsIDs().get("1201").get(0);
        // The event is changed only once a chat connection exists and is authenticated.
        assertTrue(SignedInApp.waitFor(() -> RayChatHandler.getInstance().getConnection() != null
                && RayChatHandler.getInstance().getConnection().isAuthenticated()));

        // renamed by the backend: the entry is replaced by one with the event as the stand-in now serves it
        server.events.retitle("1201", "Town hall on the rooftop");
        // The service intent's state extra names the change: edit for the rename.
        assertEquals("edit", runUpdateEventService().getStringExtra("state"));
        // Two inserts in total: the original entry and its replacement, the second carrying the
        // new title.
        assertNotNull(SignedInApp.waitFor(() -> calendar.getInsertStatements().size() == 2));
        assertEquals("Town hall on the rooftop", calendar.getInsertStatements().get(1).getContentValues().getAsString(CalendarContract.Events.TITLE));
        // The replaced entry is deleted by the row id saved first, and it is the only delete so
        // far.
        assertEquals(Arrays.asList(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, added)), calendar.getDeletedUris());
        // The replacement's row id is now the first id saved for the event.
        long renewed = S.prefs.getEventsIDs().get("1201").get(0);

        // deleted by the backend: the entry goes
        server.events.delete("1201");
        assertEquals("delete", runUpdateEventService().getStringExtra("state"));
        // The second delete is the renewed row; then the event's saved ids are gone and no further
        // entry was inserted.
        assertEquals(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, renewed), calendar.getDeletedUris().get(1));
        assertFalse(S.prefs.getEventsIDs().containsKey("1201"));
        assertEquals(2, calendar.getInsertStatements().size());
    }

    /** waits for the app to start UpdateEventService for the event and runs it as the system runs a started service; its intent */
    private static Intent runUpdateEventService() {
        Intent started = SignedInApp.waitFor(() -> {
            // getNextStartedService removes the intent it returns, so intents for other services
            // are dropped while waiting.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return next != null && UpdateEventService.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        assertNotNull("UpdateEventService was not started", started);
        assertEquals("1201", started.getStringExtra("event_id"));
        // create and then startCommand with flags 0 and start id 1 run the service's
        // onStartCommand as the system would for a started service.
        Robolectric.buildService(UpdateEventService.class, started).create().startCommand(0, 1);
        // Idling the main looper lets work the service posted to the main thread finish before the
        // caller checks the resolver and prefs.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }
}
