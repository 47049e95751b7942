/*
 * Carries a chat room edit, made of a room name and an image URL. It is either built directly or
 * read from the extension of a Smack XMPP Message under the editgroupparam namespace.
 * parseLocalExtension copies both values and logs the extension XML.
 */
package mobi.ixtevan.raylibrary.object.chat;

import android.util.Log;

import java.io.Serializable;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;

public class FooEditMessage implements Serializable {
    public final static int TYPE_TEXT = 0;
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_VIDEO = 2;
    public final static int TYPE_AUDIO = 3;
    public final static int TYPE_SOMETHING = 4;
    public final static int TYPE_LOCATION = 5;
    public final static int TYPE_SERVER_COMMAND = 6;

    private static final long serialVersionUID = -724882356966254395L;

    public static final String PARAM_ROOMNAME = "roomname";
    public static final String PARAM_IMAGEURL = "imageurl";

    /**
     * Same key that FooEditParticipants uses, so both classes read the same extension element from
     * a message.
     */
    public static final String NAMESPACE = "editgroupparam";

    private String roomname;
    private String imageurl;

    public FooEditMessage(String roomname, String imageurl) {
        this.roomname = roomname;
        this.imageurl = imageurl;
    }

    /**
     * The cast requires the extension to be a DefaultExtensionElement; if the message has no such
     * extension, both fields stay null.
     */
    public FooEditMessage(Message message) {
        DefaultExtensionElement ext = (DefaultExtensionElement) message.getExtension(NAMESPACE);
        if (ext != null) {
            parseLocalExtension(ext);
        }
    }

    private void parseLocalExtension(DefaultExtensionElement ext) {
        roomname = ext.getValue(PARAM_ROOMNAME);
        imageurl = ext.getValue(PARAM_IMAGEURL);

        // Verbose log of the raw extension, its namespace and its element name.
        Log.v("editmsg", "ext1 is : " + ext.toXML() + " XML NAMESPACE: " + ext.getNamespace()
                + " elem: " + ext.getElementName());
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
