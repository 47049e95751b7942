/*
 * Adds optional positive and negative buttons to the base dialog. chance lets the base configure
 * the AlertDialog.Builder, then adds a button for each label found in the arguments. Each button
 * calls onYes or onNo, which report the dialog id to the Callback of the activity or the parent
 * fragment, and subclasses override these to report more data. BuilderString stores the labels as
 * strings, while the deprecated Builder stores them as ints with -1 as default.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FragmentYesNoDialog extends FragmentDialog {

	protected static final String EXTRA_YES = FragmentYesNoDialog.class.getName()+"y";
	protected static final String EXTRA_NO = FragmentYesNoDialog.class.getName()+"n";

	@Override
	protected void chance(AlertDialog.Builder builder) {
		// The base configures the builder first, then the buttons are added.
		super.chance(builder);
		String yes = getString(EXTRA_YES);
		String no = getString(EXTRA_NO);
		// A null label, one never set, leaves that button out. The click calls onYes, which
		// subclasses may override.
		if (yes!=null) builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onYes();
			}
		});
		if (no!=null) builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNo();
			}
		});
	}

	/**
	 * Picks the activity or the parent fragment from the stored flag. The target must implement
	 * this class's Callback.
	 */
	protected void onNo() {
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onNo(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onNo(getArguments().getInt(EXTRA_ID));
		}
	}

	protected void onYes() {
		if (getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onYes(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onYes(getArguments().getInt(EXTRA_ID));
		}
	}

	@Override
	protected boolean isCallerActivity() {
		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}

	/**
	 *	Callback: dialog result listener
	 */
	public interface Callback extends FragmentDialog.Callback {
		void onYes(int id);
		void onNo(int id);
	}

	public static class BuilderString extends FragmentDialog.BuilderString {

		String yes;
		String no;

		@Override
		public BuilderString setYes(String yes) {
			this.yes = yes;
			return this;
		}
		@Override
		public BuilderString setNo(String no) {
			this.no = no;
			return this;
		}

		public BuilderString(boolean isActivity, int id) {
			super(isActivity, id);
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			super.prepareBundle(args);
			// An unset label is stored as null, so chance skips that button.
			args.putString(EXTRA_YES, yes);
			args.putString(EXTRA_NO, no);
			return args;
		}

	}

	@Deprecated
	public static class Builder extends FragmentDialog.Builder {

		boolean isCallerActivity;
		/**
		 * -1 marks a label that was not given.
		 */
		int yes = -1;
		int no = -1;

		public Builder setYes(int yes) {
			this.yes = yes;
			return this;
		}
		public Builder setNo(int no) {
			this.no = no;
			return this;
		}

		public Builder(boolean isActivity, int id) {
			super(isActivity, id);
		}

		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}

		@Override
		protected Bundle prepareBundle(Bundle args) {
			super.prepareBundle(args);
			args.putInt(EXTRA_YES, yes);
			args.putInt(EXTRA_NO, no);
			return args;
		}

	}

}
