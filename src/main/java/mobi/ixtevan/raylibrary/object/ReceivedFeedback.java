/*
 * Reads one feedback message from JSON into subject, body, state, date, type, sender and domain
 * fields, and exposes them through getters. Missing keys give org.json's optInt and optString
 * defaults: 0 for numbers and the empty string for text.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class ReceivedFeedback extends RayBaseObject {
    //region Variables

    private static final long serialVersionUID = -9022410484946276812L;
    /**
     * These fields are package-private, so other classes in this package can read or change them
     * directly, bypassing the getters.
     */
    int id;
    String subject;
    String message;
    int state;
    String messageDate;
    int typeId;
    int userIdFrom;
    int domainId;
    String typeName;
    String fromUser;

    //endregion

    //region Constructors

    public ReceivedFeedback(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.subject = jsonObject.optString("subject");
        this.message = jsonObject.optString("message");
        this.state = jsonObject.optInt("state");
        // The date is kept as the raw JSON string and is not parsed.
        this.messageDate = jsonObject.optString("message_date");
        this.typeId = jsonObject.optInt("type_id");
        this.userIdFrom = jsonObject.optInt("user_id_from");
        this.domainId = jsonObject.optInt("domain_id");
        this.typeName = jsonObject.optString("type_name");
        this.fromUser = jsonObject.optString("from_user");
    }

    //endregion

    //region Getters


    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getUserIdFrom() {
        return userIdFrom;
    }

    public int getDomainId() {
        return domainId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getFromUser() {
        // An empty sender, which includes a missing "from_user" key, is shown as "Anonymous".
        if (this.fromUser.equals("")) {
            return "Anonymous";
        }
        return fromUser;
    }

    //endregion



}
