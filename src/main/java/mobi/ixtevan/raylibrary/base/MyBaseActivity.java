/*
 * A base FragmentActivity that passes each lifecycle step to Foo.Activity and wraps its base
 * context in the one from FeatureMultiLanguage. onCreate runs a fixed order: preGUI, an optional
 * setContentView, Foo.Activity.onCreate, GUI, and then postGUI. While the screen is resumed, six
 * local broadcasts are routed to handlers that subclasses supply. These receivers are registered
 * in onResume and removed in onPause, so a broadcast sent while the screen is paused reaches none
 * of them. Fragment helpers add, replace and pop fragments in R.id.container, and they use the
 * fragment's class name as both the tag and the back stack name.
 */
package mobi.ixtevan.raylibrary.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.R;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.http.FooPetition;

public abstract class MyBaseActivity extends FragmentActivity {

	/**
	 * This is the request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public MyBaseActivity() {
		super();
	}

	/**
	 * Set at construction to the activity itself, not to the localized wrapper built in
	 * attachBaseContext.
	 */
	protected Context mContext = this;

	@Override
	protected void attachBaseContext(Context newBase) {
		// the screen in the app's chosen language (FeatureMultiLanguage), as the framework's BaseActivity does
		FeatureMultiLanguage featureMultiLanguage = (FeatureMultiLanguage) Foo.get(R.id.feature_multilanguage);
		super.attachBaseContext(new ContextWrapper(featureMultiLanguage.getLocalizedContext(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any content view exists, so the security provider update comes before GUI or
		// Foo.Activity.onCreate.
		preGUI(savedInstanceState);
		int contentID = getContentView(savedInstanceState);
		// 0: the screen sets its own content view
		if (contentID != 0) {
			setContentView(contentID);
		}
		// Called after the layout is set and before GUI, so the framework hook sees the inflated
		// views, while GUI runs after the hook.
		Foo.Activity.onCreate(this, savedInstanceState);
		GUI(savedInstanceState);
		postGUI(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Foo.Activity.onStart(this);
	}

	@Override
	protected void onStop() {
		// On the way down (onStop, onDestroy, onPause) the Foo hook runs before super. On the way
		// up (onStart, onResume) it runs after super.
		Foo.Activity.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Foo.Activity.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Foo.Activity.onPause(this);

		// Each of these six calls undoes one registration made in onResume. A new receiver field
		// needs a line here and one there.
		LocalBroadcastManager
				.getInstance(this)
				.unregisterReceiver(mLogoutReceiver);
		LocalBroadcastManager
				.getInstance(this)
				.unregisterReceiver(mBlockedDeviceReceiver);
		LocalBroadcastManager
				.getInstance(this)
				.unregisterReceiver(mBlockedReceiver);
		LocalBroadcastManager
				.getInstance(this)
				.unregisterReceiver(mInvalidDeviceReceiver);
		LocalBroadcastManager
				.getInstance(this)
				.unregisterReceiver(mMaintenanceModeReceiver);
		LocalBroadcastManager
				.getInstance(this)
				.unregisterReceiver(mBadRequestReceiver);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Foo.Activity.onResume(this);
		// Each receiver gets its own filter with one action. A sender must use exactly that action
		// string, because IntentFilter matches actions case-sensitively.
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mLogoutReceiver, new IntentFilter("logout"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mBlockedDeviceReceiver, new IntentFilter("blockDevice"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mBlockedReceiver, new IntentFilter("blocked"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mInvalidDeviceReceiver, new IntentFilter("invalidDevice"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mMaintenanceModeReceiver, new IntentFilter("maintenanceMode"));
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(mBadRequestReceiver, new IntentFilter("badRequest"));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions,
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Foo.Activity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Return a layout resource id, or 0 if the subclass calls setContentView itself.
	 */
	public abstract int getContentView(Bundle savedInstanceState);

	// called from onCreate after the content view is set
	public abstract void GUI(Bundle savedInstanceState);

	/**
	 * A subclass that overrides preGUI without calling super skips the security provider update.
	 */
	public void preGUI(Bundle savedInstanceState) {
		if (FooPetition.isShouldUpdateSecurityProvider()) {
			FooPetition.updateAndroidSecurityProvider(this);
		}
	}

	/**
	 * Override this method to receive a call at the end of onCreate, after GUI()
	 */
	public void postGUI(Bundle savedInstanceState) {
	}

	/**
	 * showLoader and hideLoader fetch the same overlay feature from Foo each time and show or hide
	 * it on this activity.
	 */
	public void showLoader() {
		FeatureActivityOverlay overlay = (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
		overlay.showOverlay(this);
	}

	public void hideLoader() {
		FeatureActivityOverlay overlay = (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
		overlay.hideOverlay(this);
	}

	/**
	 * Returns true only on SUCCESS. On a user-recoverable error it shows the resolution dialog and
	 * still returns false. On any other error it returns false without a dialog.
	 */
	protected boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * The one-argument form adds the fragment to the back stack and animates it, and so does the
	 * two-argument form when its flag allows.
	 */
	public void add(Fragment fragment) {
		add(fragment, true);
	}

	public void add(Fragment fragment, boolean addToBackStack) {
		add(fragment, addToBackStack, true);
	}

	public void add(Fragment fragment, boolean addToBackStack, boolean animate) {
		FragmentTransaction transaction = getFragmentTransaction(animate);
		// Using the class name as both tag and back stack name is what lets backToFragment and
		// fragmentExist find the entry by class. Two fragments of the same class share one name.
		transaction.add(R.id.container, fragment, fragment.getClass().getName());
		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commit();
	}

	public void replace(Fragment fragment) {
		replace(fragment, true);
	}

	public void replace(Fragment fragment, boolean addToBackStack) {
		replace(fragment, addToBackStack, true);
	}

	public void replace(Fragment fragment, boolean addToBackStack, boolean animate) {
		FragmentTransaction transaction = getFragmentTransaction(animate);
		// Unlike add, replace first removes the fragments already in R.id.container.
		transaction.replace(R.id.container, fragment, fragment.getClass().getName());
		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commit();
	}

	/**
	 * Pops back to the latest entry named after clazz and pops that entry too. It returns true if
	 * anything was popped.
	 */
	public boolean backToFragment(Class<? extends Fragment> clazz) {
		return getSupportFragmentManager().popBackStackImmediate(
				((clazz != null) ? clazz.getName() : null),
				FragmentManager.POP_BACK_STACK_INCLUSIVE
		);
	}

	public void pop() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	/**
	 * Scans the back stack by name, so it finds only fragments added with addToBackStack true.
	 * clazz must not be null.
	 */
	public boolean fragmentExist(Class<? extends Fragment> clazz) {
		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
			FragmentManager.BackStackEntry tag = getSupportFragmentManager().getBackStackEntryAt(i);
			if (tag.getName().equals(clazz.getName())) {
				return true;
			}
		}
		return false;
	}

	private FragmentTransaction getFragmentTransaction(boolean animate) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (animate) {
			// The four animations are enter, exit, pop-enter and pop-exit, in that order.
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.back_slide_in_left, R.anim.back_slide_out_right);
		}
		return fragmentTransaction;
	}

	/**
	 * Each receiver is held in a field so the instance registered in onResume is the same one
	 * removed in onPause.
	 */
	protected BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logout(intent);
		}
	};

	protected abstract void logout(Intent intent);

	protected BroadcastReceiver mBlockedDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			blockDevice(intent);
		}
	};

	protected abstract void blockDevice(Intent intent);

	protected BroadcastReceiver mBlockedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			block(intent);
		}
	};

	protected abstract void block(Intent intent);

	protected BroadcastReceiver mInvalidDeviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			invalidDevice(intent);
		}
	};

	protected abstract void invalidDevice(Intent intent);

	protected BroadcastReceiver mMaintenanceModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			maintenanceMode(intent);

		}
	};

	protected abstract void maintenanceMode(Intent intent);

	protected BroadcastReceiver mBadRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			badRequest(intent);

		}
	};

	/**
	 * This is the only handler with an empty default body, so subclasses do not have to override
	 * it.
	 */
	protected void badRequest(Intent intent) {

	}

}
