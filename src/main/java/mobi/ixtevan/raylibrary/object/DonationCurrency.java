/*
 * Holds one currency accepted for donations in a domain, with its minimum and maximum payment,
 * read from a JSON object.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class DonationCurrency extends RayBaseObject {

    /**
     * The id is kept as a string while the currency and domain ids are ints.
     */
    private String id;
    private int minPayment;
    private int maxPayment;
    private int currencyId;
    private int domainId;
    private String currencyName;

    public DonationCurrency(JSONObject obj) {

        this.id = obj.optString("id");
        // The bounds are whole numbers taken as given, with no check that min_payment is at most
        // max_payment.
        this.minPayment = obj.optInt("min_payment");
        this.maxPayment = obj.optInt("max_payment");
        this.currencyId = obj.optInt("currency_id");
        this.domainId = obj.optInt("domain_id");
        this.currencyName = obj.optString("currency_name");
    }

    public String getId() {

        return id;
    }

    public int getMinPayment() {

        return minPayment;
    }

    public int getMaxPayment() {

        return maxPayment;
    }

    public int getCurrencyId() {

        return currencyId;
    }

    public int getDomainId() {

        return domainId;
    }

    public String getCurrencyName() {

        return currencyName;
    }
}
