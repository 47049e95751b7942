/*
 * Holds the string keys for reading and writing the JSON bodies exchanged with the API, plus the
 * names of the request headers sent with each call. Keeping the keys here lets parsing and request
 * code share one spelling for every field.
 */
package mobi.ixtevan.raylibrary.data.api;

public class RayApiKeys {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String NAME = "name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String DATA = "data";
    public static final String RESPONSE = "response";
    /**
     * ERROR_CODE reads the JSON key code, and ERROR_MESSAGE and MESSAGE hold the same key,
     * message, so they can be used interchangeably.
     */
    public static final String ERROR_CODE = "code";
    public static final String ERROR_MESSAGE = "message";
    public static final String META = "meta";
    public static final String MESSAGE = "message";
    public static final String RECORDS = "records";
    public static final String LAST_UPDATED = "last_updated";
    public static final String LOCATION = "location";
    public static final String BEACON = "beacon";
    public static final String MAJOR = "major";
    public static final String MINOR = "minor";
    /**
     * TITLE, URL, OK and MESSAGE match the literal keys ForceUpdateData reads from an update
     * payload, so renaming one here will not change that parser.
     */
    public static final String URL = "url";
    public static final String TAG = "tag";
    public static final String SHOULD_POST_ANALYTICS = "should_post_analytics";
    public static final String BEACON_ID = "beacon_id";
    /**
     * HTTP header names are case-insensitive, so the mixed case of X-Session next to the
     * lower-case names does not change how servers match them.
     */
    public static final String HEADER_PLATFORM = "x-platform";
    public static final String HEADER_APP = "x-app";
    public static final String HEADER_SESSION = "X-Session";
    public static final String HEADER_AGENT = "x-agent";
    public static final String HEADER_LANG = "x-lang";


    public static final String ATTENDANCE_OFFICES = "attendance_offices";
    public static final String OK = "ok";
    public static final String ATTENDANCE_SETTINGS = "attendance_settings";

    /**
     * These two keys share one settings object and select how check-in happens, either
     * automatically or manually.
     */
    public static final String AUTO_CHECKIN_MODE = "auto_checkin_mode";
    public static final String MANUAL_CHECKIN_MODE = "manual_checkin_mode";

    public static final String UPDATE = "update";
    public static final String DOMAINS = "domains";
    public static final String DOMAIN_ID = "domain_id";
    public static final String CHECKIN_TIME = "checkin_time";
    public static final String CHECKOUT_TIME = "checkout_time";

    /* Customisation json mappers */
    public static final String FEATURE = "feature";
    public static final String ATTENDANCE_BEACONS = "attendance_beacons";

    public static final String CUSTOMIZATION = "customization";
    public static final String CONTACTS = "contacts";
    public static final String CHECKED_IN = "checked_in";
    public static final String CATEGORIES = "categories";
    public static final String WORKING_DURATION = "working_duration";
    public static final String IS_WORKING = "is_working";
}
