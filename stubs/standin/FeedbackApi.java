// Stand-in for the app's REST API, suggestion box: a domain's feedback types (each with the users who receive it), the
// messages users send (anonymously where the domain allows it) and the received list of a recipient, from the seed's
// "feedback"; and the files of the seed's home highlight cards, served like the uploads of MediaApi.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FeedbackApi {

    private final ApiServer api;
    private final JsonArray types;
    private final JsonArray anonymousDomains;
    /** sent messages: id, domain_id, type_id, user_id_from (0 = anonymous), subject, message, message_date (seconds) */
    private final List<JsonObject> messages = new ArrayList<>();

    FeedbackApi(ApiServer api) {
        this.api = api;
        JsonObject feedback = api.seedJson.getAsJsonObject("feedback");
        types = feedback.getAsJsonArray("types");
        anonymousDomains = feedback.getAsJsonArray("anonymous_domains");
        for (JsonElement message : feedback.getAsJsonArray("messages")) {
            messages.add(message.getAsJsonObject());
        }
        for (Seed.Domain domain : api.domains.values()) {
            for (JsonElement category : domain.categories) {
                JsonArray cards = category.getAsJsonObject().getAsJsonArray("cards");
                for (int i = 0; cards != null && i < cards.size(); i++) {
                    for (JsonElement attachment : cards.get(i).getAsJsonObject().getAsJsonArray("attachments")) {
                        serve(attachment.getAsJsonObject());
                    }
                }
            }
        }
        api.route("v1/Feedback/GetFeedbackTypes", true, this::getFeedbackTypes);
        api.route("v1/Feedback/SendMessage", true, this::sendMessage);
        api.route("v1/Feedback/GetReceivedMessages", true, this::getReceivedMessages);
    }

    /** the messages sent so far, oldest first */
    public synchronized List<JsonObject> getMessages() {
        return new ArrayList<>(messages);
    }

    /** serves the file of a seed card's attachment (its text, or its bytes in base64) like an upload, at its attach_url */
    private void serve(JsonObject attachment) {
        byte[] bytes = attachment.has("base64") ? Base64.getDecoder().decode(attachment.remove("base64").getAsString())
                : attachment.remove("text").getAsString().getBytes(StandardCharsets.UTF_8);
        attachment.addProperty("attach_url", api.media.store(attachment.get("attach_name").getAsString(), bytes));
    }

    private JsonObject getFeedbackTypes(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (JsonObject type : types(domainId)) {
            JsonObject item = new JsonObject();
            item.add("id", type.get("id"));
            item.add("type_name", type.get("type_name"));
            list.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("feedback_type", list);
        response.addProperty("receive_count", received(call, domainId).size());
        response.addProperty("show_anonymous_submissions", anonymousAllowed(domainId) ? 1 : 0);
        return response;
    }

    private JsonObject sendMessage(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject type = null;
        for (JsonObject candidate : types(domainId)) {
            if (candidate.get("id").getAsString().equals(call.require("type_id"))) {
                type = candidate;
            }
        }
        if (type == null) {
            throw new ApiServer.Failure(404, "FeedbackTypeNotFoundException", "Please choose a type of suggestion").tell("Suggestion box");
        }
        boolean anonymous = "1".equals(call.str("is_anonymous"));
        if (anonymous && !anonymousAllowed(domainId)) {
            throw new ApiServer.Failure(400, "AnonymousNotAllowedException", "This community does not take anonymous suggestions").tell("Suggestion box");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", messages.size() + 1);
        message.addProperty("domain_id", domainId);
        message.add("type_id", type.get("id"));
        message.addProperty("user_id_from", anonymous ? 0 : call.user.id);
        message.addProperty("subject", call.require("subject"));
        message.addProperty("message", call.require("message"));
        message.addProperty("message_date", System.currentTimeMillis() / 1000);
        messages.add(message);
        JsonObject response = new JsonObject();
        response.add("feedback_message", message);
        return response;
    }

    // the messages of the domain's types that the user receives, newest first
    private JsonObject getReceivedMessages(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        List<JsonObject> received = received(call, domainId);
        if (received.isEmpty()) {
            throw new ApiServer.Failure(403, "NotRecipientException", "You do not receive the suggestions of this community").tell("Suggestion box");
        }
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject message = messages.get(i);
            for (JsonObject type : received) {
                if (message.get("domain_id").getAsString().equals(domainId) && message.get("type_id").equals(type.get("id"))) {
                    JsonObject item = message.deepCopy();
                    item.add("type_name", type.get("type_name"));
                    item.addProperty("from_user", sender(message.get("user_id_from").getAsInt()));
                    item.addProperty("state", 0);
                    list.add(item);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("receive_message", list);
        return response;
    }

    private List<JsonObject> types(String domainId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement type : types) {
            if (type.getAsJsonObject().get("domain_id").getAsString().equals(domainId)) {
                list.add(type.getAsJsonObject());
            }
        }
        return list;
    }

    /** the domain's types the signed-in user receives */
    private List<JsonObject> received(Call call, String domainId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject type : types(domainId)) {
            for (JsonElement recipient : type.getAsJsonArray("recipients")) {
                if (recipient.getAsString().equalsIgnoreCase(call.user.email)) {
                    list.add(type);
                }
            }
        }
        return list;
    }

    private boolean anonymousAllowed(String domainId) {
        for (JsonElement id : anonymousDomains) {
            if (id.getAsString().equals(domainId)) {
                return true;
            }
        }
        return false;
    }

    /** the sender's full name; "" for an anonymous message (the app shows "Anonymous") */
    private String sender(int userId) {
        for (Seed.User user : api.users.values()) {
            if (user.id == userId) {
                return (user.profile.fname + " " + user.profile.lname).trim();
            }
        }
        return "";
    }
}
