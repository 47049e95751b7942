/*
 * Adapts four kinds of Android host to one interface: a platform Activity, a support
 * FragmentActivity, a platform Fragment and a support Fragment. With it the engine can launch
 * intents, show its yes/no dialog, get a Context and reach the result callback without knowing
 * which host it has. StaticBuilder has one build overload per host type, and each returns an
 * anonymous implementation that forwards every call to the captured host. Each getCallback casts
 * the host itself, so the host passed to build must implement MediaEngine.MediaChooseCallback, or
 * that call throws ClassCastException.
 */
package mobi.ixtevan.mediaengine;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

interface ActivityManager {

    /**
     * Forwards to the host, so the result is delivered to that same host's onActivityResult with
     * this requestCode.
     */
    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Builds a dialog from the given builder and shows it under TAG in the host's fragment
     * manager.
     */
    void show(FragmentYesNoDialogBuilder fragmentYesNoDialogBuilder, String TAG);

    Context getContext();

    MediaEngine.MediaChooseCallback getCallback();

    class StaticBuilder {

        /**
         * Private, so the class is used only through its static build methods.
         */
        private StaticBuilder() {
        }

        public static ActivityManager build(final Activity activity) {
            return new ActivityManager() {
                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    activity.startActivityForResult(intent, requestCode);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder fragmentYesNoDialogBuilder, String TAG) {
                    // The platform Activity pairs build() with the platform FragmentManager, while
                    // the support hosts below pair buildSupport() with the support
                    // FragmentManager.
                    fragmentYesNoDialogBuilder.build().show(activity.getFragmentManager(), TAG);
                }

                @Override
                public Context getContext() {
                    return activity;
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    // Throws ClassCastException here, not at build time, if the activity does not
                    // implement the callback.
                    return (MediaEngine.MediaChooseCallback) activity;
                }
            };
        }

        public static ActivityManager build(final FragmentActivity fragmentActivity) {
            return new ActivityManager() {
                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    fragmentActivity.startActivityForResult(intent, requestCode);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder fragmentYesNoDialogBuilder, String TAG) {
                    fragmentYesNoDialogBuilder.buildSupport().show(fragmentActivity.getSupportFragmentManager(), TAG);
                }

                @Override
                public Context getContext() {
                    return fragmentActivity;
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    return (MediaEngine.MediaChooseCallback) fragmentActivity;
                }
            };
        }

        public static ActivityManager build(final Fragment fragment) {
            return new ActivityManager() {

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    fragment.startActivityForResult(intent, requestCode);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder fragmentYesNoDialogBuilder, String TAG) {
                    // Uses the child fragment manager, so the dialog belongs to this fragment
                    // rather than to its activity.
                    fragmentYesNoDialogBuilder.build().show(fragment.getChildFragmentManager(), TAG);
                }

                @Override
                public Context getContext() {
                    // The fragment's activity serves as the Context, and this is null while the
                    // fragment is not attached.
                    return fragment.getActivity();
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    // The fragment itself, not its activity, must implement the callback.
                    return (MediaEngine.MediaChooseCallback) fragment;
                }
            };
        }

        public static ActivityManager build(final android.support.v4.app.Fragment fragment) {
            return new ActivityManager() {

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    fragment.startActivityForResult(intent, requestCode);
                }

                @Override
                public void show(FragmentYesNoDialogBuilder fragmentYesNoDialogBuilder, String TAG) {
                    // Support fragments need the dialog from buildSupport(), because their child
                    // manager is the support FragmentManager.
                    fragmentYesNoDialogBuilder.buildSupport().show(fragment.getChildFragmentManager(), TAG);
                }

                @Override
                public Context getContext() {
                    return fragment.getActivity();
                }

                @Override
                public MediaEngine.MediaChooseCallback getCallback() {
                    return (MediaEngine.MediaChooseCallback) fragment;
                }
            };
        }
    }
}
