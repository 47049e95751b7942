/*
 * Runs one survey or poll from the active domain as a sequence of screens, one question at a time,
 * then sends the answers. preGUI reads the intent extras. GUI binds the views and looks up the
 * survey by id. getSurveyQuestions then shows the first unanswered question through
 * toNextQuestion. Each tap of the next button turns the visible input into an Answer, checks the
 * mandatory rule and either advances or calls submitAnswers. submitAnswers merges the stored
 * partial answers with this session's answers through collectAnswers. On success it either shows
 * poll results in place or broadcasts and opens the completion screen. The static maxChoices is
 * set per question by toNextQuestion and read by both item click listeners.
 */
package mobi.ixtevan.raylibrary.activity.polls_surveys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.PollsAnswersAdapter;
import mobi.ixtevan.raylibrary.adapter.SurveyAnswersAdapter;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.QuestionsHandler;
import mobi.ixtevan.raylibrary.object.Answer;
import mobi.ixtevan.raylibrary.object.AnswerOption;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Question;
import mobi.ixtevan.raylibrary.object.Survey;
import mobi.ixtevan.raylibrary.object.SurveyOption;
import mobi.ixtevan.raylibrary.utils.StepProgressBar;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.StarsDisplay;
import mobi.ixtevan.raylibrary.view.StarsView;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;

public class SurveyQuestionsActivity extends DardashaActivity {

    /**
     * Static, so it is shared by every instance of this activity. It holds the current question's
     * getMaxChoices, and the item listeners treat any value below 2 as single selection.
     */
    public static int maxChoices;
    private String surveyId;
    private String surveyOptionsType;
    private String nodeName;
    private FFTextView title;
    private StepProgressBar progressBar;
    private FFButton nextButton;
    private FFEditText messageEdit;
    private ListView answersList;
    private StarsView starRating;
    private GridView answersGridView;
    private SurveyAnswersAdapter answersAdapter;
    private PollsAnswersAdapter gridAdapter;
    /**
     * Index into questions of the question on screen. It starts at the survey's answered count, so
     * a resumed survey skips the questions already answered.
     */
    private int currentQuestion;
    private int answeredCount;
    /**
     * Stays true until a next click builds an Answer from non-empty input. checkMandatory reads
     * it, and it is set back to true after each advance.
     */
    private boolean requiredFieldEmpty;
    /**
     * One list backs both adapters. toNextQuestion and updateOptions clear and refill it in place,
     * so the adapters only need notifyDataSetChanged.
     */
    private ArrayList<SurveyOption> options;
    private Survey currentSurvey;
    /**
     * Holds only the answers given since this activity opened. collectAnswers appends them to the
     * answers already stored on the survey.
     */
    private ArrayList<Answer> answers = new ArrayList<>();
    private JSONArray answersArray;
    private ArrayList<Question> questions = new ArrayList<>();
    private View.OnClickListener nextListener;
    private RayBaseActivity activity = this;
    /**
     * Counts mandatory checks that failed since the last pass and is reset to 0 when a check
     * passes. Answers are submitted only while it is 0.
     */
    private int mendatoryQuestions;
    /**
     * Once true, a next click finishes the activity and a back press skips saving partial answers.
     */
    private boolean resultsShown;
    private boolean showResults;
    private StarsDisplay starsDisplay;
    private FFTextView averageField;
    private double average;
    private RelativeLayout joinDiscussion;
    private View separator;
    private String headerTitle;
    private JSONObject answersValue;
    private JSONArray optionsJSON;

