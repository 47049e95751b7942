// Stand-in for the app's REST API, directory: the corporate directory (paged, searched), the frequent numbers, the external
// links and the entity profiles of a domain (groups, mentors, classes, donation causes, entity features: any type), from
// the seed's "directory", "numbers", "external_links" and "entities", and the e-mails users send to a profile's contact.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DirectoryApi {

    private final ApiServer api;
    private final int pageSize;
    private final JsonArray corporateContacts;
    private final JsonArray numbers;
    private final JsonArray links;
    private final JsonArray entities;
    /** the e-mails sent to profiles: entity_id, to, from, is_community, subject, message */
    private final List<JsonObject> emails = new ArrayList<>();

    DirectoryApi(ApiServer api) {
        this.api = api;
        JsonObject directory = api.seedJson.getAsJsonObject("directory");
        pageSize = directory.get("page_size").getAsInt();
        corporateContacts = directory.getAsJsonArray("contacts");
        numbers = api.seedJson.getAsJsonArray("numbers");
        links = api.seedJson.getAsJsonArray("external_links");
        entities = api.seedJson.getAsJsonArray("entities");
        api.route("v1/Contacts/GetCorporateContacts", true, this::getCorporateContacts);
        api.route("v1/Contacts/GetNumbers", true, this::getNumbers);
        api.route("v1/ExternalApps/GetExternalApps", true, this::getExternalApps);
        api.route("v1/Entities/GetEntities", true, this::getEntities);
        api.route("v1/Entities/SendEmail", true, this::sendEmail);
    }

    /** the e-mails users sent to profiles, oldest first */
    public synchronized List<JsonObject> getSentEmails() {
        return new ArrayList<>(emails);
    }

    // the domain's entries whose name, position, company or tags hold the search, page by page
    private JsonObject getCorporateContacts(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        int page = call.str("page") == null ? 1 : Integer.parseInt(call.require("page"));
        if (page < 1) {
            throw new ApiServer.Failure(400, "BadRequestException", "page must be 1 or more");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : corporateContacts) {
            JsonObject contact = element.getAsJsonObject();
            StringBuilder words = new StringBuilder();
            for (String key : new String[]{"first_name", "last_name", "position"}) {
                words.append(text(contact, key)).append(' ');
            }
            words.append(text(contact.getAsJsonObject("company"), "name"));
            for (JsonElement tag : contact.getAsJsonArray("tags")) {
                words.append(' ').append(text(tag.getAsJsonObject(), "name"));
            }
            if (inDomain(contact, domainId) && matches(words.toString(), call.str("search"))) {
                found.add(contact);
            }
        }
        int lastPage = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            list.add(found.get(i));
        }
        JsonObject response = new JsonObject();
        response.add("contacts", list);
        response.addProperty("total", found.size());
        response.addProperty("current_page", page);
        response.addProperty("last_page", lastPage);
        response.addProperty("has_more", page < lastPage);
        return response;
    }

    private JsonObject getNumbers(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject response = new JsonObject();
        response.add("service", new JsonArray());
        response.add("emergency", new JsonArray());
        for (JsonElement element : numbers) {
            JsonObject number = element.getAsJsonObject();
            if (inDomain(number, domainId)) {
                response.getAsJsonArray(text(number, "kind")).add(number);
            }
        }
        return response;
    }

    private JsonObject getExternalApps(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (JsonElement element : links) {
            JsonObject link = element.getAsJsonObject();
            if (inDomain(link, domainId) && matches(text(link, "name"), call.str("search"))) {
                list.add(link);
            }
        }
        JsonObject response = new JsonObject();
        response.add("data", list);
        return response;
    }

    // the domain's profiles of the type whose title, name, bio or description hold the search; members as chat contacts
    private JsonObject getEntities(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String type = call.require("type");
        JsonArray list = new JsonArray();
        for (JsonElement element : entities) {
            JsonObject entity = element.getAsJsonObject();
            String words = text(entity, "title") + " " + text(entity, "name") + " " + text(entity, "bio") + " " + text(entity, "description");
            if (inDomain(entity, domainId) && type.equals(text(entity, "type")) && matches(words, call.str("search"))) {
                list.add(withMembers(entity));
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("count", list.size());
        response.add("entity_profiles", list);
        return response;
    }

    private JsonObject sendEmail(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject entity = null;
        for (JsonElement element : entities) {
            if (inDomain(element.getAsJsonObject(), domainId) && call.require("entity_id").equals(text(element.getAsJsonObject(), "id"))) {
                entity = element.getAsJsonObject();
            }
        }
        if (entity == null || text(entity, "focal_email").isEmpty()) {
            throw new ApiServer.Failure(404, "EntityNotFoundException", "This profile cannot be contacted").tell("Contact");
        }
        JsonObject email = new JsonObject();
        email.addProperty("entity_id", text(entity, "id"));
        email.addProperty("to", text(entity, "focal_email"));
        email.addProperty("from", call.user.email);
        email.addProperty("is_community", "1".equals(call.str("is_community")));
        email.addProperty("subject", call.require("subject"));
        email.addProperty("message", call.require("message"));
        emails.add(email);
        return new JsonObject();
    }

    /** the entity with its members (contact user ids in the seed) as the chat contacts object.chat.User reads */
    private JsonObject withMembers(JsonObject entity) {
        JsonObject copy = entity.deepCopy();
        JsonArray members = new JsonArray();
        if (entity.has("members")) {
            for (JsonElement id : entity.getAsJsonArray("members")) {
                for (Seed.Contact c : api.contacts) {
                    if (c.userId.equals(id.getAsString())) {
                        members.add(ApiServer.contact(c.userId, c.jid, c.email, c.fname, c.lname, c.phone, c.about, c.image, c.updatedAt, c.deletedAt));
                    }
                }
            }
        }
        copy.add("members", members);
        return copy;
    }

    private static boolean inDomain(JsonObject item, String domainId) {
        return domainId.equals(text(item, "domain_id"));
    }

    /** no search, or every word of it in the text (any case) */
    private static boolean matches(String text, String search) {
        if (search == null) {
            return true;
        }
        for (String word : search.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!text.toLowerCase(Locale.ROOT).contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
