/*
 * Shows the active domain's news either as one flat list or as category tabs under a rotating
 * banner header, chosen in preGUI from the domain's news mode. GUI wires the views for the chosen
 * layout plus a search box, registers a broadcast receiver and calls getCategories with an empty
 * query. getCategories runs a network petition, and its success callback fills the list or
 * rebuilds the tabs, sizes the app bar and shows empty-state text. The lists
 * newsCategoryArrayList, newsItemArrayList and bannerItems are replaced on each successful fetch,
 * and lastSearchedValue holds the query of the last success. The banner auto-scroll proxy starts
 * and stops with the fragment's resume and pause.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.adapter.NewsPageAdapter;
import mobi.ixtevan.raylibrary.adapter.SimpleNewsListAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.NewsCategoriesHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.NewsCategory;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.section.news.NewsFragment;
import mobi.ixtevan.raylibrary.utils.LoadMoreListener;
import mobi.ixtevan.raylibrary.utils.PagerScheduleProxy;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class NewsCategoriesFragment extends RayBaseFragment {
    ArrayList<NewsCategory> newsCategoryArrayList = new ArrayList<>();
    ArrayList<NewsItem> bannerItems = new ArrayList<>();
    private SmartTabLayout tabLayout;
    RecyclerView newsListView;
    Handler handler = new Handler();
    private TextView label;

    private NewsPageAdapter headerPageAdapter;
    private PagerScheduleProxy pagerScheduleProxy;
    private ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
    private SimpleNewsListAdapter mAdapter;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Set in preGUI and read by almost every method to pick the simple or advanced layout and
     * behaviour; until preGUI runs it holds the Java default false.
     */
    boolean simpleNews;
    /**
     * Query of the last successful fetch; the editor listener skips a search equal to it, and the
     * back button refetches only when it is non-empty.
     */
    private String lastSearchedValue = "";
    private CollapsingToolbarLayout collapsingLayout;
    private AppBarLayout appBarLayout;
    private ViewPager headerPager, newsSectionsViewPager;
    private Toolbar collapseToolbar;
    LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    /**
     * Refreshes the toolbar's right button image from the active domain whenever the
     * features-fetched broadcast arrives; registered at the end of GUI and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("mobi.ixtevan.getray.fetch_features")) {
                toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
            }
        }
    };

    @Override
    public int getContentView(Bundle arguments) {
        // Layout choice depends on simpleNews, so it gives the advanced layout unless preGUI has
        // already set simple mode.
        if (simpleNews) {
            return R.layout.fragment_news_simple;
        } else {
            return R.layout.fragment_news_advanced;
        }
    }

    @Override
    public void preGUI(Bundle arguments) {
        super.preGUI(arguments);
        // Simple mode is the default when the domain reports no news mode; any non-null value
        // other than "simple_news" selects the advanced tabbed layout.
        simpleNews = true;
        String mode = DomainManager.getActiveDomain().getNewsMode();
        if (mode != null) {
            simpleNews = mode.equals("simple_news");
        }
    }

    @Override
    public void GUI(Bundle arguments) {
        super.GUI(arguments);
        Context context = getContext();
        // Only the app named "BDD" gets the gradient toolbar.
        if (App.appName.equals("BDD")) {
            toolbar.setGradientLayout();
        }
        // Only the views of the inflated layout are looked up: the list in simple mode, or the
        // tabs, app bar and pagers in advanced mode, which setupViewPager then binds while the
        // category list is still empty.
        if (simpleNews) {
            newsListView = (RecyclerView) findViewById(R.id.news_list);
            mAdapter = new SimpleNewsListAdapter(getContext(), null, newsItemArrayList, new LoadMoreListener() {
                @Override
                public void loadMore() {
                }
            }, false, 0);
            newsListView.setLayoutManager(verticalLayoutManager);
            newsListView.setAdapter(mAdapter);
        } else {
            tabLayout = (SmartTabLayout) findViewById(R.id.activity_news_sections_tabs);
            collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);
            appBarLayout = (AppBarLayout) findViewById(R.id.htab_appbar);
            headerPager = (ViewPager) findViewById(R.id.header_pager);
            collapseToolbar = (Toolbar) findViewById(R.id.htab_toolbar);
            newsSectionsViewPager = (ViewPager) findViewById(R.id.activity_news_sections_viewpager);
            setupViewPager(newsSectionsViewPager);
        }
        label = (TextView) findViewById(R.id.textView_label);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                // The search box and its back arrow stay hidden until this toolbar button reveals
                // them and opens the keyboard.
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(getActivity());
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    // A search starts either on a non-DOWN key event, such as the release of
                    // Enter, or on the IME search action, and only when the text differs from
                    // lastSearchedValue; returning false leaves the editor's default handling in
                    // place.
                    if ((event != null && event.getAction() != KeyEvent.ACTION_DOWN)) {
                        getCategories(searchEditText.getText().toString());
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        getCategories(searchEditText.getText().toString());
                    }
                }
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refetches the unfiltered list only when a non-empty search result is on screen,
                // then clears and hides the search controls.
                if (!lastSearchedValue.equals("")) {
                    getCategories("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

        // Registered with the local broadcast manager, so only broadcasts sent through it in this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("mobi.ixtevan.getray.fetch_features"));
        getCategories("");
    }


    @Override
    protected ToolbarConfig toolbarConfig() {
        // Toolbar title comes from the display name of the "news" feature.
        return new ToolbarConfig(Feature.getDisplayNameByName("news"), RayToolbar.Type.SUB, true);
    }

    private void setupViewPager(final ViewPager viewPager) {
        // Child fragments need the fragment to be attached to an activity; when it is not, the
        // pager is left without an adapter.
        FragmentManager fragmentManager = getActivity() != null ? getChildFragmentManager() : null;

        if (fragmentManager == null) {
            return;
        }
        final CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(fragmentManager);
        int i = 0;
        // For Arabic the category list is reversed in place so tabs read right to left; for
        // example A, B, C becomes C, B, A, and the posted runnable then selects index 2, which is
        // A, the first category from the server.
        if (S.getCurrentLanguage().equals("ar")) {
            Collections.reverse(newsCategoryArrayList);
        }
        for (NewsCategory category : newsCategoryArrayList) {
            Fragment newsSectionsFragment = new NewsFragment();
            Bundle args = new Bundle();
            args.putSerializable(NewsFragment.NEWS_ITEM, category.getNews());
            args.putInt(NewsFragment.CATEGORY_ID, category.getId());
            // The running index is stored as the tab's position in the adapter order, after any
            // reversal.
            args.putSerializable("fragment_number", i);
            args.putSerializable(NewsFragment.HAS_MORE, category.isHasMore());
            newsSectionsFragment.setArguments(args);
            adapter.addFrag(newsSectionsFragment, category.getTitle());
            i++;
        }

        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // Posted so the page is selected only after the tab layout has been bound to the pager.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (S.getCurrentLanguage().equals("ar")) {
                    viewPager.setCurrentItem(newsCategoryArrayList.size() - 1, false);
                }
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches news for valueSearch, where an empty string means no filter, and applies the result
     * on success; it returns at once when the fragment has no context.
     */
    public void getCategories(final String valueSearch) {
        final Context context = getContext();
        if (isContextInvalid(context)) {
            return;
        }

        FooPetition mPetition = Petition.getNews(context, valueSearch, simpleNews);
        mPetition.setListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object object, boolean isFirstTime) {
                // The petition's result object is cast straight to the categories handler, which
                // carries both the flat news list and the categories and banners.
                NewsCategoriesHandler handler = (NewsCategoriesHandler) object;
                Context context = NewsCategoriesFragment.this.getContext();
                if (isContextInvalid(context)) {
                    return;
                }
                // Both lists are cleared before the new data is applied, so a fetch in either mode
                // discards what the previous one showed.
                newsCategoryArrayList.clear();
                newsItemArrayList.clear();
                // In simple mode with at least one item the adapter gets the new list; the branch
                // at the end of this method then runs as well and updates the empty label from the
                // same list.
                if (simpleNews && handler.getNews().size() > 0) {
                    newsItemArrayList = handler.getNews();
                    mAdapter.setItems(newsItemArrayList, false);
                    mAdapter.notifyDataSetChanged();
                    if (newsItemArrayList.size() == 0) {
                        label.setVisibility(View.VISIBLE);
                    } else {
                        label.setVisibility(View.GONE);
                    }
                }
                if (!simpleNews) {
                    // The handler's lists replace the fields before setupViewPager runs, so any
                    // Arabic reversal there acts on the freshly fetched list.
                    newsCategoryArrayList = handler.getNewsCategories();
                    bannerItems = handler.getBannerNews();
                    setupViewPager(newsSectionsViewPager);
                    //Tabs visible only if count is more than 1
                    if (newsCategoryArrayList.size() == 1) {
                        tabLayout.setVisibility(View.GONE);
                        collapseToolbar.setVisibility(View.GONE);
                        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                        // With a single category the app bar shrinks to the banner pager's
                        // measured height, leaving no room for tabs.
                        layoutParams.height = headerPager.getMeasuredHeight();
                        appBarLayout.setLayoutParams(layoutParams);
                    } else if (newsCategoryArrayList.size() > 1) {
                        tabLayout.setVisibility(View.VISIBLE);
                        collapseToolbar.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                        // Adds a fifth of the banner height for the tab strip; a measured height
                        // of 500 px gives 500 + 100 = 600 px.
                        layoutParams.height = headerPager.getMeasuredHeight() + (headerPager.getMeasuredHeight() / 5);
                        appBarLayout.setLayoutParams(layoutParams);
                    }
                    // With banners, the header pager is rebuilt and the same heights as above are
                    // set again by category count, and the toolbar is made transparent so the
                    // banner shows through it.
                    if (bannerItems.size() > 0) {
                        setHeaderAdapter(bannerItems);
                        if (newsCategoryArrayList.size() > 1) {
                            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                            layoutParams.height = headerPager.getMeasuredHeight() + (headerPager.getMeasuredHeight() / 5);
                            appBarLayout.setLayoutParams(layoutParams);
                        } else {
                            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                            layoutParams.height = headerPager.getMeasuredHeight();
                            appBarLayout.setLayoutParams(layoutParams);
                        }
                        toolbar.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));

                    } else {
                        // Without banners the app bar is 48 dp when there are tabs to show and
                        // zero height otherwise, and the toolbar gets a white background.
                        if (newsCategoryArrayList.size() > 1) {
                            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                            layoutParams.height = S.utils.dipToPixels(context, 48);
                            appBarLayout.setLayoutParams(layoutParams);
                            toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                        } else {
                            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                            layoutParams.height = S.utils.dipToPixels(context, 0);
                            appBarLayout.setLayoutParams(layoutParams);
                            toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));

                        }
                    }
                    // Empty state: no categories shows "no items available"; a single category
                    // with no news shows "no results found".
                    label.setVisibility(View.GONE);
                    if (newsCategoryArrayList.size() == 0) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(getActivity().getResources().getString(R.string.no_items_available));
                    }
                    if (newsCategoryArrayList.size() == 1 && newsCategoryArrayList.get(0).getNews().size() == 0) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(getActivity().getResources().getString(R.string.no_results_found));
                    }

                } else {
                    // Simple mode refreshes the list and shows the label only when no items were
                    // returned.
                    mAdapter.notifyDataSetChanged();
                    if (newsItemArrayList.size() == 0) {
                        label.setVisibility(View.VISIBLE);
                    } else {
                        label.setVisibility(View.GONE);
                    }

                }
                // Recorded only on success, so a failed search can be retried with the same text.
                lastSearchedValue = valueSearch;
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        mPetition.run();
    }

    /**
     * Posts a runnable that passes a timestamp, fixed when the runnable is created, to the
     * last-updated helper and then reposts itself every 60000 ms; the repeats stop only when
     * onDestroy clears the handler in advanced mode.
     */
    public void setLastUpdatedTime() {
        handler.post(new Runnable() {
            long updatedSince = System.currentTimeMillis();

            @Override
            public void run() {
                S.utils.getNewsLastUpdatedDate(updatedSince + "", getActivity());
                handler.postDelayed(this, 60000);
            }
        });
    }

    /**
     * Replaces the banner pager's adapter and indicator and starts auto-scrolling. For Arabic the
     * banner list is reversed in place after the adapter is set, and the pager moves to its last
     * index.
     */
    public void setHeaderAdapter(ArrayList<NewsItem> banners) {
        //stop earlier proxy
        if (pagerScheduleProxy != null) {
            pagerScheduleProxy.onStop();
        }
        headerPageAdapter = new NewsPageAdapter(getContext(), banners, headerPager);
        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.pager_indicator);
        headerPager.setAdapter(headerPageAdapter);
        headerPageAdapter.notifyDataSetChanged();
        indicator.setViewPager(headerPager);

        pagerScheduleProxy = new PagerScheduleProxy(headerPager, 5);
        // The indicator forwards page changes to the proxy, as it takes over the pager's
        // page-change listener.
        indicator.setOnPageChangeListener(pagerScheduleProxy.getOnPageChangeListener());
        if (S.getCurrentLanguage().equals("ar")) {
            Collections.reverse(banners);
            headerPager.setCurrentItem(banners.size() - 1);
        }
        startViewPagerAnimation();
    }

    @Override
    public void onDestroy() {
        if (!simpleNews) {
            // Clears callbacks posted to the handler, including the repeating last-updated
            // runnable, but only in advanced mode.
            handler.removeCallbacksAndMessages(null);
        }
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner auto-scrolling is stopped while paused and restarted on resume, and only in
        // advanced mode after a proxy has been created.
        if (!simpleNews && pagerScheduleProxy != null) {
            pagerScheduleProxy.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!simpleNews && pagerScheduleProxy != null) {
            pagerScheduleProxy.onStart();
        }
    }

    public void startViewPagerAnimation() {
        if (!simpleNews && pagerScheduleProxy != null) {
            pagerScheduleProxy.onStart();
        }
    }

    /**
     * Only a null context counts as invalid; it is checked before a fetch and again in the
     * callback, because the fragment may have been detached while the request ran.
     */
    private boolean isContextInvalid(Context context) {
        return context == null;
    }

    @Override
    public String getGANAme() {
        // Fixed screen name returned through getGANAme.
        return "News";
    }
}
