/*
 * Shows an alert dialog with optional yes and no buttons and reports the clicked button, with the
 * dialog's id, to a Callback implemented by either the hosting activity or the parent fragment.
 * The two builders put the button labels into the argument bundle under EXTRA_YES and EXTRA_NO:
 * BuilderString stores strings, and the deprecated Builder stores ints. chance looks the labels up
 * under those keys when the dialog is built. Which host receives the answer depends on the
 * EXTRA_CALLER_IS_ACTIVITY argument, which the superclass builders receive as the isCallerActivity
 * constructor argument.
 */
package com.fendatra.util.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FragmentYesNoDialog extends FragmentDialog {

	/**
	 * Hosts implement this, and the id passed to onYes and onNo tells them which dialog answered
	 * when one host shows several.
	 */
	public static interface Callback extends FragmentDialog.Callback {
		void onYes(int id);
		void onNo(int id);
	}	

	/**
	 * Keys are the class name plus a one-letter suffix, for example
	 * "com.fendatra.util.dialog.FragmentYesNoDialogy" for yes, so both builders write to the same
	 * keys.
	 */
	protected static final String EXTRA_YES = new StringBuilder(FragmentYesNoDialog.class.getName()).append("y").toString();
	protected static final String EXTRA_NO = new StringBuilder(FragmentYesNoDialog.class.getName()).append("n").toString();
	
	@Override
	protected void chance(AlertDialog.Builder builder) {
		// The base dialog setup runs first. A button is then added only when its label is
		// non-null, so a BuilderString without setNo produces a dialog with only the yes button.
		super.chance(builder);
		String yesText = getString(EXTRA_YES);
		String noText = getString(EXTRA_NO);
		if (yesText != null)
			builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					onYes();
				}
			});

		if (noText != null)
			builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					onNo();
				}
			});
	}
	
	protected void onNo() {
		// The host must implement FragmentYesNoDialog.Callback. Otherwise this cast throws
		// ClassCastException when the button is clicked.
		if(getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY))
			((FragmentYesNoDialog.Callback)getActivity()).onNo(getArguments().getInt(EXTRA_ID));
		else
			((FragmentYesNoDialog.Callback)getParentFragment()).onNo(getArguments().getInt(EXTRA_ID));
	}

	protected void onYes() {
		// Same routing as onNo: the activity when the flag is true, otherwise the parent fragment.
		if(getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY))
			((FragmentYesNoDialog.Callback)getActivity()).onYes(getArguments().getInt(EXTRA_ID));
		else
			((FragmentYesNoDialog.Callback)getParentFragment()).onYes(getArguments().getInt(EXTRA_ID));
	}
	
	/**
	 * Reads the same argument that onYes and onNo use to pick the receiver.
	 */
	@Override
	protected boolean isCallerActivity(){
		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}	

	@Deprecated
	public static class Builder extends FragmentDialog.Builder {
		/**
		 * -1 marks a label that was never set. Both values are still written to the bundle.
		 */
		int yes = -1, no = -1;
		boolean isCallerActivity;

		public Builder(boolean isCallerActivity, int id) {
			super(isCallerActivity, id);			
		}

		public Builder setYes(int yesString) {
			this.yes = yesString;
			return this;
		}

		public Builder setNo(int noString) {
			this.no = noString;
			return this;
		}
		
		@Override
		protected Bundle prepareBundle(Bundle bundle) {		
			super.prepareBundle(bundle);
			// Stored as ints under the same keys that BuilderString fills with strings.
			bundle.putInt(EXTRA_YES, yes);
			bundle.putInt(EXTRA_NO, no);
			return bundle;
		}
		
		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}		
	}

	public static class BuilderString extends FragmentDialog.BuilderString {
		String yes, no;

		public BuilderString(boolean isCallerActivity, int id) {
			super(isCallerActivity, id);			
		}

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
		
		@Override
		protected Bundle prepareBundle(Bundle bundle) {		
			super.prepareBundle(bundle);
			// A label whose setter was not called is stored as null, which leads chance to omit
			// that button.
			bundle.putString(EXTRA_YES, yes);
			bundle.putString(EXTRA_NO, no);
			return bundle;
		}
		
		@Override
		protected DialogFragment newInstance() {
			return new FragmentYesNoDialog();
		}		
	}
}
