package mobi.ixtevan.raylibrary.data.system_permissions;

import java.util.List;

/**
 * Result listener for RayPermissionsHandler. Each handled result reaches at most one of these
 * methods.
 */
public interface OnRayPermissionsCallback {

    /**
     * Callback which is invoked when all permissions were granted.
     */
    void onPermissionsGranted();

    /**
     * Callback which is invoked when the permission request was cancelled,
     * i.e. no results were delivered.
     */
    void onPermissionsCancelled();

    /**
     * Callback which is invoked when some permissions are denied
     * (including 'permanently denied' permissions).
     */
    void onPermissionsDenied(List<RayDeniedPermission> deniedPermissions);

    /**
     * Callback which is invoked when an error occurs with permissions.
     */
    void onPermissionsError();

}
