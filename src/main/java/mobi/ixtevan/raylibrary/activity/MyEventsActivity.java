/*
 * Shows the user's events as one flat list grouped by date, reusing the categories screen with its
 * pager and category tabs hidden. getMyEvents fetches the events for the active domain, user and
 * an optional search term, expands each occurrence into one entry per day it spans, sorts the
 * entries newest first and flags those that start a new date before refreshing the adapter. Search
 * re-queries only when the text differs from the last successful search, and the upper tab opens
 * ArchivedEventsActivity. allOccurrences is the adapter's own list, so each response clears and
 * refills it in place.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.MyEventsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.EventsHandler;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.EventOccurrence;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

import org.json.JSONException;

public class MyEventsActivity extends RayCategoriesActivity {
    private RecyclerView myEventsRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyEventsAdapter myEventsOccurrencesAdapter;
    /**
     * Events from the latest response; allOccurrences holds the per-day entries derived from them
     * and is the list the adapter shows.
     */
    private ArrayList<Event> myEventsArrayList = new ArrayList<>();
    private ArrayList<EventOccurrence> allOccurrences = new ArrayList<>();


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        myEventsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        mLayoutManager = new LinearLayoutManager(mContext);
        myEventsRecyclerView.setLayoutManager(mLayoutManager);
        myEventsOccurrencesAdapter = new MyEventsAdapter(mContext, allOccurrences , false);
        myEventsRecyclerView.setAdapter(myEventsOccurrencesAdapter);

        myEventsRecyclerView.setVisibility(View.VISIBLE);

        // The first load uses an empty search, so an empty result reports "no items" rather than
        // "no results".
        getMyEvents("");
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        // Hides the inherited pager and category tabs so that only the single list remains.
        viewPager.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpperTabLayout() {
        upperTabTextView.setText(getResources().getString(R.string.archived_events));
        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyEventsActivity.this, ArchivedEventsActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(MyEventsActivity.this);
                // Compares with lastSearchedValue, which changes only when a response succeeds, so
                // resubmitting the same term sends nothing; returning false leaves the editor
                // action unconsumed.
                if (!searchEditText.getText().toString().equals(lastSearchedValue)) {
                    getMyEvents(searchEditText.getText().toString());
                }
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-fetches the unfiltered list only if a search term is currently applied, then
                // clears and hides the search box.
                if (!lastSearchedValue.equals(""))
                    getMyEvents("");
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(MyEventsActivity.this);
            }
        });
    }

    private void getMyEvents(final String searchValue) {
        Petition.getMyEvents(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserID(mContext), searchValue)
                .setPetitionListener (new PetitionListener(MyEventsActivity.this) {
                    @Override
                    public void onSuccessful(Object responseObject, boolean showPetitionResponse) {
                        // Both lists are emptied first, so a new search replaces the shown entries
                        // instead of adding to them.
                        myEventsArrayList.clear();
                        allOccurrences.clear();
                        EventsHandler eventsHandler = (EventsHandler) responseObject;

                        myEventsArrayList.addAll(eventsHandler.getEventsList());

                        S.prefs.setMyEvents(myEventsArrayList);

                        // With no events, a non-empty search shows "no results found" and an empty
                        // search shows "no items available".
                        if (myEventsArrayList.size() == 0 && searchValue.length() > 0) {
                            labelTextView.setText(getResources().getString(R.string.no_results_found));
                            labelTextView.setVisibility(View.VISIBLE);
                        } else if (myEventsArrayList.size() == 0) {
                            labelTextView.setText(getResources().getString(R.string.no_items_available));
                            labelTextView.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0 ; i < myEventsArrayList.size() ; i++) {
                            ArrayList<EventOccurrence> occurrencesArrayList = myEventsArrayList.get(i).getOccurrencesArrayList();
                            for (int j = 0; j < occurrencesArrayList.size(); j++) {
                                EventOccurrence tempOccurrence = occurrencesArrayList.get(j);
                                // Server times are in seconds, so the span is taken before the
                                // occurrence is converted below.
                                long diffInSeconds = occurrencesArrayList.get(j).getEndTime() - occurrencesArrayList.get(j).getStartTime();
                                Calendar tempEndTime = new GregorianCalendar();
                                // Each time is multiplied by 1000 into milliseconds and written
                                // back, so from here on the occurrence and its day copies hold
                                // millisecond values.
                                tempEndTime.setTimeInMillis(tempOccurrence.getEndTime() * 1000);
                                Date tempEndDate = new Date();
                                tempEndDate.setTime(tempOccurrence.getEndTime() * 1000);
                                tempEndDate.setHours(tempEndTime.getTime().getHours());
                                tempEndDate.setMinutes(tempEndTime.getTime().getMinutes());
                                Calendar tempStartTime = new GregorianCalendar();
                                tempStartTime.setTimeInMillis(tempOccurrence.getStartTime() * 1000);
                                Date tempStartDate = new Date();
                                tempStartDate.setTime(tempOccurrence.getStartTime() * 1000);
                                tempStartDate.setHours(tempStartTime.getTime().getHours());
                                tempStartDate.setMinutes(tempStartTime.getTime().getMinutes());
                                tempOccurrence.setEndTime(tempEndDate.getTime());
                                tempOccurrence.setStartTime(tempStartDate.getTime());

//                                    getting the number of days
                                int days = (int) (diffInSeconds / 86400);
                                // Whole days in the span plus one: a start at 10:00 on day 1 and
                                // an end at 18:00 on day 3 give 201600 s, 201600 / 86400 = 2, so
                                // days is 3; any span under 86400 s gives 1.
                                days += 1;
                                tempOccurrence.setTitle(myEventsArrayList.get(i).getTitle());
                                tempOccurrence.setUrl(myEventsArrayList.get(i).getThumbnail());
                                // The original occurrence stands for the first day; the loop adds
                                // one copy for each further day.
                                allOccurrences.add(tempOccurrence);
                                for (int d = 1 ; d < days ; d++){
                                    EventOccurrence tempDayOccurrence = new EventOccurrence(tempOccurrence);
                                    // Each copy keeps the same hours and moves by d days; for days
                                    // = 3 the copies sit at +1 and +2 days. The 1000L makes the
                                    // product a long, since in int arithmetic d * 86400000 would
                                    // overflow from d = 25.
                                    tempDayOccurrence.setStartTime(tempOccurrence.getStartTime() + (d * 24 * 60 * 60 * 1000L));
                                    tempDayOccurrence.setEndTime(tempOccurrence.getEndTime() + (d * 24 * 60 * 60 * 1000L));
                                    tempDayOccurrence.setTitle(myEventsArrayList.get(i).getTitle());
                                    tempDayOccurrence.setUrl(myEventsArrayList.get(i).getThumbnail());
                                    allOccurrences.add(tempDayOccurrence);
                                }
                            }
                        }
                        sortOccurrencesByStartTime(allOccurrences);
                        myEventsOccurrencesAdapter.notifyDataSetChanged();
                        int count = 0;
                        try {
                            // The total shown in parentheses comes from the response's "count"
                            // field; if that field is missing, the JSONException is caught and 0
                            // is shown.
                            count = (int) eventsHandler.response.get("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        countTextView.setText("(" + count + ")");
                        // Recorded only here, after a successful response, so a failed search can
                        // be sent again with the same text.
                        lastSearchedValue = searchValue;
                    }
                }).run();
    }



    private void sortOccurrencesByStartTime(ArrayList<EventOccurrence> allOccurrences) {
        // Sorts the given list in place by start time, latest first, because the comparator
        // compares rhs to lhs.
        Collections.sort(allOccurrences, new Comparator<EventOccurrence>() {
            @Override
            public int compare(EventOccurrence lhs, EventOccurrence rhs) {
                Long date1 = lhs.getStartTime();
                Long date2 = rhs.getStartTime();
                return date2.compareTo(date1);
            }
        });
        long lastEventDate;
        if (allOccurrences.size() > 0) {
            // The first, latest entry always starts a new date; for an empty list the loop below
            // does nothing.
            allOccurrences.get(0).setNewDate(true);
            lastEventDate = allOccurrences.get(0).getStartTime();
        } else {
            lastEventDate = 0;
        }
        for (int i = 1 ; i < allOccurrences.size() ; i++) {
            // Later entries are flagged only when they start at least a full day (86,400,000 ms)
            // before the last flagged start, measured from that start rather than from midnight.
            // Example: with a flag at 09:00 on day 5, an entry at 22:00 on day 4 is 11 hours
            // earlier and is not flagged, while one at 08:00 on day 4 is 25 hours earlier and is.
            long diff = (lastEventDate - allOccurrences.get(i).getStartTime());
            if (diff >= 86400 * 1000L){
                allOccurrences.get(i).setNewDate(true);
                lastEventDate = allOccurrences.get(i).getStartTime();
            }
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.my_events), RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        return "My Events";
    }
}
