/*
 * Shows deals grouped into categories for the active domain, with an optional search term.
 * getDealsCategories fetches the categories and banner deals. Each response replaces the
 * categories and bannerItems fields, rebuilds the tabbed ViewPager with one DealsFragment page per
 * category, and resizes the collapsing app bar from the category count and whether banner deals
 * exist. The search button, edit text and back arrow share lastSearchedValue, so the same term is
 * not fetched twice in a row. The banner's PagerScheduleProxy is created in setUpBanner, stopped
 * in onPause and started again in onResume.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.adapter.DealsBannerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.DealsCategoriesHandler;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Deal;
import mobi.ixtevan.raylibrary.utils.PagerScheduleProxy;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class DealsCategoriesFragment extends RayBaseFragment {
    //Tools
    private String headerTitle = "";
    /**
     * Replaced, not refilled, by each successful response; setupViewPager builds one tab per
     * entry.
     */
    private ArrayList<Category> categories = new ArrayList<>();

    private DealsBannerAdapter bannerAdapter;
    private ArrayList<Deal> bannerItems = new ArrayList<>();
    private Toolbar collapseToolbar;
    private AppBarLayout appBarLayout;
    private FFTextView labelTextView;

    //View
    private ViewPager viewPager, bannerViewPager;
    private SmartTabLayout categoriesTabLayout;

    /**
     * Null until the first response with banner deals; every lifecycle call on it is null-guarded.
     */
    private PagerScheduleProxy pagerScheduleProxy;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Term of the last successful fetch, starting at "" for the unfiltered list; compared before
     * searching again so an unchanged term makes no new request.
     */
    private String lastSearchedValue = "";

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Without arguments the title stays "" and toolbarConfig shows an empty header.
        if (getArguments() != null) {
            headerTitle = getArguments().getString("header_title");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // Every view found here is used unguarded in postGUI and in the response callback.
        super.GUI(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        categoriesTabLayout = (SmartTabLayout) findViewById(R.id.tabLayout_categories);
        bannerViewPager = (ViewPager) findViewById(R.id.header_pager);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        collapseToolbar = (Toolbar) findViewById(R.id.toolbar_collapse);
        appBarLayout = (AppBarLayout) findViewById(R.id.layout_app_bar);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());

        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search field and back arrow start hidden and only appear through this
                // button.
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        // Setup Search
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                //Search
                S.hideKeyboard(getActivity());
                // Pressing the keyboard action with the same text as the last successful search
                // does nothing beyond hiding the keyboard.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getDealsCategories(searchEditText.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refetches only when a filter is active; closing an empty search keeps the
                // current pages.
                if (!lastSearchedValue.equals("")) {
                    //Used as back button so set empty
                    getDealsCategories("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

        // Loads the unfiltered list once the views and listeners are set up.
        getDealsCategories("");

        categoriesTabLayout.setViewPager(viewPager);
        // Builds the pager from the current categories, which start empty; the response handler
        // calls this again with the fetched list.
        setupViewPager(viewPager);
    }

    private void getDealsCategories(String valueSearch) {
        final FragmentActivity activity = getActivity();
        // A detached fragment has no activity to run the request with, so no fetch is made.
        if (activity == null) {
            return;
        }
        Petition.getDealsCategories(activity, DomainManager.getActiveDomainId(), valueSearch)
                .setPetitionListener(new PetitionListener(activity) {
                    @Override
                    public void onSuccessful(Object response, boolean fromCache) {
                        DealsCategoriesHandler responseHandler = (DealsCategoriesHandler) response;
                        // The handler's lists are stored directly, so later calls see the newest
                        // response.
                        categories = responseHandler.getCategoriesArrayList();
                        bannerItems = responseHandler.getBannerItems();

                        labelTextView.setVisibility(View.GONE);

                        final Context context = getContext();
                        // Leaves before any layout work when the fragment has lost its context.
                        // lastSearchedValue is then not updated, so the same term can be searched
                        // again.
                        if (context == null) {
                            return;
                        }
                        setupViewPager(viewPager);

                        // One category needs no tab strip or collapse toolbar; zero categories
                        // leaves their visibility unchanged.
                        if (categories.size() == 1) {
                            categoriesTabLayout.setVisibility(View.GONE);
                            collapseToolbar.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                            params.height = bannerViewPager.getMeasuredHeight();
                            appBarLayout.setLayoutParams(params);
                        } else if (categories.size() > 1) {
                            categoriesTabLayout.setVisibility(View.VISIBLE);
                            collapseToolbar.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                            // The extra fifth of the banner height makes room for the tab strip,
                            // e.g. a 500 px banner gives 500 + 100 = 600 px.
                            params.height = bannerViewPager.getMeasuredHeight() + (bannerViewPager.getMeasuredHeight()/5);
                            appBarLayout.setLayoutParams(params);

                        }
                        // Banner presence decides the final app bar height, overriding the heights
                        // set just above. With a banner, the height matches the banner or adds a
                        // fifth for tabs; without one, it is 48 dp for a tab strip alone or 0 when
                        // there is one category or none.
                        if (bannerItems.size() > 0) {
                            setUpBanner(context, bannerItems);
                            if (categories.size() > 1) {
                                ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                                params.height = bannerViewPager.getMeasuredHeight() + (bannerViewPager.getMeasuredHeight()/5);
                                appBarLayout.setLayoutParams(params);
                            } else {
                                ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                                params.height = bannerViewPager.getMeasuredHeight();
                                appBarLayout.setLayoutParams(params);
                            }


                            // A transparent toolbar lets the banner show behind it; without a
                            // banner it is painted white below.
                            toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }else {
                            if (categories.size() > 1) {
                                ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                                params.height = S.utils.dipToPixels(context,48);
                                appBarLayout.setLayoutParams(params);
                                toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            }else{
                                ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
                                params.height = S.utils.dipToPixels(context,0);
                                appBarLayout.setLayoutParams(params);
                                toolbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            }
                        }

                            // Empty response: the label reads "no items available".
                            if (categories.size() == 0) {
                                labelTextView.setVisibility(View.VISIBLE);
                                labelTextView.setText(getResources().getString(R.string.no_items_available));
                            }
                            // A single category with no deals is treated as a search with no
                            // matches.
                            if (categories.size() == 1 && categories.get(0).getItems().size() == 0) {
                                labelTextView.setVisibility(View.VISIBLE);
                                labelTextView.setText(getResources().getString(R.string.no_results_found));
                            }

                            // Stored only after a successful response, so a failed request leaves
                            // the previous term and the same text can be retried.
                            lastSearchedValue = valueSearch;
                    }
                }).run();
    }


    private void setUpBanner(Context context, ArrayList<Deal> mBannerItems) {
        // Stops the previous rotation before the pager gets a new adapter, so only one schedule
        // drives it.
        if (pagerScheduleProxy != null) {
            pagerScheduleProxy.onStop();
        }
        bannerAdapter = new DealsBannerAdapter(context, mBannerItems, bannerViewPager);

        CirclePageIndicator BpagerIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        bannerViewPager.setAdapter(bannerAdapter);
        bannerAdapter.notifyDataSetChanged();
        // The indicator is bound to the banner pager before the proxy's page listener is
        // registered through it on the next lines.
        BpagerIndicator.setViewPager(bannerViewPager);

        pagerScheduleProxy = new PagerScheduleProxy(bannerViewPager, 5);
        BpagerIndicator.setOnPageChangeListener(pagerScheduleProxy.getOnPageChangeListener());
        startViewPagerAnimation();
    }


    private void setupViewPager(ViewPager viewPager) {
        FragmentManager fragmentManager = null;
        if (getActivity() != null) {
            // Child fragment manager, because the category pages are fragments nested inside this
            // one.
            fragmentManager = getChildFragmentManager();
        }
        if (fragmentManager == null) {
            return;
        }
        // A new adapter on each call discards the pages built for the previous response.
        CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(fragmentManager);
        for (Category category : categories) {
            Fragment fragment = new DealsFragment();
            Bundle args = new Bundle();
            // Key "deals" must match what DealsFragment.preGUI reads; the category's items go in
            // as a Serializable.
            args.putSerializable("deals", category.getItems());
            fragment.setArguments(args);
            adapter.addFrag(fragment, category.getTitle());
        }
        viewPager.setAdapter(adapter);
        // Rebinds the tab strip to the pager, which now has a new adapter.
        categoriesTabLayout.setViewPager(viewPager);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        // Header title comes from the "header_title" argument read in preGUI.
        return new ToolbarConfig(headerTitle, RayToolbar.Type.SUB, true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner rotation while the fragment is not visible.
        if (pagerScheduleProxy != null)
            pagerScheduleProxy.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts rotation only if a banner was ever set up.
        if (pagerScheduleProxy != null)
            pagerScheduleProxy.onStart();
    }

    /**
     * Called at the end of setUpBanner to start the newly created schedule.
     */
    public void startViewPagerAnimation() {
        if (pagerScheduleProxy != null)
            pagerScheduleProxy.onStart();
    }


    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_deals_categories;
    }

    @Override
    public String getGANAme() {
        return "Deals";
    }
}
