package mobi.ixtevan.raylibrary.BeaconLocator.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Class created to standardize the creation of dialogs in the application.
 */
public final class DialogBuilder {
    /**
     * 'Private' constructor.
     */
    private DialogBuilder() {
    }

    /**
     * Returns a Dialog with an 'OK' button.
     * Params: Context for the dialog, Title for the dialog, Message for the dialog
     * Returns a standard simple Dialog with one button saying OK
     */
    public static Dialog createSimpleOkErrorDialog(Context activity, String title, String message) {
        // The neutral button has no listener, so it only dismisses the dialog. The dialog is
        // returned unshown, so callers must call show().
        return new android.support.v7.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message).setNeutralButton("OK", null).create();
    }
}
