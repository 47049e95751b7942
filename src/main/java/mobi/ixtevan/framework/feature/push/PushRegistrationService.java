package mobi.ixtevan.framework.feature.push;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import mobi.ixtevan.cache.Cacher;

/**
 * Intent service used to register in GCM.
 *
 */
public class PushRegistrationService extends IntentService {

	private static final String TAG = "FOOPushRegIntentService";

	/**
	 * Creates the registration service.
	 */
	public PushRegistrationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// A string literal is interned, so this lock is shared by every instance in the
			// process.
			synchronized (TAG) {

				// In order to obtain the device token, you should get an instance of InstanceID.
				InstanceID instanceID = InstanceID.getInstance(this);
				// getToken blocks on the network; onHandleIntent runs on the worker thread.
				String token = instanceID.getToken(Cacher.of(FeaturePush.class).getString(FeaturePush.PARAM_PUSH_ID,"YOUR_GCM_SENDER_ID"),
						GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

				Log.i(TAG, "GCM Registration Token received");
				String previous_token = Cacher.of(FeaturePush.class).getString("token", null);
				// A new or changed token clears registered, forcing a fresh backend registration
				// below.
				if (previous_token == null || !previous_token.equals(token)) {
					Cacher.of(FeaturePush.class).edit().putBoolean("registered",false).putString("token",token).commit();
				}
				if (!Cacher.of(FeaturePush.class).getBoolean("registered",false)) {
					sendRegistrationToServer(token);
				}
				// To retrieve the token for FOO implementation
				Intent returning = new Intent(FeaturePush.ACTION_RECEIVED_TOKEN);
				returning.putExtra("token",token);
				// previous_token is null on the first run.
				returning.putExtra("previous_token",previous_token);
				LocalBroadcastManager.getInstance(this).sendBroadcast(returning);
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}

	/**
	 * Registers the device in the Foo push service. The token is not used here.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
		//TODO add register passing token
		try {
			FeaturePush.registerPush(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
