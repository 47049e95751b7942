package mobi.ixtevan.raylibrary.object.chat;

import android.util.Log;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;

/**
 * Concrete object for parsing incoming stanzas and creation of outbound message objects.
 * <p/>
 * All connection with the xml parsing/stanza specification is isolated in this class using the extensions.
 */
public class FooVideoCallMessage implements Serializable {

    /**
     * The only namespace this class reads; other extensions on the Message are ignored.
     */
    public static final String NAMESPACE = "videoaudioparams";

    public static final String PARAM_VIDEOACTION = "videoaction";
    public static final String PARAM_CONFERENCEID = "conferenceid";
    public static final String PARAM_NICKNAME = "nickname";
    public static final String PARAM_DOMAIN_ID = "domain";
    public static final String PARAM_EXTRA1 = "extra1";
    public static final String PARAM_CALLERJID = "callerjid";
    public static final String PARAM_RECEIVERJID = "receiverjid";
    public static final String PARAM_CALLTYPE = "callType";

    /**
     * The same value as FooMessage is harmless, since serialization checks the ID per class.
     */
    private static final long serialVersionUID = -724882356966254395L;

    /**
     * Same numeric codes as the matching constants in FooMessage.
     */
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_AUDIO = 3;
    public final static int TYPE_VIDEO = 2;
    public final static int TYPE_LOCATION = 5;
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_SOMETHING = 4;
    public final static int TYPE_SERVER_COMMAND = 6;
    private String videoaction, conferenceid, extra1, callerjid, receiverjid, calltype;
    /**
     * For controlled creation of an outbound call message.
     *
     * @param videoaction
     * @param conferenceid
     */
    public FooVideoCallMessage(String videoaction, String conferenceid) {
        // Outbound use: every field other than action and conference ID stays null until its
        // setter is called.
        super();
        this.videoaction = videoaction;
        this.conferenceid = conferenceid;
    }

    /**
     * Main concrete factory method to create the FooVideoCallMessage from a raw Smack Message. this parses out the smack
     * details,
     * and builds the corresponding object.
     */
    public FooVideoCallMessage(Message msg) {
        // Process the video/audio params extension
        DefaultExtensionElement e = (DefaultExtensionElement) msg.getExtension(NAMESPACE);
        // Without this extension every field stays null.
        if (e != null) {
            parseLocalExtension(e);
        }
    }

    /**
     * Subfactory to extract the custom values from our special namespace tag, done this way rather than String map
     * parsing for ease and speed since we have known params.
     *
     * @param e
     */
    private void parseLocalExtension(DefaultExtensionElement e) {

        // Params missing from the extension are stored as null; nothing is validated here.
        extra1 = e.getValue(PARAM_EXTRA1);
        videoaction = e.getValue(PARAM_VIDEOACTION);
        calltype = e.getValue(PARAM_CALLTYPE);
        conferenceid = e.getValue(PARAM_CONFERENCEID);
        callerjid = e.getValue(PARAM_CALLERJID);
        receiverjid = e.getValue(PARAM_RECEIVERJID);

        // Logs the full extension XML, including both JIDs, on every parse.
        Log.v("VideoCall", "ext1 is : " + e.toXML() + " XML NAMESPACE: " + e.getNamespace() + " elem: " + e.getElementName());

    }

    /**
     * @return the extra1
     */
    public String getExtra1() {
        return extra1;
    }

    /**
     * @param extra1 the extra1 to set
     */
    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    /**
     * @return the videoaction
     */
    public String getVideoaction() {
        return videoaction;
    }

    /**
     * @param videoaction the videoaction to set
     */
    public void setVideoAction(String videoaction) {
        this.videoaction = videoaction;
    }

    /**
     * @return the conferenceid
     */
    public String getConferenceid() {
        return conferenceid;
    }

    /**
     * @param conferenceid the conferenceid to set
     */
    public void setConferenceid(String conferenceid) {
        this.conferenceid = conferenceid;
    }

    /**
     * @return the callerjid
     */
    public String getCallerjid() {
        return callerjid;
    }

    /**
     * @param callerjid the callerjid to set
     */
    public void setCallerjid(String callerjid) {
        this.callerjid = callerjid;
    }

    /**
     * @return the receiverjid
     */
    public String getReceiverjid() {
        return receiverjid;
    }

    /**
     * @param receiverjid the receiverjid to set
     */
    public void setReceiverjid(String receiverjid) {
        this.receiverjid = receiverjid;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

}
