/*
 * Builds and submits a dynamic form for one feature. The feature, form id, title, tab text and
 * count arrive as intent extras in preGUI, the views are bound in GUI, and postGUI wires the
 * submit button and the optional upper tab. getDynamicFields fetches the form's fields for the
 * active domain and the current user, lets the inherited drawDynamicFields render them, and only
 * then reveals the submit button. A tap on submit runs the inherited validation and sends the
 * collected values; on success it bumps a stored counter and replaces this screen with the success
 * screen. The scroll offset is saved on pause and restored on resume.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FieldsHandler;
import mobi.ixtevan.raylibrary.features.forms.FormSuccessfullySubmittedActivity;
import mobi.ixtevan.raylibrary.features.forms.MyFormsActivity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class SubmitFormDynamicActivity extends DynamicActivity
{
    private FFButton submitButton;
    /**
     * Passed on unchanged to MyFormsActivity and FormSuccessfullySubmittedActivity.
     */
    private boolean hasReceiver;
    private Feature feature;
    private ScrollView fieldScrollView;
    private RelativeLayout upperTabLayout;
    private FFTextView upperTabTextView;
    private FFTextView countTextView;
    private ArrayList<String> imageArrayList;

    private String featureName;
    private String formID;
    private String featureID;

    /**
     * Number shown in the upper tab; it is 0 when the "count" extra is absent.
     */
    private int count;
    /**
     * Text of the upper tab, also reused as the title extra for the screens opened from here.
     */
    private String upperText;
    /**
     * When true, the upper tab linking to the user's forms is shown; otherwise it is hidden.
     */
    private boolean isOneForm;
    /**
     * Vertical offset of the field list, captured in onPause; it starts at 0, so the first
     * onResume scrolls to the top.
     */
    private int scrollPosition;

    public SubmitFormDynamicActivity()
    {
        isOneForm = false;
        imageArrayList = new ArrayList<>();
    }

    @Override
    public String getGANAme()
    {
        // Uses the feature name stored in prefs rather than the one from the intent; for example,
        // a stored name "Leave" gives "Submit New Form - Leave".
        return "Submit New Form -" + " " + S.prefs.getFeatureName();
    }

    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);
        isOneForm = getIntent().getBooleanExtra("is_one_form", false);
        // The "feature" extra is required, because the next lines dereference it; a missing extra
        // throws a NullPointerException there.
        feature = (Feature) getIntent().getSerializableExtra("feature");
        upperText = getIntent().getStringExtra("upper_text");
        hasReceiver = getIntent().getBooleanExtra("has_receiver", false);

        featureID = feature.getId();
        featureName = feature.getName();

        formID = getIntent().getStringExtra("form_id");
        // title is inherited, and toolbarConfig reads it later to label the toolbar.
        title = getIntent().getStringExtra("title");
        count = getIntent().getIntExtra("count", 0);
    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);
        fieldScrollView = (ScrollView) findViewById(R.id.fieldScrollView);
        submitButton = (FFButton) findViewById(R.id.button_submit);
        upperTabLayout = (RelativeLayout) findViewById(R.id.layout_upper_tab);
        upperTabTextView = (FFTextView) findViewById(R.id.textView_upper_tab);
        countTextView = (FFTextView) findViewById(R.id.textView_count);
    }

    @Override
    public void postGUI(Bundle savedInstanceState)
    {
        super.postGUI(savedInstanceState);
        // Stays hidden until getDynamicFields has drawn the fields, so a form cannot be submitted
        // before its fields exist.
        submitButton.setVisibility(View.GONE);

        if (isOneForm)
        {
            setUpperTabLayout();
        }
        else
        {
            hideUpperTabLayout();
        }

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // checkIfAllFieldsFilled is inherited; when it returns false, nothing is sent.
                if (checkIfAllFieldsFilled())
                {
                    submitForm();
                }
            }
        });
    }

    public void setUpperTabLayout()
    {
        // Formats with the default locale, so a count of 3 becomes "3".
        countTextView.setText(String.format("%d", count));
        upperTabTextView.setText(upperText);
        upperTabLayout.setVisibility(View.VISIBLE);
        // Tapping the tab opens MyFormsActivity for the same feature, titled with the tab text;
        // this activity stays open.
        upperTabLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Intent intent = new Intent(mContext, MyFormsActivity.class);
                intent.putExtra("feature", feature);
                intent.putExtra("title", upperText);
                intent.putExtra("has_receiver", hasReceiver);
                startActivity(intent);
            }
        });
    }

    public void hideUpperTabLayout()
    {
        upperTabLayout.setVisibility(View.GONE);
    }

    private void submitForm()
    {

        // The inherited collector gathers values from the drawn fields before the request is
        // built.
        JSONArray fieldsArr = collectFieldsValues();

        // The request targets the active domain and carries the feature id, feature name and form
        // id; run() starts it after the listener is attached.
        Petition
                .submitForm(mContext, DomainManager.getActiveDomainId(), featureID, featureName, formID, fieldsArr)
                .setPetitionListener(new PetitionListener(this)
                {
                    @Override
                    public void onSuccessful(Object object, boolean local)
                    {
                        BaseHandler submittedFormHandler = (BaseHandler) object;
                        S.hideKeyboard(SubmitFormDynamicActivity.this);
                        // Stored count of submitted forms, incremented by one on each successful
                        // submit.
                        S.prefs.setSubmitForms(S.prefs.getSubmitForms() + 1);

                        Intent intent = new Intent(mContext, FormSuccessfullySubmittedActivity.class);
                        intent.putExtra("feature", feature);
                        intent.putExtra("has_receiver", hasReceiver);
                        intent.putExtra("title", upperText);

                        mContext.startActivity(intent);
                        // Finishing removes the filled form, so Back from the success screen does
                        // not return to it.
                        finish();

                    }

                    @Override
                    public void onFailed()
                    {
                        super.onFailed();
                    }
                }).run();
    }


    @Override
    public void getDynamicFields()
    {

        // Every listener outcome below hides this loader again: success, no connection, failure,
        // request error and error.
        showLoader();
        // The user profile id is turned into a string by concatenating it with an empty string.
        FooPetition petition = Petition
                .getFieldsById(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserProfile().getId() + "", formID, featureID, featureName)
                .setPetitionListener(new PetitionListener(this)
                {
                    @Override
                    public void onSuccessful(Object object, boolean local)
                    {
                        FieldsHandler fieldsHandler = (FieldsHandler) object;

                        // The inherited dynamicFields list must be set before drawDynamicFields
                        // renders it.
                        dynamicFields = fieldsHandler.getDynamicFields();

                        drawDynamicFields();
                        SubmitFormDynamicActivity.this.hideLoader();
                        // Revealed only after a successful load; after any failed outcome the
                        // button stays hidden.
                        submitButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry)
                    {
                        super.onConnectionNotAvailable(inquiry);
                        SubmitFormDynamicActivity.this.hideLoader();
                    }

                    @Override
                    public void onFailed()
                    {
                        super.onFailed();
                        SubmitFormDynamicActivity.this.hideLoader();
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry)
                    {
                        super.onRequestError(inquiry);
                        SubmitFormDynamicActivity.this.hideLoader();
                    }

                    @Override
                    public void onError(Object object)
                    {
                        super.onError(object);
                        SubmitFormDynamicActivity.this.hideLoader();
                    }
                });
        petition.setSilent(false);
        petition.run();
    }

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return new ToolbarConfig(
                title,
                RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_submit_dynamic_layout;
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d("scroll", "onPause");
        // fieldScrollView is bound in GUI, so this relies on GUI having run before the first
        // pause.
        scrollPosition = fieldScrollView.getScrollY();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("scroll", "onResume?");
        // Animates back to the saved offset instead of jumping there.
        fieldScrollView.smoothScrollTo(0, scrollPosition);
    }
}
