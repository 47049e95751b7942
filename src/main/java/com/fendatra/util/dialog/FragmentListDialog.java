/*
 * Shows a single-choice list of strings as the dialog body, reports the tapped row's index to the
 * host, then closes. Both builders turn each item into a string with toString and store that list
 * and the preselected index in the arguments. getCustomView builds the ListView from them and
 * caches it. Callback extends FragmentDialog.Callback, so the same host also receives onCancel
 * from the inherited neutral button.
 */
package com.fendatra.util.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FragmentListDialog<T> extends FragmentDialog {

    protected static final String EXTRA_ITEMS = FragmentDialog.class.getName() + "i";
    protected static final String EXTRA_SELECTED = FragmentDialog.class.getName() + "s";
    /**
     * Built by getCustomView and reused on later calls; the click listener and the posted
     * selection both refer to it.
     */
    ListView mListDialog;

    public interface Callback extends FragmentDialog.Callback {

        /**
         * index is the row's position in the list given to setItems.
         */
        void onSelectedItem(int index, int id);
    }

    @Override
    protected View getCustomView() {
        if (mListDialog != null) {
            return mListDialog;
        }

        mListDialog = new ListView(LayoutInflater.from(getActivity()).getContext());
        mListDialog.setId(android.R.id.list);
        mListDialog.setItemsCanFocus(true);
        mListDialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A transparent cache color hint stops the list from painting a solid background behind
        // rows while scrolling.
        mListDialog.setCacheColorHint(Color.argb(0, 0, 0, 0));
        // The items come back as the ArrayList of strings the builder serialized; the unchecked
        // cast relies on that.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, (ArrayList<String>) getArguments().getSerializable(EXTRA_ITEMS));
        mListDialog.setAdapter(adapter);
        mListDialog.requestFocusFromTouch();
        // -1 means nothing is preselected. The work is posted so it runs after the list is
        // attached and laid out; for index 3, the list selects, checks and scrolls to the fourth
        // row.
        if (getArguments().getInt(EXTRA_SELECTED) != -1) {
            mListDialog.post(new Runnable() {
                public void run() {
                    mListDialog.setSelection(getArguments().getInt(EXTRA_SELECTED));
                    mListDialog.setItemChecked(getArguments().getInt(EXTRA_SELECTED), true);
                    mListDialog.smoothScrollToPosition(getArguments().getInt(EXTRA_SELECTED));
                }
            });
        }
        mListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In single-choice mode the ListView marks the tapped row checked before calling
                // this listener, so getCheckedItemPosition equals position here.
                if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
                    ((Callback) getActivity()).onSelectedItem(mListDialog.getCheckedItemPosition(), getArguments().getInt(EXTRA_ID));
                } else {
                    ((Callback) getParentFragment()).onSelectedItem(mListDialog.getCheckedItemPosition(), getArguments().getInt(EXTRA_ID));
                }
                // A row tap involves no dialog button, so the dialog is closed explicitly after
                // reporting.
                dismiss();
            }
        });
        return mListDialog;
    }

    @Deprecated
    public static class Builder<T> extends FragmentDialog.Builder {

        ArrayList<String> items;
        int selected = -1;

        public Builder(boolean isCallerActivity, int id) {
            super(isCallerActivity, id);
        }

        /**
         * Copies each element's toString into a new list, so later changes to the caller's list
         * don't show up; an ArrayList of strings can be stored with putSerializable.
         */
        public Builder<T> setItems(ArrayList<T> items) {
            this.items = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i).toString());
            }
            return this;
        }

        /**
         * An index into the items, or -1 for no preselection.
         */
        public Builder<T> setSelection(int selected) {
            this.selected = selected;
            return this;
        }

        @Override
        protected DialogFragment newInstance() {
            return new FragmentListDialog<T>();
        }

        @Override
        protected Bundle prepareBundle(Bundle args) {
            // super writes the base keys first, then the selection and items follow.
            args = super.prepareBundle(args);
            args.putInt(EXTRA_SELECTED, selected);
            args.putSerializable(EXTRA_ITEMS, items);
            return args;
        }

    }

    /**
     * Same as Builder, but built on the string-based base builder, so title, message and cancel
     * are given as text.
     */
    public static class BuilderString<T> extends FragmentDialog.BuilderString {

        ArrayList<String> items;
        int selected = -1;

        public BuilderString(boolean isCallerActivity, int id) {
            super(isCallerActivity, id);
        }

        public BuilderString<T> setItems(ArrayList<T> items) {
            this.items = new ArrayList<String>();
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i).toString());
            }
            return this;
        }

        public BuilderString<T> setSelection(int selected) {
            this.selected = selected;
            return this;
        }

        @Override
        protected DialogFragment newInstance() {
            return new FragmentListDialog<T>();
        }

        @Override
        protected Bundle prepareBundle(Bundle args) {
            args = super.prepareBundle(args);
            args.putInt(EXTRA_SELECTED, selected);
            args.putSerializable(EXTRA_ITEMS, items);
            return args;
        }

    }
}
