/*
 * Builds each server request of the app as a Petition, a FooPetition subclass. One static factory
 * per endpoint picks the URL, the method code (through the private get, post or postJSON helpers)
 * and the handler that parses the reply. It then adds the named params and returns the petition;
 * nothing here runs a request, the caller does. Factories that take a Context call
 * prepare(context) before building, while getUserRequests, getCountDaysRequest and setLeaveRequest
 * take none and skip it. Most URLs come from base(path); the forms calls use FormsVersion3, and
 * the contacts list uses a server URL of its own.
 */
package mobi.ixtevan.raylibrary.comm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.comm.handlers.AccessCodeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.AddressesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.AddressesLocationsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.BookingsAndAmenitiesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CheckinCheckoutHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CloseWalletHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CommentsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CompaniesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CorporateContactsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CreditCardHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DealHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DealsCategoriesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.deleteCreditCardHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DomainBeaconsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DomainsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DonationCurrenciesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DonationPledgesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DoorHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DueHandler;
import mobi.ixtevan.raylibrary.comm.handlers.DuePaymentHandler;
import mobi.ixtevan.raylibrary.comm.handlers.EntitiesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.EntitlementHandler;
import mobi.ixtevan.raylibrary.comm.handlers.EventHandler;
import mobi.ixtevan.raylibrary.comm.handlers.EventsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.ExternalAppsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FeaturesListHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FeedbackMessageHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FeedbackTypeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FieldsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FoodCategoryHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FoodOrderHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FormRedirectHandler;
import mobi.ixtevan.raylibrary.comm.handlers.GoogleHandler;
import mobi.ixtevan.raylibrary.comm.handlers.InvitationHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LeaveRequestCountDaysHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LeaveRequestDaysOffHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LeaveRequestHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LocationsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LoginCodeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LoginEmailHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LoginValidateCodeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.NewsCategoriesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.Newshandler;
import mobi.ixtevan.raylibrary.comm.handlers.NumbersHandler;
import mobi.ixtevan.raylibrary.comm.handlers.OrderHandler;
import mobi.ixtevan.raylibrary.comm.handlers.PaymentDetailsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.PollsSurveysHandler;
import mobi.ixtevan.raylibrary.comm.handlers.PostWalletPassCode;
import mobi.ixtevan.raylibrary.comm.handlers.ProfileDynamicHandler;
import mobi.ixtevan.raylibrary.comm.handlers.QuestionsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.ReceivedFeedbackHandler;
import mobi.ixtevan.raylibrary.comm.handlers.ReportedFormHandler;
import mobi.ixtevan.raylibrary.comm.handlers.RequestDataHandler;
import mobi.ixtevan.raylibrary.comm.handlers.RestaurantsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.RoomAvailabilityTimeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.RoomOptionsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.SearchResultsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.SurveyHandler;
import mobi.ixtevan.raylibrary.comm.handlers.talkToUsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.TaskHandler;
import mobi.ixtevan.raylibrary.comm.handlers.UserHandler;
import mobi.ixtevan.raylibrary.comm.handlers.UserRequestHandler;
import mobi.ixtevan.raylibrary.comm.handlers.UsersHandler;
import mobi.ixtevan.raylibrary.comm.handlers.VisitRequest.HostRequestHandler;
import mobi.ixtevan.raylibrary.comm.handlers.VisitRequest.SubmitVisitRequestHandler;
import mobi.ixtevan.raylibrary.comm.handlers.WalletHandler;
import mobi.ixtevan.raylibrary.comm.handlers.WalletRequestCodeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.WifiHandler;
import mobi.ixtevan.raylibrary.features.forms.Form;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.object.Deal;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Dues;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.NewsTag;
import mobi.ixtevan.raylibrary.object.WalletPolicy;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.object.bot.BotReplyObject;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

import org.json.JSONException;

/**
 * Adds no fields to FooPetition; apart from the constructor, all of its members are static.
 */
public class Petition extends FooPetition {

    /**
     * The method code and withDeviceId go straight to FooPetition. Every factory here builds
     * through get, post or postJSON, so all of them pass withDeviceId as false.
     */
    public Petition(String url, TalabParser<String> parser, int method, boolean withDeviceId) {
        super(url, parser, method, withDeviceId);
    }

    /**
     * Each private helper fixes the method code handed to the constructor: 1 here, 2 in post, 3 in
     * postJSON. Most reads use get. The four media uploads and addFormComment, the calls that
     * attach files, use post, and the other writes use postJSON. A bot reply starts as get but is
     * given its own method afterwards.
     */
    private static Petition get(String url, TalabParser<String> parser) {
        return new Petition(url, parser, 1, false);
    }

    private static Petition post(String url, TalabParser<String> parser) {
        return new Petition(url, parser, 2, false);
    }

    private static Petition postJSON(String url, TalabParser<String> parser) {
        return new Petition(url, parser, 3, false);
    }

    /**
     * The forms endpoints use this prefix instead of base(path). The path is appended as given to
     * the URL RayUrlServer returns for "3", so "Forms/SubmitForm" becomes getServerUrl("3") +
     * "Forms/SubmitForm".
     */
    public static String FormsVersion3(String path) {
        return RayUrlServer.getServerUrl("3") + path;
    }

