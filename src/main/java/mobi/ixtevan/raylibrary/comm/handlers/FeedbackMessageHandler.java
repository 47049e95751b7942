/*
 * Wraps the response's "feedback_message" object in a FeedbackMessageResponse on success;
 * getFeedbackMessage returns null until then.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.FeedbackMessageResponse;

public class FeedbackMessageHandler extends BaseHandler {

    private FeedbackMessageResponse  feedbackMessage;

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        feedbackMessage = new FeedbackMessageResponse(response.optJSONObject("feedback_message"));
    }

    public FeedbackMessageResponse getFeedbackMessage() {
        return feedbackMessage;
    }

}
