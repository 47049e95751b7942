/*
 * Lists a food item's add-ons as check boxes when several may be picked, or as radio buttons when
 * only one may be. Each row shows the add-on's name and its formatted price. The add-ons chosen so
 * far live in one list shared by every row, and each bind reads that list to set the control's
 * state. Every tap that changes the choice also tells the hosting MenuItemDetailsActivity to add
 * or subtract that add-on's price, so the host's running total follows the selection.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.food_delivery.MenuItemDetailsActivity;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFCheckBox;
import mobi.ixtevan.ui.FFRadioButton;
import mobi.ixtevan.ui.FFTextView;

public class AdditionalItemsAdapter extends RecyclerView.Adapter<AdditionalItemsAdapter.ViewHolder> {

    /**
     * Add-ons currently chosen. In radio mode it holds at most one item, because every tap clears
     * it before adding.
     */
    private ArrayList<FoodItem> selectedObjects = new ArrayList<>();
    Context mContext;
    private ArrayList<FoodItem> foodItems = new ArrayList<>();
    /**
     * True gives check boxes and false gives radio buttons. It must not be null, since
     * onBindViewHolder unboxes it.
     */
    private Boolean multiSelect;


    /**
     * Copies the entries into the adapter's own list, so later adds or removes on the caller's
     * list don't change the rows.
     */
    public AdditionalItemsAdapter(Context context, Boolean isMultiSelect, ArrayList<FoodItem> list) {
        mContext = context;
        multiSelect = isMultiSelect;
        foodItems.clear();
        foodItems.addAll(list);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private FFRadioButton radioButton;
        private FFCheckBox checkButton;
        private FFTextView priceTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            radioButton = (FFRadioButton) itemView.findViewById(R.id.radio_button);
            checkButton = (FFCheckBox) itemView.findViewById(R.id.checkBox);
            priceTextView = (FFTextView) itemView.findViewById(R.id.textView_price);
        }
    }

    @Override
    public AdditionalItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_item_layout, parent, false);
        AdditionalItemsAdapter.ViewHolder viewHolder = new AdditionalItemsAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdditionalItemsAdapter.ViewHolder holder, final int position) {

        final FoodItem foodItem = foodItems.get(position);

        // Each mode hides the control the other mode uses, since one layout holds both.
        if (multiSelect) {
            holder.checkButton.setText(foodItem.getName());
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's selected flag serves as the toggle state. The context must be a
                    // MenuItemDetailsActivity, because the price change is sent there by cast.
                    if (holder.checkButton.isSelected()) {
                        holder.checkButton.setSelected(false);
                        holder.checkButton.setChecked(false);
                        selectedObjects.remove(selectedObjects.indexOf(foodItem));
                        ((MenuItemDetailsActivity) mContext).removeAdditionalItem(Double.valueOf(foodItem.getPrice()));
                    } else {
                        holder.checkButton.setSelected(true);
                        holder.checkButton.setChecked(true);
                        selectedObjects.add(foodItem);
                        ((MenuItemDetailsActivity) mContext).addAdditionalItem(Double.valueOf(foodItem.getPrice()));
                    }
                }
            });
            // A recycled holder may still show another row's state, so the state is rebuilt from
            // selectedObjects on every bind.
            boolean isChosen = selectedObjects.contains(foodItem);
            holder.checkButton.setSelected(isChosen);
            holder.checkButton.setChecked(isChosen);
            holder.radioButton.setVisibility(View.GONE);
        } else {
            holder.radioButton.setText(foodItem.getName());
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, with add-on A (price 2.0) chosen, tapping B (price 3.0)
                    // subtracts 2.0, clears the list, then adds B and 3.0. Tapping B again
                    // subtracts 3.0 and, because B is already selected, leaves nothing chosen.
                    if (selectedObjects.size() == 1)
                        ((MenuItemDetailsActivity) mContext).removeAdditionalItem(Double.valueOf(selectedObjects.get(0).getPrice()));

                    selectedObjects.clear();
                    if (!holder.radioButton.isSelected()) {
                        selectedObjects.add(foodItem);
                        ((MenuItemDetailsActivity) mContext).addAdditionalItem(Double.valueOf(foodItem.getPrice()));
                    }
                    // Rebinds every row so the previously chosen radio button turns off.
                    notifyDataSetChanged();

                }
            });
            if (selectedObjects.contains(foodItem)) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setSelected(true);
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setSelected(false);
            }
            holder.checkButton.setVisibility(View.GONE);

        }
        // Builds the price text as the currency, a space, then the formatted amount.
        // Double.parseDouble throws NumberFormatException if the price string is not numeric.
        String currency = foodItem.getCurrency() + " " + S.prefs.getFormatterPrice(foodItem.getCurrency(), Double.parseDouble(foodItem.getPrice()));
        holder.priceTextView.setText(currency);


    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return foodItems.size();
    }

    /**
     * Returns the live list, so a caller that changes it also changes what the rows show on the
     * next bind.
     */
    public ArrayList<FoodItem> getSelectedObjects() {
        return selectedObjects;
    }


}
