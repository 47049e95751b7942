/*
 * Represents one answer option of a bot question: the text shown, the request (URL, verb, params)
 * to send when it is picked, whether it is negative, and where the app should go afterwards. The
 * redirect_to string is mapped to BotRedirectEnum, and any value not matched gives REDIRECT_NONE.
 */
package mobi.ixtevan.raylibrary.object.bot;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.comm.Petition;

public class BotReplyObject extends RayBaseObject {

    private static final long serialVersionUID = -1823526678313735525L;

    /**
     * Screens a reply can lead to; REDIRECT_NONE covers any redirect_to value not listed in the
     * constructor.
     */
    public enum BotRedirectEnum {
        REDIRECT_NONE, REDIRECT_NEWS, REDIRECT_POLLS_SURVEYS, REDIRECT_CHAT,
        REDIRECT_FORMS, REDIRECT_DUES, REDIRECT_EVENTS, REDIRECT_DEALS
    }

    private String ID;
    private String text;
    private String requestMethod;
    private String requestURL;
    /**
     * Request params kept as a JSON string, an empty object string when the params key is absent.
     */
    private String requestParamsJSON;

    private BotRedirectEnum redirect;
    private BaseBotMessage.BotMessageTypeEnum messageType;

    private boolean negative;

    public BaseBotMessage.BotMessageTypeEnum getMessageType() {
        return messageType;
    }

    public BotRedirectEnum getRedirect() {
        return redirect;
    }

    public String getID() {
        return ID;
    }

    public String getText() {
        return text;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getRequestParams() {
        return requestParamsJSON;
    }

    public boolean isNegative() {
        return negative;
    }

    public BotReplyObject(JSONObject json) {
        ID = json.optString("id");
        text = json.optString("text");
        requestURL = json.optString("url");
        requestMethod = json.optString("verb");

        if(json.optJSONObject("params") != null) {
            requestParamsJSON = json.optJSONObject("params").toString();
        } else {
            requestParamsJSON = new JSONObject().toString();
        }

        // Only the value 1 marks the option negative.
        negative = json.optInt("negative") == 1;
        String redirectString = json.optString("redirect_to");

        // Matching is exact and case-sensitive, so "News" falls through to REDIRECT_NONE.
        if (redirectString.equals("news")) {
            redirect = BotRedirectEnum.REDIRECT_NEWS;
        } else if (redirectString.equals("polls_surveys")) {
            redirect = BotRedirectEnum.REDIRECT_POLLS_SURVEYS;
        } else if (redirectString.equals("dues")) {
            redirect = BotRedirectEnum.REDIRECT_DUES;
        } else if (redirectString.equals("events")) {
            redirect = BotRedirectEnum.REDIRECT_EVENTS;
        } else if (redirectString.equals("chat")) {
            redirect = BotRedirectEnum.REDIRECT_CHAT;
        } else if (redirectString.equals("forms")) {
            redirect = BotRedirectEnum.REDIRECT_FORMS;
            // For forms, the url read from the JSON is replaced by the URL that
            // Petition.FormsVersion3 builds for this path, so the request goes there instead.
            requestURL = Petition.FormsVersion3("Forms/GetSubmittedFormById");
        } else if (redirectString.equals("deals")) {
            redirect = BotRedirectEnum.REDIRECT_DEALS;
        } else {
            redirect = BotRedirectEnum.REDIRECT_NONE;
        }
    }
}
