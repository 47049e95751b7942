// Stand-in for the app's REST API, profile and settings: the profile form (static fields + the profile fields with the
// user's values) and its update, the account data (GDPR) requests, the deletion of an account, and the logs the app submits.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ProfileApi {

    private final ApiServer api;
    /** "email domain_id" of each account data request, in order */
    private final List<String> accountDataRequests = new ArrayList<>();
    /** the lines of each Logs/Submit, in order */
    private final List<List<String>> submittedLogs = new ArrayList<>();

    ProfileApi(ApiServer api) {
        this.api = api;
        api.route("v1/Profile/GetDynamicFields", true, this::getDynamicFields);
        api.route("v1/Profile/UpdateProfile", true, this::updateProfile);
        api.route("v1/Users/RequestAccountData", true, this::requestAccountData);
        api.route("v1/Users/DeleteAccount", true, this::deleteAccount);
        api.route("v1/Logs/Submit", true, this::submitLogs);
    }

    public synchronized List<String> getAccountDataRequests() {
        return new ArrayList<>(accountDataRequests);
    }

    public synchronized List<List<String>> getSubmittedLogs() {
        return new ArrayList<>(submittedLogs);
    }

    /** the user's value of a profile field, null if none */
    public synchronized String getFieldValue(String email, String fieldId) {
        Seed.User user = api.getUser(email);
        JsonArray values = value(user, fieldId);
        return values == null || values.size() == 0 ? null : values.get(0).getAsString();
    }

    private JsonObject getDynamicFields(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        if (!String.valueOf(call.user.id).equals(call.require("user_id"))) {
            throw new ApiServer.Failure(403, "ForbiddenException", "This is not your profile");
        }
        JsonArray fields = new JsonArray();
        for (JsonElement element : settings().get("profile_fields").getAsJsonArray()) {
            JsonObject field = element.getAsJsonObject().deepCopy();
            JsonArray values = value(call.user, field.get("field_id").getAsString());
            if (values != null) {
                JsonArray multi = new JsonArray();
                for (JsonElement value : values) {
                    JsonObject single = new JsonObject();
                    single.add("value_field", value);
                    multi.add(single);
                }
                JsonObject value = new JsonObject();
                value.add("field_id", field.get("field_id"));
                value.add("multi_value", multi);
                field.add("value", value);
            }
            fields.add(field);
        }
        JsonObject response = new JsonObject();
        response.add("static_fields_config", settings().get("static_fields_config"));
        response.add("profile_fields", fields);
        return response;
    }

    private JsonObject updateProfile(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        for (JsonElement element : settings().get("static_fields_config").getAsJsonArray()) {
            JsonObject field = element.getAsJsonObject();
            String name = field.get("name").getAsString();
            if (field.get("is_required").getAsInt() == 1 && field.get("is_disabled").getAsInt() == 0
                    && (call.str(name) == null || call.str(name).trim().isEmpty())) {
                throw new ApiServer.Failure(400, "ValidationException", field.get("label_name").getAsString() + " is required").tell("Profile");
            }
        }
        Seed.Profile profile = call.user.profile;
        profile.fname = call.str("fname");
        profile.lname = call.str("lname");
        profile.phone = call.str("phone");
        profile.gender = call.str("gender");
        profile.about = call.str("about");
        profile.image = call.str("image");
        if (call.params.has("fields") && call.params.get("fields").isJsonArray()) {
            call.user.fields = call.params.getAsJsonArray("fields");
        }
        call.user.updatedAt = System.currentTimeMillis();
        return new JsonObject();
    }

    private synchronized JsonObject requestAccountData(Call call) throws ApiServer.Failure {
        accountDataRequests.add(call.user.email + " " + api.memberDomain(call).id);
        return new JsonObject();
    }

    // the account goes with its sessions: the app's next call meets NotAuthorizedException
    private JsonObject deleteAccount(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        if (!call.user.password.equals(call.require("password"))) {
            throw new ApiServer.Failure(400, "WrongPasswordException", "The password is wrong").tell("Delete my account");
        }
        api.deleteUser(call.user.email);
        return new JsonObject();
    }

    private synchronized JsonObject submitLogs(Call call) throws ApiServer.Failure {
        JsonElement logs = call.params.get("logs");
        if (logs == null || !logs.isJsonArray() || logs.getAsJsonArray().size() == 0) {
            throw new ApiServer.Failure(400, "BadRequestException", "logs is required").tell("Send logs");
        }
        List<String> lines = new ArrayList<>();
        for (JsonElement line : logs.getAsJsonArray()) {
            lines.add(line.getAsString());
        }
        submittedLogs.add(lines);
        return new JsonObject();
    }

    private JsonObject settings() {
        return api.seedJson.getAsJsonObject("settings");
    }

    /** the values the user gave the field (registration or profile update), null if none */
    private static JsonArray value(Seed.User user, String fieldId) {
        if (user == null || user.fields == null) {
            return null;
        }
        for (JsonElement element : user.fields) {
            JsonObject value = element.getAsJsonObject();
            if (value.has("field_id") && fieldId.equals(value.get("field_id").getAsString()) && value.has("value_field")) {
                return value.get("value_field").isJsonArray() ? value.getAsJsonArray("value_field") : null;
            }
        }
        return null;
    }
}
