// Stand-in for the app's REST API, polls and surveys: the surveys of seed.json "surveys" per domain with their
// questions (1 text, 2 options, 3 stars), who has started them, the answers every user submitted (seeded ones too)
// and the results computed from all of them (option percentages, star average). Answered or closed ones are archived.
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SurveysApi {

    private final ApiServer api;
    private final JsonArray surveys;
    /** "surveyId/userId" of the started surveys */
    private final Set<String> started = new HashSet<>();
    /** survey id → user id → the answers submitted ([{question_id, answers[{option_id, value}]}]) */
    private final Map<String, Map<Integer, JsonArray>> answers = new LinkedHashMap<>();

    SurveysApi(ApiServer api) {
        this.api = api;
        surveys = api.seedJson.getAsJsonArray("surveys");
        for (JsonElement element : surveys) {
            JsonObject survey = element.getAsJsonObject();
            for (JsonElement response : survey.getAsJsonArray("responses")) {
                answers.computeIfAbsent(survey.get("id").getAsString(), id -> new LinkedHashMap<>())
                        .put(response.getAsJsonObject().get("user_id").getAsInt(), response.getAsJsonObject().getAsJsonArray("answers"));
            }
        }
        api.route("v1/Surveys/GetSurveys", true, call -> list(call, false));
        api.route("v1/Surveys/GetArchivedSurveys", true, call -> list(call, true));
        api.route("v1/Surveys/GetSurvey", true, call -> reply(survey(call, api.memberDomain(call).id), call.user));
        api.route("v1/Surveys/StartSurvey", true, this::startSurvey);
        api.route("v1/Surveys/SubmitSurvey", true, this::submitSurvey);
    }

    /** the answers the user submitted to the survey, null if none */
    public synchronized JsonArray getAnswers(String email, String surveyId) {
        return answers.getOrDefault(surveyId, new LinkedHashMap<>()).get(api.getUser(email).id);
    }

    public synchronized boolean isStarted(String email, String surveyId) {
        return started.contains(surveyId + "/" + api.getUser(email).id);
    }

    // open: not closed and not answered by the user; archived: the others
    private JsonObject list(Call call, boolean archived) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String search = call.str("search") == null ? "" : call.str("search").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonElement element : surveys) {
            JsonObject survey = element.getAsJsonObject();
            if (survey.get("domain_id").getAsString().equals(domainId) && archived == !open(survey, call.user)
                    && survey.get("title").getAsString().toLowerCase().contains(search)) {
                JsonObject reply = reply(survey, call.user);
                reply.add("domain_survey", JsonParser.parseString("{\"is_poll\": " + survey.get("is_poll") + "}"));
                list.add(reply);
            }
        }
        JsonObject response = new JsonObject();
        response.add("polls_surveys", list);
        response.addProperty("count", list.size());
        return response;
    }

    private JsonObject startSurvey(Call call) throws ApiServer.Failure {
        JsonObject survey = survey(call, api.memberDomain(call).id);
        if (!open(survey, call.user)) {
            throw new ApiServer.Failure(400, "SurveyClosedException", "This survey takes no more answers").tell(survey.get("title").getAsString());
        }
        started.add(survey.get("id").getAsString() + "/" + call.user.id);
        return new JsonObject();
    }

    // the answers of an open survey, each to one of its questions, the mandatory ones all there; replies with the results
    private JsonObject submitSurvey(Call call) throws ApiServer.Failure {
        JsonObject survey = survey(call, null);
        if (!call.user.domains.contains(survey.get("domain_id").getAsString()) || !open(survey, call.user)) {
            throw new ApiServer.Failure(400, "SurveyClosedException", "This survey takes no more answers").tell(survey.get("title").getAsString());
        }
        JsonArray given = call.params.get("answers").isJsonArray() ? call.params.getAsJsonArray("answers")
                : JsonParser.parseString(call.require("answers")).getAsJsonArray();
        Set<String> answered = new HashSet<>();
        for (JsonElement answer : given) {
            String questionId = answer.getAsJsonObject().get("question_id").getAsString();
            if (question(survey, questionId) == null) {
                throw new ApiServer.Failure(400, "BadRequestException", "No question " + questionId + " in this survey");
            }
            if (answer.getAsJsonObject().getAsJsonArray("answers").size() > 0) {
                answered.add(questionId);
            }
        }
        for (JsonElement question : survey.getAsJsonArray("questions")) {
            if (question.getAsJsonObject().get("mandatory").getAsInt() == 1 && !answered.contains(question.getAsJsonObject().get("id").getAsString())) {
                throw new ApiServer.Failure(400, "BadRequestException", "Please answer: " + question.getAsJsonObject().get("title").getAsString())
                        .tell(survey.get("title").getAsString());
            }
        }
        answers.computeIfAbsent(survey.get("id").getAsString(), id -> new LinkedHashMap<>()).put(call.user.id, given);
        return reply(survey, call.user);
    }

    private JsonObject survey(Call call, String domainId) throws ApiServer.Failure {
        for (JsonElement element : surveys) {
            JsonObject survey = element.getAsJsonObject();
            if (survey.get("id").getAsString().equals(call.require("survey_id"))
                    && (domainId == null || survey.get("domain_id").getAsString().equals(domainId))) {
                return survey;
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "This survey does not exist");
    }

    private static JsonObject question(JsonObject survey, String questionId) {
        for (JsonElement question : survey.getAsJsonArray("questions")) {
            if (question.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                return question.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean open(JsonObject survey, Seed.User user) {
        return survey.get("closed").getAsInt() == 0 && !answers.getOrDefault(survey.get("id").getAsString(), new LinkedHashMap<>()).containsKey(user.id);
    }

    /** the survey as the app reads it for the user (QuestionsHandler, and each row of PollsSurveysHandler), with the results once answered */
    private JsonObject reply(JsonObject survey, Seed.User user) {
        String id = survey.get("id").getAsString();
        boolean answered = answers.getOrDefault(id, new LinkedHashMap<>()).containsKey(user.id);
        JsonObject copy = survey.deepCopy();
        copy.remove("responses");
        copy.addProperty("active_from", NewsApi.seconds(survey.get("active_from").getAsString()));
        copy.addProperty("active_to", NewsApi.seconds(survey.get("active_to").getAsString()));
        for (JsonElement element : copy.getAsJsonArray("questions")) {
            results(id, element.getAsJsonObject());
        }
        JsonObject reply = new JsonObject();
        reply.add("survey", copy);
        reply.addProperty("is_poll", survey.get("is_poll").getAsInt());
        reply.addProperty("display_answers", answered && survey.get("display_answers").getAsInt() == 1 ? 1 : 0);
        reply.addProperty("is_answered", answered ? 1 : 0);
        reply.addProperty("is_started", started.contains(id + "/" + user.id) ? 1 : 0);
        reply.addProperty("is_closed", survey.get("closed").getAsInt());
        reply.addProperty("allow_answer", open(survey, user) ? 1 : 0);
        return reply;
    }

    /** the share of the respondents who chose each option (percentage), the stars' average (answers_values) */
    private void results(String surveyId, JsonObject question) {
        String questionId = question.get("id").getAsString();
        int respondents = 0;
        double stars = 0;
        Map<String, Integer> chosen = new LinkedHashMap<>();
        for (JsonArray given : answers.getOrDefault(surveyId, new LinkedHashMap<>()).values()) {
            for (JsonElement answer : given) {
                if (answer.getAsJsonObject().get("question_id").getAsString().equals(questionId)) {
                    respondents++;
                    for (JsonElement option : answer.getAsJsonObject().getAsJsonArray("answers")) {
                        JsonObject value = option.getAsJsonObject();
                        if (value.has("option_id")) {
                            chosen.merge(value.get("option_id").getAsString(), 1, Integer::sum);
                        } else if (question.get("type_id").getAsInt() == 3) {
                            stars += Double.parseDouble(value.get("value").getAsString());
                        }
                    }
                }
            }
        }
        for (JsonElement option : question.getAsJsonArray("options")) {
            int count = chosen.getOrDefault(option.getAsJsonObject().get("id").getAsString(), 0);
            option.getAsJsonObject().addProperty("percentage", respondents == 0 ? 0 : Math.round(100f * count / respondents));
        }
        JsonObject values = new JsonObject();
        values.addProperty("average", respondents == 0 ? 0 : stars / respondents);
        question.add("answers_values", values);
    }
}
