/*
 * Read-only tag parsed from JSON, with id, name and domain id all kept as strings through
 * optString; NewsItem builds these and getTagsStrings collects their names.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class NewsTag extends RayBaseObject {
	private static final long serialVersionUID = 3609582535164279969L;
	private String id;
	private String name;
	private String domain_id;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDomain_id() {
		return domain_id;
	}

	public NewsTag(JSONObject obj) {
		super();
		id = obj.optString("id");
		name = obj.optString("name");
		domain_id = obj.optString("domain_id");
	}
}
