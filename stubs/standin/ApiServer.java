// Stand-in for the app's REST API (api.chatservice.example/api/v1, api.service.example/api/v1..v3): serves the routes the
// app calls on one host of 127.0.0.1, from an in-memory store seeded by seed.json. Replies use the envelope of
// mobi.ixtevan.http.handler.BaseHandler; FooPetition calls get their errors as FAILED + response.exception, the
// data/api ApiAccess calls as HTTP 401 (session) / 405 (update) / 4xx.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

    public static final String NOT_AUTHORIZED = "NotAuthorizedException";
    public static final String OUTDATED_VERSION = "OutdatedVersionException";
    public static final String EMAIL_NOT_ALLOWED = "EmailNotAllowedException";
    public static final String INVALID_CODE = "InvalidCodeException";

    final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    public final MediaApi media;
    public final ProfileApi profile;
    public final DirectoryApi directory;
    public final FeedbackApi feedback;
    public final PaymentsApi payments;
    public final WalletApi wallet;
    public final VisitorsApi visitors;
    public final TasksApi tasks;
    public final EventsApi events;
    public final SurveysApi surveys;
    final DealsApi deals;
    public final SupportApi support;
    /** the chat server that holds the users' chat accounts, once started (ChatServer.start) */
    ChatServer chat;
    public final DonationsApi donations;
    public final CrashApi crash;
    public final FoodApi food;
    public BookingsApi bookings;
    public FormsApi forms;
    public final QuickActionsApi quickActions;
    public final LeavesApi leaves;
    public final AttendanceApi attendance;

    private final Seed.Settings settings;
    final Map<String, Seed.User> users = new LinkedHashMap<>();
    final Map<String, Seed.Domain> domains = new LinkedHashMap<>();
    final List<Seed.Contact> contacts;
    /** the whole seed, for the areas that read their own part of it */
    final JsonObject seedJson;
    private final Map<String, Seed.Invitation> invitations = new LinkedHashMap<>();
    /** session token → email */
    private final Map<String, String> sessions = new HashMap<>();
    /** email → last mailed sign-in code */
    private final Map<String, Code> codes = new HashMap<>();
    /** email → last mailed password recovery code, apart from the sign-in code the password screen still holds */
    private final Map<String, Code> recoveryCodes = new HashMap<>();
    /** email → the last code mailed, of either kind */
    private final Map<String, String> mailbox = new HashMap<>();
    private int nextUserId;
    private int nextPushTokenId = 1;

    public ApiServer() throws IOException {
        // Port 0 takes a free port, so unlike the fixed API hosts the base URL changes on every
        // run and must be read from getBaseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // All state comes from seed.json and lives only in memory, so each new ApiServer starts
        // again from the seed and nothing outlives stop.
        seedJson = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Seed seed = gson.fromJson(seedJson, Seed.class);
        settings = seed.settings;
        contacts = seed.contacts;
        for (Seed.User user : seed.users) {
            users.put(user.email.toLowerCase(), user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
        for (Seed.Contact contact : contacts) {
            nextUserId = Math.max(nextUserId, Integer.parseInt(contact.userId) + 1);
        }
        for (Seed.Domain domain : seed.domains) {
            domains.put(domain.id, domain);
        }
        for (Seed.Invitation invitation : seed.invitations) {
            invitations.put(invitation.invitationId, invitation);
        }
        routes();
        // the other areas, one file each
        media = new MediaApi(this);
        profile = new ProfileApi(this);
        directory = new DirectoryApi(this);
        feedback = new FeedbackApi(this);
        payments = new PaymentsApi(this);
        wallet = new WalletApi(this);
        visitors = new VisitorsApi(this);
        tasks = new TasksApi(this);
        new NewsApi(this);
        events = new EventsApi(this);
        surveys = new SurveysApi(this);
        deals = new DealsApi(this);
        donations = new DonationsApi(this);
        crash = new CrashApi(this);
        food = new FoodApi(this);
        bookings = new BookingsApi(this);
        forms = new FormsApi(this);
        quickActions = new QuickActionsApi(this);
        leaves = new LeavesApi(this);
        support = new SupportApi(this);
        attendance = new AttendanceApi(this);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        server.start();
        System.out.println("Ray API stand-in at " + server.getBaseUrl() + " (run the app with -Dray.server=" + server.getBaseUrl() + ")");
    }

    // lifecycle

    public void start() throws IOException {
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // state for tests

    /** the last code mailed to the email (login or password recovery), null if none */
    public synchronized String getLastCode(String email) {
        return mailbox.get(email.toLowerCase());
    }

    public synchronized Seed.User getUser(String email) {
        return users.get(email.toLowerCase());
    }

    public synchronized Seed.Invitation getInvitation(String invitationId) {
        return invitations.get(invitationId);
    }

    /** the email signed in with the token, null if the token is not a live session */
    public synchronized String getSessionEmail(String token) {
        return sessions.get(token);
    }

    /** turns the version check on (null = off): older appversions get OutdatedVersionException / HTTP 405 */
    public synchronized void setMinAppVersion(String version) {
        settings.minAppVersion = version;
    }

    // routes

    private void routes() {
        // 1. domain sync (FooPetition and the data/api ApiAccess classes)
        route("v1/Domains/GetUserDomains", true, this::getUserDomains);
        route("v2/Chat/GetContacts", true, this::getContacts);
        route("v1/Features/Get", true, this::getFeatures);

        // 2. sign-in by email
        route("v1/Users/CheckEmail", false, this::checkEmail);
        route("v1/Users/ResendCode", false, this::resendCode);
        route("v1/Users/ValidateCode", false, this::validateCode);
        route("v1/Users/Login", false, this::login);

        // 3. registration
        route("v1/Users/Register", false, this::register);
        route("v1/Users/RegisterWithInvitation", false, this::registerWithInvitation);

        // 4. forgot / change password, logout
        route("v1/auth/request-code", false, this::requestCode);
        route("v1/auth/submit-code", false, this::submitCode);
        route("v1/auth/change-password", true, this::changePassword);
        route("v1/auth/logout", true, this::logout);

        // 5. invitations
        route("v1/Invitations/GetInvitationInfo", false, this::getInvitationInfo);
        route("v1/Invitations/AcceptInvitation", true, this::acceptInvitation);

        // 39. push notifications
        route("v1/Users/RegisterPushToken", true, this::registerPushToken);
    }

    // 1. domain sync

    private JsonObject getUserDomains(Call call) {
        JsonArray list = new JsonArray();
        for (String id : call.user.domains) {
            Seed.Domain domain = domains.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", domain.id);
            item.addProperty("name", domain.name);
            item.addProperty("image_url_sm", domain.imageUrlSm);
            item.addProperty("is_chat_based", domain.isChatBased);
            list.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("domains", list);
        response.addProperty("should_post_analytics", settings.shouldPostAnalytics);
        return response;
    }

    private JsonObject getContacts(Call call) throws Failure {
        String domainId = memberDomain(call).id;
        long lastUpdated = call.str("last_updated") == null ? 0 : Long.parseLong(call.str("last_updated"));
        JsonArray list = new JsonArray();
        for (Seed.User user : users.values()) {
            if (user != call.user && user.domains.contains(domainId) && user.updatedAt > lastUpdated) {
                list.add(contact(String.valueOf(user.id), user.chatCredentials.jid, user.email, user.profile.fname, user.profile.lname,
                        user.profile.phone, user.profile.about, user.profile.image, user.updatedAt, null));
            }
        }
        for (Seed.Contact c : contacts) {
            if (c.domains.contains(domainId) && c.updatedAt > lastUpdated) {
                list.add(contact(c.userId, c.jid, c.email, c.fname, c.lname, c.phone, c.about, c.image, c.updatedAt, c.deletedAt));
            }
        }
        JsonObject response = new JsonObject();
        response.add("contacts", list);
        return response;
    }

    private JsonObject getFeatures(Call call) throws Failure {
        Seed.Domain domain = memberDomain(call);
        call.user.activeDomain = domain.id;
        JsonObject response = new JsonObject();
        response.add("data", domain.features);
        response.add("categories", domain.categories);
        if (domain.attendanceSettings != null) {
            response.add("attendance_settings", domain.attendanceSettings);
        }
        return response;
    }

    // 2. sign-in by email

    // a known email signs in with its password, an email of a community's email domain or with an invitation registers;
    // both get a code by mail first. Any other email is refused with redirect_to BLOCKED (LoginBlockedActivity).
    private JsonObject checkEmail(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        Seed.Invitation invitation = invitation(call, false);
        Seed.User user = users.get(email);
        checkAllowed(email, user, invitation);
        mailCode(codes, email, invitation);

        JsonObject response = new JsonObject();
        response.addProperty("redirect_to", user != null ? "PASSWORD" : "REGISTER");
        if (invitation != null) {
            response.addProperty("invitation_id", invitation.invitationId);
        }
        response.addProperty("code_validity_period", settings.codeValidityPeriod);
        response.addProperty("policy_url", settings.policyUrl);
        response.add("static_fields_config", settings.staticFieldsConfig);
        response.add("profile_fields", settings.profileFields);
        return response;
    }

    private JsonObject resendCode(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        Code last = codes.get(email);
        Seed.Invitation invitation = last == null ? null : last.invitation;
        checkAllowed(email, users.get(email), invitation);
        mailCode(codes, email, invitation);
        return new JsonObject();
    }

    private JsonObject validateCode(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        JsonObject response = new JsonObject();
        response.addProperty("valid", validCode(codes, email, call.require("short_code")) != null);
        response.addProperty("policy_url", settings.policyUrl);
        return response;
    }

    private JsonObject login(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        Seed.User user = users.get(email);
        if (user == null || !user.password.equals(call.require("password"))) {
            throw new Failure(400, "WrongCredentialsException", "Wrong email or password").tell("Sign in");
        }
        if (user.blocked) {
            throw new Failure(403, "BlockedException", "This account is blocked");
        }
        useCode(codes, email, call.str("short_code"));
        return signIn(call, user);
    }

    // 3. registration

    private JsonObject register(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        String password = call.require("password");
        checkNew(email);
        // a Google sign-up (id_token) comes without a mailed code
        Code code = call.str("id_token") == null ? useCode(codes, email, call.str("short_code")) : codes.remove(email);
        Seed.Invitation invitation = code == null ? null : code.invitation;
        List<String> domainIds = emailDomains(email);
        if (invitation != null && !domainIds.contains(invitation.domainId)) {
            domainIds.add(invitation.domainId);
        }
        if (domainIds.isEmpty()) {
            throw new Failure(403, EMAIL_NOT_ALLOWED, "This email does not belong to any community").with("redirect_to", "BLOCKED").tell("Registration");
        }
        if (invitation != null) {
            invitation.accepted = true;
        }
        Seed.User user = newUser(email, password, call.str("fname"), call.str("lname"), domainIds);
        user.profile.phone = call.str("phone");
        user.profile.about = call.str("position");
        user.profile.image = call.str("image_url");
        user.isVisitor = "1".equals(call.str("is_public")) ? 1 : 0;
        user.fields = call.params.get("fields") != null && call.params.get("fields").isJsonArray() ? call.params.getAsJsonArray("fields") : null;
        return signIn(call, user);
    }

    private JsonObject registerWithInvitation(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        String password = call.require("password");
        Seed.Invitation invitation = invitation(call, true);
        checkNew(email);
        List<String> domainIds = new ArrayList<>();
        domainIds.add(invitation.domainId);
        Seed.User user = newUser(email, password,
                call.str("fname") != null ? call.str("fname") : invitation.firstName,
                call.str("lname") != null ? call.str("lname") : invitation.lastName, domainIds);
        invitation.accepted = true;
        call.tell("Welcome", "You joined " + domains.get(invitation.domainId).name, false);
        return signIn(call, user);
    }

    // 4. forgot / change password, logout

    private JsonObject requestCode(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        if (!users.containsKey(email)) {
            throw new Failure(404, "UserNotFoundException", "No account uses this email").tell("Password recovery");
        }
        mailCode(recoveryCodes, email, null);
        return new JsonObject();
    }

    private JsonObject submitCode(Call call) throws Failure {
        String email = call.require("email").toLowerCase();
        String password = call.require("password");
        Seed.User user = users.get(email);
        if (user == null) {
            throw new Failure(404, "UserNotFoundException", "No account uses this email").tell("Password recovery");
        }
        useCode(recoveryCodes, email, call.str("code"));
        user.password = password;
        call.tell("Password recovery", "Your password has been reset, sign in with the new one", false);
        return new JsonObject();
    }

    private JsonObject changePassword(Call call) throws Failure {
        if (!call.user.password.equals(call.require("old"))) {
            throw new Failure(400, "WrongPasswordException", "The current password is wrong").tell("Change password");
        }
        call.user.password = call.require("new");
        call.tell("Change password", "Your password has been changed", false);
        return new JsonObject();
    }

    private JsonObject logout(Call call) {
        sessions.remove(session(call));
        return new JsonObject();
    }

    // 5. invitations

    private JsonObject getInvitationInfo(Call call) throws Failure {
        Seed.Invitation invitation = invitation(call, true);
        JsonObject response = new JsonObject();
        response.addProperty("invitation_id", invitation.invitationId);
        response.addProperty("invitation_code", invitation.invitationCode);
        response.addProperty("policy_version", invitation.policyVersion);
        response.addProperty("policy_url", settings.policyUrl);
        response.addProperty("email", invitation.email);
        response.addProperty("first_name", invitation.firstName);
        response.addProperty("last_name", invitation.lastName);
        response.addProperty("domain_id", invitation.domainId);
        response.addProperty("domain_name", domains.get(invitation.domainId).name);
        return response;
    }

    private JsonObject acceptInvitation(Call call) throws Failure {
        Seed.Invitation invitation = invitation(call, true);
        if (!call.user.domains.contains(invitation.domainId)) {
            call.user.domains.add(invitation.domainId);
        }
        call.user.updatedAt = System.currentTimeMillis();
        invitation.accepted = true;
        return new JsonObject();
    }

    // 39. push notifications

    private JsonObject registerPushToken(Call call) throws Failure {
        call.user.pushToken = call.require("token");
        call.user.pushTokenId = nextPushTokenId++;
        JsonObject response = new JsonObject();
        response.addProperty("id", String.valueOf(call.user.pushTokenId));
        return response;
    }

    // store helpers

    private void checkAllowed(String email, Seed.User user, Seed.Invitation invitation) throws Failure {
        if (user != null ? user.blocked : invitation == null && emailDomains(email).isEmpty()) {
            throw new Failure(403, EMAIL_NOT_ALLOWED, "This email is not allowed to sign in").with("redirect_to", "BLOCKED");
        }
    }

    private void checkNew(String email) throws Failure {
        if (users.containsKey(email)) {
            throw new Failure(400, "UserExistsException", "An account already uses this email").tell("Registration");
        }
    }

    /** ids of the domains whose email domains hold the email's domain */
    private List<String> emailDomains(String email) {
        List<String> ids = new ArrayList<>();
        for (Seed.Domain domain : domains.values()) {
            if (domain.emailDomains.contains(email.substring(email.indexOf('@') + 1))) {
                ids.add(domain.id);
            }
        }
        return ids;
    }

    /** the open invitation named by invitation_id / invitation_code; null when none is named and it is not required */
    private Seed.Invitation invitation(Call call, boolean required) throws Failure {
        String id = call.str("invitation_id");
        if (id == null && !required) {
            return null;
        }
        Seed.Invitation invitation = id == null ? null : invitations.get(id);
        if (invitation == null || invitation.accepted || !invitation.invitationCode.equals(call.str("invitation_code"))) {
            throw new Failure(404, "InvalidInvitationException", "This invitation is not valid anymore").tell("Invitation");
        }
        return invitation;
    }

    /** removes the account and ends its sessions */
    void deleteUser(String email) {
        users.remove(email);
        sessions.values().removeIf(email::equals);
    }

    /** the domain of domain_id, if the user is one of its members */
    Seed.Domain memberDomain(Call call) throws Failure {
        String id = call.require("domain_id");
        if (!call.user.domains.contains(id)) {
            throw new Failure(404, "DomainNotFoundException", "You are not a member of this community");
        }
        return domains.get(id);
    }

    private Seed.User newUser(String email, String password, String fname, String lname, List<String> domainIds) {
        Seed.User user = new Seed.User();
        user.id = nextUserId++;
        user.email = email;
        user.password = password;
        user.domains = domainIds;
        user.profile.fname = fname;
        user.profile.lname = lname;
        user.chatCredentials.jid = email.substring(0, email.indexOf('@')).replaceAll("[^a-z0-9]", "") + "." + user.id + "@messaging.example";
        user.chatCredentials.pwd = UUID.randomUUID().toString().substring(0, 12);
        if (chat != null) {
            chat.register(user.chatCredentials);
        }
        user.updatedAt = System.currentTimeMillis();
        users.put(email, user);
        return user;
    }

    /** opens a session for the user (X-Session header) and answers the UserHandler reply */
    private JsonObject signIn(Call call, Seed.User user) {
        call.newSession = UUID.randomUUID().toString().replace("-", "");
        sessions.put(call.newSession, user.email);

        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("user_id", user.id);
        profile.addProperty("fname", Objects.toString(user.profile.fname, ""));
        profile.addProperty("lname", Objects.toString(user.profile.lname, ""));
        profile.addProperty("fullname", ((user.profile.fname == null ? "" : user.profile.fname) + " "
                + (user.profile.lname == null ? "" : user.profile.lname)).trim());
        profile.addProperty("image", Objects.toString(user.profile.image, ""));
        profile.addProperty("dob", Objects.toString(user.profile.dob, ""));
        profile.addProperty("gender", Objects.toString(user.profile.gender, ""));
        profile.addProperty("about", Objects.toString(user.profile.about, ""));
        profile.addProperty("phone", Objects.toString(user.profile.phone, ""));
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("username", user.email);
        json.addProperty("active", 1);
        json.add("profile", profile);
        json.add("chat_credentials", gson.toJsonTree(user.chatCredentials));

        JsonObject response = new JsonObject();
        response.addProperty("redirect_to", "HOME");
        response.add("user", json);
        response.addProperty("should_validate", 0);
        response.addProperty("is_visitor", user.isVisitor);
        return response;
    }

    /** a chat contact as object.chat.User reads it */
    static JsonObject contact(String userId, String jid, String email, String fname, String lname, String phone,
                                      String about, String image, long updatedAt, String deletedAt) {
        JsonObject chatUser = new JsonObject();
        chatUser.addProperty("user_id", userId);
        chatUser.addProperty("jid", jid);
        JsonArray fields = new JsonArray();
        String[][] values = {{"fname", fname}, {"lname", lname}, {"email", email}, {"phone", phone}, {"about", about}};
        for (String[] value : values) {
            if (value[1] != null) {
                JsonObject field = new JsonObject();
                field.addProperty("name", value[0]);
                field.addProperty("value", value[1]);
                fields.add(field);
            }
        }
        JsonObject json = new JsonObject();
        json.add("chat_user", chatUser);
        json.add("static_fields", fields);
        json.addProperty("image", image == null ? "" : image);
        json.addProperty("updated_at", updatedAt);
        if (deletedAt != null) {
            json.addProperty("deleted_at", deletedAt);
        }
        return json;
    }

    // codes mailed to the user: the server log stands for the mail

    private void mailCode(Map<String, Code> kind, String email, Seed.Invitation invitation) {
        Code code = new Code();
        code.value = String.format("%03d-%03d", random.nextInt(1000), random.nextInt(1000));
        code.expires = System.currentTimeMillis() + settings.codeValidityPeriod * 1000L;
        code.invitation = invitation;
        kind.put(email, code);
        mailbox.put(email, code.value);
        System.out.println("[ray-api] code for " + email + ": " + code.value);
    }

    /** the mailed code if it matches (with or without the dash) and has not expired */
    private Code validCode(Map<String, Code> kind, String email, String value) {
        Code code = kind.get(email);
        if (code == null || value == null || System.currentTimeMillis() > code.expires
                || !code.value.replace("-", "").equalsIgnoreCase(value.replace("-", "").trim())) {
            return null;
        }
        return code;
    }

    /** checks and spends the mailed code */
    private Code useCode(Map<String, Code> kind, String email, String value) throws Failure {
        Code code = validCode(kind, email, value);
        if (code == null) {
            throw new Failure(400, INVALID_CODE, "The code is wrong or has expired").tell("Wrong code");
        }
        kind.remove(email);
        return code;
    }

    private static class Code {
        String value;
        long expires;
        Seed.Invitation invitation;
    }

    // dispatch

    interface Handler {
        JsonObject handle(Call call) throws Failure;
    }

    private static class Route {
        boolean signedIn;
        Handler handler;
    }

    void route(String path, boolean signedIn, Handler handler) {
        Route route = new Route();
        route.signedIn = signedIn;
        route.handler = handler;
        routes.put(path, route);
    }

    static String session(Call call) {
        return call.header("X-Session");
    }

    /** the user signed in with the call's X-Session token, null if none */
    Seed.User sessionUser(Call call) {
        String email = session(call) == null ? null : sessions.get(session(call));
        return email == null ? null : users.get(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject meta = new JsonObject();
        JsonObject response;
        Call call = null;
        try {
            call = new Call(exchange);
            if (media.serves(call) || payments.serves(call) || wallet.serves(call) || deals.serves(call)) {
                return;
            }
            checkVersion(call);
            Route route = routes.get(call.route);
            if (route == null) {
                throw new Failure(404, "NotFoundException", "No route " + exchange.getRequestURI().getPath());
            }
            if (route.signedIn) {
                call.user = sessionUser(call);
                if (call.user == null) {
                    throw new Failure(401, NOT_AUTHORIZED, "Your session has ended, please sign in again");
                }
            }
            response = route.handler.handle(call);
            meta.addProperty("status", "OK");
            if (call.action != null) {
                meta.add("action", call.action);
            }
        } catch (Failure failure) {
            meta.addProperty("status", "FAILED");
            if (OUTDATED_VERSION.equals(failure.exception)) {
                meta.add("update", settings.update);
            }
            if (failure.action != null) {
                meta.add("action", failure.action);
            }
            response = failure.response;
            response.addProperty("exception", failure.exception);
            response.addProperty("message", failure.getMessage());
            // FooPetition reads the envelope whatever the status; ApiAccess only parses 200 and tells 401 / 405 apart
            status = call != null && call.petition ? 200 : failure.status;
        } catch (RuntimeException e) {
            e.printStackTrace();
            meta.addProperty("status", "FAILED");
            response = new JsonObject();
            response.addProperty("exception", "BadRequestException");
            response.addProperty("message", String.valueOf(e.getMessage()));
            status = call != null && call.petition ? 200 : 400;
        }
        JsonObject out = new JsonObject();
        out.add("meta", meta);
        out.add("response", response);
        if (call != null && call.topLevel) {
            meta.addProperty("status", "OK".equals(meta.get("status").getAsString()) ? "success" : "FAILED");
            out = response;
            out.add("meta", meta);
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        if (call != null && call.newSession != null) {
            exchange.getResponseHeaders().set("X-Session", call.newSession);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    // FooPetition sends appversion; the ApiAccess calls carry the version in x-agent ("android 9, mobile, maker model, 1.2.3, 2x")
    private void checkVersion(Call call) throws Failure {
        if (settings.minAppVersion == null) {
            return;
        }
        String version = call.str("appversion");
        if (version == null && call.header("x-agent") != null && call.header("x-agent").split(",").length > 3) {
            version = call.header("x-agent").split(",")[3].trim();
        }
        if (compareVersions(version, settings.minAppVersion) < 0) {
            throw new Failure(405, OUTDATED_VERSION, "Please update the app to continue");
        }
    }

    /** compares dotted versions number by number; a missing or unreadable version is lowest */
    static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.replaceAll("[^0-9.]", "").split("\\.");
        String[] right = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length && !left[i].isEmpty() ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length && !right[i].isEmpty() ? Integer.parseInt(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    /** an error reply: response.exception / response.message (+ extra response fields), HTTP status for ApiAccess */
    public static class Failure extends Exception {
        final int status;
        final String exception;
        final JsonObject response = new JsonObject();

        public Failure(int status, String exception, String message) {
            super(message);
            this.status = status;
            this.exception = exception;
        }

        JsonObject action;

        Failure with(String key, String value) {
            response.addProperty(key, value);
            return this;
        }

        /** the app shows the message to the user (meta.action, FooPetitionListener.handleAction) under the title */
        Failure tell(String title) {
            action = action(title, getMessage(), false);
            return this;
        }
    }

    /** a meta.action: a dialog with the title and message; back closes the screen once it is dismissed */
    static JsonObject action(String title, String message, boolean back) {
        JsonObject action = new JsonObject();
        action.addProperty("type", "dialog");
        action.addProperty("title", title);
        action.addProperty("message", message);
        action.addProperty("back", back);
        return action;
    }
}
