/*
 * Collects chat contacts. It reads the "contacts" array nested inside a "response" object of the
 * raw reply and appends one User per entry to a list created by the constructor; the list can also
 * be replaced through setContacts.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.chat.User;

import org.json.JSONException;

public class UsersHandler extends BaseHandler {
    private ArrayList<User> contacts;

    public ArrayList<User> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<User> contacts) {
        this.contacts = contacts;
    }

    public UsersHandler() {
        super();

        this.contacts = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // Reads from the method parameter and goes one level down through its "response" object,
        // instead of using the inherited response field.
        JSONArray array = response.getJSONObject("response").getJSONArray("contacts");
        for (int index=0; index < array.length(); index++) {
            // Each entry has its own try block, so an entry that throws JSONException is printed
            // and skipped while the remaining contacts are still added.
            try {
                this.contacts.add(new User(array.getJSONObject(index)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleError(JSONObject response, String code, String message) throws Exception {
        super.handleError(response, code, message);
    }
}
