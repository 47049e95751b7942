/*
 * Builds a bot message from a JSON body. The constructor parses the body and hands it to
 * setupMessage, which reads the top-level fields and then the optional attachments array, replies
 * object and services array. Each array element becomes a BotMessageAttachment, BotReplyObject or
 * BotServiceObject. The message type starts as simple and changes only when a replies object is
 * present, based on its choice limits and star-rating key. A list whose array is absent stays null
 * rather than empty, so callers of the list getters must check for null.
 */
package mobi.ixtevan.raylibrary.object.bot;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class BaseBotMessage extends RayBaseObject {

    private static final long serialVersionUID = 4460242954432049991L;

    /**
     * Kinds of reply a message expects; setupMessage picks one from the replies object.
     */
    public enum BotMessageTypeEnum {
        BOTMSG_SIMPLE,        // No replies expected/default
        BOTMSG_SAQ,            // Single answer question
        BOTMSG_MAQ,            // Multiple answer question - list selection
        BOTMSG_STAR,        // Star rating reply
    }

    private BotMessageTypeEnum messageType;
    private String domainID;
    private String messageID;
    private String messageText;
    private String featureID;
    private int iconIndex;
    private ArrayList<BotReplyObject> replies;
    private ArrayList<BotServiceObject> services;
    private ArrayList<BotMessageAttachment> attachments;
    private boolean snoozable;
    private boolean confirmable;
    private int maxChoices;
    private boolean multipleSelection;
    private String replyURL;
    private String replyParamsJSON;

    public void setReplyURL(String replyURL) {
        this.replyURL = replyURL;
    }

    public BotMessageTypeEnum getMessageType() {
        return messageType;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getDomainID() {
        return domainID;
    }

    public String getMessageText() {
        return messageText;
    }

    public ArrayList<BotReplyObject> getReplies() {
        return replies;
    }

    public ArrayList<BotServiceObject> getServices() {
        return services;
    }

    public ArrayList<BotMessageAttachment> getAttachments() {
        return attachments;
    }

    public boolean isSnoozable() {
        return snoozable;
    }

    public boolean isConfirmable() {
        return confirmable;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public String getReplyURL() {
        return replyURL;
    }

    public String getReplyParams() {
        return replyParamsJSON;
    }

    /**
     * True for every type but simple, so any message whose JSON carried a replies object counts as
     * a question.
     */
    public boolean isQuestion() {
        return messageType != BotMessageTypeEnum.BOTMSG_SIMPLE;
    }

    public boolean notifiesForNews() {
        for (BotReplyObject reply : replies) {

        }
        return false;
    }


    /**
     * The id comes from the caller, not the body, and is set after parsing; a body that is not
     * valid JSON throws JSONException before any field is set.
     */
    public BaseBotMessage(String messageID, String messageBody) throws JSONException {
        JSONObject jsonObject = new JSONObject(messageBody);
        setupMessage(jsonObject);
        this.messageID = messageID;
    }

    private void setupMessage(JSONObject jsonObject) {

        domainID = jsonObject.optString("domain_id");
        // Flags arrive as integers and only the value 1 means true.
        snoozable = jsonObject.optInt("snoozable") == 1;
        messageText = jsonObject.optString("text");
        featureID = jsonObject.optString("feature_id");
        iconIndex = jsonObject.optInt("style_type_id");
        // Default type, kept when the body has no replies object.
        messageType = BotMessageTypeEnum.BOTMSG_SIMPLE;

        JSONArray attachmentList = jsonObject.optJSONArray("attachments");

        if (attachmentList != null) {
            attachments = new ArrayList<BotMessageAttachment>();
            int length = attachmentList.length();
            for (int i = 0; i < length; i++) {
                attachments.add(new BotMessageAttachment(attachmentList.optJSONObject(i)));
            }
        }

        JSONObject reply = jsonObject.optJSONObject("replies");

        if (reply != null) {
            confirmable = reply.optInt("confirmable") == 1;
            maxChoices = reply.optInt("max_choices");
            multipleSelection = reply.optInt("choose_many") == 1;

            // Example: max_choices 0 or 1 with choose_many other than 1 gives a single-answer
            // type, or star rating if a star_rating key exists with any value; max_choices 3, or
            // choose_many 1, gives multiple-answer.
            if (maxChoices <= 1 && !multipleSelection) {
                if (reply.opt("star_rating") != null) {
                    messageType = BotMessageTypeEnum.BOTMSG_STAR;
                } else {
                    messageType = BotMessageTypeEnum.BOTMSG_SAQ;
                }
            } else {
                messageType = BotMessageTypeEnum.BOTMSG_MAQ;
            }

            // Reply params are stored as a JSON string; absent params become an empty object
            // string, so the getter has a value whenever a replies object was parsed.
            if (reply.optJSONObject("reply_params") != null) {
                replyParamsJSON = reply.optJSONObject("reply_params").toString();
            } else {
                replyParamsJSON = new JSONObject().toString();
            }

            JSONArray replyOptions = reply.optJSONArray("options");

            // Without an options array, replies stays null even though the message is a question.
            if (replyOptions != null) {
                replies = new ArrayList<BotReplyObject>();
                int length = replyOptions.length();
                for (int i = 0; i < length; i++) {
                    replies.add(new BotReplyObject(replyOptions.optJSONObject(i)));
                }
            }

            replyURL = reply.optString("reply_url");
        }

        JSONArray serviceList = jsonObject.optJSONArray("services");

        if (serviceList != null) {
            services = new ArrayList<BotServiceObject>();
            int length = serviceList.length();
            for (int i = 0; i < length; i++) {
                // Each service receives the message's domain id, read at the top of this method.
                services.add(new BotServiceObject(serviceList.optJSONObject(i), domainID));
            }
        }
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getFeatureID() {
        return featureID;
    }

    public int getIconIndex() {
        return iconIndex;
    }
}
