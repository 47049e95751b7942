/*
 * Parses a leave type's id, domain id, name and two integer flags from JSON, reading every one
 * with a throwing accessor, so any missing key aborts construction.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class EntitlementType extends RayBaseObject {

    private int id;
    private int domainId;
    private int active;
    private String name;
    private int isLimited;

    EntitlementType(JSONObject obj) throws JSONException {
        this.id = obj.getInt("id");
        this.domainId = obj.getInt("domain_id");
        this.active = obj.getInt("active");
        this.name = obj.getString("name");
        this.isLimited = obj.getInt("is_limited");
    }

    public int getId() {
        return id;
    }

    public int getDomainId() {
        return domainId;
    }

    public int getActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw integer from is_limited, not a boolean, so callers compare it themselves.
     */
    public int isLimited() {
        return isLimited;
    }
}
