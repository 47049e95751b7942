package mobi.ixtevan.framework.feature.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;
import mobi.ixtevan.framework.feature.push.comm.PushPetition;
import mobi.ixtevan.framework.feature.push.comm.PushRegistrationHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;

/**
 * Feature used for Push notifications based on GCM.
 *
 */
public class FeaturePush implements Feature, ActivityHook {

	private static final String PARAM_AUTO_REGISTER = "autoregister";
	private static final String PARAM_ACTIVITY = "activity";
	private static final String PARAM_DEV_MODE = "devmode";
	private static final String PARAM_USE_FOO_SERVICE = "usefooservice";
	public static final String PARAM_APP_NAME = "appname";
	public static final String PARAM_PUSH_ID = "pushid";
	public static final String PARAM_PUSH_URL = "pushurl";
	public static final String PARAM_PUSH_APP = "pushapp";
	public static final String PARAM_PUSH_HANDLER = "pushhandler";
	public static final String PARAM_SMALL_ICON = "appsmallicon";
	public static final String PARAM_SILHOUETTE_ICON = "silhouetteicon";

	public static final String ACTION_RECEIVED_TOKEN = "action_received_token";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	protected Class<?> activity;
	protected Application app;
	protected boolean devMode = false;
	protected boolean autoregister = true;
	protected boolean useFooService = true;
	protected boolean serviceStarted = false;

	/**
	 * Builder pattern for the push notifications.
	 */
	public static class Builder {

		private final String pushID;
		private final String pushapp;

		private final Class<?> activity;
		private String appname;
		private String pushurl;
		private Class<?> pushHandler = FooPushHandler.class;
		private boolean devMode = false;
		private int app_icon = 0;
		private int silhouette_icon = 0;
		private boolean autoregister = true;
		private boolean useFooService = true;

		/**
		 *
		 * @param push_application_id the notification app id
		 * @param push_app the notification package
		 * @param returningactivity the activity that you want to use as a start point for the push notifications
		 *
		 */
		public Builder (String push_application_id, String push_app, Class<?> returningactivity){
			this.pushID = push_application_id;
			this.pushapp = push_app;
			this.activity = returningactivity;
		}


		/**
		 * Only use if you are using other push service, Fooverse automatically register to the foo
		 * push service.
		 *
		 * @param url the url
		 * @return the builder itself
		 */
		public Builder setPushURL(String url){
			this.pushurl = url;
			return this;
		}

		/**
		 * Used in the notification title
		 * @param appname the name of your app
		 * @return the builder itself
		 */
		public Builder setAppName(String appname){
			this.appname = appname;
			return this;
		}

		/**
		 * Used in pre lollipop version.
		 * @param icon icon
		 * @return the builder itself
		 */
		public Builder setSmallIcon(int icon) {
			this.app_icon = icon;
			return this;
		}

		/**
		 * Used in post lollipop version..
		 * @param icon icon
		 * @return the builder itself
		 */
		public Builder setSilhouetteIcon(int icon) {
			this.silhouette_icon = icon;
			return this;
		}

		/**
		 * Sets the development mode flag. Default false.
		 *
		 * @param value boolean value
		 * @return the builder itself
		 */
		public Builder setDevMode(boolean value ){
			this.devMode = value;
			return this;
		}

		/**
		 * You can use your own push handler implementation. FooPushHandler will be used if it is not provided.
		 *
		 * @param pushHandler the handler
		 * @return the builder itself
		 */
		public Builder setPushHandler(Class<? extends FooPushHandler> pushHandler) {
			this.pushHandler = pushHandler;
			return this;
		}

		/**
		 * Default True, starts the registration when the configured activity is created or resumed.
		 *
		 * @param value boolean value
		 * @return the builder itself
		 */
		public Builder setAutoregister(boolean value) {
			this.autoregister = value;
			return this;
		}

		/**
		 * If true (default value) the FeaturePush will register the device against the foo backend.
		 * If false, use PushPetition objects to register the device.
		 *
		 * @param value boolean value
		 * @return the builder itself
		 */
		public Builder setUseFooService(boolean value) {
			this.useFooService= value;
			return this;
		}

