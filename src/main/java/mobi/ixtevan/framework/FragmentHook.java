/*
 * Callbacks that mirror the Fragment lifecycle, permission and activity-result events. Each
 * callback receives the fragment it concerns, so one hook implementation can observe many
 * fragments.
 */
package mobi.ixtevan.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface FragmentHook {

    void onAttach(Fragment fragment);

    void onDetach(Fragment fragment);

    void onCreate(Fragment fragment, Bundle savedInstanceState);

    void onStart(Fragment fragment);

    void onStop(Fragment fragment);

    void onDestroy(Fragment fragment);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onSaveInstanceState(Fragment fragment, Bundle outState);

    void onConfigurationChanged(Fragment fragment, Configuration newConfig);

    void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults);

}
