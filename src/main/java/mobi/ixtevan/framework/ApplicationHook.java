/*
 * Application callbacks a feature registers through FooFramework.addHookForApplication; Framework
 * calls them in the order they were added.
 */
package mobi.ixtevan.framework;

import android.app.Application;
import android.content.res.Configuration;

public interface ApplicationHook {

    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration newConfig);

    void onLowMemory(Application application);

    void onTrimMemory(Application application, int level);

}
