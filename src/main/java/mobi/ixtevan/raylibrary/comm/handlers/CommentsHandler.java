/*
 * Wraps the form_comment object of a response in a FormsComment for callers.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.features.forms.FormsComment;

public class CommentsHandler extends BaseHandler {

    private FormsComment formsComment;

    public CommentsHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // The FormsComment is created even when form_comment is absent, from whatever
        // optJSONObject returns.
        formsComment = new FormsComment(this.response.optJSONObject("form_comment"));
    }

    public FormsComment getFormComments() {
        return formsComment;
    }
}
