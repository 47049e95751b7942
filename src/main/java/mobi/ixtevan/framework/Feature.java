package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * A plug-in of the framework. Features are declared in {@link FooApplication#onConfigure(FooApplication.Config)},
 * created once when the application starts and found later with {@link Foo#get(int)}.
 */
public interface Feature {

    /**
     * Called once, right after the feature is created.
     *
     * @param params      the parameters given with the feature in the configuration (may be null)
     * @param application the application
     * @param framework   the framework, to register hooks
     */
    void onFrameworkCreated(Bundle params, Application application, FooFramework framework);

    /**
     * Called when an activity is created, before the activity hooks receive onCreate.
     *
     * @param state              the state of the activity, to add hooks for this activity only
     * @param activity           the activity
     * @param savedInstanceState the saved state of the activity
     */
    void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState);

}
