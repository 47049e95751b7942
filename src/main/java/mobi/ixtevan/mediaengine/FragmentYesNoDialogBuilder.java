package mobi.ixtevan.mediaengine;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Builds the take/choose/cancel dialog of a {@link MediaEngine}, as a platform or a support DialogFragment.
 */
class FragmentYesNoDialogBuilder {

    static final String EXTRA_ID = "mobi.ixtevan.mediaengine.dialog.id";
    static final String EXTRA_TITLE = "mobi.ixtevan.mediaengine.dialog.title";
    static final String EXTRA_YES = "mobi.ixtevan.mediaengine.dialog.yes";
    static final String EXTRA_NO = "mobi.ixtevan.mediaengine.dialog.no";
    static final String EXTRA_CANCEL = "mobi.ixtevan.mediaengine.dialog.cancel";
    static final String EXTRA_MESSAGE = "mobi.ixtevan.mediaengine.dialog.message";
    static final String EXTRA_ICON = "mobi.ixtevan.mediaengine.dialog.icon";

    private final Bundle mArguments = new Bundle();

    /**
     * @param id      id of the engine the dialog reports to
     * @param title   title, or null
     * @param message message, or null
     * @param yes     text of the button that takes a picture, or null for no button
     * @param no      text of the button that chooses a picture, or null for no button
     * @param cancel  text of the button that cancels, or null for no button
     * @param icon    icon resource, or -1 for none
     */
    FragmentYesNoDialogBuilder(int id, String title, String message, String yes, String no, String cancel, int icon) {
        mArguments.putInt(EXTRA_ID, id);
        mArguments.putString(EXTRA_TITLE, title);
        mArguments.putString(EXTRA_MESSAGE, message);
        mArguments.putString(EXTRA_YES, yes);
        mArguments.putString(EXTRA_NO, no);
        mArguments.putString(EXTRA_CANCEL, cancel);
        mArguments.putInt(EXTRA_ICON, icon);
    }

    DialogFragment build() {
        FragmentYesNoDialog dialog = new FragmentYesNoDialog();
        dialog.setArguments(new Bundle(mArguments));
        return dialog;
    }

    FragmentSupportYesNoDialog buildSupport() {
        FragmentSupportYesNoDialog dialog = new FragmentSupportYesNoDialog();
        dialog.setArguments(new Bundle(mArguments));
        return dialog;
    }

}
