/*
 * Shows the intro of one survey or poll, first from a Survey taken from the intent or the active
 * domain's cache, then refreshed from the server. getSurvey's callback copies the server state
 * onto the shared survey object and saves it with Domain.addOrUpdateSurvey. It also adds extras to
 * the single intent for SurveyQuestionsActivity and sets the next button's label and visibility.
 * The next button either asks the server to start the survey and then opens the questions, or
 * opens them directly; each path finishes this activity.
 */
package mobi.ixtevan.raylibrary.activity.polls_surveys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.QuestionsHandler;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Survey;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.ui.ImageView;

import org.json.JSONException;

public class SurveyIntroActivity extends DardashaActivity {
    private static final String TAG = "SurveyIntroActivity";

    private ImageView surveyImage;
    private FFTextView surveyDate;
    private FFTextView surveyTitle;
    private FFTextView surveyDescription;
    private LinearLayout joinDiscussion;
    private FFButton nextButton;

    private RayBaseActivity activity = this;

    private String surveyId;
    private String headerTitle = "";

    private Intent intent;
    private String nodeName;
    private JSONObject answersValue;
    private Survey survey;

    private boolean isStarted;
    private boolean allowAnswer;
    private boolean displayAnswer;

    private boolean isAnswered;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // An "id" extra looks the survey up in the active domain's map by its string key. A
        // "survey" extra is read afterwards, so it wins when both are present.
        if (getIntent().hasExtra("id")) {
            surveyId = "" + getIntent().getIntExtra("id", 0);
            survey = DomainManager.getActiveDomain().getSurveysMap().get("" + surveyId);
            headerTitle = getString(R.string.polls_and_surveys);
        }
        if (getIntent().hasExtra("survey")) {
            survey = (Survey) getIntent().getSerializableExtra("survey");
            surveyId = "" + survey.getId();
            headerTitle = getString(R.string.polls_and_surveys);
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_survey_intro;
    }

    @Override
    public String getGANAme() {
        return "Poll Details";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(headerTitle, RayToolbar.Type.SUB, true);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        surveyImage = findViewById(R.id.survey_image);
        surveyDate = findViewById(R.id.date);
        surveyTitle = findViewById(R.id.survey_title);
        surveyDescription = findViewById(R.id.survey_description);
        joinDiscussion = findViewById(R.id.layout_join);
        nextButton = findViewById(R.id.btn_next);

        surveyTitle.setText(survey.getTitle());
        surveyImage.setImageUrl(survey.getImageUrl());

        // activeFrom is in seconds and is multiplied by 1000 to give milliseconds before
        // formatting.
        surveyDate.setText(S.utils.getNewsDate(Long.parseLong(survey.getActiveFrom() + "") * 1000 + "", mContext));

        // These flags come from the local copy until getSurvey's callback replaces them with
        // server values.
        isAnswered = survey.isAnswered();
        isStarted = survey.isStarted();
        allowAnswer = survey.allowAnswer();
        // The intent is built once and gets its node_name, show_results and average extras later
        // in the fetch callback. A tap before the fetch returns launches it without them.
        intent = new Intent(this, SurveyQuestionsActivity.class);
        intent.putExtra("header_title", headerTitle);
        intent.putExtra("id", survey.getId());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a survey that is not started and still allows answers is started on the
                // server first; otherwise, for continue or show results, the questions screen
                // opens directly.
                if (!isStarted && allowAnswer)
                    startSurvey();
                else {
                    startActivity(intent);
                    finish();
                }
            }
        });

        joinDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nodeName stays null until the fetch callback sets it.
                App.joinDiscussion(activity, nodeName, mContext, false);
            }
        });

        getSurvey();
    }

    private void getSurvey() {
        Petition.getSurveysByID(mContext, DomainManager.getActiveDomainId(), surveyId)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object result, boolean cached) {
                        // The fetch result is a QuestionsHandler, and its survey object is the
                        // source of the refreshed flags and description.
                        QuestionsHandler h = (QuestionsHandler) result;
                        isAnswered = h.getSurveyObject().isAnswered();
                        isStarted = h.getSurveyObject().isStarted();
                        allowAnswer = h.getSurveyObject().allowAnswer();
                        displayAnswer = h.getSurveyObject().shouldDisplayAnswer();
                        survey.setQuestions(h.getQuestions());
                        survey.setTitle(h.getTitle());
                        survey.setAnswered(isAnswered);
                        survey.setStarted(isStarted);
                        survey.setAllowAnswer(allowAnswer);
                        survey.setAnsweredCount(survey.getAnsweredCount());
                        survey.setDiscussionId(h.getDiscussionId());
                        survey.setNodeName(h.getNodeName());
                        nodeName = h.getNodeName();
                        intent.putExtra("node_name", h.getNodeName());
                        // An average is passed only when results are shown, the handler is a poll
                        // and its first question's type id is 3. In that case it is read as
                        // "average" from that question's answers-value JSON.
                        if (displayAnswer && h.isPoll() && h.getQuestions().get(0).getTypeId() == 3) {
                            try {
                                answersValue = new JSONObject(h.getQuestions().get(0).getAnswersValue());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Double avg = answersValue.optDouble("average");
                            intent.putExtra("average", avg);
                        }

                        try {
                            // The stored answers are parsed into a JSONArray; a parse failure is
                            // only printed and leaves them unset.
                            survey.setAnswers(new JSONArray(survey.getAnswers()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        survey.setNodeName(h.getNodeName());

                        // Label order: show results first, then continue if started and
                        // answerable, then start if answerable, else the button is hidden. For
                        // example, started with answers allowed but results not displayed gives
                        // "continue".
                        if (displayAnswer) {
                            nextButton.setText(getString(R.string.show_results));
                            nextButton.setVisibility(View.VISIBLE);
                        } else if (isStarted && allowAnswer) {
                            nextButton.setText(getString(R.string.verb__continue));
                            nextButton.setVisibility(View.VISIBLE);
                        } else if (allowAnswer) {
                            nextButton.setText(getString(R.string.start));
                            nextButton.setVisibility(View.VISIBLE);
                        } else nextButton.setVisibility(View.GONE);

                        // Saving the updated survey keeps the domain's stored copy in line with
                        // the server response.
                        Domain.addOrUpdateSurvey(survey);
                        intent.putExtra("id", survey.getId());
                        intent.putExtra("show_results", displayAnswer);

                        // Any discussion id of 0 or more shows the join layout; -1 hides it.
                        joinDiscussion.setVisibility(survey.getDiscussionId() > -1 ? View.VISIBLE : View.GONE);

                        surveyDescription.setText(h.getSurveyObject().getDescription());
                    }
                })
                .run();
    }

    private void startSurvey() {
        // Runs only on the start path; the questions screen opens and this activity finishes only
        // after the server call succeeds.
        Petition.startSurvey(mContext, DomainManager.getActiveDomainId(), surveyId)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object result, boolean cached) {
                        Log.i(TAG, "Survey started");
                        startActivity(intent);
                        finish();
                    }
                })
                .run();

    }
}
