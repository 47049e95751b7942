/*
 * Shows a single-choice list of address locations passed in through the intent, with the incoming
 * selection preselected. The Done toolbar button finishes the screen with RESULT_OK and returns
 * the adapter's current selection under "selected_position".
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.AddressesLocationsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.AddressLocation;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class BddLocationsListActivity extends RayBaseActivity {


    private RecyclerView locationsListRecyclerView;
    private AddressesLocationsAdapter addressesAdapter;
    /**
     * When the "selected_position" extra is absent this stays at its default of 0, so the first
     * row is preselected.
     */
    public int selectedPosition;
    private ArrayList<AddressLocation> locationsList ;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if(getIntent().hasExtra("selected_position"))
            selectedPosition = getIntent().getIntExtra("selected_position",0);
        // The extra is cast without checking its type. If it is absent the value is null, and that
        // null is handed to the adapter.
        locationsList = (ArrayList<AddressLocation>) getIntent().getSerializableExtra("locations_list");
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_location_list;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        locationsListRecyclerView = (RecyclerView)findViewById(R.id.recyclerView_locations_list);
        toolbar.setRightText(getString(R.string.done), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                // The returned position comes from the adapter, so it reflects the user's choice
                // rather than the incoming selectedPosition.
                intent.putExtra("selected_position",addressesAdapter.getSelectedPosition());
                finish();
            }
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The adapter needs selectedPosition and locationsList, which are read from the intent in
        // preGUI, and the recycler view looked up in GUI.
        addressesAdapter = new AddressesLocationsAdapter(mContext,selectedPosition,locationsList);
        LinearLayoutManager  mLayoutManager = new LinearLayoutManager(mContext);
        locationsListRecyclerView.setLayoutManager(mLayoutManager);
        locationsListRecyclerView.setAdapter(addressesAdapter);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.select_location), RayToolbar.Type.SUB, true);
    }

}
