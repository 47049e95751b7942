/*
 * Immutable record of one feedback message parsed from JSON with the org.json optional accessors,
 * so absent keys give "" or 0 instead of throwing. domainId is kept as a string and messageDate as
 * an int.
 */
package mobi.ixtevan.raylibrary.object;

import org.json.JSONObject;

public class FeedbackMessageResponse {
    private final String subject;
    private final String message;
    private final String domainId;
    private final int messageDate;
    private final int typeId;
    private final long userIdFrom;
    private final long id;

    public FeedbackMessageResponse(JSONObject obj) {
        this.subject = obj.optString("subject");
        this.message = obj.optString("message");
        this.domainId = obj.optString("domain_id");
        this.messageDate = obj.optInt("message_date");
        this.typeId = obj.optInt("type_id");
        // user_id_from is read with optInt and widened into the long field, so the stored value is
        // limited to the int range.
        this.userIdFrom = obj.optInt("user_id_from");
        this.id = obj.optLong("id");
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getDomainId() {
        return domainId;
    }

    public int getMessageDate() {
        return messageDate;
    }

    public long getUserIdFrom() {
        return userIdFrom;
    }

    public int getTypeId() {
        return typeId;
    }

    public long getId() {
        return id;
    }
}
