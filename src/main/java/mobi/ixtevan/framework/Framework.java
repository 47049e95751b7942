/*
 * Singleton built by init; each call replaces the previous instance together with its features.
 * onCreate builds every configured feature in configuration order, lets it register hooks through
 * this object as a FooFramework, and then sends onCreate to the application hooks. Foo.Activity
 * drives the per-activity part: createActivityState on create, getHooks for each callback and
 * removeActivityState on destroy.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The engine behind {@link FooApplication}: creates the configured features, keeps them by id and dispatches the
 * application and activity callbacks to the hooks the features registered.
 */
final class Framework implements FooFramework {

    private static Framework instance;

    /**
     * Linked, so getFeatures and createActivityState walk the features in configuration order;
     * putting a second feature under the same id replaces the first one but keeps that id's
     * original position.
     */
    private final LinkedHashMap<Integer, Feature> features = new LinkedHashMap<>();
    private final ArrayList<ApplicationHook> applicationHooks = new ArrayList<>();
    private final ArrayList<ActivityHook> activityHooks = new ArrayList<>();
    /**
     * Keyed by the activity object; an entry lives from createActivityState to
     * removeActivityState.
     */
    private final HashMap<Activity, ActivityState> activityStates = new HashMap<>();

    private Framework() {
    }

    static Framework init(Application application) {
        instance = new Framework();
        return instance;
    }

    static Framework get() {
        return instance;
    }

    void onCreate(Application application, FooApplication.Config config) {
        for (FooApplication.FeatureIntent intent : config.features) {
            Feature feature;
            try {
                // Needs an accessible no-argument constructor; if creation fails, the whole
                // start-up stops with a RuntimeException naming the class.
                feature = intent.featureClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to create the feature " + intent.featureClass.getName(), e);
            }
            features.put(config.ids.get(intent), feature);
            feature.onFrameworkCreated(intent.parameters, application, this);
        }

        // Runs only after every feature is created, so an application hook can rely on all
        // features existing. Iterating a copy lets a hook add more hooks without a
        // ConcurrentModificationException, and the new hooks get only later calls.
        for (ApplicationHook hook : new ArrayList<>(applicationHooks)) {
            hook.onCreate(application);
        }
    }

    void onLowMemory(Application application) {
        for (ApplicationHook hook : new ArrayList<>(applicationHooks)) {
            hook.onLowMemory(application);
        }
    }

    void onTrimMemory(Application application, int level) {
        for (ApplicationHook hook : new ArrayList<>(applicationHooks)) {
            hook.onTrimMemory(application, level);
        }
    }

    void onConfigurationChanged(Application application, Configuration configuration) {
        for (ApplicationHook hook : new ArrayList<>(applicationHooks)) {
            hook.onConfigurationChanged(application, configuration);
        }
    }

    @Override
    public void addHookForApplication(ApplicationHook hook) {
        applicationHooks.add(hook);
    }

    @Override
    public void addHookForActivities(ActivityHook hook) {
        activityHooks.add(hook);
    }

    Feature getFeature(int id) {
        return features.get(id);
    }

    Iterable<Feature> getFeatures() {
        return features.values();
    }

    /**
     * Creates the state of a new activity and lets every feature add its hooks for it.
     */
    void createActivityState(Activity activity, Bundle savedInstanceState) {
        ActivityState state = new ActivityState();
        // Stored before the features run, so hooks a feature adds to this state during
        // onActivityCreated are already seen by the following getHooks calls.
        activityStates.put(activity, state);
        for (Feature feature : features.values()) {
            feature.onActivityCreated(state, activity, savedInstanceState);
        }
    }

    void removeActivityState(Activity activity) {
        activityStates.remove(activity);
    }

    /**
     * @return the hooks registered for all activities followed by the hooks of this activity
     */
    ArrayList<ActivityHook> getHooks(Activity activity) {
        // A fresh list on each call, so hooks added during dispatch do not disturb the loop in
        // Foo.Activity; an activity without a state gets only the shared hooks.
        ArrayList<ActivityHook> hooks = new ArrayList<>(activityHooks);
        ActivityState state = activityStates.get(activity);
        if (state != null) {
            hooks.addAll(state.getHooks());
        }
        return hooks;
    }

}
