// Stand-in for the product's bot assistant (bot@messenger.example, the Bot tab's peer): a chat client (Smack) logged in
// on the chat server that answers each message a user sends it with a bot message, the JSON that BaseBotMessage reads in
// the customparameters' payload, built from the API stand-in's store for the domain the message names: the user's words
// are matched against the domain's features (their names) and the colleagues' names; the reply offers the feature's
// latest items, each with the route that serves it (or the colleague to chat with); the item the user picks gets a star
// rating question. Words that match nothing get the list of the features the bot knows. The route Bot/Reply (the
// messages' reply_url) keeps the choices (sendBotQuestionAnswer) and the star ratings (sendBotStarReview) the app sends.
// As the backend's chat client it also makes the discussion nodes of the seed's news items, events and entity profiles (their
// discussion_thread) on pubsub.messaging.example, with the title and the ray#custom JSON the app reads. It tells those
// going to an event the backend renamed or deleted (EventsApi.retitle, delete) with the bot message's events service.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class BotClient {

    public static final String JID = "bot@messenger.example";
    /** the items a reply offers at most */
    static final int LATEST = 3;

    private final ApiServer api;
    private final XMPPTCPConnection connection;
    /** the choices and star ratings the app sent (Bot/Reply), in order */
    private final List<JsonObject> replies = new ArrayList<>();
    /** user jid → the items the bot offered last */
    private final Map<String, JsonArray> offered = new HashMap<>();
    private int nextMessageId = 1;

    BotClient(ApiServer api, int port, Seed.Credentials credentials) throws Exception {
        this.api = api;
        api.route("v1/Bot/Reply", true, this::reply);
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(credentials.jid.split("@")[0], credentials.pwd).setServiceName("messenger.example")
                .setResource("standin").setHost("127.0.0.1").setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        connection.addAsyncStanzaListener(stanza -> answer((Message) stanza), MessageTypeFilter.CHAT);
        connection.connect().login();
        discussions();
    }

    private void discussions() throws Exception {
        PubSubManager pubsub = new PubSubManager(connection, "pubsub.messaging.example");
        for (String[] area : new String[][]{{"news", "items", "image_main"}, {"events", "events", "image_url"}, {"entities", null, "image_url"}}) {
            JsonElement seed = api.seedJson.get(area[0]);
            for (JsonElement element : area[1] == null ? seed.getAsJsonArray() : seed.getAsJsonObject().getAsJsonArray(area[1])) {
                JsonObject item = element.getAsJsonObject();
                if (!item.has("discussion_thread")) {
                    continue;
                }
                JsonObject custom = new JsonObject();
                custom.add("image_url", item.get(area[2]));
                custom.addProperty("admin_jid", JID);
                custom.addProperty("domain_id", item.get("domain_id").getAsString());
                custom.addProperty("feature_name", area[0]);
                custom.add("feature_entity_id", item.get("id"));
                ConfigureForm form = new ConfigureForm(DataForm.Type.submit);
                form.setTitle(item.get("title").getAsString());
                form.setAccessModel(AccessModel.open);
                form.setPublishModel(PublishModel.open);
                FormField field = new FormField("ray#custom");
                field.setType(FormField.Type.text_single);
                form.addField(field);
                form.setAnswer("ray#custom", custom.toString());
                try {
                    pubsub.createNode(item.getAsJsonObject("discussion_thread").get("node_name").getAsString(), form);
                } catch (XMPPException.XMPPErrorException e) {
                    if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                        throw e; // a node that exists already (from an earlier stand-in on this chat server) is kept
                    }
                }
            }
        }
    }

    /** the choices and ratings kept, each with user, domain_id, message_id, answers or stars, and the reply_params */
    public synchronized List<JsonObject> getReplies() {
        return new ArrayList<>(replies);
    }

    void disconnect() {
        connection.disconnect();
    }

    private synchronized JsonObject reply(Call call) throws ApiServer.Failure {
        JsonObject kept = call.params.deepCopy();
        kept.remove("client");
        kept.addProperty("user", call.user.email);
        kept.addProperty("domain_id", api.memberDomain(call).id);
        if (call.params.has("stars")) {
            int stars = Integer.parseInt(call.require("stars"));
            if (stars < 1 || stars > 5) {
                throw new ApiServer.Failure(400, "BadRequestException", "A rating is 1 to 5 stars");
            }
        } else if (!call.params.has("answers") || call.params.getAsJsonArray("answers").size() == 0) {
            throw new ApiServer.Failure(400, "BadRequestException", "answers is required");
        }
        replies.add(kept);
        return new JsonObject();
    }

    private synchronized void answer(Message message) {
        DefaultExtensionElement custom = message.getExtension("customparameters", "customnamespace");
        String from = message.getFrom().split("/")[0];
        Seed.User user = null;
        for (Seed.User each : api.users.values()) {
            user = each.chatCredentials.jid.equals(from) ? each : user;
        }
        if (user == null || message.getBody() == null || custom == null || "7".equals(custom.getValue("contenttype"))) {
            return; // not a user's message, or a star rating's echo (the rating comes by Bot/Reply)
        }
        String domainId = user.domains.contains(custom.getValue("domain")) ? custom.getValue("domain") : user.activeDomain;
        if (domainId == null) {
            return;
        }
        send(message.getFrom(), domainId, bot(user, api.domains.get(domainId), message.getBody().trim()));
    }

    /** tells the user going to the event that the backend changed it ("updated") or deleted it ("deleted"): the events service the app reads */
    synchronized void eventChanged(Seed.User user, JsonObject event, String status) {
        JsonObject flags = new JsonObject();
        flags.addProperty("status", status);
        flags.addProperty("event_id", event.get("id").getAsString());
        JsonObject service = new JsonObject();
        service.addProperty("name", "events");
        service.add("flags", flags);
        String domainId = event.get("domain_id").getAsString();
        JsonObject bot = message(api.domains.get(domainId), "\"" + event.get("title").getAsString() + "\" was " + status + ".", null);
        bot.add("services", new JsonArray());
        bot.getAsJsonArray("services").add(service);
        send(user.chatCredentials.jid, domainId, bot);
    }

    private void send(String to, String domainId, JsonObject bot) {
        Message reply = new Message(to, Message.Type.chat);
        reply.setBody(bot.get("text").getAsString());
        DefaultExtensionElement extension = new DefaultExtensionElement("customparameters", "customnamespace");
        extension.setValue("timestamp", String.valueOf(System.currentTimeMillis()));
        extension.setValue("nickname", "Ray");
        extension.setValue("contenttype", "0");
        extension.setValue("messageid", "bot-" + nextMessageId++);
        extension.setValue("domain", domainId);
        extension.setValue("payload", bot.toString());
        reply.addExtension(extension);
        try {
            connection.sendStanza(reply);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the bot message that answers the words */
    private JsonObject bot(Seed.User user, Seed.Domain domain, String text) {
        List<String> words = Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+"));
        for (JsonElement item : offered.getOrDefault(user.chatCredentials.jid, new JsonArray())) {
            if (item.getAsJsonObject().get("text").getAsString().equalsIgnoreCase(text)) {
                JsonObject params = new JsonObject();
                params.add("item", item.getAsJsonObject().get("params"));
                params.add("feature", item.getAsJsonObject().get("redirect_to"));
                JsonObject replies = replies(params);
                replies.addProperty("star_rating", 1);
                return message(domain, "How useful was \"" + text + "\"? Rate it.", replies);
            }
        }
        JsonArray known = new JsonArray();
        for (JsonElement element : domain.features) {
            JsonObject feature = element.getAsJsonObject().getAsJsonObject("feature");
            JsonElement customization = element.getAsJsonObject().get("customization");
            String family = feature.get("family").getAsString();
            String name = customization != null && customization.isJsonObject() && customization.getAsJsonObject().has("name")
                    ? customization.getAsJsonObject().get("name").getAsString()
                    : feature.get("feature_name").getAsString().replace('_', ' ');
            JsonArray items = items(family, domain.id);
            if (items == null) {
                continue;
            }
            JsonObject option = option(feature.get("id").getAsString(), name, null);
            known.add(option);
            for (String keyword : (name + " " + family.replace('_', ' ')).toLowerCase().split(" ")) {
                if (words.contains(keyword) || words.contains(keyword.replaceAll("s$", ""))) {
                    offered.put(user.chatCredentials.jid, items);
                    JsonObject replies = replies(new JsonObject());
                    replies.add("options", items);
                    String says = items.size() == 0 ? "There is nothing in " + name + " of " + domain.name + " yet."
                            : "The latest in " + name + " of " + domain.name + ":";
                    return message(domain, says, items.size() == 0 ? null : replies);
                }
            }
        }
        JsonArray colleagues = colleagues(user, domain.id, words);
        if (colleagues.size() > 0) {
            JsonObject replies = replies(new JsonObject());
            replies.add("options", colleagues);
            return message(domain, "Chat with a colleague of " + domain.name + ":", replies);
        }
        JsonObject replies = replies(new JsonObject());
        replies.add("options", known);
        StringBuilder names = new StringBuilder();
        for (JsonElement option : known) {
            names.append(names.length() > 0 ? ", " : "").append(option.getAsJsonObject().get("text").getAsString());
        }
        return message(domain, "Sorry, I didn't understand \"" + text + "\". In " + domain.name + " I can help with: "
                + names + ", or name a colleague to chat with.", replies);
    }

    private JsonObject message(Seed.Domain domain, String text, JsonObject replies) {
        JsonObject bot = new JsonObject();
        bot.addProperty("domain_id", domain.id);
        bot.addProperty("text", text);
        bot.addProperty("snoozable", 0);
        if (replies != null) {
            bot.add("replies", replies);
        }
        return bot;
    }

    private JsonObject replies(JsonObject params) {
        JsonObject replies = new JsonObject();
        replies.addProperty("max_choices", 1);
        replies.addProperty("reply_url", api.getBaseUrl() + "v1/Bot/Reply");
        replies.add("reply_params", params);
        return replies;
    }

    private static JsonObject option(String id, String text, String redirect) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("text", text);
        if (redirect != null) {
            option.addProperty("redirect_to", redirect);
            option.addProperty("verb", "GET");
        }
        return option;
    }

    /** the latest items of a feature family in the domain, as reply options with the route that serves each; null if the bot knows no such items */
    private JsonArray items(String family, String domainId) {
        String[] source;
        switch (family) {
            case "news": // seed key, list, date field, newest first, route, id parameter
                source = new String[]{"news", "items", "date", "desc", "v1/News/GetNewsItem", "entity_id"};
                break;
            case "events":
                source = new String[]{"events", "events", null, "asc", "v1/Events/GetEvent", "event_id"};
                break;
            case "polls_surveys":
                source = new String[]{"surveys", null, "active_from", "desc", "v1/Surveys/GetSurvey", "survey_id"};
                break;
            default:
                return null;
        }
        JsonElement seed = api.seedJson.get(source[0]);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : source[1] == null ? seed.getAsJsonArray() : seed.getAsJsonObject().getAsJsonArray(source[1])) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("domain_id").getAsString().equals(domainId) && !(item.has("closed") && item.get("closed").getAsInt() == 1)
                    && (source[2] != null || date(item, null) * 1000 > System.currentTimeMillis())) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Long.compare(date(a, source[2]), date(b, source[2])) * ("desc".equals(source[3]) ? -1 : 1));
        JsonArray options = new JsonArray();
        for (JsonObject item : found.subList(0, Math.min(LATEST, found.size()))) {
            JsonObject option = option(item.get("id").getAsString(), item.get("title").getAsString(), family);
            option.addProperty("url", api.getBaseUrl() + source[4]);
            JsonObject params = new JsonObject();
            params.addProperty("domain_id", domainId);
            params.add(source[5], item.get("id"));
            option.add("params", params);
            options.add(option);
        }
        return options;
    }

    /** the item's date field in epoch seconds; an event's first start */
    private static long date(JsonObject item, String field) {
        return NewsApi.seconds(field != null ? item.get(field).getAsString()
                : item.getAsJsonArray("occurrences").get(0).getAsJsonObject().get("start_time").getAsString());
    }

    /** the domain's other members named in the words, as chat options */
    private JsonArray colleagues(Seed.User user, String domainId, List<String> words) {
        JsonArray options = new JsonArray();
        for (Seed.User other : api.users.values()) {
            if (other != user && other.domains.contains(domainId) && named(words, other.profile.fname, other.profile.lname)) {
                options.add(chat(other.chatCredentials.jid, other.profile.fname + " " + other.profile.lname));
            }
        }
        for (Seed.Contact contact : api.contacts) {
            if (contact.domains.contains(domainId) && named(words, contact.fname, contact.lname)) {
                options.add(chat(contact.jid, contact.fname + " " + contact.lname));
            }
        }
        return options;
    }

    private static boolean named(List<String> words, String fname, String lname) {
        return words.contains(String.valueOf(fname).toLowerCase()) || words.contains(String.valueOf(lname).toLowerCase());
    }

    private static JsonObject chat(String jid, String name) {
        JsonObject option = option(jid, name, "chat");
        JsonObject params = new JsonObject();
        params.addProperty("jid", jid);
        option.add("params", params);
        return option;
    }
}
