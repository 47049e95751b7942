/*
 * Lists meeting-room bookings as cards and opens the booking's profile screen when a card is
 * tapped. Each Booking supplies its MeetingRoom as well as its start and end times. Binding copies
 * those times onto the room, formats the date and time range from them, and styles an approval
 * badge from the booking's status through setApprovedStatus. The tap handler sends the whole
 * booking and the isHistory flag to MeetingRoomProfileActivity, so that screen gets the same data
 * the row was built from. getItem exposes a booking's room to code outside the adapter.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MeetingRoomProfileActivity;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.object.MeetingRoom;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class MeetingRoomAdapter extends RecyclerView.Adapter<MeetingRoomAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Booking> bookings;
    /**
     * Binding does not read this flag. It is only forwarded to the profile screen as the
     * "is_history" extra.
     */
    private boolean isHistory;

    public class ViewHolder extends RecyclerView.ViewHolder {
        FFTextView meetingRoomTitle;
        FFTextView location;
        FFTextView status;
        FFTextView capacity;
        RoundedImageView image;
        RelativeLayout layoutMeetingRoom;
        FFTextView amenities;
        /**
         * Filled from the parent's context in onCreateViewHolder, but binding and clicks use the
         * adapter's own mContext instead.
         */
        private Context mContext;
        private FFTextView approvedStatus;
        private FFTextView date;
        private FFTextView time;
        private ImageView arrow;

        public ViewHolder(Context mContext, View itemView) {
            super(itemView);

            this.mContext = mContext;
            meetingRoomTitle = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_title);
            location = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_location);
            status = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_status);
            approvedStatus = (FFTextView) itemView.findViewById(R.id.textView_approved_status);
            capacity = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_capacity);
            image = (RoundedImageView) itemView.findViewById(R.id.room_image);
            layoutMeetingRoom = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_meeting_room_item);
            amenities = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_amenities);
            date = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_date);
            time = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_time);
            arrow = (ImageView) itemView.findViewById(R.id.arrow_right);

        }
    }

    public MeetingRoomAdapter(Context mContext, ArrayList<Booking> bookings, boolean isHistory) {
        this.mContext = mContext;
        this.bookings = bookings;
        this.isHistory = isHistory;
    }

    @Override
    public MeetingRoomAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_meeting_room, viewGroup, false);
        MeetingRoomAdapter.ViewHolder vh = new MeetingRoomAdapter.ViewHolder(context, v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MeetingRoomAdapter.ViewHolder holder, final int position) {

        final FFTextView meetingRoomTitle = holder.meetingRoomTitle;
        final FFTextView location = holder.location;
        final FFTextView status = holder.status;
        final FFTextView approvedStatus = holder.approvedStatus;
        final FFTextView capacity = holder.capacity;
        FFTextView dateView = holder.date;
        FFTextView timeView = holder.time;
        ImageView arrowView = holder.arrow;
        final RoundedImageView image = holder.image;
        final RelativeLayout layoutMeetingRoom = holder.layoutMeetingRoom;
        final FFTextView amenities = holder.amenities;

        approvedStatus.setVisibility(View.GONE);

        final MeetingRoom room = bookings.get(position).getRoom();

        // Visibilities are reset on every bind because a recycled holder may still carry the
        // settings of the row it showed before.
        status.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        dateView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);

        // The booking's times are written into its MeetingRoom object. The room returned by
        // getItem afterwards therefore carries the times of this booking.
        room.setBookingStartTime(bookings.get(position).getStartTime());
        room.setBookingEndTime(bookings.get(position).getEndTime());

        // The stored times are treated as seconds and multiplied by 1000L to get milliseconds
        // before formatting. For example, 3600 becomes 3600000. The L suffix makes the product a
        // long.
        dateView.setText(S.utils.getFormattedTimeString(room.getBookingStartTime() * 1000L, "MMM d, yyyy"));
        timeView.setText(S.utils.getFormattedTimeString(room.getBookingStartTime() * 1000L, "h:mm a"));
        // The end time is appended after " - ", so one view shows the start time, a dash, then the
        // end time.
        timeView.append(" - " + S.utils.getFormattedTimeString(room.getBookingEndTime() * 1000L, "h:mm a"));

        approvedStatus.setVisibility(View.VISIBLE);
        // The badge is shown for every booking, and setApprovedStatus picks its colour, border and
        // label.
        setApprovedStatus(bookings.get(position).getStatus(), approvedStatus);

        meetingRoomTitle.setText(room.getName());
        location.setText(room.getLocation());
        // Capacity is shown as the number, a space, then the person string. A capacity of 8 gives
        // "8 " followed by that string.
        capacity.setText(Integer.toString(room.getCapacity()) + " " + mContext.getResources().getString(R.string.person));
        amenities.setText(room.getFixedAmenitiesNames());

        // An empty amenities string hides the line. The branch runs on every bind, so a recycled
        // holder is shown again when the next room has amenities.
        if (room.getFixedAmenitiesNames().length() < 1)
            amenities.setVisibility(View.GONE);
        else
            amenities.setVisibility(View.VISIBLE);

        status.setText(R.string.available);

        image.setImageUrl(room.getImageUrl());

        // A new listener is attached on each bind and replaces the one from the holder's previous
        // row.
        layoutMeetingRoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MeetingRoomProfileActivity.class);
                // The booking is looked up at click time using the position captured when the row
                // was bound. It is cast to Serializable so it can go into the extra.
                intent.putExtra("booking", (Serializable) bookings.get(position));
                intent.putExtra("is_history", isHistory);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The status is compared case-insensitively against four values, each with its own colour,
     * dashed border drawable and label. For example, "Approved" and "APPROVED" both give the green
     * badge. Any other value changes nothing, so the view keeps whatever styling it already had. A
     * null status throws NullPointerException at the first comparison.
     */
    private void setApprovedStatus(String status, FFTextView approvedStatus) {
        if (status.equalsIgnoreCase("approved")) {
            approvedStatus.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));
            approvedStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bordered_dashed_green));
            approvedStatus.setText(R.string.approved);
        } else if (status.equalsIgnoreCase("rejected")) {
            approvedStatus.setTextColor(mContext.getResources().getColor(R.color.color_F84F50));
            approvedStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bordered_dashed_red));
            approvedStatus.setText(R.string.rejected);
        } else if (status.equalsIgnoreCase("pending")) {
            approvedStatus.setTextColor(mContext.getResources().getColor(R.color.color_f5a623));
            approvedStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bordered_dashed_orange));
            approvedStatus.setText(R.string.pending);
        } else if (status.equalsIgnoreCase("canceled")) {
            approvedStatus.setTextColor(mContext.getResources().getColor(R.color.color_929292));
            approvedStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bordered_dashed_grey));
            approvedStatus.setText(R.string.canceled);
        }
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    /**
     * Returns the room of the booking at this position. Once that row has been bound, the room
     * holds the booking's start and end times.
     */
    public MeetingRoom getItem(int position) {
        return bookings.get(position).getRoom();
    }

    @Override
    public int getItemViewType(int position) {
        // The default view type is 0 for every row, so one layout serves the whole list.
        return super.getItemViewType(position);
    }
}
