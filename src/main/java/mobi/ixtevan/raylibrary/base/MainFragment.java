/*
 * Lets a fragment hear the two domain-data sync broadcasts sent through LocalBroadcastManager and
 * turns each into a call to its abstract onActiveDomainDataSyncCompleted or
 * onActiveDomainDataSyncError. registerBroadcastReceiver and unregisterBroadcastReceiver share the
 * isReceiverRegistered flag, so calling either of them twice in a row does not register or
 * unregister the receiver a second time. This class calls neither of them itself, so the subclass
 * decides when listening starts and stops.
 */
package mobi.ixtevan.raylibrary.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public abstract class MainFragment extends RayBaseFragment {

	private static final String TAG = MainFragment.class.getSimpleName();
	/**
	 * Guards registerReceiver and unregisterBroadcastReceiver. It is true only between a
	 * registration and the next unregistration.
	 */
	private boolean isReceiverRegistered = false;

	public void registerBroadcastReceiver() {
		LogDisplayer.getInstance().displayLogMessage(TAG, "registerBroadcastReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED");
		filter.addAction("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR");
		registerReceiver(filter);
		isReceiverRegistered = true;
	}

	public void unregisterBroadcastReceiver() {
		if (isReceiverRegistered) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterReceiver");
			// This is the same final receiver instance that registerReceiver passed in, so the
			// unregister call finds it.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(connectionBroadcastReceiver);
			isReceiverRegistered = false;
		}
	}

	private void registerReceiver(IntentFilter filter) {
		if (!isReceiverRegistered) {
			LogDisplayer.getInstance().displayLogMessage(TAG, "registerReceiver");
			LocalBroadcastManager.getInstance(mContext).registerReceiver(connectionBroadcastReceiver, filter);
			isReceiverRegistered = true;
		}
	}

	private final BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An intent with no action is ignored.
			if (action != null) {
				// Actions are compared without regard to case, and an action matching neither
				// string does nothing.
				if (action
						.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR")) {
					LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_ERROR");
					onActiveDomainDataSyncError();
				} else if (action
						.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED")) {
					LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_COMPLETED");
					onActiveDomainDataSyncCompleted();
				}
			}
		}
	};

	protected abstract void onActiveDomainDataSyncCompleted();

	protected abstract void onActiveDomainDataSyncError();

}
