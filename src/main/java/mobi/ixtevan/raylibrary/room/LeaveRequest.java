/*
 * Holds one leave request as plain values that are set once in the constructor and read back
 * through getters. Dates are kept as strings, the status is a bare integer, and each request
 * carries its own list of Approval entries.
 */
package mobi.ixtevan.raylibrary.room;

import java.util.List;

public class LeaveRequest {

    private String image;
    private String name;
    private String type;
    private String startDate;
    private String endDate;
    /**
     * Being a double, this can hold fractional day counts such as 0.5, not only whole days.
     */
    private double numberOfDays;
    private int status;
    private String requestedDate;
    /**
     * Stored as the reference passed to the constructor. getApprovals returns that same list, so
     * the caller and this object share any later changes to it.
     */
    private List<Approval> approvals;

    public LeaveRequest(String image, String name, String type, String startDate, String endDate, double numberOfDays, int status, String requestedDate, List<Approval> approvals) {
        this.image = image;
        this.name = name;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.numberOfDays = numberOfDays;
        this.status = status;
        this.requestedDate = requestedDate;
        this.approvals = approvals;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public double getNumberOfDays() {
        return numberOfDays;
    }

    public int getStatus() {
        return status;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public List<Approval> getApprovals() {
        return approvals;
    }
}