		/**
		 * Generates the bundle used to configure the feature.
		 * @return the bundle
		 */
		public Bundle build() {
			Bundle push = new Bundle();

			push.putString(PARAM_PUSH_ID, pushID);
			// When no URL was set, a default is built from pushapp, so a value given to setPushURL
			// always wins.
			this.pushurl = this.pushurl == null ? "https://" + pushapp + ".pushhost.example/push/" : this.pushurl;
			push.putString(PARAM_PUSH_URL, this.pushurl);
			push.putString(PARAM_PUSH_APP, pushapp);
			push.putString(PARAM_APP_NAME, appname);
			// Class is Serializable, so the activity class can travel inside the Bundle as it is.
			push.putSerializable(PARAM_ACTIVITY, activity);
			// Only the handler's class name goes into the Bundle; whoever reads PARAM_PUSH_HANDLER
			// has to resolve the class from this name.
			push.putString(PARAM_PUSH_HANDLER, pushHandler.getName());
			push.putBoolean(PARAM_DEV_MODE, devMode);
			push.putBoolean(PARAM_AUTO_REGISTER, autoregister);
			push.putBoolean(PARAM_USE_FOO_SERVICE, useFooService);
			push.putInt(PARAM_SMALL_ICON, app_icon);
			push.putInt(PARAM_SILHOUETTE_ICON, silhouette_icon);
			return push;
		}
	}

	/**
	 * @param parameters parameters of the feature
	 * @param app the application
	 * @param framework the framework itself
	 */
	@Override
	public void onFrameworkCreated(Bundle parameters, Application app ,FooFramework framework) {
		// Store the variables from the configuration
		Cacher.of(FeaturePush.class).edit()
				.putString(PARAM_PUSH_ID, parameters.getString(PARAM_PUSH_ID))
				.putString(PARAM_PUSH_URL, parameters.getString(PARAM_PUSH_URL))
				.putString(PARAM_PUSH_APP, parameters.getString(PARAM_PUSH_APP))
				.putInt(PARAM_SMALL_ICON, parameters.getInt(PARAM_SMALL_ICON))
				.putInt(PARAM_SILHOUETTE_ICON, parameters.getInt(PARAM_SILHOUETTE_ICON))
				.putString(PARAM_PUSH_HANDLER, parameters.getString(PARAM_PUSH_HANDLER))
				.putString(PARAM_APP_NAME, parameters.getString(PARAM_APP_NAME))
				.putBoolean(PARAM_USE_FOO_SERVICE, parameters.getBoolean(PARAM_USE_FOO_SERVICE))
				.commit();
		// Activity, dev mode and autoregister live only in this instance. The values cached above
		// persist so that the static methods and PushRegistrationService can read them without a
		// FeaturePush instance.
		this.activity = (Class<?>) parameters.getSerializable(PARAM_ACTIVITY);
		this.devMode = parameters.getBoolean(PARAM_DEV_MODE);
		this.autoregister = parameters.getBoolean(PARAM_AUTO_REGISTER);
		// useFooService is kept both here and in the cache; registerPush reads only the cached
		// copy.
		this.useFooService = parameters.getBoolean(PARAM_USE_FOO_SERVICE);
		// add this like a hook for activities
		framework.addHookForActivities(this);
	}

	/**
	 * Method to start the register in GCM and Foo backed.
	 * @param a the Activity that starts registration.
	 */
	public void startPushRegistration(Activity a) {

		// The flag is set only after the Play Services check passes. A failed check sets nothing,
		// so the next call checks again and may show the dialog again.
		if (!serviceStarted && checkPlayServices(a)) {
			serviceStarted = true;
			Intent intent = new Intent(a, PushRegistrationService.class);
			a.startService(intent);
		}
	}

