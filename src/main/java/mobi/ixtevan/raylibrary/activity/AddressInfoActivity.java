/*
 * Collects the details of a user address, either new or existing, and saves or deletes it through
 * Petition requests. The caller supplies location parts and coordinates as extras, plus, when
 * editing, the id, type, name, building, floor and extra information. preGUI reads them, GUI fills
 * the form and wires the buttons, and postGUI builds the type spinner. Saving first checks the
 * required fields, then sends either an edit or a new-address request. On success the first
 * address in the reply becomes the current address in S.prefs and goes back to the caller with
 * RESULT_OK, while deleting returns only the deleted id.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.AddressesHandler;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;

public class AddressInfoActivity extends RayBaseActivity{
    /**
     * Defaults of "" keep the matching form fields blank when the caller omits these extras.
     */
    private String type ="";
    private String name = "";
    private String building = "";
    private String floor = "";
    private String moreInformation = "";
    /**
     * True only when the "is_edit" extra says so; it shows the delete button and routes saving to
     * the edit request.
     */
    private boolean isEdit;
    /**
     * Zero unless the caller passes "id"; sent as a string in edit and delete requests.
     */
    private int addressID;

    //UI
    private Spinner addressTypeSpinner;
    private FFEditText addressNameField;
    private FFEditText addressCityField;
    private FFEditText addressCountryField;
    private FFEditText addressRegionField;
    private FFEditText addressStreetField;
    private FFEditText addressBuildingField;
    private FFEditText addressFloorField;
    private FFEditText moreInstructionsField;
    private FFButton saveAddress, deleteAddress;
    private ArrayAdapter<String> typesAdapter;
    private ArrayList<String> addressTypes = new ArrayList<>();
    private String country;
    private String city;
    private String region;
    private String street;
    /**
     * Coordinates default to 0 when absent and are sent as decimal strings, e.g. 0 becomes "0.0".
     */
    private double addressLongitude;
    private double addressLatitude;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        country = getIntent().getStringExtra("country");
        region = getIntent().getStringExtra("region");
        city = getIntent().getStringExtra("city");
        street = getIntent().getStringExtra("street");
        addressLongitude = getIntent().getDoubleExtra("longitude", 0);
        addressLatitude = getIntent().getDoubleExtra("latitude", 0);
        // The hasExtra guards leave the field defaults in place when an extra is missing.
        if (getIntent().hasExtra("is_edit"))
            isEdit = getIntent().getBooleanExtra("is_edit", false);
        if (getIntent().hasExtra("id"))
            addressID = getIntent().getIntExtra("id", 0);
        if (getIntent().hasExtra("type"))
            type = getIntent().getStringExtra("type");
        if (getIntent().hasExtra("name"))
            name = getIntent().getStringExtra("name");
        if (getIntent().hasExtra("building"))
            building = getIntent().getStringExtra("building");
        if (getIntent().hasExtra("floor"))
            floor = getIntent().getStringExtra("floor");
        if (getIntent().hasExtra("more_information"))
            moreInformation = getIntent().getStringExtra("more_information");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        addressTypeSpinner = findViewById(R.id.spinner_address_type);
        deleteAddress = findViewById(R.id.btn_delete_address);
        addressNameField = findViewById(R.id.editText_address_name);
        addressCityField = findViewById(R.id.editText_city);
        addressRegionField = findViewById(R.id.editText_region);
        addressStreetField = findViewById(R.id.editText_street);
        addressBuildingField = findViewById(R.id.editText_building);
        addressCountryField = findViewById(R.id.editText_country);
        addressFloorField = findViewById(R.id.editText_floor);
        moreInstructionsField = findViewById(R.id.editText_more_instructions);
        saveAddress = findViewById(R.id.btn_save);
        // Relies on preGUI having read the extras before GUI runs.
        addressCountryField.setText(country);
        addressRegionField.setText(region);
        addressCityField.setText(city);
        addressStreetField.setText(street);

        addressNameField.setText(name);
        addressBuildingField.setText(building);
        addressFloorField.setText(floor);
        moreInstructionsField.setText(moreInformation);
        addressTypeSpinner.setAdapter(typesAdapter);
        addressTypeSpinner.setPrompt(getString(R.string.type));
        // Delete is offered only when editing an existing address.
        deleteAddress.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        saveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here with a toast, and no request is sent.
                if (checkRequiredFields()) {
                    if (isEdit)
                        editAddress();
                    else
                        addAddress();
                }
            }
        });

        deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is sent as a string; on success the caller gets "deleted_address_id" and
                // this screen closes.
                Petition.deleteAddress(mContext, "" + addressID)
                        .setPetitionListener(new PetitionListener(AddressInfoActivity.this) {
                            @Override
                            public void onSuccessful(Object response, boolean serverResponse) {
                                BaseHandler handler = (BaseHandler) response;
                                Intent result = new Intent();
                                result.putExtra("deleted_address_id", addressID);
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        }).run();
            }
        });
    }

    /**
     * Checks name, city, region and street in that order and reports only the first empty one,
     * e.g. a filled name with an empty city shows the city toast and returns false. A field
     * holding only spaces passes because the text is not trimmed; building, floor, instructions
     * and country are not checked.
     */
    private boolean checkRequiredFields() {
        if (addressNameField.getText().toString().equals("")) {
            Toast.makeText(mContext, R.string.please_specify_address_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (addressCityField.getText().toString().equals("")) {
            Toast.makeText(mContext, R.string.please_specify_address_city, Toast.LENGTH_LONG).show();
            return false;
        } else if (addressRegionField.getText().toString().equals("")) {
            Toast.makeText(mContext, R.string.please_specify_address_region, Toast.LENGTH_LONG).show();
            return false;
        } else if (addressStreetField.getText().toString().equals("")) {
            Toast.makeText(mContext, R.string.please_specify_address_street, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        setSpinnerTypes();
    }

    /**
     * Type options are the localized "work" and "other" strings, so an incoming type is matched
     * against them by exact text.
     */
    private void setSpinnerTypes() {
        addressTypes.add(getResources().getString(R.string.work));
        addressTypes.add(getResources().getString(R.string.other));
        typesAdapter = new ArrayAdapter<String>(mContext, R.layout.item_spinner, addressTypes);
        addressTypeSpinner.setAdapter(typesAdapter);
        // indexOf returns -1 for an empty or unmatched type, in which case the spinner keeps its
        // first entry.
        int typeIndex = addressTypes.indexOf(type);
        if (typeIndex >= 0)
            addressTypeSpinner.setSelection(typeIndex);
    }

    /**
     * Sends the spinner's displayed text as the type, the form's text fields, the country extra
     * and the address id, along with the active domain id and the profile id.
     */
    private void editAddress() {
        Petition.editAddress(mContext,
                DomainManager.getActiveDomainId(),
                "" + S.prefs.getUserProfile().getId(),
                "" + addressLongitude,
                "" + addressLatitude,
                addressTypeSpinner.getSelectedItem().toString(),
                addressNameField.getText().toString(),
                addressCityField.getText().toString(),
                country,
                addressRegionField.getText().toString(),
                addressStreetField.getText().toString(),
                addressBuildingField.getText().toString(),
                addressFloorField.getText().toString(),
                moreInstructionsField.getText().toString(),
                "" + addressID).setPetitionListener(new PetitionListener(AddressInfoActivity.this) {
            @Override
            public void onSuccessful(Object response, boolean serverResponse) {
                AddressesHandler handler = (AddressesHandler) response;
                // Expects the reply to hold at least one address and takes the first as the saved
                // result.
                Address address = handler.getAddresses().get(0);
                // The saved address also becomes the current one in S.prefs, not only the value
                // returned to the caller.
                S.prefs.setCurrentAddress(address);
                Intent result = new Intent();
                // The result key tells the caller which action happened: "edited_address" here,
                // "new_address" for a new one and "deleted_address_id" for a deletion.
                result.putExtra("edited_address", address);
                setResult(RESULT_OK, result);
                finish();
            }
        }).run();
    }

    /**
     * Sends the same fields as editAddress except the address id.
     */
    private void addAddress() {
        Petition.newAddress(mContext, DomainManager.getActiveDomainId(), "" + S.prefs.getUserProfile().getId(),
                "" + addressLongitude,
                "" + addressLatitude,
                addressTypeSpinner.getSelectedItem().toString(),
                addressNameField.getText().toString(),
                addressCityField.getText().toString(),
                country,
                addressRegionField.getText().toString(),
                addressStreetField.getText().toString(),
                addressBuildingField.getText().toString(),
                addressFloorField.getText().toString(),
                moreInstructionsField.getText().toString())
                .setPetitionListener(new PetitionListener(AddressInfoActivity.this) {
            @Override
            public void onSuccessful(Object response, boolean serverResponse) {
                AddressesHandler handler = (AddressesHandler) response;
                // As in editAddress, the reply must hold at least one address; the first is stored
                // and returned.
                Address address = handler.getAddresses().get(0);
                S.prefs.setCurrentAddress(address);
                Intent result = new Intent();
                result.putExtra("new_address", address);
                setResult(RESULT_OK, result);
                finish();
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.address_info),
                RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_address_info;
    }
}
