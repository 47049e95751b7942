package mobi.ixtevan.raylibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appResourcesAreLinkedWithTheLibraries() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Ray", app.getString(R.string.app_name));
        // ids that two R classes name have one value
        assertEquals(R.string.app_name, mobi.ixtevan.framework.R.string.app_name);
    }
}
