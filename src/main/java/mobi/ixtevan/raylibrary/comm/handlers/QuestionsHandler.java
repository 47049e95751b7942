/*
 * Parses a survey response into a Survey object plus the list of its questions and optional
 * discussion thread details. The response-level string flags "is_started", "allow_answer",
 * "is_answered" and "display_answers" are copied onto the Survey. Each entry of the survey's
 * "questions" array becomes a Question, in array order. When a "discussion_thread" object is
 * present, its id, type and node name are stored, and the node name is also set on the Survey. The
 * getters are meant to be read after handleSuccess.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Question;
import mobi.ixtevan.raylibrary.object.Survey;

public class QuestionsHandler extends BaseHandler {

	private ArrayList<Question> mQuestions;
	/**
	 * Stays -1 when the response has no "discussion_thread" object, which lets callers tell that
	 * case apart from a real thread id.
	 */
	private int discussionId = -1;
    private int discussionType;
	private String nodeName;
	private int nbQuestions;
	private String title;
	private Survey surveyObject;
	private double average;
    private boolean isPoll;
    private boolean displayAnswer;


    @Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);

        // The survey object is read with the strict getter. The discussion thread uses the
        // optional accessor and is checked for null further down.
        JSONObject survey = this.response.getJSONObject("survey");
        JSONObject discussionThread = this.response.optJSONObject("discussion_thread");

        JSONArray questions = survey.optJSONArray("questions");
        // Each flag is true only for the exact string "1"; "0", "true" or a missing key all give
        // false.
        displayAnswer = this.response.optString("display_answers").equals("1");

        this.isPoll = this.response.optString("is_poll").equals("1");

        surveyObject = new Survey(survey);
        surveyObject.setStarted(this.response.optString("is_started").equals("1"));
        surveyObject.setAllowAnswer(this.response.optString("allow_answer").equals("1"));
        surveyObject.setAnswered(this.response.optString("is_answered").equals("1"));
        surveyObject.setDisplayAnswer(displayAnswer);

        title = survey.optString("title");

        JSONArray tabArray = questions;
        nbQuestions = tabArray.length();
        mQuestions = new ArrayList<Question>();
        JSONObject questionJson;
        Question question;
        for (int i = 0; i < nbQuestions; i++) {

            questionJson = tabArray.getJSONObject(i);
            question = new Question(questionJson);
            mQuestions.add(question);
        }

        // Without a thread, the id, type and node name keep their defaults: -1, 0 and null.
        if (discussionThread != null) {
            discussionId = discussionThread.optInt("id");
            discussionType = discussionThread.optInt("type");
            nodeName = discussionThread.optString("node_name");
        }


        // Runs after the thread block, so the Survey receives null as its node name when there is
        // no thread.
        surveyObject.setNodeName(nodeName);
    }


	public ArrayList<Question> getQuestions() {
		return mQuestions;
	}

	public int getDiscussionId() {
		return discussionId;
	}

    public int getDiscussionType() {
        return discussionType;
    }

	public String getNodeName() {
		return nodeName;
	}

	public String getTitle() {
		return title;
	}

	public Survey getSurveyObject() {
		return surveyObject;
	}

	public double getAverage() {
		return average;
	}

	public boolean isPoll() {
		return isPoll;
	}

	public boolean shouldDisplayAnswer() {
		return displayAnswer;
	}
}
