/*
 * Parses how many days of one leave request are charged to one entitlement count. It stores the
 * request id and the entitlement count id, and builds the nested EntitlementCount when the JSON
 * includes one.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class RequestEntitlementCount extends RayBaseObject {

    //region Variables

    private int id;
    private int entitlementCountId;
    private int leaveRequestId;
    private int countOfDays;
    private EntitlementCount entitlementCount;

    //endregion

    //region Constructors

    public RequestEntitlementCount(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.entitlementCountId = jsonObject.optInt("entitlement_count_id");
        this.leaveRequestId = jsonObject.optInt("leave_request_id");
        this.countOfDays = jsonObject.optInt("count_of_days");
        // The nested object is parsed only when "user_entitlement_count" exists and holds an
        // object. Otherwise getEntitlementCount returns null while getEntitlementCountId still
        // returns the id.
        if (jsonObject.has("user_entitlement_count") && jsonObject.optJSONObject("user_entitlement_count") != null) {
            entitlementCount = new EntitlementCount(jsonObject.optJSONObject("user_entitlement_count"));
        }

    }

    //endregion

    //region getters


    public int getId() {
        return id;
    }

    public int getEntitlementCountId() {
        return entitlementCountId;
    }

    public int getLeaveRequestId() {
        return leaveRequestId;
    }

    public int getCountOfDays() {
        return countOfDays;
    }

    public EntitlementCount getEntitlementCount() {
        return entitlementCount;
    }

    //endregion

}
