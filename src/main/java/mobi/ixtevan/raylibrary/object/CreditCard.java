/*
 * Holds one stored card's details as final strings, read once from a JSON object of the project's
 * own JSON package and then exposed only through getters.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class CreditCard extends RayBaseObject {

    /**
     * Every field, the id included, is kept as text, so ids are compared as strings rather than
     * numbers.
     */
    private final String id;
    private final String status;
    private final String brand;
    private final String expiry;
    private final String fundingMethod;
    private final String issuer;
    private final String number;
    private final String scheme;
    private final String lastUpdated;
    private final String lastUsed;

    public CreditCard(JSONObject obj){

        this.id = obj.optString("id");
        this.status = obj.optString("status");
        this.brand = obj.optString("brand");
        this.expiry = obj.optString("expiry");
        this.fundingMethod = obj.optString("funding_method");
        this.issuer = obj.optString("issuer");
        // The number is stored as the payload sends it; no masking or formatting happens here.
        this.number = obj.optString("number");
        this.scheme = obj.optString("scheme");
        // Expiry and the last-updated and last-used values stay raw strings; any date parsing is
        // left to the reader.
        this.lastUpdated = obj.optString("last_updated");
        this.lastUsed = obj.optString("last_used");

    }

    public String getId(){
        return id;
    }

    public String getStatus(){
        return status;
    }

    public String getBrand(){
        return brand;
    }

    public String getExpiry(){
        return expiry;
    }

    public String getFundingMethod(){
        return fundingMethod;
    }

    public String getIssuer(){
        return issuer;
    }

    public String getNumber(){
        return number;
    }

    public String getScheme(){
        return scheme;
    }

    public String getLastUpdated(){
        return lastUpdated;
    }

    public String getLastUsed(){
        return lastUsed;
    }
}
