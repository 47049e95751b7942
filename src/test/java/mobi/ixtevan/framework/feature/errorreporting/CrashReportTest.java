package mobi.ixtevan.framework.feature.errorreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import standin.ApiServer;

/** Job 43: a crash of a screen is reported by ACRA (FeatureErrorReporting) to the crash server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private static ApiServer server;
    private static Thread.UncaughtExceptionHandler before;
    /** what reached the platform's own handler (Android's, which ends the process) */
    private static final List<Throwable> ended = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // a new process: ACRA not initialised yet (the JVM keeps it from an earlier test's app), the platform's handler under it
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        before = Thread.getDefaultUncaughtExceptionHandler();
        // Records instead of ending the process. ACRA, initialised later, sits on top of this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended.add(e));
    }

    @AfterClass
    public static void stopServer() {
        // Restores the JVM-wide handler so later test classes see the original.
        Thread.setDefaultUncaughtExceptionHandler(before);
        server.stop();
    }

    @Test
    public void crashOfAScreenIsReportedWhileReportingIsOn() throws Exception {
        // Signs in first so the report carries the signed-in user's id.
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");

        // off (ACRA's own switch): the crash only reaches the platform
        ACRA.getACRASharedPreferences().edit().putBoolean(ACRA.PREF_ENABLE_ACRA, false).commit();
        RuntimeException crash = crash(main);
        assertEquals(crash, ended.get(ended.size() - 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Lets any late post arrive before checking that none did.
        StandInServer.settle();
        assertTrue(server.crash.getReports().isEmpty());

        // on: ACRA (silent) hands the report to its sender service, which posts it
        ACRA.getACRASharedPreferences().edit().putBoolean(ACRA.PREF_ENABLE_ACRA, true).commit();
        crash = crash(main);
        Intent sending = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SenderService.class.getName(), sending.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the sender service is built and
        // started here.
        Robolectric.buildService(SenderService.class, sending).create().startCommand(0, 1);
        // Polls until the server holds a report.
        assertNotNull(SignedInApp.waitFor(() -> server.crash.getReports().isEmpty() ? null : true));

        JsonObject report = server.crash.getReports().get(0);
        assertTrue(report.get("stacktrace").getAsString().contains("IllegalStateException: " + crash.getMessage()));
        assertEquals(main.getPackageName(), report.get("applicationid").getAsString());
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, report.get("appversion").getAsString());
        assertEquals("android", report.get("platform").getAsString());
        assertEquals(String.valueOf(server.getUser("alice@acme.example").id), report.get("user_id").getAsString());
        // With reporting on, the crash still reaches the platform handler after the report is
        // sent.
        assertEquals(crash, ended.get(ended.size() - 1));
    }

    /** a screen throws on the main thread; the exception goes where Android sends uncaught ones: the default handler */
    private static RuntimeException crash(MainActivity main) {
        try {
            main.runOnUiThread(() -> {
                throw new IllegalStateException("the main screen broke");
            });
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // Robolectric's looper rethrows a posted runnable's exception on the test thread, so
            // the test passes it to the default handler as Android would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
            return e;
        }
        // Reached only when the runnable did not throw.
        throw new AssertionError("no crash");
    }
}
