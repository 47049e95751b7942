package mobi.ixtevan.raylibrary.data.system_permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RayPermissionsUtility {

    /**
     * Returns true if all permissions are already granted,
     * otherwise false.
     * Always returns true in pre-Marshmallow versions.
     */
    public static boolean checkIfPermissionsGranted(
            final Context context, final String ... permissions) {

        // If no permissions are required
        if (permissions == null) {
            // An empty array also returns true, because the loop below checks nothing.
            return true;
        }

        // Below API 23 the check is skipped and the result is true, because permissions are
        // granted at install.
        if (checkIfRuntimePermissionsRequired()) {

            for (String permission : permissions) {
                if (!checkPermission(context, permission)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns those of the given permissions that are still not granted.
     * @warning Do not call this method before the user grated/denied permissions.
     */
    public static String[] checkDeniedPermissions(
            final Context context, final String[] deniedPermissions) {

        if (deniedPermissions == null) {
            // A null input returns null, not an empty array, so callers must handle both.
            return null;
        }

        List<String> stillDeniedPermissions = new ArrayList<>();

        // Below Marshmallow the returned array is always empty.
        if (checkIfRuntimePermissionsRequired()) {

            for (String permission : deniedPermissions) {
                if (!checkPermission(context, permission)) {
                    stillDeniedPermissions.add(permission);
                }
            }
        }

        // Keeps the input order. The result is never null for non-null input.
        return stillDeniedPermissions.toArray(new String[stillDeniedPermissions.size()]);
    }

    private static boolean checkPermission(final Context context, final String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true for Andriod 6/Marshmallow and higher. Otherwise false.
     */
    public static boolean checkIfRuntimePermissionsRequired() {

        return (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M);
    }

}
