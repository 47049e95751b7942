/*
 * Lists the active domain's restaurants, loaded with Petition.getRestaurants and filtered by a
 * search term. The toolbar title comes from the "header_title" argument read in preGUI. GUI sets
 * the layout manager and label, then postGUI creates the adapter over restaurantsArrayList and
 * starts the first unfiltered fetch. Each successful response replaces the list, records the term
 * in lastSearchedValue and stores the count in S.prefs, which onResume reads back into the count
 * view. The upper tab opens OrderStatusActivity.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.food_delivery.OrderStatusActivity;
import mobi.ixtevan.raylibrary.adapter.RestaurantsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.RestaurantsHandler;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class RestaurantsFragment extends RayCategoriesFragment {

    private RecyclerView restaurantsRecyclerView;
    private ArrayList<Restaurant> restaurantsArrayList = new ArrayList<>();
    private RestaurantsAdapter restaurantsAdapter;
    private String headerTitle = "";

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // With no arguments, headerTitle stays "". If arguments exist but lack the key,
        // Bundle.getString returns null.
        if(getArguments() != null) {
            headerTitle = getArguments().getString("header_title");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        restaurantsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        restaurantsRecyclerView.setLayoutManager(layoutManager);
        Domain d = DomainManager.getActiveDomain();
        toolbar.setRightButton(d.getImgSmURL());
        labelTextView.setText(mContext.getResources().getString(R.string.no_items_available));

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        restaurantsRecyclerView.setVisibility(View.VISIBLE);
        // The adapter must exist before getRestaurants runs, because the success callback calls
        // notifyDataSetChanged on it.
        restaurantsAdapter = new RestaurantsAdapter(mContext, restaurantsArrayList);
        restaurantsRecyclerView.setAdapter(restaurantsAdapter);
        getRestaurants("");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored count without parentheses, so 5 appears as "5", while a fresh fetch
        // writes "(5)". The value is the one saved by the last successful fetch.
        countTextView.setText("" + S.prefs.getRestaurantOrderCount());
    }

    @Override
    protected void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(getActivity());
                // The request is skipped when the submitted text equals the last successful term.
                // Returning false leaves the editor action unconsumed.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getRestaurants(searchEditText.getText().toString());
                }
                return false;
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unfiltered list is reloaded only if a term is active; the search controls
                // are cleared and hidden in every case.
                if (!lastSearchedValue.equals("")) {
                    getRestaurants("");
                }

                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

    }


    @Override
    public void setupViewPager(ViewPager viewPager) {
        // Restaurants are shown in one list with no categories, so the pager and tab strip are
        // hidden.
        viewPager.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpperTabLayout() {
        toolbar.setSeparatorVisibility(View.GONE);
        upperTabTextView.setText(getResources().getString(R.string.my_orders));
        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderStatusfragmentIntent =
                        new Intent(mContext, OrderStatusActivity.class);
                startActivity(orderStatusfragmentIntent);
            }
        });

    }


    private void getRestaurants(final String valueSearch) {
        Petition.getRestaurants(mContext, DomainManager.getActiveDomainId(), valueSearch)
                .setPetitionListener(new PetitionListener(getActivity()) {

                    @Override
                    public void onSuccessful(Object t, boolean isLocalContent) {
                        // Refills the list object the adapter was built with instead of replacing
                        // it.
                        restaurantsArrayList.clear();
                        RestaurantsHandler handler = (RestaurantsHandler) t;
                        restaurantsArrayList.addAll(handler.getRestaurants());
                        restaurantsAdapter.notifyDataSetChanged();
                        // Any result hides the label. An empty result for a non-empty term shows
                        // no_results_found.
                        if (restaurantsArrayList.size() > 0) {

                            labelTextView.setVisibility(View.GONE);
                        } else {
                            if (valueSearch.length() > 0) {
                                labelTextView.setVisibility(View.VISIBLE);
                                labelTextView.setText(getString(R.string.no_results_found));
                            }
                        }
                        lastSearchedValue = valueSearch;
                        // The handler's count is shown in parentheses, so 12 appears as "(12)". It
                        // is also saved to S.prefs so onResume can show it later.
                        String countStr = "(" + handler.getCount() + ")";
                        countTextView.setText(countStr);
                        S.prefs.setRestaurantOrderCount(handler.getCount());
                    }
                })
                .run();

    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is the "header_title" value captured in preGUI.
        return new ToolbarConfig(headerTitle, RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        return "Food Delivery - Restaurants";
    }
}
