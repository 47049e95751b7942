/*
 * Parses one ticket's id, type, payment currency and amount from JSON, keeping the amount as a
 * string; org.json optString yields "" for absent keys. The selection flag does not come from
 * JSON: it starts false and changes only through setSelected or by writing the public field
 * directly.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class EventTicket extends RayBaseObject {
    private static final long serialVersionUID = 6275716126075529074L;
    private final String currency;
    private final String amount;
    private final String type;
    public boolean isSelected;
    private int id;


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
       this.isSelected = selected;
    }

    public EventTicket(JSONObject obj) {

        this.id = obj.optInt("id");
        this.type = obj.optString("type");
        this.currency = obj.optString("payment_currency");
        this.amount = obj.optString("payment_amount");

    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public int getId() {
        return id;
    }

}
