package mobi.ixtevan.raylibrary.notifications_management.model;

import org.jxmpp.util.XmppStringUtils;

import mobi.ixtevan.raylibrary.object.chat.FooMessage;

/**
 * Incoming message received over XMPP (one to one chat or group node)
 */
public class RayChatMessage extends RayIncomingMessage {

    public RayChatMessage(FooMessage fooMessage) {
        this.id = fooMessage.getMessageid() != null ? fooMessage.getMessageid() : fooMessage.getStanzaId();
        this.from = fooMessage.getFrom();
        this.domainId = fooMessage.getDomainId();
        this.body = fooMessage.getBody();
        this.type = fooMessage.getMessagetype();
        this.groupMessage = fooMessage.isPubsub();

        String timestampString = fooMessage.getTimestamp();
        if (timestampString != null && !timestampString.isEmpty()) {
            this.timestamp = Long.parseLong(timestampString);
        } else {
            this.timestamp = System.currentTimeMillis();
        }

        if (this.groupMessage) {
            // the nickname of a group message holds the node (group) name
            this.nodeId = fooMessage.getNodeID();
            this.title = fooMessage.getNickname();
            this.senderName = fooMessage.getSenderName();
            this.participant = this.nodeId;
        } else {
            this.title = fooMessage.getNickname();
            this.senderName = fooMessage.getNickname();
            this.participant = this.from == null ? null : XmppStringUtils.parseBareJid(this.from);
        }

        if (this.title == null) {
            this.title = this.participant != null ? XmppStringUtils.parseLocalpart(this.participant) : "";
        }
    }
}
