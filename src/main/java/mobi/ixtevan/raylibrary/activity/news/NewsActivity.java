/*
 * Lists news for the active domain, or for a single NewsTag passed as the "tag" extra, in one of
 * two layouts. preGUI picks the simple mode when a tag is given or the domain's news mode is
 * "simple_news". That flag then decides both the content layout and which views GUI binds. In
 * simple mode, fetched items fill a RecyclerView. In advanced mode, each category becomes a
 * NewsFragment tab in a ViewPager, and banner items run in an auto-advancing header pager that is
 * started and stopped with the lifecycle. One fetch in GUI fills either mode. A local broadcast of
 * "mobi.ixtevan.getray.fetch_features" refreshes the toolbar's domain image until the activity is
 * destroyed.
 */
package mobi.ixtevan.raylibrary.activity.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.adapter.NewsPageAdapter;
import mobi.ixtevan.raylibrary.adapter.SimpleNewsListAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.NewsCategoriesHandler;
import mobi.ixtevan.raylibrary.object.NewsCategory;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.object.NewsTag;
import mobi.ixtevan.raylibrary.section.news.NewsFragment;
import mobi.ixtevan.raylibrary.utils.LoadMoreListener;
import mobi.ixtevan.raylibrary.utils.PagerScheduleProxy;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class NewsActivity extends RayBaseActivity implements AppBarLayout.OnOffsetChangedListener{
    /**
     * Replaced by the handler's category list on a successful fetch; empty when setupViewPager
     * first runs from GUI.
     */
    ArrayList<NewsCategory> newsCategoryArrayList = new ArrayList<>();

    private SmartTabLayout tabLayout;
    private AppBarLayout appBarLayout;
    /**
     * Drives the once-a-minute loop in setLastUpdatedTime; its pending callbacks are cleared in
     * onDestroy in advanced mode.
     */
    Handler handler = new Handler();
    private ViewPager newsSectionsViewPager;
    private ViewPager headerPager;
    private PagerScheduleProxy pagerScheduleProxy;
    /**
     * Backs the simple-mode adapter. A first-page response replaces this list, and later pages are
     * appended to it.
     */
    private ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();

    RecyclerView newsListView;
    private SimpleNewsListAdapter mAdapter;
    LinearLayoutManager verticalLayoutManager =
            new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    /**
     * Decided in preGUI and read by getContentView, GUI and the lifecycle methods to choose
     * between the two layouts and their views.
     */
    boolean simpleNews;
    private NewsTag mTag = null;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getIntent().hasExtra("tag")) {
            mTag = (NewsTag) getIntent().getSerializableExtra("tag");
        }
        simpleNews = true;
        // A tag always forces the simple list; without one, the active domain's news mode decides.
        simpleNews = mTag != null || DomainManager.getActiveDomain().getNewsMode().equals("simple_news");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // Only the views of the chosen layout are looked up; in simple mode the tab, app bar and
        // pager fields stay null, which is why the lifecycle methods check simpleNews first.
        if (simpleNews) {
            newsListView = (RecyclerView) findViewById(R.id.news_list);
            // The load-more callback does nothing, so only the pages delivered to getCategories
            // reach the list.
            mAdapter = new SimpleNewsListAdapter(mContext, null, newsItemArrayList, new LoadMoreListener() {
                @Override
                public void loadMore() {
                }
            }, false, 0);
            newsListView.setLayoutManager(verticalLayoutManager);
            newsListView.setAdapter(mAdapter);
        }
        else {
            tabLayout = (SmartTabLayout) findViewById(R.id.activity_news_sections_tabs);
            appBarLayout = (AppBarLayout) findViewById(R.id.htab_appbar);
            headerPager = (ViewPager) findViewById(R.id.header_pager);
            newsSectionsViewPager = (ViewPager) findViewById(R.id.activity_news_sections_viewpager);
            // Called here with the still-empty category list, so the pager starts with no tabs
            // until the fetch calls it again.
            setupViewPager(newsSectionsViewPager);
        }

        getCategories();

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        // Unregistered in onDestroy; broadcasts such as the one InvitationActivity sends after
        // switching domain update the toolbar image while this screen is open.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter("mobi.ixtevan.getray.fetch_features"));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mobi.ixtevan.getray.fetch_features".equals(intent.getAction())) {
                toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
            }
        }
    };

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(mTag == null? getString(R.string.news) : mTag.getName(), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        // simpleNews must already be set by preGUI; if it were not, it would default to false and
        // the advanced layout would be chosen.
        if (simpleNews) {
            return R.layout.fragment_news_simple;
        }
        return R.layout.fragment_news_advanced;
    }

    private void setupViewPager(final ViewPager viewPager) {
        if (getSupportFragmentManager() != null) {
            CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(getSupportFragmentManager());
            // For Arabic the category order is reversed in place so the tabs read right to left.
            if (S.getCurrentLanguage().equals("ar")) {
                Collections.reverse(newsCategoryArrayList);
            }

            int fragmentNumber = 0;
            for (NewsCategory newsCategory : newsCategoryArrayList) {

                Fragment newsFragment = new NewsFragment();
                Bundle bundle = new Bundle();

                bundle.putSerializable(NewsFragment.NEWS_ITEM, newsCategory.getNews());
                bundle.putInt(NewsFragment.CATEGORY_ID, newsCategory.getId());
                // Each fragment gets its position in the final, possibly reversed, order; with 3
                // categories the numbers are 0, 1 and 2.
                bundle.putSerializable("fragment_number", fragmentNumber);
                bundle.putSerializable(NewsFragment.HAS_MORE, newsCategory.isHasMore());

                newsFragment.setArguments(bundle);
                adapter.addFrag(newsFragment, newsCategory.getTitle());
                //Creating new fragments according to keys
                fragmentNumber++;
            }
            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
            // Posted to the tab layout so the selection runs after the new adapter is attached.
            // With 4 reversed categories, index 3 is the original first category, so Arabic users
            // start on the same category as everyone else.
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
    }

    public void getCategories() {
        FooPetition p = Petition.getNews(mContext, mTag);
        p.setListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object handler, boolean parsed) {
                NewsCategoriesHandler newsCategoriesHandler = (NewsCategoriesHandler) handler;

                if (simpleNews) {
                    // An empty response leaves the current list and adapter untouched.
                    if (newsCategoriesHandler.getNews().size() > 0) {
                        // Page 1 replaces the list; for example, a page 2 response with 10 items
                        // added to 20 already shown gives 30.
                        if (newsCategoriesHandler.getCurrentPage() == 1)
                            newsItemArrayList = newsCategoriesHandler.getNews();
                        else
                            newsItemArrayList.addAll(newsCategoriesHandler.getNews());

                        mAdapter.setItems(newsItemArrayList, false);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Categories, banners and the pager are rebuilt only when at least one
                    // category arrives; an empty response keeps the previous tabs.
                    if (newsCategoriesHandler.getNewsCategories().size() > 0) {
                        newsCategoryArrayList = newsCategoriesHandler.getNewsCategories();
                        setHeaderAdapter(newsCategoriesHandler.getBannerNews());
                        setupViewPager(newsSectionsViewPager);
                        setLastUpdatedTime();
                    }
                }
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }
        });
        p.setShouldCache(true, true);
        p.run();
    }

    public void setLastUpdatedTime() {
        // The runnable reposts itself every 60000 ms and has no other effect. It is cleared by
        // removeCallbacksAndMessages in onDestroy, and since it is started only from the advanced
        // branch, that clear is limited to advanced mode.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Schedule to run this code again in 1 minute
                handler.postDelayed(this, 60000);
            }
        });
    }

    public void setHeaderAdapter(final ArrayList<NewsItem> newsItemArrayList) {
        // The previous proxy is stopped before being replaced, so a refetch does not leave an old
        // schedule running.
        if (pagerScheduleProxy != null) {
            pagerScheduleProxy.onStop();
        }
        NewsPageAdapter newsAdapter = new NewsPageAdapter(getApplicationContext(), newsItemArrayList, headerPager);
        CirclePageIndicator pagerIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        headerPager.setAdapter(newsAdapter);
        newsAdapter.notifyDataSetChanged();
        pagerIndicator.setViewPager(headerPager);

        // A new schedule proxy is bound to the header pager; its page-change listener goes on the
        // indicator so that manual swipes reach the proxy.
        pagerScheduleProxy = new PagerScheduleProxy(headerPager, 5);
        pagerIndicator.setOnPageChangeListener(pagerScheduleProxy.getOnPageChangeListener());

        // For Arabic the banner list is reversed in place and the pager jumps to its last index,
        // mirroring the category tabs.
        if (S.getCurrentLanguage().equals("ar")) {
            Collections.reverse(newsItemArrayList);
            headerPager.setCurrentItem(newsItemArrayList.size() - 1);
        }

        startViewPagerAnimation();
    }

    @Override
    protected void onDestroy() {
        // Only advanced mode ever posts to the handler; the receiver is unregistered in both
        // modes.
        if (!simpleNews)
            handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The auto-scroll is stopped while the activity is not visible and restarted in onResume.
        if (!simpleNews) {
            if (pagerScheduleProxy != null) {
                pagerScheduleProxy.onStop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!simpleNews) {
            // Registers this activity as the offset listener, whose onOffsetChanged does nothing.
            appBarLayout.addOnOffsetChangedListener(this);
            if (pagerScheduleProxy != null) {
                pagerScheduleProxy.onStart();
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * Starts the header auto-scroll only in advanced mode and only once setHeaderAdapter has
     * created a proxy.
     */
    public void startViewPagerAnimation() {
        if (!simpleNews) {
            if (pagerScheduleProxy != null) {
                pagerScheduleProxy.onStart();
            }
        }
    }
}
