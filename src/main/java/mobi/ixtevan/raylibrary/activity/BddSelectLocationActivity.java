/*
 * A form for creating a new address. The location list is fetched from the server when the screen
 * starts. Tapping the location field opens BddLocationsListActivity with that list and the current
 * choice. The returned position selects a location, whose floor and extra information prefill the
 * form. Saving checks the required fields, posts the address with the chosen type and typed
 * details, then stores the created address and returns it as "new_address" with RESULT_OK.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.AddressesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.AddressesLocationsHandler;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.object.AddressLocation;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class BddSelectLocationActivity extends RayBaseActivity {


    /**
     * The request code matched in onActivityResult when the location picker returns.
     */
    private static final int BDD_REQUEST_ADD_ADDRESS = 22;
    private EditText addressNameEditText;
    private FFTextView locationTextView;
    private EditText floorNumberEditText;
    private EditText extraInformationEditText;
    private Spinner addressTypeSpinner;
    /**
     * Stays null until a valid position comes back from the picker, and checkRequiredField refuses
     * to save while it is null.
     */
    private AddressLocation location;
    private int selectedPosition;
    /**
     * Filled asynchronously by getLocations and passed whole to the picker, so opening the picker
     * before the response arrives shows an empty list.
     */
    private ArrayList<AddressLocation> addresses = new ArrayList<>();
    private ArrayList<String> addressTypes = new ArrayList<>();
    private ArrayAdapter<String> typesAdapter;
    private FFButton saveButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        addressNameEditText = (EditText) findViewById(R.id.editText_address_name);
        locationTextView = (FFTextView ) findViewById(R.id.textView_location);
        floorNumberEditText = (EditText) findViewById(R.id.editText_floor_name);
        extraInformationEditText = (EditText) findViewById(R.id.editText_extra_information);
        addressTypeSpinner = (Spinner) findViewById(R.id.spinner_address_type);
        saveButton = (FFButton) findViewById(R.id.btn_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkRequiredField())
                    addLocation();
            }
        });
    }

    /**
     * Checks the location, the address name and the floor in that order. Only the first missing
     * field gets a toast, and only a fully valid form returns true.
     */
    private boolean checkRequiredField() {
        if(location == null){
            Toast.makeText(mContext,R.string.please_specify_the_location, Toast.LENGTH_LONG).show();
            return false;
        } else if(addressNameEditText.getText().toString().equals("")){
            Toast.makeText(mContext,R.string.please_specify_address_name,Toast.LENGTH_LONG).show();
            return false;
        }else if(floorNumberEditText.getText().toString().equals("")){
            Toast.makeText(mContext,R.string.please_specify_the_floor,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void addLocation() {
        // The numeric profile id and coordinates are sent as strings. The type sent is the
        // spinner's displayed label, so it is the localized text of Work, Home or Other.
        Petition.newAddress(mContext, DomainManager.getActiveDomainId(),
                S.prefs.getUserProfile().getId() + "",
                location.getLongitude() + "",
                location.getLatitude() + "",
                addressTypeSpinner.getSelectedItem().toString() ,
                addressNameEditText.getText().toString() ,
                location.getCity(), location.getCountry(),
                location.getRegion(),
                location.getStreet(),
                location.getBuilding(),
                floorNumberEditText.getText().toString(),
                extraInformationEditText.getText().toString()
        ).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object data, boolean isInternetRequest) {

                AddressesHandler addressesHandler = (AddressesHandler) data;
                // Only the first address in the response is used, and it becomes the current
                // address before being returned to the caller.
                Address newAddress = addressesHandler.getAddresses().get(0);
                S.prefs.setCurrentAddress(newAddress);

                Intent intent = new Intent();
                intent.putExtra("new_address",newAddress);
                setResult(RESULT_OK, intent);
                finish();

            }
        }).run();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        locationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BddSelectLocationActivity.this, BddLocationsListActivity.class);
                // The current choice is passed along so the picker opens with it preselected, and
                // the position returned replaces it.
                intent.putExtra("selected_position", selectedPosition);
                intent.putExtra("locations_list", addresses);
                startActivityForResult(intent, BDD_REQUEST_ADD_ADDRESS);
            }
        });
        getLocations();
        setSpinnerType();
    }

    private void setSpinnerType(){
        // The items are appended to addressTypes, so the spinner lists Work, Home and Other in
        // that order, and a second call would list them twice.
        addressTypes.add(getResources().getString(R.string.work));
        addressTypes.add(getResources().getString(R.string.home));
        addressTypes.add(getResources().getString(R.string.other));
        typesAdapter = new ArrayAdapter<String>(mContext,R.layout.item_spinner,addressTypes);
        addressTypeSpinner.setAdapter(typesAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            switch (requestCode){
                case BDD_REQUEST_ADD_ADDRESS:
                    selectedPosition = data.getIntExtra("selected_position",0);
                    // A position outside the fetched list, for example any position while the list
                    // is still empty, leaves the form unchanged. The location stays as it was.
                    if (selectedPosition < 0 || selectedPosition >= addresses.size())
                        break;
                    location = addresses.get(selectedPosition);
                    locationTextView.setText(location.getLocationName());
                    // Picking a location overwrites any floor or extra information already typed
                    // with that location's stored values.
                    floorNumberEditText.setText(location.getFloor());
                    extraInformationEditText.setText(location.getMoreInformation());
                    break;
            }
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.select_location), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_bdd_location_info;
    }

    public void getLocations() {
        Petition.getAddressesLocations(mContext, DomainManager.getActiveDomainId())
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object data, boolean isInternetRequest) {
                        AddressesLocationsHandler addressesHandler = (AddressesLocationsHandler) data;
                        // The list is cleared before refilling, so a repeated call replaces the
                        // entries instead of duplicating them.
                        addresses.clear();
                        addresses.addAll(addressesHandler.getAddresses());
                    }
                }).run();
    }

    @Override
    public String getGANAme() {
        return "Food Delivery Add Address";
    }
}
