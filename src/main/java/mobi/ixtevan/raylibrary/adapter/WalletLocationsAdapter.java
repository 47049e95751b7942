/*
 * Shows a plain list of location strings, one text row each. The constructor copies the given
 * strings into the adapter's own list, so later changes to the caller's list do not alter what is
 * shown.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.ui.FFTextView;

public class WalletLocationsAdapter extends RecyclerView.Adapter<WalletLocationsAdapter.ViewHolder> {
    private Context mContext;
    private List<String> locations = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FFTextView locationTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.locationTextView = (FFTextView) itemView.findViewById(R.id.textView_location);
        }
    }

    public WalletLocationsAdapter(Context paremContext, List<String> paramLocations) {
        this.mContext = paremContext;
        // Appends into the pre-created ArrayList rather than keeping the caller's reference.
        this.locations.addAll(paramLocations);
    }

    @Override
    public WalletLocationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_wallet_location, parent, false);
        return new WalletLocationsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletLocationsAdapter.ViewHolder holder, int position) {
        String location = locations.get(position);
        holder.locationTextView.setText(location);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * Returning the position makes each row a separate view type, so holders are not shared
     * between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
