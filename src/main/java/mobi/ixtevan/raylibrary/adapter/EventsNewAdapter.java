/*
 * Shows Event items as item_event rows in a RecyclerView, binding only each event's title. The
 * constructor copies the given events into the adapter's own list, so later changes to the
 * caller's list do not show up here. ViewHolder looks up the row's views once per inflated row.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

public class EventsNewAdapter extends RecyclerView.Adapter<EventsNewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter owns this list; only the constructor fills it.
     */
    private ArrayList<Event> events = new ArrayList<>();

    public EventsNewAdapter(Context context, ArrayList<Event> events) {
        this.mContext = context;
        // addAll copies the element references, and a null argument throws here.
        this.events.addAll(events);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Event event = events.get(position);
        FFTextView eventTitle = holder.eventTitle;

        // A null event leaves the recycled row showing the title from its previous bind.
        if (event != null) {
            // Only the title is set; the other views keep what the layout or earlier binds gave
            // them.
            eventTitle.setText(event.getTitle());
        }

    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Holds the row's view references, found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        FFTextView eventTitle, locationDate, attendanceStatus;
        RoundedImageView eventImage;
        ImageView interestedCheck, attendingCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            eventTitle = (FFTextView) itemView.findViewById(R.id.textView_event_title);
            locationDate = (FFTextView) itemView.findViewById(R.id.textView_location_date);
            attendanceStatus = (FFTextView) itemView.findViewById(R.id.attendance_status);
            eventImage = (RoundedImageView) itemView.findViewById(R.id.event_image);
            interestedCheck = (ImageView) itemView.findViewById(R.id.imageView_interested);
            attendingCheck = (ImageView) itemView.findViewById(R.id.imageView_attending);
        }
    }
}
