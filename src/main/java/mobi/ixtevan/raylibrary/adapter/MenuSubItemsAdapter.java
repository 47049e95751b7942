/*
 * Lists a restaurant's food items with image, name, ingredients and price, and opens
 * MenuItemDetailsActivity for the tapped item. The Restaurant given to the constructor is shared
 * by all rows and sent along with every item. The details screen receives both the chosen item and
 * the restaurant it came from.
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
import mobi.ixtevan.ui.FFTextView;

public class MenuSubItemsAdapter extends RecyclerView.Adapter<MenuSubItemsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<FoodItem> foodItems;
    /**
     * The same object is used for every row. Binding does not read it; it is only forwarded as the
     * "restaurant" extra.
     */
    private Restaurant restaurant;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public FFTextView name;
        public FFTextView ingrediants;
        public FFTextView price;
        private RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.item_image);
            name = (FFTextView) itemView.findViewById(R.id.textView_title);
            ingrediants = (FFTextView) itemView.findViewById(R.id.textView_ingrediants);
            price = (FFTextView) itemView.findViewById(R.id.textView_total);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
        }
    }

    public MenuSubItemsAdapter(Context mContext, ArrayList<FoodItem> foodItems, Restaurant restaurant) {
        this.mContext = mContext;
        this.foodItems = foodItems;
        this.restaurant = restaurant;
    }

    @Override
    public MenuSubItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu_sub_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MenuSubItemsAdapter.ViewHolder holder, int position) {

        // The list is indexed directly by position, so it must not shrink without RecyclerView
        // being told.
        final FoodItem foodItem = foodItems.get(position);

        final RoundedImageView image = holder.image;
        final FFTextView name = holder.name;
        final FFTextView ingrediants = holder.ingrediants;
        final FFTextView price = holder.price;
        final RelativeLayout layout = holder.mainLayout;

        foodItem.getImageUrl();
        image.setImageUrl(foodItem.getImageUrl());

        name.setText(foodItem.getName());
        ingrediants.setText(foodItem.getIngrediants());
        // The currency comes first, then the price, joined by one space. For example, currency
        // "USD" and price 12.5 give "USD 12.5". A null in either place prints as "null".
        price.setText(String.format("%s %s", foodItem.getCurrency(), foodItem.getPrice()));

        // Each bind attaches a new listener that captures this row's foodItem, so a tap sends the
        // item currently shown.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MenuItemDetailsActivity.class);
                intent.putExtra("item", foodItem);
                intent.putExtra("restaurant", restaurant);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return foodItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default view type is 0 for every row, so all rows share one layout.
        return super.getItemViewType(position);
    }

}
