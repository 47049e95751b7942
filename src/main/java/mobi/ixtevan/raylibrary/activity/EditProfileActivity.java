/*
 * Shows the signed-in user's profile from locally stored prefs, fetches from the server which
 * static fields are active, required and visible along with extra dynamic fields, lets the user
 * pick or delete a profile picture, and on Save validates and posts the update. postGUI fills the
 * inputs from prefs first, then starts the server fetch, then builds the picker labels, which
 * depend on imagePath set by the first step. Required static fields are marked by appending "*" to
 * their labels, and the save check detects requiredness by that mark. imagePath is shared state:
 * seeded from the stored profile, changed by picker results, then sent to the server and written
 * back to prefs on success.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.ProfileDynamicHandler;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.object.Profile;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.object.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.RayLocationFieldView;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

/**
 * This class shows and updates user's profile
 */
public class EditProfileActivity extends DynamicActivity {

    private HeaderImageView profilePicImageView;
    private FFTextView firstNameTextView, lastNameTextView,
            mobileTextView, emailTextView, genderTextView,
            professionalTextView;
    private FFEditText firstNameEditText, lastNameEditText,
            mobileEditText, emailEditText, genderEditText,
            professionalTitleEditText;

    private RelativeLayout dynamicLayout, addImageRelativeLayout;

    private List<StaticField> staticFields;
    private Profile profile;
    private User user;
    private String imagePath;
    /**
     * onActivityResult treats results with this code as location picks for the dynamic location
     * field.
     */
    public static final int REQUEST_CODE = 111;
    /**
     * Set when the picture picker is launched and cleared in onActivityResult, so a 444 result
     * counts only if this screen started the picker.
     */
    private boolean isProfile;
    /**
     * Picker labels, each passed to the media picker as an extra whose key and value are both the
     * label text.
     */
    private ArrayList<String> dialogItems = new ArrayList<>();
    /**
     * Last picked coordinates, written in onActivityResult from the location result's extras,
     * defaulting to 0 when an extra is absent.
     */
    public double longitude;
    public double latitude;
    /**
     * When true, drawStaticFields moves focus to the mobile input after the fields are laid out.
     */
    private boolean isEditMobile;

    @Override
    public void preGUI(Bundle extras) {
        super.preGUI(extras);
        if (getIntent().hasExtra("is_edit_mobile"))
            isEditMobile = getIntent().getExtras().getBoolean("is_edit_mobile", false);
        // Starts false so an unrelated 444 result is ignored until the picker is opened from here.
        isProfile = false;
    }

    @Override
    public void GUI(Bundle extras) {
        super.GUI(extras);
        profilePicImageView = (HeaderImageView) findViewById(R.id.imageView_profile_pic);
        firstNameTextView = (FFTextView) findViewById(R.id.textView_first_name);
        lastNameTextView = (FFTextView) findViewById(R.id.textView_last_name);
        mobileTextView = (FFTextView) findViewById(R.id.textView_mobile);
        emailTextView = (FFTextView) findViewById(R.id.textView_email);
        genderTextView = (FFTextView) findViewById(R.id.textView_gender);
        professionalTextView = (FFTextView) findViewById(R.id.textView_professional_title);

        firstNameEditText = (FFEditText) findViewById(R.id.editText_first_name);
        lastNameEditText = (FFEditText) findViewById(R.id.editText_last_name);
        mobileEditText = (FFEditText) findViewById(R.id.editText_mobile);
        emailEditText = (FFEditText) findViewById(R.id.editText_email);
        genderEditText = (FFEditText) findViewById(R.id.editText_gender);
        professionalTitleEditText = (FFEditText) findViewById(R.id.editText_professional_title);

        addImageRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_add_image);

