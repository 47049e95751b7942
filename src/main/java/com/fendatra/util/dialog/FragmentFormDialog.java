/*
 * Builds a dialog body of vertically stacked EditText fields, one per FormItem in the arguments,
 * and hands all field texts to the host when a button is pressed. The Builder collects the
 * FormItems, which are Parcelable so they can travel in the Bundle under EXTRA_ITEMS.
 * getCustomView creates the fields once and keeps them in mEditTexts. onYes, onNo and onNeutral
 * then read them in FormItem order through getTexts, call the host's Callback, and dismiss the
 * dialog.
 */
package com.fendatra.util.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class FragmentFormDialog extends FragmentYesNoDialog {

    private static final String EXTRA_ITEMS = FragmentFormDialog.class.getName() + "i";
    /**
     * Holds the fields in FormItem order; it is null until getCustomView runs, which
     * onCreateDialog does before any button can be pressed.
     */
    ArrayList<EditText> mEditTexts;
    LinearLayout mLayout;

    /**
     * The host must implement this interface rather than FragmentDialog.Callback; each method gets
     * one string per form field, in FormItem order, plus the builder's id.
     */
    public interface Callback {
        void onYes(ArrayList<String> texts, int id);

        void onNo(ArrayList<String> texts, int id);

        void onCancel(ArrayList<String> texts, int id);
    }

    @Override
    protected View getCustomView() {
        // Reuses the layout if it was already built, so the fields and their typed contents aren't
        // recreated on a second call.
        if (mLayout != null) {
            return mLayout;
        }
        // Requires the builder to have set a list, possibly empty; with none, items is null.
        ArrayList<FormItem> items = getArguments().getParcelableArrayList(EXTRA_ITEMS);
        mEditTexts = new ArrayList<EditText>(items.size());
        mLayout = new LinearLayout(getActivity());
        // Fixed ids: 1 for the layout and 2, 3, ... for the fields, so the third item gets id 4.
        // Android needs view ids to save and restore view state.
        mLayout.setId(1);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            EditText editText = new EditText(getActivity());
            editText.setId(2 + i);
            editText.setInputType(items.get(i).type);
            // -1 means no limit; otherwise a LengthFilter caps input, so maxlength 8 stops typing
            // at 8 characters. setFilters replaces any filters the EditText had.
            if (items.get(i).maxlength != -1) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(items.get(i).maxlength);
                editText.setFilters(filters);
            }
            if (items.get(i).hint != null) {
                editText.setHint(items.get(i).hint);
            }
            mLayout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mEditTexts.add(editText);
        }
        return mLayout;
    }

    /**
     * Returns the current contents of each field as plain strings, one entry per field.
     */
    private ArrayList<String> getTexts() {
        ArrayList<String> result = new ArrayList<String>(mEditTexts.size());
        for (int i = 0; i < mEditTexts.size(); i++) {
            result.add(mEditTexts.get(i).getText().toString());
        }
        return result;
    }

    @Override
    protected void onNeutral() {
        if (isCallerActivity()) {
            ((Callback) getActivity()).onCancel(getTexts(), getArguments().getInt(EXTRA_ID));
        } else {
            ((Callback) getParentFragment()).onCancel(getTexts(), getArguments().getInt(EXTRA_ID));
        }
        // dismissAllowingStateLoss does not throw if the host has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNo() {
        if (isCallerActivity()) {
            ((Callback) getActivity()).onNo(getTexts(), getArguments().getInt(EXTRA_ID));
        } else {
            ((Callback) getParentFragment()).onNo(getTexts(), getArguments().getInt(EXTRA_ID));
        }
        dismissAllowingStateLoss();
    }

    @Override
    protected void onYes() {
        if (isCallerActivity()) {
            ((Callback) getActivity()).onYes(getTexts(), getArguments().getInt(EXTRA_ID));
        } else {
            ((Callback) getParentFragment()).onYes(getTexts(), getArguments().getInt(EXTRA_ID));
        }
        dismissAllowingStateLoss();
    }


    /**
     * String-based builder. Items are added one by one with addFormItem, or supplied whole with
     * setFormItems, which keeps a reference to the caller's list.
     */
    public static class Builder extends FragmentYesNoDialog.BuilderString {

        ArrayList<FormItem> items;

        public Builder(boolean isCallerActivity, int id) {
            super(isCallerActivity, id);
        }

        public Builder setFormItems(ArrayList<FormItem> items) {
            this.items = items;
            return this;
        }

        /**
         * Creates the list lazily on first use; after setFormItems, this appends to the caller's
         * own list.
         */
        public Builder addFormItem(FormItem item) {
            if (this.items == null) {
                this.items = new ArrayList<FormItem>();
            }
            this.items.add(item);
            return this;
        }

        @Override
        protected DialogFragment newInstance() {
            return new FragmentFormDialog();
        }

        @Override
        protected Bundle prepareBundle(Bundle args) {
            // super writes the base text keys first, then the items go in under this class's own
            // key.
            args = super.prepareBundle(args);
            args.putParcelableArrayList(EXTRA_ITEMS, items);
            return args;
        }

    }

    /**
     * One form field's settings: input type (plain text by default), maximum length (-1 for none)
     * and hint (null for none).
     */
    public static class FormItem implements Parcelable {
        private int type = InputType.TYPE_CLASS_TEXT;
        private int maxlength = -1;
        private String hint = null;

        public FormItem() {
        }

        public void setInputType(int type) {
            this.type = type;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setMaxLength(int maxlength) {
            this.maxlength = maxlength;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them (type, maxlength, hint);
         * changing one order without the other corrupts the items.
         */
        private FormItem(Parcel in) {
            type = in.readInt();
            maxlength = in.readInt();
            hint = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(maxlength);
            dest.writeString(hint);
        }

        @Override
        public int describeContents() {
            // 0 because a FormItem holds no file descriptors.
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR, which getParcelableArrayList uses to rebuild the
         * items.
         */
        public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
            @Override
            public FormItem createFromParcel(Parcel in) {
                return new FormItem(in);
            }

            @Override
            public FormItem[] newArray(int size) {
                return new FormItem[size];
            }
        };
    }
}
