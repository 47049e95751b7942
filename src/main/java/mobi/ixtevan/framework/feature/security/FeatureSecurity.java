/*
 * Framework feature configured from the params bundle when the framework is created. It keeps the
 * application, stores the session-in-keystore flag, and initializes KeystoreHelper with the
 * company, organization, country and user-authentication values. Activity creation is ignored, and
 * other code reads the flag and the application through the getters.
 */
package mobi.ixtevan.framework.feature.security;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;
import mobi.ixtevan.keystore.KeystoreHelper;

/**
 * Feature that keeps sensitive data (the session) in the Android keystore through {@link KeystoreHelper}.
 */
public class FeatureSecurity implements Feature {

	private static final String PARAM_SESSION_IN_KEYSTORE = "session_in_keystore";
	private static final String PARAM_COMPANY_NAME = "company_name";
	private static final String PARAM_ORGANIZATION = "organization";
	private static final String PARAM_COUNTRY = "country";
	private static final String PARAM_USER_AUTHENTICATION = "user_authentication";

	/**
	 * Stays false until onFrameworkCreated runs, and Bundle.getBoolean also gives false when the
	 * key is missing.
	 */
	private boolean storeSessionInKeystore = false;
	private Application application;

	@Override
	public void onFrameworkCreated(Bundle params, Application application,
			FooFramework framework) {
		this.application = application;
		storeSessionInKeystore = params.getBoolean(PARAM_SESSION_IN_KEYSTORE);
		// Missing string keys reach KeystoreHelper as null, since Bundle.getString returns null
		// for them.
		KeystoreHelper.initializeHelper(params.getString(PARAM_COMPANY_NAME),
				params.getString(PARAM_ORGANIZATION),
				params.getString(PARAM_COUNTRY),
				params.getBoolean(PARAM_USER_AUTHENTICATION));
	}

	@Override
	public void onActivityCreated(ActivityState state, Activity activity,
			Bundle savedInstanceState) {
	}

	public boolean shouldStoreSessionInKeystore() {
		return storeSessionInKeystore;
	}

	public Application getApplication() {
		return application;
	}

}
