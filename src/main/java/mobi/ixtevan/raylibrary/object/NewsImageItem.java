/*
 * Reads one banner-image entry from JSON. The id and image URL have the literal text "null" turned
 * into an empty string, and duration defaults to 0. The public fields start at those same
 * defaults.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsImageItem extends RayBaseObject{
	private static final long serialVersionUID = 2619429756201254884L;
	public String id = "";
	public int duration =0;
	public String imageBanner = "";
	
	public NewsImageItem(JSONObject jobj) throws JSONException {
		super();
		id = (jobj.optString("id").equals("null") ? "" : jobj.optString("id"));
		duration = jobj.optInt("duration",0);
		imageBanner = jobj.optString("image_banner").equals("null") ? "" : jobj.optString("image_banner");
	}
	
}
