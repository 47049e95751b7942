package mobi.ixtevan.framework.feature.push.comm;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.feature.push.FeaturePush;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.TalabParser;

/**
 * Requests of the push service.
 */
public class PushPetition extends FooPetition {

	public PushPetition(String url, TalabParser<String> parser, int method, boolean withDeviceId) {
		super(url, parser, method, withDeviceId);
	}

	/**
	 * Registers the push token of this device in the push service configured in {@link FeaturePush}.
	 *
	 * @param context the context
	 * @return the petition, its parser is a {@link PushRegistrationHandler}
	 */
	public static FooPetition registerPush(Context context) {

		prepare(context);

		SharedPreferences push = Cacher.of(FeaturePush.class);

		FooPetition petition = post(push.getString(FeaturePush.PARAM_PUSH_URL, "") + "register", new PushRegistrationHandler(), false);
		petition.addParam("app", push.getString(FeaturePush.PARAM_PUSH_APP, null));
		petition.addParam("token", push.getString("token", null));

		return petition;
	}

}
