/*
 * Shows the details of an event passed in the launching intent, lets the user send an RSVP to the
 * server, and adds or removes the event's occurrences in the device calendar. preGUI copies the
 * Event's fields and parses its occurrences and tickets JSON, then GUI binds the views, fills the
 * occurrence list and sets visibility from the RSVP flags, registration link and hideNumbers. The
 * static eventsIDs map is loaded from prefs and saved in onPause and deleteEvent; it records which
 * events were put in the calendar and decides whether the footer offers add or remove. Calendar
 * and RSVP actions can chain through dialogs, and the fromAlert flag stops a dialog answer from
 * opening the opposite dialog again.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.AttachmentHandler;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.DownloadingInterface;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.OccurrencesAdapter;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;
import mobi.ixtevan.raylibrary.fragment.DatePickerFragment;
import mobi.ixtevan.raylibrary.object.AttachmentRowView;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.EventOccurrence;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsActivity extends DardashaActivity implements View.OnClickListener, DownloadingInterface{
	/**
	 * Static, so every instance shares it; it is read from prefs once when the class loads. Each
	 * value holds the calendar Events row ids inserted for that event, which deleteEvent later
	 * deletes.
	 */
	public static HashMap<String, ArrayList<Long>> eventsIDs = S.prefs.getEventsIDs();	// holds all added events: key: originalEventId, value: ArrayList of occurrencesIDs
	private ArrayList<EventOccurrence> occurrences = new ArrayList<EventOccurrence>();// occurrences of this event
	private String TAG = EventDetailsActivity.class.getSimpleName();
	/**
	 * Collects the row id returned by each calendar insert in addEvent; this same list object is
	 * then stored in eventsIDs under eventID.
	 */
	private ArrayList<Long> occurrencesIDs = new ArrayList<Long>();
	private boolean hasRegistrationLink;
	private Event event;
	private String eventLocation, eventDescription, eventStatus;
	private ContentValues values;
	private HeaderImageView headerImage;
	private FFTextView eventTitleField, eventAttendeesField,eventInterestedField, eventNotInterestedField, rsvpBeforeField, eventPhoneTextView, ticketsLabel, ticketsPrice;
	private FFTextView evenSpeccializationField;
	private FFTextView eventDescriptionField, eventUrlTextView, rsvpField, deadlineTextView;
	private RelativeLayout rsvpBeforeLayout, joinDiscussion, calendarFooter2, footerWithDiscussion;
	private LinearLayout registerButton;
	private RelativeLayout calendarFooter;
	private ImageView calendarFooterImageView, calendarFooterImageView2, linkImage;
	private FFTextView calendarFooterTextView, calendarFooterTextView2;
	private View calendarSeparator;
	private FFTextView interestedBtn, attendingBtn, notInterestedBtn;
	private OccurrencesAdapter occurrencesAdapter;
	private RecyclerView occurrencesView;
	private LinearLayoutManager mLayoutManager;
	private String eventID, eventName;
	private int attendees, interested, notInterested;
	private int nbOccurrences, nbTickets;
	private long rsvpBefore;
	private int discussionId;
	private boolean allowRsvp, showRsvp;
	private String eventUrl, phoneNumber, registrationLink, imageUrl;
	private String[] projection;
	private String locationName;
	private Uri mInsert;
	private ContentResolver cr;
	private Cursor cursor;
	private RayBaseActivity activity = this;
	private String nodeName;
	private boolean hideNumbers, containsDiscussion, isWithTickets;
	private JSONObject discussionThread;
	private LinearLayout rsvpLayout;
	private LinearLayout rsvpCountLayout;
	/**
	 * Filled by queryCalendars from the calendar provider; addEvent inserts every occurrence into
	 * the calendar at index 0.
	 */
	private int[] calIds;
	/**
	 * The four request codes tell onRequestPermissionsResult and onActivityResult which flow to
	 * resume.
	 */
	private static final int REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS 			= 105;
	private static final int REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS_FROM_ALERT = 106;
	private static final int REQUEST_CODE_ASK_READ_CALENDAR_PERMISSIONS 			= 107;
	private static final int REQUEST_CODE_RESERVE_TICKET 			= 108;
	public static DatePickerFragment datePickerFragment;
	private JSONArray occurrencesJSON, ticketsJSON;
	/**
	 * Left empty unless setUpRsvpLogic fills them; each dialog check tests length() > 0, so an
	 * empty text turns that dialog off.
	 */
	private String addToCalendarAlertText = "", yesOrMaybeAlertText = "", noAlertText = "", removeFromCalendarAlertText = "";
	private LinearLayout rootAttachmentLayout;
	/**
	 * Storage permissions needed before an attachment is opened.
	 */
	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Index of the last tapped attachment, kept so onPermissionsGranted can open it once storage
	 * access is granted.
	 */
	private int attachmentID;

	@Override
	protected ToolbarConfig toolbarConfig() {
		return new ToolbarConfig(Feature.getDisplayNameByName("events"), RayToolbar.Type.SUB, true);
	}
	@Override
	public void preGUI(Bundle savedInstanceState){
		super.preGUI(savedInstanceState);
		event = (Event) getIntent().getSerializableExtra("event");
		// The id is kept as a string because eventsIDs keys, the RSVP petition and the broadcasts
		// all use the string form.
		eventID = event.getId()+"";
		eventName = event.getTitle();
		attendees = event.getAttendees() ;
		interested = event.getInterested();
		notInterested = event.getNotInterested();
		eventLocation = event.getLocationName();
		eventDescription = event.getDescription();
		rsvpBefore =event.getRsvpDeadline();
		discussionId = event.getDiscussionId();
		allowRsvp = event.isAllowRsvp();
		showRsvp = event.isShowRsvp();
		eventUrl = event.getUrl();
		phoneNumber = event.getPhoneNumber();
		imageUrl = event.getImage();
		isWithTickets = event.isWithTickets();
		containsDiscussion = event.isContainsDiscussion();
		hasRegistrationLink = event.isRegistrationLink();
		registrationLink = event.getRegistrationLink();
		hideNumbers = event.isHideNumbers();
		eventStatus = event.getStatus();

		// nodeName is only set when the event has a discussion; if the thread JSON fails to parse
		// it stays null.
		try {
			if(containsDiscussion){
				discussionThread = new JSONObject(event.getDiscussionThread());
				nodeName = discussionThread.optString("node_name");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Both arrays are parsed in one try block, so a parse failure in the occurrences string
		// also skips the tickets parse.
		try {
			occurrencesJSON = new JSONArray(event.getOccurrences());
			ticketsJSON = new JSONArray(event.getTickets());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.activity_event_details;
	}
	@Override
	public void GUI(Bundle savedInstanceState){
		super.GUI(savedInstanceState);
		rootAttachmentLayout = (LinearLayout) findViewById(R.id.events_attachment);
		eventTitleField = (FFTextView) findViewById(R.id.textField_event_name);
		eventAttendeesField = (FFTextView) findViewById(R.id.textView_event_attendees);
		eventInterestedField = (FFTextView) findViewById(R.id.textView_event_interested);
		eventNotInterestedField = (FFTextView) findViewById(R.id.textView_event_not_interested);
		eventDescriptionField = (FFTextView) findViewById(R.id.textView_event_description);
		rsvpField = (FFTextView) findViewById(R.id.textView_rsvp);
		rsvpBeforeField = (FFTextView) findViewById(R.id.textView_rsvp_before);
		ticketsPrice = (FFTextView) findViewById(R.id.textView_tickets_price);
		ticketsLabel = (FFTextView) findViewById(R.id.textView_tickets);
		eventUrlTextView = (FFTextView) findViewById(R.id.textView_event_link);
		eventPhoneTextView = (FFTextView) findViewById(R.id.textView_phone);
		headerImage = (HeaderImageView) findViewById(R.id.imageView_header);
		joinDiscussion = (RelativeLayout) findViewById(R.id.layout_joinDiscussion_event);
		footerWithDiscussion = (RelativeLayout) findViewById(R.id.footer);
		rsvpLayout = (LinearLayout) findViewById(R.id.layout_rsvp);
		rsvpBeforeLayout = (RelativeLayout) findViewById(R.id.layout_rsvp_before);
		registerButton = (LinearLayout) findViewById(R.id.register_button);
		rsvpCountLayout = (LinearLayout) findViewById(R.id.layout_rsvp_count);
		calendarFooter2 = (RelativeLayout) findViewById(R.id.layout_add_to_calendar2);
		calendarFooter = (RelativeLayout) findViewById(R.id.layout_add_to_calendar);
		calendarFooterTextView = (FFTextView) findViewById(R.id.textView_add_to_calendar);
		calendarFooterTextView2 = (FFTextView) findViewById(R.id.textView_add_to_calendar2);
		calendarFooterImageView = (ImageView) findViewById(R.id.imageView_event);
		calendarFooterImageView2 = (ImageView) findViewById(R.id.imageView_event2);
		interestedBtn = (FFTextView) findViewById(R.id.btn_interested);
		attendingBtn = (FFTextView) findViewById(R.id.btn_attending);
		deadlineTextView = (FFTextView) findViewById(R.id.textView_deadline);
		notInterestedBtn = (FFTextView) findViewById(R.id.btn_not_interested);
		occurrencesView = (RecyclerView)findViewById(R.id.listView_occurences);
		calendarSeparator = findViewById(R.id.calendar_separator);

		nbOccurrences = occurrencesJSON.length();

		toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
		// With a discussion, the footer that holds both the discussion and calendar buttons is
		// shown; without one, the standalone calendar footer and its separator are shown.
		if(containsDiscussion){
			footerWithDiscussion.setVisibility(View.VISIBLE);
			calendarFooter2.setVisibility(View.GONE);
			calendarSeparator.setVisibility(View.GONE);

		} else {
			footerWithDiscussion.setVisibility(View.GONE);
			calendarFooter2.setVisibility(View.VISIBLE);
			calendarSeparator.setVisibility(View.VISIBLE);
		}

		// An occurrence that fails to parse is skipped, so the list can be shorter than the JSON
		// array.
		for (int i = 0; i < nbOccurrences; i++) {
			try {
				occurrences.add(new EventOccurrence((JSONObject) occurrencesJSON.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		mLayoutManager = new LinearLayoutManager(this);
		occurrencesView.setLayoutManager(mLayoutManager);
		occurrencesAdapter = new OccurrencesAdapter(mContext, occurrences);
		occurrencesView.setAdapter(occurrencesAdapter);

		headerImage.setImageUrl(imageUrl);
		eventTitleField.setText(eventName);
		eventAttendeesField.setText(getString(R.string.v1_attending, attendees));
		eventInterestedField.setText(getString(R.string.v1_maybe, interested));
		eventNotInterestedField.setText(getString(R.string.v1_not_interested, notInterested));
		// rsvpBefore is in seconds and is turned into milliseconds for formatting; for example
		// 1,500,000,000 becomes 1,500,000,000,000 ms.
		rsvpBeforeField.setText(getString(R.string.before_v1, S.utils.getFormattedTimeString(Long.parseLong(rsvpBefore + "") * 1000L, "MMM dd, yyyy hh:mm a")));

		String formattedEventUrl = eventUrl;
		eventUrlTextView.setText(formattedEventUrl);
		eventPhoneTextView.setText(phoneNumber);
		if(eventUrl.equals(""))
			eventUrlTextView.setVisibility(View.GONE);
		if(phoneNumber.equals(""))
			eventPhoneTextView.setVisibility(View.GONE);
		eventDescriptionField.setText(eventDescription);

		// Each ticket appends one line to whatever text is already there, for example type "VIP",
		// currency "USD" and amount "50" add "- VIP USD 50" and a newline.
		nbTickets = ticketsJSON.length();
		for (int i = 0; i < nbTickets; i++) {
			try {
				JSONObject ticketsObject = (JSONObject) ticketsJSON.get(i);
				ticketsPrice.setText(ticketsPrice.getText().toString() + "- " + ticketsObject.optString("type") + " " + ticketsObject.optString("payment_currency") + " " + ticketsObject.optString("payment_amount") + "\n");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!isWithTickets){
			ticketsLabel.setVisibility(View.GONE);
			ticketsPrice.setVisibility(View.GONE);
		}

		joinDiscussion.setOnClickListener(this);
		calendarFooter2.setOnClickListener(this);
		calendarFooter.setOnClickListener(this);

		// reflect the user's current RSVP
		attendingBtn.setSelected(eventStatus.equals("yes"));
		interestedBtn.setSelected(eventStatus.equals("maybe"));
		notInterestedBtn.setSelected(eventStatus.equals("no"));

		// An event added in an earlier session is still in eventsIDs, so the footer starts in its
		// remove state.
		if(eventsIDs.containsKey(eventID)){
			showRemoveCalendar();
		}
		// Runs before the registration branch so that branch's visibility settings override the
		// RSVP ones.
		setUpRsvpLogic();
		// events with a registration link show the Register button instead of RSVP
		if(hasRegistrationLink){
			// A registration link replaces the whole RSVP block with a Register button that opens
			// the link in WebViewActivity.
			deadlineTextView.setVisibility(View.GONE);
			registerButton.setVisibility(View.VISIBLE);
			rsvpLayout.setVisibility(View.GONE);
			rsvpBeforeLayout.setVisibility(View.GONE);
			rsvpCountLayout.setVisibility(View.GONE);
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, WebViewActivity.class);
					mIntent.putExtra("TITLE", getString(R.string.register));
					mIntent.putExtra("LINK", registrationLink);
					startActivity(mIntent);
				}
			});
		}else if(hideNumbers){
			// hideNumbers only applies when there is no registration link, and it hides the counts
			// and deadline but leaves the RSVP buttons.
			registerButton.setVisibility(View.GONE);
			rsvpBeforeLayout.setVisibility(View.GONE);
			rsvpCountLayout.setVisibility(View.GONE);
		}

		// Attachment rows are added only for a non-null, non-empty list, so the attachment
		// container stays in its layout-defined state otherwise.
		if (event.getAttachments() != null && !event.getAttachments().isEmpty()){
			putAttachmentsInLayout(event.getAttachments());
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// save eventIDs
		if (eventsIDs != null) S.prefs.setEventsIDs(eventsIDs);
	}

	/**
	 * Sets visibility and dialog texts from the four combinations of allowRsvp and showRsvp.
	 */
	private void setUpRsvpLogic() {
		// Neither flag: all RSVP views are hidden and the calendar dialogs use the plain add and
		// remove wording.
		if (!allowRsvp && !showRsvp) {
			rsvpField.setVisibility(View.GONE);
			rsvpBeforeField.setVisibility(View.GONE);
			deadlineTextView.setVisibility(View.GONE);
			rsvpLayout.setVisibility(View.GONE);
			rsvpBeforeLayout.setVisibility(View.GONE);
			rsvpCountLayout.setVisibility(View.GONE);
			addToCalendarAlertText = getResources().getString(R.string.events__do_you_want_to_add);
			removeFromCalendarAlertText = getResources().getString(R.string.events__do_you_want_to_remove);
		} else if (!allowRsvp && showRsvp) {
			// show the deadline notice if the RSVP deadline has passed
			if (rsvpBefore * 1000L < System.currentTimeMillis()) {
				deadlineTextView.setVisibility(View.VISIBLE);
			}
		}else if (allowRsvp && !showRsvp) {
			// RSVP allowed but not shown: the views are hidden and the calendar dialogs use the
			// plain wording.
			addToCalendarAlertText = getResources().getString(R.string.events__do_you_want_to_add);
			removeFromCalendarAlertText = getResources().getString(R.string.events__do_you_want_to_remove);
			rsvpField.setVisibility(View.GONE);
			rsvpBeforeField.setVisibility(View.GONE);
			rsvpLayout.setVisibility(View.GONE);
			rsvpBeforeLayout.setVisibility(View.GONE);
			rsvpCountLayout.setVisibility(View.GONE);
		}else if (allowRsvp && showRsvp) {
			// The buttons only get listeners while the deadline is still ahead, so after it they
			// stay visible but taps do nothing; with rsvpBefore 1000 the deadline is 1,000,000 ms
			// after the epoch.
			if (rsvpBefore * 1000L > System.currentTimeMillis()) {
				attendingBtn.setOnClickListener(this);
				interestedBtn.setOnClickListener(this);
				notInterestedBtn.setOnClickListener(this);
			}
			// These texts make a yes, maybe or no RSVP offer a calendar change, and a calendar tap
			// offer an RSVP change.
			yesOrMaybeAlertText = getResources().getString(R.string.entity__ask_calendar_add);
			noAlertText = getResources().getString(R.string.entity__ask_calendar_remove);
			addToCalendarAlertText = getResources().getString(R.string.entity__ask_for_attend);
			removeFromCalendarAlertText = getResources().getString(R.string.entity__ask_stop_attending);
		}
	}

	/**
	 * Adds one clickable row per attachment to the attachment container, then shows the container.
	 */
	private void putAttachmentsInLayout(final ArrayList<Attachment> attachments) {
		for (int i = 0; i < attachments.size(); i++) {
			Attachment attachment = attachments.get(i);
			AttachmentRowView attachmentRowView = new AttachmentRowView(
				this, attachment.getAttachmentName(), attachment.getAttachmentType());
			// The row carries its list index so the shared click handler can look up the matching
			// attachment.
			attachmentRowView.setIndex(i);
			attachmentRowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Save item position in list to reuse it later when need to open attachment
					attachmentID = ((AttachmentRowView) v).getIndex();

					Attachment attachment = attachments.get(attachmentID);

					if (isPermissionsGranted()) {
						openAttachment(attachment);
					} else {
						// Without storage access the attachment is not opened here;
						// onPermissionsGranted opens the one at attachmentID later.
						requestPermissions(permissions);
					}
				}
			});
			rootAttachmentLayout.addView(attachmentRowView);
		}

		rootAttachmentLayout.setVisibility(View.VISIBLE);
	}

	private boolean isPermissionsGranted() {
		return RayPermissionsUtility.checkIfPermissionsGranted(getBaseContext(), permissions);
	}

	private void openAttachment(Attachment attachment) {
		new AttachmentHandler(this).openAttachment(getBaseContext(), attachment);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_add_to_calendar || id == R.id.layout_add_to_calendar2) {
			// Check if we need to make request for approving access to work with calendar
			if (Build.VERSION.SDK_INT >= 23) {
				// Devices running Android 6.0 (API 23) or later need a runtime grant; the result
				// comes back through REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS to
				// addEvent(false).
				int hasWriteCalendarPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
				if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR},
							REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS);
				} else {
					addEvent(false);
				}
			} else {
				// If this isn't marshmallow, just add the event
				addEvent(false);
			}
		} else if (id == R.id.btn_interested) {
			// Tapping the button that is already selected sends nothing, so the same status is
			// never sent twice in a row.
			if(!interestedBtn.isSelected()){
				sendRsvp("maybe", false);
			}
		} else if (id == R.id.btn_attending) {
			if(!attendingBtn.isSelected()){
				// Ticketed events go to the reservation screen instead of sending "yes"; its
				// result is handled in onActivityResult.
				if(isWithTickets){
					Intent mIntent = new Intent(this, ReserveTicketsActivity.class);
					mIntent.putExtra("event_id", eventID);
					mIntent.putExtra("title", eventName);
					mIntent.putExtra("tickets", ticketsJSON.toString());
					startActivityForResult(mIntent, REQUEST_CODE_RESERVE_TICKET);
				}else{
					sendRsvp("yes", false);
				}
			}
		} else if (id == R.id.btn_not_interested) {
			if(!notInterestedBtn.isSelected()){
				sendRsvp("no", false);
			}
		} else if (id == R.id.layout_joinDiscussion_event) {
			// nodeName comes from the discussion thread parsed in preGUI.
			App.joinDiscussion(activity, nodeName, mContext, false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The two write-calendar codes call addEvent without looking at grantResults; addEvent
		// checks WRITE_CALENDAR before each insert and returns without inserting if it is missing.
		switch (requestCode) {
			case REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS: {
				addEvent(false);
				break;
			}
			case REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS_FROM_ALERT: {
				addEvent(true);
				break;
			}
			case REQUEST_CODE_ASK_READ_CALENDAR_PERMISSIONS: {
				// Resumes the add after the read grant with fromAlert true, so the RSVP offer is
				// not shown again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					addEvent(true);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	/** Method which inserts calendar events to user's phone calendar, or removes them if already added **/
	private void addEvent(boolean fromAlert) {
		// Acts as a toggle: an event already in eventsIDs is removed and any other event is added.
		if(eventsIDs.containsKey(eventID)){
			// Event is in the calendar and user is attending: offer to change the RSVP to "no"
			if(removeFromCalendarAlertText.length()>0 && eventStatus.equals("yes") && !fromAlert){
				// The dialog does not block, so deleteEvent below runs whatever the user answers;
				// the dialog only changes the RSVP.
				showRsvpAlert(removeFromCalendarAlertText, "no");
			}
			// Event was added and User removes it
			deleteEvent(eventID);
		}else{		// Event wasn't added and User adds it
			// The "attend" offer only appears when the user is not yet attending, the call did not
			// come from a dialog, and the deadline is still ahead.
			if(addToCalendarAlertText.length()>0 && !eventStatus.equals("yes") && !fromAlert && rsvpBefore * 1000L > System.currentTimeMillis()){
				// User is not attending yet and RSVP is still open: offer to change the RSVP to "yes"
				showRsvpAlert(addToCalendarAlertText, "yes");
			}
			// Column 0 is the calendar id and column 1 the account name; queryCalendars reads them
			// by those positions.
			projection = new String[] {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME};
			if (Build.VERSION.SDK_INT >= 23) {
				int hasReadCalendarPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
				if (hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] {Manifest.permission.READ_CALENDAR},
							REQUEST_CODE_ASK_READ_CALENDAR_PERMISSIONS);
					// Stops here; the grant result re-enters addEvent(true) through
					// REQUEST_CODE_ASK_READ_CALENDAR_PERMISSIONS.
					return;
				} else {
					queryCalendars();
				}
			} else {
				queryCalendars();
			}
			cursor = null;
			ContentResolver cr = mContext.getContentResolver();
			ContentValues values;
			long start;
			long end;
			long seconds;
			int days;
			String recur;
			String duration;
			try {
				for(int i = 0; i < occurrences.size(); i++){
					values = new ContentValues();
					start = occurrences.get(i).getStartTime();
					end = occurrences.get(i).getEndTime();
					// Start and end are in seconds, because DTSTART below multiplies by 1000.
					seconds = end - start;
					// A multi-day occurrence becomes a daily repeating event with days+1
					// instances, each lasting the part left over after whole days.
					days = (int)(seconds/(24*60*60));
					JSONObject occurrenceLocation = new  JSONObject(occurrences.get(i).getLocation());
					locationName = occurrenceLocation.optString("location_name");
					recur = "FREQ=DAILY;COUNT="+(days+1);
					// Worked example: 90000 s gives days 1, COUNT=2, and since 90000 % 3600 is 0
					// the duration is PT1H; 5400 s gives days 0, COUNT=1 and, not being whole
					// hours, PT90M.
					duration = seconds % 3600 == 0 ? "PT"+(seconds/3600 - 24*days)+"H" : "PT"+(seconds/60 - 24*60*days)+"M";
					values.put( CalendarContract.Events.DTSTART, start*1000);
					values.put( CalendarContract.Events.DURATION, duration);
					values.put( CalendarContract.Events.RRULE, recur);
					// The occurrence title is used unless it is null, empty or the literal text
					// "null", in which case the event name is used.
					if (occurrences.get(i).getTitle() != null && !occurrences.get(i).getTitle().equals("") && !occurrences.get(i).getTitle().equals("null"))
						values.put(CalendarContract.Events.TITLE, occurrences.get(i).getTitle());
					else
						values.put(CalendarContract.Events.TITLE, eventName);
					values.put(CalendarContract.Events.DESCRIPTION, eventDescription);
					values.put(CalendarContract.Events.CALENDAR_ID, calIds[0]);
					values.put(CalendarContract.Events.EVENT_LOCATION, locationName);
					values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
					// Checked before each insert; returning here skips the success toast and the
					// eventsIDs update.
					int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					mInsert = cr.insert(CalendarContract.Events.CONTENT_URI, values);
					// The provider returns the new row's URI, whose last path segment is its
					// numeric id.
					long eventID = Long.parseLong(mInsert.getLastPathSegment());
					occurrencesIDs.add(eventID);
				}
				Toast.makeText(mContext, getResources().getString(R.string.event_added_successfully), Toast.LENGTH_SHORT).show();
				// put ID of current event and ArrayList of ids of all added occurrences
				eventsIDs.put(eventID, occurrencesIDs);
				// The footer switches to remove only after every occurrence was inserted without
				// an exception.
				showRemoveCalendar();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.an_error_has_occurred, Toast.LENGTH_SHORT).show();
				Log.i(TAG, e.getMessage());
			}
		}
	}

	/** method used to show alerts for Yes, No, Maybe rsvp responses **/
	private void showRsvpAlert(String text, final String status) {
		// Asks whether to change the RSVP; "yes" sends it with fromAlert true so the success
		// handler does not offer the calendar dialog in return.
		AlertDialog.Builder builder = null;
		// On API 21 and later the device-default light alert theme is applied.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		}
		else {
			builder = new AlertDialog.Builder(mContext);
		}
		builder.setMessage(text)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendRsvp(status, true);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog alert = builder.create();
		// Removes the title bar, so only the message, buttons and icon show.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}
	/** method used to show calendar actions Add/Remove **/
	private void showCalendarAlert(String text, final String status) {
		// Asks whether to add or remove the calendar entries; status is "add" or "remove" and any
		// other value makes "yes" do nothing.
		AlertDialog.Builder builder = null;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		}
		else {
			builder = new AlertDialog.Builder(mContext);
		}
		builder.setMessage(text)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(status.equals("add")){
							// fromAlert true keeps addEvent from showing the RSVP offer on top of
							// this dialog.
							addEventToCalendar(true);
						}else if(status.equals("remove")){
							deleteEvent(eventID);
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}


	/**
	 * Same permission gate as onClick, but the request code carries fromAlert so the grant result
	 * resumes with the same flag.
	 */
	private void addEventToCalendar(boolean fromAlert) {
		if (Build.VERSION.SDK_INT >= 23) {
			int hasWriteCalendarPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
			if (hasWriteCalendarPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR},
						fromAlert ? REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS_FROM_ALERT : REQUEST_CODE_ASK_WRITE_CALENDAR_PERMISSIONS);
			} else {
				addEvent(fromAlert);
			}
		} else {
			// If this isn't marshmallow, just add the event
			addEvent(fromAlert);
		}
	}


	/**
	 * Both footer variants are updated because which one is visible depends on containsDiscussion.
	 */
	private void showRemoveCalendar(){
		calendarFooterTextView.setText( getResources().getString(R.string.remove_from_calendar));
		calendarFooterTextView2.setText( getResources().getString(R.string.remove_from_calendar));

		calendarFooterTextView.setTextColor( getResources().getColor(R.color.color_F84F50) );
		calendarFooterTextView2.setTextColor( getResources().getColor(R.color.color_F84F50) );

		calendarFooterImageView.setVisibility(View.GONE);
		calendarFooterImageView2.setVisibility(View.GONE);
	}
	private void showAddToCalendar(){
		calendarFooterTextView.setText( getResources().getString(R.string.add_to_calendar) );
		calendarFooterTextView2.setText( getResources().getString(R.string.add_to_calendar) );

		calendarFooterTextView.setTextColor( getResources().getColor(R.color.color_app));
		calendarFooterTextView2.setTextColor( getResources().getColor(R.color.color_app));

		calendarFooterImageView.setVisibility(View.VISIBLE);
		calendarFooterImageView2.setVisibility(View.VISIBLE);
	}
	/*** method used to delete all event occurrences from user's phone calendar ***/
	private void deleteEvent(String eventID){
		long eventId;
		//if event was added before we need to remove it!
		if(eventsIDs.containsKey(eventID)){
			ArrayList<Long> eventIDs = eventsIDs.get(eventID);
			for (int i = 0; i < eventIDs.size(); i++){
				eventId = eventIDs.get(i);
				Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
				// Each stored row id is deleted through the Events URI with that id appended.
				getContentResolver().delete(deleteUri, null, null);
			}
			Toast.makeText(mContext, getResources().getString(R.string.event_removed_successfully) , Toast.LENGTH_LONG).show();
			eventsIDs.remove(eventID);
			// Saved right away, while additions are only saved to prefs in onPause.
			S.prefs.setEventsIDs(eventsIDs);
			showAddToCalendar();
		}
	}

	/**
	 * Fills calIds from every calendar the provider returns; without read access, or if no
	 * calendars are returned, calIds keeps its previous value.
	 */
	private void queryCalendars() {
		int hasReadCalendarPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
		if (hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		cursor = mContext.getContentResolver().query(
				CalendarContract.Calendars.CONTENT_URI, // target URI
						projection, // columns to query
						null, // selection clause
						null, // selection clause args
						null //sort
		);
		if (cursor.moveToFirst())
		{
			// Array sizes come from the cursor count, and each pass reads the current row and then
			// advances.
			final String[] calNames = new String[cursor.getCount()];
			calIds = new int[cursor.getCount()];
			for (int i = 0; i < calNames.length; i++)
			{
				calIds[i] = cursor.getInt(0);
				calNames[i] = cursor.getString(1);
				cursor.moveToNext();
			}
		}
	}

	/**
	 * Sends the status to the server for the active domain; the UI, counts and eventStatus change
	 * only in the success callback.
	 */
	private void sendRsvp(final String status, final boolean fromAlert){
		Petition.eventRsvp(
				mContext,
				DomainManager.getActiveDomainId(),
				eventID,
				status,
				"-1"
		)
		.setPetitionListener(new PetitionListener(this) {
			@Override
			public void onSuccessful(Object result, boolean cache) {
				BaseHandler handler = (BaseHandler)result;
				try {
					// The response's data object is parsed as an Event only to read the new
					// counts.
					Event event = new Event(handler.response.getJSONObject("data"));
					attendees = event.getAttendees();
					interested = event.getInterested();
					notInterested = event.getNotInterested();
					// Exactly one button ends up selected; any status other than "maybe" or "no"
					// is treated as "yes".
					if(status.equalsIgnoreCase("maybe")){
						interestedBtn.setSelected(true);
						notInterestedBtn.setSelected(false);
						attendingBtn.setSelected(false);
					}else if(status.equalsIgnoreCase("no")){
						notInterestedBtn.setSelected(true);
						interestedBtn.setSelected(false);
						attendingBtn.setSelected(false);
					}else{//yes
						attendingBtn.setSelected(true);
						interestedBtn.setSelected(false);
						notInterestedBtn.setSelected(false);
					}
					// Local broadcast carrying the new status and counts so other screens of the
					// app can update their copy of this event.
					Intent intent = new Intent("mobi.ixtevan.foochat.action.ACTION_RSVP");
					intent.putExtra("status", status);
					intent.putExtra("event_id", eventID);
					intent.putExtra("result_attendees", attendees);
					intent.putExtra("result_interested", interested);
					intent.putExtra("result_not_interested", notInterested);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					updateStatusText();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// After a successful RSVP, yes or maybe offers to add the event if it is not in
				// the calendar, and no offers to remove it if it is; nothing is offered when the
				// RSVP came from a dialog.
				if ((status.equals("yes") || status.equals("maybe")) && yesOrMaybeAlertText.length() > 0 && !fromAlert && !eventsIDs.containsKey(eventID)) {
					showCalendarAlert(yesOrMaybeAlertText, "add");
				}else if(status.equals("no") && noAlertText.length() > 0 && eventsIDs.containsKey(eventID) && !fromAlert && eventsIDs.containsKey(eventID)){
					showCalendarAlert(noAlertText, "remove");
				}

				// Set after the dialog checks and even when the response JSON failed to parse, so
				// later calendar taps see the new status.
				eventStatus = status;
			}
		})
		.run();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful reservation counts as attending; missing count extras fall back to 0.
		if (requestCode == REQUEST_CODE_RESERVE_TICKET && resultCode == RESULT_OK) {
			attendees = data.getIntExtra("result_attendees", 0);
			interested = data.getIntExtra("result_interested", 0);
			notInterested = data.getIntExtra("result_not_interested", 0);
			attendingBtn.setSelected(true);
			interestedBtn.setSelected(false);
			notInterestedBtn.setSelected(false);
			updateStatusText();
		}
	}

	private void updateStatusText(){
		// Refreshes the three count labels from the fields updated by sendRsvp or
		// onActivityResult.
		eventAttendeesField.setText(getString(R.string.v1_attending, attendees+""));
		eventInterestedField.setText(getString(R.string.v1_maybe, interested+""));
		eventNotInterestedField.setText(getString(R.string.v1_not_interested, notInterested+""));
	}
	@Override
	public void downloading() {
		showLoader();
	}
	@Override
	public void doneDownloading() {
		hideLoader();
	}

	@Override
	public void onPermissionsGranted() {
		super.onPermissionsGranted();

		// Opens the attachment tapped before the grant, guarded so an index of -1 or one past the
		// list end opens nothing.
		ArrayList<Attachment> attachments = event.getAttachments();

		if (attachments.size() > attachmentID &&
				attachmentID != -1) {

			Attachment attachment = attachments.get(attachmentID);

			if (attachment != null) {
				openAttachment(attachment);
			}
		}
	}

	@Override
	public void onPermissionsDenied(List<RayDeniedPermission> permissions) {
		super.onPermissionsDenied(permissions);

		// The denial toast names the app through App.appName.
		Toast.makeText(mContext, getString(R.string.permission__to_save_files, App.appName), Toast.LENGTH_LONG).show();
	}

	@Override
	public String getGANAme() {
		return "Event Details";
	}

}
