/*
 * Wraps the contact list of a contact-list reply; the list is stored and returned as the same
 * reference, so callers share and can modify it.
 */
package mobi.ixtevan.raylibrary.data.api.responses.launcher;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.object.chat.User;

/**
 * Response containing the contacts of the active domain
 **/

public class GetContactListApiResponse implements ApiResponse {

    private ArrayList<User> contacts;

    public GetContactListApiResponse(ArrayList<User> contacts) {
        this.contacts = contacts;
    }

    public ArrayList<User> getContacts() {
        return contacts;
    }
}
