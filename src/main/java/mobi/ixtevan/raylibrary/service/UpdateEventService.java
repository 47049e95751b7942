/*
 * Mirrors one server event into the device calendar when started with an event id and a state of
 * "edit" or "delete". For either state, deleteEvent first removes the calendar rows saved for that
 * id. For edit, getEvent then fetches the event, turns each occurrence into a daily-repeating
 * calendar entry in addEvent, and saves the new row ids. The static map eventsIDs links each
 * server event id to its calendar row ids; it is reloaded from and written back to S.prefs around
 * every change.
 */
package mobi.ixtevan.raylibrary.service;

import android.Manifest;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.EventsHandler;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.EventOccurrence;
import mobi.ixtevan.raylibrary.utils.S;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEventService extends Service {

    public class LocalBinder extends Binder {
        public UpdateEventService getService() {
            return UpdateEventService.this;
        }
    }
    /**
     * Returned by onBind, so a client in the same process can reach this service through
     * getService.
     */
    private final LocalBinder mBinder = new LocalBinder();
    protected Handler handler;

    private ContentResolver contentResolver;
    private Uri mInsert;
    private String[] projection;
    private int[] calIds;
    private Cursor cursor;

    private ArrayList<EventOccurrence> occurrences=new ArrayList<>();

    private String eventName="";
    private String eventDescription="";
    private String locationName="";
    private String eventID;
    private String state;
    /**
     * Server event id mapped to the calendar event row ids created for its occurrences, shared
     * across instances and persisted through S.prefs.
     */
    public static HashMap<String, ArrayList<Long>> eventsIDs;
    private ArrayList<Long> occurrencesIDs;

    public UpdateEventService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null)
        {
            eventID=intent.getStringExtra("event_id");
            state=intent.getStringExtra("state");
            eventsIDs=S.prefs.getEventsIDs();
            contentResolver=getContentResolver();
            handler=new Handler();
            // Queued on the handler, so the calendar work runs after onStartCommand has returned;
            // states other than "edit" and "delete" do nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(state.equalsIgnoreCase("edit"))
                    {
                        // For edit, the old rows go first, so the occurrences fetched next are
                        // inserted in their place and not next to them.
                        deleteEvent(eventID);
                        getEvent(eventID);
                    }else if(state.equalsIgnoreCase("delete")){
                        deleteEvent(eventID);
                    }
                }
            });
        }
        return START_STICKY;
    }


    private void getEvent(final String event_id)
    {

        PetitionListener listener= new PetitionListener(null) {
            @Override
            public void onSuccessful(Object result, boolean loadedFromCache) {

                Event event = ((EventsHandler) result).getEvent();
                occurrences.clear();
                try
                {
                    // The occurrences arrive as a JSON array string; if parsing fails, the stack
                    // trace is printed and nothing is inserted.
                    JSONArray occ = new JSONArray(event.getOccurrences());
                    for (int i=0;i<occ.length();i++)
                    {
                        occurrences.add(new EventOccurrence((JSONObject) occ.get(i)));
                    }
                    // Event-level values used as defaults for every occurrence; addEvent
                    // overwrites locationName from each occurrence.
                    eventName=event.getTitle();
                    eventDescription=event.getDescription();
                    locationName=event.getLocationName();
                    addEvent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        FooPetition petition = Petition.getEvents(getBaseContext(),DomainManager.getActiveDomainId(),event_id,-1)
                .setPetitionListener(listener);

        petition.setSilent(true);
        petition.run();

    }



    private void addEvent()
    {
        // Fills calIds, whose first entry becomes the calendar that every occurrence is written
        // into.
        queryCalendars();
        eventsIDs=S.prefs.getEventsIDs();
        cursor = null;
        projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME
        };
        ContentResolver cr = contentResolver;
        long eventID;


        try {
            occurrencesIDs = new ArrayList<>();
            for (int c=0;c<occurrences.size();c++)
            {
                ContentValues values = new ContentValues();
                long startDate=occurrences.get(c).getStartTime();
                long endDate=occurrences.get(c).getEndTime();
                // Times are in seconds, so diff counts whole days, for example 90000 s gives diff
                // 1 and the rule FREQ=DAILY;COUNT=2.
                int diff=(int) ((endDate-startDate)/86400);
                locationName=new JSONObject(occurrences.get(c).getLocation()).optString("location_name");
                String rrule="FREQ=DAILY;COUNT="+(diff+1);
                // Gives the length of a single day's instance after the full days are taken out:
                // 90000 s divides by 3600, so the result is 25 - 24 = PT1H; 5400 s does not divide
                // by 3600, so the result is PT90M.
                String duration=(endDate-startDate)%3600==0 ? "PT"+((endDate-startDate)/3600-(diff*24))+"H" : "PT"+((endDate-startDate)/60-(diff*24*60))+"M";
                // The calendar provider takes milliseconds, so the start in seconds is multiplied
                // by 1000.
                values.put(CalendarContract.Events.DTSTART,startDate*1000);
                values.put(CalendarContract.Events.DURATION,duration);
                values.put(CalendarContract.Events.RRULE, rrule);
                // The occurrence title is used unless it is null, empty or the literal text
                // "null"; in those cases the event title is used.
                if(occurrences.get(c).getTitle()!=null&&!occurrences.get(c).getTitle().equals("")&&!occurrences.get(c).getTitle().equals("null"))
                    values.put(CalendarContract.Events.TITLE,occurrences.get(c).getTitle());
                else
                    values.put(CalendarContract.Events.TITLE,eventName);
                values.put(CalendarContract.Events.DESCRIPTION,eventDescription);
                values.put(CalendarContract.Events.CALENDAR_ID, calIds[0]);
                values.put(CalendarContract.Events.EVENT_LOCATION,locationName);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // Without write permission the method returns before the map is saved, so rows
                // already inserted in this loop are not recorded.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mInsert = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                // The inserted URI ends with the new event row id, which is kept so that
                // deleteEvent can remove the row later.
                eventID = Long.parseLong(mInsert.getLastPathSegment());
                occurrencesIDs.add(eventID);
            }
            // Saved only after every occurrence was inserted; any exception skips this through the
            // catch below.
            eventsIDs.put(this.eventID,occurrencesIDs);
            S.prefs.setEventsIDs(eventsIDs);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void queryCalendars()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        cursor=contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection,null, null, null);
        // Reads every calendar row into calIds (column 0) and a local name array (column 1); an
        // empty result leaves calIds as it was.
        if (cursor.moveToFirst()) {
            String calName[] = new String[cursor.getCount()];
            calIds = new int[cursor.getCount()];
            for (int i = 0; i < calName.length; i++) {
                calIds[i] = cursor.getInt(0);
                calName[i] = cursor.getString(1);
                cursor.moveToNext();
            }
        }
    }


    private void deleteEvent(String event_id)
    {
        // An id with no saved rows is skipped; otherwise each saved row is deleted by its id, and
        // the entry is dropped and persisted.
        if(eventsIDs.containsKey(event_id))
        {
            ArrayList<Long> list= eventsIDs.get(event_id);
            for(int i=0;i<list.size();i++)
            {
                Uri deleteUri;
                deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, list.get(i));
                contentResolver.delete(deleteUri, null, null);
            }
            eventsIDs.remove(event_id);
            S.prefs.setEventsIDs(eventsIDs);
        }

    }
}
