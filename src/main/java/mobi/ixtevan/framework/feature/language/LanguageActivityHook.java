/*
 * Per-activity hook that records the feature's current language when it is built. On each resume
 * it asks the feature whether that recorded language calls for a restart, and recreates the
 * activity if so. Every other lifecycle callback is empty.
 */
package mobi.ixtevan.framework.feature.language;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import mobi.ixtevan.framework.ActivityHook;

/**
 * Hook added to every activity by {@link FeatureMultiLanguage}: remembers the language the activity was created with
 * and recreates the activity when it comes back after the language changed.
 */
class LanguageActivityHook implements ActivityHook {

    private final FeatureMultiLanguage feature;
    /**
     * Set once in the constructor and never updated, so it keeps the language that was current
     * when this hook was made, even after a later change.
     */
    private final String language;

    LanguageActivityHook(FeatureMultiLanguage feature) {
        this.feature = feature;
        this.language = feature.getCurrentLanguage();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // FeatureMultiLanguage.requiresRestart decides the comparison; recreate() rebuilds the
        // activity so it starts again under the language now in effect.
        if (feature.requiresRestart(language)) {
            activity.recreate();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
