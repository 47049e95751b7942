/*
 * Shows one row per restaurant: image with a placeholder, name, optional food type, integer star
 * rating with the rating count, and a closed label. Tapping a row opens FoodRestaurantDetails for
 * that restaurant. All per-row state is set on every bind, so recycled rows never keep another
 * restaurant's values.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.food_delivery.FoodRestaurantDetails;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.view.SmallStarsDisplay;
import mobi.ixtevan.ui.FFTextView;

/**
 * The restaurants list of the food ordering feature; a restaurant opens its details screen.
 */
public class RestaurantsAdapter extends RecyclerView.Adapter<RestaurantsAdapter.ViewHolder> {

    /**
     * Used both to start the details screen and as the base of its intent.
     */
    private Context mContext;
    /**
     * The caller's list is kept itself, and getItemCount reads its current size.
     */
    private ArrayList<Restaurant> restaurants;

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        FFTextView name;
        FFTextView foodType;
        SmallStarsDisplay ratingStars;
        FFTextView ratingCount;
        FFTextView closed;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.imageView_restaurant);
            name = (FFTextView) itemView.findViewById(R.id.textView_restaurant_name);
            foodType = (FFTextView) itemView.findViewById(R.id.textView_food_type);
            ratingStars = (SmallStarsDisplay) itemView.findViewById(R.id.stars_rating);
            ratingCount = (FFTextView) itemView.findViewById(R.id.textView_rating_count);
            closed = (FFTextView) itemView.findViewById(R.id.textView_closed);
        }
    }

    public RestaurantsAdapter(Context mContext, ArrayList<Restaurant> restaurants) {
        this.mContext = mContext;
        this.restaurants = restaurants;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_restaurant, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Restaurant restaurant = restaurants.get(position);

        // The company placeholder image is shown until the image URL loads, or in its place when
        // it cannot be loaded.
        holder.image.setImageUrl(restaurant.getImageUrl(),
                S.utils.displayImageOptionsWithPlaceHolder(R.drawable.company_placeholder));
        holder.name.setText(restaurant.getName());

        // A null or empty food type hides the line, so no blank gap is left in the row.
        if (restaurant.getFoodType() == null || restaurant.getFoodType().isEmpty()) {
            holder.foodType.setVisibility(View.GONE);
        } else {
            holder.foodType.setVisibility(View.VISIBLE);
            holder.foodType.setText(restaurant.getFoodType());
        }

        // The average is cast to int, which drops the fraction: an average of 4.8 shows 4 stars.
        holder.ratingStars.setValue((int) restaurant.getRatingAverage());
        // The count is wrapped in parentheses, so 12 ratings read "(12)".
        holder.ratingCount.setText("(" + restaurant.getRatingCount() + ")");

        holder.closed.setText(R.string.closed);
        // The closed text is set on each bind, and its visibility follows isClosed, so a recycled
        // row never keeps the label of a closed restaurant.
        holder.closed.setVisibility(restaurant.isClosed() ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind and captures the final restaurant of this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent has no FLAG_ACTIVITY_NEW_TASK, so Android only accepts this start
                // when mContext is an Activity context.
                Intent intent = new Intent(mContext, FoodRestaurantDetails.class);
                // The whole Restaurant goes to the details screen under the key "restaurant".
                intent.putExtra("restaurant", restaurant);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }
}
