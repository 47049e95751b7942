/*
 * Parses a submitted form from the response's "submitted_form" object, keeping it as a
 * SubmittedForm and building DynamicField objects from the "fields" array of its nested "form"
 * object; the error callback only delegates to BaseHandler.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.features.forms.SubmittedForm;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.utils.DynamicFields.DynamicFieldsFactory;

public class FormRedirectHandler extends BaseHandler {

    private SubmittedForm submittedForm;
    /**
     * Starts empty and is appended to on each success.
     */
    private List<DynamicField> dynamicFields = new ArrayList<>();
    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        JSONObject jsonSubmittedForm = response.optJSONObject("submitted_form");
        submittedForm = new SubmittedForm(jsonSubmittedForm);

        // The submitted form must contain a "form" object, since its fields are read without a
        // null check on it; a missing or empty "fields" array leaves the list unchanged.
        JSONArray jsonDynamicFields = jsonSubmittedForm.optJSONObject("form").optJSONArray("fields");
        if(jsonDynamicFields != null && jsonDynamicFields.length() > 0){
            DynamicFieldsFactory dynamicFieldsFactory = DynamicFieldsFactory.getInstance();
            dynamicFields.addAll(dynamicFields.size(),dynamicFieldsFactory.buildDynamicFields(jsonDynamicFields));
        }

    }

    @Override
    public void handleError(JSONObject response, String errorCode, String errorMsg) throws Exception {
        super.handleError(response, errorCode, errorMsg);
    }

    public SubmittedForm getSubmittedForm() {
        return submittedForm;
    }

    public List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }
}
