/*
 * Lists subscriptions in a RecyclerView, one row per Subscription in a list kept by reference.
 * Binding fills in the title, periodicity and currency, then chooses the amount text by status. An
 * unsubscribed entry shows its price, shortened with a K or M suffix. A subscribed entry shows the
 * unsubscribe label in red and hides the currency. Tapping a row starts
 * SubscriptionsDetailsActivity and passes the subscription's fields as named extras.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.SubscriptionsDetailsActivity;
import mobi.ixtevan.raylibrary.object.Subscription;
import mobi.ixtevan.ui.FFTextView;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    /**
     * The constructor always replaces this empty list with the caller's list, so the adapter shows
     * the caller's list by reference.
     */
    ArrayList<Subscription> subscriptionsList = new ArrayList<>();
    private final Context mContext;


    public SubscriptionAdapter(Context context, ArrayList<Subscription> subscriptionList) {
        mContext = context;
        subscriptionsList = subscriptionList;

    }

    @Override
    public SubscriptionAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {

        final Context context = viewGroup.getContext();

        // Inflated with attachToRoot false so that the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_subscriptions, viewGroup, false);

        return new ViewHolder(context, view);


    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.ViewHolder holder, final int position) {

        final Subscription subscription = subscriptionsList.get(position);

        final FFTextView subscriptionTitle = holder.subscriptionTitle;
        final FFTextView subscriptionAmount = holder.subscriptionAmount;
        final FFTextView subscriptionPeriodicity = holder.subscriptionPeriodicity;
        final FFTextView subscriptionCurrency = holder.subscriptionCurrency;
        final FFTextView subscriptionKM = holder.subscriptionKM;

        subscriptionCurrency.setText(subscription.getPaymentCurrency());
        subscriptionTitle.setText(subscription.getTitle());
        subscriptionPeriodicity.setText(subscription.getSubscriptionPeriodicity());


        // Status is matched without regard to case; a status that is neither value leaves the
        // amount and currency views as they were before this bind.
        if (subscription.getStatus().equalsIgnoreCase("unsubscribed")) {
            subscriptionCurrency.setVisibility(View.VISIBLE);

            // Float.parseFloat throws NumberFormatException when the amount is not a number.
            float floatPaymentAmount = Float.parseFloat(subscription.getPaymentAmount());

            // Abbreviate large amounts with K / M suffixes
            if (floatPaymentAmount >= 1000 && floatPaymentAmount < 1000000) {

                // Example: 2500 becomes "2.50" with "K". String.format uses the default locale, so
                // the decimal separator can be a comma.
                subscriptionAmount.setText(String.format("%.2f", floatPaymentAmount / 1000));
                subscriptionKM.setText("K");

            } else if (floatPaymentAmount >= 1000000 && floatPaymentAmount < 1000000000) {

                // Example: 3200000 becomes "3.20" with "M".
                subscriptionAmount.setText(String.format("%.2f", floatPaymentAmount / 1000000));
                subscriptionKM.setText("M");

            } else {
                // Amounts below 1000 (negatives included) and amounts from one billion up are
                // shown in full with no suffix, so 999 appears as "999.00".
                subscriptionAmount.setText(String.format("%.2f", floatPaymentAmount));
                subscriptionKM.setText("");
            }


        } else if (subscription.getStatus().equalsIgnoreCase("subscribed")) {

            // In place of a price, the amount view shows the unsubscribe label in red, rgb(195, 0,
            // 22).
            subscriptionAmount.setText(R.string.unsubscribe);
            subscriptionAmount.setTextColor(Color.rgb(195, 0, 22));

            subscriptionCurrency.setVisibility(View.GONE);

        }


        // A new listener is set on every bind, so a tap always uses the subscription most recently
        // bound to this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys are plain strings, so renaming one here needs the same change
                // wherever the details screen reads it.
                Intent intent = new Intent(mContext, SubscriptionsDetailsActivity.class);
                intent.putExtra("subscription_title", subscription.getTitle());
                intent.putExtra("subscription_periodicity", subscription.getSubscriptionPeriodicity());
                intent.putExtra("subscription_amount", subscription.getPaymentAmount());
                intent.putExtra("subscription_description", subscription.getDescription());
                intent.putExtra("subscription_status", subscription.getStatus());
                intent.putExtra("subscription_currency", subscription.getPaymentCurrency());
                intent.putExtra("subscription_ID", subscription.getId());


                mContext.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return subscriptionsList.size();
    }


    /**
     * Returns the subscription at a row; ArrayList.get throws IndexOutOfBoundsException for a
     * position outside the list.
     */
    public Subscription getItem(int position) {
        return subscriptionsList.get(position);
    }

    /**
     * Delegates to the base class, which returns 0, so every row shares one view type and one
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Context mContext;
        FFTextView subscriptionTitle;
        FFTextView subscriptionAmount;
        FFTextView subscriptionPeriodicity;
        FFTextView subscriptionCurrency;
        FFTextView subscriptionKM;


        public ViewHolder(Context context, View itemView) {
            super(itemView);

            mContext = context;

            // Child views are found once per holder and reused each time the row is rebound.
            subscriptionTitle = (FFTextView) itemView.findViewById(R.id.textView_subscriptions_title);
            subscriptionAmount = (FFTextView) itemView.findViewById(R.id.textView_subscriptionsAmount);
            subscriptionPeriodicity = (FFTextView) itemView.findViewById(R.id.textView_subscriptions_periodicity);
            subscriptionCurrency = (FFTextView) itemView.findViewById(R.id.textView_currency_subscriptions);
            subscriptionKM = (FFTextView) itemView.findViewById(R.id.textView_K_M_subscriptions);


        }
    }

}
