package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * A wallet terms-and-conditions policy. The wallet reply may omit the policy object,
 * in which case the policy text stays null.
 */
public class WalletPolicy extends RayBaseObject {

    private static final long serialVersionUID = 1862074403358229146L;

    private int id;
    private String policy;

    public WalletPolicy(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id");
            if (jsonObject.has("policy") && !jsonObject.isNull("policy")) {
                this.policy = jsonObject.optString("policy");
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getPolicy() {
        return policy;
    }
}
