package mobi.ixtevan.raylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.Scroller;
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
        // the email screen must start its next screen; the password screen is then built directly,
        // with the code the server recorded for that email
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
        // runs the work the main screen posted while being set up
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** the intent of the activity of that class the screen starts next (waiting for background work); forgets older starts */
    public static Intent assertStarted(Class<? extends Activity> expected, Activity screen) {
        Intent next = nextStarted(screen);
        assertNotNull(expected.getSimpleName() + " not started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // clearing means a later assertStarted on the same screen sees only newer starts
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
            // each round advances the looper's clock by 20 ms, so delayed posts fire, and sleeps
            // 20 ms of real time for background threads; a condition giving Boolean.FALSE counts
            // as not yet met
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            // checked exceptions from the condition, interruption included, fail the test
            // unchecked
            throw new RuntimeException(e);
        }
        return null;
    }

    /** touches what shows the text as a finger does: brought on screen, a touch down and up at its centre sent to its window */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", view);
        bringAndTouch(view, "\"" + text + "\"");
    }

    /** touches the view (an image, a field) as a finger does */
    public static void tap(View view) {
        bringAndTouch(view, view.toString());
    }

    /** types the text at the end of the field and presses Enter, as the keyboard that the field asks for (its EditorInfo) does through its input connection: a new line where the field is multi-line or wants no Enter action, else the field's action (Search, Done) */
    public static void typeAndEnter(TextView field, String text) {
        EditorInfo keyboard = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(keyboard);
        // the cursor at the end, so the text is appended to what the field holds
        connection.setSelection(field.length(), field.length());
        connection.commitText(text, 1);
        if ((keyboard.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0 || (keyboard.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            connection.commitText("\n", 1);
        } else {
            // only the action bits of imeOptions, with flags such as IME_FLAG_NO_EXTRACT_UI masked
            // off
            connection.performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        // runs what the editor action posted
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** brought on screen, then touched down and up at its centre */
    private static void bringAndTouch(View view, String name) {
        // finishes any scroll already running, so the rectangle is requested from the final
        // position
        settleScrolls(view);
        // immediate = true; the second settle completes whatever scroll this request starts
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settleScrolls(view);
        touch(view, name);
    }

    /** a touch down and up at the view's centre, sent to its window's root view; fails when a finger can't reach it there */
    private static void touch(View view, String name) {
        View window = view.getRootView();
        float[] centre = centre(view);
        // a fingertip covers some 8dp at the least; a text's width is only checked to be there, as Robolectric's fonts measure 1 px a character
        int fingertip = Math.round(8 * view.getResources().getDisplayMetrics().density);
        assertTrue(name + " has no size a finger can touch: " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() >= (view instanceof TextView ? 1 : fingertip) && view.getHeight() >= fingertip);
        assertTrue(name + " lies outside the window at " + centre[0] + "," + centre[1],
                centre[0] >= 0 && centre[1] >= 0 && centre[0] < window.getWidth() && centre[1] < window.getHeight());
        // a finger waits while something passing covers it (a request's loader); what stays fails
        View[] taker = new View[1];
        // the touch is repeated each round until it lands on the view, or for up to 10 s; on
        // timeout waitFor gives null, as a false value is never returned
        Boolean reached = waitFor(() -> {
            float[] at = centre(view);
            long now = SystemClock.uptimeMillis();
            // down and up or cancel share one down time, making them one gesture
            window.dispatchTouchEvent(event(now, MotionEvent.ACTION_DOWN, at[0], at[1]));
            taker[0] = taker(window);
            // the touch counts when the deepest taker is the view, a container of it or a view
            // inside it
            boolean under = isAncestorOf(taker[0], view) || isAncestorOf(view, taker[0]);
            // a cancel where something else took the touch, so nothing under the finger clicks
            window.dispatchTouchEvent(event(now, under ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, at[0], at[1]));
            return under;
        });
        // taker keeps the last round's view, to name what covers the target
        assertTrue(name + " is covered by " + taker[0], reached != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the view's centre in its window */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // for example a 50x20 view at 100,200 has its centre at 125,210
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private static MotionEvent event(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime, action, x, y, 0);
        // marked as coming from a touchscreen, so views that check the source treat it as a finger
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }

    /** the deepest view that took the touch down: the chain of touch targets (the children the touch went to) from the view */
    private static View taker(View view) {
        // a ViewGroup's first touch target after a down; only that first target is followed, down
        // through each target's "child"
        Object target = view instanceof ViewGroup ? ReflectionHelpers.getField(view, "mFirstTouchTarget") : null;
        return target == null ? view : taker(ReflectionHelpers.<View>getField(target, "child"));
    }

    /** advances the scrolls of the view's containers frame by frame until they end, as drawing would (Robolectric draws no frames): a ViewPager's page change, a ScrollView's smooth scroll (whose running scroller would take the touch) */
    private static void settleScrolls(View view) {
        // at most 200 frames of 16 ms (3.2 s of looper time); moving starts at 1 so one frame
        // always runs, and it stops at the first frame in which no container moved
        for (int frame = 0, moving = 1; moving > 0 && frame < 200; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            moving = 0;
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                View container = (View) parent;
                int scrollX = container.getScrollX();
                int scrollY = container.getScrollY();
                // computeScroll advances the container's scroller as a drawn frame would
                container.computeScroll();
                moving += scrollX != container.getScrollX() || scrollY != container.getScrollY() || isScrolling(container) ? 1 : 0;
            }
        }
    }

    /** whether the container's own scroller (a ScrollView's, a ViewPager's) has a scroll running */
    private static boolean isScrolling(View container) {
        Object scroller;
        try {
            // reflection fails for containers with no field of that name; they count as not
            // scrolling
            scroller = ReflectionHelpers.getField(container, "mScroller");
        } catch (RuntimeException noScroller) {
            return false;
        }
        return scroller instanceof OverScroller ? !((OverScroller) scroller).isFinished()
                : scroller instanceof Scroller && !((Scroller) scroller).isFinished();
    }

    private static boolean isAncestorOf(View ancestor, View view) {
        // starts at the view itself, so a view counts as its own ancestor
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        // depth-first, so the first match in layout order wins; isShown also rules out views under
        // a hidden ancestor, and contentEquals compares styled text by its characters
        if (view instanceof TextView && text.contentEquals(shownText((TextView) view)) && view.isShown()) {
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

    /** what a text view shows: its text, or its hint while it has none */
    private static CharSequence shownText(TextView view) {
        // the hint only while the field is empty
        return view.length() == 0 && view.getHint() != null ? view.getHint() : view.getText();
    }

    /** taps the tile of the feature on the main screen's home tab: back first from a feature's screen that covers it, then "show all" of the categories when it is not among the first tiles */
    public static void tapTile(MainActivity main, String name) {
        // goes back no more times than the back stack has entries, and stops once the container
        // holds no screen
        for (int back = main.getSupportFragmentManager().getBackStackEntryCount(); back > 0 && main.getSupportFragmentManager().findFragmentById(R.id.container) != null; back--) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View home = ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        // "show all" is pressed only when the tile is not already among those shown
        if (find(home, name) == null) {
            showAll(home);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(home, name);
    }

    private static void showAll(View view) {
        // clicks every shown "show all" in the tree, not only the first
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
        // the switcher starts a new main screen; callers open it themselves
        assertStarted(MainActivity.class, switcher);
    }

    /** taps the feature's tile on that tab of the main screen; the screen it puts in the main container */
    public static Fragment openTile(MainActivity main, int tab, String name) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
        // the tab's page view exists only once the pager has created it after the page change
        waitFor(() -> tabs.getItem(tab).getView() != null);
        tap(tabs.getItem(tab).getView(), name);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** the texts the screen shows, in layout order */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // empty texts are left out, and hints are not counted as shown text here, unlike in find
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
            // a class that cannot be loaded fails the test as an AssertionError
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
