/*
 * Shows booked meeting rooms as cards with an image, name, location, capacity and optional
 * amenities. Tapping a card copies the booking's start and end times onto its room, then opens
 * MeetingRoomProfileActivity with the booking and the amenities flag as extras. The flag is fixed
 * at construction and passed through to every opened profile.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MeetingRoomProfileActivity;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.ViewHolder> {

    private ArrayList<Booking> bookings = new ArrayList<>();
    private Context mContext;
    /**
     * Not used for display here. Each tap forwards it to the profile screen as "is_amenities".
     */
    private final Boolean showAmenities;

    /**
     * Copies the bookings into the adapter's own list, so later changes to the caller's list don't
     * alter the rows.
     */
    public BookingAdapter(Context context, ArrayList<Booking> bookings, Boolean showAmenities) {
        mContext = context;
        this.bookings.addAll(bookings);
        this.showAmenities = showAmenities;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        RelativeLayout meetingRoomLayout;
        RoundedImageView roomImage;
        FFTextView roomTitleTextView;
        FFTextView roomLocationTextView;
        FFTextView roomCapacityTextView;
        FFTextView roomAmenitiesTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            meetingRoomLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_meeting_room_item);
            roomImage = (RoundedImageView) itemView.findViewById(R.id.room_image);
            roomTitleTextView = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_title);
            roomLocationTextView = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_location);
            roomCapacityTextView = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_capacity);
            roomAmenitiesTextView = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_amenities);
            roomAmenitiesTextView = (FFTextView) itemView.findViewById(R.id.textView_meeting_room_amenities);


        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_room, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Booking item = bookings.get(position);
        // A null entry gets no text, image or click handler.
        if (item != null) {
            holder.meetingRoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, MeetingRoomProfileActivity.class);
                    // The room object is shared with the booking, so setting the times here means
                    // the booking passed on carries them on its room.
                    item.getRoom().setBookingStartTime(item.getStartTime());
                    item.getRoom().setBookingEndTime(item.getEndTime());
                    intent.putExtra("booking", item);
                    intent.putExtra("is_amenities", showAmenities);
                    mContext.startActivity(intent);

                }
            });
            holder.roomImage.setImageUrl(item.getRoom().getImageUrl());
            holder.roomTitleTextView.setText(item.getRoom().getName());
            holder.roomLocationTextView.setText(item.getRoom().getLocation());
            // For example, capacity 8 gives "8 " followed by the R.string.person text. %d needs
            // getCapacity to return an integer type.
            holder.roomCapacityTextView.setText(String.format("%d %s", item.getRoom().getCapacity(), mContext.getString(R.string.person)));

            // Hides the amenities line when the names text is empty, and sets visibility both ways
            // so a recycled view is reset.
            if (item.getRoom().getFixedAmenitiesNames().equals(""))
                holder.roomAmenitiesTextView.setVisibility(View.GONE);
            else {
                holder.roomAmenitiesTextView.setVisibility(View.VISIBLE);
                holder.roomAmenitiesTextView.setText(item.getRoom().getFixedAmenitiesNames());
            }
        }


    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    /**
     * Returns the default type, so every row uses the single item_booking_room layout.
     */
    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }


}
