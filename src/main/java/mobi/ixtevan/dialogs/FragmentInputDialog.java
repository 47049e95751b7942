/*
 * Builds a single-field text input dialog. A builder stores the input type, an optional maximum
 * length and an optional hint in the arguments. getCustomView turns them into one EditText, built
 * once. Each button handler sends the current text and the dialog id to the Callback of the
 * activity or the parent fragment, then dismisses. BuilderString sits on
 * FragmentYesNoDialog.BuilderString, while the deprecated Builder writes the same keys on top of
 * FragmentYesNoDialog.Builder.
 */
package mobi.ixtevan.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class FragmentInputDialog extends FragmentYesNoDialog {

	/**
	 * These keys differ from FragmentFormDialog's keys with the same suffix because the class-name
	 * prefixes differ.
	 */
	private static final String EXTRA_INPUTTYPE = FragmentInputDialog.class.getName()+"i";
	private static final String EXTRA_MAXLENGTH = FragmentInputDialog.class.getName()+"m";
	private static final String EXTRA_HINT = FragmentInputDialog.class.getName()+"h";

	EditText mEditText;

	@Override
	protected View getCustomView() {
		// Reusing the field keeps mEditText pointing at the view the handlers read from.
		if (mEditText!=null) return mEditText;
		mEditText = new EditText(LayoutInflater.from(getActivity()).getContext());
		// A fixed id lets the framework save and restore the typed text.
		mEditText.setId(android.R.id.text1);
		// Each setting applies only if its key is present. The builders always write the input
		// type but write the length and hint only when set, so a missing key leaves the EditText
		// default.
		if (getArguments().containsKey(EXTRA_INPUTTYPE)) mEditText.setInputType(getArguments().getInt(EXTRA_INPUTTYPE));
		// A stored 20 caps input at twenty characters.
		if (getArguments().containsKey(EXTRA_MAXLENGTH)) mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getArguments().getInt(EXTRA_MAXLENGTH))});
		if (getArguments().containsKey(EXTRA_HINT)) mEditText.setHint(getArguments().getString(EXTRA_HINT));
		return mEditText;
	}

	@Override
	protected void onNeutral() {
		// The target must implement this class's Callback. The text is read at the moment of the
		// press.
		if (isCallerActivity()) {
			((Callback) getActivity()).onCancel(mEditText.getText().toString(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(mEditText.getText().toString(), getArguments().getInt(EXTRA_ID));
		}
		// Does not throw if the host has already saved its state.
		dismissAllowingStateLoss();
	}

	@Override
	protected void onNo() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onNo(mEditText.getText().toString(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(mEditText.getText().toString(), getArguments().getInt(EXTRA_ID));
		}
		dismissAllowingStateLoss();
	}

	@Override
	protected void onYes() {
		if (isCallerActivity()) {
			((Callback) getActivity()).onYes(mEditText.getText().toString(), getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onYes(mEditText.getText().toString(), getArguments().getInt(EXTRA_ID));
		}
		dismissAllowingStateLoss();
	}

	/**
	 *	Callback: dialog result listener
	 */
	public interface Callback {
		void onYes(String text, int id);
		void onNo(String text, int id);
		void onCancel(String text, int id);
	}

	public static class BuilderString extends FragmentYesNoDialog.BuilderString {

		/**
		 * -1 means no limit. It is never written to the bundle, so no filter is installed.
		 */
		int type = InputType.TYPE_CLASS_TEXT;
		int maxLength = -1;
		String hint;

		public BuilderString(boolean isActivity, int id) {
			super(isActivity, id);
		}

		public BuilderString setInputType(int type) {
			this.type = type;
			return this;
		}

		public BuilderString setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public BuilderString setHint(String hint) {
			this.hint = hint;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentInputDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			// Base arguments such as the labels and id go in first, then this dialog's keys.
			args = super.prepareBundle(args);
			args.putInt(EXTRA_INPUTTYPE, type);
			// 0 is not -1, so it is stored and the resulting LengthFilter(0) blocks all typing.
			if (maxLength!=-1) args.putInt(EXTRA_MAXLENGTH, maxLength);
			if (hint!=null) args.putString(EXTRA_HINT, hint);
			return args;
		}

	}

	/**
	 * Same settings as BuilderString, built on the deprecated Builder that takes int button
	 * labels.
	 */
	@Deprecated
	public static class Builder extends FragmentYesNoDialog.Builder {

		int type = InputType.TYPE_CLASS_TEXT;
		int maxLength = -1;
		String hint;

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
		}

		public Builder setInputType(int type) {
			this.type = type;
			return this;
		}

		public Builder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentInputDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			args = super.prepareBundle(args);
			args.putInt(EXTRA_INPUTTYPE, type);
			if (maxLength!=-1) args.putInt(EXTRA_MAXLENGTH, maxLength);
			if (hint!=null) args.putString(EXTRA_HINT, hint);
			return args;
		}

	}

}
