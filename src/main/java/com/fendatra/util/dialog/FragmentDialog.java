/*
 * Shows an AlertDialog inside a support DialogFragment and reports its neutral button to a
 * Callback on the host. The icon, title, message and neutral button text come from the arguments
 * Bundle. A builder fills the Bundle, and onCreateDialog reads it back through getString, which
 * accepts either string resource ids or literal strings depending on EXTRA_TYPE. Subclasses plug
 * in through getCustomView for the body, chance for extra builder settings, and onNeutral for the
 * button click. The host is either the activity or the parent fragment, chosen by
 * EXTRA_CALLER_IS_ACTIVITY, and it must implement the matching Callback.
 */
package com.fendatra.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class FragmentDialog extends DialogFragment {

    /**
     * Bundle keys are prefixed with the class name so they don't clash with unrelated entries;
     * subclasses reuse these keys when they add their own arguments.
     */
    protected final static String EXTRA_ID = FragmentDialog.class.getName() + "id";
    protected final static String EXTRA_TYPE = FragmentDialog.class.getName() + "p";
    protected final static String EXTRA_TITLE = FragmentDialog.class.getName() + "t";
    protected final static String EXTRA_CANCEL = FragmentDialog.class.getName() + "c";
    protected final static String EXTRA_MESSAGE = FragmentDialog.class.getName() + "m";
    protected final static String EXTRA_ICON = FragmentDialog.class.getName() + "i";
    protected static final String EXTRA_CALLER_IS_ACTIVITY = FragmentDialog.class.getName() + "b";
    /**
     * Values of EXTRA_TYPE: TYPE_RES means title, cancel and message hold int resource ids, and
     * TYPE_STR means they hold the text itself. A Bundle without EXTRA_TYPE reads as 0, which is
     * TYPE_RES.
     */
    protected static final int TYPE_RES = 0;
    protected static final int TYPE_STR = 1;

    /**
     * Implemented by the activity or parent fragment that hosts the dialog; id is the value given
     * to the builder, so one host can tell several dialogs apart.
     */
    public interface Callback {

        void onCancel(int id);
    }

    /**
     * Returns the text stored under the key, either directly as a string or
     * as a string resource id, depending on how the arguments were built.
     */
    protected String getString(String key) {
        // For TYPE_STR, a present key returns its string, which is null when the builder left that
        // field unset. Otherwise the value is read as a resource id, where -1 means unset and
        // yields null. Any exception during lookup, such as an id that names no string resource,
        // is swallowed, so the caller gets null and skips that element.
        try {
            if (getArguments().getInt(EXTRA_TYPE) == TYPE_STR
                    && getArguments().containsKey(key)) {
                return getArguments().getString(key);
            } else if (getArguments().getInt(key) != -1) {
                // Calls Fragment.getString(int), the resource lookup, not this method.
                return getString(getArguments().getInt(key));
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // -1 marks no icon; both builders default to it.
        final int icon = getArguments().getInt(EXTRA_ICON);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Fetched before the texts; the subclasses' getCustomView builds the view on the first
        // call and returns the cached view on later calls.
        View customView = getCustomView();
        if (icon != -1) {
            builder.setIcon(icon);
        }
        String title = getString(EXTRA_TITLE);
        String cancel = getString(EXTRA_CANCEL);
        String message = getString(EXTRA_MESSAGE);
        if (customView != null) {
            builder.setView(customView);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // Only a neutral button is added here, and its click runs onNeutral, which subclasses
        // override to pass along their own data. AlertDialog closes itself after any of its
        // buttons is clicked.
        if (cancel != null) {
            builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    onNeutral();
                }
            });
        }
        // Runs after the base elements are set and before create(), so a subclass can add more
        // buttons or settings to the same builder.
        chance(builder);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Casts the host to FragmentDialog.Callback, so a host that lacks that interface raises
     * ClassCastException here.
     */
    protected void onNeutral() {
        if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
            ((Callback) getActivity()).onCancel(getArguments().getInt(EXTRA_ID));
        } else {
            ((Callback) getParentFragment()).onCancel(getArguments().getInt(EXTRA_ID));
        }
    }

    /**
     * Lets subclasses decide whether to deliver results to getActivity() or getParentFragment().
     */
    protected boolean isCallerActivity() {
        return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
    }

    protected void chance(AlertDialog.Builder builder) {

    }

    /**
     * Returning null leaves the dialog without a custom body.
     */
    protected View getCustomView() {
        return null;
    }

    /**
     * Resource-id builder: -1 in any text or icon field means unset. prepareBundle still writes
     * every field, so the dialog sees the -1 and drops that element.
     */
    @Deprecated
    public static class Builder {

        int title = -1;
        int cancel = -1;
        int message = -1;
        int icon = -1;
        int id;
        boolean isCallerActivity;

        public Builder(boolean isCallerActivity, int id) {
            this.isCallerActivity = isCallerActivity;
            this.id = id;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setCancel(int cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        /**
         * newInstance and prepareBundle are what subclass builders override: the first picks the
         * dialog class, and the second adds keys after calling super.
         */
        public DialogFragment build() {
            DialogFragment dialog = newInstance();
            dialog.setArguments(prepareBundle(new Bundle()));
            return dialog;
        }

        public DialogFragment buildAndShow(FragmentManager fragmentManager) {
            return buildAndShow(fragmentManager, null);
        }

        /**
         * A null tag is accepted, but FragmentManager.findFragmentByTag cannot then find the
         * dialog.
         */
        public DialogFragment buildAndShow(FragmentManager fragmentManager, String tag) {
            DialogFragment dialog = build();
            dialog.show(fragmentManager, tag);
            return dialog;
        }

        protected DialogFragment newInstance() {
            return new FragmentDialog();
        }

        /**
         * TYPE_RES makes getString read the text keys as resource ids.
         */
        protected Bundle prepareBundle(Bundle args) {
            args.putInt(EXTRA_TYPE, TYPE_RES);
            args.putInt(EXTRA_ID, id);
            args.putInt(EXTRA_TITLE, title);
            args.putInt(EXTRA_CANCEL, cancel);
            args.putInt(EXTRA_MESSAGE, message);
            args.putInt(EXTRA_ICON, icon);
            args.putBoolean(EXTRA_CALLER_IS_ACTIVITY, isCallerActivity);
            return args;
        }
    }

    /**
     * String builder: unset texts stay null and are stored as null, so getString returns null and
     * the element is left out; icon still uses -1 for none.
     */
    public static class BuilderString {

        String title;
        String yes;
        String no;
        String cancel;
        String message;
        int icon = -1;
        int id;
        boolean isCallerActivity;

        public BuilderString(boolean isCallerActivity, int id) {
            this.isCallerActivity = isCallerActivity;
            this.id = id;
        }

        public BuilderString setTitle(String title) {
            this.title = title;
            return this;
        }

        public BuilderString setYes(String yes) {
            this.yes = yes;
            return this;
        }

        public BuilderString setNo(String no) {
            this.no = no;
            return this;
        }

        public BuilderString setCancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public BuilderString setMessage(String message) {
            this.message = message;
            return this;
        }

        public BuilderString setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public DialogFragment build() {
            DialogFragment dialog = newInstance();
            dialog.setArguments(prepareBundle(new Bundle()));
            return dialog;
        }

        public DialogFragment buildAndShow(FragmentManager fragmentManager) {
            return buildAndShow(fragmentManager, null);
        }

        public DialogFragment buildAndShow(FragmentManager fragmentManager, String tag) {
            DialogFragment dialog = build();
            dialog.show(fragmentManager, tag);
            return dialog;
        }

        protected DialogFragment newInstance() {
            return new FragmentDialog();
        }

        protected Bundle prepareBundle(Bundle args) {
            // TYPE_STR makes getString return these strings directly.
            args.putInt(EXTRA_TYPE, TYPE_STR);
            args.putInt(EXTRA_ID, id);
            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_CANCEL, cancel);
            args.putString(EXTRA_MESSAGE, message);
            args.putInt(EXTRA_ICON, icon);
            args.putBoolean(EXTRA_CALLER_IS_ACTIVITY, isCallerActivity);
            return args;
        }

    }
}
