/*
 * Checks ExampleListActivity, started with an intent whose EXTRA_URL points at a LocalServer. The
 * screen shows a ProgressDialog while loading, then "N names" and one row per item, or else a
 * failure message with a retry button. Each test sets the server's reply before starting the
 * screen, and calls StandInServer.settle before reading what a request changed. The cache is
 * emptied before each test, so a first start can only show what the server sends. The Splash
 * subclass shows how a caller fills in SplashActivity.
 */
package com.fendatra.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatra.LocalServer;
import com.fendatra.cacher.Cacher;
import com.fendatra.space.FendatraApplication;
import com.fendatra.util.activity.impl.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.StandInServer;

/** The skeleton screens (loading, content, retry; the splash) and the example caller of the library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendatraApplication.class)
public class ExampleListActivityTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // null names no request header to capture; InquiryTest passes the header it checks.
        server = new LocalServer(null);
        // Without this, a list cached by an earlier test would be on screen before the reply
        // arrives.
        Cacher.getInstance(RuntimeEnvironment.getApplication()).deleteCache();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The README's example: loads the list from a local server and prints what the screen shows. */
    @Test
    public void showsLoadingThenTheListAndCachesIt() throws Exception {
        server.reply(200, "{\"items\": [\"Alice\", \"Omar\", \"Maya\"]}");
        ExampleListActivity screen = start();
        // Runs the posted work so the progress dialog is showing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        StandInServer.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3 names", status(screen));
        assertEquals("Omar", rows(screen)[1]);
        System.out.println("The example shows: " + status(screen) + ": " + String.join(", ", rows(screen)));

        // the next start shows the cached list, which stays when its own request fails
        server.reply(500, "down");
        ExampleListActivity again = start();
        StandInServer.settle();
        assertEquals(3, rows(again).length);
    }

    @Test
    public void aFailureOffersRetryWhichLoadsAgain() throws Exception {
        server.reply(500, "<html>Internal error</html>");
        ExampleListActivity screen = start();
        StandInServer.settle();
        assertEquals(screen.getString(R.string.fendatra_example_failed), status(screen));
        View retry = screen.findViewById(R.id.button_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        server.reply(200, "{\"items\": [\"Alice\", \"Omar\"]}");
        retry.performClick();
        // The button is hidden at once on click, before the new request has settled.
        assertEquals(View.GONE, retry.getVisibility());
        StandInServer.settle();
        assertEquals("2 names", status(screen));
    }

    @Test
    public void theYesNoDialogDecidesWhetherANameIsRemoved() throws Exception {
        server.reply(200, "{\"items\": [\"Alice\", \"Omar\"]}");
        ExampleListActivity screen = start();
        StandInServer.settle();
        ListView list = screen.findViewById(R.id.listView_items);

        // Position 0 is "Alice". The click opens the yes/no dialog rather than removing the row.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 names", status(screen));

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove this name?", shadowOf(ask).getMessage().toString());
        // Answering yes removes row 0. That leaves one name, shown as "1 names", with "Omar"
        // first.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 names", status(screen));
        assertEquals("Omar", rows(screen)[0]);
    }

    @Test
    public void theSplashWorksInTheBackgroundThenMovesOn() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        StandInServer.settle();
        // After settle, doInBackground has run, the next intent has been started and the splash is
        // finishing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.worked);
        assertEquals(ExampleListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** a splash as a caller writes it */
    public static class Splash extends SplashActivity {
        /**
         * It is written by doInBackground and read by the test thread; volatile makes that write
         * visible across threads.
         */
        volatile boolean worked;

        @Override
        public boolean isFullScreen() {
            return true;
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        @Override
        public long getSleepTime() {
            return 200;
        }

        @Override
        public Intent getNextIntent() {
            return new Intent(this, ExampleListActivity.class);
        }

        @Override
        public void doInBackground() {
            worked = true;
        }

        @Override
        public int getContentView(android.os.Bundle savedStateInstance) {
            // Returns 0 rather than a layout id; the test reads no view of the splash.
            return 0;
        }
    }

    private ExampleListActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleListActivity.class)
                .putExtra(ExampleListActivity.EXTRA_URL, server.url("/names"));
        return Robolectric.buildActivity(ExampleListActivity.class, intent).setup().get();
    }

    private static String status(ExampleListActivity screen) {
        return ((TextView) screen.findViewById(R.id.textView_status)).getText().toString();
    }

    /**
     * Reads the adapter's items through String.valueOf, so the rows are compared as text in
     * adapter order.
     */
    private static String[] rows(ExampleListActivity screen) {
        ListView list = screen.findViewById(R.id.listView_items);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(list.getAdapter().getItem(i));
        }
        return rows;
    }
}
