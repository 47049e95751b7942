// Stand-in for the app's REST API, dynamic forms (v3 Forms/*): the forms of the domains' forms-family features, with
// their fields (seed.json "forms"), and the forms the users submit: their values, status and comments. Submissions
// missing a required field are refused; only the sender may edit a submission the form lets be edited. A form's
// receivers (user_id, receiver_as) receive the submissions made to it.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FormsApi {

    private static final int PAGE_SIZE = 10;

    private final ApiServer api;
    private final Map<String, JsonObject> forms = new LinkedHashMap<>();
    private final List<Submission> submissions = new ArrayList<>();

    FormsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("forms");
        for (JsonElement form : seed.getAsJsonArray("forms")) {
            forms.put(form.getAsJsonObject().get("id").getAsString(), form.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("submissions")) {
            JsonObject json = element.getAsJsonObject();
            Submission submission = new Submission();
            submission.id = submissions.size() + 1;
            submission.formId = json.get("form_id").getAsString();
            submission.userId = json.get("user_id").getAsInt();
            submission.status = json.get("status").getAsString();
            submission.time = System.currentTimeMillis() / 1000 - json.get("days_ago").getAsLong() * 86400;
            submission.values = json.getAsJsonArray("fields");
            submission.comments = json.getAsJsonArray("comments");
            submissions.add(submission);
        }
        api.route("v3/Forms/GetFormsByCategories", true, this::getFormsByCategories);
        api.route("v3/Forms/GetFieldsById", true, this::getFieldsById);
        api.route("v3/Forms/SubmitForm", true, this::submitForm);
        api.route("v3/Forms/GetSubmittedList", true, this::getSubmittedList);
        api.route("v3/Forms/GetSubmittedFormById", true, this::getSubmittedFormById);
        api.route("v3/Forms/SaveSubmittedForm", true, this::saveSubmittedForm);
        api.route("v3/Forms/AddComment", true, this::addComment);
    }

    /** the forms the user submitted, oldest first */
    public synchronized List<Submission> getSubmissions(String email) {
        List<Submission> list = new ArrayList<>();
        for (Submission submission : submissions) {
            if (submission.userId == api.getUser(email).id) {
                list.add(submission);
            }
        }
        return list;
    }

    // routes

    private JsonObject getFormsByCategories(Call call) throws ApiServer.Failure {
        JsonObject feature = feature(call);
        String search = call.str("search") == null ? "" : call.str("search").toLowerCase();
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject form : forms.values()) {
            if (form.get("feature_id").getAsString().equals(feature.get("id").getAsString())
                    && form.get("name").getAsString().toLowerCase().contains(search)) {
                groups.computeIfAbsent(form.get("category").getAsString(), name -> new JsonArray()).add(info(form));
            }
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("name", group.getKey());
            category.add("forms_info", group.getValue());
            categories.add(category);
        }
        JsonObject setting = feature.getAsJsonObject("setting");
        JsonObject response = new JsonObject();
        response.add("categories", categories);
        response.addProperty("count", mine(call, feature, false, false).size());
        // true or false: CategoriesHandler reads it with optBoolean, which takes no 1
        boolean receiver = false;
        for (JsonObject form : forms.values()) {
            receiver |= form.get("feature_id").equals(feature.get("id")) && receiverAs(form, call.user) >= 0;
        }
        response.addProperty("has_receiver", receiver);
        response.add("next_view_title", setting.get("next_view_title"));
        response.add("no_content_text", setting.get("no_content_text"));
        return response;
    }

    private JsonObject getFieldsById(Call call) throws ApiServer.Failure {
        JsonObject form = form(call, call.require("form_id"));
        JsonObject json = info(form);
        json.add("fields", form.get("fields"));
        JsonObject response = new JsonObject();
        response.add("form", json);
        return response;
    }

    private JsonObject submitForm(Call call) throws ApiServer.Failure {
        JsonObject form = form(call, call.require("form_id"));
        Submission submission = new Submission();
        submission.id = submissions.size() + 1;
        submission.formId = form.get("id").getAsString();
        submission.userId = call.user.id;
        submission.status = "Submitted";
        submission.time = System.currentTimeMillis() / 1000;
        submission.values = values(call, form);
        submission.comments = new JsonArray();
        submissions.add(submission);
        return new JsonObject();
    }

    private JsonObject getSubmittedList(Call call) throws ApiServer.Failure {
        JsonObject feature = feature(call);
        String search = call.str("search") == null ? "" : call.str("search").toLowerCase();
        int page = call.str("page") == null ? 1 : Integer.parseInt(call.str("page"));
        List<Submission> list = new ArrayList<>();
        for (Submission submission : mine(call, feature, "1".equals(call.str("archived")), "1".equals(call.str("received")))) {
            if (forms.get(submission.formId).get("name").getAsString().toLowerCase().contains(search)) {
                list.add(0, submission);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            data.add(json(list.get(i), call));
        }
        JsonObject setting = feature.getAsJsonObject("setting");
        JsonObject response = new JsonObject();
        response.add("submit_data", data);
        response.addProperty("current_page", page);
        response.addProperty("has_more", list.size() > page * PAGE_SIZE);
        response.add("archived_view_title", setting.get("next_view_title_archived"));
        response.add("archived_no_content_text", setting.get("no_content_text_archived"));
        response.add("category_label_name", setting.get("category_name"));
        return response;
    }

    // the submitted form with each field's configuration and value
    private JsonObject getSubmittedFormById(Call call) throws ApiServer.Failure {
        Submission submission = own(call);
        JsonObject form = forms.get(submission.formId);
        JsonArray fields = new JsonArray();
        for (JsonElement field : form.getAsJsonArray("fields")) {
            JsonArray multiValue = new JsonArray();
            for (String value : valueOf(submission, field.getAsJsonObject().get("field_id").getAsString())) {
                JsonObject single = new JsonObject();
                single.addProperty("value_field", value);
                multiValue.add(single);
            }
            JsonObject entry = new JsonObject();
            entry.add("field_id", field.getAsJsonObject().get("field_id"));
            entry.add("configuration_info", field);
            entry.add("multi_value", multiValue);
            fields.add(entry);
        }
        JsonObject json = json(submission, call);
        JsonObject formJson = info(form);
        formJson.add("fields", fields);
        json.add("form", formJson);
        json.add("global_comment", submission.comments);
        JsonObject response = new JsonObject();
        response.add("submitted_form", json);
        return response;
    }

    private JsonObject saveSubmittedForm(Call call) throws ApiServer.Failure {
        Submission submission = own(call);
        JsonObject form = forms.get(submission.formId);
        if (form.get("can_edit").getAsInt() != 1) {
            throw new ApiServer.Failure(403, "NotEditableException", "This form cannot be edited anymore").tell("Form");
        }
        submission.values = values(call, form);
        return new JsonObject();
    }

    private JsonObject addComment(Call call) throws ApiServer.Failure {
        Submission submission = own(call);
        JsonArray attachments = new JsonArray();
        byte[] file = call.files.get("attachment");
        if (file != null) {
            String name = call.fileNames.get("attachment");
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", "c" + submission.comments.size());
            attachment.addProperty("attach_url", api.media.store(name, file));
            attachment.addProperty("attach_type", "image");
            attachment.addProperty("attach_name", name);
            JsonObject item = new JsonObject();
            item.add("attachment", attachment);
            attachments.add(item);
        }
        String text = call.str("comment") == null ? "" : call.str("comment").trim();
        if (text.isEmpty() && attachments.size() == 0) {
            throw new ApiServer.Failure(400, "BadRequestException", "Write a comment or attach a picture").tell("Comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment", text);
        comment.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
        comment.addProperty("user_id", call.user.id);
        comment.addProperty("name_user", name(call.user));
        comment.add("attachments", attachments);
        submission.comments.add(comment);
        JsonObject response = new JsonObject();
        response.add("form_comment", comment);
        return response;
    }

    // store helpers

    /** the forms-family feature of feature_id in the member's domain_id */
    private JsonObject feature(Call call) throws ApiServer.Failure {
        Seed.Domain domain = api.memberDomain(call);
        for (JsonElement item : domain.features) {
            JsonObject feature = item.getAsJsonObject().getAsJsonObject("feature");
            if (feature.get("id").getAsString().equals(call.require("feature_id")) && "forms".equals(feature.get("family").getAsString())) {
                return feature;
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "No such feature");
    }

    private JsonObject form(Call call, String id) throws ApiServer.Failure {
        JsonObject feature = feature(call);
        JsonObject form = forms.get(id);
        if (form == null || !form.get("feature_id").getAsString().equals(feature.get("id").getAsString())) {
            throw new ApiServer.Failure(404, "NotFoundException", "No such form");
        }
        return form;
    }

    /** the user's submission of form_id (the list gives a submission's id as form_id) or submitted_id; one sent to him with inbox 1 */
    private Submission own(Call call) throws ApiServer.Failure {
        JsonObject feature = feature(call);
        String id = call.str("submitted_id") != null ? call.str("submitted_id") : call.require("form_id");
        for (Submission submission : mine(call, feature, null, "1".equals(call.str("inbox")))) {
            if (String.valueOf(submission.id).equals(id)) {
                return submission;
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "No such submitted form of yours");
    }

    /** the user's submissions of the feature's forms, or those he receives; archived (closed) ones, open ones, or both (null) */
    private List<Submission> mine(Call call, JsonObject feature, Boolean archived, boolean received) {
        List<Submission> list = new ArrayList<>();
        for (Submission submission : submissions) {
            if ((received ? receiverAs(forms.get(submission.formId), call.user) >= 0 : submission.userId == call.user.id)
                    && forms.get(submission.formId).get("feature_id").equals(feature.get("id"))
                    && (archived == null || archived == "Closed".equals(submission.status))) {
                list.add(submission);
            }
        }
        return list;
    }

    /** the fields' values sent (field_id, value_field[]), each required field of the form holding a value */
    private static JsonArray values(Call call, JsonObject form) throws ApiServer.Failure {
        JsonArray sent = call.params.get("fields") != null && call.params.get("fields").isJsonArray() ? call.params.getAsJsonArray("fields") : new JsonArray();
        for (JsonElement field : form.getAsJsonArray("fields")) {
            JsonObject config = field.getAsJsonObject();
            boolean filled = false;
            for (JsonElement value : sent) {
                if (value.getAsJsonObject().get("field_id").getAsString().equals(config.get("field_id").getAsString())) {
                    for (JsonElement single : value.getAsJsonObject().getAsJsonArray("value_field")) {
                        filled |= !single.getAsString().trim().isEmpty();
                    }
                }
            }
            if (config.has("field_required") && config.get("field_required").getAsInt() == 1 && !filled) {
                throw new ApiServer.Failure(400, "BadRequestException", config.get("display_name").getAsString() + " is required").tell("Form");
            }
        }
        return sent;
    }

    /** how the user receives the form's submissions (receiver_as); -1 when he is not one of its receivers */
    private static int receiverAs(JsonObject form, Seed.User user) {
        for (JsonElement receiver : form.has("receivers") ? form.getAsJsonArray("receivers") : new JsonArray()) {
            if (receiver.getAsJsonObject().get("user_id").getAsInt() == user.id) {
                return receiver.getAsJsonObject().get("receiver_as").getAsInt();
            }
        }
        return -1;
    }

    private static List<String> valueOf(Submission submission, String fieldId) {
        List<String> values = new ArrayList<>();
        for (JsonElement value : submission.values) {
            if (value.getAsJsonObject().get("field_id").getAsString().equals(fieldId)) {
                for (JsonElement single : value.getAsJsonObject().getAsJsonArray("value_field")) {
                    values.add(single.getAsString());
                }
            }
        }
        return values;
    }

    private static JsonObject info(JsonObject form) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "feature_id", "name", "description", "image_url", "category_id"}) {
            info.add(key, form.get(key));
        }
        info.addProperty("feature_name", form.get("feature_name").getAsString());
        return info;
    }

    private JsonObject json(Submission submission, Call call) {
        JsonObject form = forms.get(submission.formId);
        JsonObject json = new JsonObject();
        json.addProperty("id", submission.id);
        json.addProperty("task_time", String.valueOf(submission.time));
        json.addProperty("task_title", form.get("name").getAsString());
        json.addProperty("status", submission.status);
        json.addProperty("user_id", submission.userId);
        json.addProperty("name_user", name(api.users.values().stream().filter(user -> user.id == submission.userId).findFirst().get()));
        json.addProperty("receiver_as", Math.max(receiverAs(form, call.user), 0));
        json.addProperty("category_name", form.get("category").getAsString());
        json.addProperty("can_edit", submission.userId == call.user.id && form.get("can_edit").getAsInt() == 1 && !"Closed".equals(submission.status) ? 1 : 0);
        return json;
    }

    private static String name(Seed.User user) {
        return (user.profile.fname + " " + user.profile.lname).trim();
    }

    /** a form a user submitted */
    public static class Submission {
        public int id;
        public String formId;
        public int userId;
        public String status;
        public long time;
        /** [{field_id, value_field[]}] as the app sends them */
        public JsonArray values;
        public JsonArray comments;
    }
}