        dynamicLayout = (RelativeLayout) findViewById(R.id.dynamic_layout);

    }

    @Override
    public void postGUI(Bundle extras) {
        super.postGUI(extras);

        // initial data
        addProfileData();
        getDynamicFields();
        getDialogItems();

        // events
        addImageRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProfile = true;
                Intent intent = new Intent(mContext, RayMediaPickerActivity.class);
                // add strings to be passed into MediaPicker intent
                for (int i = 0; i < dialogItems.size(); i++) {
                    String item = dialogItems.get(i);
                    intent.putExtra(item, item);
                }
                intent.putExtra("profilePic", true);
                intent.putExtra("is_editable", true);
                // 444: profile picture request
                startActivityForResult(intent,
                        444);

            }
        });

        // Checks run in order (first name, last name, mobile, then dynamic fields) and only the
        // first failure is shown; e.g. a required but empty first name shows the first-name toast
        // and nothing is sent. Gender, professional title and email are not checked here.
        toolbar.setRightText(getString(R.string.save), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "*" is appended by drawStaticFields for required fields, so this check
                // depends on the server fields having been drawn.
                if (firstNameTextView.getText().toString()
                        .contains("*")
                        && firstNameEditText.getText().toString()
                        .equals("")) {
                    Toast.makeText(mContext,
                            R.string.enter_your_first_name,
                            Toast.LENGTH_LONG).show();

                } else if (lastNameTextView.getText().toString().contains("*")
                        && lastNameEditText.getText().toString().equals("")) {
                    Toast.makeText(mContext,
                            R.string.enter_your_last_name,
                            Toast.LENGTH_LONG).show();

                } else if (mobileTextView.getText().toString().contains("*")
                        && mobileEditText.getText().toString().equals("")) {
                    Toast.makeText(mContext,
                            R.string.enter_your_phone_number,
                            Toast.LENGTH_LONG).show();

                } else if (dynamicFieldLayout != null && !dynamicFieldLayout.isAllFieldsFilled()) {
                    Toast.makeText(mContext,
                            R.string.please_fill_all_the_required_fields,
                            Toast.LENGTH_LONG).show();

                } else {
                    updateProfile();
                }
            }
        });
    }


    /**
     * Builds take, choose, an optional delete and cancel, in that order; delete appears only when
     * imagePath is non-empty. It runs once from postGUI after addProfileData, so it reflects the
     * picture present when the screen opened.
     */
    public void getDialogItems() {
        dialogItems.add(getResources().getString(R.string.take_photo));
        dialogItems.add(getResources().getString(R.string.choose_photo));
        if (imagePath != null && !imagePath.isEmpty())
            dialogItems.add(getResources().getString(R.string.delete_photo));
        dialogItems.add(getResources().getString(R.string.cancel));

    }

    private void updateProfile() {

        // Stays null when there is no dynamic layout, and is then sent as null.
        JSONArray fieldValues = null;
        if (dynamicFieldLayout != null) {
            fieldValues = dynamicFieldLayout.getJsonFieldValues();
        }
        Petition.updateProfile(mContext, DomainManager.getActiveDomainId(), getProfileAttributes(), fieldValues).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean isDataCached) {
                //we update the stored profile locally with the entered values
                profile = S.prefs.getUserProfile().getProfile();
                String first_name = firstNameEditText.getText().toString();
                String last_name = lastNameEditText.getText().toString();
                String fullName = first_name + " " + last_name;
                profile.setFname(first_name);
                profile.setLname(last_name);
                profile.setFullname(fullName);
                profile.setImage(imagePath);
                profile.setAbout(professionalTitleEditText.getText().toString());
                profile.setMobileNumber(mobileEditText.getText().toString());
                profile.setGender(genderEditText.getText().toString());
                user = S.prefs.getUserProfile();
                user.setProfile(profile);
                // Prefs are saved before the mobile number, chat profile update and broadcast, so
                // listeners reading prefs after the broadcast see the new values.
                S.prefs.setUserProfile(user);
                S.prefs.setMobileNumber(mContext, profile.getMobileNumber());
                RayChatHandler.getInstance().updateProfileMessage(S.prefs.getUserID(mContext), fullName, first_name, last_name, imagePath, DomainManager.getActiveDomainId());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new
                        Intent("mobi.ixtevan.android.mistatus.PROFILE_PIC_UPLOAD_ENDED"));
                finish();
            }
        }).run();

    }

    /**
     * Requires a stored user profile in prefs; a missing one would throw on getProfile. Fills the
     * inputs from it and seeds imagePath, which the save and picker logic later read.
     */
    private void addProfileData() {
        user = S.prefs.getUserProfile();
        profile = user.getProfile();
        imagePath = profile.getImage();

        firstNameEditText.setText(profile.getFname());
        lastNameEditText.setText(profile.getLname());
        mobileEditText.setText(profile.getMobileNumber());
        emailEditText.setText(user.getEmail());
        genderEditText.setText(profile.getGender());
        professionalTitleEditText.setText(profile.getAbout());
        // Aspect ratio 1 keeps the profile picture square.
        profilePicImageView.setAspectRatio(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        profilePicImageView.setImageUrl(imagePath, S.utils
                .displayImageOptionsWithPlaceHolder(R.drawable.profile_placeholder_big));
    }

    /**
     * Loads the profile's static and dynamic fields and draws them
     */
    @Override
    public void getDynamicFields() {
        // Static fields are drawn before dynamic ones, and the loader is hidden on success and on
        // every failure callback so it never stays up.
        showLoader();
        FooPetition getProfileDynamicFields = Petition.getProfileDynamicFields(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserProfile().getId()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean isDataCached) {
                ProfileDynamicHandler dynamicHandler = (ProfileDynamicHandler) output;
                staticFields = dynamicHandler.getStaticFields();
                drawStaticFields();
                dynamicFields = dynamicHandler.getDynamicFields();
                drawDynamicFields();
                EditProfileActivity.this.hideLoader();
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                EditProfileActivity.this.hideLoader();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                EditProfileActivity.this.hideLoader();
            }


            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                super.onRequestError(inquiry);
                EditProfileActivity.this.hideLoader();
            }

            @Override
            public void onError(Object output) {
                super.onError(output);
                EditProfileActivity.this.hideLoader();
            }
        });
        getProfileDynamicFields.setSilent(false);
        getProfileDynamicFields.run();
    }

    /**
     * For each server field, an active field shows its label and input, sets the right-hand eye
     * icon from isVisible and appends "*" if required; an inactive field hides both. Field names
     * with no matching view give null and are skipped.
     */
    private void drawStaticFields() {
        for (int i = 0; i < staticFields.size(); i++) {
            StaticField field = staticFields.get(i);
            boolean isVisible = field.isVisible();
            FFEditText editText = getEditText(field);
            FFTextView textView = getTextView(field);

            if (field.isActive()) {
                //textView
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, isVisible ? R.drawable.visible : R.drawable.not_visible, 0);
                    if (field.isRequired())
                        textView.setText(textView.getText().toString()
                                + "*");
                }
                //editText
                if (editText != null) {
                    editText.setVisibility(View.VISIBLE);
                }
            } else {
                //hide
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                //editText
                if (editText != null) {
                    editText.setVisibility(View.GONE);
                }
            }
        }

        // Focus is requested after visibility changes so the mobile input is already shown when it
        // receives focus.
        if (isEditMobile)
            mobileEditText.requestFocus();
    }

    /**
     * Maps a server field name to its input; names outside these six return null, and a null name
     * throws NullPointerException from the string switch.
     */
    private FFEditText getEditText(StaticField field) {
        String fieldName = field.getName();
        switch (fieldName) {
            case "fname":
                return firstNameEditText;
            case "lname":
                return lastNameEditText;
            case "phone":
                return mobileEditText;
            case "gender":
                return genderEditText;
            case "about":
                return professionalTitleEditText;
            case "email":
                return emailEditText;
        }
        return null;
    }

    /**
     * Uses the same six names as getEditText; both must stay in sync with the server's static
     * field names.
     */
    private FFTextView getTextView(StaticField field) {
        String fieldName = field.getName();
        switch (fieldName) {
            case "fname":
                return firstNameTextView;
            case "lname":
                return lastNameTextView;
            case "phone":
                return mobileTextView;
            case "gender":
                return genderTextView;
            case "about":
                return professionalTextView;
            case "email":
                return emailTextView;
        }
        return null;
    }

    /**
     * Keys match the static field names; "image" is "" after a deletion and may be null if the
     * stored profile had no image.
     */
    private HashMap<String, String> getProfileAttributes() {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("fname", firstNameEditText.getText().toString());
        attributes.put("lname", lastNameEditText.getText().toString());
        attributes.put("phone", mobileEditText.getText().toString());
        attributes.put("gender", genderEditText.getText().toString());
        attributes.put("about", professionalTitleEditText.getText().toString());
        attributes.put("image", imagePath);
        attributes.put("email", emailEditText.getText().toString());
        return attributes;
    }

    /**
     * Updates both the shared path, later sent by updateProfile, and the displayed picture.
     */
    public void setProfileImage(String path) {
        imagePath = path;
        profilePicImageView.setImageUrl(imagePath, S.utils
                .displayImageOptionsWithPlaceHolder(R.drawable.profile_placeholder_big));
    }
    public void setThumb(String thumb) {
    }

    /**
     * Clears the path to an empty string rather than null, so the update sends "image" as "".
     */
    public void deleteProfileImage() {
        profilePicImageView.setImageResource(R.drawable.profile_placeholder_big);
        imagePath = "";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.profile), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_profile;
    }

    /**
     * Location results always return from their branch, even when cancelled, so isProfile is not
     * reset on that path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK && data.hasExtra("longitude")) {
                // Assumes dynamicFieldLayout exists and its location view is a
                // RayLocationFieldView.
                RayLocationFieldView locationFieldView = (RayLocationFieldView) dynamicFieldLayout.getLocationView();
                longitude = data.getDoubleExtra("longitude", 0);
                latitude = data.getDoubleExtra("latitude", 0);
                LocationField locationField = (LocationField) data.getSerializableExtra("locationField");
                locationFieldView.setLocationField(locationField);
            }
            return;
        }
        // If both extras are present, the delete runs first and the new server path then replaces
        // it.
        if (requestCode == 444 && resultCode == RESULT_OK && isProfile) {
            if (data.hasExtra("delete")) {
                deleteProfileImage();
            }
            if (data.hasExtra("pathServer")) {
                setProfileImage(data.getStringExtra("pathServer"));
            }
        }
        // Reset after any other result so a later 444 result is ignored unless the picker is
        // reopened.
        isProfile = false;
    }
}
