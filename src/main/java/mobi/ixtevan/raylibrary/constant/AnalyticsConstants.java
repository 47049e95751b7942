/*
 * Holds the screen and action labels used for analytics, as string constants grouped by feature.
 * Every value is distinct, so each label identifies one screen or action.
 */
package mobi.ixtevan.raylibrary.constant;

/**
 * Interface fields are implicitly public static final compile-time constants, so javac copies
 * their values into the classes that use them; after changing a value, recompile those classes
 * too.
 */
public interface AnalyticsConstants {

    /**
     * The home group mixes screen labels ending in "Screen" with user-action labels ending in
     * "Action".
     */
    String GAN_HOME                                 = "Home Screen";
    String GAN_HOME_ACCESS_CODE                     = "Access Code Action";
    String GAN_HOME_OPEN_DOOR                       = "Open Door Action";
    String GAN_HOME_GRANT_WIFI                      = "Grant Wifi Action";
    String GAN_HOME_PAY_MERCHANT                    = "Pay Merchant Action";
    String GAN_HOME_PREPARE_VALET                   = "Prepare Valet Action";
    String GAN_HOME_HANDOVER_VALET                  = "Handover Valet Action";
    String GAN_HOME_DROPOFF_VALET                   = "Dropoff Valet Action";
    String GAN_HOME_ACTIONS                         = "Actions Screen";

    /**
     * Settings, profile and community-switcher screens.
     */
    String GAN_SETTINGS                             = "App Settings";
    String GAN_PROFILE                              = "My Profile";
    String GAN_PROFILE_EDIT                         = "Edit My Profile";
    String GAN_SWITCHER                             = "Community Switcher";

    String GAN_BOT                                  = "Bot View";

    /**
     * The list view and the full contact list have separate labels.
     */
    String GAN_CONTACTS                             = "Contacts List View";
    String GAN_ALL_CONTACTS                         = "All Contacts";

    /**
     * Each kind of chat gets its own label so that screens can be told apart, and group creation
     * and group info get theirs.
     */
    String GAN_CHATS                                = "Chats View";
    String GAN_CLASSES                              = "Classes";
    String GAN_CHAT_ONE_TO_ONE                      = "One to One Chat";
    String GAN_CHAT_MEDIA                           = "Media Chat";
    String GAN_CHAT_CHANNEL                         = "Channel Chat";
    String GAN_CHAT_DISCUSSION                      = "Discussion Chat";
    String GAN_CHAT_GROUP                           = "Group Chat";
    String GAN_NEW_GROUP                            = "New Group View";
    String GAN_GROUP_INFO                           = "Chat Group Info";

    /**
     * Payment and giving screens; the list and the detail views of deals and donations have
     * separate labels.
     */
    String GAN_CREDIT_CARDS                         = "Credit Cards List";
    String GAN_PAYMENT_METHOD                       = "Payment Method List";
    String GAN_DONATION_LIST                        = "Donation List";
    String GAN_DONATE_FORM                          = "Donate Form";
    String GAN_RECURRING_DONATIONS                  = "Recurring Donations List";
    String GAN_DEALS                                = "Deals";
    String GAN_DEAL                                 = "Deal Details";

    String GAN_NUMBERS                              = "Phone Numbers";
    String GAN_LINKS                                = "External Links";

    /**
     * Company and entity detail screens, with one detail label for each entity kind.
     */
    String GAN_COMPANIES                            = "Companies";
    String GAN_ENTITY_COMPANY                       = "Company / Entity Detail";
    String GAN_ENTITY_CLASS                         = "Class Details";
    String GAN_ENTITY_DONATE                        = "Donate Details";
    String GAN_ENTITY_MENTOR                        = "Mentor Details";

    /**
     * Despite the HANDYMAN names, these values label form screens: the list, a new submission, a
     * single form, its comments, and the reported and archived tabs.
     */
    String GAN_HANDYMAN                             = "Forms List View";
    String GAN_HANDYMAN_NEW                         = "Submit New Form";
    String GAN_HANDYMAN_ISSUE                       = "Single Form Details";
    String GAN_HANDYMAN_ISSUE_COMMENTS              = "Form Comments";
    String GAN_HANDYMAN_ISSUES_REPORTED             = "Forms - Reported";
    String GAN_HANDYMAN_ISSUES_ARCHIVED             = "Forms - Archived";

