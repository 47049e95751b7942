/*
 * Holds one display value with its own id and the id of its value field, read from a JSON object.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class DisplayValue extends RayBaseObject {

	private static final long serialVersionUID = 1872174883685575586L;
	private int id;
	private int valueId;
	private String value;
	
	public DisplayValue(JSONObject obj) {
		this.id = obj.optInt("id");
		// valueId and value come from the value_field_id and value_field keys, not from keys named
		// after the fields.
		this.valueId = obj.optInt("value_field_id");
		this.value = obj.optString("value_field");	
	}

	public String getValue() {
		return value;
	}

	public int getId() {
		return id;
	}

	public int getValueId() {
		return valueId;
	}
}
