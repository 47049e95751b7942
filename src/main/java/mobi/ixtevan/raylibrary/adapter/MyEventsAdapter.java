/*
 * Binds a list of event occurrences into RecyclerView rows that show an icon, title, location
 * name, start and end times and, on the first row of each date, a date bar. Tapping a row looks up
 * the full event by its id and opens the event details screen with it. The lookup reads the
 * archived or the current store, chosen by the flag given at construction. The list is held by
 * reference, so the caller changes it and notifies the adapter itself.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.EventDetailsActivity;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.EventOccurrence;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEventsAdapter extends RecyclerView.Adapter<MyEventsAdapter.ViewHolder> {

    /**
     * Occurrences in display order; the RecyclerView position indexes straight into this list.
     */
    private ArrayList<EventOccurrence> myOccurrencesArrayList;
    private Context mContext;
    /**
     * Chooses which store the click lookup reads, because it is passed to S.prefs.getEventByID
     * along with the event id.
     */
    private boolean isArchived;

    public MyEventsAdapter(Context mContext, ArrayList<EventOccurrence> myOccurrencesArrayList, boolean isArchived) {
        this.mContext = mContext;
        this.myOccurrencesArrayList = myOccurrencesArrayList;
        this.isArchived = isArchived;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public FFTextView startingHourTextView, endingHourTextView;
        public RoundedImageView iconImageView;
        public FFTextView titleTextView;
        public FFTextView locationTextView;
        public FFTextView dateBarTextView;
        private LinearLayout mainLayout;
        private View divider;

        public ViewHolder(View v) {
            super(v);

            startingHourTextView = (FFTextView) v.findViewById(R.id.textView_starting_hour);
            endingHourTextView = (FFTextView) v.findViewById(R.id.textView_ending_hour);
            iconImageView = (RoundedImageView) v.findViewById(R.id.imageView_event_icon);
            titleTextView = (FFTextView) v.findViewById(R.id.textView_event_title);
            locationTextView = (FFTextView) v.findViewById(R.id.textView_event_location);
            dateBarTextView = (FFTextView) v.findViewById(R.id.textView_date_bar);
            mainLayout = (LinearLayout) v.findViewById(R.id.layout_main);
            divider = v.findViewById(R.id.divider);
        }
    }

    @Override
    public MyEventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_event, parent, false);
        ViewHolder vi = new ViewHolder(v);

        return vi;


    }

    @Override
    public void onBindViewHolder(MyEventsAdapter.ViewHolder viewHolder, int position) {
        EventOccurrence myEventOccurrence = myOccurrencesArrayList.get(position);

        FFTextView startingHourTextView = viewHolder.startingHourTextView;
        FFTextView endingHourTextView = viewHolder.endingHourTextView;
        RoundedImageView iconImageView = viewHolder.iconImageView;
        FFTextView titleTextView = viewHolder.titleTextView;
        View divider = viewHolder.divider;
        FFTextView dateBarTextView = viewHolder.dateBarTextView;
        FFTextView locationTextView = viewHolder.locationTextView;
        LinearLayout mainLayout = viewHolder.mainLayout;

        iconImageView.setImageUrl(myEventOccurrence.getUrl());

        titleTextView.setText(myEventOccurrence.getTitle());

        // Cleared first because RecyclerView reuses holders, so a row with no location or bad JSON
        // would otherwise keep the previous row's text.
        locationTextView.setText("");
        try {
            if (myEventOccurrence.getLocation() != null) {
                // The location field is a JSON string; optString gives an empty string when
                // location_name is missing, and a parse failure leaves the text empty.
                JSONObject locationObj = new JSONObject(myEventOccurrence.getLocation());
                locationTextView.setText(locationObj.optString("location_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Times are in seconds, as the comparison with currentTimeMillis()/1000 below shows, and
        // are rendered on a 12-hour clock, such as "3:05 PM".
        startingHourTextView.setText(S.utils.getFormattedTimeString(myEventOccurrence.getStartTime(), "h:mm a"));
        endingHourTextView.setText(S.utils.getFormattedTimeString(myEventOccurrence.getEndTime(), "h:mm a"));

        // Only occurrences flagged as starting a new date get the date bar and the others show the
        // divider, so the two views are always toggled together.
        if (myEventOccurrence.isNewDate()) {
            // "Today" means the start falls strictly within the next 24 hours: with start = now +
            // 3600 the difference is 3600, which lies between 0 and 86400, so the label is Today.
            // A start already passed, or 86400 or more seconds away, gets the date in MMM dd, yyyy
            // form instead.
            if (myEventOccurrence.getStartTime() - System.currentTimeMillis() / 1000 < 24 * 60 * 60 && myEventOccurrence.getStartTime() - System.currentTimeMillis() / 1000 > 0) {
                dateBarTextView.setText(mContext.getResources().getString(R.string.today));
                dateBarTextView.setTextColor(mContext.getResources().getColor(R.color.color_app));
            } else {
                dateBarTextView.setText(S.utils.getFormattedTimeString(myEventOccurrence.getStartTime(), "MMM dd, yyyy"));
            }
            dateBarTextView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            dateBarTextView.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time rather than at bind time; if no event with this id is
                // found, the click does nothing.
                Event event = S.prefs.getEventByID(myEventOccurrence.getEventId(), isArchived);
                if (event != null) {
                    Intent intent = new Intent(mContext, EventDetailsActivity.class);
                    intent.putExtra("event", event);
                    mContext.startActivity(intent);
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return myOccurrencesArrayList.size();
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
