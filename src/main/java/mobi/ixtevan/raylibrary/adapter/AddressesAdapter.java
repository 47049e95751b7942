/*
 * Shows the user's saved addresses, each with a name, details, a selection mark and, for editable
 * entries, an edit button. Tapping a row makes that address the only selected one, stores it as
 * the current address, redraws the list and then calls the registered OnAddressSelectedListener.
 * The edit button sends the address's fields to AddressInfoActivity with a result request, so the
 * hosting activity gets the outcome under REQUEST_EDIT_ADDRESS. On each bind, rows whose location
 * ID matches the stored current address are marked selected.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.AddressInfoActivity;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    private ArrayList<Address> addresses;
    private Context mContext;
    /**
     * Request code the hosting activity checks in onActivityResult to tell that an address edit
     * finished.
     */
    public static int REQUEST_EDIT_ADDRESS = 22;
    private OnAddressSelectedListener onAddressSelectedListener;

    /**
     * Keeps the caller's list itself rather than a copy, so the selection flags set here show up
     * in the caller's Address objects.
     */
    public AddressesAdapter(Context context, ArrayList<Address> addresses) {
        this.mContext = context;
        this.addresses = addresses;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public FFTextView addressTitle, addressLocation, checkbox;
        public ImageView editBtn;
        private RelativeLayout mainLayout;

        public ViewHolder(View v) {
            super(v);
            addressTitle = (FFTextView) v.findViewById(R.id.textView_address_title);
            addressLocation = (FFTextView) v.findViewById(R.id.textView_address_location);
            checkbox = (FFTextView) v.findViewById(R.id.checkbox);
            editBtn = (ImageView) v.findViewById(R.id.imageView_edit);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
        }

    }

    @Override
    public AddressesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        AddressesAdapter.ViewHolder viewHolder = new AddressesAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AddressesAdapter.ViewHolder holder, final int position) {

        final Address address = addresses.get(position);
        FFTextView title = holder.addressTitle;
        FFTextView location = holder.addressLocation;
        FFTextView ckeckbox = holder.checkbox;
        ImageView edit = holder.editBtn;
        RelativeLayout addressLayout = holder.mainLayout;
        title.setText(address.getName());
        location.setText(address.getAddressDetails());

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears every flag first so exactly one address ends up selected. The listener
                // must be set before any tap, because it is called without a null check.
                for (int i = 0; i < addresses.size(); i++) {
                    addresses.get(i).setSelected(false);
                }

                address.setSelected(true);
                S.prefs.setCurrentAddress(address);
                notifyDataSetChanged();
                onAddressSelectedListener.onAddressSelected();
            }
        });

        // INVISIBLE rather than GONE keeps the edit button's space, so the text lines up across
        // rows.
        if (address.isEditable()) {
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends every address field under fixed keys, with is_edit set to true. The
                    // context must be an Activity, because startActivityForResult is reached by
                    // cast.
                    Intent intent = new Intent(mContext, AddressInfoActivity.class);
                    intent.putExtra("country", address.getCountry());
                    intent.putExtra("region", address.getRegion());
                    intent.putExtra("city", address.getCity());
                    intent.putExtra("street", address.getStreet());
                    intent.putExtra("longitude", address.getLongitude());
                    intent.putExtra("latitude", address.getLatitude());
                    intent.putExtra("is_edit", true);
                    intent.putExtra("id", address.getId());
                    intent.putExtra("type", address.getType());
                    intent.putExtra("name", address.getName());
                    intent.putExtra("building", address.getBuilding());
                    intent.putExtra("floor", address.getFloor());
                    intent.putExtra("more_information", address.getMoreInstructions());
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
                }
            });
        } else {
            edit.setVisibility(View.INVISIBLE);
        }


        // Only sets flags and never clears them, so an address stays marked once it matches the
        // stored current address's location ID.
        for (int i = 0; i < addresses.size(); i++) {
            if (S.prefs.getCurrentAddress() != null && addresses.get(i).getLocationID() == S.prefs.getCurrentAddress().getLocationID())
                addresses.get(i).setSelected(true);
        }
        // The title, details and check mark all take the row's selected flag, which lets their
        // selectors show one consistent state.
        title.setSelected(addresses.get(position).isSelected());
        location.setSelected(addresses.get(position).isSelected());
        ckeckbox.setSelected(addresses.get(position).isSelected());

    }

    /**
     * Must be called before the user can tap a row.
     */
    public void setOnAddressSelectedListener(OnAddressSelectedListener onAddressSelectedListener) {
        this.onAddressSelectedListener = onAddressSelectedListener;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    public interface OnAddressSelectedListener {

        void onAddressSelected();

    }
}
