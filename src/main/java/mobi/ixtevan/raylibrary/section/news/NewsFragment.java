/*
 * Shows one news category as a vertical list and loads further pages when the adapter asks for
 * more. preGUI takes the category id, the first items and the has-more flag from the arguments,
 * and GUI attaches a NewsListAdapter built from them. loadMore calls getNews, which asks for page
 * nextPage and merges the reply into newsItemArrayList before refreshing the adapter. UI work from
 * callbacks and restore is posted through handler, so it runs after the current lifecycle call
 * returns. A pending request is cancelled on pause and before state is saved.
 */
package mobi.ixtevan.raylibrary.section.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.NewsListAdapter;
import mobi.ixtevan.raylibrary.base.PetitionSilentListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.NewsCategoriesHandler;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.utils.LoadMoreListener;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class NewsFragment   extends RayBaseFragment implements LoadMoreListener {
    public static final String FRAGMENT_NUMBER = "fragment_number";
    public static String RECYCLER_VIEW_LIST_STATE = "recycler_view__list_state";
    public static String NEWS_ITEM = "news_item";
    public static String HAS_MORE = "has_more";
    public static String CATEGORY_ID = "category_id";
    private int categoryId;
    /**
     * Page to ask for on the next getNews call; after each success it becomes the returned current
     * page plus one.
     */
    private int nextPage=2;
    private RecyclerView newsListView;
    private FFTextView labelTextView;
    /**
     * Replaced by a manager built from a live context in GUI and in onViewStateRestored, so the
     * one built here is not the one whose state gets saved later.
     */
    private LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    private Parcelable recyclerViewState;
    private NewsListAdapter mAdapter;
    private ArrayList<NewsItem> newsItemArrayList=new ArrayList<>();
    private boolean hasMore=false;
    /**
     * Cleared only inside the posted runnable in GUI, so a second GUI call made before that
     * runnable runs still builds the adapter.
     */
    private boolean isFirstTime=true;
    private FooPetition petition;
    private Handler handler = new Handler();

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(NewsFragment.CATEGORY_ID);    // get id category the fragment
            hasMore = getArguments().getBoolean(NewsFragment.HAS_MORE,false);   // if there are more news
            // May be null when the argument is missing; GUI then shows the empty label instead of
            // a list.
            newsItemArrayList=(ArrayList<NewsItem>) getArguments().getSerializable(NewsFragment.NEWS_ITEM);   // News
        }
    }

        public void getNews()
    {
        Context context = getContext();
        if (context == null) {
            return;
        }
        petition=Petition.getNews(context,categoryId,nextPage);
        // The reply is posted through handler, so the list and the adapter are changed on the
        // handler's thread rather than inside the request callback.
        petition.setListener(new PetitionSilentListener(getActivity()) {


            @Override
            public void onSuccessful(final Object result, boolean loadedFromCache) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NewsCategoriesHandler handle = (NewsCategoriesHandler) result;
                        // A reply that comes back while the fragment is hidden is dropped, and
                        // nextPage and hasMore stay unchanged.
                        if(NewsFragment.this.isVisible()) {
                            // Page 1 replaces the whole list; any later page is appended to it.
                            if (handle.getCurrentPage() == 1)//first page
                                newsItemArrayList = handle.getNews();
                            else
                                newsItemArrayList.addAll(handle.getNews());
                            nextPage = handle.getCurrentPage() + 1;
                            hasMore = handle.hasMore();
                            mAdapter.setItems(newsItemArrayList, hasMore);
                            // Start of the inserted range, for example with 10 items plus 5 new
                            // ones: 15 - 5 + 1 = 11, count 5.
                            mAdapter.notifyItemRangeInserted(newsItemArrayList.size() - handle.getNews().size() + 1, handle.getNews().size());
                        }
                    }
                });



            }
        });
        petition.setShouldCache(true, true);
        petition.run();
    }






    @Override
    public void GUI(Bundle savedInstanceState) {
        newsListView = (RecyclerView) findViewById(R.id.news_list);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);

        final Context context = getContext();
        if (context == null) {
            return;
        }
            // The adapter is built only on the first call or after the RecyclerView has lost its
            // adapter, so a repeated GUI call keeps the loaded pages.
            if(isFirstTime || newsListView.getAdapter() == null) {
                if(newsItemArrayList!=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter = new NewsListAdapter(context, newsItemArrayList, NewsFragment.this, hasMore);
                            verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                            newsListView.setLayoutManager(verticalLayoutManager);
                            newsListView.setAdapter(mAdapter);
                            isFirstTime=false;


                        }
                    });
                }else {

                    // if there are no news
                    labelTextView.setVisibility(View.VISIBLE);
                }
            }



    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        S.utils.showLog("visible");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        S.utils.showLog("savedInstanceState");
        if(petition!=null) petition.cancel(true);
        super.onSaveInstanceState(outState);
        // Saves the scroll position under RECYCLER_VIEW_LIST_STATE, which onViewStateRestored
        // reads back.
        outState.putParcelable(RECYCLER_VIEW_LIST_STATE, verticalLayoutManager
                .onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        S.utils.showLog("restorestate");
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null){
            // Posted so that it runs after GUI's own posted setup; it then reattaches mAdapter to
            // a new layout manager and restores the saved scroll position.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerViewState = savedInstanceState.getParcelable(RECYCLER_VIEW_LIST_STATE);
                    verticalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    newsListView.setLayoutManager(verticalLayoutManager);
                    newsListView.setAdapter(mAdapter);
                    newsListView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_news;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(petition!=null) petition.cancel(true);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void loadMore() {  // if is necessary to load the other page of News
        // The adapter calls this through LoadMoreListener; nothing is requested once the server
        // reports no more pages or while the fragment is hidden.
        if(hasMore&&isVisible())
            getNews();
    }


}
