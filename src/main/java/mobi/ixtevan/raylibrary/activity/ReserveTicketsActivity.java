/*
 * Lets the user pick one ticket type for an event and confirm attendance. preGUI reads the event
 * id, title and a JSON string of tickets from the launching intent. GUI parses the tickets into
 * the list shown in the ListView. Tapping a row makes it the only selected ticket and stores its
 * id. Confirm sends a "yes" RSVP with that ticket id; on success it broadcasts the updated
 * attendee counts locally, returns them as the activity result and finishes. The X button just
 * finishes.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.TicketsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.EventTicket;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveTicketsActivity extends RayBaseActivity implements View.OnClickListener{

    private TicketsAdapter ticketsAdapter;
    private ArrayList<EventTicket> ticketsArrayList = new ArrayList<>();
    private ListView ticketsListView;
    private FFButton confirmButton, xButton;
    private FFTextView titleLabel;
    private JSONArray ticketsJSON;
    private String tickets, eventName, eventID;
    private ReserveTicketsActivity activity = this;
    /**
     * -1 means no ticket has been picked yet; onClick ignores confirm until a row tap stores a
     * ticket id.
     */
    private int reservedTicketId = -1;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // preGUI runs before GUI, so these values are ready when the title label is set and the
        // tickets string is parsed.
        this.eventID = getIntent().getStringExtra("event_id");
        this.eventName = getIntent().getStringExtra("title");
        this.tickets = getIntent().getStringExtra("tickets");

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        ticketsListView = (ListView) findViewById(R.id.listView_tickets);
        confirmButton = (FFButton) findViewById(R.id.btn_confirm);
        xButton = (FFButton) findViewById(R.id.button_x);
        titleLabel = (FFTextView) findViewById(R.id.textView_title);

        titleLabel.setText(eventName);

        xButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        ticketsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Clears every ticket before selecting the tapped one, so only one stays selected.
                // For example, tapping row 2 after row 0 leaves only row 2 selected, with
                // reservedTicketId set to its id.
                for (EventTicket eventTicket : ticketsArrayList){
                    eventTicket.setSelected(false);
                }

                ticketsArrayList.get(i).setSelected(true);
                reservedTicketId = ticketsArrayList.get(i).getId();
                ticketsAdapter.notifyDataSetChanged();
            }
        });
        try {

            // If tickets is not valid JSON, the JSONException is caught, the list stays empty and
            // no adapter is attached.
            ticketsJSON = new JSONArray(tickets);

            for (int i=0 ; i<ticketsJSON.length() ; i++) {
                // Each element is cast to org.json.JSONObject for the EventTicket constructor. The
                // adapter is created only after the whole array is parsed.
                ticketsArrayList.add(new EventTicket((JSONObject) ticketsJSON.get(i)));
            }

            ticketsAdapter = new TicketsAdapter(mContext, ticketsArrayList);

            ticketsListView.setAdapter(ticketsAdapter);



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected ToolbarConfig toolbarConfig() {

        return new ToolbarConfig(getString(R.string.reserve_tickets), RayToolbar.Type.SUB, false);

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_reserve_tickets;
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.btn_confirm) {
                    // With no ticket selected, the confirm tap does nothing and gives no message.
                    if (reservedTicketId > -1) {
                        Petition.eventRsvp(mContext, DomainManager.getActiveDomainId(), eventID, "yes", reservedTicketId + "").setPetitionListener(new PetitionListener(activity) {
                            @Override
                            public void onSuccessful(Object result, boolean cache) {
                                BaseHandler handler = (BaseHandler) result;
                                Event event = null;
                                try {
                                    // If the response has no "data" object, the exception is
                                    // caught: no broadcast is sent and no result is set, but
                                    // finish below still runs.
                                    event = new Event(handler.response.getJSONObject("data"));
                                    // The local broadcast tells other screens in the app about the
                                    // new status and counts for this event id. The same three
                                    // counts are also set as the activity result for whoever
                                    // started this screen.
                                    Intent intent = new Intent("mobi.ixtevan.foochat.action.ACTION_RSVP");
                                    intent.putExtra("status", "yes");
                                    intent.putExtra("event_id", eventID);
                                    intent.putExtra("result_attendees", event.getAttendees());
                                    intent.putExtra("result_interested", event.getInterested());
                                    intent.putExtra("result_not_interested", event.getNotInterested());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    Intent result1 = new Intent();
                                    result1.putExtra("result_attendees", event.getAttendees());
                                    result1.putExtra("result_interested", event.getInterested());
                                    result1.putExtra("result_not_interested", event.getNotInterested());
                                    setResult(RESULT_OK, result1);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // finish is outside the try, so any successful response closes the
                                // screen, whether or not the event data could be parsed.
                                finish();
                            }
                        }).run();
                    }

        } else if (viewId == R.id.button_x) {
                // Closing with X sets no result, so the caller gets no updated counts.
                finish();
        }

    }
}
