/*
 * Binds each pledge to a row showing its title, formatted amount, optional on-behalf-of name and
 * next billing date. A pledge counts as active when its is_active flag is nonzero and its id is
 * not in the activity's deactivatedID list. Active rows show a deactivate button that passes the
 * pledge id to activity.deactivatePledges; inactive rows show the inactive label instead. The
 * activity owns both the list and deactivatedID, and the adapter does not observe them, so it only
 * rebinds when the caller notifies it.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RecurringDonationsActivity;
import mobi.ixtevan.raylibrary.object.Pledges;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

/**
 * The user's recurring donations (pledges). An active pledge can be deactivated; the pledges
 * deactivated on this screen are listed in {@link RecurringDonationsActivity#deactivatedID}.
 */
public class RecurringDonationAdapter extends RecyclerView.Adapter<RecurringDonationAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The activity is read for deactivatedID on every bind and receives the deactivate clicks.
     */
    private RecurringDonationsActivity activity;
    /**
     * The list passed in is kept itself, not copied, so getItemCount and binding read whatever the
     * caller's list holds at that moment.
     */
    private List<Pledges> pledges;

    public class ViewHolder extends RecyclerView.ViewHolder {
        FFTextView title;
        FFTextView amount;
        FFTextView behalfOf;
        FFTextView nextBilling;
        FFTextView inactive;
        FFButton deactivateButton;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (FFTextView) itemView.findViewById(R.id.textView_donation_title);
            amount = (FFTextView) itemView.findViewById(R.id.textView_donation_amount);
            behalfOf = (FFTextView) itemView.findViewById(R.id.textView_donation_behalf_of);
            nextBilling = (FFTextView) itemView.findViewById(R.id.textView_donation_next_billing);
            inactive = (FFTextView) itemView.findViewById(R.id.textView_donation_inactive);
            deactivateButton = (FFButton) itemView.findViewById(R.id.button_deactivate_donation);
        }
    }

    public RecurringDonationAdapter(Context mContext, RecurringDonationsActivity activity, List<Pledges> pledges) {
        this.mContext = mContext;
        this.activity = activity;
        this.pledges = pledges;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recurring_donation, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Pledges pledge = pledges.get(position);

        holder.title.setText(pledge.getDonation_title());
        // Currency code, a space, then the price formatted for that currency; if the formatter
        // returns "25.00" for "USD", the row reads "USD 25.00".
        holder.amount.setText(pledge.getCurrency() + " "
                + S.prefs.getFormatterPrice(pledge.getCurrency(), pledge.getPaymentAmount()));

        String behalfOf = pledge.getBehalf_of();
        // The literal text "null" counts as missing, the same as null or empty, and hides the
        // line.
        if (behalfOf == null || behalfOf.isEmpty() || behalfOf.equals("null")) {
            holder.behalfOf.setVisibility(View.GONE);
        } else {
            holder.behalfOf.setVisibility(View.VISIBLE);
            holder.behalfOf.setText(mContext.getString(R.string.recurring_donations__on_behalf_of_v1, behalfOf));
        }

        // A null deactivatedID counts as empty. A pledge whose id was added to it is drawn as
        // inactive even though its own flag is still nonzero.
        boolean active = pledge.getIs_active() != 0
                && (activity.deactivatedID == null || !activity.deactivatedID.contains(pledge.getId()));

        String nextBilling = getNextBilling(pledge.getNext_billing());
        // The next billing line is hidden for inactive pledges even when a date exists, and for
        // active ones without a usable date.
        if (!active || nextBilling.isEmpty()) {
            holder.nextBilling.setVisibility(View.GONE);
        } else {
            holder.nextBilling.setVisibility(View.VISIBLE);
            holder.nextBilling.setText(mContext.getString(R.string.recurring_donations__next_billing_v1, nextBilling));
        }

        // Texts, visibilities and the listener are set on every bind because rows are recycled and
        // would otherwise keep the previous pledge's state.
        holder.inactive.setText(R.string.recurring_donations__inactive);
        holder.deactivateButton.setText(R.string.recurring_donations__deactivate);
        if (active) {
            holder.inactive.setVisibility(View.GONE);
            holder.deactivateButton.setVisibility(View.VISIBLE);
            holder.deactivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.deactivatePledges(pledge.getId());
                }
            });
        } else {
            holder.inactive.setVisibility(View.VISIBLE);
            holder.deactivateButton.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from deactivating the pledge it showed
            // before.
            holder.deactivateButton.setOnClickListener(null);
        }
    }

    /**
     * The next billing comes as a Unix timestamp in seconds or as a ready date text
     */
    private String getNextBilling(String nextBilling) {
        // Missing input gives "", which onBindViewHolder takes as no date and hides.
        if (nextBilling == null || nextBilling.isEmpty() || nextBilling.equals("null")) {
            return "";
        }
        try {
            // Text that parses as a long is taken as seconds and multiplied by 1000 for the
            // formatter. For example, "1700000000" becomes 1700000000000L before it is formatted
            // with the pattern "MMM d, yyyy".
            return S.utils.getFormattedTimeString(Long.parseLong(nextBilling) * 1000L, "MMM d, yyyy");
        } catch (NumberFormatException e) {
            // Anything Long.parseLong rejects, such as a decimal or an already formatted date, is
            // shown unchanged.
            return nextBilling;
        }
    }

    @Override
    public int getItemCount() {
        return pledges.size();
    }
}
