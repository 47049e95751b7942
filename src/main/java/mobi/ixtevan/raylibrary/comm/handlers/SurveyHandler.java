/*
 * Builds a Survey from the response's "survey" object and marks it as a poll when "is_poll" is 1.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Survey;

public class SurveyHandler extends BaseHandler {

    Survey survey;


	@Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);
		JSONObject jsonSurvey = this.response.optJSONObject("survey");

        survey = new Survey(jsonSurvey);

        // Compares "is_poll" as an integer equal to 1, whereas QuestionsHandler compares the same
        // key as the string "1".
        survey.setPoll(this.response.optInt("is_poll") == 1);
	}


	public Survey getSurvey() {
		return survey;
	}
}
