/*
 * Static helpers for toasts and dialogs. The shared dialog field holds at most one progress
 * dialog: each show method dismisses a visible previous one before replacing it.
 * dismissCurrentProgressDialog clears the dismiss listener first, so a programmatic close does not
 * call back into the caller.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * display Toast messages and progress dialog to notify user of application events
 */
class Notifier {

    /**
     * The field is not cleared after dismissal and keeps pointing at the most recent progress
     * dialog.
     */
    static ProgressDialog dialog;
    static Activity activeActivity;

    public Notifier() {
    }

    public static void dismissCurrentProgressDialog() {
        if (dialog != null) {
            // Clearing the listener first stops a listener set by showCancellableProgressDialog
            // from firing on this dismissal.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    /**
     * store the current activity for displaying dialogs
     *
     * @param activity The current activity
     */
    public static void registerReceptor(Activity activity) {
        activeActivity = activity;
    }

    /**
     * Show a short toast message
     */
    public static void showToast(Context context, Object message) {
        // String.valueOf shows "null" for a null message and uses toString for any other object.
        Toast.makeText(context, String.valueOf(message), Toast.LENGTH_SHORT).show();
    }

    // Show cancellable progress dialog
    public static void showCancellableProgressDialog(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        // Unlike dismissCurrentProgressDialog, this does not clear the old dialog's dismiss
        // listener, so that listener fires here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is indeterminate and cancelable, so the back key dismisses it and triggers
        // the listener.
        dialog = ProgressDialog.show(context, title, message, true, true);

        dialog.setOnDismissListener(listener);


    }

    /**
     * Show a progress dialog
     */
    public static void showProgressDialog(Context context, String title, String message) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Not cancelable, so only code can close this dialog.
        dialog = ProgressDialog.show(context, title, message, true, false);


    }

    public static void showProgressDialog(Context context, String title, String message, boolean isIndeterminate, boolean isCancelable) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(context, title, message, isIndeterminate, isCancelable);
    }


    public static void showAlertDialog(Context context, String title, String message) {
        // Returns without showing anything when context is null. Because setCancelable(false) is
        // used, only the Ok button closes the dialog.
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", null);


            AlertDialog alertDialogCrashReport = dialogBuilder.create();
            alertDialogCrashReport.show();
        }
    }

    public static void showAlertDialog(Context context, String title, String message,
                                       DialogInterface.OnClickListener listener) {

        // The Ok button calls the listener, and the AlertDialog then closes itself.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", listener);


        AlertDialog alertDialogCrashReport = dialogBuilder.create();
        alertDialogCrashReport.show();

    }
}
