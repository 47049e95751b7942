/*
 * Shows Event items as item_event rows with the title, location, first occurrence date, image,
 * attendee count and a mark for the user's RSVP status. Tapping a row opens EventDetailsActivity
 * with the event. While attached to a RecyclerView, the adapter listens on the local broadcast
 * manager for the RSVP action. A matching broadcast updates the status and counts of the event
 * with the same id, then redraws the list. Each bind also adds the event to attendingEvents or
 * removes it, based on its status, and saves that list through S.prefs.setMyEvents.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.EventDetailsActivity;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Event> events;
    /**
     * Holds events bound with status maybe or yes. It only changes when rows are bound, so it may
     * not cover events that have not been shown.
     */
    private ArrayList<Event> attendingEvents = new ArrayList<>();
    /**
     * eventDate and rsvpStatus are scratch fields that every bind overwrites, not per-row state.
     */
    private String eventDate;
    private String rsvpStatus;
    private JSONObject rsvpJSON;

    public EventsAdapter(Context mContext, ArrayList<Event> events) {
        this.mContext = mContext;
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_event, parent, false);
        EventsAdapter.ViewHolder holder = new ViewHolder(context, view);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.ixtevan.foochat.action.ACTION_RSVP");
        // The receiver is registered on attach and unregistered on detach, so it is active only
        // while the adapter is in a RecyclerView.
        LocalBroadcastManager.getInstance(recyclerView.getContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Event event = events.get(position);
        FFTextView eventTitle = holder.eventTitle;
        FFTextView locationDate = holder.locationDate;
        FFTextView attendanceStatus = holder.attendanceStatus;
        RoundedImageView eventImage = holder.eventImage;
        ImageView interestedCheck = holder.interestedCheck;
        ImageView attendingCheck = holder.attendingCheck;

        if (event != null) {
            eventTitle.setText(event.getTitle());
            // Reset before parsing, so a failed parse shows an empty date rather than the previous
            // row's date.
            eventDate = "";
            try {
                // Only the first occurrence's start_time is used. It is taken as seconds and
                // multiplied by 1000 for milliseconds; for example "1000" becomes 1000000 before
                // formatting.
                JSONArray occ = new JSONArray(event.getOccurrences());
                String startTime = occ.getJSONObject(0).optString("start_time");
                eventDate = S.utils.getDate(Long.parseLong(startTime) * 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            locationDate.setText(event.getLocationName() + " - " + eventDate);

            eventImage.setImageUrl(event.getImage(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));

            // The attendance line is set afresh on each bind, and the status suffix is appended
            // below.
            attendanceStatus.setText(event.IntegerToDecimalConversion(event.getAttendees()) + " Attending");

            rsvpStatus = event.getStatus();

            // getStatus must not return null. The status is compared case-insensitively with the
            // localized maybe string but with a literal "yes". Any other value counts as neither.
            if (rsvpStatus.equalsIgnoreCase(mContext.getString(R.string.maybe))) {
                interestedCheck.setVisibility(View.VISIBLE);
                attendingCheck.setVisibility(View.GONE);
                attendanceStatus.append(" - " + mContext.getString(R.string.you_are_interested));

                // contains and remove rely on Event.equals, so duplicates are avoided only as far
                // as equals treats two events as the same.
                if (!attendingEvents.contains(event)) {
                    attendingEvents.add(event);
                }
                // The whole list is saved on every bind, even when it did not change.
                S.prefs.setMyEvents(attendingEvents);
            } else if (rsvpStatus.equalsIgnoreCase("yes")) {
                attendingCheck.setVisibility(View.VISIBLE);
                interestedCheck.setVisibility(View.GONE);

                if (!attendingEvents.contains(event)) {
                    attendingEvents.add(event);
                }
                attendanceStatus.append(" - " + mContext.getString(R.string.you_are_attending));
                S.prefs.setMyEvents(attendingEvents);
            } else {
                attendingCheck.setVisibility(View.GONE);
                interestedCheck.setVisibility(View.GONE);

                // An event whose status was cleared, for example by a broadcast, leaves the saved
                // list the next time its row is bound.
                if (attendingEvents.contains(event)) {
                    attendingEvents.remove(event);
                }
                S.prefs.setMyEvents(attendingEvents);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent eventDetailsIntent = new Intent(mContext, EventDetailsActivity.class);
                    // The Event itself goes into the intent, so it must be Serializable or
                    // Parcelable for putExtra to accept it.
                    eventDetailsIntent.putExtra("event", event);
                    mContext.startActivity(eventDetailsIntent);
                }
            });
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

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow an event when the list changes.
        return position;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("mobi.ixtevan.foochat.action.ACTION_RSVP")) {
                for (int i = 0; i < events.size(); i++) {

                    // The id is compared as text, since the broadcast carries it as a string
                    // extra. Every event with a matching id is updated.
                    if (("" + events.get(i).getId()).equals(intent.getStringExtra("event_id"))) {
                        events.get(i).setStatus(intent.getStringExtra("status"));
                        // A missing count extra is stored as 0.
                        events.get(i).setAttendees(intent.getIntExtra("result_attendees", 0));
                        events.get(i).setInterested(intent.getIntExtra("result_interested", 0));
                        events.get(i).setNotInterested(intent.getIntExtra("result_not_interested", 0));
                    }
                }
                // The whole list is redrawn after any RSVP broadcast, whether or not an id
                // matched.
                EventsAdapter.this.notifyDataSetChanged();
            }

        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        FFTextView eventTitle, locationDate, attendanceStatus;
        RoundedImageView eventImage;
        ImageView interestedCheck, attendingCheck;
        private final Context mContext;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            eventTitle = (FFTextView) itemView.findViewById(R.id.textView_event_title);
            locationDate = (FFTextView) itemView.findViewById(R.id.textView_location_date);
            attendanceStatus = (FFTextView) itemView.findViewById(R.id.attendance_status);
            eventImage = (RoundedImageView) itemView.findViewById(R.id.event_image);
            interestedCheck = (ImageView) itemView.findViewById(R.id.imageView_interested);
            attendingCheck = (ImageView) itemView.findViewById(R.id.imageView_attending);
        }
    }
}
