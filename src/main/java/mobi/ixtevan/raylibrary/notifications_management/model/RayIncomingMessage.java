package mobi.ixtevan.raylibrary.notifications_management.model;

import org.jxmpp.util.XmppStringUtils;

public abstract class RayIncomingMessage {
    protected String id;
    protected String from;
    protected String title;
    protected String domainId;
    protected String body;
    protected String nodeId;
    protected long timestamp;
    protected boolean groupMessage;
    protected String senderName;
    protected String participant;
    protected int type;


    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTitle() {
        return title;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getBody() {
        return body;
    }

    public String getNodeId() {
        return nodeId;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public boolean isGroupMessage() {
        return groupMessage;
    }

    /**
     * Falls back to the title when no sender name was parsed.
     */
    public String getSenderName() {
        return senderName == null ? title : senderName;
    }

    public int getType() {
        return type;
    }

    /**
     * Group messages are keyed by their node id. One-to-one messages are keyed by the sender's
     * bare JID with the resource dropped, so "a@b/phone" becomes "a@b". A null sender gives null.
     */
    public String getParticipant() {
        if (groupMessage) {
            return nodeId;
        } else {
            return from == null ? null : XmppStringUtils.parseBareJid(from);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(id == null ? "null" : id).append(", ");
        builder.append("from=").append(from == null ? "null" : from).append(", ");
        builder.append("title=").append(title == null ? "null" : title).append(", ");
        builder.append("domainId=").append(domainId == null ? "null" : domainId).append(", ");
        builder.append("body=").append(body == null ? "null" : body).append(", ");
        builder.append("nodeId=").append(nodeId == null ? "null" : nodeId).append(", ");
        builder.append("timestamp=").append(timestamp).append(", ");
        builder.append("groupMessage=").append(groupMessage).append(", ");
        builder.append("senderName=").append(senderName == null ? "null" : senderName).append(", ");
        builder.append("participant=").append(participant == null ? "null" : participant).append(", ");
        builder.append("type=").append(type).append(";\n");
        return builder.toString();
    }
}
