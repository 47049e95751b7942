/*
 * Serializable holder for one roster contact: its bare jid, name, Smack subscription status and
 * item type, plus presence data (online flag, presence mode and server timestamp). Callers fill it
 * through setters after the no-argument constructor. isOnline is its only accessor.
 */
package mobi.ixtevan.raylibrary.object.chat;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

import java.io.Serializable;

/**
 * Roster contact with its presence
 */
public class FooContact implements Serializable {

    /**
     * Changing this value makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = 3547839216532917437L;

    private String user;
    private String name;
    private RosterPacket.ItemStatus status;
    private RosterPacket.ItemType type;
    /**
     * A plain flag kept apart from onlineStatus, which holds the presence mode.
     */
    private boolean online;
    private Presence.Mode onlineStatus;
    private long timstamp;

    public FooContact() {
    }

    /**
     * @param user the bare jid of the contact
     */
    public void setUser(String user) {
        this.user = user;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(RosterPacket.ItemStatus status) {
        this.status = status;
    }

    public void setType(RosterPacket.ItemType type) {
        this.type = type;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOnlineStatus(Presence.Mode onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * @param timstamp server timestamp of the contact's presence (serverextras)
     */
    public void setTimstamp(long timstamp) {
        this.timstamp = timstamp;
    }
}
