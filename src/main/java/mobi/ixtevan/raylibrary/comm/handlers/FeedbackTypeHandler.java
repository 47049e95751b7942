/*
 * Reads feedback options from a successful response: the "receive_count" value, the available
 * feedback types and whether anonymous submissions are shown.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.FeedbackType;

public class FeedbackTypeHandler extends BaseHandler {

    private ArrayList<FeedbackType> feedbackTypes = new ArrayList<FeedbackType>();
    private boolean showAnonymousSubmissions;

    public int getReceiveFlag() {
        return receiveFlag;
    }

    /**
     * Holds the "receive_count" value from the most recent success.
     */
    private int receiveFlag;

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        receiveFlag = response.optInt("receive_count");
        // Types are appended to a list created once with the handler, so each entry of
        // "feedback_type" adds one FeedbackType to what earlier calls left.
        if (response.optJSONArray("feedback_type")!=null){
            JSONArray jsonFeedbackTypes = response.optJSONArray("feedback_type");

            for (int i=0;i< jsonFeedbackTypes.length();i++){
                feedbackTypes.add(new FeedbackType(jsonFeedbackTypes.optJSONObject(i)));
            }
        }

        // Only the integer 1 turns the option on, e.g. 0 or 2 both give false; without the key the
        // previous value is kept.
        if (response.has("show_anonymous_submissions")){
            showAnonymousSubmissions = (response.optInt("show_anonymous_submissions") == 1? true:false);
        }
    }

    public ArrayList<FeedbackType> getFeedbackTypes() {
        return feedbackTypes;
    }

    public boolean isShowAnonymousSubmissions() {
        return showAnonymousSubmissions;
    }
}
