/*
 * Shows a list of RoomOption names passed in the intent and returns the user's choice to the
 * caller with RESULT_OK. preGUI decides the mode from which extra is present, and that mode drives
 * the rest. Amenities use multiple choice with a Done button; options and types use single choice
 * and return on the first tap. The isSelected flag of each RoomOption sets which rows start
 * checked, and the toolbar title is picked from the same two mode flags.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.RoomOption;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;

/**
 * Picks meeting-room choices: several amenities ("amenities", answered with "selected_amenities_ids"),
 * or one booking option ("options", answered with "option_id") or one booking type ("types", answered with "type_id").
 */
public class SelectOptionsActivity extends RayBaseActivity {

    // DATA
    private ArrayList<RoomOption> roomOptions;
    /**
     * When both are false the screen is in "types" mode. At most one is set, since preGUI checks
     * the extras in order.
     */
    private boolean isAmenities, isOptions;

    // views
    private ListView optionsListView;
    private FFButton doneButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Extras are checked in the order amenities, options, types, so an intent carrying both
        // "amenities" and "options" is handled as amenities. The cast is unchecked, so the extra
        // must hold an ArrayList of RoomOption.
        if (getIntent().hasExtra("amenities")) {
            isAmenities = true;
            roomOptions = (ArrayList<RoomOption>) getIntent().getSerializableExtra("amenities");
        } else if (getIntent().hasExtra("options")) {
            isOptions = true;
            roomOptions = (ArrayList<RoomOption>) getIntent().getSerializableExtra("options");
        } else {
            roomOptions = (ArrayList<RoomOption>) getIntent().getSerializableExtra("types");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        optionsListView = (ListView) findViewById(R.id.listView_options);
        doneButton = (FFButton) findViewById(R.id.button_done);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // Row i of the list shows roomOptions.get(i), so list positions index straight into
        // roomOptions.
        ArrayList<String> names = new ArrayList<>();
        for (RoomOption roomOption : roomOptions) {
            names.add(roomOption.getName());
        }

        if (isAmenities) {
            optionsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            optionsListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedAmenities();
                }
            });
        } else {
            optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            optionsListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, names));
            // Single choice needs no Done button, because the item click returns at once.
            doneButton.setVisibility(View.GONE);
            optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the row that is already checked still returns that option.
                    returnSelectedOption(roomOptions.get(position));
                }
            });
        }

        // Runs after the adapter is set so the checks apply to its rows, restoring the flags
        // carried in by the caller.
        for (int i = 0; i < roomOptions.size(); i++) {
            optionsListView.setItemChecked(i, roomOptions.get(i).isSelected());
        }
    }

    /**
     * Copies the list's checked state back into every RoomOption and collects the checked ones.
     * Example: with rows 0 and 2 of three checked, all three flags are updated and the returned
     * list holds options 0 and 2. An empty result is still returned with RESULT_OK.
     */
    private void returnSelectedAmenities() {
        ArrayList<RoomOption> selectedAmenities = new ArrayList<>();
        for (int i = 0; i < roomOptions.size(); i++) {
            boolean checked = optionsListView.isItemChecked(i);
            roomOptions.get(i).setSelected(checked);
            if (checked) {
                selectedAmenities.add(roomOptions.get(i));
            }
        }
        Intent result = new Intent();
        // The extra holds the selected RoomOption objects themselves, as a Serializable ArrayList.
        result.putExtra("selected_amenities_ids", selectedAmenities);
        setResult(RESULT_OK, result);
        finish();
    }

    private void returnSelectedOption(RoomOption roomOption) {
        Intent result = new Intent();
        // Example: when opened with "types", isOptions is false, so the id goes back under
        // "type_id".
        result.putExtra(isOptions ? "option_id" : "type_id", roomOption.getId());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        String title;
        if (isAmenities)
            title = getString(R.string.select_amenities);
        else if (isOptions)
            title = getString(R.string.select_options_option);
        else
            title = getString(R.string.select_options_type);
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_select_options;
    }

    @Override
    public String getGANAme() {
        return "Select Options";
    }
}
