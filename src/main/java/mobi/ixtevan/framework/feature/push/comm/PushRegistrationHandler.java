package mobi.ixtevan.framework.feature.push.comm;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

/**
 * Parser of the push registration reply: the id the push service gave to this device.
 */
public class PushRegistrationHandler extends BaseHandler {

	private String deviceId;

	@Override
	public void handleSuccess(JSONObject jsonObject) throws Exception {
		super.handleSuccess(jsonObject);
		if (response != null) {
			deviceId = response.optString("id", null);
		}
	}

	public boolean isSuccessfull() {
		return isSuccess();
	}

	public String getDeviceId() {
		return deviceId;
	}

}
