package mobi.ixtevan.http.json;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

/**
 * {@link org.json.JSONArray} whose nested objects and arrays are {@link JSONObject}s and
 * {@link JSONArray}s too (see {@link JSONObject}).
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray() {
		super();
	}

	public JSONArray(String json) throws JSONException {
		super(json);
		for (int i = 0; i < length(); i++) {
			Object value = opt(i);
			Object converted = JSONObject.convert(value);
			if (converted != value) {
				put(i, converted);
			}
		}
	}

	public JSONArray(Collection<?> copyFrom) {
		super(copyFrom);
	}

	/**
	 * Copies the values of an org.json array, converting the nested objects and arrays.
	 */
	JSONArray(org.json.JSONArray copyFrom) {
		super(toList(copyFrom));
	}

	private static ArrayList<Object> toList(org.json.JSONArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(JSONObject.convert(array.opt(i)));
		}
		return list;
	}

	/**
	 * Stores a converted value in place of the org.json one, so that changes made through it are kept.
	 */
	private void replace(int index, Object value) {
		try {
			put(index, value);
		} catch (JSONException e) {
			// not reached: the index exists and the value is an object or an array
		}
	}

	@Override
	public JSONObject getJSONObject(int index) throws JSONException {
		org.json.JSONObject object = super.getJSONObject(index);
		if (!(object instanceof JSONObject)) {
			object = new JSONObject(object);
			replace(index, object);
		}
		return (JSONObject) object;
	}

	@Override
	public JSONObject optJSONObject(int index) {
		org.json.JSONObject object = super.optJSONObject(index);
		if (object != null && !(object instanceof JSONObject)) {
			object = new JSONObject(object);
			replace(index, object);
		}
		return (JSONObject) object;
	}

	@Override
	public JSONArray getJSONArray(int index) throws JSONException {
		org.json.JSONArray array = super.getJSONArray(index);
		if (!(array instanceof JSONArray)) {
			array = new JSONArray(array);
			replace(index, array);
		}
		return (JSONArray) array;
	}

	@Override
	public JSONArray optJSONArray(int index) {
		org.json.JSONArray array = super.optJSONArray(index);
		if (array != null && !(array instanceof JSONArray)) {
			array = new JSONArray(array);
			replace(index, array);
		}
		return (JSONArray) array;
	}
}