	@Override
	public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onCreate(Activity a, Bundle bundle) {
		// Only an exact class match counts, so subclasses of the configured activity do not
		// trigger registration. Unlike onResume, this does not test serviceStarted, so every
		// creation of the configured activity starts the service. The flag it sets keeps the
		// following onResume from starting it a second time.
		if (autoregister && a.getClass().equals(activity) && checkPlayServices(a)) {
			serviceStarted = true;
			Intent intent = new Intent(a, PushRegistrationService.class);
			a.startService(intent);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity a) {
		// Resuming starts registration only if no earlier call has already started the service on
		// this instance.
		if (autoregister && a.getClass().equals(activity) && !serviceStarted && checkPlayServices(a)) {
			serviceStarted = true;
			Intent intent = new Intent(a, PushRegistrationService.class);
			a.startService(intent);
		}
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	/**
	 * Checks if google play services are available.
	 * @param context the context
	 * @return true if everything ok, false otherwise.
	 */
	private boolean checkPlayServices(Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// The dialog is shown only for user-recoverable errors, but false is returned for every
		// failure. Its result comes back with request code PLAY_SERVICES_RESOLUTION_REQUEST, which
		// onActivityResult here ignores.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Disables or enables push notificatiosn in the device.
	 * @param isActive true to enable push notifications
	 */
	public static void setPushActive(boolean isActive) {
		Cacher.of(FeaturePush.class).edit().putBoolean("active", isActive).commit();
	}

	/**
	 * Returns true if the push notifications are active, false otherwise.
	 * @return the internal state.
	 */
	public static boolean getPushActive() {
		// Push counts as active until setPushActive(false) has been stored.
		return Cacher.of(FeaturePush.class).getBoolean("active", true);
	}

	/**
	 * Tries to register the app to the Foo push service. It is already called automatically from the
	 * Pushregistration service.
	 *
	 * @param context The application context
	 */
	public static void registerPush(Context context) {
		// Defaults to true when onFrameworkCreated has not stored the flag yet.
		if (Cacher.of(FeaturePush.class).getBoolean(PARAM_USE_FOO_SERVICE, true)) {
			FooPetition push = PushPetition.registerPush(context);
			push.setListener(new InquiryListener<String> () {

				@Override
				public void onRequestStart(Inquiry<String> inquiry) {
				}

				@Override
				public void onRequestError(Inquiry<String> inquiry) {
				}

				@Override
				public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> parser, boolean isAutoRefresh) {
					// The cast relies on PushPetition.registerPush using a PushRegistrationHandler
					// as its parser; any other parser type throws here.
					PushRegistrationHandler handler = (PushRegistrationHandler) parser;
					// Only success marks the device registered. On a failed or unanswered request,
					// registered stays false and the next PushRegistrationService run tries again.
					if (handler.isSuccessfull()) {
						Cacher.of(FeaturePush.class).edit()
								.putString("deviceid", handler.getDeviceId())
								.putLong("last",System.currentTimeMillis())
								.putBoolean("registered", true)
								.commit();
					}
				}

				@Override
				public void onCachedRequest(Inquiry<String> inquiry, TalabParser<String> parser) {
				}

				@Override
				public void onConnectionNotAvailable(Inquiry<String> inquiry) {
				}

				@Override
				public InquiryListener<String> setSilent(boolean silent) {
					return this;
				}
			});
			push.run();
		}
	}

	/**
	 * Method that displays a notification.
	 * @param message the message
	 * @param sound true if the notification has sound.
	 * @param context the context to gather icons, etc.
	 * @param mainActivity the activity that starts the notification
	 */
	public static void displayNotification(String message, boolean sound, Context context, Class<? extends Activity> mainActivity) {
		// The large icon reuses the small icon resource; 0 is the value when the builder never set
		// one.
		int icon = Cacher.of(FeaturePush.class).getInt(PARAM_SMALL_ICON,0);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setDefaults(sound ? Notification.DEFAULT_ALL : Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
				.setLargeIcon(bitmap)
				.setSmallIcon(getNotificationIcon())
				.setContentTitle(Cacher.of(FeaturePush.class).getString(PARAM_APP_NAME,"Framework"))
				.setContentText(message)
				.setTicker(message)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message));

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, mainActivity);

		// Creates the PendingIntent
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(mainActivity);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated to the latest intent.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time in milliseconds truncated to int, so notifications normally
		// get distinct ids and stack. Two posted within the same millisecond share an id, and the
		// second replaces the first.
		mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
	}

	/**
	 * Returns the proper notification icon according with the android version.
	 * @return The icon
	 */
	private static int getNotificationIcon() {
		// From Lollipop on, the silhouette icon is used; otherwise the small icon. Either is 0 if
		// the builder left it unset.
		boolean useWhiteIcon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
		return useWhiteIcon ? Cacher.of(FeaturePush.class).getInt(PARAM_SILHOUETTE_ICON,0) : Cacher.of(FeaturePush.class).getInt(PARAM_SMALL_ICON,0);
	}
}
