package mobi.ixtevan.raylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.activity.LoginPasswordActivity;
import mobi.ixtevan.raylibrary.activity.CommunitySwitcherActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import standin.ApiServer;

/** For the tests of the signed-in jobs (the stand-in is started by StandInServer): a sign-in through the login screens, waiting for background work, tapping. */
public final class SignedInApp {

    private SignedInApp() {
    }

    /** signs in through the email and password screens (with the mailed code); returns the intent of the launcher they start */
    public static Intent signIn(ApiServer server, String email, String password) {
        // a 64-bit ARM device: libffmpeg (chat) loads its 32-bit ARM probe library only on armeabi-v7a
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        // the chat of an earlier test's main screen (never destroyed) would go on reconnecting to its unreachable server
        RayChatHandler.getInstance().stop();

        LoginEmailActivity emailScreen = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) emailScreen.findViewById(R.id.editText_email)).setText(email);
        emailScreen.findViewById(R.id.button_next).performClick();
        assertNotNull(nextStarted(emailScreen));

        Intent passwordIntent = new Intent(emailScreen, LoginPasswordActivity.class)
                .putExtra("EMAIL", email).putExtra("SHORT_CODE", server.getLastCode(email));
        LoginPasswordActivity passwordScreen = Robolectric.buildActivity(LoginPasswordActivity.class, passwordIntent).setup().get();
        ((EditText) passwordScreen.findViewById(R.id.editText_password)).setText(password);
        passwordScreen.findViewById(R.id.button_sign_in).performClick();
        return assertStarted(LauncherActivity.class, passwordScreen);
    }

    /** signs in, lets the launcher sync and opens the main screen it goes to */
    public static MainActivity signInToMain(ApiServer server, String email, String password) {
        return openMain(signIn(server, email, password));
    }

    /** starts the launcher with the intent and opens the main screen it goes to once synced */
    public static MainActivity openMain(Intent launcherIntent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
        Intent main = assertStarted(MainActivity.class, launcher);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** the intent of the activity of that class the screen starts next (waiting for background work); forgets older starts */
    public static Intent assertStarted(Class<? extends Activity> expected, Activity screen) {
        Intent next = nextStarted(screen);
        assertNotNull(expected.getSimpleName() + " not started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        shadowOf(screen).clearNextStartedActivities();
        return next;
    }

    /** the next activity the screen starts, waiting up to 10 s for background work; null if none */
    public static Intent nextStarted(final Activity activity) {
        return waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    /** the first non-null, non-false value of the condition, running the main looper (its clock too) for up to 10 s; null at the end */
    public static <T> T waitFor(Callable<T> condition) {
        T value = null;
        try {
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /** taps what shows the text as a user does: the nearest view holding it that reacts to a tap */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        while (!view.hasOnClickListeners()) {
            assertNotNull("\"" + text + "\" cannot be tapped", view.getParent() instanceof View ? view.getParent() : null);
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** taps the tile of the feature on the main screen's home tab, first "show all" of the categories when it is not among the first tiles */
    public static void tapTile(MainActivity main, String name) {
        View home = ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        if (find(home, name) == null) {
            showAll(home);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(home, name);
    }

    private static void showAll(View view) {
        if (view.getId() == R.id.textView_category_show_all && view.isShown()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** switches the main screen to the community named so, through the home header's switcher */
    public static void switchCommunity(MainActivity main, String name) {
        ViewPager pager = main.findViewById(R.id.pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView_domain).performClick();
        Intent switcherIntent = assertStarted(CommunitySwitcherActivity.class, main);
        CommunitySwitcherActivity switcher = Robolectric.buildActivity(CommunitySwitcherActivity.class, switcherIntent).setup().get();
        tap(switcher.findViewById(R.id.list_communities), name);
        assertStarted(MainActivity.class, switcher);
    }

    /** taps the feature's tile on that tab of the main screen; the screen it puts in the main container */
    public static Fragment openTile(MainActivity main, int tab, String name) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
        waitFor(() -> tabs.getItem(tab).getView() != null);
        tap(tabs.getItem(tab).getView(), name);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** the texts the screen shows, in layout order */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** the view showing the text on screen, null if none */
    public static View shown(View root, String text) {
        return find(root, text);
    }

    /** builds and shows the activity the intent names, as the system does with a started intent */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
