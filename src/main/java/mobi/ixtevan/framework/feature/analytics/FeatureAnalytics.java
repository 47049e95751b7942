/*
 * Adds analytics tracking to the framework as a feature. The static build overloads pack options
 * into a Bundle. onFrameworkCreated reads that Bundle to create the app's own tracker, from either
 * an XML resource or an id with two flags. Before reading it, init configures the shared
 * GoogleAnalytics instance for debug or release and creates a second tracker with a fixed id. The
 * object then registers itself as both an application hook and an activity hook, so
 * onCreate(Application) sends an app-view hit on that second tracker and onStart/onStop report
 * activity start and stop.
 */
package mobi.ixtevan.framework.feature.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.ApplicationHook;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooFramework;

public class FeatureAnalytics implements Feature, ApplicationHook, ActivityHook {

	/**
	 * Fixed id for the second tracker created in init. It is independent of whatever tracker the
	 * params configure.
	 */
	private final static String FOO_TRACKING_ID="UA-XXXXXXXX-X";

	public FeatureAnalytics() {
	}

	/**
	 * With null params, onFrameworkCreated skips the params branch, so getTracker returns null.
	 * init and hook registration still run.
	 */
	public static Bundle build() {
		return null;
	}

	/**
	 * A nonzero resource id makes onFrameworkCreated build the tracker from that XML and ignore
	 * the id and flag keys. Passing 0 falls through to the id branch, which finds no id and so
	 * creates no app tracker.
	 */
	public static Bundle build(int xmlResource) {
		Bundle bundle = new Bundle();
		bundle.putInt(PARAM_XML, xmlResource);
		return bundle;
	}

	/**
	 * These keys are shared by the build overloads that write the Bundle and by
	 * onFrameworkCreated, which reads it, so the two sides must stay in step.
	 */
	private static final String PARAM_XML = "xml";
	private static final String PARAM_ID = "id";
	private static final String PARAM_AUTO_ACTIVITY_TRACKING = "at";
	private static final String PARAM_EXCEPTION_REPORTING = "ex";

	/**
	 * Both flags are always written here, so the reader's default of true only matters for bundles
	 * built some other way.
	 */
	public static Bundle build(String id, boolean autoActivityTracking,
			boolean exceptionReporting) {
		Bundle bundle = new Bundle();
		bundle.putString(PARAM_ID, id);
		bundle.putBoolean(PARAM_AUTO_ACTIVITY_TRACKING, autoActivityTracking);
		bundle.putBoolean(PARAM_EXCEPTION_REPORTING, exceptionReporting);
		return bundle;
	}

	@Override
	public void onFrameworkCreated(Bundle params, Application application,
			FooFramework framework) {
		// Runs before params are examined, so the global settings and the fixed tracker exist even
		// when params is null.
		init(application);

		if (params != null) {
			// A missing key reads as 0, the same as "no XML". Android never assigns resource id 0,
			// so 0 works as the "absent" value.
			int xmlResource = params.getInt(PARAM_XML, 0);

			if (xmlResource != 0) {
				mAppTracker = GoogleAnalytics.getInstance(application)
						.newTracker(xmlResource);
			} else {
				// If the id is absent, id stays null and no app tracker is created.
				String id = (params.containsKey(PARAM_ID) ? params
						.getString(PARAM_ID) : null);

				if (id != null) {
					mAppTracker = GoogleAnalytics.getInstance(application)
							.newTracker(id);
					// Flags missing from the Bundle default to true for both auto activity
					// tracking and exception reporting.
					mAppTracker
							.enableAutoActivityTracking(params.getBoolean(
									PARAM_AUTO_ACTIVITY_TRACKING, true));
					mAppTracker.enableExceptionReporting(params.getBoolean(
							PARAM_EXCEPTION_REPORTING, true));
				}
			}
		}

		// Registering both hooks is what makes onCreate(Application), onStart and onStop get
		// called. init has already set mFooTracker by this point.
		framework.addHookForApplication(this);
		framework.addHookForActivities(this);
	}

	/**
	 * mAppTracker is the tracker built from params and returned by getTracker. It is null when
	 * params is null or supplies neither a nonzero XML id nor an id. mFooTracker is the tracker
	 * init creates with the fixed id.
	 */
	private Tracker mAppTracker;
	private Tracker mFooTracker;

	public Tracker getTracker() {
		return mAppTracker;
	}

	/**
	 * In debug builds: dispatch every 1 second, opt out, dry run and verbose logging, so hits are
	 * logged but not sent. In release builds: a 10-second dispatch period, live sending and
	 * error-only logging. These settings apply to the process-wide GoogleAnalytics instance, so
	 * they affect mAppTracker too.
	 */
	private void init(Context context) {
		GoogleAnalytics googleAnalytics = GoogleAnalytics
				.getInstance(context);

		if (FooApplication.DEBUG) {
			googleAnalytics.setLocalDispatchPeriod(1);
			googleAnalytics.setAppOptOut(true);
			googleAnalytics.setDryRun(true);
			googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		} else {
			googleAnalytics.setLocalDispatchPeriod(10);
			googleAnalytics.setAppOptOut(false);
			googleAnalytics.setDryRun(false);
			googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
		}

		mFooTracker = googleAnalytics.newTracker(FOO_TRACKING_ID);

		// Exception reporting is on in both modes. Auto activity tracking is on only in debug.
		if (FooApplication.DEBUG) {
			mFooTracker.enableAutoActivityTracking(true);
			mFooTracker.enableExceptionReporting(true);
		} else {
			mFooTracker.enableAutoActivityTracking(false);
			mFooTracker.enableExceptionReporting(true);
		}
	}

	/**
	 * Among the hook methods, only the application onCreate, onStart and onStop do any work; the
	 * rest are empty.
	 */
	@Override
	public void onActivityCreated(ActivityState state, Activity activity,
			Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Application application) {
		// Sends one app-view hit each time the framework calls the application onCreate hook.
		mFooTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {

	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onStart(Activity activity) {
		// Start and stop reports go to the GoogleAnalytics singleton for every activity. Trackers
		// with auto activity tracking enabled rely on these calls.
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	@Override
	public void onConfigurationChanged(Application application, Configuration newConfig) {

	}

	@Override
	public void onLowMemory(Application application) {

	}

	@Override
	public void onTrimMemory(Application application, int level) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}
}
