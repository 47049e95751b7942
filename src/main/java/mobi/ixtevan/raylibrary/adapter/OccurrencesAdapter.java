/*
 * Fills a RecyclerView with one row per EventOccurrence, showing its date span, clock-time span,
 * place name and directions. onCreateViewHolder inflates item_event_occurrence, and the ViewHolder
 * looks up its child views once. onBindViewHolder then fills them from the occurrence at the given
 * position. Start and end times are scaled by 1000 and formatted through S.utils. The location
 * field is parsed as JSON for coordinates, a map flag, a name and directions. When the map flag is
 * set, tapping the location area starts a map view of the coordinates through the adapter's
 * Context.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.EventOccurrence;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;

public class OccurrencesAdapter extends RecyclerView.Adapter<OccurrencesAdapter.ViewHolder> {
    /**
     * Pattern passed to S.utils.getFormattedTimeString for both ends of the time range, where "h"
     * is a 12-hour clock and "a" the AM/PM marker.
     */
    private static final String DATE_FORMAT = "h:mm a";
    private final Context mContext;
    /**
     * Kept by reference as given to the constructor, and read directly by getItemCount and
     * onBindViewHolder, so the caller's edits show only after the RecyclerView is told to rebind.
     */
    private final ArrayList<EventOccurrence> occurrences;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Context mContext;

        public FFTextView time;
        public FFTextView date;
        public FFTextView locationEditText;
        private RelativeLayout locationLayout;
        public FFTextView direction;
        public ImageView locationIcon;

        /**
         * Finds every child view once by id, so onBindViewHolder only has to set values.
         */
        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;
            this.date = (FFTextView) itemView.findViewById(R.id.textView_date);
            this.time = (FFTextView) itemView.findViewById(R.id.textView_time);
            this.locationEditText = (FFTextView) itemView.findViewById(R.id.editText_location);
            this.locationLayout = (RelativeLayout) itemView.findViewById(R.id.layout_location);
            locationIcon = (ImageView) itemView.findViewById(R.id.imageView_location);
            direction = (FFTextView) itemView.findViewById(R.id.textView_direction);
        }
    }

    public OccurrencesAdapter(Context context, ArrayList<EventOccurrence> occurrences) {
        this.mContext = context;
        this.occurrences = occurrences;
    }

    @Override
    public OccurrencesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View eventView = inflater.inflate(R.layout.item_event_occurrence, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, eventView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OccurrencesAdapter.ViewHolder viewHolder, final int position) {
        final EventOccurrence occurrence = occurrences.get(position);

        final FFTextView date = viewHolder.date;
        final FFTextView time = viewHolder.time;
        final FFTextView locationEditText = viewHolder.locationEditText;
        final RelativeLayout locationLayout = viewHolder.locationLayout;
        final FFTextView direction = viewHolder.direction;


        // Stored times are multiplied by 1000 before formatting, so a value of 1500000000 reaches
        // S.utils as "1500000000000".
        long startTimestamp = Long.parseLong(occurrence.getStartTime() + "") * 1000;
        String startTimestampString = "" + startTimestamp;
        String startDate = S.utils.getDate(startTimestampString);
        long endTimestamp = Long.parseLong(occurrence.getEndTime() + "") * 1000;
        String endTimestampString = "" + endTimestamp;
        String endDate = S.utils.getDate(endTimestampString);
        long startTime = Long.parseLong(occurrence.getStartTime() + "") * 1000;
        String startTimeString = "" + startTime;
        startTimeString = S.utils.getFormattedTimeString(startTimeString, DATE_FORMAT);
        long endTime = Long.parseLong(occurrence.getEndTime() + "") * 1000;
        String endTimeString = "" + endTime;
        endTimeString = S.utils.getFormattedTimeString(endTimeString, DATE_FORMAT);

        // These defaults stand when the occurrence has no location or its JSON does not parse:
        // there is no map link and the coordinates stay empty.
        boolean mapAvailability = false;
        String latitude = "";
        String longitude = "";
        try {
            if (occurrence.getLocation() != null) {
                JSONObject locationJson = new JSONObject(occurrence.getLocation());
                latitude = locationJson.optString("latitude");
                longitude = locationJson.optString("longitude");
                // Any nonzero map_available value turns the map link on.
                mapAvailability = (locationJson.optInt("map_available") != 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mapAvailability) {
            // Copied into final locals so the anonymous click listener can capture them.
            final String finalLatitude = latitude;
            final String finalLongitude = longitude;
            viewHolder.locationLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The query is the coordinate pair, so latitude 40.7 and longitude -74.0 give
                    // q=40.7,-74.0.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"
                            + "q=" + finalLatitude + "," + finalLongitude));
                    mContext.startActivity(intent);

                }
            });
        } else {
            // Rows are recycled, so a listener left by an earlier occurrence that had a map must
            // be removed here.
            viewHolder.locationLayout.setOnClickListener(null);
        }

        // Dates are compared as formatted strings. Two times on the same formatted day show one
        // date; otherwise the from/to resource string joins both.
        if (startDate.equals(endDate)) {
            date.setText(startDate);
        } else {
            date.setText(mContext.getString(R.string.date_from_v1_to_v2, startDate, endDate));
        }

        time.setText(mContext.getString(R.string.time_from_v1_to_v2, startTimeString, endTimeString));

        // Cleared first so a recycled row does not keep an earlier occurrence's place text when
        // this one has no location or its JSON fails to parse.
        locationEditText.setText("");
        direction.setText("");
        try {
            if (occurrence.getLocation() != null) {
                // The location string is parsed again here, separately from the coordinate parse
                // above.
                locationEditText.setText(new JSONObject(occurrence.getLocation()).optString("location_name"));
                direction.setText(new JSONObject(occurrence.getLocation()).optString("directions"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return occurrences.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
