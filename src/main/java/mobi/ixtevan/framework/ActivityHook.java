/*
 * Callbacks a feature receives about activities. They are registered through
 * FooFramework.addHookForActivities for every activity, or through ActivityState.addHook for a
 * single one. Foo.Activity calls the hooks for all activities before those of the current one.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ActivityHook {

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Gets no activity argument, unlike the other methods.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
