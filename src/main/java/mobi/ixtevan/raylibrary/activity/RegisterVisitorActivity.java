/*
 * Form that registers a visitor with a title, full name, company, mobile number and email. The
 * generate button checks that all four text fields are non-empty and otherwise shows a toast.
 * collectFields turns the input into a JSON array of field objects, and registerVisitor sends it
 * with the active domain id and the current user's profile id. On success the visitor code is read
 * from the response and passed to VisitorCodeActivity, and this form is closed.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;

public class RegisterVisitorActivity extends RayBaseActivity {

    private FFButton generateBtn;
    private EditText fullNameField, companyField, mobileField, emailField;
    private JSONArray fields;
    private int hostUserID;
    /**
     * 0 for the textView_mr option and 1 for textView_mrs. Its default of 0 matches the first
     * option being preselected in GUI.
     */
    private int selectedTitle;
    private int digitalSecretaryID;

    private FFTextView mrChecker;
    private FFTextView mrsChecker;


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        mrChecker = (FFTextView) findViewById(R.id.textView_mr);
        mrsChecker = (FFTextView) findViewById(R.id.textView_mrs);

        fullNameField = (EditText) findViewById(R.id.editText_full_name);
        companyField = (EditText) findViewById(R.id.editText_company);
        mobileField = (EditText) findViewById(R.id.editText_mobile);
        emailField = (EditText) findViewById(R.id.editText_email);
        generateBtn = (FFButton) findViewById(R.id.btn_generate_code);

        // Preselecting the first option keeps the screen in step with selectedTitle's default of 0
        // before any tap.
        mrChecker.setSelected(true);

        // The two listeners act as a radio pair: each one selects its own view, clears the other
        // and sets selectedTitle, so exactly one title is always shown as selected.
        mrChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mrChecker.setSelected(true);
                mrsChecker.setSelected(false);
                selectedTitle = 0;
            }
        });
        mrsChecker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mrsChecker.setSelected(true);
                mrChecker.setSelected(false);
                selectedTitle = 1;
            }
        });


        generateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkRequiredFields()) {
                    registerVisitor();
                } else {
                    Toast.makeText(mContext, R.string.please_fill_all_information, Toast.LENGTH_LONG).show();
                }
            }
        });


        // toolbar is inherited and is used only after super.GUI has run. The right button shows
        // the active domain's small image.
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());


    }

    /**
     * Returns true only when every one of the four text fields has non-empty text. Text is not
     * trimmed, so a single space counts as filled. The title needs no check because one option is
     * always selected.
     */
    private boolean checkRequiredFields() {

        if (!fullNameField.getText().toString().equals("") && !companyField.getText().toString().equals("") && !mobileField.getText().toString().equals("") && !emailField.getText().toString().equals(""))
            return true;

        return false;
    }

    private void registerVisitor() {

        // Must come first: the request below sends the fields array that collectFields rebuilds
        // from the current input.
        collectFields();


        // The numeric profile id is turned into a string by prefixing "".
        Petition.addNewVisitor(mContext, DomainManager.getActiveDomainId(), "" + S.prefs.getUserProfile().getId(), fields).setPetitionListener(new PetitionListener(RegisterVisitorActivity.this) {
            @Override
            public void onSuccessful(Object result, boolean cache) {

                BaseHandler baseHandler = ((BaseHandler) result);
                // Starts empty, so if reading digital_secretary_info_value throws JSONException,
                // the next screen still opens and receives "".
                String generatedVisitorCode = "";
                try {
                    generatedVisitorCode = baseHandler.response.getJSONObject("digital_secretary_info_value").optString("code_active");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(RegisterVisitorActivity.this, VisitorCodeActivity.class);
                i.putExtra("generated_code", generatedVisitorCode);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                startActivity(i);
                // Finishing removes the form, so going back from the code screen does not return
                // to the filled-in form.
                finish();


            }

        }).run();

    }

    private void collectFields() {

        // A new array on every call, so tapping generate again does not add to the entries from an
        // earlier attempt.
        fields = new JSONArray();

        JSONObject title = new JSONObject();
        JSONObject name = new JSONObject();
        JSONObject email = new JSONObject();
        JSONObject mobile = new JSONObject();
        JSONObject company = new JSONObject();


        // Each value goes into a one-element list so that value_field is a JSON array. For
        // example, selectedTitle 1 becomes {"field_id":"title_position","value_field":["1"]}.
        ArrayList<String> titleArray, nameArray, emailArray, mobileArray, companyArray;

        titleArray = new ArrayList<>();
        // The int is sent as the string "0" or "1".
        titleArray.add(selectedTitle + "");

        nameArray = new ArrayList<>();
        nameArray.add(fullNameField.getText().toString());

        emailArray = new ArrayList<>();
        emailArray.add(emailField.getText().toString());

        mobileArray = new ArrayList<>();
        mobileArray.add(mobileField.getText().toString());

        companyArray = new ArrayList<>();
        companyArray.add(companyField.getText().toString());


        try {

            title.put("field_id", "title_position");
            title.put("value_field", new JSONArray(titleArray));

            name.put("field_id", "name");
            name.put("value_field", new JSONArray(nameArray));

            email.put("field_id", "email");
            email.put("value_field", new JSONArray(emailArray));

            mobile.put("field_id", "mobile_number");
            mobile.put("value_field", new JSONArray(mobileArray));

            company.put("field_id", "company_name");
            company.put("value_field", new JSONArray(companyArray));


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The array order is title, name, email, mobile, company. These puts are outside the try,
        // so the objects are added even if an earlier put threw.
        fields.put(title);
        fields.put(name);
        fields.put(email);
        fields.put(mobile);
        fields.put(company);


    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.register_visitor), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_register_visitor;
    }

    @Override
    public String getGANAme() {
        return "Visitor Registration";
    }
}
