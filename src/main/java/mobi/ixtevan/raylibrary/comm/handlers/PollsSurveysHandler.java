/*
 * Builds a Survey for each entry of the polls_surveys array in a successful response, sets its
 * status flags from that entry, and records the response's count.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Survey;

public class PollsSurveysHandler extends BaseHandler {

    private ArrayList<Survey> mPollsSurveys;
    private int count;
    private int nbPollsSurveys;

    public PollsSurveysHandler() {
        mPollsSurveys = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        JSONArray polls_surveys = response.optJSONArray("polls_surveys");
        nbPollsSurveys = polls_surveys.length();
        // The list is replaced on every success, so the one created in the constructor only serves
        // before the first response.
        mPollsSurveys = new ArrayList<>();
        for (int i = 0; i < nbPollsSurveys; i++) {
            JSONObject announcementObj = polls_surveys.getJSONObject(i);
            // Each entry wraps two objects: survey supplies the Survey itself, and domain_survey
            // supplies the poll flag.
            JSONObject surveyObj = announcementObj.optJSONObject("survey");

            JSONObject surveyObjDomain = announcementObj.optJSONObject("domain_survey");

            Survey survey = new Survey(surveyObj);
            // The status flags are integer values on the entry; only 1 maps to true, so 0 or 2
            // both give false.
            survey.setAnswered(announcementObj.optInt("is_answered") == 1);
            survey.setStarted(announcementObj.optInt("is_started") == 1);
            survey.setClosed(announcementObj.optInt("is_closed") == 1);
            survey.setAllowAnswer(announcementObj.optInt("allow_answer") == 1);
            survey.setPoll(surveyObjDomain.optInt("is_poll") == 1);

            mPollsSurveys.add(survey);
        }

        // Read from the top-level response, separately from nbPollsSurveys, which is the length of
        // the array parsed above.
        count = response.optInt("count");
    }

    public ArrayList<Survey> getPollsSurveys() {
        return mPollsSurveys;
    }

    public int getCount() {
        return count;
    }
}
