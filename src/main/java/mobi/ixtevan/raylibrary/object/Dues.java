/*
 * Holds one due owed by a user in a domain, read from a JSON object into fields that have only
 * getters, together with the payments made against it. Integer flags from the payload become
 * booleans, while allow_payment stays a raw int. Amounts are mixed: the payment amount is text and
 * the remaining amount a Double.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Dues extends RayBaseObject {

    private static long serialVersionUID = -1589891158896555060L;
    private String id;
    private String paymentAmount;
    private String paymentCurrency;
    private int dueDate;
    private boolean allowPartial;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public boolean isAllowPartial() {
        return allowPartial;
    }

    private boolean isSettled;
    private Integer settlementDate;

    private String title;
    private String description;
    private String status;
    private Double remainingAmount;
    private int ruleId;
    private int domainId;
    private int userId;
    private boolean isPartiallySettled;
    private int issuedOn;
    private boolean isCanceled;
    private final boolean isOverDue;
    private final int allowPayment;
    private String cancellationReason;
    private ArrayList<Payment> payments = new ArrayList<>();

    public Dues(JSONObject obj) {

        this.id = obj.optString("id");
        this.paymentAmount = obj.optString("payment_amount");
        this.paymentCurrency = obj.optString("payment_currency");
        // For these flags 0 gives false and any other number, such as 2 or -1, gives true.
        this.allowPartial = obj.optInt("allow_partial") == 0 ? false : true;
        this.dueDate = obj.optInt("due_date");
        this.issuedOn = obj.optInt("issued_on");
        this.domainId = obj.optInt("domain_id");
        this.userId = obj.optInt("user_id");
        this.isSettled = obj.optInt("is_settled") == 0 ? false : true;
        this.isPartiallySettled = obj.optInt("is_partially_settled") == 0 ? false
                : true;
        this.remainingAmount = obj.optDouble("remaining_amount");

        // settlementDate is an Integer but is filled from an autoboxed int, so for a constructed
        // due it is never null.
        this.settlementDate = obj.optInt("settlement_date");
        this.isCanceled = obj.optInt("is_canceled") == 0 ? false : true;
        this.isOverDue = obj.optInt("is_overdue") == 0 ? false : true;
        this.cancellationReason = obj.optString("cancellation_reason");
        this.ruleId = obj.optInt("rule_id");
        // The title comes from the reason key, not from a title key.
        this.title = obj.optString("reason");
        this.description = obj.optString("description");
        this.status = obj.optString("status");
        this.allowPayment = obj.optInt("allow_payment");
        // The payments key must hold an array, since its length is read without a null check; each
        // element becomes one Payment, in array order.
        JSONArray array = obj.optJSONArray("payments");
        for (int i = 0; i < array.length(); i++) {
            JSONObject payObj = array.optJSONObject(i);
            payments.add(new Payment(payObj));
        }
    }

    public String getId() {

        return id;
    }

    public String getPaymentAmount() {

        return paymentAmount;
    }

    public String getPaymentCurrency() {

        return paymentCurrency;
    }

    public int getDueDate() {

        return dueDate;
    }

    public boolean isSettled() {

        return isSettled;
    }

    public Integer getSettlementDate() {

        return settlementDate;
    }

    public String getTitle() {

        return title;
    }

    public String getDescription() {

        return description;
    }

    public String getStatus() {

        return status;
    }

    public Double getRemainingAmount() {

        return remainingAmount;
    }

    public int getRuleId() {

        return ruleId;
    }

    public int getDomainId() {

        return domainId;
    }

    public int getUserId() {

        return userId;
    }

    public String getCancellationReason() {

        return cancellationReason;
    }

    public boolean isCanceled() {

        return isCanceled;
    }

    public ArrayList<Payment> getPayments() {

        return payments;
    }

    public boolean isPartiallySettled() {

        return isPartiallySettled;
    }

    /**
     * Despite the is prefix, this returns the int read from allow_payment unchanged, so callers
     * compare it with a number rather than test it as a boolean.
     */
    public int isAllowPayment() {
        return allowPayment;
    }

    public boolean isOverDue() {
        return isOverDue;
    }

    public int getIssuedOn() {

        return issuedOn;
    }
}
