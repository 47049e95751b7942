/*
 * Holds a survey or poll: identity, country, image, active window, title, description, questions
 * and answer state. Each constructor fills a different subset of fields. The title-and-separator
 * constructor suits list headings. The JSON constructor reads the basic record. The discussion
 * constructor sets only the discussion id. Answer-related state is filled later through setters or
 * copied in bulk by updateInfoWithSurvey: the answers JSON, answered count, questions, started and
 * allow-answer flags, and node name.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Survey extends RayBaseObject {

    //region Variables

    private static final long serialVersionUID = -7978549620789120751L;

    private int id;

    private int countryId;

    private String imageUrl;

    private boolean active;

    /**
     * The active window bounds are read as longs, in whatever unit the JSON uses.
     */
    private long activeFrom;

    private long activeTo;

    private String title;

    /**
     * The value -1 means no discussion. It stays -1 unless the discussion constructor,
     * setDiscussionId or updateInfoWithSurvey changes it.
     */
    private int discussionId = -1;

    private String description;

    private boolean isSeparator;

    /**
     * Holds the answers array as JSON text. It stays the empty string until setAnswers or
     * updateInfoWithSurvey runs.
     */
    private String answersArrayJSON = "";

    private int answeredCount;

    private boolean isPoll;

    private String nodeName;

    private ArrayList<Question> questions;

    private boolean displayAnswer;

    private boolean isStarted;

    private boolean allowAnswer;

    private boolean isAnswered;

    private boolean isClosed;

    private boolean isLast;
    //endregion

    //region Constructors

    public Survey(String title, boolean isSeparator) {
        // Every other field keeps its default here; for example, id is 0, discussionId is -1 and
        // questions is null.
        this.title = title;
        this.isSeparator = isSeparator;
    }

    public Survey(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.countryId = jsonObject.optInt("country_id");
        this.imageUrl = jsonObject.optString("image_url");
        // Only 1 counts as active.
        this.active = jsonObject.optInt("active") == 1;
        this.activeFrom = jsonObject.optLong("active_from");
        this.activeTo = jsonObject.optLong("active_to");
        this.title = jsonObject.optString("title");
        this.description = jsonObject.optString("description");
    }

    /**
     * Reads nothing except "discussion_id", and only when isDiscussion is true. With false, the
     * object keeps every default, including discussionId -1 and a null title.
     */
    public Survey(JSONObject jsonObject, boolean isDiscussion) {
        if (isDiscussion) {
            this.discussionId = jsonObject.optInt("discussion_id");
        }
    }

    //endregion

    //region Getters

    public String getTitle() {
        return title;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    public int getId() {
        return id;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getActiveFrom() {
        return activeFrom;
    }

    public long getActiveTo() {
        return activeTo;
    }

    //endregion

    //region Setters

    public int getAnsweredCount() {
        return answeredCount;
    }

    public void setAnsweredCount(int answeredCount) {
        this.answeredCount = answeredCount;
    }

    public void setAnswers(JSONArray answers) {
        // Stores the array's text form rather than the array itself.
        this.answersArrayJSON = answers.toString();
    }

    /**
     * Copies the answer state, questions, title, discussionId, displayAnswer and nodeName from the
     * other survey. It leaves id, country, image, the active flag and window, description, and the
     * separator, poll and closed flags as they were. The questions list is shared by reference,
     * not copied.
     */
    public void updateInfoWithSurvey(Survey survey) {
        this.answersArrayJSON = survey.answersArrayJSON;
        this.answeredCount = survey.answeredCount;
        this.questions = survey.questions;
        this.title = survey.title;
        this.isAnswered = survey.isAnswered;
        this.isStarted = survey.isStarted;
        this.allowAnswer = survey.allowAnswer;
        this.discussionId = survey.discussionId;
        this.displayAnswer = survey.displayAnswer;

        this.nodeName = survey.nodeName;
    }

    public String getAnswers() {
        return answersArrayJSON;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    public boolean isSeparator() {
        return isSeparator;
    }

    public void setSeparator(boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public String getDescription() {
        return description;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setDiscussionId(int discussionId) {
        this.discussionId = discussionId;
    }

    public void setDisplayAnswer(boolean displayAnswer) {
        this.displayAnswer = displayAnswer;
    }

    public boolean shouldDisplayAnswer() {
        return displayAnswer;
    }

    public boolean isPoll() {
        return isPoll;
    }

    public void setPoll(boolean isPoll) {
        this.isPoll = isPoll;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getType() {
        // Returns "Poll" when the poll flag is set, and "Survey" otherwise.
        return (isPoll()) ? "Poll" : "Survey";
    }

    public boolean allowAnswer() {
        return allowAnswer;
    }

    public void setAllowAnswer(boolean allowAnswer) {
        this.allowAnswer = allowAnswer;
    }

    public void setClosed(boolean closed) {
        isClosed = closed;
    }

    public boolean isClosed() {
        return isClosed;
    }

    //endregion

}
