/*
 * Lists the user's bookings under two tabs, Upcoming and History. Upcoming bookings come from an
 * intent extra or from the copy kept in S.prefs and are written back to prefs, while history is
 * fetched from the server one page at a time, with the next page requested when the list is
 * scrolled to its end. upcomingOrHistory records the selected tab so onResume refreshes only that
 * one, getHistory marks that a history response has arrived, and hasMore gates scroll paging. Each
 * adapter gets its list once in GUI, and later updates clear and refill that same list.
 */
package mobi.ixtevan.raylibrary.activity;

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
import mobi.ixtevan.raylibrary.adapter.MeetingRoomAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.BookingsAndAmenitiesHandler;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.utils.OnTabClickListener;
import mobi.ixtevan.raylibrary.utils.RayTabs;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class MyBookingsActivity extends RayBaseActivity {

    private RecyclerView upcomingsList, historyList;
    private LinearLayoutManager upcomingsLayoutManager, historyLayoutManager;
    private MeetingRoomAdapter upcomingsAdapter, historyAdapter;
    private Booking newBooking;
    private RayTabs tabsView;
    /**
     * Both lists are handed to the adapters in GUI and are only cleared and refilled after that;
     * preGUI's replacement of upcomingsArray must happen before GUI builds the adapter.
     */
    private ArrayList<Booking> upcomingsArray = new ArrayList<>();
    private ArrayList<Booking> historyArray=new ArrayList<>();
    /**
     * History pages are numbered from 1; loadMoreItems increments this before each further
     * request.
     */
    private int currentHistoryPage=1;
    /**
     * getHistory turns true after the first successful history response; hasMore is true only
     * while the latest page came back non-empty, and both start false.
     */
    private boolean getHistory,hasMore;
    private ProgressBar historyLoader;
    private FFTextView noResultsFound;
    /**
     * true while the Upcoming tab is selected, false for History.
     */
    private boolean upcomingOrHistory=true;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // An extra list takes priority over the stored one; either way the result is saved back,
        // so later loads from prefs see it.
        if (getIntent() != null && getIntent().hasExtra("upcoming_bookings")) {
            upcomingsArray = (ArrayList<Booking>) getIntent().getSerializableExtra("upcoming_bookings");
        } else {
            upcomingsArray.clear();
            upcomingsArray.addAll(S.prefs.getUpcomingBookings());
        }
        S.prefs.setUpcomingBookings(upcomingsArray);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume uses upcomingsAdapter, so GUI must have run first. Returning to History
        // restarts at page 1, whose response clears the old rows before refilling.
        if(upcomingOrHistory){
            upcomingsArray.clear();
            upcomingsArray.addAll(S.prefs.getUpcomingBookings());
            upcomingsAdapter.notifyDataSetChanged();
        }else{
            currentHistoryPage=1;
            getHistoryBookings(currentHistoryPage);
        }


    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.my_bookings), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle toolbar) {
        return R.layout.activity_my_bookings;
    }

    @Override
    public String getGANAme() {
        return "My Bookings";
    }



    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        noResultsFound = (FFTextView) findViewById(R.id.text_view_no_results_found);

        upcomingsList = (RecyclerView) findViewById(R.id.recyclerView_upcomings);
        historyList = (RecyclerView) findViewById(R.id.recyclerView_history);
        tabsView = (RayTabs) findViewById(R.id.tabs);
        historyLoader = (ProgressBar) findViewById(R.id.progressbar_history);

        upcomingsLayoutManager = new LinearLayoutManager(this);
        historyLayoutManager = new LinearLayoutManager(this);

        upcomingsAdapter = new MeetingRoomAdapter(mContext, upcomingsArray, false);
        historyAdapter = new MeetingRoomAdapter(mContext, historyArray, true);

        upcomingsList.setLayoutManager(upcomingsLayoutManager);
        historyList.setLayoutManager(historyLayoutManager);

        upcomingsList.setAdapter(upcomingsAdapter);
        historyList.setAdapter(historyAdapter);

        historyList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 6 rows visible, first visible position 14 and 20 items in all give 6 +
                // 14 >= 20, so the next page loads. findFirstVisibleItemPosition returns
                // RecyclerView.NO_POSITION (-1) when nothing is shown, which the >= 0 check
                // excludes.
                int visibleItems=historyLayoutManager.getChildCount();
                int totalItemsCount=historyLayoutManager.getItemCount();
                int firstVisiblePosition=historyLayoutManager.findFirstVisibleItemPosition();

                if(hasMore && (visibleItems+firstVisiblePosition>=totalItemsCount) && firstVisiblePosition>=0){
                    loadMoreItems();
                }
            }
        });
        setTabs();
        tabsView.selectTab(0);
    }

    private void loadMoreItems() {
        // Clearing hasMore first keeps the repeated onScrolled callbacks from sending the same
        // page again; only a successful response sets it back, so after a failed request scrolling
        // loads no more pages.
        hasMore=false;
        currentHistoryPage++;
        historyLoader.setVisibility(View.VISIBLE);
        getHistoryBookings(currentHistoryPage);
    }

    private void setTabs() {
        ArrayList<String> tabsTitle = new ArrayList<>();
        tabsTitle.add(getResources().getString(R.string.upcoming));
        tabsTitle.add(getResources().getString(R.string.history));

        tabsView.drawTabs(tabsTitle);

        tabsView.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClicked(int tabIndex) {
                // Index 0 is Upcoming and 1 is History, matching the order the titles are added
                // above; other indexes do nothing.
                if (tabIndex == 0){
                    upcomingOrHistory=true;
                    showUpcomings();
                } else if (tabIndex == 1) {
                    upcomingOrHistory=false;
                    // The empty message reflects what is already loaded; showHistory may then
                    // start the first fetch, whose response updates the message.
                    if (historyArray.size() == 0){
                        noResultsFound.setText(getResources().getString(R.string.no_items_available));
                        noResultsFound.setVisibility(View.VISIBLE);
                    }else {
                        noResultsFound.setVisibility(View.GONE);
                    }
                    showHistory();
                }
            }
        });
    }

    private void showHistory() {
        historyList.setVisibility(View.VISIBLE);
        upcomingsList.setVisibility(View.GONE);

        // Fetches only before the first successful history response; after that, switching back
        // just shows the loaded rows.
        if(!getHistory && currentHistoryPage==1){
            historyLoader.setVisibility(View.VISIBLE);
            getHistoryBookings(currentHistoryPage);
        }

    }

    private void getHistoryBookings(final int page) {
        // Silent request for the active domain; page 1 replaces the list and later pages append to
        // it. Example: pages 1 and 2 return bookings and page 3 returns none, so hasMore turns
        // false and paging stops.
        FooPetition petition= Petition.getHistoryBookings(mContext, DomainManager.getActiveDomainId(), page).setPetitionListener(new PetitionListener(MyBookingsActivity.this) {
            @Override
            public void onSuccessful(Object responseObject, boolean showPetitionResponse) {
                BookingsAndAmenitiesHandler handler= (BookingsAndAmenitiesHandler) responseObject;

                    getHistory=true;
                    if (page == 1){
                        historyArray.clear();
                    }
                    // hasMore depends only on whether this page is empty, so one more request is
                    // made after the last page that had rows.
                    hasMore = !handler.getBookingsArray().isEmpty();
                    historyArray.addAll(handler.getBookingsArray());
                    if (historyArray.size() == 0){
                        noResultsFound.setText(getResources().getString(R.string.no_items_available));
                        noResultsFound.setVisibility(View.VISIBLE);
                    }else {
                        noResultsFound.setVisibility(View.GONE);
                    }

                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> talabParser, boolean showPetitionResponse) {
                super.onRequestDone(inquiry, talabParser, showPetitionResponse);
                // The loader, shown for the first page and for each scroll load, is hidden here
                // and in onRequestError.
                historyLoader.setVisibility(View.GONE);
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                super.onRequestError(inquiry);
                historyLoader.setVisibility(View.GONE);

            }

        });

        petition.setSilent(true);
        petition.run();
    }

    private void showUpcomings() {
        historyList.setVisibility(View.GONE);
        upcomingsList.setVisibility(View.VISIBLE);
        // Hides the history loader even if a history request is still pending; that request's
        // completion hides it again.
        historyLoader.setVisibility(View.GONE);

        if (upcomingsArray.size() == 0){
            noResultsFound.setText(getResources().getString(R.string.no_items_available));
            noResultsFound.setVisibility(View.VISIBLE);
        }else {
            noResultsFound.setVisibility(View.GONE);
        }
    }
}
