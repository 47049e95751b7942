/*
 * Keeps the contact list loaded from S.prefs in memory, finds contacts by user id, and merges
 * server updates into it. Each update saves the server's timestamp and the merged, sorted list
 * back to S.prefs. Lookups scan the list in order and stop at the first id match.
 */
package mobi.ixtevan.raylibrary.activity.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;

public class ContactsStore {
    /**
     * Replaced by a new sorted list on each updateContactList, then persisted through setContacts.
     */
    private ArrayList<User> contacts;

    public ContactsStore() {
        contacts = S.prefs.getContactsList();
    }

    /**
     * Returns myUserName for the own id, otherwise the first matching contact's nickname, or null
     * when none matches; userId must not be null, since equals is called on it.
     */
    public String getContactNameByJID(String userId, String myJid, String myUserName) {
        if (isContactMyself(userId, myJid)) return myUserName;
        User foundContact = null;
        for (User contact : contacts) {
            if (contact.getUserid() != null && contact.getUserid().equals(userId)) {
                foundContact = contact;
                break;
            }
        }
        return foundContact != null ? foundContact.getNickname() : null;
    }

    private boolean isContactMyself(String jid, String myJID) {
        return jid.equals(myJID);
    }

    public String getContactNameByJID(String userId, String myJid) {
        return getContactNameByJID(userId, myJid, "You");
    }

    public User getContactByJID(String userId) {
        User foundContact = null;
        for (User contact : contacts) {
            if (contact.getUserid() != null && contact.getUserid().equals(userId)) {
                foundContact = contact;
                break;
            }
        }
        // A fresh placeholder user is returned instead of null, so callers can read its fields
        // without a null check.
        return foundContact != null ? foundContact : getUndefinedUser();
    }

    private User getUndefinedUser() {
        User undefinedContact = new User();
        undefinedContact.setNickname("Undefined User");
        undefinedContact.setAvatarurl("");
        undefinedContact.setUserid("");
        return undefinedContact;
    }

    public ArrayList<User> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<User> contacts) {
        S.prefs.saveContactsList(contacts);
        this.contacts = contacts;
    }

    public void updateContactList(ArrayList<User> newContacts, long updateTimeStamp) {
        // A null or empty update changes nothing, not even the saved timestamp.
        if (newContacts == null || newContacts.isEmpty()) return;

        saveCurrentTime(updateTimeStamp);

        // removeDeletedUsers edits both the current list and newContacts in place, so the result
        // is copied before sorting by User's natural order.
        ArrayList<User> currentUserList = new ArrayList<>(removeDeletedUsers(contacts, newContacts));

        Collections.sort(currentUserList);

        contacts = currentUserList;
        setContacts(contacts);
    }

    private void saveCurrentTime(long serverUpdatedTime) {
        S.prefs.saveContactLastUpdatedTime(serverUpdatedTime);
    }

    /**
     * Contacts are matched by User.equals. With current [A, B] and new [B deleted, C, D deleted]:
     * B leaves both lists, D is dropped, C stays, giving [A, C]. An existing contact that is not
     * deleted is removed here and re-added from newContacts, so the newer copy replaces it.
     */
    private ArrayList<User> removeDeletedUsers(ArrayList<User> currentContacts, ArrayList<User> newContacts) {
        Iterator<User> iterator = newContacts.iterator();
        while (iterator.hasNext()) {
            User contact = iterator.next();
            if (currentContacts.contains(contact)) {
                if (contact.isDeleted()) {
                    currentContacts.remove(contact);
                    iterator.remove();
                } else {
                    currentContacts.remove(contact);
                }
            } else if (contact.isDeleted()) {
                iterator.remove();
            }
        }
        ArrayList<User> arrayList = new ArrayList<>(currentContacts);
        arrayList.addAll(arrayList.size(), newContacts);
        return arrayList;
    }
}
