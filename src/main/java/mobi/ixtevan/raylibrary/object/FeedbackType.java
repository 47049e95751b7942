/*
 * Holds a feedback type's numeric id and its display name, both read once from a JSON object and
 * then only exposed through getters.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;

public class FeedbackType {

    private int id;
    private String typeName;

    public FeedbackType(JSONObject feedbackTypeJson) {
        id = feedbackTypeJson.optInt("id");
        typeName = feedbackTypeJson.optString("type_name");
    }

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }
}
