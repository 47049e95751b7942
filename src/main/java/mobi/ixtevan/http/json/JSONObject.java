package mobi.ixtevan.http.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

/**
 * {@link org.json.JSONObject} whose nested objects and arrays are {@link JSONObject}s and
 * {@link JSONArray}s too: they are converted when the json is parsed, and values put as
 * plain org.json types are converted (and stored back) when they are read.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
		super();
	}

	public JSONObject(String json) throws JSONException {
		super(json);
		convertValues();
	}

	/**
	 * Copies the values of an org.json object, converting the nested objects and arrays.
	 */
	JSONObject(org.json.JSONObject copyFrom) {
		super(toMap(copyFrom));
	}

	private static LinkedHashMap<String, Object> toMap(org.json.JSONObject object) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(object.opt(key)));
		}
		return map;
	}

	/**
	 * @return the project type for an org.json object or array, the value itself otherwise
	 */
	static Object convert(Object value) {
		if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	private void convertValues() throws JSONException {
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = keys();
		while (keys.hasNext()) {
			names.add(keys.next());
		}
		for (String name : names) {
			Object value = opt(name);
			Object converted = convert(value);
			if (converted != value) {
				put(name, converted);
			}
		}
	}

	/**
	 * Stores a converted value in place of the org.json one, so that changes made through it are kept.
	 */
	private void replace(String name, Object value) {
		try {
			put(name, value);
		} catch (JSONException e) {
			// not reached: the name exists and the value is an object or an array
		}
	}

	@Override
	public JSONObject getJSONObject(String name) throws JSONException {
		org.json.JSONObject object = super.getJSONObject(name);
		if (!(object instanceof JSONObject)) {
			object = new JSONObject(object);
			replace(name, object);
		}
		return (JSONObject) object;
	}

	@Override
	public JSONObject optJSONObject(String name) {
		org.json.JSONObject object = super.optJSONObject(name);
		if (object != null && !(object instanceof JSONObject)) {
			object = new JSONObject(object);
			replace(name, object);
		}
		return (JSONObject) object;
	}

	@Override
	public JSONArray getJSONArray(String name) throws JSONException {
		org.json.JSONArray array = super.getJSONArray(name);
		if (!(array instanceof JSONArray)) {
			array = new JSONArray(array);
			replace(name, array);
		}
		return (JSONArray) array;
	}

	@Override
	public JSONArray optJSONArray(String name) {
		org.json.JSONArray array = super.optJSONArray(name);
		if (array != null && !(array instanceof JSONArray)) {
			array = new JSONArray(array);
			replace(name, array);
		}
		return (JSONArray) array;
	}
}
