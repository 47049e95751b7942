/*
 * Collects corporate contacts from a paged response, together with the total, page numbers and a
 * has-more flag. currentPage and hasMore are not declared in this class, so the parser writes to
 * the inherited fields of those names.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.CorporateContact;

public class CorporateContactsHandler extends BaseHandler {

    private ArrayList<CorporateContact> contacts;
    private int total, lastPage;


    public CorporateContactsHandler() {
        super();
        // The list is never cleared, so successive pages handled by one instance accumulate in the
        // order received.
        contacts = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        JSONArray contactsJA = this.response.optJSONArray("contacts");
        for (int i=0; i < contactsJA.length(); i++) {
            contacts.add(new CorporateContact(contactsJA.getJSONObject(i)));
        }

        // The paging values use opt reads, so absent keys give defaults instead of failing.
        total = this.response.optInt("total");
        currentPage = this.response.optInt("current_page");
        lastPage = this.response.optInt("last_page");
        hasMore = this.response.optBoolean("has_more");
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }


    public ArrayList<CorporateContact> getCorporateContacts() {
        return contacts;
    }

    public int getTotal() {
        return total;
    }

    public int getLastPage() {
        return lastPage;
    }
}
