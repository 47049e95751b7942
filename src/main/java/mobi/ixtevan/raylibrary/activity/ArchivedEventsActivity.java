/*
 * Lists the user's archived event occurrences, newest first, in a single recycler list with a text
 * search. The categories pager and both tab layouts are hidden. getArchivedEvents asks the server
 * for matching events. On success it rebuilds allOccurrences, the list the adapter shows, and sets
 * lastSearchedValue. It then expands each occurrence into one row per day it spans, sorts the rows
 * by start time, and flags where a new date header begins. The search listeners compare the query
 * with lastSearchedValue so that an unchanged query sends no request.
 */
package mobi.ixtevan.raylibrary.activity;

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

public class ArchivedEventsActivity extends RayCategoriesActivity {

    private LinearLayoutManager mLayoutManager;
    private RecyclerView archivedEventsRecyclerView;
    private MyEventsAdapter archivedEventsOccurrencesAdapter;
    /**
     * This is the list instance the adapter is built with, so it is cleared and refilled in place
     * rather than replaced, and the adapter is notified afterwards.
     */
    private ArrayList<EventOccurrence> allOccurrences = new ArrayList<>();
    private ArrayList<Event> archivedEventsArrayList = new ArrayList<>();

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        archivedEventsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_main_list);
        mLayoutManager = new LinearLayoutManager(mContext);
        archivedEventsRecyclerView.setLayoutManager(mLayoutManager);

        archivedEventsOccurrencesAdapter = new MyEventsAdapter(mContext, allOccurrences, true);
        archivedEventsRecyclerView.setAdapter(archivedEventsOccurrencesAdapter);
        archivedEventsRecyclerView.setVisibility(View.VISIBLE);

        // An empty query loads every archived event. This same value later lets the search-back
        // button tell whether a filtered list is on screen.
        getArchivedEvents("");
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.archived_events),
                RayToolbar.Type.SUB, true);
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        viewPager.setVisibility(View.GONE);
        categoriesTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpperTabLayout() {
        upperTabLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                S.hideKeyboard(ArchivedEventsActivity.this);
                // The request is skipped when the text equals the last successful query. Returning
                // false leaves the editor's default action handling in place.
                if (!searchEditText.getText().toString().equals(lastSearchedValue))
                    getArchivedEvents(searchEditText.getText().toString());
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reloaded unfiltered only when a filter was applied, so closing an
                // unused search sends no request.
                if (!lastSearchedValue.equals(""))
                    getArchivedEvents("");
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(ArchivedEventsActivity.this);
            }
        });
    }

    private void getArchivedEvents( final String valueSearch) {
        Petition.getArchivedEvents(mContext, DomainManager.getActiveDomainId(), S.prefs.getUserID(mContext), valueSearch)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object data, boolean isInternetRequest) {
                        // Both lists are cleared before refilling, so repeated searches replace
                        // earlier results rather than appending to them.
                        archivedEventsArrayList.clear();
                        allOccurrences.clear();
                        EventsHandler handler = (EventsHandler) data;
                        archivedEventsArrayList.addAll(handler.getEventsList());

                        S.prefs.setArchivedEvents(archivedEventsArrayList);

                        // An empty result shows "no results found" when a query was given and "no
                        // items available" otherwise. Any result hides the label.
                        if (archivedEventsArrayList.size() == 0 && valueSearch.length() > 0) {
                            labelTextView.setText(getResources().getString(R.string.no_results_found));
                            labelTextView.setVisibility(View.VISIBLE);
                        } else if (archivedEventsArrayList.size() == 0) {
                            labelTextView.setText(getResources().getString(R.string.no_items_available));
                            labelTextView.setVisibility(View.VISIBLE);
                        } else {
                            labelTextView.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < archivedEventsArrayList.size(); i++) {
                            ArrayList<EventOccurrence> occurrences = archivedEventsArrayList.get(i).getOccurrencesArrayList();
                            for (int j = 0; j < occurrences.size(); j++) {
                                EventOccurrence occurrence = occurrences.get(j);
                                // The times here are still in seconds, as the * 1000 conversions
                                // below show, so days counts whole 24-hour spans. For example, a
                                // duration of 90000 s gives 1 and 172800 s gives 2.
                                long duration = occurrences.get(j).getEndTime() - occurrences.get(j).getStartTime();                                int days = (int) (duration / (3600 * 24));

                                Calendar calendarEndTime = new GregorianCalendar();
                                // This step turns the second-based start and end into millisecond
                                // Date values. The hours and minutes are read back from a calendar
                                // set to the same instant.
                                calendarEndTime.setTimeInMillis(occurrence.getEndTime() * 1000);
                                Date endTime = new Date();
                                endTime.setTime(occurrence.getEndTime() * 1000);
                                endTime.setHours(calendarEndTime.getTime().getHours());
                                endTime.setMinutes(calendarEndTime.getTime().getMinutes());

                                Calendar calendarStartTime = new GregorianCalendar();
                                calendarStartTime.setTimeInMillis(occurrence.getStartTime() * 1000);
                                Date startTime = new Date();
                                startTime.setTime(occurrence.getStartTime() * 1000);
                                startTime.setHours(calendarStartTime.getTime().getHours());
                                startTime.setMinutes(calendarStartTime.getTime().getMinutes());

                                // From here on the occurrence holds millisecond times, which the
                                // per-day copies and the sort below depend on.
                                occurrence.setEndTime(endTime.getTime());
                                occurrence.setStartTime(startTime.getTime());

                                // One entry per day the occurrence spans
                                for (int k = 0; k < days + 1; k++) {
                                    occurrence.setTitle(archivedEventsArrayList.get(i).getTitle());
                                    occurrence.setUrl(archivedEventsArrayList.get(i).getThumbnail());
                                    if(k == 0)
                                        allOccurrences.add(occurrence);
                                    else {
                                        EventOccurrence newOccurrence = new EventOccurrence(occurrence);
                                        // A copy is made so that each row carries its own times.
                                        // The 1000L keeps the product in long arithmetic.
                                        newOccurrence.setStartTime(occurrence.getStartTime() + k * 24 * 3600 * 1000L);
                                        newOccurrence.setEndTime(occurrence.getEndTime() + k * 24 * 3600 * 1000L);
                                        newOccurrence.setTitle(archivedEventsArrayList.get(i).getTitle());
                                        newOccurrence.setUrl(archivedEventsArrayList.get(i).getThumbnail());
                                        allOccurrences.add(newOccurrence);
                                    }

                                }

                            }
                        }

                        // Sorting and date-header flags must be applied after every row has been
                        // added, because the headers depend on the final order.
                        sortOccurrencesByStartTime(allOccurrences);
                        archivedEventsOccurrencesAdapter.notifyDataSetChanged();
                        lastSearchedValue = valueSearch;
                    }
                }).run();

    }


    private void sortOccurrencesByStartTime(ArrayList<EventOccurrence> allOccurrencesArrayList) {
        Collections.sort(allOccurrencesArrayList, new Comparator<EventOccurrence>() {
            public int compare(EventOccurrence eventCustom1, EventOccurrence eventCustom2) {
                Long first = eventCustom1.getStartTime();
                Long second = eventCustom2.getStartTime();
                // The arguments are compared in reverse, so the latest start time comes first.
                return second.compareTo(first);
            }
        });


        // The first row always starts a date group. A later row starts a new group only when it
        // begins at least 24 hours (86400000 ms) before the start of the last row that began a
        // group.
        long lastStartTime = 0;
        if (allOccurrencesArrayList.size() > 0) {
            allOccurrencesArrayList.get(0).setNewDate(true);
            lastStartTime = allOccurrencesArrayList.get(0).getStartTime();
        }

        for (int i = 1; i < allOccurrencesArrayList.size(); i++) {
            long diff = lastStartTime - allOccurrencesArrayList.get(i).getStartTime();
            // Groups are 24-hour windows, not calendar days. For example, with starts at 100h, 90h
            // and 70h, the 90h row stays in the first group because the gap is 10h. The 70h row
            // starts a new group because the gap is 30h, and 70h becomes the new reference.
            if (diff >= 3600 * 24 * 1000L) {
                allOccurrencesArrayList.get(i).setNewDate(true);
                lastStartTime = allOccurrencesArrayList.get(i).getStartTime();
            }
        }
    }

    @Override
    public String getGANAme() {
        return "Archived Events";
    }
}
