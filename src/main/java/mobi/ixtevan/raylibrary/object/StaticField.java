/*
 * Describes one fixed form field read from JSON: its name, label and domain, plus flags for
 * required, admin-only, visible to all, disabled and active.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class StaticField extends RayBaseObject {

    //region Variables

    private int id;

    private String name;

    private boolean isRequired;

    private boolean isAdmin;

    private boolean isVisible;

    private boolean isDisabled;

    private int domainId;

    private boolean isActive;

    private String labelName;


    public StaticField(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
        // Each flag is true only when its key holds exactly 1; 0, other numbers or a missing key
        // give false.
        this.isRequired = jsonObject.optInt("is_required") == 1;
        // isAdmin comes from "admin_only" and isVisible from "visible_to_all", so these getter
        // names differ from their keys.
        this.isAdmin = jsonObject.optInt("admin_only") == 1;
        this.isVisible = jsonObject.optInt("visible_to_all") == 1;
        this.isDisabled = jsonObject.optInt("is_disabled") == 1;
        this.domainId = jsonObject.optInt("domain_id");
        this.isActive = jsonObject.optInt("is_active") == 1;
        this.labelName = jsonObject.optString("label_name");
    }

    //endregion

    //region Getters

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public int getDomainId() {
        return domainId;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getLabelName() {
        return labelName;
    }

    //endregion
}