    public SurveyQuestionsActivity() {
        requiredFieldEmpty = true;
    }


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The int extra is turned into the string key used for the surveys map, so a missing extra
        // gives the key "0".
        surveyId = getIntent().getIntExtra("id", 0) + "";
        headerTitle = getString(R.string.polls_and_surveys);
        showResults = getIntent().getBooleanExtra("show_results", false);
        nodeName = getIntent().getStringExtra("node_name");
        // Without this extra, average stays 0 and GUI skips the average display.
        if (getIntent().hasExtra("average")) {
            average = getIntent().getDoubleExtra("average", 0);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        title = (FFTextView) findViewById(R.id.textView_question);
        nextButton = (FFButton) findViewById(R.id.btn_next);
        answersList = (ListView) findViewById(R.id.listView_answers);
        progressBar = (StepProgressBar) findViewById(R.id.progressbar_survey);
        messageEdit = (FFEditText) findViewById(R.id.editText_message);
        starRating = (StarsView) findViewById(R.id.starsView);
        starsDisplay = (StarsDisplay) findViewById(R.id.starsDisplay);
        joinDiscussion = (RelativeLayout) findViewById(R.id.footer);
        separator = findViewById(R.id.separator);
        answersGridView = (GridView) findViewById(R.id.gridView_answers);
        averageField = (FFTextView) findViewById(R.id.textView_average);
        // Every later step in GUI reads currentSurvey, so the id must be present in the active
        // domain's map.
        currentSurvey = DomainManager.getActiveDomain().getSurveysMap().get(surveyId);
        joinDiscussion.setVisibility(currentSurvey.getDiscussionId() > -1 ? View.VISIBLE : View.GONE);
        answeredCount = currentSurvey.getAnsweredCount();
        // Both start at the stored count. For example, with 2 of 5 answered, currentQuestion is 2
        // and the third question is shown.
        currentQuestion = currentSurvey.getAnsweredCount();
        // The next button reads the star value itself, so the stars view's own submit button is
        // hidden.
        starRating.hideSubmitButton = true;
        starRating.activate();
        options = new ArrayList<>();
        answersAdapter = new SurveyAnswersAdapter(mContext, options, showResults);
        gridAdapter = new PollsAnswersAdapter(mContext, options, showResults);
        answersList.setAdapter(answersAdapter);
        answersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single selection, the tapped position and a count of 1 are stored and the
                // adapter redraws to mark it. In multi selection, the tap toggles both the view's
                // activated state and the item's selected flag. Once the count reaches maxChoices,
                // new selections are ignored but deselection still works. For example, with
                // maxChoices 3 and three items chosen, a fourth tap does nothing.
                if (maxChoices < 2) {
                    answersAdapter.selectedItem = position;
                    answersAdapter.selectedCount = 1;
                    answersAdapter.notifyDataSetChanged();
                } else {
                    if (view.isActivated()) {
                        view.setActivated(false);
                        answersAdapter.getItem(position).setSelected(false);
                        answersAdapter.selectedCount--;
                    } else if (!view.isActivated()) {
                        if (answersAdapter.selectedCount >= maxChoices) {
                            return;
                        }
                        view.setActivated(true);
                        answersAdapter.getItem(position).setSelected(true);
                        answersAdapter.selectedCount++;
                    }
                }
            }
        });

        // Same selection rules as the list listener, applied to the image grid through
        // gridAdapter.
        answersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (maxChoices < 2) {
                    gridAdapter.selectedItem = position;
                    gridAdapter.selectedCount = 1;
                    gridAdapter.notifyDataSetChanged();
                } else {
                    if (view.isActivated()) {
                        view.setActivated(false);
                        gridAdapter.getItem(position).setSelected(false);
                        gridAdapter.selectedCount--;
                    } else if (!view.isActivated()) {
                        if (gridAdapter.selectedCount >= maxChoices) {
                            return;
                        }
                        view.setActivated(true);
                        gridAdapter.getItem(position).setSelected(true);
                        gridAdapter.selectedCount++;
                    }
                }
            }
        });
        // An Answer is recorded only when the input matching the question type is filled. An empty
        // input adds nothing and leaves requiredFieldEmpty true.
        nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultsShown) {
                    finish();
                }
                int questionType = questions.get(currentQuestion).getTypeId();
                Answer answerOpt = new Answer(questions.get(currentQuestion).getId());
                // Free text and star values are stored with option id -1, so collectAnswers writes
                // only their value.
                if (questionType == 1 && !messageEdit.getText().toString().equals("")) {
                    requiredFieldEmpty = false;
                    answerOpt.answerOptions = new AnswerOption[1];
                    answerOpt.answerOptions[0] = new AnswerOption(-1, messageEdit.getText().toString());
                    answers.add(answerOpt);
                    answeredCount++;
                } else if (questionType == 3 && starRating.getValue() > 0) {
                    requiredFieldEmpty = false;
                    answerOpt.answerOptions = new AnswerOption[1];
                    answerOpt.answerOptions[0] = new AnswerOption(-1, starRating.getValue() + "");
                    answers.add(answerOpt);
                    answeredCount++;
                } else if (questionType == 2 && gridAdapter.selectedCount > 0) {
                    requiredFieldEmpty = false;
                    answerOpt.answerOptions = new AnswerOption[gridAdapter.selectedCount];
                    int index = 0;
                    for (int i = 0; i < gridAdapter.getCount(); i++) {
                        if (gridAdapter.getItem(i).isSelected()) {
                            answerOpt.answerOptions[index] = new AnswerOption(gridAdapter.getItem(i).getId(), gridAdapter.getItem(i).getTitle());
                            index++;
                        }
                    }
                    answers.add(answerOpt);
                    answeredCount++;
                } else if (questionType == 2 && answersAdapter.selectedCount > 0) {
                    requiredFieldEmpty = false;
                    answerOpt.answerOptions = new AnswerOption[answersAdapter.selectedCount];
                    int index = 0;
                    for (int i = 0; i < answersAdapter.getCount(); i++) {
                        if (answersAdapter.getItem(i).isSelected()) {
                            answerOpt.answerOptions[index] = new AnswerOption(answersAdapter.getItem(i).getId(), answersAdapter.getItem(i).getTitle());
                            index++;
                        }
                    }
                    answers.add(answerOpt);
                    answeredCount++;
                }

                // With a single question, checkMandatory is never called, so control falls
                // straight through to submitting. For the last question of a longer survey, the
                // inner test fails and control also falls through.
                if (questions.size() > 1 && checkMandatory(questions.get(currentQuestion))) {
                    if (currentQuestion < questions.size() - 1) {
                        // Shows question currentQuestion + 1. The adapters, stars and text box are
                        // then cleared so the new question starts with no input.
                        toNextQuestion(currentQuestion);
                        requiredFieldEmpty = true;
                        answersAdapter.selectedItem = -1;
                        gridAdapter.selectedItem = -1;
                        answersAdapter.selectedCount = 0;
                        gridAdapter.selectedCount = 0;
                        starRating.setValue(0);
                        messageEdit.setText("");
                        currentQuestion++;
                        return;
                    }
                }

                // Submits once at least one answer exists in this session and no failed mandatory
                // check is pending.
                if (!answers.isEmpty() && mendatoryQuestions == 0) {
                    submitAnswers();
                }
            }
        };
        getSurveyQuestions();
        // Rounds to two decimals: 3.456 becomes 345.6, then 346, then 3.46. The star display gets
        // the nearest whole value, 3.
        if (showResults && average > 0) {
            average *= 100;
            average = Math.round(average);
            average = average / 100;
            averageField.setVisibility(View.VISIBLE);
            averageField.setText(String.format("%s %s", getString(R.string.AVERAGE), average + ""));
            starRating.setVisibility(View.GONE);
            starsDisplay.setValue((int) Math.round(average));
            starsDisplay.setVisibility(View.VISIBLE);
        }
        // In results mode the next button is hidden and back presses do not save answers.
        if (showResults) {
            resultsShown = true;
            nextButton.setVisibility(View.GONE);
        }
        joinDiscussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.joinDiscussion(activity, nodeName, mContext, false);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(headerTitle, RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_survey_questions;
    }


    private void getSurveyQuestions() {
        questions = currentSurvey.getQuestions();

        // Several questions get one progress dot each. A single question gets the finish label
        // straight away.
        if (questions.size() > 1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setNumDots(questions.size());
        } else {
            nextButton.setText(getString(R.string.finish));
        }

        // Marks the dot of the last answered question, for example index 1 when 2 are answered.
        if (answeredCount > 0) {
            progressBar.setCurrentProgressDot(currentSurvey.getAnsweredCount() - 1);
        }
        // Passing answeredCount - 1 shows the question at index answeredCount. With nothing
        // answered it passes -1, so question 0 is shown and the progress bar does not advance.
        toNextQuestion(answeredCount - 1);
        nextButton.setOnClickListener(nextListener);

        if (currentSurvey.getDiscussionId() > -1) {
            showDiscussion();
        }
        answersAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    private void submitAnswers() {
        // Fills answersArray with the stored answers plus this session's answers before the
        // request is built.
        collectAnswers();
        FooPetition petition = Petition.submitSurvey(mContext, surveyId, answersArray);
        petition.setListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object data, boolean wasFresh) {
                QuestionsHandler res = (QuestionsHandler) data;
                // The survey is marked answered with its partial count reset and saved back to the
                // domain before any result display.
                currentSurvey.setAnswered(true);
                currentSurvey.setAnsweredCount(0);
                Domain.addOrUpdateSurvey(currentSurvey);
                // For a poll whose first question is a star rating, the average is read from that
                // question's answers value JSON and rounded to two decimals, as in GUI.
                if (res.shouldDisplayAnswer() && res.isPoll() && res.getQuestions().get(0).getTypeId() == 3) {
                    try {
                        answersValue = new JSONObject(res.getQuestions().get(0).getAnswersValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    average = answersValue.optDouble("average");
                    average *= 100;
                    average = Math.round(average);
                    average = average / 100;
                    averageField.setVisibility(View.VISIBLE);
                    averageField.setText(String.format("%s %s", getString(R.string.AVERAGE), average + ""));
                    starRating.setVisibility(View.GONE);
                    starsDisplay.setValue((int) Math.round(average));
                    starsDisplay.setVisibility(View.VISIBLE);
                    resultsShown = true;
                    answeredCount = 0;
                    nextButton.setVisibility(View.GONE);
                } else if (res.shouldDisplayAnswer() && res.isPoll() && "images".equals(surveyOptionsType)) {
                    options.clear();
                    updateOptions(res);
                    gridAdapter.setShowResults(true);
                    resultsShown = true;
                    nextButton.setVisibility(View.GONE);
                } else if (res.shouldDisplayAnswer() && res.isPoll() && "questions".equals(surveyOptionsType)) {
                    options.clear();
                    updateOptions(res);
                    answersAdapter.setShowResults(true);
                    resultsShown = true;
                    nextButton.setVisibility(View.GONE);
                } else {
                    // Other outcomes tell local receivers that the survey was answered, carrying
                    // its numeric id. If the id does not parse, the broadcast is skipped but the
                    // completion screen still opens.
                    Intent intent = new Intent();
                    intent.setAction("servey_answered");
                    try {
                        intent.putExtra("id", Integer.parseInt(surveyId));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    Intent i = new Intent(SurveyQuestionsActivity.this, SurveyCompletedActivity.class);
                    i.putExtra("type", currentSurvey.getType());
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    finish();
                }
            }


        });
        petition.run();
    }

    /**
     * Rebuilds the shared options from the first question in the response. An entry that fails to
     * parse is skipped, and the rest are still added.
     */
    private void updateOptions(QuestionsHandler res) {
        try {
            optionsJSON = new JSONArray(res.getQuestions().get(0).getOptions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (optionsJSON != null && optionsJSON.length() > 0)
            for (int i = 0; i < optionsJSON.length(); i++) {
                try {
                    SurveyOption option = new SurveyOption(optionsJSON.getJSONObject(i));
                    options.add(option);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Builds answersArray from the survey's stored answers string, or an empty array when that
     * string is empty. It appends one object per session answer holding question_id, an answers
     * array and a date timestamp string. Each option pair carries option_id only when it is
     * positive. A text answer such as "ok" therefore yields just value "ok".
     */
    private void collectAnswers() {
        try {
            if (!currentSurvey.getAnswers().equals("")) {
                answersArray = new JSONArray(currentSurvey.getAnswers());
            } else {
                answersArray = new JSONArray();
            }
            JSONObject object;
            for (Answer answer : answers) {
                object = new JSONObject();
                object.put("question_id", answer.id);
                JSONArray answers = new JSONArray();
                // Null slots left by the type 2 collection loop are skipped here.
                for (AnswerOption answerOption : answer.answerOptions) {
                    if (answerOption != null) {
                        JSONObject optionPairs = new JSONObject();
                        if (answerOption.optionId > 0)
                            optionPairs.put("option_id", answerOption.optionId);
                        optionPairs.put("value", answerOption.value);
                        answers.put(optionPairs);
                    }
                }
                object.put("answers", answers);
                answersArray.put(object);
                object.put("date", System.currentTimeMillis() + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While results are not shown, the merged answers are stored with the survey so the
        // answers so far are kept after leaving.
        if (!resultsShown) {
            collectAnswers();
            Domain.addOrUpdateSurvey2(currentSurvey, answersArray);
        }
        super.onBackPressed();
    }

    @Override
    public String getGANAme() {
        return "Survey Poll";
    }

    /**
     * Shows the discussion footer and separator, and gives the next button a bottom margin equal
     * to the space_56 dimension.
     */
    private void showDiscussion() {
        joinDiscussion.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) getResources().getDimension(R.dimen.space_56));
    }

    /**
     * Shows the question after qindex, so qindex is the index of the question just left, or -1 at
     * the start.
     */
    private void toNextQuestion(int qindex) {
        options.clear();
        // The finish label appears when the next question is the last one. For example, with 4
        // questions, qindex 2 shows index 3 with the finish label.
        if (qindex == questions.size() - 2) {
            nextButton.setText(getString(R.string.finish));
        }
        Question q = questions.get(qindex + 1);
        maxChoices = q.getMaxChoices();
        try {
            optionsJSON = new JSONArray(q.getOptions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the list adapter is notified here. The grid gets its options when its adapter is
        // attached below.
        if (optionsJSON != null && optionsJSON.length() > 0) {
            for (int i = 0; i < optionsJSON.length(); i++) {
                try {
                    options.add(new SurveyOption(optionsJSON.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            answersAdapter.notifyDataSetChanged();
        }
        title.setText(q.getTitle());
        // The progress bar advances only when leaving a real question, not on the initial call
        // with -1.
        if (qindex > -1) {
            progressBar.next();
        }
        // type 1: free text, type 3: star rating, type 2: options (list or image grid)
        if (q.getTypeId() == 1) {
            messageEdit.setVisibility(View.VISIBLE);
            starRating.setVisibility(View.GONE);
            answersList.setVisibility(View.GONE);
            answersGridView.setVisibility(View.GONE);
        } else if (q.getTypeId() == 3) {
            messageEdit.setVisibility(View.GONE);
            starRating.setVisibility(View.VISIBLE);
            answersList.setVisibility(View.GONE);
            answersGridView.setVisibility(View.GONE);
        } else if (q.getTypeId() == 2 && options.get(0).getImageUrl().equals("")) {
            surveyOptionsType = "questions";
            messageEdit.setVisibility(View.GONE);
            starRating.setVisibility(View.GONE);
            answersList.setVisibility(View.VISIBLE);
            answersGridView.setVisibility(View.GONE);
            answersList.setAdapter(answersAdapter);
        } else {
            surveyOptionsType = "images";
            messageEdit.setVisibility(View.GONE);
            starRating.setVisibility(View.GONE);
            answersList.setVisibility(View.GONE);
            answersGridView.setVisibility(View.VISIBLE);
            answersGridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Fails when the question is mandatory and no answer was built on this click. It then shows a
     * toast and raises the counter that blocks submitting. Passing resets that counter to 0.
     */
    private boolean checkMandatory(Question question) {
        if (question.isMandatory() && requiredFieldEmpty) {
            Toast.makeText(mContext, getString(R.string.this_question_is_mandatory), Toast.LENGTH_SHORT).show();
            mendatoryQuestions++;
            return false;
        } else {
            mendatoryQuestions = 0;
            return true;
        }

    }
}
