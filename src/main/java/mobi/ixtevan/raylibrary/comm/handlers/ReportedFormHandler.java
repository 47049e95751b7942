/*
 * Parses one page of submitted forms. Each object in "submit_data" becomes a SubmittedForm,
 * appended to a list created in the constructor. The paging values go into the inherited
 * currentPage and hasMore fields. Three display strings are also stored: the empty-state text, the
 * next view's title and a category label name.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.features.forms.SubmittedForm;

public class ReportedFormHandler extends BaseHandler {
    private ArrayList<SubmittedForm> forms;
    private String nextViewTitle;
    /**
     * Returns the "category_label_name" string stored by the last handleSuccess; it is null before
     * that.
     */
    public String getCategoryLabelName() {
        return categoryLabelName;
    }

    private String noContentText;
    private String categoryLabelName;

    public ReportedFormHandler() {
        super();

        forms = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        JSONArray array = this.response.optJSONArray("submit_data");
        // The null test sits in the loop condition, so a missing "submit_data" array simply gives
        // zero iterations.
        for (int index = 0; array != null && index < array.length(); index++) {
            JSONObject object = array.getJSONObject(index);
            forms.add(new SubmittedForm(object));
        }

        // These are inherited fields, so paging state is read through the base handler's own
        // accessors rather than through getters declared here.
        currentPage = this.response.optInt("current_page");
        hasMore = this.response.optBoolean("has_more");

        // The empty-state text and the next view's title come from the "archived_"-prefixed keys.
        noContentText = this.response.optString("archived_no_content_text");
        nextViewTitle = this.response.optString("archived_view_title");
        categoryLabelName = this.response.optString("category_label_name");
    }

    @Override
    public void handleError(JSONObject response, String code, String message) throws Exception {
        super.handleError(response, code, message);
    }

    public ArrayList<SubmittedForm> getForms() {
        return forms;
    }

    public String getNextViewTitle() {
        return nextViewTitle;
    }

    public String getNoContentText() {
        return noContentText;
    }
}
