/*
 * Displays a restaurant's food items passed in through fragment arguments. preGUI reads the
 * "restaurant" and "food_items" serializables, GUI builds a FoodItemsAdapter over them, and
 * onResume notifies the adapter so the list is redrawn each time the fragment resumes.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.FoodItemsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class FoodItemsFragment extends RayBaseFragment {

    private FoodItemsAdapter foodItemsAdapter;

    private Restaurant restaurant;
    /**
     * Starts as an empty list, so the adapter has a list when no arguments are given; a bundle
     * without food_items sets it to null through getSerializable.
     */
    private ArrayList<FoodItem> foodItems = new ArrayList<>();

    public FoodItemsFragment() {
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_issues;
    }

    /**
     * Runs before GUI, so restaurant and foodItems are already set when the adapter is created.
     */
    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        if (getArguments() != null) {
            restaurant = (Restaurant) getArguments().getSerializable("restaurant");
            foodItems = (ArrayList<FoodItem>) getArguments().getSerializable("food_items");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        RecyclerView recyclerViewFeed = (RecyclerView) findViewById(R.id.recyclerView_forms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerViewFeed.setLayoutManager(layoutManager);
        foodItemsAdapter = new FoodItemsAdapter(mContext, restaurant, foodItems);
        recyclerViewFeed.setAdapter(foodItemsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Depends on GUI having created foodItemsAdapter before the fragment resumes.
        foodItemsAdapter.notifyDataSetChanged();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // No toolbar configuration is supplied for this screen.
        return null;
    }
}
