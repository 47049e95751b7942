package mobi.ixtevan.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class FFAlertDialog extends AlertDialog {

	protected FFAlertDialog(Context context) {
		super(context);
	}

	/**
	 * AlertDialog.Builder.create() returns a plain AlertDialog, so this builder
	 * creates the FFAlertDialog itself; it is then set up through the dialog's
	 * own setters (setTitle, setMessage, setButton...).
	 */
	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public FFAlertDialog create() {
			return new FFAlertDialog(mContext);
		}
	}
}
