package mobi.ixtevan.raylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.analytics.FeatureAnalytics;
import mobi.ixtevan.framework.feature.errorreporting.FeatureErrorReporting;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.framework.feature.imageloading.FeatureImageLoading;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.utils.RayLoader;
import standin.ApiServer;

/** The app's start: App, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Shared by every test in the class; StandInServer.start also sets the ray.server and ray.chat
     * system properties, so they are in place before any test body runs.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Only the API server is stopped here; the silent chat socket is static in StandInServer
        // and is reused by later test classes.
        server.stop();
    }

    @Test
    public void appCreatesEveryFeatureItRegisters() {
        // Robolectric creates the application before each test, so every lookup below runs after
        // the App has been set up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(Foo.get(R.id.feature_fonts) instanceof FeatureFonts);
        assertTrue(Foo.get(R.id.ray_loader) instanceof RayLoader);
        assertTrue(Foo.get(R.id.feature_errorreporting) instanceof FeatureErrorReporting);
        assertTrue(Foo.get(R.id.feature_googleanalytics) instanceof FeatureAnalytics);
        assertTrue(Foo.get(R.id.feature_imageloading) instanceof FeatureImageLoading);
        assertTrue(Foo.get(R.id.feature_multilanguage) instanceof FeatureMultiLanguage);
        // Two different ids resolve to RayLoader instances here, feature_overlay_loader and
        // ray_loader, but the test does not check whether they are the same object.
        assertTrue(Foo.get(R.id.feature_overlay_loader) instanceof RayLoader);
        assertTrue(Foo.get(R.id.feature_overlay_retry) instanceof FeatureActivityOverlay);
        // the framework looks the features up with its own ids
        assertTrue(Foo.get(mobi.ixtevan.framework.R.id.feature_multilanguage) instanceof FeatureMultiLanguage);
    }

    /** The README's start command: the stand-in and the app together, printing what the first screen shows. */
    @Test
    public void startShowsTheLoginScreen() {
        // setup() runs the create, start and resume steps, so the launcher has already chosen its
        // next screen when this line returns, with no looper idling needed.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginEmailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // The login screen is built from the launcher's own intent, so any extras the launcher set
        // are carried over.
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class, next).setup().get();
        assertEquals("Ray", ((TextView) login.findViewById(R.id.ray_toolbar_title)).getText().toString());
        StringBuilder screen = new StringBuilder();
        visibleTexts(login.getWindow().getDecorView(), screen);
        // The text is only printed for inspection; the one assertion on it is that something
        // visible was found.
        System.out.println("Screen " + login.getClass().getSimpleName() + ":" + screen);
        assertTrue(screen.length() > 0);
    }

    private static void visibleTexts(View view, StringBuilder out) {
        // Returning here skips the view's whole subtree as well, since the recursion below is
        // never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an unfilled input still adds its prompt to
            // the screen dump.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("\n  ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the texts follow the layout's child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void logoutBroadcastReturnsToLogin() {
        // The login screen is built with no intent, as if it were opened directly.
        LoginEmailActivity screen = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("logout"));
        // LocalBroadcastManager hands out the broadcast on the main looper, so idling is needed
        // before the started activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        // A logout received on the login screen itself still starts a new LoginEmailActivity.
        assertEquals(LoginEmailActivity.class.getName(), next.getComponent().getClassName());
    }
}
