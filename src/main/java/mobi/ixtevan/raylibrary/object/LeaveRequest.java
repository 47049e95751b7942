/*
 * Parses a leave request from JSON. It reads the dates, a day count with half-day markers, the
 * state, the reason and the change_by value. It also builds nested objects for the leave type, the
 * entitlement counts, the requested profile and a list of approvals. Nested objects are created
 * only when their keys are present, so getType, getRequestEntitlementCount and getRequestProfile
 * can return null. getRequestsApproval always returns a list.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class LeaveRequest extends RayBaseObject {
    private int id;
    private int leaveTypeId;
    private int state;
    /**
     * All dates stay as the raw strings from JSON, and no parsing or format check is done here.
     */
    private String submissionDate;
    private String startDate;
    private String endDate;
    private double nbOfDate;
    private int halfDayStart;
    private int halfDayEnd;
    private String changeBy;
    private String reason;
    private int userId;
    private int domainId;
    private LeaveRequestType type;
    private RequestEntitlementCount requestEntitlementCount;
    private RequestProfile requestProfile;
    private ArrayList<RequestApproval> requestsApproval;

    public LeaveRequest(JSONObject object) {
        id = object.optInt("id");
        leaveTypeId = object.optInt("leave_type_id");
        state = object.optInt("state");
        submissionDate = object.optString("submission_date");
        startDate = object.optString("start_date");
        endDate = object.optString("end_date");
        // Read as a double, so fractional counts such as 2.5 are kept.
        nbOfDate = object.optDouble("number_of_date");
        halfDayStart = object.optInt("half_day_start");
        halfDayEnd = object.optInt("half_day_end");
        changeBy = object.optString("change_by");
        reason = object.optString("reason");
        userId = object.optInt("user_id");
        domainId = object.optInt("domain_id");
        if (object.has("type")) {
            type = new LeaveRequestType(object.optJSONObject("type"));
        }
        // Besides checking the key, this requires the lookup to yield an object. A key whose
        // optJSONObject result is null leaves requestEntitlementCount null instead of passing null
        // to the constructor.
        if (object.has("request_entitlement_count") && object.optJSONObject("request_entitlement_count") != null) {
            requestEntitlementCount = new RequestEntitlementCount(object.optJSONObject("request_entitlement_count"));
        }
        // The list is created before the key check, so it exists even without request_approval.
        // Entries keep the array's order.
        requestsApproval = new ArrayList<>();
        if (object.has("request_approval")) {
            JSONArray array = object.optJSONArray("request_approval");
            for (int i = 0; i < array.length(); i++) {
                requestsApproval.add(new RequestApproval(array.optJSONObject(i)));
            }
        }
        if (object.has("requested_profile")) {
            requestProfile = new RequestProfile(object.optJSONObject("requested_profile"));
        }
    }

    public int getId() {
        return id;
    }

    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public int getState() {
        return state;
    }

    public String getSubmissionDate() {
        return submissionDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public double getNbOfDate() {
        return nbOfDate;
    }

    public int getHalfDayStart() {
        return halfDayStart;
    }

    public int getHalfDayEnd() {
        return halfDayEnd;
    }

    public String getChangeBy() {
        return changeBy;
    }

    public String getReason() {
        return reason;
    }

    public int getUserId() {
        return userId;
    }

    public int getDomainId() {
        return domainId;
    }

    public RequestEntitlementCount getRequestEntitlementCount() {
        return requestEntitlementCount;
    }

    public RequestProfile getRequestProfile() {
        return requestProfile;
    }

    public LeaveRequestType getType() {
        return type;
    }

    public ArrayList<RequestApproval> getRequestsApproval() {
        return requestsApproval;
    }
}
