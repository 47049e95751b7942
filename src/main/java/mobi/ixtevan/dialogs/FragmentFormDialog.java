/*
 * Builds a form dialog with one EditText per FormItem and hands every field's text back to a
 * caller when a button is pressed. Builder gathers the FormItems and writes them into the argument
 * bundle in prepareBundle. getCustomView later reads them back and builds the fields once. The
 * yes, no and neutral handlers each collect the texts in item order and send them with the dialog
 * id to the Callback of the activity or the parent fragment, then dismiss. FormItem carries the
 * input type, hint and maximum length through a Parcel, and its write and read orders must stay in
 * step.
 */
package mobi.ixtevan.dialogs;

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

	/**
	 * Argument key for the FormItem list. The class-name prefix keeps it apart from keys that
	 * other dialog classes put in the same bundle.
	 */
	private static final String EXTRA_ITEMS = FragmentFormDialog.class.getName()+"i";

	/**
	 * Holds the fields in the same order as the FormItems, so index i of getTexts matches item i.
	 * getCustomView fills it, and getTexts needs it to be filled first.
	 */
	ArrayList<EditText> mEditTexts;
	LinearLayout mLayout;

	@Override
	protected View getCustomView() {
		// Returning the cached layout keeps mEditTexts pointing at the views on screen. A rebuild
		// would swap in new, empty fields.
		if (mLayout!=null) return mLayout;
		// The list written by Builder.prepareBundle. Its order sets the order of the fields from
		// top to bottom.
		ArrayList<FormItem> mList = getArguments().getParcelableArrayList(EXTRA_ITEMS);
		mEditTexts = new ArrayList<EditText>(mList.size());
		mLayout = new LinearLayout(getActivity());
		// The layout takes id 1 and field i takes i+2, so three items get ids 2, 3 and 4 with no
		// clash. Views with ids have their state saved and restored by the framework.
		mLayout.setId(1);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		EditText mEditText;
		for (int i=0; i<mList.size(); i++) {
			mEditText = new EditText(getActivity());
			mEditText.setId(i+2);
			mEditText.setInputType(mList.get(i).type);
			// -1 is FormItem's "no limit" default. Any other value caps typing, so 10 stops input
			// at ten characters.
			if (mList.get(i).maxlength!=-1)
				mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mList.get(i).maxlength)});
			if (mList.get(i).hint!=null) {
				mEditText.setHint(mList.get(i).hint);
			}
			mLayout.addView(mEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mEditTexts.add(mEditText);
		}
		return mLayout;
	}

	/**
	 * Copies each field's current text in field order, and an empty field gives "".
	 */
	private ArrayList<String> getTexts() {
		ArrayList<String> mStrings = new ArrayList<String>(mEditTexts.size());
		for (int i=0; i<mEditTexts.size(); i++) {
			mStrings.add(mEditTexts.get(i).getText().toString());
		}
		return mStrings;
	}

	@Override
	protected void onNeutral() {
		// isCallerActivity reads the flag from the arguments. The target must implement this
		// class's Callback, or the cast throws ClassCastException.
		if (isCallerActivity()) {
			((Callback) getActivity()).onCancel(getTexts(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(getTexts(), getArguments().getInt(EXTRA_ID));
		}
		// Unlike plain dismiss, this does not throw IllegalStateException if the host has already
		// saved its state.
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
	 *	Callback: dialog result listener
	 */
	public interface Callback {
		void onYes(ArrayList<String> texts, int id);
		void onNo(ArrayList<String> texts, int id);
		void onCancel(ArrayList<String> texts, int id);
	}

	/**
	 * Extends the inherited FragmentYesNoDialog.BuilderString, so button labels are set as
	 * strings.
	 */
	public static class Builder extends BuilderString {

		ArrayList<FormItem> items;

		/**
		 * Replaces the list outright and keeps the given reference, dropping any items added
		 * earlier.
		 */
		public Builder setFormItems(ArrayList<FormItem> items) {
			this.items = items;
			return this;
		}

		public Builder addFormItem(FormItem item) {
			// Creating the list lazily lets addFormItem chain without a setFormItems call first.
			if (items == null) items = new ArrayList<FormItem>();
			items.add(item);
			return this;
		}

		protected DialogFragment newInstance() {
			return new FragmentFormDialog();
		}

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			// Calls super first so the base arguments are in place before the items are added.
			args = super.prepareBundle(args);
			args.putParcelableArrayList(EXTRA_ITEMS, items);
			return args;
		}

	}

	public static class FormItem implements Parcelable {
		private int type;
		private String hint;
		private int maxlength;

		/**
		 * Defaults are plain text, no length limit (-1) and no hint.
		 */
		public FormItem() {
			type = InputType.TYPE_CLASS_TEXT;
			maxlength = -1;
			hint = null;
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
		 * Reads type, maxlength, hint in the same order writeToParcel writes them. Changing one
		 * order without the other scrambles the fields.
		 */
		private FormItem(Parcel in) {
			type  = in.readInt();
			maxlength = in.readInt();
			hint  = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Parcelable needs this to rebuild the items when getParcelableArrayList reads the bundle.
		 */
		public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
			public FormItem createFromParcel(Parcel in) {
				return new FormItem(in);
			}

			public FormItem[] newArray(int size) {
				return new FormItem[size];
			}
		};

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(type);
			out.writeInt(maxlength);
			out.writeString(hint);
		}
	}

}
