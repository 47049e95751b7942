/*
 * Shows one restaurant's menu as swipeable category pages and keeps a footer summarising the
 * shopping cart. preGUI takes the Restaurant from the "restaurant" intent extra. GUI binds the
 * footer views, and postGUI starts a category fetch with an empty search term. Each successful
 * fetch replaces the shared categories list and rebuilds the pager through setupViewPager, and the
 * search field repeats that fetch with a typed term. onResume recomputes the cart count and total
 * from stored preferences, and tapping the footer opens CheckOutActivity for the same restaurant.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RayCategoriesActivity;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FoodCategoryHandler;
import mobi.ixtevan.raylibrary.fragment.FoodItemsFragment;
import mobi.ixtevan.raylibrary.object.FoodCategory;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Restaurant;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class OrderMenuActivity extends RayCategoriesActivity{

    private RelativeLayout checkout;
    private FFTextView checkoutCountLabel;
    private String checkoutCount,totalValue;
    private FFTextView totalTextView;
    private Restaurant restaurant;
    private ArrayList<FoodCategory> categories = new ArrayList<>();
    public CategoriesViewPagerAdapter categoriesViewPagerAdapter ;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Every later step dereferences restaurant (getId, getName, getCurrencyType), so without
        // this extra the fetch, the toolbar and the cart code would fail.
        restaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        checkout = (RelativeLayout)findViewById(R.id.footer);
        totalTextView = (FFTextView) findViewById(R.id.textView_total);
        checkoutCountLabel = (FFTextView) findViewById(R.id.textView_checkout_count);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // The empty term requests the whole menu; on success lastSearchedValue becomes "", which
        // the search back button later compares against.
        getCategories("");

        // The same Restaurant object is forwarded so checkout works on the restaurant whose cart
        // is being shown.
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderMenuActivity.this,CheckOutActivity.class);
                intent.putExtra("restaurant",restaurant);
                startActivity(intent);
            }
        });
        // With ADJUST_PAN the window pans rather than resizes when the keyboard opens for the
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // checkoutCount and totalValue are only assigned in refreshCartItems, which onResume calls
        // before it writes these labels again.
        checkoutCountLabel.setText(checkoutCount);
        totalTextView.setText(totalValue);
    }

    @Override
    public void setupViewPager(ViewPager viewPager){
        // Called after every successful fetch; it builds a fresh adapter each time, so pages from
        // an earlier search are not kept.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager!=null) {
            categoriesViewPagerAdapter = new CategoriesViewPagerAdapter(fragmentManager);
            for (FoodCategory categoryObject : categories) {
                Fragment frag = new FoodItemsFragment();
                Bundle bundle = new Bundle();
                // Each page receives the restaurant and only its own category's items as
                // arguments; the category name becomes the tab title.
                bundle.putSerializable("restaurant", restaurant);
                bundle.putSerializable("food_items", categoryObject.getFoodItems());
                frag.setArguments(bundle);
                categoriesViewPagerAdapter.addFrag(frag, categoryObject.getName());
            }
            viewPager.setAdapter(categoriesViewPagerAdapter);
            viewPager.setVisibility(View.VISIBLE);
            // Tabs and pager are shown first, then hidden case by case: no categories hides both;
            // a single category hides the tab strip, and if that category has no items the pager
            // is hidden and a "no items" label shown instead.
            categoriesTabLayout.setVisibility(View.VISIBLE);
            categoriesTabLayout.setViewPager(viewPager);
            if (categories.size() == 0) {
                categoriesTabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }else if(categories.size() == 1){
                categoriesTabLayout.setVisibility(View.GONE);
                if(categories.get(0).getFoodItems().size() == 0) {
                    labelTextView.setText(getResources().getString(R.string.no_items_available));
                    viewPager.setVisibility(View.GONE);
                }
            }
            categoriesViewPagerAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The stored cart belongs to one restaurant; if the last viewed id is missing or differs, the
     * cart is emptied and count and total stay 0. Example: last id 7, this restaurant 9 gives an
     * empty cart and a hidden footer. Otherwise quantities and order prices are summed: items with
     * quantity 2 and 1 and order prices 10.0 and 5.0 give count 3 and total 15.0.
     */
    private void refreshCartItems(){
        int count = 0;
        double total = 0;
        Integer lastRestaurantViewedId = S.prefs.getLastRestaurantId();
        if (lastRestaurantViewedId == null || (lastRestaurantViewedId != null && lastRestaurantViewedId != restaurant.getId())){
            //Reset the cart
            S.prefs.setCartItems(new ArrayList<FoodItem>());
        }else {
            ArrayList<FoodItem> foodItems = S.prefs.getCartItems();
            for (int i = 0; i < foodItems.size(); i++) {
                count += foodItems.get(i).getQuantity();
                total += foodItems.get(i).getOrderPrice();
            }
        }
        // Recording the current id lets the next call keep this cart instead of resetting it.
        S.prefs.setLastRestaurantId(restaurant.getId());
        this.checkoutCount = count+" "+getString(R.string.items_in_cart);
        // The total goes through the stored price formatter for the restaurant's currency type,
        // and the currency type is appended after the number.
        this.totalValue = getString(R.string.total)+" "+S.prefs.getFormatterPrice(restaurant.getCurrencyType(),total)+" "+restaurant.getCurrencyType();
        // The checkout footer appears only when at least one unit is in the cart.
        if(count>0){
            checkout.setVisibility(View.VISIBLE);
        }else{
            checkout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpperTabLayout() {
        // This screen shows no upper tab row; the toolbar separator is shown in its place.
        toolbar.setSeparatorVisibility(View.VISIBLE);
        upperTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpSearchView() {
        // The keyboard is hidden on every editor action, but a new fetch starts only when the text
        // differs from the last successful search, triggered either by a key event that is not
        // ACTION_DOWN or by the IME search action. Returning false leaves the default editor
        // handling in place.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                S.hideKeyboard(OrderMenuActivity.this);

                if (!searchEditText.getText().toString().equals(lastSearchedValue) && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    getCategories(searchEditText.getText().toString());
                }else if (!searchEditText.getText().toString().equals(lastSearchedValue) && actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getCategories(searchEditText.getText().toString());
                }
                return false;
            }
        });
        // If a search filter is active, the full menu is reloaded before the field is cleared and
        // hidden; if no filter is active, no request is made.
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lastSearchedValue.equals("")) {
                    getCategories("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(OrderMenuActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapters are refreshed before the cart is recomputed, and the footer labels are then
        // rewritten with the new values.
        categoriesViewPagerAdapter.notifyDataSetChanged();
        viewPager.getAdapter().notifyDataSetChanged();
        refreshCartItems();
        checkoutCountLabel.setText(checkoutCount);
        totalTextView.setText(totalValue);
    }

    private void getCategories(final String valueSearch){
        // The restaurant id is sent as a string together with the active domain id and the search
        // term; an empty term means no filter.
        Petition.getFoodCategories(mContext, DomainManager.getActiveDomainId(),restaurant.getId()+"",valueSearch).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object objectBack, boolean isDirty) {
                FoodCategoryHandler handler = (FoodCategoryHandler) objectBack;
                categories.clear();
                categories.addAll(handler.getCategories());
                // There are three outcomes: categories are present and the pager is rebuilt;
                // nothing is found for a search and "no results found" is shown; or the menu
                // itself is empty and "no items available" is shown.
                if (categories.size() > 0){
                    setupViewPager(viewPager);
                }else if(valueSearch.length() > 0){
                    categoriesTabLayout.setVisibility(View.GONE);
                    labelTextView.setText(getResources().getString(R.string.no_results_found));
                    viewPager.setVisibility(View.GONE);
                }else{
                    categoriesTabLayout.setVisibility(View.GONE);
                    labelTextView.setText(getResources().getString(R.string.no_items_available));
                    viewPager.setVisibility(View.GONE);
                }
                // Updated only on success, so after a failed request the same term still counts as
                // new and can be searched again.
                lastSearchedValue = valueSearch;
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The menu title string is formatted with the restaurant's name.
        return new ToolbarConfig(getString(R.string.v1_menu, restaurant.getName()), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_order_menu;
    }

    @Override
    public String getGANAme() {
        return "Food Delivery Restaurant Menu Categories";
    }
}
