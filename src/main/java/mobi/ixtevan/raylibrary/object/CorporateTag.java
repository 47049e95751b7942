/*
 * Holds a tag's id and name from an org.json object; a missing id reads as 0 and a missing name as
 * "".
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class CorporateTag extends RayBaseObject {

	private int id;
	private String name;

	public CorporateTag(JSONObject obj) {

		this.id = obj.optInt("id");
		this.name = obj.optString("name");

	}

	public int getId() {

		return id;
	}

	public String getName() {

		return name;
	}
}
