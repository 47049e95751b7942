/*
 * Represents a news section with an id, a name and a selection flag, built either from JSON or
 * from direct values. The JSON constructor maps the literal "null" to empty strings and leaves
 * selected false. The direct constructor sets all three fields as given.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSections extends RayBaseObject{
	private static final long serialVersionUID = -8604607007592499128L;
	public String id = "";
	public String name = "";
	public boolean selected;
	public NewsSections(JSONObject jobj) throws JSONException{
		super();
		id = (jobj.optString("id").equals("null") ? "" : jobj.optString("id"));
		name = jobj.optString("name").equals("null") ? "" : jobj.optString("name");
		jobj.optJSONArray("actions");
	}

	public NewsSections(String id, String name, boolean selected) {
		super();
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

}
