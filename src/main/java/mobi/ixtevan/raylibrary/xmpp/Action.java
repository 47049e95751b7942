/*
 * Defines string constants for the events this library announces and for the keys of values
 * attached to them. Nothing here runs, so senders and receivers must share these constants rather
 * than retyping the text. Most action values are one common dotted prefix followed by the
 * constant's own name, while a few use a different prefix or none at all.
 */
package mobi.ixtevan.raylibrary.xmpp;

public class Action {

    /**
     * Connection and session lifecycle states, from authorization through connecting, pausing and
     * logout; each value is the common prefix plus the constant name, and a new action added here
     * should follow the same pattern so it stays distinct from the others.
     */
    public static final String AUTHORIZED = "mobi.ixtevan.foochat.action.AUTHORIZED";
    public static final String NOT_LOGGED_IN = "mobi.ixtevan.foochat.action.NOT_LOGGED_IN";
    public static final String PRESENCE_CHANGED = "mobi.ixtevan.foochat.action.PRESENCE_CHANGED";
    public static final String PRESENCE_INITIALIZED = "mobi.ixtevan.foochat.action.PRESENCE_INITIALIZED";
    public static final String CONTACTS_LISTENER_INITIALIZED = "mobi.ixtevan.foochat.action.CONTACTS_LISTENER_INITIALIZED";
    public static final String LOGGED_OUT = "mobi.ixtevan.foochat.action.LOGGED_OUT";
    public static final String CONNECTED = "mobi.ixtevan.foochat.action.CONNECTED";
    public static final String CONNECTING = "mobi.ixtevan.foochat.action.CONNECTING";
    public static final String NOT_CONNECTED = "mobi.ixtevan.foochat.action.NOT_CONNECTED";
    public static final String ERROR_CONNECTING = "mobi.ixtevan.foochat.action.ERROR_CONNECTING";
    public static final String PAUSED = "mobi.ixtevan.foochat.action.PAUSED";
    public static final String UNAUTHORIZED = "mobi.ixtevan.foochat.action.UNAUTHORIZED";

    /**
     * User and user-group results come as separate success and failure actions, so a listener that
     * cares about both outcomes must register for each value.
     */
    public static final String USER_CREATED = "mobi.ixtevan.foochat.action.USER_CREATED";
    public static final String USER_NOT_CREATED = "mobi.ixtevan.foochat.action.USER_NOT_CREATED";
    public static final String USER_GROUP_INFO = "mobi.ixtevan.foochat.action.USER_GROUP_INFO";
    public static final String PARTICIPANTS_RECEIVED = "mobi.ixtevan.foochat.action.PARTICIPANTS_RECEIVED";
    public static final String USERGROUP_PARTICIPANTS_INFO = "mobi.ixtevan.foochat.action.USERGROUP_PARTICIPANTS_INFO";
    public static final String USERGROUP_PARTICIPANTS_FAILED = "mobi.ixtevan.foochat.action.USERGROUP_PARTICIPANTS_FAILED";
    /**
     * USERR_GROUP_INFO and USER_GROUP_INFO hold different strings, so they are two separate
     * actions and a listener for one never receives the other.
     */
    public static final String USERR_GROUP_INFO = "mobi.ixtevan.foochat.action.USERR_GROUP_INFO";

    /**
     * Application visibility changes, paired as one background and one foreground action.
     */
    public static final String APP_IN_BACKGROUND = "mobi.ixtevan.foochat.action.APP_IN_BACKGROUND";
    public static final String APP_IN_FOREGROUND = "mobi.ixtevan.foochat.action.APP_IN_FOREGROUND";

    public static final String NEW_CHAT_RECEIVED = "mobi.ixtevan.foochat.action.NEW_CHAT_RECEIVED";
    public static final String MESSAGE_RECEIVED = "mobi.ixtevan.foochat.action.MESSAGE_RECEIVED";
    public static final String COMPOSING = "mobi.ixtevan.foochat.action.COMPOSING";
    public static final String GROUP_MESSAGE_RECEIVED = "mobi.ixtevan.foochat.action.GROUP_MESSAGE_RECEIVED";

