package mobi.ixtevan.framework;

import android.os.Bundle;

import mobi.ixtevan.framework.feature.fonts.FeatureFonts;

/**
 * Entry point of the framework for screens and views: finds features by id and forwards the activity lifecycle to
 * the features and their hooks.
 */
public final class Foo {

    private Foo() {
    }

    /**
     * @param id the id the feature was registered with in {@link FooApplication.Config#addFeature}
     * @return the feature, or null if no feature was registered under this id
     */
    public static Feature get(int id) {
        Framework framework = Framework.get();
        return framework == null ? null : framework.getFeature(id);
    }

    /**
     * Activity lifecycle, called by the base activities.
     */
    public static final class Activity {

        private Activity() {
        }

        public static void onCreate(android.app.Activity activity, Bundle savedInstanceState) {
            Framework framework = Framework.get();
            framework.createActivityState(activity, savedInstanceState);
            for (ActivityHook hook : framework.getHooks(activity)) {
                hook.onCreate(activity, savedInstanceState);
            }
        }

        public static void onStart(android.app.Activity activity) {
            for (ActivityHook hook : Framework.get().getHooks(activity)) {
                hook.onStart(activity);
            }
        }

        public static void onResume(android.app.Activity activity) {
            for (ActivityHook hook : Framework.get().getHooks(activity)) {
                hook.onResume(activity);
            }
        }

        public static void onPause(android.app.Activity activity) {
            for (ActivityHook hook : Framework.get().getHooks(activity)) {
                hook.onPause(activity);
            }
        }

        public static void onStop(android.app.Activity activity) {
            for (ActivityHook hook : Framework.get().getHooks(activity)) {
                hook.onStop(activity);
            }
        }

        public static void onDestroy(android.app.Activity activity) {
            Framework framework = Framework.get();
            for (ActivityHook hook : framework.getHooks(activity)) {
                hook.onDestroy(activity);
            }
            framework.removeActivityState(activity);
        }

        public static void onRequestPermissionsResult(android.app.Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            for (ActivityHook hook : Framework.get().getHooks(activity)) {
                hook.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * View creation, called with every inflated layout of the base fragments.
     */
    public static final class View {

        private View() {
        }

        public static void onCreate(android.view.View view) {
            for (Feature feature : Framework.get().getFeatures()) {
                if (feature instanceof FeatureFonts) {
                    ((FeatureFonts) feature).fix(view);
                }
            }
        }

    }

}
