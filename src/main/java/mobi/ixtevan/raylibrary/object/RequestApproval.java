/*
 * Parses one approval step of a leave request from JSON. It reads ids, state, when the state
 * changed, whether direct approval is allowed, and the approver's order. When the key is present
 * it also builds the approver's profile as a nested RequestProfile.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class RequestApproval extends RayBaseObject {


    //region Variables

    private Integer id;
    private Integer domainId;
    private Integer leaveRequestId;
    private Integer leaveApprovalId;
    private Integer state;
    private String changeStateOn;
    private boolean canDirectlyApprove;
    private String approvalOrder;
    private RequestProfile approvalProfile;


    //endregion

    //region Constructors

    public RequestApproval(JSONObject jsonObject) {
        // The Integer fields are autoboxed from optInt results, so none of them is null after
        // construction.
        this.id = jsonObject.optInt("id");
        this.domainId = jsonObject.optInt("domain_id");
        this.leaveRequestId = jsonObject.optInt("leave_request_id");
        // This field is read from the "leave_approver_id" key.
        this.leaveApprovalId = jsonObject.optInt("leave_approver_id");
        this.state = jsonObject.optInt("state");
        this.changeStateOn = jsonObject.optString("change_state_on");
        // Only the value 1 means true; 0, any other number or a missing key gives false.
        this.canDirectlyApprove = jsonObject.optInt("can_directly_approve") == 1; // (0/1)
        // The approver order is read as a string, not as a number.
        this.approvalOrder = jsonObject.optString("approver_order");
        // The profile is built only when the key exists. If the value is not an object, an empty
        // JSONObject is parsed instead, so getApprovalProfile returns null only when the key is
        // absent.
        if (jsonObject.has("approval_profile")) {
            JSONObject profileObject = jsonObject.optJSONObject("approval_profile");
            this.approvalProfile = new RequestProfile(profileObject != null ? profileObject : new JSONObject());
        }
    }

    //endregion

    //region Getters

    public Integer getId() {
        return id;
    }

    public Integer getDomainId() {
        return domainId;
    }

    public Integer getLeaveRequestId() {
        return leaveRequestId;
    }

    public Integer getLeaveApprovalId() {
        return leaveApprovalId;
    }

    public Integer getState() {
        return state;
    }

    public String getChangeStateOn() {
        return changeStateOn;
    }

    public boolean isCanDirectlyApprove() {
        return canDirectlyApprove;
    }

    public String getApprovalOrder() {
        return approvalOrder;
    }

    public RequestProfile getApprovalProfile() {
        return approvalProfile;
    }

    //endregion
}
