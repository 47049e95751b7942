/*
 * Lists the user's saved addresses for the active domain and closes as soon as the adapter reports
 * that one was selected. New addresses come from two flows: one opens BddSelectLocationActivity
 * directly, the other first checks location permission and GPS and then opens
 * MyLocationMapActivity. Both flows and the edit flow report back through onActivityResult, which
 * changes the one addresses list in place and tells the adapter. The server response decides which
 * of the two add buttons is shown.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.AddressesAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.AddressesHandler;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;

public class ChooseAddressActivity extends RayBaseActivity {

    //request codes
    protected static final int REQUEST_CODE_LOCATION_PERMISSIONS = 92;
    /**
     * Request code for the system location settings screen; on return GPS is checked again
     * whatever the result code is.
     */
    protected static final int REQUEST_CODE_GPS_PERMISSIONS = 94;
    /**
     * Shared by both add flows, so each of them must return the new address as a Serializable
     * extra named "new_address".
     */
    private static final int REQUEST_ADD_ADDRESS = 21;

    //views
    private RecyclerView addressesList;
    private LinearLayoutManager mLayoutManager;
    private FFButton addAddress;
    private FFButton bddAddAddress;
    private FFButton exBtn;

    //fields
    private ArrayList<Address> addresses;
    private AddressesAdapter addressesAdapter;
    /**
     * Value from the server that chooses the add buttons: 0 shows only addAddress, 1 shows only
     * bddAddAddress, 2 shows both.
     */
    private int addressType;

    @Override
    public void GUI(Bundle savedInstanceState) {
        addressesList = (RecyclerView) findViewById(R.id.recyclerView_addresses);
        addAddress = (FFButton) findViewById(R.id.btn_add_address);
        bddAddAddress = (FFButton) findViewById(R.id.bdd_add_address);
        exBtn = (FFButton) findViewById(R.id.button_x);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        mLayoutManager = new LinearLayoutManager(mContext);
        addressesList.setHasFixedSize(true);
        addressesList.setNestedScrollingEnabled(false);
        addressesList.setLayoutManager(mLayoutManager);
        // The adapter keeps this list instance, and later code only clears, adds to or removes
        // from it, never replaces it, so notifyDataSetChanged sees every change.
        addresses = new ArrayList<>();
        addressesAdapter = new AddressesAdapter(mContext, addresses);
        addressesList.setAdapter(addressesAdapter);
        addressesAdapter.setOnAddressSelectedListener(new AddressesAdapter.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected() {
                ChooseAddressActivity.this.finish();
            }
        });
        // The add buttons keep their layout visibility until this request answers and the switch
        // in getAddresses sets it.
        getAddresses();

        // The button label is built from a format string filled with the active domain's name.
        bddAddAddress.setText(getString(R.string.add_v1_address, DomainManager.getActiveDomain().getName()));

        exBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bddAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseAddressActivity.this, BddSelectLocationActivity.class);
                startActivityForResult(intent, REQUEST_ADD_ADDRESS);
            }
        });
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocation();
            }
        });
    }

    /**
     * From API 23 both coarse and fine location must already be granted to go straight on;
     * otherwise a permission request is sent and the flow picks up in onRequestPermissionsResult.
     * Below API 23 permissions are granted at install, so it goes on directly.
     */
    private void sendLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarseResult = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineResult = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (coarseResult == PackageManager.PERMISSION_GRANTED
                    && fineResult == PackageManager.PERMISSION_GRANTED) {
                putLocation();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                }, REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        } else {
            putLocation();
        }
    }

    /**
     * Checks only the GPS provider. When it is on, the map picker opens under REQUEST_ADD_ADDRESS.
     * When it is off, a dialog offers the location settings screen, whose return is handled in
     * onActivityResult, or shows a toast on deny.
     */
    public void putLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps_enabled) {
            Intent i = new Intent(ChooseAddressActivity.this, MyLocationMapActivity.class);
            this.startActivityForResult(i, REQUEST_ADD_ADDRESS);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.GPS_is_disabled);
            builder.setMessage(R.string.show_location_settings);
            builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_GPS_PERMISSIONS);
                }
            });
            builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(mContext, getString(R.string.allow_v1_access_to_your_gps_location, App.appName), Toast.LENGTH_LONG).show();
                }
            });
            builder.show();
        }
    }

    /**
     * The user id is turned into a String by concatenation with an empty string before it is sent.
     */
    private void getAddresses() {
        Petition.getAddresses(mContext, DomainManager.getActiveDomainId(),
                "" + S.prefs.getUserProfile().getId()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object o, boolean noEvent) {
                AddressesHandler handler = (AddressesHandler) o;
                // Clearing and refilling the same list, rather than replacing it, keeps the
                // adapter bound to the new data.
                addresses.clear();
                addresses.addAll(handler.getAddresses());
                addressType = handler.getAddressType();
                // Any value other than 0, 1 or 2 leaves both buttons as the layout set them.
                switch (addressType){
                    case 2:
                        bddAddAddress.setVisibility(View.VISIBLE);
                        addAddress.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        addAddress.setVisibility(View.GONE);
                        bddAddAddress.setVisibility(View.VISIBLE);
                        // With addAddress gone, the remaining button is pinned to the bottom of
                        // its parent; the cast requires that parent to be a RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bddAddAddress.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        bddAddAddress.setLayoutParams(params);
                        break;
                    case 0:
                        addAddress.setVisibility(View.VISIBLE);
                        bddAddAddress.setVisibility(View.GONE);
                        break;
                }
                addressesAdapter.notifyDataSetChanged();
            }
        }).run();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before resultCode because the settings screen is not relied on to return
        // RESULT_OK; the GPS state is read again and, if it is now on, the add flow continues.
        if (requestCode == REQUEST_CODE_GPS_PERMISSIONS) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps_enabled) {
                putLocation();
            } else {
                Toast.makeText(mContext, getString(R.string.allow_v1_access_to_your_gps_location, App.appName), Toast.LENGTH_LONG).show();
            }
        }else if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_ADD_ADDRESS){
                Address address = (Address) data.getSerializableExtra("new_address");
                // The new address becomes the only selected entry: every existing one is
                // deselected first, then the new one is appended at the end.
                for (int i = 0; i < addresses.size(); i++) {
                    addresses.get(i).setSelected(false);
                }
                addresses.add(address);
                addressesAdapter.notifyDataSetChanged();
            }else if(requestCode == AddressesAdapter.REQUEST_EDIT_ADDRESS){
                // The edit screen returns either a deleted id or an edited address; if both are
                // present, the delete branch wins.
                if(data.hasExtra("deleted_address_id")){
                    int id = data.getIntExtra("deleted_address_id",0);
                    // Linear search by id. Example: ids [5, 8, 9] and deleted id 8 stop i at 1,
                    // leaving [5, 9]; an id not in the list leaves i equal to the size and nothing
                    // is removed.
                    int i = 0;
                    while(i < addresses.size() && addresses.get(i).getId() != id){
                        i++;
                    }
                    if(i < addresses.size()){
                        addresses.remove(i);
                    }
                    addressesAdapter.notifyDataSetChanged();
                } else if(data.hasExtra("edited_address")){
                    Address address = (Address) data.getSerializableExtra("edited_address");
                    int i = 0;
                    while(i < addresses.size() && addresses.get(i).getId() != address.getId()){
                        i++;
                    }
                    // The edited copy replaces the old entry by removing it and appending the
                    // copy, so it moves to the end: editing id 5 in [5, 8, 9] gives [8, 9, 5]. If
                    // the id is not found, the copy is simply appended.
                    if(i < addresses.size()){
                        addresses.remove(i);
                    }
                    addresses.add(address);
                    addressesAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSIONS: {
                // Only the first grant result is checked, which here is coarse location, the one
                // permission sendLocation asks for. Either permission is then re-checked before
                // putLocation runs.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        putLocation();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.allow_v1_access_to_your_gps_location, App.appName), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.choose_address), RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_choose_address;
    }

    @Override
    public String getGANAme() {
        return "Food Delivery My Addresses";
    }

}