    /**
     * Event lists and detail; archived and personal lists are kept apart from the main list.
     */
    String GAN_ARCHIVED_EVENTS                      = "Archived Events";
    String GAN_EVENTS                               = "Events";
    String GAN_MY_EVENTS                            = "My Events";
    String GAN_ENTITY_EVENT                         = "Event Details";

    /**
     * Booking filter, single booking and the user's own bookings.
     */
    String GAN_BOOKING_FILTER                       = "Bookings Filter View";
    String GAN_BOOKING_BOOKING                      = "Booking Details";
    String GAN_BOOKING_MYBOOKINGS                   = "My Bookings";

    /**
     * Poll list, detail and archive; a survey has its own label.
     */
    String GAN_POLLS                                = "Polls";
    String GAN_POLL                                 = "Poll Details";
    String GAN_POLLS_ARCHIVED                       = "Archived Polls";
    String GAN_SURVEY                               = "Survey Poll";

    String GAN_MENTORS                              = "Mentors";

    String GAN_NEWS                                 = "News";
    String GAN_NEWS_DETAILS                         = "News Details";

    /**
     * Account-related screens reached from the more-features view.
     */
    String GAN_MORE                                 = "More Features View";
    String GAN_ACCOUNT_DATA = "Account Data";
    String GAN_REQUEST_ACCOUNT_INFO = "Request Account Info";
    String GAN_DELETE_MY_ACCOUNT = "Delete My Account";
    String GAN_CHANGE_PASSWORD = "Change Password";
    String GAN_TERMS_AND_CONDITIONS = "Terms And Conditions";
    String GAN_TALK_TO_US = "Talk To Us";

    /**
     * The received-feedback view has its own label, separate from the main suggestion box.
     */
    String GAN_SUGGESTION_BOX = "Suggestion Box";
    String GAN_SUGGESTION_BOX_RECEIVED_FEEDBACKS = "Suggestion Box - Received Feedbacks";

    /**
     * Dues detail and list, visitor registration and visit request each have a single label.
     */
    String GAN_DUE                                  = "Due Details";
    String GAN_DUES                                 = "Dues";

    String GAN_DS_VISITOR                           = "Visitor Registration";

    String GAN_VISIT_REQUEST                        = "Visit Request";

    /**
     * Each login path, plus registration and the no-access screen, has its own label.
     */
    String GAN_LOGIN_PASSWORD = "Login Password";
    String GAN_LOGIN_EMAIL = "Login Email";
    String GAN_LOGIN_ACCESS_CODE = "Login Access Code";
    String GAN_LOGIN_REGISTER = "Register Account";
    String GAN_LOGIN_NO_ACCESS = "Login No Access";

    /**
     * Food-delivery flow from the restaurant list through the menu levels to checkout, orders and
     * addresses.
     */
    String GAN_FOOD_DELIVERY = "Food Delivery - Restaurants";
    String GAN_FOOD_DELIVERY_CHECKOUT = "Food Delivery Checkout";
    String GAN_FOOD_DELIVERY_RESTAURANT = "Food Delivery Restaurant Details";
    String GAN_FOOD_DELIVERY_RESTAURANT_MENU = "Food Delivery Restaurant Menu Categories";
    String GAN_FOOD_DELIVERY_RESTAURANT_MENU_CATEGORY = "Food Delivery Restaurant Menu Category Details";
    String GAN_FOOD_DELIVERY_RESTAURANT_MENU_CATEGORY_ITEM = "Food Delivery Restaurant Menu Item";
    String GAN_FOOD_DELIVERY_ORDERS = "Food Delivery My Orders";
    String GAN_FOOD_DELIVERY_ADDRESSES = "Food Delivery My Addresses";
    String GAN_FOOD_DELIVERY_ADDRESSES_NEW = "Food Delivery Add Address";
}
