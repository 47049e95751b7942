package mobi.ixtevan.raylibrary.object.MessageHandlers;

import android.content.Context;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Handles one kind of incoming stanza (profile updates, server acknowledgements, ...)
 */
public interface IMessageHandler {

    void handleMessage(Stanza packet, Context context);
}
