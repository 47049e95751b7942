package mobi.ixtevan.raylibrary.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * this is the base class that puts this library somewhat in control of activities
 * 
 * 
 * this class provides boiler plate code for Base activity.
 * 
 * 
 */
public abstract class DardashaActivity extends RayBaseActivity {

	/**
	 * Receives only the actions in getIntentFilter(); the default filter is empty, so nothing
	 * arrives until a subclass overrides it.
	 */
	private static final String TAG = "DardashaActivity";
	/**
	 * True only between a register and the next unregister. The guard keeps a second register from
	 * adding the same receiver twice.
	 */
	protected boolean isReceiverRegistered = false;
	protected ChatReceiver chatReceiver;

	/**
	 * subclasses override this to choose which local broadcasts reach broadcastRecieved
	 * 
	 */
	protected IntentFilter getIntentFilter() {
		// With no actions added, this filter matches no broadcast.
		IntentFilter intentFilter = new IntentFilter();
		return intentFilter;
	}

	// we don't want to receive messages when we are paused.
	// only register in one place
	private void registerReceiver() {

		// Also skips registration when chatReceiver is still null, which is the case until
		// onCreate(Bundle) runs.
		if (!isReceiverRegistered && chatReceiver != null) {
			// getIntentFilter() is called again at each registration.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(chatReceiver,
					getIntentFilter());
			isReceiverRegistered = true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be created before registerReceiver(), which does nothing while chatReceiver is
		// null.
		chatReceiver = new ChatReceiver();
		registerReceiver();
	}

	/**
	 * this provides the hooking for subclasses
	 */
	protected void serviceConnected() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Destroyed");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate has registered, the first onResume finds the flag set and does nothing.
		registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcasts only arrive while the screen is
		// resumed.
		unregisterReceiver();
	}

	/**
	 * only unregister in one place
	 */
	private void unregisterReceiver() {
		if (isReceiverRegistered) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(chatReceiver);
			isReceiverRegistered = false;
		}

	}

	protected void broadcastRecieved(final Context context, Intent intent) {

	}

	protected class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			broadcastRecieved(context, intent);
		}
	};

}
