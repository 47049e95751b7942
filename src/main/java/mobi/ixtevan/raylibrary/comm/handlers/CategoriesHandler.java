/*
 * Builds a list of Category objects from a categories array, giving each one the item class passed
 * to the constructor, and reads a count. When that class is Dues or a subtype, it also reads
 * overdue, upcoming and paid totals and periods plus a Currency. A separate group of receiver
 * fields is filled only when has_receiver is present. The category list is cleared on each
 * success, so it reflects only the latest response.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Currency;
import mobi.ixtevan.raylibrary.object.Dues;

/**
 * Handler for category list requests
 */
public class CategoriesHandler extends BaseHandler {

    /**
     * Item class handed to each Category and tested against Dues to decide whether payment totals
     * are parsed.
     */
    private Class clazz;

    private ArrayList<Category> categoriesArrayList;
    private int totalOverDue;
    private int upcomingPeriod;
    private int paidPeriod;
    /**
     * These boxed Doubles stay null when their key is absent, unlike the int fields, which always
     * receive an optInt result once the Dues branch runs.
     */
    private Double totalPaid;
    private Double totalUpcoming;
    private Currency currency;
    private int count;
    private boolean hasReceiver;
    private String noContentText;
    private String nextViewTitle;


    public CategoriesHandler(Class clazz) {
        super();
        this.categoriesArrayList = new ArrayList<>();
        this.clazz = clazz;
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        categoriesArrayList.clear();
        JSONArray categories = this.response.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            categoriesArrayList.add(new Category(categories.optJSONObject(i), clazz));
        }
        count = this.response.optInt("count");
        // isAssignableFrom holds for Dues itself and any subclass, so passing Dues.class or a
        // subclass turns on the payment fields; for other classes those fields keep earlier
        // values.
        if (Dues.class.isAssignableFrom(clazz)) {
            totalOverDue = this.response.optInt("total_overdue");
            if (this.response.has("total_upcoming"))
                totalUpcoming = this.response.optDouble("total_upcoming");
            if (this.response.has("total_paid"))
                totalPaid = this.response.optDouble("total_paid");
            upcomingPeriod = this.response.optInt("upcoming_period");
            paidPeriod = this.response.optInt("paid_period");
            JSONObject currencyJSON = this.response.optJSONObject("currency");
            // A Currency is built even when the currency key is absent, from whatever
            // optJSONObject returns.
            currency = new Currency(currencyJSON);
        }
        // nextViewTitle and noContentText are read only when has_receiver is present.
        if (this.response.has("has_receiver")) {
            hasReceiver = this.response.optBoolean("has_receiver");
            nextViewTitle = this.response.optString("next_view_title");
            noContentText = this.response.optString("no_content_text");
        }
    }

    public ArrayList<Category> getCategoriesArrayList() {
        return categoriesArrayList;
    }

    public int getTotalOverDue() {
        return totalOverDue;
    }

    public int getPaidPeriod() {
        return paidPeriod;
    }

    public int getUpcomingPeriod() {
        return upcomingPeriod;
    }

    public Double getTotalPaid() {
        return totalPaid;
    }

    public Double getTotalUpcoming() {
        return totalUpcoming;
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getCount() {
        return count;
    }

    public boolean isHasReceiver() {
        return hasReceiver;
    }

    public String getNoContentText() {
        return noContentText;
    }

    public String getNextViewTitle() {
        return nextViewTitle;
    }
}
