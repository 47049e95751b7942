/*
 * Holds the broadcast action strings shared between the parts of the app that send and receive
 * them. Every value is distinct, so a listener can tell them apart by plain string equality.
 */
package mobi.ixtevan.raylibrary.constant;

public interface Broadcasts {

    String DOMAINS_SYNC_COMPLETED = "mobi.ixtevan.foochat.action.DOMAINS_SYNC_COMPLETED";
    String DOMAINS_SYNC_ERROR = "mobi.ixtevan.foochat.action.DOMAINS_SYNC_ERROR";
    String DOMAINS_UNAVAILABLE = "mobi.ixtevan.foochat.action.DOMAINS_UNAVAILABLE";
    String DOMAIN_DATA_SYNC_COMPLETED = "mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED";

    String DOMAIN_DATA_SYNC_ERROR = "mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR";

    String SERVICE_EVENT = "mobi.ixtevan.foochat.action.SERVICE_EVENT";

    String SERVICE_VALET = "mobi.ixtevan.foochat.action.SERVICE_VALET";
    String BOTMESSAGE_RECEIVED = "mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED";
    String APP_UPDATE_NEEDED = "mobi.ixtevan.foochat.action.APP_UPDATE_NEEDED";
    String ACTION_RSVP = "mobi.ixtevan.foochat.action.ACTION_RSVP";

    /**
     * These use a different prefix and lowercase suffixes from the foochat.action entries above,
     * so code that filters by prefix must allow for both forms.
     */
    String FETCH_FEATURES = "mobi.ixtevan.getray.fetch_features";
    String STOP_RECORD="mobi.ixtevan.foochat.action.STOP_RECORD";

    String QUESTION_SCROLL = "mobi.ixtevan.getray.question_scroll";
    /**
     * The value ends in question_clicked, not in the tap wording of the constant name.
     */
    String QUESTION_TAP = "mobi.ixtevan.getray.question_clicked";
    String QUESTION_CANCEL = "mobi.ixtevan.getray.question_cancel";

    /**
     * Despite the EDITED names, both values name the end of a profile picture upload.
     */
    String INTENT_PROFILE_EDITED = "mobi.ixtevan.android.mistatus.PROFILE_PIC_UPLOAD_ENDED";
    String INTENT_GROUP_PROFILE_EDITED = "mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED";
}
