/*
 * Shows donation currencies as a single-choice radio list. A tap records the row's position in
 * lastSelectedPosition and rebinds all rows. Each bind checks a radio button only when its row
 * matches that position, so at most one stays checked. getSelectedCurrency reads that position
 * back for the caller.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DonationCurrency;

public class DonateCurrencyAdapter extends RecyclerView.Adapter<DonateCurrencyAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<DonationCurrency> currencies;
    /**
     * -1 means nothing has been selected yet; getSelectedCurrency then returns null.
     */
    private int lastSelectedPosition = -1;

    public DonateCurrencyAdapter(Context context, ArrayList<DonationCurrency> currencies) {
        this.mContext = context;
        this.currencies = currencies;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DonationCurrency currency = currencies.get(position);
        viewHolder.currencyRadioButton.setText(currency.getCurrencyName());
        // Set on every bind so a recycled holder does not keep a stale check.
        viewHolder.currencyRadioButton.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    public DonationCurrency getSelectedCurrency() {
        if (lastSelectedPosition != -1) {
            return currencies.get(lastSelectedPosition);
        } else {
            return null;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RadioButton currencyRadioButton;

        public ViewHolder(final View itemView) {
            super(itemView);

            currencyRadioButton = (RadioButton) itemView.findViewById(R.id.radioButton_currency);
            currencyRadioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the holder has no adapter position, getAdapterPosition returns
                    // RecyclerView.NO_POSITION, which is -1 and so reads as no selection.
                    lastSelectedPosition = getAdapterPosition();
                    // The full rebind is what unchecks the previously selected row.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
