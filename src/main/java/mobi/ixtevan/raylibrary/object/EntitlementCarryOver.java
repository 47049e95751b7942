/*
 * Parses one carry-over record from JSON: its own id, the owning entitlement and count ids, an
 * expiry date string and a nested count. The constructor is package-private, so only code in this
 * package, such as Entitlement, creates instances.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class EntitlementCarryOver extends RayBaseObject {

    private int id;
    private int entitlementId;
    private int entitlementCountId;
    private String expiryDate;
    private EntitlementCount entitlementCount;

    EntitlementCarryOver(JSONObject obj) throws JSONException {
        this.id = obj.getInt("id");
        this.entitlementId = obj.getInt("user_entitlement_id");
        this.entitlementCountId = obj.getInt("user_entitlement_count_id") ;
        this.expiryDate = obj.getString("expiry_date");
        // The nested count object is read with getJSONObject, so it is required here, unlike in
        // Entitlement where it is optional.
        this.entitlementCount = new EntitlementCount(obj.getJSONObject("user_entitlement_count"));
    }

    public int getId() {
        return id;
    }

    public int getEntitlementId() {
        return entitlementId;
    }

    public int getEntitlementCountId() {
        return entitlementCountId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public EntitlementCount getEntitlementCount() {
        return entitlementCount;
    }
}
