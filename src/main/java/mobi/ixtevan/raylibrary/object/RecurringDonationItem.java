/*
 * Plain holder for one recurring donation row: center name, amount donated and next donation. Each
 * value is kept as the string passed in and can be replaced through its setter. No parsing or
 * validation happens here, so the format of amounts and dates is whatever the creator of the item
 * supplies.
 */
package mobi.ixtevan.raylibrary.object;

public class RecurringDonationItem {
    //region Variables
    private String centerName;
    private String amountDonated;
    private String nextDonation;
    //endregion

    //region Constructors
    public RecurringDonationItem(String centerName, String amountDonated, String nextDonation) {
        this.centerName = centerName;
        this.amountDonated = amountDonated;
        this.nextDonation = nextDonation;
    }
    //endregions

    //region Getter/Setters

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getAmountDonated() {
        return amountDonated;
    }

    public void setAmountDonated(String amountDonated) {
        this.amountDonated = amountDonated;
    }

    public String getNextDonation() {
        return nextDonation;
    }

    public void setNextDonation(String nextDonation) {
        this.nextDonation = nextDonation;
    }
    //endregions
}