    public static final String SUBJECT_EDITED = "mobi.ixtevan.foochat.action.SUBJECT_EDITED";
    public static final String DOWNLOAD_RESULT = "mobi.ixtevan.foochat.action.DOWNLOAD_RESULT";
    public static final String UPLOAD_RESULT = "mobi.ixtevan.foochat.action.UPLOAD_RESULT";
    public static final String UPLOAD_RESULT_PROFILE = "mobi.ixtevan.foochat.action.UPLOAD_RESULT_PROFILE";
    public static final String UPLOAD_RESULT_USERGROUP = "mobi.ixtevan.foochat.action.UPLOAD_RESULT_USERGROUP";
    public static final String IMAGE_EDITED = "mobi.ixtevan.foochat.action.IMAGE_EDITED";

    /**
     * Unlike the neighbouring actions, these two values are short bare words with no prefix, so
     * code matching them must use the constants exactly as written.
     */
    public static final String CHECK_IN = "check_in";
    public static final String SURVEY_ANSWERED = "servey_answered";

    public static final String GROUP_CREATED = "mobi.ixtevan.foochat.action.GROUP_CREATED";
    public static final String GROUP_CREATION_FAILED = "mobi.ixtevan.foochat.action.GROUP_CREATION_FAILED";

    public static final String FGROUP_CREATED = "mobi.ixtevan.foochat.action.FGROUP_CREATED";
    public static final String FGROUP_CREATION_FAILED = "mobi.ixtevan.foochat.action.FGROUP_CREATION_FAILED";

    public static final String GROUP_JOINED = "mobi.ixtevan.foochat.action.GROUP_JOINED";
    public static final String GROUP_JOIN_FAILED = "mobi.ixtevan.foochat.action.GROUP_JOIN_FAILED";

    public static final String PARTICIPANT_ADDED = "mobi.ixtevan.foochat.action.PARTICIPANT_ADDED";
    /**
     * PARTICIPANTT_REMOVED and PARTICIPANT_REMOVED below are distinct strings, so they name two
     * different events and are not interchangeable.
     */
    public static final String PARTICIPANTT_REMOVED = "mobi.ixtevan.foochat.action.PARTICIPANTT_REMOVED";
    public static final String INVITEDUSER_REMOVED = "mobi.ixtevan.foochat.action.INVITEDUSER_REMOVED";

    public static final String PARTICIPANT_REMOVED = "mobi.ixtevan.foochat.action.PARTICIPANT_REMOVED";
    public static final String PARTICIPANT_INVITED = "mobi.ixtevan.foochat.action.PARTICIPANT_INVITED";
    public static final String PARTICIPANT_EXIT = "mobi.ixtevan.foochat.action.PARTICIPANT_EXIT";

    /**
     * These three use a second prefix, different from the one shared by the chat actions above.
     */
    public static final String INTENT_PROFILE_EDITED = "mobi.ixtevan.android.mistatus.PROFILE_PIC_UPLOAD_ENDED";
    public static final String INTENT_GROUP_PROFILE_EDITED = "mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED"; //this is group profile not the post pic
    public static final String INTENT_PORTFOLIO_ADDED = "mobi.ixtevan.android.mistatus.PORTFOLIO_ADDED";
    /**
     * Key names rather than actions: each labels one value carried with an event, such as a
     * failure flag here or the message id, path and media type below.
     */
    public static final String EXTRA_FAILED = "failed";

    public static final String EXTRA_BROADCAST = "broadcast";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_PARTICIPANT = "participant";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_ACTIONTYPE = "actiontype";
    public static final String EXTRA_MEDIA_TYPE = "mediatype";
    public static final String EXTRA_GROUP_CHAT = "groupchat";
    public static final String EXTRA_IS_USERGROUP = "isusergroup";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";
    /**
     * Key for a reply result, kept with the extra keys above.
     */
    public static final String RESULT_REPLY = "reply";
}
