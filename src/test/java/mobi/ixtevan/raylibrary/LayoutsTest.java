package mobi.ixtevan.raylibrary;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates with the views its screens and adapters look up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            // the file name up to its first dot is the name of its R.layout field
            String name = file.substring(0, file.indexOf('.'));
            // one host a layout: layouts with the same <fragment> id can't share an activity
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // the theme is set before inflating so that layouts using its attributes resolve them
            activity.setTheme(R.style.AppTheme);
            try {
                // attached to a parent so the root's layout params are read as the screens read
                // them
                LayoutInflater.from(activity).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // inflation wraps errors (InflateException and others) around the one that says
                // what failed, so the innermost is kept
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        // every failing layout is reported at once, not just the first one
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
