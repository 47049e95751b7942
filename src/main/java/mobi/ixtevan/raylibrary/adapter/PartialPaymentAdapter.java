/*
 * Shows a list of payments, one row per Payment with its date and an amount formatted for its
 * currency. The constructor copies the elements of the given list into the adapter's own
 * ArrayList. A later change to the caller's list does not reach the rows.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.Payment;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class PartialPaymentAdapter extends RecyclerView.Adapter<PartialPaymentAdapter.ViewHolder> {

    private ArrayList<Payment> payments = new ArrayList<>();
    private Context mContext;
    private Boolean isSettled;
    private Boolean isCanceled;


    public PartialPaymentAdapter(Context context, ArrayList<Payment> arrayList, Boolean isSettled,
                                 Boolean isCanceled) {
        this.mContext = context;
        // The elements are copied, not the list itself, so the adapter's size and order are fixed
        // when it is built.
        payments.addAll(arrayList);
        this.isSettled = isSettled;
        this.isCanceled = isCanceled;
    }


    @Override
    public PartialPaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_partially_payment, viewGroup, false);

        return new PartialPaymentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartialPaymentAdapter.ViewHolder holder, int position) {
        final Payment payment = payments.get(position);
        // getDate is taken as seconds: it is turned into a string, parsed as a long and multiplied
        // by 1000. For example 1500 becomes the millisecond string "1500000", which goes to
        // S.utils.getDate.
        holder.timePartialPaymentTextView.setText(S.utils.getDate("" + ((Long.parseLong(String.valueOf(payment.getDate()))) * 1000)));
        // The text is the currency code, a space, then the amount formatted by S.prefs for that
        // currency after doubleValue turns it into a double.
        holder.amountPartialPaymentTextView.setText(payment.getPaymentCurrency()+" "+S.prefs.getFormatterPrice(payment.getPaymentCurrency(),payment.getPaymentAmount().doubleValue()));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private FFTextView timePartialPaymentTextView, amountPartialPaymentTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            timePartialPaymentTextView = (FFTextView) itemView.findViewById(R.id.textView_partial_payment_time);
            amountPartialPaymentTextView = (FFTextView) itemView.findViewById(R.id.textView_partial_payment_amount);
        }
    }

    /**
     * Reads from the adapter's own copy, so a position matches the row shown even if the caller's
     * list has changed.
     */
    public Payment getItem(int location) {
        return payments.get(location);
    }
}
