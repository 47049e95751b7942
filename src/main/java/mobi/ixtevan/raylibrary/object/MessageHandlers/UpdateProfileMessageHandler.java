/*
 * Handles a profile-update stanza. It reads the new nickname and avatar URL from an update-profile
 * extension and resolves the contact's bare JID. It then writes the change to the local database,
 * sends a local broadcast, and finally patches the matching entries in the contacts list. These
 * steps run in that order on the calling thread.
 */
package mobi.ixtevan.raylibrary.object.MessageHandlers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.chat.DB;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Stanza;

public class UpdateProfileMessageHandler implements IMessageHandler {
    @Override
    public void handleMessage(Stanza stanza, Context context) {

        // Expects an update-profile element in customnamespace and reads its nickname, avatarurl
        // and jid children by name.
        DefaultExtensionElement updateProfileExtension =
                (DefaultExtensionElement) stanza.getExtension("update-profile", "customnamespace");
        String nickname = updateProfileExtension.getValue("nickname");
        String avatarurl = updateProfileExtension.getValue("avatarurl");
        String senderJID = getBareJId(stanza.getFrom());

        //get jid
        String uString = updateProfileExtension.getValue("jid");
        // A jid child, when present, replaces the stanza sender, so the update applies to the user
        // named in the payload.
        if (uString != null)
            senderJID = getBareJId(uString);


        ContactsStore cStore = new ContactsStore();

        String contactId = getBareJId(senderJID);
        User dbContact =
                cStore.getContactByJID(contactId);

        DB db = DB.getInstance(context);
        db.updateUserNameAndAvatar(dbContact, nickname, avatarurl);

        sendNewMessageBroadcast(senderJID, context);

        ArrayList<User> users = cStore.getContacts();

        for (int i = 0; i < users.size(); i++) {
            User u = users.get(i);
            // Only contacts whose user id exactly equals the bare JID get the new avatar and
            // nickname.
            if (u.getUserid().equals(getBareJId(senderJID))) {
                u.setAvatarurl(avatarurl);
                u.setNickname(nickname);
            }

        }

    }

    /**
     * Keeps the text before the first slash and drops the resource, so "user@host/phone" becomes
     * "user@host". Input without a slash is returned unchanged.
     */
    private String getBareJId(String from) {
        String value = from;
        if (from.contains("/")) {
            String[] split = from.split("/");
            value = split[0];
        }
        return value;
    }

    /**
     * Uses LocalBroadcastManager, so only receivers inside this app get the MESSAGE_RECEIVED
     * intent, which carries the JID as its participant extra.
     */
    public void sendNewMessageBroadcast(String participant, Context ctx) {
        Intent intent = new Intent();
        intent.setAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");

        Log.d("robin", "sendNewMessageBroadcast" + participant);
        intent.putExtra("participant", participant);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

}
