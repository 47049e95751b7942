/*
 * Builds an immutable view of one leave entitlement from a JSON object, together with its nested
 * type, an optional count and an optional carry-over list. All parsing happens in the constructor,
 * and the getters only hand back what it stored. The seven scalar fields and the type are read
 * with the throwing get accessors, so a payload lacking any of them fails construction with a
 * JSONException instead of yielding defaults.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Entitlement extends RayBaseObject {

    private int id;
    private int domainId;
    private int userId;
    private int leaveTypeId;
    private int userEntitlementCountId;
    private String periodStartDate;
    private String periodEndDate;

    private EntitlementType type;
    private EntitlementCount userEntitlementCount;
    private ArrayList<EntitlementCarryOver> carryOvers;

    public Entitlement(JSONObject obj) throws JSONException {
        this.id = obj.getInt("id");
        this.domainId = obj.getInt("domain_id");
        this.userId = obj.getInt("user_id");
        this.leaveTypeId = obj.getInt("leave_type_id");
        this.userEntitlementCountId = obj.getInt("user_entitlement_count_id");
        this.periodStartDate = obj.getString("period_start_date");
        this.periodEndDate = obj.getString("period_end_date");
        this.type = new EntitlementType(obj.getJSONObject("type"));

        // The count is optional: without the key, userEntitlementCount stays null, so callers of
        // getUserEntitlementCount must check for null.
        if (obj.has("user_entitlement_count"))
        this.userEntitlementCount = new EntitlementCount(obj.getJSONObject("user_entitlement_count"));

        // Without this key carryOvers stays null rather than becoming an empty list. With it, each
        // array element becomes one EntitlementCarryOver in array order, and any element that
        // fails to parse aborts the whole constructor.
        if (obj.has("user_entitlement_carry_over")) {
            this.carryOvers = new ArrayList<>();
            JSONArray arr = obj.getJSONArray("user_entitlement_carry_over");
            for (int i = 0; i < arr.length(); i++) {
                carryOvers.add(new EntitlementCarryOver(arr.getJSONObject(i)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getDomainId() {
        return domainId;
    }

    public int getUserId() {
        return userId;
    }

    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public int getUserEntitlementCountId() {
        return userEntitlementCountId;
    }

    public String getPeriodStartDate() {
        return periodStartDate;
    }

    public String getPeriodEndDate() {
        return periodEndDate;
    }

    public ArrayList<EntitlementCarryOver> getCarryOvers() {
        return carryOvers;
    }

    public EntitlementType getType() {
        return type;
    }

    public EntitlementCount getUserEntitlementCount() {
        return userEntitlementCount;
    }
}
