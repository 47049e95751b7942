/*
 * Loads an already submitted form for a feature, draws its fields through the inherited
 * dynamic-form code, and saves the edited values back under the submitted form's id. preGUI reads
 * the feature, form id and title from the intent. GUI relabels the submit button as a save button,
 * and postGUI hides it and wires it to validation and then saveForm. The getDynamicFields override
 * fetches the form, stores dynamicFields and submittedId, draws the fields and only then shows the
 * button, so a save can only start after a successful load has set submittedId.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FormRedirectHandler;
import mobi.ixtevan.raylibrary.features.forms.MyFormsActivity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;

/**
 * This class is mainly for editing submitted form
 */
public class EditDynamicActivity extends DynamicActivity {

    private FFButton submitButton;

    private Feature feature;
    private String featureID, featureName;
    private int formID;
    /**
     * Id of the submitted record, set only in the load's success callback; saveForm sends it as a
     * string, so it would be "0" if sent before a load.
     */
    private int submittedId;

    @Override
    public void preGUI(Bundle extras) {
        super.preGUI(extras);

        // get intent data
        feature = (Feature) getIntent().getSerializableExtra("feature");
        // getSerializableExtra returns null when the extra is absent, which would throw here, so
        // callers must pass a Feature under "feature".
        featureID = feature.getId();
        featureName = feature.getName();
        // Falls back to 0 when the caller passes no "form_id".
        formID = getIntent().getIntExtra("form_id", 0);
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void GUI(Bundle extras) {
        super.GUI(extras);
        //views
        submitButton = (FFButton) findViewById(R.id.button_submit);
        submitButton.setText(getResources().getText(R.string.save));
    }

    @Override
    public void postGUI(Bundle extras) {
        super.postGUI(extras);
        // initial values
        submitButton.setVisibility(View.GONE);
        // events
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is skipped while checkIfAllFieldsFilled reports an unfilled field;
                // nothing is sent in that case.
                if (checkIfAllFieldsFilled()) {
                    saveForm();
                }
            }
        });
    }

    @Override
    public void getDynamicFields() {
        // Static flag read from MyFormsActivity; true is sent as 1 and false as 0 in the last
        // request argument.
        boolean isInbox = MyFormsActivity.isReceived;
        showLoader();
        FooPetition getSubmittedFormById = Petition.getSubmittedFormById(mContext, DomainManager.getActiveDomainId(), feature.getId(), feature.getName(), formID, isInbox ? 1 : 0).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean isDataCached) {
                FormRedirectHandler handler = (FormRedirectHandler) output;
                dynamicFields = handler.getDynamicFields();
                //for editing a submitted form we need the submittedId to update the form
                submittedId = handler.getSubmittedForm().getId();
                // Fields are drawn before the loader is hidden and the save button revealed, so
                // the user cannot save an empty form; on any failure callback the button stays
                // hidden.
                drawDynamicFields();
                EditDynamicActivity.this.hideLoader();
                submitButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                EditDynamicActivity.this.hideLoader();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                EditDynamicActivity.this.hideLoader();
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                super.onRequestError(inquiry);
                EditDynamicActivity.this.hideLoader();
            }

            @Override
            public void onError(Object output) {
                super.onError(output);
                EditDynamicActivity.this.hideLoader();
            }
        });
        getSubmittedFormById.setSilent(false);
        getSubmittedFormById.run();
    }

    private void saveForm() {
        JSONArray fieldValues = collectFieldsValues();
        // Only onSuccessful is overridden, so failures fall to PetitionListener's default handling
        // and the screen stays open; on success the keyboard is hidden and the activity finishes.
        Petition.SaveSubmittedForm(mContext, DomainManager.getActiveDomainId(), featureID, featureName, String.valueOf(submittedId), fieldValues).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean isDataCached) {
                BaseHandler handler = (BaseHandler) output;
                S.hideKeyboard(EditDynamicActivity.this);
                finish();
            }
        })
                .run();

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Uses the title taken from the intent's "title" extra in preGUI.
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_submit_dynamic_layout;
    }

}
