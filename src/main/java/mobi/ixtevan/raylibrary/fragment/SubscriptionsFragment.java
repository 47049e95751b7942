/*
 * Shows a scrolling list of subscriptions with endless-scroll paging hooks. GUI fills
 * subscriptionsList with nine fixed entries, attaches a SubscriptionAdapter over it and installs
 * the scroll listener. When the last item comes into view, the listener asks for the next page
 * through loadMoreItems, guarded by isLoading, isLastPage and PAGE_SIZE. loadMoreItems advances
 * currentPage and passes it to getDuesItems.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.SubscriptionAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.Subscription;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class SubscriptionsFragment extends RayBaseFragment {
    /**
     * The list must hold at least this many items before scrolling can ask for another page.
     */
    private static final int PAGE_SIZE = 10;
    private RecyclerView recyclerSubscriptionList;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Subscription> subscriptionsList = new ArrayList<>();
    private SubscriptionAdapter subscriptionsAdapter;
    /**
     * Number of the last page requested; it starts at 1 for the entries already shown.
     */
    private int currentPage = 1;
    private boolean isLoading;
    private boolean isLastPage;

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {

                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // childCount is the number of item views laid out, and itemCount is the
                    // adapter's total.
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                    if (!isLoading && !isLastPage) {
                        // Loading triggers when the visible window reaches the end: with 10 items,
                        // 4 visible and the first visible at 6, 4 + 6 >= 10, so it loads.
                        // firstVisibleItemPosition is -1 (NO_POSITION) when nothing is laid out,
                        // hence the >= 0 check. Lists shorter than PAGE_SIZE never page, so the
                        // nine entries added in GUI (9 < 10) do not trigger it.
                        if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount)
                                && firstVisibleItemPosition >= 0
                                && totalItemCount >= PAGE_SIZE) {
                            loadMoreItems();
                        }
                    }
                }
            };

    private void loadMoreItems() {
        // The page number is advanced before the request, so successive calls ask for page 2, 3
        // and so on.
        currentPage += 1;
        getDuesItems(currentPage);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        recyclerSubscriptionList = (RecyclerView) findViewById(R.id.subscriptionsList);

        // Entries go into the same list that is passed to the adapter below, so they appear on the
        // first layout.
        subscriptionsList.add(new Subscription(0, "100.55", "USD", "Monthly",
                "Fitness Zone Premuim Package Subscription", "Coming Soon...", "subscribed"
        ));
        subscriptionsList.add(new Subscription(0, "150.55", "EUR", "Yearly",
                "Jungle Zone Premuim Package Subscription (1-YR)#", "Coming Soon...",
                "unsubscribed"));
        subscriptionsList.add(new Subscription(0, "150543600.55", "LPB", "Weakly",
                "HALA B Zone Premuim Package Subscription (15-YR)#", "Coming Soon...",
                "unsubscribed"));

        subscriptionsList.add(new Subscription(0, "100.55", "USD", "Monthly",
                "Fitness Zone Premuim Package Subscription", "Coming Soon...", "subscribed"
        ));
        subscriptionsList.add(new Subscription(0, "150.55", "EUR", "Yearly",
                "Jungle Zone Premuim Package Subscription (1-YR)#", "Coming Soon...",
                "unsubscribed"));
        subscriptionsList.add(new Subscription(0, "150543600.55", "LPB", "Weakly",
                "HALA B Zone Premuim Package Subscription (15-YR)#", "Coming Soon...",
                "unsubscribed"));

        subscriptionsList.add(new Subscription(0, "100.55", "USD", "Monthly",
                "Fitness Zone Premuim Package Subscription", "Coming Soon...", "subscribed"
        ));
        subscriptionsList.add(new Subscription(0, "150.55", "EUR", "Weekly",
                "Jungle Zone Premuim Package Subscription (1-YR)#", "Coming Soon...",
                "unsubscribed"));
        subscriptionsList.add(new Subscription(0, "150543600.55", "LPB", "Weakly",
                "HALA B Zone Premuim Package Subscription (15-YR)#", "Coming Soon...",
                "unsubscribed"));

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerSubscriptionList.setLayoutManager(mLayoutManager);
        subscriptionsAdapter = new SubscriptionAdapter(mContext, subscriptionsList);
        recyclerSubscriptionList.setAdapter(subscriptionsAdapter);
        // This replaces any earlier scroll listener. mLayoutManager, which the scroll checks read,
        // is assigned before this line.
        recyclerSubscriptionList.setOnScrollListener(recyclerViewOnScrollListener);
        Domain d = DomainManager.getActiveDomain();
        toolbar.setRightButton(d.getImgSmURL());
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("subscriptions"),
                RayToolbar.Type.SUB,
                true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_subscriptions;
    }

    private void getDuesItems(int pageNumber) {
        /*
        * Not Implemented yet
         */
    }
}
