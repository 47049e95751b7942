/*
 * Holds a leave type's id, its domain id, its name and an active flag, all read from JSON.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class LeaveRequestType extends RayBaseObject {
    private int id;
    private int domainId;
    private boolean active;
    private String name;

    public LeaveRequestType(JSONObject json) {
        id = json.optInt("id");
        domainId = json.optInt("domain_id");
        // active is true only when the JSON value is exactly 1, and 0 or any other number means
        // inactive.
        active = json.optInt("active") == 1;
        name = json.optString("name");
    }

    public int getId() {
        return id;
    }

    public int getDomainId() {
        return domainId;
    }

    public boolean isActive() {
        return active;
    }

    public String getName() {
        return name;
    }
}
