/*
 * Base Application that fixes the startup order and forwards memory and configuration events to
 * the Framework. onCreate is final: it sets TAG from the app label, initialises Cacher and then
 * the Framework, lets the subclass fill a Config through onConfigure, passes that Config to the
 * Framework, and finally calls onPostCreate. Subclasses supply only those two hooks. Config
 * records features as class-plus-parameters intents in the order they were added, each mapped to
 * an id.
 */
package mobi.ixtevan.framework;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.cache.Cacher;

public abstract class FooApplication extends Application {

    public static boolean DEBUG = false;

    public static String TAG;

    private Framework mFramework;

    @Override
    public final void onCreate() {
        super.onCreate();

        ApplicationInfo applicationInfo = this.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // TAG takes the text of the label resource, so it is set only after the application's
        // resources are available in onCreate.
        TAG = getString(stringId);

        Cacher.init(this);
        // Cacher is initialised before the Framework, and the Framework is created before
        // onConfigure runs. The Config is only read afterwards in mFramework.onCreate.
        mFramework = Framework.init(this);

        Config config = new Config();
        onConfigure(config);
        mFramework.onCreate(this, config);

        onPostCreate();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mFramework.onLowMemory(this);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mFramework.onTrimMemory(this, level);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        mFramework.onConfigurationChanged(this, configuration);
    }

    public abstract void onConfigure(Config config);

    public static final class Config {

        protected ArrayList<FeatureIntent> features = new ArrayList<>();
        /**
         * FeatureIntent does not override equals or hashCode, so this map keys on identity. Adding
         * the same class twice gives two separate entries, each with its own id.
         */
        protected HashMap<FeatureIntent, Integer> ids = new HashMap<>();

        protected Config() {
        }

        /**
         * Features keep their insertion order in the list. The id is found by looking up the exact
         * intent object created here.
         */
        public void addFeature(int id, Class<? extends Feature> clazz, Bundle parameters) {
            FeatureIntent intent = new FeatureIntent(clazz, parameters);
            features.add(intent);
            ids.put(intent, id);
        }

    }

    static final class FeatureIntent {

        public Class<? extends Feature> featureClass;

        public Bundle parameters;

        public FeatureIntent(Class<? extends Feature> clazz, Bundle parameters) {
            this.featureClass = clazz;
            this.parameters = parameters;
        }
    }

    public abstract void onPostCreate();

}
