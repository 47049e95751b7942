package mobi.ixtevan.http.json;

import java.io.Serializable;

import org.json.JSONException;

/**
 * Base of the server models: an object identified by the "id" of its json.
 */
public class BaseObject implements Serializable {
	private static final long serialVersionUID = -1283957301474510361L;

	protected int id;

	public BaseObject(JSONObject json) throws JSONException {
		this.id = json.optInt("id");
	}

	public int getId() {
		return id;
	}
}
