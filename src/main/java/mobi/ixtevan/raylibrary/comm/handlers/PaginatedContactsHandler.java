/*
 * Collects one page of contacts from a successful response into chat User objects and records the
 * paging values: total, lastPage, and the inherited currentPage and hasMore.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.object.chat.User;

public class PaginatedContactsHandler extends BaseHandler {

    /**
     * Created once and appended to on each success, so successive pages accumulate in one list.
     */
    private ArrayList<User> contacts;
    private int total;
    private int lastPage;

    public PaginatedContactsHandler() {
        contacts = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        JSONArray contactsArray = response.optJSONArray("contacts");
        for (int i = 0; i < contactsArray.length(); i++) {
            User user = new User(contactsArray.getJSONObject(i));
            // Each contact is tagged with the domain id that DomainManager reports as active while
            // the page is parsed.
            user.setDomainId(DomainManager.getActiveDomainId());
            contacts.add(user);
        }
        total = response.optInt("total");
        // currentPage and hasMore are not declared here; they are inherited fields.
        currentPage = response.optInt("current_page");
        lastPage = response.optInt("last_page");
        hasMore = response.optBoolean("has_more");
    }

    @Override
    public void handleError(JSONObject error, String result, String desc) throws Exception {
        super.handleError(error, result, desc);
    }

    public ArrayList<User> getContacts() {
        return contacts;
    }

    public int getTotal() {
        return total;
    }

    public int getLastPage() {
        return lastPage;
    }
}
