/*
 * Shows the engine's take/choose/cancel choice as a platform dialog built from the arguments that
 * FragmentYesNoDialogBuilder stores, and sends each button back to the MediaEngine registered
 * under the stored id. Only buttons whose text is non-null are added. The engine is looked up by
 * id when a button is clicked rather than held, so the fragment carries nothing but its argument
 * bundle across recreation.
 */
package mobi.ixtevan.mediaengine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class FragmentYesNoDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_TITLE);
        String yes = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_YES);
        String no = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_NO);
        String cancel = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_CANCEL);
        String message = getArguments().getString(FragmentYesNoDialogBuilder.EXTRA_MESSAGE);
        int icon = getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ICON);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The builder always stores an icon, and -1 is its marker for no icon.
        if (icon != -1) {
            builder.setIcon(icon);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (yes != null) {
            // The positive button takes a picture, and the dialog's context is handed on because
            // performImageTake needs one to create the file and resolve its FileProvider URI.
            builder.setPositiveButton(yes, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onYes(getDialog().getContext());
                }
            });
        }
        if (no != null) {
            builder.setNegativeButton(no, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onNo();
                }
            });
        }
        if (cancel != null) {
            builder.setNeutralButton(cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onNeutral();
                }
            });
        }
        return builder.create();
    }

    protected void onNeutral() {
        // MediaEngine.get resolves the id through its registry of weak references. An engine
        // rebuilt from saved state registers again under the same id, so this lookup still reaches
        // the host's engine after recreation.
        int id = getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID);
        MediaEngine mediaEngine = MediaEngine.get(id);
        mediaEngine.performCancel();
    }

    protected void onNo() {
        int id = getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID);
        MediaEngine mediaEngine = MediaEngine.get(id);
        mediaEngine.performImageChoose();
    }

    protected void onYes(Context context) {
        int id = getArguments().getInt(FragmentYesNoDialogBuilder.EXTRA_ID);
        MediaEngine mediaEngine = MediaEngine.get(id);
        mediaEngine.performImageTake(context);
    }

}
