/*
 * Reads vote statistics for an answered question from a response.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

/**
 * Handler for Answer calls.
 */
public class AnswerHandler extends BaseHandler {
    private int totalVotes;
    private double average;

    public AnswerHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // The path result, questions, answers_value must exist or the chained getJSONObject calls
        // fail; inside it, total_votes and average use opt reads, so missing values fall back to
        // defaults instead of failing.
        JSONObject answersValueJO = this.response.getJSONObject("result").getJSONObject("questions").getJSONObject("answers_value");
        totalVotes = answersValueJO.optInt("total_votes");
        average = answersValueJO.optDouble("average");
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public double getAverage() {
        return average;
    }
}
