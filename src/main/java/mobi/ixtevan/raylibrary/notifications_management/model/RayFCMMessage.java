package mobi.ixtevan.raylibrary.notifications_management.model;

import java.util.Map;

public class RayFCMMessage extends RayIncomingMessage {

    /**
     * A null map or a missing key leaves fields at their defaults (null, 0, false). Keys are the
     * FCM data-payload names, with "f" as the sender.
     */
    public RayFCMMessage(Map<String, String> messageData) {
        if (messageData != null) {
            if (messageData.containsKey("message_id")) {
                this.id = messageData.get("message_id");
            }

            if (messageData.containsKey("domain_id")) {
                this.domainId = messageData.get("domain_id");
            }

            if (messageData.containsKey("f")) {
                this.from = messageData.get("f");
            }

            if (messageData.containsKey("message")) {
                this.body = messageData.get("message");
            }

            if (messageData.containsKey("node_id")) {
                this.nodeId = messageData.get("node_id");
            }

            if (messageData.containsKey("timestamp")) {
                String timestampString = messageData.get("timestamp");
                if (timestampString != null && !timestampString.isEmpty()) {
                    // An empty timestamp keeps 0. A non-numeric one throws NumberFormatException
                    // out of the constructor.
                    this.timestamp = Long.parseLong(timestampString);
                }
            }

            // This must be set before the title is parsed below. Any non-empty node_id makes the
            // message a group message.
            this.groupMessage = (this.getNodeId() != null && !"".equals(this.getNodeId()));

            if (messageData.containsKey("title")) {
                String title = messageData.get("title");
                this.title = title;
                this.senderName = title;

                // In case of a group message, parse nickname from message title
                if (title != null && this.groupMessage) {
                    // A title like "Ann@ Trip" splits into senderName "Ann" and title "Trip".
                    // index + 2 skips the '@' and one following character. If nothing is left
                    // after that, the whole title stays as both title and sender.
                    int index = title.indexOf('@');
                    if (index >= 0 && (index + 2) < title.length()) {
                        this.title = title.substring(index + 2, this.title.length());
                        this.senderName = title.substring(0, index);
                    }
                }
            }
        }
    }
}
