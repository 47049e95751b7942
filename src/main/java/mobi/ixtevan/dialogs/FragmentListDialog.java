/*
 * Shows a single-choice list dialog and reports the tapped position. A builder turns each item
 * into its toString text and stores the texts and an optional preselected position in the
 * arguments. getCustomView builds a ListView over those strings once. A tap sends the checked
 * position and the dialog id to the Callback of the activity or the parent fragment, then
 * dismisses. T only shapes what setItems accepts, and the dialog itself works on strings.
 */
package mobi.ixtevan.dialogs;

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

	/**
	 * Protected so that subclasses can read the same argument keys.
	 */
	protected static final String EXTRA_ITEMS = FragmentListDialog.class.getName()+"i";
	protected static final String EXTRA_SELECTED = FragmentListDialog.class.getName()+"s";

	ListView mListDialog;

	@Override
	protected View getCustomView() {
		// The cached list is returned so the click and selection code keep using the same view.
		if (mListDialog!=null) return mListDialog;
		mListDialog = new ListView(LayoutInflater.from(getActivity()).getContext());
		mListDialog.setId(android.R.id.list);
		mListDialog.setItemsCanFocus(true);
		mListDialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Alpha 0 makes the cache colour hint transparent, so scrolling doesn't draw an opaque
		// colour behind the rows.
		mListDialog.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));
		// The items were stored with putSerializable as an ArrayList of String, which this
		// unchecked cast relies on.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, (ArrayList<String>) getArguments().getSerializable(EXTRA_ITEMS));
		mListDialog.setAdapter(mAdapter);
		mListDialog.requestFocusFromTouch();
		// -1, the builder's default, means nothing is preselected.
		if (getArguments().getInt(EXTRA_SELECTED)!=-1) {
			// Posting runs this later on the UI thread, once the list is attached and can lay out
			// rows. It checks, selects and scrolls to the preselected row.
			mListDialog.post(new Runnable() {
				@Override
				public void run() {
					mListDialog.setSelection(getArguments().getInt(EXTRA_SELECTED));
					mListDialog.setItemChecked(getArguments().getInt(EXTRA_SELECTED), true);
					mListDialog.smoothScrollToPosition(getArguments().getInt(EXTRA_SELECTED));
				}
			});
		}
		mListDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// In CHOICE_MODE_SINGLE the tapped row is checked before this listener runs, so
				// getCheckedItemPosition equals the tapped position.
				if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY))
					((Callback) getActivity()).onSelectedItem(mListDialog.getCheckedItemPosition(), getArguments().getInt(EXTRA_ID));
				else // implements Callback
					((Callback) getParentFragment()).onSelectedItem(mListDialog.getCheckedItemPosition(), getArguments().getInt(EXTRA_ID));
				dismiss();
			}
		});
		return mListDialog;
	}

	/**
	 *	Callback: dialog result listener
	 */
	public interface Callback extends FragmentDialog.Callback {
		/**
		 * position indexes the list as passed to setItems.
		 */
		void onSelectedItem(int position, int id);
	}

	public static class BuilderString<T> extends FragmentDialog.BuilderString {

		ArrayList<String> items;
		/**
		 * -1 default means no preselection.
		 */
		int selected = -1;

		@SuppressWarnings("hiding")
		public BuilderString<T> setItems(ArrayList<T> items) {
			// Each element becomes text through toString at build time, so later changes to the
			// objects don't show. A null element throws NullPointerException.
			this.items = new ArrayList<String>();
			for (int i=0; i<items.size(); i++) this.items.add(items.get(i).toString());
			return this;
		}

		public BuilderString<T> setSelection(int selected) {
			this.selected = selected;
			return this;
		}

		public BuilderString(boolean isActivity, int id) {
			super(isActivity, id);
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentListDialog<T>();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			args = super.prepareBundle(args);
			// selected is always written, so getCustomView sees -1 when it was never set.
			args.putInt(EXTRA_SELECTED, selected);
			args.putSerializable(EXTRA_ITEMS, items);
			return args;
		}

	}

	/**
	 * Mirrors BuilderString on top of the deprecated FragmentDialog.Builder.
	 */
	@Deprecated
	public static class Builder<T> extends FragmentDialog.Builder {

		ArrayList<String> items;
		int selected = -1;

		public Builder<T> setItems(ArrayList<T> items) {
			this.items = new ArrayList<String>();
			for (int i=0; i<items.size(); i++) this.items.add(items.get(i).toString());
			return this;
		}
		public Builder<T> setSelection(int selected) {
			this.selected = selected;
			return this;
		}

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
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
