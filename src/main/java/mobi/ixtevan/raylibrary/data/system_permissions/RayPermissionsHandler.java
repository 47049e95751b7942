/*
 * Routes Android runtime permission requests and their results to one OnRayPermissionsCallback.
 * requestPermissions opens the system prompt from an Activity or Fragment under a fixed request
 * code. The host must then forward its own onRequestPermissionsResult arguments here, where the
 * outcome is sorted into granted, denied, cancelled or error. Null or empty permission arrays
 * report granted at once without prompting.
 */
package mobi.ixtevan.raylibrary.data.system_permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;


public class RayPermissionsHandler  {

    /**
     * Request code used to match permission results to this handler.
     */
    private final int RC_PERMISSIONS = 742;
    /**
     * May be null, so every broadcast method checks it first and then drops the outcome silently.
     */
    private final OnRayPermissionsCallback callback;

    public RayPermissionsHandler(final OnRayPermissionsCallback callback) {

        this.callback = callback;
    }

    /**
     * Requests permissions and broadcasts the callback with the result.
     */
    public void requestPermissions(final Activity activity, final String[] permissions) {

        // Nothing to ask counts as granted, so the caller still gets exactly one outcome.
        if (permissions != null && permissions.length > 0)
            ActivityCompat.requestPermissions(activity, permissions, RC_PERMISSIONS);
        else
            broadcastPermissionGranted();
    }

    /**
     * Requests permissions and broadcasts the callback with the result.
     */
    public void requestPermissions(final Fragment fragment, final String[] permissions) {

        if (permissions != null && permissions.length > 0)
            fragment.requestPermissions(permissions, RC_PERMISSIONS);
        else
            broadcastPermissionGranted();
    }

    /**
     * Result from 'requestPermissions'
     * The permissions can be provided by an Activity or a Fragment.
     */
    public void onRequestPermissionsResult(
            final Activity activity, final int requestCode,
            final String[] permissions, final int[] grantResults) {

        // An Activity is needed for the rationale check below, so without one the result is
        // reported as an error.
        if (activity == null) {

            broadcastError();
            return;
        }

        // Results with any other request code belong to other requests and get no callback at all.
        if (requestCode == RC_PERMISSIONS) {

            // An empty results array means the request was interrupted before the user answered,
            // which is reported as cancelled.
            if (grantResults.length > 0) {

                final List<RayDeniedPermission> deniedPermissions = new ArrayList<>();

                for (int i = 0; i < grantResults.length; i++) {

                    // grantResults and permissions share indices, so entry i of each describes the
                    // same permission.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        // Check if 'Never Ask Again' was selected
                        final boolean showRationale = ActivityCompat
                                .shouldShowRequestPermissionRationale(activity, permissions[i]);

                        // A denial without a rationale is treated as permanent. Example: a request
                        // for [CAMERA, LOCATION] returns [GRANTED, DENIED], and the rationale
                        // check for LOCATION is true. The list then holds LOCATION with
                        // deniedPermanently false, and onPermissionsDenied fires.
                        deniedPermissions.add(
                                new RayDeniedPermission(permissions[i], !showRationale));
                    }
                }

                if (deniedPermissions.isEmpty()) {

                    broadcastPermissionGranted();

                } else {

                    broadcastPermissionDenied(deniedPermissions);
                }

            } else {

                broadcastCancelled();
            }
        }
    }

    private void broadcastPermissionGranted() {

        if (callback != null) {

            callback.onPermissionsGranted();
        }
    }

    private void broadcastPermissionDenied(final List<RayDeniedPermission> deniedPermissions) {

        if (callback != null) {

            callback.onPermissionsDenied(deniedPermissions);
        }
    }

    private void broadcastCancelled() {

        if (callback != null) {

            callback.onPermissionsCancelled();
        }
    }

    private void broadcastError() {

        if (callback != null) {

            callback.onPermissionsError();
        }
    }
}
