/*
 * Shows an AlertDialog built from values kept in the fragment's arguments Bundle, which one of two
 * nested builders fills: Builder stores resource ids under TYPE_RES and BuilderString stores
 * literal strings under TYPE_STR. onCreateDialog reads the icon, title, message and neutral-button
 * text, resolving text through getString by the stored type and leaving out any part that resolves
 * to null. The neutral button reports the stored id to a Callback, either the host activity or the
 * parent fragment as a stored flag says. Subclasses can supply a custom view and adjust the
 * builder before the dialog is created.
 */
package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class FragmentDialog extends DialogFragment {
	protected static final int TYPE_RES = 0;
	protected static final int TYPE_STR = 1;
	protected static final String EXTRA_ID = FragmentDialog.class.getName() + "id";
	protected static final String EXTRA_TYPE = FragmentDialog.class.getName() + "p";
	protected static final String EXTRA_TITLE = FragmentDialog.class.getName() + "t";
	protected static final String EXTRA_CANCEL = FragmentDialog.class.getName() + "c";
	protected static final String EXTRA_MESSAGE = FragmentDialog.class.getName() + "m";
	protected static final String EXTRA_ICON = FragmentDialog.class.getName() + "i";
	protected static final String EXTRA_CALLER_IS_ACTIVITY = FragmentDialog.class.getName() + "b";

	/**
	 * For string arguments that hold the key, the stored string is returned; otherwise the stored
	 * int is treated as a resource id, with -1 meaning unset. Any exception, such as a failed
	 * resource lookup, is swallowed and gives null.
	 */
	protected String getString(String key) {
		try {
			if (getArguments().getInt(EXTRA_TYPE) == TYPE_STR && getArguments().containsKey(key)) {
				return getArguments().getString(key);
			} else {
				if(getArguments().getInt(key) != -1) {
					return getString(getArguments().getInt(key));
				}
			}
		} catch(Exception ex) {}
		return  null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The builders default the icon to -1, so -1 means no icon is set.
		int icon = getArguments().getInt(EXTRA_ICON);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getCustomView();
		if(icon != -1) builder.setIcon(icon);
		String title = getString(EXTRA_TITLE);
		String cancel = getString(EXTRA_CANCEL);
		String message = getString(EXTRA_MESSAGE);

		// The custom view, title and message are each set only when present, so a dialog can show
		// just some of them.
		if (v != null) builder.setView(v);
		if (title != null) builder.setTitle(title);
		if (message != null) builder.setMessage(message);
		if (cancel != null) {
			builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i) {
					onNeutral();
				}
			});
		}
		// This hook runs after every standard part is set, so a subclass can add buttons or
		// override anything above before create.
		chance(builder);
		return builder.create();
	}

	/**
	 * The host picked by EXTRA_CALLER_IS_ACTIVITY must implement Callback, or the cast throws
	 * ClassCastException. The stored id lets that host tell which dialog was cancelled.
	 */
	protected void onNeutral() {
		if(getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY)) {
			((Callback) getActivity()).onCancel(getArguments().getInt(EXTRA_ID));
		} else {
			((Callback) getParentFragment()).onCancel(getArguments().getInt(EXTRA_ID));
		}
	}
	protected boolean isCallerActivity() {
		return getArguments().getBoolean(EXTRA_CALLER_IS_ACTIVITY);
	}

	protected void chance(AlertDialog.Builder builder) {}
	protected View getCustomView() { return null; }


	public interface Callback {
		public void onCancel(int id);
	}

	/**
	 * Each field holds a resource id, and -1 marks it unset so that getString returns null for it.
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
		 * Subclasses can override newInstance and prepareBundle to return their own fragment type
		 * with extra arguments.
		 */
		public DialogFragment build() {
			DialogFragment fragment = newInstance();
			fragment.setArguments(prepareBundle(new Bundle()));
			return fragment;
		}

		public DialogFragment buildAndShow(FragmentManager fm) {
			return buildAndShow(fm, null);
		}

		/**
		 * @param title tag of the shown fragment
		 */
		public DialogFragment buildAndShow(FragmentManager fm, String title) {
			// The tag may be null, which the one-argument overload passes.
			DialogFragment fragment = build();
			fragment.show(fm, title);
			return fragment;
		}

		protected DialogFragment newInstance() {
			return new FragmentDialog();
		}

		protected Bundle prepareBundle(Bundle bundle) {
			bundle.putInt(EXTRA_TYPE, TYPE_RES);
			bundle.putInt(EXTRA_ID, id);
			bundle.putInt(EXTRA_TITLE, title);
			bundle.putInt(EXTRA_CANCEL, cancel);
			bundle.putInt(EXTRA_MESSAGE, message);
			bundle.putInt(EXTRA_ICON, icon);
			bundle.putBoolean(EXTRA_CALLER_IS_ACTIVITY, isCallerActivity);
			return bundle;
		}
	}

	/**
	 * Text fields left unset are stored as null and then skipped when the dialog is built.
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
			DialogFragment fragment = newInstance();
			fragment.setArguments(prepareBundle(new Bundle()));
			return fragment;
		}

		public DialogFragment buildAndShow(FragmentManager fm) {
			return buildAndShow(fm, null);
		}

		/**
		 * @param title tag of the shown fragment
		 */
		public DialogFragment buildAndShow(FragmentManager fm, String title) {
			DialogFragment fragment = build();
			fragment.show(fm, title);
			return fragment;
		}


		protected DialogFragment newInstance() {
			return new FragmentDialog();
		}

		/**
		 * TYPE_STR makes getString read these keys as strings rather than as resource ids.
		 */
		protected Bundle prepareBundle(Bundle bundle) {
			bundle.putInt(EXTRA_TYPE, TYPE_STR);
			bundle.putInt(EXTRA_ID, id);
			bundle.putString(EXTRA_TITLE, title);
			bundle.putString(EXTRA_CANCEL, cancel);
			bundle.putString(EXTRA_MESSAGE, message);
			bundle.putInt(EXTRA_ICON, icon);
			bundle.putBoolean(EXTRA_CALLER_IS_ACTIVITY, isCallerActivity);
			return bundle;
		}
	}
}
