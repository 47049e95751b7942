/*
 * Lists wallet transactions as rows showing memo, date, type and an amount coloured by sign, with
 * alternating row backgrounds, and opens a detail screen for the tapped transaction.
 * onBindViewHolder takes each transaction by position and passes the position and amount to two
 * helpers that set the row background and the price colour. It then fills the text fields and
 * attaches a click handler that puts the transaction into an Intent. The context given at
 * construction is used both for the colour lookups and for starting that activity.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.WalletTransactionItemInformation;
import mobi.ixtevan.raylibrary.object.WalletTransaction;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class WalletTransactionsAdapter extends RecyclerView.Adapter<WalletTransactionsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<WalletTransaction> transactions;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout walletTransactionLayout;
        private FFTextView typeTextView, priceTextView, nameTextView, timeTextView;

        public ViewHolder(View view) {
            super(view);

            walletTransactionLayout = (RelativeLayout) view.findViewById(R.id.layout_wallet_transaction);
            nameTextView = (FFTextView) view.findViewById(R.id.textView_name);
            timeTextView = (FFTextView) view.findViewById(R.id.textView_time);
            typeTextView = (FFTextView) view.findViewById(R.id.textView_type);
            priceTextView = (FFTextView) view.findViewById(R.id.textView_price);

        }

    }

    public WalletTransactionsAdapter(Context mContext, ArrayList<WalletTransaction> transactions) {
        this.mContext = mContext;
        this.transactions = transactions;
    }

    @Override
    public WalletTransactionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_transaction, parent, false);
        return new WalletTransactionsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WalletTransactionsAdapter.ViewHolder holder, int position) {
        final WalletTransaction transaction = transactions.get(position);

        setLayoutBackground(position, holder.walletTransactionLayout);
        setAmountTextColor(transaction.getAmount(), holder.priceTextView);

        holder.nameTextView.setText(transaction.getMemo());
        // getDate is treated as seconds; the long literal makes the multiplication by 1000 happen
        // in long arithmetic, so a value such as 1,700,000,000 seconds does not overflow int.
        holder.timeTextView.setText(S.utils.getFormattedTimeString(transaction.getDate() * 1000L,"MMM dd, yyyy"));
        // The currency code is printed before the formatted amount, separated by one space.
        holder.priceTextView.setText(transaction.getCurrency() + " " + S.prefs.getFormatterPrice(transaction.getCurrency(), transaction.getAmount()));
        holder.typeTextView.setText(transaction.getType());

        /** Listeners */
        holder.walletTransactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, WalletTransactionItemInformation.class);
                // The whole transaction object goes into the Intent under the "TRANSACTION" key,
                // so the detail screen must read it back with that same key.
                i.putExtra("TRANSACTION", transaction);
                mContext.startActivity(i);
            }
        });
    }

    /**
     * Positive amounts get color_6BC048 and zero or negative amounts color_F84F50, so a zero
     * amount is styled like a negative one.
     */
    private void setAmountTextColor(int amount, FFTextView priceTextView) {

        if (amount > 0) {
            priceTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
        } else {
            priceTextView.setTextColor(mContext.getResources().getColor(R.color.color_F84F50));
        }

    }

    /**
     * Even positions (0, 2, 4) get color_f9f9f9 and odd ones white; because both branches set a
     * colour, a recycled row never keeps the shade of its previous position.
     */
    private void setLayoutBackground(int position, RelativeLayout walletTransactionLayout) {

        if (position%2 == 0) {
            walletTransactionLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_f9f9f9));
        } else {
            walletTransactionLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Returns the default view type, so every row uses the single layout inflated in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

}
