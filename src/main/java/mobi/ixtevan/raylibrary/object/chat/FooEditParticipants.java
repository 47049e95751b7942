/*
 * Carries a participant edit for a group chat, made of a participant JID and an affiliation. It is
 * built directly or parsed from a Smack Message extension. It reads the same editgroupparam
 * namespace as FooEditMessage, so the extension of one message can be read by either class.
 */
package mobi.ixtevan.raylibrary.object.chat;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;

public class FooEditParticipants implements Serializable {
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_VIDEO = 2;
    public final static int TYPE_AUDIO = 3;
    public final static int TYPE_SOMETHING = 4;
    public final static int TYPE_LOCATION = 5;
    public final static int TYPE_SERVER_COMMAND = 6;

    private static final long serialVersionUID = -724882356966254395L;

    public static final String PARAM_PARTICIPANTJID = "participantjid";
    public static final String PARAM_AFFILIATION = "affiliation";


    /**
     * Shared namespace key; the two classes differ only in which values they pull from the
     * element.
     */
    public static final String NAMESPACE = "editgroupparam";

    private String participantjid;
    private String affiliation;

    public FooEditParticipants(String participantjid, String affiliation) {
        this.participantjid = participantjid;
        this.affiliation = affiliation;
    }

    /**
     * Without the extension both fields stay null; a different extension class under this key
     * would fail the cast with ClassCastException.
     */
    public FooEditParticipants(Message message) {
        DefaultExtensionElement ext = (DefaultExtensionElement) message.getExtension(NAMESPACE);
        if (ext != null) {
            parseLocalExtension(ext);
        }
    }

    private void parseLocalExtension(DefaultExtensionElement ext) {
        // Values are looked up by the child names held in the PARAM constants.
        participantjid = ext.getValue(PARAM_PARTICIPANTJID);
        affiliation = ext.getValue(PARAM_AFFILIATION);
    }

    public String getParticipantjid() {
        return participantjid;
    }

    public void setParticipantjid(String participantjid) {
        this.participantjid = participantjid;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }
}
