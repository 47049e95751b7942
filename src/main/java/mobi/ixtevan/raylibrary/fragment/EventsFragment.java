/*
 * Lists one category's events vertically, from the "events" argument set by
 * EventsCategoriesFragment. preGUI copies that argument into eventsArrayList, and GUI finds the
 * RecyclerView and attaches a vertical layout manager and an EventsAdapter over the list.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.EventsAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class EventsFragment extends RayBaseFragment {

    private RecyclerView eventsList;
    private LinearLayoutManager mLayoutManager;
    private EventsAdapter eventsAdapter;
    /**
     * Stays as an empty list when there are no arguments or no "events" key.
     */
    private ArrayList<Event> eventsArrayList = new ArrayList<>();

    @Override
    public void preGUI(Bundle inState) {
        super.preGUI(inState);
        if (getArguments() != null) {
            if (getArguments().containsKey("events")) {
                // Unchecked cast; the parent stores a category's items under this key.
                eventsArrayList = (ArrayList<Event>) getArguments().getSerializable("events");
            }
        }
    }

    @Override
    public int getContentView(Bundle inState) {
        return R.layout.fragment_events;
    }

    @Override
    public void GUI(Bundle inState) {
        super.GUI(inState);
        eventsList = (RecyclerView) findViewById(R.id.events_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        eventsList.setLayoutManager(mLayoutManager);
        // The adapter is built from whatever preGUI left in eventsArrayList; no other method here
        // updates the list.
        eventsAdapter = new EventsAdapter(mContext, eventsArrayList);
        eventsList.setAdapter(eventsAdapter);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
