package mobi.ixtevan.raylibrary;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stands for Android's own handler of uncaught exceptions during the test run (surefire's listener): on a device it
 * ends the app's process; here it prints the exception. ACRA (silent) hands each crash on to the handler it found at its
 * start, and ends the process itself when it found none: without this, a failing background thread of one test would
 * end the whole test JVM.
 */
public class PlatformCrashHandler extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // installed when the run starts, before any test's application starts ACRA, so ACRA finds
        // this handler and passes crashes to it; the test run goes on
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
