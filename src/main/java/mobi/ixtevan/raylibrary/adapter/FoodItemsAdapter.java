/*
 * Binds a list of menu food items to RecyclerView rows, each showing an image, name, ingredients,
 * formatted price and a badge with how many of that item are already in the cart. On every bind it
 * reloads the cart from S.prefs into checkOutItems and sums the quantities of cart entries whose
 * id matches the row's item. Items flagged out of stock are greyed out with an overlay. Any other
 * item opens MenuItemDetailsActivity when tapped, passing the item and the restaurant as extras.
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
import mobi.ixtevan.raylibrary.activity.food_delivery.MenuItemDetailsActivity;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class FoodItemsAdapter extends RecyclerView.Adapter<FoodItemsAdapter.ViewHolder> {

    private Context mContext;
    private Restaurant restaurant;
    private ArrayList<FoodItem> foodItems;
    /**
     * Cart snapshot that is replaced by S.prefs.getCartItems() on each bind, so this empty list is
     * only seen before the first row is bound.
     */
    private ArrayList<FoodItem> checkOutItems = new ArrayList<>();

    public FoodItemsAdapter(Context context, Restaurant restaurant, ArrayList<FoodItem> foodItems) {
        this.mContext = context;
        this.restaurant = restaurant;
        this.foodItems = foodItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_sub_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        FoodItem foodItem = foodItems.get(position);

        // Reloading the cart for every row lets the badge pick up cart changes made elsewhere
        // whenever rows are rebound.
        checkOutItems = S.prefs.getCartItems();

        holder.image.setImageUrl(foodItem.getImageUrl());

        holder.name.setText(foodItem.getName());

        holder.ingredient.setText(foodItem.getIngrediants());

        // The badge is hidden for a zero count and otherwise shows the sum. For example, two cart
        // entries with this id and quantities 1 and 2 show "3".
        if(getNumberOfCheckOut(foodItem) == 0) {
            holder.numberOfOrderTextView.setVisibility(View.GONE);
        } else {
            holder.numberOfOrderTextView.setVisibility(View.VISIBLE);
        }
        holder.numberOfOrderTextView.setText(String.valueOf(getNumberOfCheckOut(foodItem)));

        // The price is held as a string and parsed with Double.parseDouble, so a non-numeric price
        // throws NumberFormatException during binding. The text is the currency code, a space,
        // then the amount as formatted by S.prefs for that currency.
        holder.price.setText(String.format("%s %s", foodItem.getCurrency(), S.prefs
                .getFormatterPrice(foodItem.getCurrency(), Double.parseDouble(foodItem.getPrice()))));

        // Only the value 1 counts as out of stock. The click listener is attached only in the else
        // branch, so out-of-stock rows get no listener from this method.
        if(foodItem.getOutOfStock() == 1) {
            holder.price.setTextColor(mContext.getResources().getColor(R.color.color_929292));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.color_929292));
            holder.ingredient.setTextColor(mContext.getResources().getColor(R.color.color_929292));
            holder.imageOverlay.setVisibility(View.VISIBLE);
            holder.outOfStockLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, MenuItemDetailsActivity.class);
                    // putExtra accepts these objects only because FoodItem and Restaurant are
                    // Serializable or Parcelable. The receiver reads them back under the keys
                    // "item" and "restaurant".
                    intent.putExtra("item", foodItem);
                    intent.putExtra("restaurant",restaurant);
                    mContext.startActivity(intent);
                }
            });
        }

    }

    /**
     * Scans the whole snapshot linearly and adds up the quantity of every entry whose id equals
     * the item's id, so duplicate entries for one item are combined. It returns 0 for an empty
     * cart or when nothing matches.
     */
    private int getNumberOfCheckOut(FoodItem item) {
        int count = 0;

            for(int i=0; i<checkOutItems.size();i++) {
                if(checkOutItems.get(i).getId() == item.getId()) {
                    count = count + checkOutItems.get(i).getQuantity();
                }
            }

        return count;
    }

    /**
     * Checks the in-memory snapshot first and returns on the first id match there. It searches the
     * stored cart, and removes the matching entry by index through S.prefs, only when the snapshot
     * has no entry with that id.
     */
    private void removeCheckOutItems(FoodItem item) {


        for(int i=0; i< checkOutItems.size();i++) {
            if(checkOutItems.get(i).getId() == item.getId()) {
                checkOutItems.remove(item);
                return;
            }
        }
        ArrayList<FoodItem> prefsItems = S.prefs.getCartItems();
        for(int i=0; i< prefsItems.size();i++) {
            if(prefsItems.get(i).getId() == item.getId()) {
                S.prefs.removeItemFromCart(i);
                return;
            }
        }

    }

    @Override
    public int getItemCount() {
        return foodItems.size();
    }

    /**
     * Each position is its own view type, so a holder is only ever reused for the same position
     * and its greyed state or listener never carries over to another item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up every child view once per holder, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private FFTextView outOfStockLayout;
        public RoundedImageView image;
        private RoundedImageView imageOverlay;
        public FFTextView name;
        FFTextView ingredient,price;
        private FFTextView numberOfOrderTextView;
        private RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            outOfStockLayout = (FFTextView) itemView.findViewById(R.id.layout_out_of_stock);
            image = (RoundedImageView) itemView.findViewById(R.id.item_image);
            imageOverlay = (RoundedImageView) itemView.findViewById(R.id.item_image_overlay);
            name = (FFTextView) itemView.findViewById(R.id.textView_title);
            ingredient = (FFTextView) itemView.findViewById(R.id.textView_ingrediants);
            price = (FFTextView) itemView.findViewById(R.id.textView_total);
            numberOfOrderTextView = (FFTextView) itemView.findViewById(R.id.textView_number_of_order);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
        }
    }
}
