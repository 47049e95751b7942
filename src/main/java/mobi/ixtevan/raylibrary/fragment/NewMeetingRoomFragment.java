/*
 * Displays bookings passed in through the fragment arguments, using a RecyclerView with
 * BookingAdapter. It relies on preGUI, GUI and postGUI running in that order: postGUI uses the
 * list and flag read in preGUI and the RecyclerView found in GUI.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.BookingAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class NewMeetingRoomFragment extends RayBaseFragment {

    /**
     * Defaults to an empty list, so the adapter still receives a list when no "bookings" argument
     * was supplied.
     */
    private ArrayList<Booking> bookings = new ArrayList<>();
    private RecyclerView bookingRecyclerView;
    private BookingAdapter bookingAdapter;
    private LinearLayoutManager mLayoutManager;
    private boolean showAmenities;


    @Override
    public void preGUI(Bundle b) {
        super.preGUI(b);
        // "is_amenities" is read only when "bookings" is present. Otherwise showAmenities stays
        // false and the list stays empty.
        if (getArguments() != null && getArguments().containsKey("bookings")) {
            bookings = (ArrayList<Booking>) getArguments().getSerializable("bookings");
            showAmenities = getArguments().getBoolean("is_amenities");
        }
    }

    @Override
    public void GUI(Bundle b) {
        super.GUI(b);
        bookingRecyclerView = (RecyclerView) findViewById(R.id.meetingRoomList);
    }

    @Override
    public void postGUI(Bundle b) {
        super.postGUI(b);
        mLayoutManager = new LinearLayoutManager(getActivity());
        bookingRecyclerView.setLayoutManager(mLayoutManager);
        // showAmenities is passed to the adapter, which receives the flag together with the
        // booking list.
        bookingAdapter = new BookingAdapter(mContext, bookings, showAmenities);
        bookingRecyclerView.setAdapter(bookingAdapter);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.booking), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.fragment_meeting_room;
    }
}
