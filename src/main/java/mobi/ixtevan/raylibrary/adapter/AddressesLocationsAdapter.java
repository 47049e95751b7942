/*
 * Shows a list of locations, each with a name and directions, and a check mark on exactly one row.
 * The chosen row is kept only as an index. It starts from the value given to the constructor,
 * changes on each tap, and is read back through getSelectedPosition.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.AddressLocation;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class AddressesLocationsAdapter extends RecyclerView.Adapter<AddressesLocationsAdapter.ViewHolder> {

    private ArrayList<AddressLocation> addresses = new ArrayList<>();
    private Context mContext;
    /**
     * Index of the checked row. If it matches no row, no row shows a check mark.
     */
    private int selectedPosition;

    /**
     * Copies the locations into the adapter's own list, so later changes to the caller's list
     * don't affect the rows.
     */
    public AddressesLocationsAdapter(Context context, int current, ArrayList<AddressLocation> locations) {
        this.mContext = context;
        this.addresses.addAll(locations);
        selectedPosition = current;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final FFImageView locationCheckbox;
        private RelativeLayout locationLayout;
        private FFTextView locationName;
        private FFTextView locationDescription;

        public ViewHolder(View v) {
            super(v);
            locationLayout = (RelativeLayout) v.findViewById(R.id.layout_location);
            locationName = (FFTextView) v.findViewById(R.id.location_name);
            locationDescription = (FFTextView) v.findViewById(R.id.location_description);
            locationCheckbox = (FFImageView) v.findViewById(R.id.checkBox);


        }

    }

    @Override
    public AddressesLocationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_location, parent, false);
        AddressesLocationsAdapter.ViewHolder viewHolder = new AddressesLocationsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressesLocationsAdapter.ViewHolder holder, final int position) {
        final AddressLocation location = addresses.get(position);

        holder.locationName.setText(location.getLocationName());
        holder.locationDescription.setText(location.getDirections());
        // Sets the check mark both ways on every bind, so a recycled view does not keep another
        // row's mark.
        if (position == selectedPosition)
            holder.locationCheckbox.setSelected(true);
        else holder.locationCheckbox.setSelected(false);

        holder.locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.locationCheckbox.setSelected(true);
                // For example, with current index 2, tapping row 0 sets the index to 0. The full
                // rebind then clears row 2's mark.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Returns the index of the last row tapped, or the starting index if none was tapped.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }


}
