/*
 * Shows the user's orders under two tabs, current orders and order history, each in its own
 * RecyclerView with its own list, adapter, page counter, has-more flag and loading flag. The first
 * page of current orders is requested as soon as the views are bound. History is fetched only when
 * its tab is first opened. Scrolling a list to its last item requests that list's next page while
 * the server reports more and no request for that list is pending. Every page is appended to its
 * list and the adapter is then notified.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.OrdersAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FoodOrderHandler;
import mobi.ixtevan.raylibrary.object.FoodOrder;
import mobi.ixtevan.raylibrary.utils.OnTabClickListener;
import mobi.ixtevan.raylibrary.utils.RayTabs;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class OrderStatusActivity extends RayBaseActivity{

    private RecyclerView ordersList,historyList;
    private OrdersAdapter ordersAdapter,historyAdapter;
    private ArrayList<FoodOrder> ordersArray = new ArrayList<>();
    private ArrayList<FoodOrder> historyArray = new ArrayList<>();
    private LinearLayoutManager ordersLayoutManager,historyLayoutManager;
    private RayTabs tabsView;
    private ProgressBar historyLoader;
    private FFTextView historyLabelTextView,ordersLabelTextView;
    /**
     * Page counters start at 1; the orders counter is raised before each extra request, while the
     * history counter is raised after each request.
     */
    private int currentHistoryPage = 1, currentOrderPage = 1;
    /**
     * Copied from the server handler's hasMore after each page; infinite scroll stops once a flag
     * is false.
     */
    private boolean hasMoreHistory, hasMoreOrder;
    /**
     * Set while a request for that list is pending, so scroll events don't start a second request;
     * cleared in the done, error and no-connection callbacks.
     */
    private boolean isLoadingHistory, isLoadingOrders;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        ordersList = (RecyclerView) findViewById(R.id.recyclerView_orders);
        historyList = (RecyclerView) findViewById(R.id.recyclerView_history);
        historyLoader = (ProgressBar) findViewById(R.id.progressbar_history);
        historyLabelTextView = (FFTextView) findViewById(R.id.textView_history_label);
        ordersLabelTextView = (FFTextView) findViewById(R.id.textView_orders_label);
        tabsView = (RayTabs) findViewById(R.id.tabs);
        ordersArray = new ArrayList<>();
        this.ordersLayoutManager = new LinearLayoutManager(this);
        this.historyLayoutManager = new LinearLayoutManager(this);
        this.ordersList.setLayoutManager(ordersLayoutManager);
        this.historyList.setLayoutManager(historyLayoutManager);


        this.ordersAdapter = new OrdersAdapter(mContext,ordersArray,false);
        this.historyAdapter = new OrdersAdapter(mContext,historyArray,true);

        ordersList.setAdapter(ordersAdapter);
        historyList.setAdapter(historyAdapter);

        // currentHistoryPage is still 1 at this point, so this call asks for page 1 of current
        // orders.
        getOrders(currentHistoryPage);
        this.ordersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The next page loads when the last item becomes visible. Example: 10 items, first
                // visible position 6 and 4 visible children give 6+4=10 >= 10. The
                // firstVisibleItemPosition >= 0 check skips the case where no item is laid out yet
                // and the layout manager reports -1.
                int visibleItemCount = ordersLayoutManager.getChildCount();
                int totalItemCount = ordersLayoutManager.getItemCount();
                int firstVisibleItemPosition = ordersLayoutManager.findFirstVisibleItemPosition();

                if (!isLoadingOrders && hasMoreOrder && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                    loadMoreOrdersItems();
                }
            }
        });

        this.historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = historyLayoutManager.getChildCount();
                int totalItemCount = historyLayoutManager.getItemCount();
                int firstVisibleItemPosition = historyLayoutManager.findFirstVisibleItemPosition();

                if (!isLoadingHistory && hasMoreHistory && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                    loadMoreHistoryItems();
                }
            }
        });

        setTabs();
        // setTabs must run first so the two tabs exist and the click listener is set before index
        // 0 is selected.
        tabsView.selectTab(0);
    }

    /**
     * The counter is raised before the request, so after the initial page 1 the first scroll asks
     * for page 2. The history loader bar is shown while this request runs.
     */
    private void loadMoreOrdersItems(){
        currentOrderPage++;
        historyLoader.setVisibility(View.VISIBLE);
        getOrders(currentOrderPage);
    }

    /**
     * The request uses the current value and only then raises it, because showHistory already
     * moved the counter to 2 after loading page 1; the first scroll therefore asks for page 2 and
     * leaves the counter at 3.
     */
    private void loadMoreHistoryItems(){
        historyLoader.setVisibility(View.VISIBLE);
        getHistoryOrders(currentHistoryPage);
        currentHistoryPage++;
    }

    private void getOrders(int pageNumber){
        isLoadingOrders = true;
        // The user profile id is sent as a string with the active domain id and the page number.
        Petition.getOrders(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserProfile().getId() + "", pageNumber).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object objectBack, boolean isDirty) {
                FoodOrderHandler handler = (FoodOrderHandler) objectBack;
                hasMoreOrder = handler.hasMore;
                historyLoader.setVisibility(View.GONE);
                // New orders are appended rather than replacing the list; the label is cleared
                // once any order exists and otherwise shows "no items available".
                ordersArray.addAll(handler.getFoodOrders());
                ordersAdapter.notifyDataSetChanged();
                if(ordersArray.size() > 0){
                    ordersLabelTextView.setText("");
                }else{
                    ordersLabelTextView.setText(getResources().getString(R.string.no_items_available));
                }
            }

            @Override
            public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> response, boolean connectionSucceed) {
                // The loading flag is cleared in the done, error and no-connection callbacks so
                // scrolling can trigger the next page afterwards.
                super.onRequestDone(inquiry, response, connectionSucceed);
                isLoadingOrders = false;
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                super.onRequestError(inquiry);
                isLoadingOrders = false;
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                isLoadingOrders = false;
            }
        }).run();
    }

    private void setTabs(){
        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(getResources().getString(R.string.orders_status));
        tabs.add(getResources().getString(R.string.history));
        tabsView.drawTabs(tabs);

        tabsView.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClicked(int tabPosition) {
                // Position 0 shows current orders and 1 shows history; any other position does
                // nothing.
                if (tabPosition == 0){
                    showOrdersStatus();
                }else if(tabPosition == 1){
                    showHistory();
                }
            }
        });
    }

    private void showHistory(){
        historyLabelTextView.setVisibility(View.VISIBLE);
        ordersLabelTextView.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        ordersList.setVisibility(View.GONE);
        // History is fetched only while the counter is still 1, that is on the first visit to this
        // tab; later visits show the list already loaded.
        if (currentHistoryPage == 1){
            getHistoryOrders(currentHistoryPage);
            currentHistoryPage++;
        }
    }

    private void getHistoryOrders(int pageNumber){
        isLoadingHistory = true;
        historyLoader.setVisibility(View.VISIBLE);
        // The petition is kept in a variable so it can be marked silent before run is called; the
        // history loader bar is shown meanwhile.
        FooPetition petition = Petition.getHistoryOrders(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserProfile().getId() + "", pageNumber).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object objectBack, boolean isDirty) {
                FoodOrderHandler handler = (FoodOrderHandler) objectBack;


                // Pages are appended in arrival order and hasMoreHistory is updated from the same
                // response.
                historyArray.addAll(handler.getFoodOrders());
                historyAdapter.notifyDataSetChanged();
                hasMoreHistory = handler.hasMore;

                if(historyArray.size() > 0){
                    historyLabelTextView.setText("");
                }else{
                    historyLabelTextView.setText(getResources().getString(R.string.no_items_available));
                }


            }

            @Override
            public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> response, boolean connectionSucceed) {
                super.onRequestDone(inquiry, response, connectionSucceed);
                // The done and error callbacks clear the loading flag and hide the loader bar.
                isLoadingHistory = false;
                historyLoader.setVisibility(View.GONE);
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                super.onRequestError(inquiry);
                isLoadingHistory = false;
                historyLoader.setVisibility(View.GONE);
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                // The no-connection callback clears only the loading flag.
                isLoadingHistory = false;
            }
        });
        petition.setSilent(true);
        petition.run();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Switching to the orders tab hides the history list and label and also hides the shared
     * loader bar.
     */
    private void showOrdersStatus(){
        ordersLabelTextView.setVisibility(View.VISIBLE);
        historyLabelTextView.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        ordersList.setVisibility(View.VISIBLE);
        historyLoader.setVisibility(View.GONE);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.my_orders),RayToolbar.Type.SUB,true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_order_status;
    }

    @Override
    public String getGANAme() {
        return "Food Delivery My Orders";
    }
}
