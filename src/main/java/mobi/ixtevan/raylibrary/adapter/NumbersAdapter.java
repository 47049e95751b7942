/*
 * Lists named phone numbers with an icon, filters them by name, and opens the dialer for a tapped
 * entry. Two list references are kept: the full list that serves as the filter source, and the
 * displayed list that binding and the item count read. Publishing a filter result swaps the
 * displayed list and refreshes the rows. Both references start out as the same list object given
 * to the constructor.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.Number;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

public class NumbersAdapter extends RecyclerView.Adapter<NumbersAdapter.ViewHolder> implements Filterable {

    /**
     * Rows currently shown, either the full list or a filtered list produced by getFilter.
     */
    private ArrayList<Number> mDisplayedValues;
    /**
     * Source for every filter pass, so filtering always starts from all entries rather than
     * narrowing the previous result.
     */
    private ArrayList<Number> numbersList;
    private Context mContext;
    private HashMap<Integer, String> imagesMap = new HashMap<>();

    public NumbersAdapter(Context context, ArrayList<Number> numbersList) {
        this.mContext = context;
        this.numbersList = numbersList;
        this.mDisplayedValues = numbersList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout numberLayout;
        RoundedImageView domainIconImage;
        FFTextView nameTextView, numberTextView;

        public ViewHolder(View v) {
            super(v);
            numberLayout = (RelativeLayout) v.findViewById(R.id.layout_number);
            domainIconImage = (RoundedImageView) v.findViewById(R.id.img_domain_icon);
            nameTextView = (FFTextView) v.findViewById(R.id.lbl_name);
            numberTextView = (FFTextView) v.findViewById(R.id.lbl_number);
        }
    }

    @Override
    public NumbersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_number, parent, false);
        ViewHolder vi = new ViewHolder(v);

        return vi;

    }

    @Override
    public void onBindViewHolder(NumbersAdapter.ViewHolder viewHolder, int position) {

        final Number number = mDisplayedValues.get(position);
        // Null entries leave the row's views as they were.
        if (number != null) {

            viewHolder.nameTextView.setText(number.getName());
            viewHolder.domainIconImage.setImageUrl(number.getIcon(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.ray_grey_a));

            // Only numbers of at most five characters are shown on the row, so "112" is shown and
            // "5551234567" is hidden; the dial action below uses the number in both cases.
            if (number.getNumber().length() <= 5) {
                viewHolder.numberTextView.setText(number.getNumber());
                viewHolder.numberTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.numberTextView.setVisibility(View.GONE);
            }
            viewHolder.numberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri uri = Uri.parse("tel:" + number.getNumber());
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(callIntent);

                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return mDisplayedValues.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The Filter class runs this on the UI thread after performFiltering has run on a
                // worker thread. The unchecked cast relies on performFiltering always storing a
                // list of Number.
                mDisplayedValues = (ArrayList<Number>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                final List<Number> filteredArrayNamesList = new ArrayList<Number>();

                // Rebuilds the source from the displayed rows when the full list is null.
                if (numbersList == null) {
                    numbersList = new ArrayList<Number>(mDisplayedValues);
                }

                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = numbersList.size();
                    // The full list itself is published rather than a copy, so the displayed and
                    // source lists become the same object again.
                    results.values = numbersList;
                } else {
                    // Both the constraint and each name are lowercased, so matching is a
                    // case-insensitive substring test and "pol" matches "Police".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < numbersList.size(); i++) {
                        String data = numbersList.get(i).getName();
                        if (data.toLowerCase().contains(constraint.toString())) {
                            filteredArrayNamesList.add(numbersList.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = filteredArrayNamesList.size();
                    results.values = filteredArrayNamesList;
                }
                return results;
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

}
