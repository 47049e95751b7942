/*
 * Renders a list of FoodOrder objects as expandable order cards in a RecyclerView, in either a
 * live-tracking mode or a history mode chosen by the isHistory constructor flag. Each bind
 * rebuilds the card's item lines from the order's Order entries and sums their subtotals. It also
 * fills the restaurant, time, fee, total, payment method and customer fields. A status progress
 * bar is colored from the numeric order state, and history mode replaces it with a single status
 * label plus a rating or cancellation reason. A tap on the view-order area toggles the expandable
 * details and rotates an arrow whose angle is one counter held by the adapter.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.FoodOrder;
import mobi.ixtevan.raylibrary.object.Order;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.view.SmallStarsDisplay;
import mobi.ixtevan.ui.FFTextView;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {
    private ArrayList<FoodOrder> foodOrders;
    private Context mContext;
    /**
     * Rotation applied to a row's arrow. There is one value for the whole adapter, and each toggle
     * on any row adds 180 degrees to it before setting it on that row's arrow.
     */
    private int orderArrowAngle;
    /**
     * When true, cards show a final status label instead of the progress bar, as set in the last
     * part of onBindViewHolder.
     */
    private boolean isHistory;

    public OrdersAdapter(Context context, ArrayList<FoodOrder> foodOrders, boolean isHistory) {
        this.mContext = context;
        this.foodOrders = foodOrders;
        this.isHistory = isHistory;
    }

    /**
     * Declared as an inner class so its constructor can read the adapter's mContext for the Total
     * label.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final FFTextView orderStatusTextView;
        private FFTextView orderTime;
        private FFTextView restaurantTitle;
        private final RoundedImageView restaurantImageView;
        private FFTextView totalTextView;
        private FFTextView totalCountTextView;
        public FFTextView confirmedPickupTextView;
        public FFTextView readyPickupTextView;
        private final FFTextView orderNumberTextViewValue;
        private final TextView orderDetails;
        private RelativeLayout viewOrder;
        private RelativeLayout expandableLayout;
        private LinearLayout orderItemsLayout;
        private LinearLayout statusLayout;
        private FFTextView subtotalLabel;
        private FFTextView deliveryFeeValueTextView;
        private FFTextView deliveryFeeTextView;
        private FFTextView orderTotalLabel;
        private FFTextView confirmedTextView;
        private FFTextView onTheWayTextView;
        private FFTextView deliveredTextView;
        private final FFTextView reasonForCancelationTextView;
        private FFTextView deliveringToTextView;
        private FFTextView userInfoTextView;
        private final FFTextView userLocationTextView;
        private ImageView orderArrow;
        private final SmallStarsDisplay starsRating;
        private final View fourthSeparator;
        private final View fifthSeparator;

        /**
         * Finds every child view once by id. totalTextView must be found before its label is set.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.orderItemsLayout = (LinearLayout) itemView.findViewById(R.id.layout_order_items);
            this.viewOrder = (RelativeLayout) itemView.findViewById(R.id.layout_view_order);
            this.statusLayout = (LinearLayout) itemView.findViewById(R.id.layout_status);
            this.expandableLayout = (RelativeLayout) itemView.findViewById(R.id.expandableLayout1);
            this.restaurantTitle = (FFTextView) itemView.findViewById(R.id.textView_title);
            this.orderTime = (FFTextView) itemView.findViewById(R.id.textView_time);
            this.totalTextView = (FFTextView) itemView.findViewById(R.id.textView_total_to_pay);
            // Sets the label to the Total string plus a colon; the history branch of
            // onBindViewHolder sets the same text again.
            this.totalTextView.setText(mContext.getResources().getString(R.string.total) + ":");
            this.totalCountTextView = (FFTextView) itemView.findViewById(R.id.textView_total_to_pay_count);
            this.subtotalLabel = (FFTextView) itemView.findViewById(R.id.textView_subtotal);
            this.orderStatusTextView = (FFTextView) itemView.findViewById(R.id.textView_order_status);
            this.starsRating = (SmallStarsDisplay) itemView.findViewById(R.id.stars_rating);
            this.deliveryFeeValueTextView = (FFTextView) itemView.findViewById(R.id.textView_delivery_fee_value);
            this.deliveryFeeTextView = (FFTextView) itemView.findViewById(R.id.textView_delivery_fee_text);
            this.orderTotalLabel = (FFTextView) itemView.findViewById(R.id.textView_total_price);
            this.confirmedTextView = (FFTextView) itemView.findViewById(R.id.textView_confirmed);
            this.onTheWayTextView = (FFTextView) itemView.findViewById(R.id.textView_on_the_way);
            this.deliveredTextView = (FFTextView) itemView.findViewById(R.id.textView_delivered);
            this.reasonForCancelationTextView = (FFTextView) itemView.findViewById(R.id.textView_reason_for_cancelation);
            this.deliveringToTextView = (FFTextView) itemView.findViewById(R.id.textView_delivering_to);
            this.userInfoTextView = (FFTextView) itemView.findViewById(R.id.textView_user_info);
            this.userLocationTextView = (FFTextView) itemView.findViewById(R.id.textView_user_location);
            this.confirmedPickupTextView = (FFTextView) itemView.findViewById(R.id.textView_pickup_confirmed);
            this.orderNumberTextViewValue = (FFTextView) itemView.findViewById(R.id.textView_order_number_value);
            this.readyPickupTextView = (FFTextView) itemView.findViewById(R.id.textView_pickup_ready);
            this.orderArrow = (ImageView) itemView.findViewById(R.id.imageView_order_arrow);
            this.orderDetails = (TextView) itemView.findViewById(R.id.textView_order);
            this.fifthSeparator = itemView.findViewById(R.id.fifth_separator);
            this.fourthSeparator = itemView.findViewById(R.id.fourth_separator);
            this.restaurantImageView = (RoundedImageView) itemView.findViewById(R.id.imageView_restaurant);
        }
    }


    /**
     * The viewType, which here equals the position, is not used: every row inflates item_order.
     */
    @Override
    public OrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_order, parent, false);

        // Return a new holder instance
        OrdersAdapter.ViewHolder viewHolder = new OrdersAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView only reuses a
     * holder at the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Ids equal positions, so an order's id changes whenever the list shifts.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position indexes foodOrders, and its Order list must be non-null. An empty list
        // leaves no item lines and a subtotal of 0.
        FoodOrder foodOrder = foodOrders.get(position);
        ArrayList<Order> orders = foodOrders.get(position).getOrders();
        String paymentMethod = getPaymentMethod(foodOrder.getPaymentMethod());
        // Clears item lines added by an earlier bind of this holder, so rebinding does not append
        // duplicates.
        holder.orderItemsLayout.removeAllViews();

        // Running sum of each item's parsed subtotal. For item subtotals "4.50" and "3.00" it ends
        // at 7.5, which becomes the subtotal label.
        float subTotal = 0;
        for (int y = 0; y < orders.size(); y++) {
            float currentOrderTotal;
            String currency = foodOrder.getCurrency();
            // Each item line is a fresh item_food_item view with its btn_ex control hidden.
            View orderItemView = LayoutInflater.from(mContext).inflate(R.layout.item_food_item, null);
            orderItemView.findViewById(R.id.btn_ex).setVisibility(View.GONE);
            FFTextView title = (FFTextView) orderItemView.findViewById(R.id.textView_name);
            title.setText(orders.get(y).getFoodItem().getName());
            FFTextView count = (FFTextView) orderItemView.findViewById(R.id.textView_quantity);
            count.setText("x" + orders.get(y).getQuantity());
            // Both strings must be non-null; when both are empty the comments line is hidden.
            if (orders.get(y).getAdditionalDetails().equals("") && orders.get(y).getAdditionalItemsObject().equals("")) {
                FFTextView comments = (FFTextView) orderItemView.findViewById(R.id.textView_comments);
                comments.setVisibility(View.GONE);
            } else {
                if (!orders.get(y).getAdditionalDetails().equals("")) {
                    FFTextView comments = (FFTextView) orderItemView.findViewById(R.id.textView_comments);
                    comments.setText(orders.get(y).getAdditionalDetails() + " ");
                }
                FFTextView comments = (FFTextView) orderItemView.findViewById(R.id.textView_comments);
                // The text is the details plus a space, then the additional items. Details "no
                // onions" with items "extra cheese" give "no onions extra cheese", and empty
                // details give just "extra cheese".
                comments.setText((orders.get(y).getAdditionalDetails().equals("") ? "" : orders.get(y).getAdditionalDetails() + " ") + orders.get(y).getAdditionalItemsObject());
            }
            FFTextView total = (FFTextView) orderItemView.findViewById(R.id.textView_total);
            View separator = orderItemView.findViewById(R.id.dashed_separator);

            //Changing gravity and margins for total
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) total.getLayoutParams();
            // Pins the price to the end edge, with a right margin of 16 dp converted to pixels by
            // S.utils.dipToPixels.
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(0, 0, S.utils.dipToPixels(mContext, 16), 0);
            total.setLayoutParams(params);

            // Float.parseFloat is not caught here, so a non-numeric item subtotal throws out of
            // the whole bind.
            currentOrderTotal = Float.parseFloat(orders.get(y).getSubTotal());
            subTotal += currentOrderTotal;
            total.setText(getFormattedAmount(currentOrderTotal, currency));

            holder.orderItemsLayout.addView(orderItemView);

            // Only the last line hides its dashed separator, so separators sit between items but
            // not after the final one.
            if (y == orders.size() - 1) {
                separator.setVisibility(View.GONE);
            }
        }

        // view order
        holder.viewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 180 to the adapter-wide angle and flips this row's arrow about the
                // X axis. The selected state of viewOrder records whether the details are open.
                orderArrowAngle += 180;
                holder.orderArrow.setRotationX(orderArrowAngle);
                holder.viewOrder.setSelected(!holder.viewOrder.isSelected());
                // Selected means expanded: the details layout shows and the label switches to the
                // hide-details string. Deselected reverses both.
                if (holder.viewOrder.isSelected()) {
                    holder.expandableLayout.setVisibility(View.VISIBLE);
                    holder.orderDetails.setText(mContext.getResources().getString(R.string.hide_details));
                } else {
                    holder.expandableLayout.setVisibility(View.GONE);
                    holder.orderDetails.setText(mContext.getResources().getString(R.string.view_details));
                }
            }
        });
        holder.restaurantTitle.setText(foodOrder.getRestaurantName());
        // The order time is a numeric string scaled by 1000, then formatted with the "MMM dd, yyyy
        // - h:mm a" pattern.
        holder.orderTime.setText(" " + S.utils.getFormattedTimeString(Long.valueOf(foodOrder.getOrderTime()) * 1000, "MMM dd, yyyy - h:mm a"));
        holder.subtotalLabel.setText(getFormattedAmount(subTotal, foodOrder.getCurrency()));
        try {
            // A delivery fee that does not parse as a float is only logged, and the view keeps
            // whatever text it already had.
            holder.deliveryFeeValueTextView.setText(getFormattedAmount(Float.valueOf(foodOrder.getDeliveryFee()), foodOrder.getCurrency()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The total is parsed without a catch, so a non-numeric total throws. The count line
        // appends the payment method in parentheses.
        holder.orderTotalLabel.setText(getFormattedAmount(Float.valueOf(foodOrder.getTotal()), foodOrder.getCurrency()));
        holder.totalCountTextView.setText(" " + getFormattedAmount(Float.valueOf(foodOrder.getTotal()), foodOrder.getCurrency()) + " (" + paymentMethod + ")");
        holder.orderNumberTextViewValue.setText(" " + foodOrder.getId());
        holder.userInfoTextView.setText(foodOrder.getUserName() + " - " + foodOrder.getPhoneNumber());
        holder.userLocationTextView.setText(foodOrder.getAddress());

        // Sizes are raw pixels: 170 by 170 for live orders. History mode later enlarges the same
        // params object to 220.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.restaurantImageView.getLayoutParams();
        params.width = 170;
        params.height = 170;
        holder.restaurantImageView.setLayoutParams(params);

        holder.restaurantImageView.setImageUrl(foodOrder.getRestaurantImage());


        // set status
        switch (foodOrder.getOrderState()) {
            // State 1 greens only the confirmed steps. State 2 adds on-the-way and pickup-ready.
            // State 3 greens every step. Any other state changes none of these drawables or
            // colors.
            case 1:

                holder.confirmedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line));
                holder.onTheWayTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_grey_line));
                holder.deliveredTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_grey_line));
                holder.confirmedPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line_long));
                holder.readyPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_grey_line_long));

                holder.confirmedTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.onTheWayTextView.setTextColor(mContext.getResources().getColor(R.color.color_d5d5d5));
                holder.deliveredTextView.setTextColor(mContext.getResources().getColor(R.color.color_d5d5d5));
                holder.confirmedPickupTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.readyPickupTextView.setTextColor(mContext.getResources().getColor(R.color.color_d5d5d5));

                break;
            case 2:

                holder.confirmedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line));
                holder.onTheWayTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line));
                holder.deliveredTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_grey_line));
                holder.confirmedPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line_long));
                holder.readyPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_grey_line_long));


                holder.confirmedTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.onTheWayTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.deliveredTextView.setTextColor(mContext.getResources().getColor(R.color.color_d5d5d5));
                holder.confirmedPickupTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.readyPickupTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.readyPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line_long));

                break;
            case 3:

                holder.confirmedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line));
                holder.onTheWayTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line));
                holder.deliveredTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line));
                holder.confirmedPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line_long));
                holder.readyPickupTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.order_green_line_long));

                holder.confirmedTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.onTheWayTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.deliveredTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.confirmedPickupTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
                holder.readyPickupTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));


                break;
        }
        // History mode hides every progress step and shows the single status label instead.
        if (isHistory) {
            holder.confirmedTextView.setVisibility(View.GONE);
            holder.statusLayout.setVisibility(View.GONE);
            holder.onTheWayTextView.setVisibility(View.GONE);
            holder.deliveredTextView.setVisibility(View.GONE);
            holder.confirmedPickupTextView.setVisibility(View.GONE);
            holder.readyPickupTextView.setVisibility(View.GONE);
            holder.orderStatusTextView.setVisibility(View.VISIBLE);

            // Pickup orders drop the customer name, phone and address block together with the
            // fourth separator, so no divider is left behind.
            if (foodOrder.isPickup()) {
                holder.userInfoTextView.setVisibility(View.GONE);
                holder.deliveringToTextView.setVisibility(View.GONE);
                holder.userLocationTextView.setVisibility(View.GONE);
                holder.fourthSeparator.setVisibility(View.GONE);
            }


            // Mutates the params object read above, overriding the 170 pixel size with 220 for
            // history cards.
            params.width = 220;
            params.height = 220;
            holder.restaurantImageView.setLayoutParams(params);
            String totalLabel = mContext.getResources().getString(R.string.total) + ":";
            holder.totalTextView.setText(totalLabel);
            holder.deliveringToTextView.setText(mContext.getResources().getString(R.string.delivered_to));
            // States 3 and 6 count as completed and 4 and 5 as canceled. Other states leave the
            // status label's text and color as they were.
            switch (foodOrder.getOrderState()) {

                case 3:
                case 6:
                    // only state 6 shows the rating
                    if (foodOrder.getOrderState() == 6) {
                        holder.starsRating.setVisibility(View.VISIBLE);

                        holder.starsRating.setValue(foodOrder.getOrderRating());
                    }
                    holder.orderStatusTextView.setTextColor(mContext.getResources().getColor(R.color.color_6bc048));
                    // The completed label depends on isPickup: picked up for pickup orders,
                    // delivered otherwise.
                    if (foodOrder.isPickup()) {
                        holder.orderStatusTextView.setText(R.string.picked_up);
                    } else
                        holder.orderStatusTextView.setText(R.string.delivered);
                    break;
                case 5:
                case 4:
                    // Canceled orders get the red label. The reason line and its separator appear
                    // only when the state comment is non-empty.
                    holder.orderStatusTextView.setTextColor(mContext.getResources().getColor(R.color.color_f84f50));
                    holder.orderStatusTextView.setText(R.string.canceled);
                    if (!TextUtils.isEmpty(foodOrder.getStateComment())) {
                        holder.fifthSeparator.setVisibility(View.VISIBLE);
                        holder.reasonForCancelationTextView.setVisibility(View.VISIBLE);
                        // Html.fromHtml renders the prefix in a colored font tag, followed by the
                        // raw comment. A prefix "Reason" and comment "Out of stock" give "Reason :
                        // Out of stock", with "Reason :" colored.
                        holder.reasonForCancelationTextView.setText(Html.fromHtml("<font color=\"#cf2d40\">" + mContext.getString(R.string.reason_for_cancellation) + " :</font> " + foodOrder.getStateComment()));
                    }
                    break;

            }
        } else {
            // Live pickup cards use the two-step pickup bar and hide the delivery fee and the
            // customer details.
            if (foodOrder.isPickup()) {
                holder.confirmedTextView.setVisibility(View.GONE);
                holder.onTheWayTextView.setVisibility(View.GONE);
                holder.deliveredTextView.setVisibility(View.GONE);
                holder.confirmedPickupTextView.setVisibility(View.VISIBLE);
                holder.readyPickupTextView.setVisibility(View.VISIBLE);
                holder.deliveryFeeValueTextView.setVisibility(View.GONE);
                holder.deliveryFeeTextView.setVisibility(View.GONE);


                holder.userInfoTextView.setVisibility(View.GONE);
                holder.deliveringToTextView.setVisibility(View.GONE);
                holder.userLocationTextView.setVisibility(View.GONE);
                holder.fourthSeparator.setVisibility(View.GONE);

            } else {
                // Live delivery cards show all three delivery steps and hide both pickup steps.
                // Their customer details keep the layout's visibility.
                holder.confirmedTextView.setVisibility(View.VISIBLE);
                holder.onTheWayTextView.setVisibility(View.VISIBLE);
                holder.deliveredTextView.setVisibility(View.VISIBLE);
                holder.confirmedPickupTextView.setVisibility(View.GONE);
                holder.readyPickupTextView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps payment codes 1 to 4 to localized names. Any other code gives an empty string, which
     * shows as " ()" after the total.
     */
    public String getPaymentMethod(int payment) {
        switch (payment) {
            case 1:
             return mContext.getString(R.string.cash);
            case 2:
               return mContext.getString(R.string.on_spot_credit_card);
            case 3:
               return mContext.getString(R.string.in_app_credit_card);
            case 4:
               return mContext.getString(R.string.wallet);
            default:
                return "";
        }

    }

    /**
     * Joins the currency string, a space and S.prefs.getFormatterPrice's rendering of the amount.
     * The boxed amount must not be null.
     */
    private String getFormattedAmount(Float amount, String prefix) {
        return prefix + " " + S.prefs.getFormatterPrice(prefix, amount.floatValue());
    }

    @Override
    public int getItemCount() {
        return foodOrders.size();
    }
}
