/*
 * Collects the entries of the "receive_message" array from a success response, each wrapped as a
 * ReceivedFeedback, into a list exposed by getReceivedFeedbacks().
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.ReceivedFeedback;

public class ReceivedFeedbackHandler extends BaseHandler {
    /**
     * Created once in the constructor and never cleared, so repeated successes append to the same
     * list.
     */
    ArrayList<ReceivedFeedback> receivedFeedbacks;


    public ReceivedFeedbackHandler() {
        super();
        receivedFeedbacks = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // When the key is missing or is not an array, the list is left as it was.
        if (this.response.optJSONArray("receive_message") != null) {
            JSONArray array = this.response.optJSONArray("receive_message");
            for (int index=0; index < array.length(); index++) {
                receivedFeedbacks.add(new ReceivedFeedback(array.optJSONObject(index)));
            }
        }
    }

    public ArrayList<ReceivedFeedback> getReceivedFeedbacks() {
        return receivedFeedbacks;
    }
}