    /**
     * Copies each top-level key of a JSON object text into the petition as one param. For example,
     * {"a":1,"b":"x"} adds a = 1 and b = "x". The bot calls use it to replay the params the server
     * sent with a message or reply.
     */
    private static void addParams(Petition petition, String json) {
        try {
            JSONObject params = new JSONObject(json);
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // params.get returns the parsed value, so a nested object or array becomes a
                // single param and is not flattened.
                petition.addParam(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The login and sign-up calls share their pattern but not their handler. CheckEmail uses
     * LoginEmailHandler, GoogleLogin GoogleHandler, Login and both register calls UserHandler,
     * ResendCode LoginCodeHandler, and ValidateCode LoginValidateCodeHandler.
     */
    public static Petition checkEmail(Context context, String email, String invitationId, String invitationCode) {
        prepare(context);
        Petition petition = postJSON(base("Users/CheckEmail"), new LoginEmailHandler());
        petition.addParam("email", email);
        petition.addParam("invitation_id", invitationId);
        petition.addParam("invitation_code", invitationCode);
        return petition;
    }

    public static Petition googleLogin(Context context, String idToken) {
        prepare(context);
        Petition petition = postJSON(base("Users/GoogleLogin"), new GoogleHandler());
        petition.addParam("id_token", idToken);
        return petition;
    }

    public static Petition loginWithPassword(Context context, String email, String password, String shortCode) {
        prepare(context);
        Petition petition = postJSON(base("Users/Login"), new UserHandler());
        petition.addParam("email", email);
        petition.addParam("password", password);
        petition.addParam("short_code", shortCode);
        return petition;
    }

    public static Petition ResendCode(Context context, String email) {
        prepare(context);
        Petition petition = postJSON(base("Users/ResendCode"), new LoginCodeHandler());
        petition.addParam("email", email);
        return petition;
    }

    public static Petition checkValidateCode(Context context, String email, String shortCode) {
        prepare(context);
        // The only login call built with get; email and short_code are added the same way as in
        // the postJSON calls.
        Petition petition = get(base("Users/ValidateCode"), new LoginValidateCodeHandler());
        petition.addParam("email", email);
        petition.addParam("short_code", shortCode);
        return petition;
    }

    public static Petition register(Context context, String email, String password, String fname, String lname, String shortCode, boolean isPublic,
                                    String phone, String position, JSONArray fields, String idToken, String imageUrl) {
        prepare(context);
        Petition petition = postJSON(base("Users/Register"), new UserHandler());
        petition.addParam("email", email);
        petition.addParam("password", password);
        petition.addParam("fname", fname);
        petition.addParam("lname", lname);
        petition.addParam("short_code", shortCode);
        // Booleans are sent as the FooPetition TRUE or FALSE constants, never as Java booleans.
        // simple_news, is_community, received, archived, for_approval and is_anonymous follow the
        // same rule.
        petition.addParam("is_public", isPublic ? TRUE : FALSE);
        petition.addParam("phone", phone);
        petition.addParam("position", position);
        // The dynamic field values go as one JSONArray param, just as the forms and profile calls
        // send theirs.
        petition.addParam("fields", fields);
        petition.addParam("id_token", idToken);
        petition.addParam("image_url", imageUrl);
        return petition;
    }

    /**
     * Every entry of data is added between password and the invitation params, in HashMap
     * iteration order, which is not fixed. data must not be null, because keySet is called on it
     * directly.
     */
    public static Petition register(Context context, String email, String password, HashMap<String, String> data, String invitationId, String invitationCode) {
        prepare(context);
        Petition petition = postJSON(base("Users/RegisterWithInvitation"), new UserHandler());
        petition.addParam("email", email);
        petition.addParam("password", password);
        for (String key : data.keySet()) {
            petition.addParam(key, data.get(key));
        }
        petition.addParam("invitation_id", invitationId);
        petition.addParam("invitation_code", invitationCode);
        return petition;
    }

    public static Petition registerToken(Context context, String token) {
        prepare(context);
        // Uses the plain BaseHandler instead of an endpoint-specific one, like the other calls
        // here built with BaseHandler.
        Petition petition = postJSON(base("Users/RegisterPushToken"), new BaseHandler());
        petition.addParam("token", token);
        return petition;
    }

    public static Petition requestReport(Context context, String domainId) {
        prepare(context);
        // RequestDataHandler parses the reply of the account data request for the given domain.
        Petition petition = postJSON(base("Users/RequestAccountData"), new RequestDataHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition requestDeleteReport(Context context, String domainId, String password) {
        prepare(context);
        // The factory's endpoint is Users/DeleteAccount; the password is sent with the domain id.
        Petition petition = postJSON(base("Users/DeleteAccount"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("password", password);
        return petition;
    }

    public static Petition submitLogs(Context context, JSONArray logs, int versionCode) {
        prepare(context);
        // All log entries go in one request as a single JSONArray, together with the int version
        // code given by the caller.
        Petition petition = postJSON(base("Logs/Submit"), new BaseHandler());
        petition.addParam("logs", logs);
        petition.addParam("version_code", versionCode);
        return petition;
    }

    /**
     * talkToUsHandler parses the reply to the support message sent for the domain.
     */
    public static Petition talkToUsAccess(Context context, String domainId, String message) {
        prepare(context);
        Petition petition = postJSON(base("Support/TalkToUs"), new talkToUsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("message", message);
        return petition;
    }

    public static Petition fetchInvitationInfo(Context context, String invitationId, String invitationCode) {
        prepare(context);
        // Fetching and accepting an invitation send the same two params. The fetch is built with
        // get and InvitationHandler; the accept with postJSON and BaseHandler.
        Petition petition = get(base("Invitations/GetInvitationInfo"), new InvitationHandler());
        petition.addParam("invitation_id", invitationId);
        petition.addParam("invitation_code", invitationCode);
        return petition;
    }

    public static Petition acceptInvitation(Context context, String invitationId, String invitationCode) {
        prepare(context);
        Petition petition = postJSON(base("Invitations/AcceptInvitation"), new BaseHandler());
        petition.addParam("invitation_id", invitationId);
        petition.addParam("invitation_code", invitationCode);
        return petition;
    }

    public static Petition getUserDomains(Context context) {
        prepare(context);
        // The only params are those that prepare or FooPetition add on their own; this factory
        // adds none, and neither do getDomainBeacons and the four valet calls.
        return get(base("Domains/GetUserDomains"), new DomainsHandler());
    }

    public static Petition getFeaturesList(Context context, Domain domain) {
        prepare(context);
        Petition petition = get(base("Features/Get"), new FeaturesListHandler());
        // The domain id is read from the Domain object here, so domain must not be null.
        petition.addParam("domain_id", domain.getId());
        return petition;
    }

    public static Petition getContacts(Context context, String domainId, long lastUpdated) {
        prepare(context);
        // Built on the server URL for "2" plus "Chat/GetContacts" instead of base. last_updated is
        // the long the caller passes.
        Petition petition = get(RayUrlServer.getServerUrl("2") + "Chat/GetContacts", new UsersHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("last_updated", lastUpdated);
        return petition;
    }

    public static Petition getCorporateContacts(Context context, String domainId, String search, int page) {
        prepare(context);
        Petition petition = get(base("Contacts/GetCorporateContacts"), new CorporateContactsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("search", search);
        // The corporate contacts call is paged by the page number and filtered by the search text,
        // both supplied by the caller.
        petition.addParam("page", page);
        return petition;
    }

    public static Petition getNumbers(Context context) {
        prepare(context);
        Petition petition = get(base("Contacts/GetNumbers"), new NumbersHandler());
        // getNumbers, getExternalApps and getEntities take no domain argument. They read the
        // active domain id from DomainManager when the petition is built, so switching domains
        // later does not change a petition already built.
        petition.addParam("domain_id", DomainManager.getActiveDomainId());
        return petition;
    }

    public static Petition getExternalApps(Context context, String search) {
        prepare(context);
        Petition petition = get(base("ExternalApps/GetExternalApps"), new ExternalAppsHandler());
        petition.addParam("domain_id", DomainManager.getActiveDomainId());
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getEntities(Context context, String type, String search) {
        prepare(context);
        Petition petition = get(base("Entities/GetEntities"), new EntitiesHandler());
        petition.addParam("domain_id", DomainManager.getActiveDomainId());
        petition.addParam("type", type);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition sendEntityEmail(Context context, String domainId, String entityId, boolean isCommunity, String subject, String message) {
        prepare(context);
        Petition petition = postJSON(base("Entities/SendEmail"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("entity_id", entityId);
        // is_community is a TRUE or FALSE constant; entity_id, subject and message are passed
        // through as given.
        petition.addParam("is_community", isCommunity ? TRUE : FALSE);
        petition.addParam("subject", subject);
        petition.addParam("message", message);
        return petition;
    }

    public static Petition getProfileDynamicFields(Context context, String domainId, int userId) {
        prepare(context);
        // user_id is an int here, while most other calls take user ids as strings.
        Petition petition = get(base("Profile/GetDynamicFields"), new ProfileDynamicHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        return petition;
    }

    public static Petition updateProfile(Context context, String domainId, HashMap<String, String> attributes, JSONArray fieldValues) {
        prepare(context);
        Petition petition = postJSON(base("Profile/UpdateProfile"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        // Each attribute becomes its own top-level param between domain_id and fields, in HashMap
        // iteration order. attributes must not be null.
        for (String key : attributes.keySet()) {
            petition.addParam(key, attributes.get(key));
        }
        petition.addParam("fields", fieldValues);
        return petition;
    }

    public static Petition mediaImageUpload(Context context, String path) {
        prepare(context);
        // Each upload is built with post and attaches the file to the underlying talab through
        // addFile, under a part name per kind: image, video, file or record. Only the video and
        // file uploads also send domain_id. The path is only wrapped in a File here; nothing
        // checks that it exists.
        Petition petition = post(base("Media/ImageUpload"), new BaseHandler());
        petition.getTalab().addFile("image", new File(path));
        return petition;
    }

    public static Petition mediaVideoUpload(Context context, String path, String domainId) {
        prepare(context);
        Petition petition = post(base("Media/VideoUpload"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.getTalab().addFile("video", new File(path));
        return petition;
    }

    public static Petition mediaFileUpload(Context context, String path, String domainId) {
        prepare(context);
        Petition petition = post(base("Media/FileUpload"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.getTalab().addFile("file", new File(path));
        return petition;
    }

    public static Petition mediaRecordUpload(Context context, String path) {
        prepare(context);
        Petition petition = post(base("Media/RecordUpload"), new BaseHandler());
        petition.getTalab().addFile("record", new File(path));
        return petition;
    }

    public static Petition sendBotStarReview(Context context, BaseBotMessage message, int stars) {
        prepare(context);
        // The URL comes from the bot message itself. Its reply params are added first, then
        // message_id, domain_id and stars in that order.
        Petition petition = postJSON(message.getReplyURL(), new BaseHandler());
        addParams(petition, message.getReplyParams());
        petition.addParam("message_id", message.getMessageID());
        petition.addParam("domain_id", message.getDomainID());
        petition.addParam("stars", stars);
        return petition;
    }

    public static Petition sendBotQuestionAnswer(Context context, BaseBotMessage message, ArrayList<BotReplyObject> answers) {
        prepare(context);
        Petition petition = postJSON(message.getReplyURL(), new BaseHandler());
        addParams(petition, message.getReplyParams());
        // Answer ids keep the order of the list; replies with ids 4 and 9 give [4, 9], and an
        // empty list sends an empty array.
        JSONArray answerIds = new JSONArray();
        for (BotReplyObject answer : answers) {
            answerIds.put(answer.getID());
        }
        petition.addParam("message_id", message.getMessageID());
        petition.addParam("domain_id", message.getDomainID());
        petition.addParam("answers", answerIds);
        return petition;
    }

    private static Petition botReply(Context context, BotReplyObject reply, BaseHandler handler) {
        prepare(context);
        // The URL, method and params all come from the reply. get only supplies the initial
        // construction, because setMethod right after replaces that method with the reply's own.
        // The caller picks the handler.
        Petition petition = get(reply.getRequestURL(), handler);
        petition.getTalab().setMethod(reply.getRequestMethod());
        addParams(petition, reply.getRequestParams());
        return petition;
    }

    public static Petition getNewsItemFromBotReply(Context context, BotReplyObject reply) {
        // These six wrappers differ only in the handler that parses what the bot reply points to:
        // news, survey, due, event, deal or form.
        return botReply(context, reply, new Newshandler());
    }

    public static Petition getSurveysItemFromBotReply(Context context, BotReplyObject reply) {
        return botReply(context, reply, new SurveyHandler());
    }

    public static Petition getDuesItemFromBotReply(Context context, BotReplyObject reply) {
        return botReply(context, reply, new DueHandler());
    }

    public static Petition getEventItemFromBotReply(Context context, BotReplyObject reply) {
        return botReply(context, reply, new EventHandler());
    }

    public static Petition getDealItemFromBotReply(Context context, BotReplyObject reply) {
        return botReply(context, reply, new DealHandler());
    }

    public static Petition getFormItemFromBotReply(Context context, BotReplyObject reply) {
        return botReply(context, reply, new FormRedirectHandler());
    }

    public static Petition getNews(Context context, NewsTag tag) {
        prepare(context);
        // getNews has four overloads, picked by parameter types: by tag, by search, by category
        // page, and single item. The first three use NewsCategoriesHandler and the single item
        // Newshandler. The tag overload takes its domain from the tag, and the search and category
        // overloads send no domain_id.
        Petition petition = get(base("News/GetNewsByTag"), new NewsCategoriesHandler());
        petition.addParam("domain_id", tag.getDomain_id());
        petition.addParam("tag_id", tag.getId());
        return petition;
    }

    public static Petition getNews(Context context, String search, boolean simpleNews) {
        prepare(context);
        Petition petition = get(base("News/GetNewsCategories"), new NewsCategoriesHandler());
        petition.addParam("search", search);
        // simpleNews is sent as the TRUE or FALSE constant under simple_news.
        petition.addParam("simple_news", simpleNews ? TRUE : FALSE);
        return petition;
    }

    public static Petition getNews(Context context, int categoryId, int page) {
        prepare(context);
        Petition petition = get(base("News/GetNews"), new NewsCategoriesHandler());
        petition.addParam("category_id", categoryId);
        petition.addParam("page", page);
        return petition;
    }

    public static Petition getNews(Context context, String domainId, String entityId) {
        prepare(context);
        Petition petition = get(base("News/GetNewsItem"), new Newshandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("entity_id", entityId);
        return petition;
    }

    public static Petition getEventsCategories(Context context, String domainId, String userId, String search) {
        prepare(context);
        // CategoriesHandler is given the model class the categories hold; here Event, and Dues,
        // Booking and Form elsewhere. Deals use DealsCategoriesHandler with Deal.class.
        Petition petition = get(base("Events/GetEventsCategories"), new CategoriesHandler(Event.class));
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getMyEvents(Context context, String domainId, String jid, String search) {
        prepare(context);
        // My events and archived events send the same three params to different endpoints and
        // share EventsHandler.
        Petition petition = get(base("Events/GetMyEvents"), new EventsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("jid", jid);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getArchivedEvents(Context context, String domainId, String jid, String search) {
        prepare(context);
        Petition petition = get(base("Events/GetArchivedEvents"), new EventsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("jid", jid);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getEvents(Context context, String domainId, String eventId, int categoryId) {
        prepare(context);
        // A single event is fetched through EventsHandler too, with category_id sent as an int.
        Petition petition = get(base("Events/GetEvent"), new EventsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("event_id", eventId);
        petition.addParam("category_id", categoryId);
        return petition;
    }

    public static Petition eventRsvp(Context context, String domainId, String eventId, String status, String ticketId) {
        prepare(context);
        // The RSVP sends status and ticket_id as given; the reply only goes through BaseHandler.
        Petition petition = postJSON(base("Events/Rsvp"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("event_id", eventId);
        petition.addParam("status", status);
        petition.addParam("ticket_id", ticketId);
        return petition;
    }

    public static Petition getSurveys(Context context, String domainId, String search) {
        prepare(context);
        Petition petition = get(base("Surveys/GetSurveys"), new PollsSurveysHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getArchivedSurveys(Context context, String domainId, String jid, String search) {
        prepare(context);
        // Archived surveys add jid; the current list sends only domain and search.
        Petition petition = get(base("Surveys/GetArchivedSurveys"), new PollsSurveysHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("jid", jid);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getSurveysByID(Context context, String domainId, String surveyId) {
        prepare(context);
        // Reading a survey and submitting it both parse with QuestionsHandler. The submit call
        // sends only survey_id and the answers array, without domain_id.
        Petition petition = get(base("Surveys/GetSurvey"), new QuestionsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("survey_id", surveyId);
        return petition;
    }

    public static Petition startSurvey(Context context, String domainId, String surveyId) {
        prepare(context);
        // Starting a survey sends only the domain and survey id.
        Petition petition = postJSON(base("Surveys/StartSurvey"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("survey_id", surveyId);
        return petition;
    }

    public static Petition submitSurvey(Context context, String surveyId, JSONArray answers) {
        prepare(context);
        Petition petition = postJSON(base("Surveys/SubmitSurvey"), new QuestionsHandler());
        petition.addParam("survey_id", surveyId);
        petition.addParam("answers", answers);
        return petition;
    }

    public static Petition getDealsCategories(Context context, String domainId, String search) {
        prepare(context);
        Petition petition = get(base("Deals/GetDealsCategories"), new DealsCategoriesHandler(Deal.class));
        petition.addParam("domain_id", domainId);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getDues(Context context, String domainId, String type, String search) {
        prepare(context);
        // Dues reuse the generic CategoriesHandler with Dues.class and are filtered by type and
        // search.
        Petition petition = get(base("Dues/GetDues"), new CategoriesHandler(Dues.class));
        petition.addParam("domain_id", domainId);
        petition.addParam("type", type);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition payDues(Context context, String domainId, String dueId, double total, String currency, String cardId, String orderId) {
        prepare(context);
        // total is a double and card_id picks the stored card; order_id is the id of an order
        // created through getOrderId.
        Petition petition = postJSON(base("Dues/PayDue"), new DuePaymentHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("due_id", dueId);
        petition.addParam("total", total);
        petition.addParam("currency", currency);
        petition.addParam("card_id", cardId);
        petition.addParam("order_id", orderId);
        return petition;
    }

    public static Petition getOrderId(Context context, String domainId, String orderType, double total, String currency, String entityType, String entityId) {
        prepare(context);
        // Creates a payment order. payDues, payAmount, addDonation and postOrders each take an
        // order id and send it as order_id together with a card_id.
        Petition petition = postJSON(base("Payments/CreateOrder"), new OrderHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("order_type", orderType);
        petition.addParam("total", total);
        petition.addParam("currency", currency);
        petition.addParam("entity_type", entityType);
        petition.addParam("entity_id", entityId);
        return petition;
    }

    public static Petition getCreditCard(Context context, String domainId) {
        prepare(context);
        Petition petition = get(base("Payments/GetCards"), new CreditCardHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition deleteCreditCard(Context context, String domainId, String cardId) {
        prepare(context);
        // Card deletion parses with deleteCreditCardHandler, not BaseHandler.
        Petition petition = postJSON(base("Payments/DeleteCard"), new deleteCreditCardHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("card_id", cardId);
        return petition;
    }

    public static Petition getPaymentDetails(Context context, String domainId, String qrId) {
        prepare(context);
        // The QR id is sent as qr_id with the domain id.
        Petition petition = get(base("Payments/GetPaymentDetails"), new PaymentDetailsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("qr_id", qrId);
        return petition;
    }

    public static Petition payAmount(Context context, String domainId, String orderId, String cardId) {
        prepare(context);
        // Pays an existing order with a stored card; only the three ids are sent.
        Petition petition = postJSON(base("Payments/PayAmount"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("order_id", orderId);
        petition.addParam("card_id", cardId);
        return petition;
    }

    public static Petition getDonationCurrencies(Context context, String domainId) {
        prepare(context);
        Petition petition = get(base("Donations/GetCurrencies"), new DonationCurrenciesHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition addDonation(Context context, String domainId, int anonymous, int currencyId, double total, String entityId, String behalfOf,
                                       String isMonthly, String orderId, String cardId) {
        prepare(context);
        // The Java names do not all match the keys: behalfOf goes as on_behalf_of, and isMonthly
        // and anonymous keep their types, a String and an int, instead of the TRUE or FALSE
        // constants.
        Petition petition = postJSON(base("Donations/AddDonation"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("anonymous", anonymous);
        petition.addParam("currency_id", currencyId);
        petition.addParam("total", total);
        petition.addParam("entity_id", entityId);
        petition.addParam("on_behalf_of", behalfOf);
        petition.addParam("is_monthly", isMonthly);
        petition.addParam("order_id", orderId);
        petition.addParam("card_id", cardId);
        return petition;
    }

    public static Petition getDonationPledges(Context context, String domainId) {
        prepare(context);
        Petition petition = get(base("Donations/GetPledges"), new DonationPledgesHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition deactivateDonationPledges(Context context, String domainId, int donationId) {
        prepare(context);
        // donation_id is an int, and only the domain and that id are sent.
        Petition petition = postJSON(base("Donations/DeactivatePledge"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("donation_id", donationId);
        return petition;
    }

    public static Petition getRestaurants(Context context, String domainId, String search) {
        prepare(context);
        // The restaurant list is searched by text within the domain.
        Petition petition = get(base("Food/GetRestaurants"), new RestaurantsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getFoodCategories(Context context, String domainId, String restaurantId, String search) {
        prepare(context);
        // Food categories are scoped by both the domain and the restaurant id.
        Petition petition = get(base("Food/GetFoodCategories"), new FoodCategoryHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("restaurant_id", restaurantId);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition postOrders(Context context, String domainId, String userId, JSONArray items, String restaurantId, String notes, String mobile,
                                      String addressDetails, String isPickUp, String paymentMethod, String currency, String orderId, String cardId) {
        prepare(context);
        // items is one JSONArray param. is_pick_up and payment_method are passed as the strings
        // the caller builds.
        Petition petition = postJSON(base("Food/PostOrder"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("items", items);
        petition.addParam("restaurant_id", restaurantId);
        petition.addParam("notes", notes);
        petition.addParam("mobile", mobile);
        petition.addParam("address_details", addressDetails);
        petition.addParam("is_pick_up", isPickUp);
        petition.addParam("payment_method", paymentMethod);
        petition.addParam("currency", currency);
        petition.addParam("order_id", orderId);
        petition.addParam("card_id", cardId);
        return petition;
    }

    public static Petition getOrders(Context context, String domainId, String userId, int page) {
        prepare(context);
        // Current and history orders send the same three params, with page for paging, and share
        // FoodOrderHandler.
        Petition petition = get(base("Food/GetOrders"), new FoodOrderHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("page", page);
        return petition;
    }

    public static Petition getHistoryOrders(Context context, String domainId, String userId, int page) {
        prepare(context);
        Petition petition = get(base("Food/GetHistoryOrders"), new FoodOrderHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("page", page);
        return petition;
    }

    public static Petition getAddresses(Context context, String domainId, String userId) {
        prepare(context);
        // Fetching, adding and editing addresses all parse with AddressesHandler.
        Petition petition = get(base("Addresses/GetAddresses"), new AddressesHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        return petition;
    }

    private static void addAddressParams(Petition petition, String domainId, String userId, String longitude, String latitude, String type, String name, String city,
                                         String country, String region, String street, String building, String floor, String moreInformation) {
        // Shared by newAddress and editAddress, so both send the same 13 params in the same order.
        // type, name and moreInformation go as address_type, address_name and more_information.
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("longitude", longitude);
        petition.addParam("latitude", latitude);
        petition.addParam("address_type", type);
        petition.addParam("address_name", name);
        petition.addParam("city", city);
        petition.addParam("country", country);
        petition.addParam("region", region);
        petition.addParam("street", street);
        petition.addParam("building", building);
        petition.addParam("floor", floor);
        petition.addParam("more_information", moreInformation);
    }

    public static Petition newAddress(Context context, String domainId, String userId, String longitude, String latitude, String type, String name, String city,
                                      String country, String region, String street, String building, String floor, String moreInformation) {
        prepare(context);
        Petition petition = postJSON(base("Addresses/NewAddress"), new AddressesHandler());
        addAddressParams(petition, domainId, userId, longitude, latitude, type, name, city, country, region, street, building, floor, moreInformation);
        return petition;
    }

    public static Petition editAddress(Context context, String domainId, String userId, String longitude, String latitude, String type, String name, String city,
                                       String country, String region, String street, String building, String floor, String moreInformation, String addressId) {
        prepare(context);
        Petition petition = postJSON(base("Addresses/EditAddress"), new AddressesHandler());
        addAddressParams(petition, domainId, userId, longitude, latitude, type, name, city, country, region, street, building, floor, moreInformation);
        // Editing differs from adding only by this address_id, added after the 13 shared params,
        // and by the endpoint.
        petition.addParam("address_id", addressId);
        return petition;
    }

    public static Petition deleteAddress(Context context, String addressId) {
        prepare(context);
        // Deletion sends only address_id, with neither domain nor user.
        Petition petition = postJSON(base("Addresses/DeleteAddress"), new BaseHandler());
        petition.addParam("address_id", addressId);
        return petition;
    }

    public static Petition getAddressesLocations(Context context, String domainId) {
        prepare(context);
        Petition petition = get(base("Addresses/GetLocations"), new AddressesLocationsHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition getBookings(Context context, String domainId, String search) {
        prepare(context);
        Petition petition = get(base("Bookings/GetBookings"), new BookingsAndAmenitiesHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getHistoryBookings(Context context, String domainId, int page) {
        prepare(context);
        Petition petition = get(base("Bookings/GetHistoryBookings"), new BookingsAndAmenitiesHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("page", page);
        return petition;
    }

    public static Petition searchBookingsByType(Context context, String domainId, int capacity, ArrayList<String> amenityIds, long start, long end) {
        prepare(context);
        // Room search parses with CategoriesHandler(Booking.class). The amenity id list is wrapped
        // in one JSONArray, and start and end are longs given by the caller.
        Petition petition = get(base("Bookings/SearchRooms"), new CategoriesHandler(Booking.class));
        petition.addParam("domain_id", domainId);
        petition.addParam("capacity", capacity);
        petition.addParam("amenity_ids", new JSONArray(amenityIds));
        petition.addParam("start", start);
        petition.addParam("end", end);
        return petition;
    }

    public static Petition getRoomAvailabilityTime(Context context, String domainId, int roomId, Long timestamp, String timezoneId) {
        prepare(context);
        Petition petition = get(base("Bookings/GetRoomAvailabilityTime"), new RoomAvailabilityTimeHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("room_id", roomId);
        // timestamp is a boxed Long, and the time zone id goes under the key timezone.
        petition.addParam("timestamp", timestamp);
        petition.addParam("timezone", timezoneId);
        return petition;
    }

    public static Petition getAvailableAmenities(Context context, String domainId, int roomId, long start, long end) {
        prepare(context);
        Petition petition = get(base("Bookings/GetAvailableAmenities"), new RoomOptionsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("room_id", roomId);
        petition.addParam("start", start);
        petition.addParam("end", end);
        return petition;
    }

    public static Petition bookRoom(Context context, String domainId, int roomId, long start, long end, ArrayList<String> amenityIds, String title,
                                    String comments, String optionId, String typeId) {
        prepare(context);
        // Booking sends the room and the start and end times. editBooking sends booking_id instead
        // of these, so it keeps the existing room and times.
        Petition petition = postJSON(base("Bookings/BookRoom"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("room_id", roomId);
        petition.addParam("start", start);
        petition.addParam("end", end);
        petition.addParam("amenity_ids", new JSONArray(amenityIds));
        petition.addParam("title", title);
        petition.addParam("comments", comments);
        petition.addParam("option_id", optionId);
        petition.addParam("type_id", typeId);
        return petition;
    }

    public static Petition editBooking(Context context, String domainId, int bookingId, String comments, ArrayList<String> amenityIds, String title,
                                       String optionId, String typeId) {
        prepare(context);
        Petition petition = postJSON(base("Bookings/EditBooking"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("booking_id", bookingId);
        petition.addParam("comments", comments);
        petition.addParam("amenity_ids", new JSONArray(amenityIds));
        petition.addParam("title", title);
        petition.addParam("option_id", optionId);
        petition.addParam("type_id", typeId);
        return petition;
    }

    public static Petition cancelBooking(Context context, String domainId, int bookingId) {
        prepare(context);
        // Cancelling sends only the domain and the int booking id.
        Petition petition = postJSON(base("Bookings/CancelBooking"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("booking_id", bookingId);
        return petition;
    }

    public static Petition getFormsByCategories(Context context, String domainId, String featureId, String featureName, String search) {
        prepare(context);
        // Every forms call uses FormsVersion3 and sends both feature_id and feature_name along
        // with the domain.
        Petition petition = get(FormsVersion3("Forms/GetFormsByCategories"), new CategoriesHandler(Form.class));
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("search", search);
        return petition;
    }

    public static Petition getFieldsById(Context context, String domainId, String userId, String formId, String featureId, String featureName) {
        prepare(context);
        // Fields of one form, for the given user, parse with FieldsHandler.
        Petition petition = get(FormsVersion3("Forms/GetFieldsById"), new FieldsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("form_id", formId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        return petition;
    }

    public static Petition submitForm(Context context, String domainId, String featureId, String featureName, String formId, JSONArray fields) {
        prepare(context);
        // The filled fields go as one JSONArray under fields.
        Petition petition = postJSON(FormsVersion3("Forms/SubmitForm"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("form_id", formId);
        petition.addParam("fields", fields);
        return petition;
    }

    public static Petition getSubmittedList(Context context, String domainId, String featureId, String featureName, String search, int page,
                                            boolean received, boolean archived) {
        prepare(context);
        Petition petition = get(FormsVersion3("Forms/GetSubmittedList"), new ReportedFormHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("search", search);
        petition.addParam("page", page);
        // received and archived are TRUE or FALSE constants that select which list of submitted
        // forms the server returns.
        petition.addParam("received", received ? TRUE : FALSE);
        petition.addParam("archived", archived ? TRUE : FALSE);
        return petition;
    }

    public static Petition getSubmittedFormById(Context context, String domainId, String featureId, String featureName, int formId, int inbox) {
        prepare(context);
        // form_id and inbox are ints here, unlike the string ids of the other forms calls.
        Petition petition = get(FormsVersion3("Forms/GetSubmittedFormById"), new FormRedirectHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("form_id", formId);
        petition.addParam("inbox", inbox);
        return petition;
    }

    public static Petition SaveSubmittedForm(Context context, String domainId, String featureId, String featureName, String submittedId, JSONArray values) {
        prepare(context);
        // The edited values are sent under the key fields, the same key submitForm uses.
        Petition petition = postJSON(FormsVersion3("Forms/SaveSubmittedForm"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("submitted_id", submittedId);
        petition.addParam("fields", values);
        return petition;
    }

    public static Petition getSearchResults(Context context, String domainId, String featureId, String featureName, String type, String value) {
        prepare(context);
        // type and value are passed through as given; SearchResultsHandler parses the reply.
        Petition petition = get(FormsVersion3("Forms/GetSearchResults"), new SearchResultsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("type", type);
        petition.addParam("value", value);
        return petition;
    }

    public static Petition addNewVisitor(Context context, String domainId, String userId, JSONArray fields) {
        prepare(context);
        // The visitor's details go as one fields JSONArray with the domain and user ids.
        Petition petition = postJSON(base("Visitors/AddVisitor"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("user_id", userId);
        petition.addParam("fields", fields);
        return petition;
    }

    public static Petition getCompanies(Context context, String domainId) {
        prepare(context);
        // Companies for visit requests are fetched by domain only.
        Petition petition = get(base("VisitRequests/GetCompanies"), new CompaniesHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition getHosts(Context context, String domainId, String companyId, String query) {
        prepare(context);
        Petition petition = get(base("VisitRequests/GetHosts"), new HostRequestHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("company_id", companyId);
        // query is left out only when null; an empty string is still sent.
        if (query != null) {
            petition.addParam("query", query);
        }
        return petition;
    }

    public static Petition submitVisitRequest(Context context, String domainId, String companyId, String hostUsername, String email) {
        prepare(context);
        // The visit request names the host by username and sends the email given by the caller.
        Petition petition = postJSON(base("VisitRequests/SubmitVisitRequest"), new SubmitVisitRequestHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("company_id", companyId);
        petition.addParam("host_username", hostUsername);
        petition.addParam("email", email);
        return petition;
    }

    public static Petition getAllTasks(Context context, String domainId, Long lastUpdated) {
        prepare(context);
        // The task calls take boxed Integer and Long params and pass them to addParam as given.
        // last_updated is sent with the list, add, edit and open/close calls.
        Petition petition = get(base("Tasks/GetAllTasks"), new TaskHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("last_updated", lastUpdated);
        return petition;
    }

    public static Petition getArchivedTasks(Context context, String domainId, Integer mine, Long lastUpdated) {
        prepare(context);
        Petition petition = get(base("Tasks/GetArchivedTasks"), new TaskHandler());
        petition.addParam("domain_id", domainId);
        // mine is a boxed Integer sent as given.
        petition.addParam("mine", mine);
        petition.addParam("last_updated", lastUpdated);
        return petition;
    }

    public static Petition addNewTask(Context context, String domainId, String title, Long dueDate, Integer assigneeId, String description, Long lastUpdated,
                                      Integer isDone, Long closedDate, Integer isCanceled, Long canceledDate) {
        prepare(context);
        // A new task carries its done and cancelled states with their dates, so it can be created
        // already closed or cancelled.
        Petition petition = postJSON(base("Tasks/AddTask"), new TaskHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("title", title);
        petition.addParam("due_date", dueDate);
        petition.addParam("assignee_id", assigneeId);
        petition.addParam("description", description);
        petition.addParam("last_updated", lastUpdated);
        petition.addParam("is_done", isDone);
        petition.addParam("closed_date", closedDate);
        petition.addParam("is_canceled", isCanceled);
        petition.addParam("canceled_date", canceledDate);
        return petition;
    }

    public static Petition editTask(Context context, String domainId, Integer taskId, String title, Long dueDate, Integer assigneeId, Integer isDone,
                                    String description, Long lastUpdated) {
        prepare(context);
        // Editing sends the task fields again together with task_id; TaskHandler parses the reply.
        Petition petition = postJSON(base("Tasks/EditTask"), new TaskHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("task_id", taskId);
        petition.addParam("title", title);
        petition.addParam("due_date", dueDate);
        petition.addParam("assignee_id", assigneeId);
        petition.addParam("is_done", isDone);
        petition.addParam("description", description);
        petition.addParam("last_updated", lastUpdated);
        return petition;
    }

    public static Petition openCloseTask(Context context, String domainId, Integer taskId, int status, Long lastUpdated) {
        prepare(context);
        Petition petition = postJSON(base("Tasks/OpenCloseTask"), new TaskHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("task_id", taskId);
        // status is a plain int, sent with the task id and last_updated.
        petition.addParam("status", status);
        petition.addParam("last_updated", lastUpdated);
        return petition;
    }

    public static Petition deleteTask(Context context, String domainId, Integer taskId) {
        prepare(context);
        // Deleting and cancelling use BaseHandler, while add, edit and open/close use TaskHandler.
        Petition petition = postJSON(base("Tasks/DeleteTask"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("task_id", taskId);
        return petition;
    }

    public static Petition cancelTask(Context context, String domainId, Integer taskId, Integer isCanceled) {
        prepare(context);
        Petition petition = postJSON(base("Tasks/CancelTask"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("task_id", taskId);
        petition.addParam("is_canceled", isCanceled);
        return petition;
    }

    public static Petition getEntitlementLeaveRequest(Context context, String domainId, Integer userId) {
        prepare(context);
        Petition petition = get(base("Leaves/GetEntitlements"), new EntitlementHandler());
        petition.addParam("domain_id", domainId);
        // user_id is sent only when non-null; without it the request carries just the domain.
        if (userId != null) {
            petition.addParam("user_id", userId);
        }
        return petition;
    }

    public static Petition getUserRequests(String domainId, ArrayList<Integer> types, Integer userId, boolean forApproval, boolean archived, Integer page,
                                           Integer state) {
        // Takes no Context and calls no prepare. The types list becomes one JSONArray; user_id,
        // page and state are added only when non-null, and for_approval and archived always as
        // TRUE or FALSE.
        Petition petition = get(base("Leaves/GetUserRequests"), new UserRequestHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("types", new JSONArray(types));
        if (userId != null) {
            petition.addParam("user_id", userId);
        }
        petition.addParam("for_approval", forApproval ? TRUE : FALSE);
        petition.addParam("archived", archived ? TRUE : FALSE);
        if (page != null) {
            petition.addParam("page", page);
        }
        if (state != null) {
            petition.addParam("state", state);
        }
        return petition;
    }

    public static Petition getOffDays(Context context, String domainId, long start, long end) {
        prepare(context);
        // Off days between start and end are parsed by LeaveRequestDaysOffHandler.
        Petition petition = get(base("Leaves/GetOffDays"), new LeaveRequestDaysOffHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("start", start);
        petition.addParam("end", end);
        return petition;
    }

    public static Petition getCountDaysRequest(String domainId, long start, long end, int halfDayStart, int halfDayEnd) {
        // Like setLeaveRequest, it takes no Context and skips prepare. Both send the same start,
        // end and half-day ints; the set call adds leave_type_id.
        Petition petition = get(base("Leaves/GetCountDays"), new LeaveRequestCountDaysHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("start", start);
        petition.addParam("end", end);
        petition.addParam("half_day_start", halfDayStart);
        petition.addParam("half_day_end", halfDayEnd);
        return petition;
    }

    public static Petition setLeaveRequest(String domainId, int leaveTypeId, long start, long end, int halfDayStart, int halfDayEnd) {
        Petition petition = postJSON(base("Leaves/SetLeaveRequest"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("leave_type_id", leaveTypeId);
        petition.addParam("start", start);
        petition.addParam("end", end);
        petition.addParam("half_day_start", halfDayStart);
        petition.addParam("half_day_end", halfDayEnd);
        return petition;
    }

    public static Petition checkInCheckOut(Context context, String domainId, int type, int isAutomatic, long time, int inGeofence, String beaconId, String geofenceId) {
        prepare(context);
        // time is added before is_automatic, unlike the argument order. beacon_id and geofence_id
        // are each added only when non-null.
        Petition petition = postJSON(base("Attendance/CheckinCheckout"), new CheckinCheckoutHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("type", type);
        petition.addParam("time", time);
        petition.addParam("is_automatic", isAutomatic);
        petition.addParam("in_geofence", inGeofence);
        if (beaconId != null) {
            petition.addParam("beacon_id", beaconId);
        }
        if (geofenceId != null) {
            petition.addParam("geofence_id", geofenceId);
        }
        return petition;
    }

    public static Petition getDomainBeacons(Context context) {
        prepare(context);
        // The domain's beacons are requested with no params added here.
        return get(base("Beacons/GetDomainBeacons"), new DomainBeaconsHandler());
    }

    public static Petition openDoor(Context context, String uuid, int major, int minor, double distance) {
        prepare(context);
        // A door is named by the beacon fields uuid, major and minor, plus the double distance; no
        // domain is sent.
        Petition petition = postJSON(base("Doors/OpenDoor"), new DoorHandler());
        petition.addParam("uuid", uuid);
        petition.addParam("major", major);
        petition.addParam("minor", minor);
        petition.addParam("distance", distance);
        return petition;
    }

    public static Petition grantWifi(Context context, String domainId) {
        prepare(context);
        // Wi-Fi and access code requests send only domain_id and differ in handler.
        Petition petition = postJSON(base("Wifi/GrantWifi"), new WifiHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition accessCode(Context context, String domainId) {
        prepare(context);
        Petition petition = postJSON(base("Access/AccessCode"), new AccessCodeHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition checkCarStatus(Context context) {
        prepare(context);
        // The four valet calls add no params here. Checking status is built with get; dropping
        // off, requesting and handing over with postJSON, all with BaseHandler.
        return get(base("Valet/CheckCarStatus"), new BaseHandler());
    }

    public static Petition dropOffCar(Context context) {
        prepare(context);
        return postJSON(base("Valet/DropOffCar"), new BaseHandler());
    }

    public static Petition requestCar(Context context) {
        prepare(context);
        return postJSON(base("Valet/RequestCar"), new BaseHandler());
    }

    public static Petition handoverCar(Context context) {
        prepare(context);
        return postJSON(base("Valet/HandoverCar"), new BaseHandler());
    }

    public static Petition getWallet(Context context, String domainId) {
        prepare(context);
        // Fetching and closing the wallet send only domain_id and use WalletHandler and
        // CloseWalletHandler.
        Petition petition = get(base("Wallet/GetWallet"), new WalletHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition closeWallet(Context context, String domainId) {
        prepare(context);
        Petition petition = postJSON(base("Wallet/CloseWallet"), new CloseWalletHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition getWalletRequestCode(Context context, int amount, String domainId, String type) {
        prepare(context);
        Petition petition = postJSON(base("Wallet/RequestCode"), new WalletRequestCodeHandler());
        // amount is an int, sent with the domain and type.
        petition.addParam("amount", amount);
        petition.addParam("domain_id", domainId);
        petition.addParam("type", type);
        return petition;
    }

    public static Petition postAcceptPolicy(Context context, WalletPolicy policy) {
        prepare(context);
        Petition petition = postJSON(base("Wallet/AcceptPolicy"), new BaseHandler());
        // Only the policy text from WalletPolicy is sent, without a domain.
        petition.addParam("policy", policy.getPolicy());
        return petition;
    }

    public static Petition getWalletLocations(Context context, String domainId) {
        prepare(context);
        // Top-up locations parse with LocationsHandler.
        Petition petition = get(base("Wallet/GetTopUpLocations"), new LocationsHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition postWalletExportTransaction(Context context, String domainId) {
        prepare(context);
        // The export request sends only the domain; its reply goes through BaseHandler.
        Petition petition = postJSON(base("Wallet/ExportTransactions"), new BaseHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition postWalletForgotPassword(Context context, String domainId, String password) {
        prepare(context);
        // The new password goes with the domain, and PostWalletPassCode parses the reply.
        Petition petition = postJSON(base("Wallet/ForgotPassword"), new PostWalletPassCode());
        petition.addParam("domain_id", domainId);
        petition.addParam("password", password);
        return petition;
    }

    public static Petition getFeedbackTypes(Context context, String domainId) {
        prepare(context);
        // Feedback types are fetched per domain; their ids are what sendFeedbackMessage expects as
        // type_id.
        Petition petition = get(base("Feedback/GetFeedbackTypes"), new FeedbackTypeHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition sendFeedbackMessage(Context context, String domainId, int typeId, String subject, String message, boolean anonymous) {
        prepare(context);
        Petition petition = postJSON(base("Feedback/SendMessage"), new FeedbackMessageHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("type_id", typeId);
        petition.addParam("subject", subject);
        petition.addParam("message", message);
        // is_anonymous is a TRUE or FALSE constant, like the other boolean params.
        petition.addParam("is_anonymous", anonymous ? TRUE : FALSE);
        return petition;
    }

    public static Petition getReceivedFeedback(Context context, String domainId) {
        prepare(context);
        // Received feedback messages are fetched per domain only.
        Petition petition = get(base("Feedback/GetReceivedMessages"), new ReceivedFeedbackHandler());
        petition.addParam("domain_id", domainId);
        return petition;
    }

    public static Petition addFormComment(Context context, String domainId, String featureId, String featureName, int submittedId, String comment,
                                          String attachmentPath) {
        prepare(context);
        // The one forms call built with post, the same helper every call here that attaches a file
        // uses.
        Petition petition = post(FormsVersion3("Forms/AddComment"), new CommentsHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("feature_id", featureId);
        petition.addParam("feature_name", featureName);
        petition.addParam("submitted_id", submittedId);
        petition.addParam("comment", comment);
        // A null or empty attachment path sends the comment without any file part.
        if (attachmentPath != null && !attachmentPath.isEmpty()) {
            petition.getTalab().addFile("attachment", new File(attachmentPath));
        }
        return petition;
    }

    public static Petition approveLeaveRequest(Context context, String domainId, int leaveRequestId) {
        prepare(context);
        // Approving and rejecting both parse with LeaveRequestHandler; rejection adds the reason
        // text.
        Petition petition = postJSON(base("Leaves/ApproveRequest"), new LeaveRequestHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("leave_request_id", leaveRequestId);
        return petition;
    }

    public static Petition rejectLeaveRequest(Context context, String domainId, int leaveRequestId, String reason) {
        prepare(context);
        Petition petition = postJSON(base("Leaves/RejectRequest"), new LeaveRequestHandler());
        petition.addParam("domain_id", domainId);
        petition.addParam("leave_request_id", leaveRequestId);
        petition.addParam("reason", reason);
        return petition;
    }

}
