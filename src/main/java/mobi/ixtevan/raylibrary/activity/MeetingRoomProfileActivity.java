/*
 * Shows one meeting room and lets the user book it, or view, edit or cancel an existing booking of
 * it. When the intent carries a "booking" extra, preGUI copies the room and booking data into
 * fields and the screen opens read-only with a status badge. With no booking, status stays empty,
 * isEditMode is true and the booking form is shown. The user picks a date, which fetches that
 * day's free intervals into a horizontal list; the chosen intervals set startTime and endTime in
 * seconds. Amenities, option and type are picked in SelectOptionsActivity, and the server's
 * booking result is written back into the cached upcoming-bookings list in S.prefs.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.IntervalTimeAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.RoomAvailabilityTimeHandler;
import mobi.ixtevan.raylibrary.comm.handlers.RoomOptionsHandler;
import mobi.ixtevan.raylibrary.fragment.DatePickerFragment;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.MeetingRoom;
import mobi.ixtevan.raylibrary.object.RoomIntervalTime;
import mobi.ixtevan.raylibrary.object.RoomOption;
import mobi.ixtevan.raylibrary.utils.PaddingItemDecoration;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

import org.json.JSONException;

/**
 * Implements View.OnClickListener so a single onClick can dispatch every button and picker field
 * by view id.
 */
public class MeetingRoomProfileActivity extends RayBaseActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell apart the three SelectOptionsActivity launches:
     * amenities, options and types.
     */
    private static final int REQUEST_CODE_AMENITIES_RESULT = 83;
    private static final int REQUEST_CODE_OPTIONS_RESULT = 84;
    private static final int REQUEST_CODE_TYPES_RESULT = 85;

    private int roomID;
    private String name, location;
    private String imageUrl;
    private int capacity;
    private String amenities;
    private String meetingTitle;
    /**
     * Starts empty so that, with no booking extra, isEditMode becomes true and none of the status
     * branches in setUpGui match.
     */
    private String status = "";
    private String rejectionReason = "";
    private int bookingID;
    /**
     * True only for a pending or approved booking that was not opened from history; it decides
     * whether the edit and cancel controls appear.
     */
    private boolean isEditable = false;
    private ArrayList<RoomOption> selectedAmenities;
    /**
     * Ids of the chosen amenities, kept as strings because that is how they are sent to the server
     * and compared in the pickers.
     */
    private ArrayList<String> portableAmenitiesIDs = new ArrayList<>();
    /**
     * Booking bounds in Unix seconds; 0 means no time chosen yet, which checkRequiredFields
     * rejects.
     */
    private long startTime, endTime;
    private RecyclerView intervalTimesRecyclerView;
    private ArrayList<RoomOption> availableAmenities = new ArrayList<>();
    private ArrayList<RoomIntervalTime> intervalTimes = new ArrayList<>();
    /**
     * The interval selection last applied by setTime; it is compared with the adapter's current
     * selection to detect a change.
     */
    private ArrayList<RoomIntervalTime> intervalTimesSelected;
    private IntervalTimeAdapter intervalTimeAdapter;
    private String comments;
    private ArrayList<RoomOption> bookedAmenities = new ArrayList<>();
    private JSONArray bookedAmenitiesJSON;
    private Booking booking;
    private ArrayList<RoomOption> optionsList, typesList;
    /**
     * -1 means no option or type has been chosen; setUpGui and checkRequiredFields rely on this
     * sentinel.
     */
    private int optionID = -1, typeID = -1;
    private String date;
    private boolean isHistory;
    /**
     * Set when the user presses an edit button, so the book button then saves changes to the
     * existing booking instead of creating a new one.
     */
    private boolean isEditing;
    /**
     * True when no status was loaded, meaning a new booking rather than an existing one.
     */
    private boolean isEditMode;
    private boolean showAmenities;
    private LinearLayout editDetailsLayout, fromToDateLayout, fromToDateValueLayout, editAndAddBookingLayout;
    private RelativeLayout detailsLayout;
    private FFButton editBookingButton, bookButton, cancelBookingButton;
    private AppCompatEditText
            meetingTitleField,
            optionsField,
            typesField,
            commentsField;
    public AppCompatEditText addAmenitiesField;
    private FFTextView nameField,
            locationField,
            capacityField,
            amenitiesField,
            approvedStatusField,
            rejectionReasonField,
            bookingTitleField,
            dateField,
            dateTextView,
            dateValueTextView,
            startHourTextView,
            endHourTextView,
            optionsLabel,
            typesLabel,
            editButton,
            addToCalendarButton,
            bookingOptionField,
            bookedAmenitiesField,
            bookingCommentsField,
            bookingTypeField,
            addedAmenitiesLabel,
            bookingTypeLabel,
            bookingOptionLabel,
            commentsLabel;
    private View dateSeparator;
    private TextView selectTimeTextView, availableTimeTextView, filterAmenitiesTextView;
    private ImageView amenitiesImage;
    private FFTextView textViewDateMandatory, textViewTitleMandatory;
    DatePickerFragment datePickerFragment;
    private RayImageView profileImage;

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("room_booking"), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_meeting_room_profile;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // All room and booking state is filled only from this extra; without it the fields keep
        // their defaults.
        if (getIntent().hasExtra("booking")) {
            booking = (Booking) getIntent().getSerializableExtra("booking");
            showAmenities = getIntent().getBooleanExtra("is_amenities", false);
            isHistory = getIntent().getBooleanExtra("is_history", false);
            MeetingRoom room = booking.getRoom();
            roomID = booking.getRoomID();
            startTime = booking.getStartTime();
            endTime = booking.getEndTime();
            imageUrl = room.getImageUrl();
            name = room.getName();
            location = room.getLocation();
            capacity = room.getCapacity();
            amenities = room.getFixedAmenitiesNames();
            // Copied into this activity's own lists so that later clear and add calls do not act
            // on the booking object's lists.
            availableAmenities.addAll(booking.getAvailableAmenities());
            bookedAmenities.addAll(booking.getBookedAmenities());
            optionsList = room.getOptionsList();
            typesList = room.getTypesList();
            status = booking.getStatus();
            // Example: status "Approved" with isHistory false gives true; status "rejected", or
            // any status opened from history, gives false.
            isEditable = (status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("approved"))
                    && !isHistory;
            rejectionReason = booking.getRejectionReason();
            bookingID = booking.getId();
        }

        // Depends on status still being "" when no booking extra was given.
        isEditMode = status.equals("");

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // Views must be bound first, because every later step reads or hides them.
        setUpViews();
        checkToShowOptions();
        setUpGui();
        createDatePicker();
        // If the booking already has times, this shows them read-only; otherwise it shows the
        // interval picker and makes the date field clickable.
        checkIfStartAndEndTimeAvailable();
        // Editable bookings skip this first fetch; other screens load today's free intervals,
        // passing the current time in seconds.
        if (!isEditable)
            getAvailableTimes(System.currentTimeMillis() / 1000);
        checkToShowAmenities();
        editButton.setOnClickListener(this);
        editBookingButton.setOnClickListener(this);
        bookButton.setOnClickListener(this);
        cancelBookingButton.setOnClickListener(this);
        addAmenitiesField.setOnClickListener(this);
        optionsField.setOnClickListener(this);
        typesField.setOnClickListener(this);
        addToCalendarButton.setOnClickListener(this);
        // The watcher is added after setUpGui and checkIfStartAndEndTimeAvailable have set the
        // date text, so those calls do not trigger a fetch; only a later date pick does.
        dateField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The picker's timestamp is divided by 1000 here, the same conversion used for
                // System.currentTimeMillis() above.
                getAvailableTimes(datePickerFragment.getTimeStamp() / 1000);
            }
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // For an editable booking the app name decides the layout: "RAY FOR WORKPLACES" gets the
        // combined edit-and-add layout, and other apps get a single edit button.
        if (isEditable) {
            if (!App.appName.equals("RAY FOR WORKPLACES")) {
                editAndAddBookingLayout.setVisibility(View.GONE);
                editBookingButton.setVisibility(View.VISIBLE);
            } else {
                editBookingButton.setVisibility(View.GONE);
                editAndAddBookingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides sections that have nothing to show: the fixed-amenities row when the names string is
     * empty, and the options and types inputs when their lists are null or empty. Add-amenities is
     * hidden unless the intent's is_amenities flag was set.
     */
    private void checkToShowOptions() {
        if (amenities.equals("")) {
            amenitiesField.setVisibility(View.GONE);
            amenitiesImage.setVisibility(View.GONE);
        }
        if (typesList == null || typesList.size() == 0) {
            typesLabel.setVisibility(View.GONE);
            typesField.setVisibility(View.GONE);
        }
        if (optionsList == null || optionsList.size() == 0) {
            optionsLabel.setVisibility(View.GONE);
            optionsField.setVisibility(View.GONE);
        }

        if (!showAmenities){
            addAmenitiesField.setVisibility(View.GONE);
            filterAmenitiesTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Both bounds must be non-zero to count as a stored time. Seconds are multiplied by 1000 for
     * the formatter, so startTime 1700000000 is formatted as 1700000000000 ms.
     */
    private void checkIfStartAndEndTimeAvailable() {

        if (startTime != 0 && endTime != 0) {
            dateField.setText(S.utils.getFormattedTimeString(startTime * 1000, "MMM d,yyyy"));
            startHourTextView.setText(S.utils.getFormattedTimeString(startTime * 1000, "h:mm a"));
            endHourTextView.setText(S.utils.getFormattedTimeString(endTime * 1000, "h:mm a"));
            fromToDateLayout.setVisibility(View.VISIBLE);
            fromToDateValueLayout.setVisibility(View.VISIBLE);
            selectTimeTextView.setVisibility(View.GONE);
            intervalTimesRecyclerView.setVisibility(View.GONE);
            dateSeparator.setVisibility(View.GONE);
        } else {
            fromToDateLayout.setVisibility(View.GONE);
            fromToDateValueLayout.setVisibility(View.GONE);
            selectTimeTextView.setVisibility(View.VISIBLE);
            dateSeparator.setVisibility(View.VISIBLE);
            intervalTimesRecyclerView.setVisibility(View.VISIBLE);
            // The date field is clickable only here, when no time is stored yet, so existing
            // bookings cannot change their date.
            dateField.setOnClickListener(this);
        }

    }

    /**
     * Rebuilds the adapter from the current intervalTimes each time new availability arrives,
     * which also drops any previous selection.
     */
    private void setTimeRecyclerView() {
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(MeetingRoomProfileActivity.this, LinearLayoutManager.HORIZONTAL, false);
        intervalTimesRecyclerView.setLayoutManager(horizontalLayoutManager);
        intervalTimeAdapter = new IntervalTimeAdapter(mContext, intervalTimes);
        intervalTimesRecyclerView.setAdapter(intervalTimeAdapter);
        intervalTimesRecyclerView.addItemDecoration(new PaddingItemDecoration(S.utils.dipToPixels(mContext, 8)));
        // When the tapped interval is the last visible one, the list scrolls so the item after the
        // first fully visible one sits 30 px from the start, which brings the next interval into
        // view.
        intervalTimeAdapter.setOnTimeSetListener(position -> {
            if (horizontalLayoutManager.findLastVisibleItemPosition() == position) {
                horizontalLayoutManager.scrollToPositionWithOffset(horizontalLayoutManager.findFirstCompletelyVisibleItemPosition() + 1, 30);
            }
        });
        // An empty result shows the "no available time" text instead of an empty list.
        if (intervalTimes.size() == 0)
            availableTimeTextView.setVisibility(View.VISIBLE);
        else
            availableTimeTextView.setVisibility(View.GONE);

    }

    private void getAvailableTimes(Long timeStamp) {

        // The device's time zone id is sent so the server can compute the day's intervals in local
        // time.
        TimeZone timezone = TimeZone.getDefault();
        String timezoneID = timezone.getID();

        Petition.getRoomAvailabilityTime(mContext,
                DomainManager.getActiveDomainId(),
                roomID,
                timeStamp,
                timezoneID)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object response, boolean isCache) {
                        RoomAvailabilityTimeHandler time = (RoomAvailabilityTimeHandler) response;
                        // Replaces the list reference instead of adding to it, and
                        // setTimeRecyclerView then builds a fresh adapter over the new list.
                        intervalTimes = time.getIntervalTimeArray();
                        setTimeRecyclerView();
                    }
                })
                .run();

    }

    private void setUpGui() {
        nameField.setText(name);
        locationField.setText(location);
        // Concatenating with "" turns the int into text; passing an int alone would be taken as a
        // resource id.
        capacityField.setText(capacity + "");
        amenitiesField.setText(amenities);
        dateField.setText(date);
        profileImage.setImageUrl(imageUrl);
        if (!rejectionReason.equals("")) {
            rejectionReasonField.setVisibility(View.VISIBLE);
            rejectionReasonField.setText(rejectionReason);
        }


        // A new booking opens straight in the form; an existing one shows its read-only details,
        // with editing offered only when isEditable.
        if (isEditMode) {
            showEditFields();
        } else {
            hideEditFields(isEditable);
        }


        // Each status is matched case-insensitively against the localized strings and replaced by
        // the localized form, so "PENDING" from the server displays as the app's own pending text
        // with its color.
        if (status.equalsIgnoreCase(getString(R.string.pending))) {
            status = getString(R.string.pending);
            approvedStatusField.setBackgroundColor(getResources().getColor(R.color.color_f5a623));
        } else if (status.equalsIgnoreCase(getString(R.string.rejected))) {
            status = getString(R.string.rejected);
            approvedStatusField.setBackgroundColor(getResources().getColor(R.color.color_F84F50));
            rejectionReasonField.setVisibility(View.VISIBLE);
        } else if (status.equalsIgnoreCase(getString(R.string.canceled))) {
            status = getString(R.string.canceled);
            approvedStatusField.setBackgroundColor(getResources().getColor(R.color.color_929292));
        } else if (status.equalsIgnoreCase(getString(R.string.approved))) {
            status = getString(R.string.approved);
            approvedStatusField.setBackgroundColor(getResources().getColor(R.color.color_6BC048));
        }
        // An empty status leaves the badge text unchanged, which covers the new-booking case.
        if (!status.equals("")) {
            approvedStatusField.setText(status.toUpperCase());
        }

        if (booking != null) {
            // Seeds the selected ids from the booked amenities, so the amenity picker and
            // editBooking start from the current selection.
            for (RoomOption amenity : bookedAmenities) {
                portableAmenitiesIDs.add(amenity.getId() + "");
            }

            bookedAmenitiesField.setText("");
            // Builds a list like " Projector, Whiteboard," one item at a time, then the block
            // below drops the trailing comma to give " Projector, Whiteboard".
            for (int i = 0; i < bookedAmenities.size(); i++) {
                bookedAmenitiesField.setText(bookedAmenitiesField.getText().toString() + " " + bookedAmenities.get(i).getName() + ",");

            }
            // The check is done before the comma is stripped; trim makes a text of spaces count as
            // empty.
            if (bookedAmenitiesField.getText().toString().trim().equals("")) {
                bookedAmenitiesField.setVisibility(View.GONE);
                addedAmenitiesLabel.setVisibility(View.GONE);
            }
            if (bookedAmenitiesField.getText().toString().length() > 0) {
                bookedAmenitiesField.setText(bookedAmenitiesField.getText().toString().substring(0, bookedAmenitiesField.getText().toString().length() - 1));
            }


            if (!booking.getComments().equals("")) {
                bookingCommentsField.setText(booking.getComments());
            } else {
                bookingCommentsField.setVisibility(View.GONE);
                commentsLabel.setVisibility(View.GONE);
            }
            bookingTitleField.setText(booking.getTitle());

            if (booking.getType() != null) {
                String typeName = booking.getType().getName();
                if (!typeName.trim().equals("")) {
                    bookingTypeField.setText(typeName);
                } else {
                    bookingTypeField.setVisibility(View.GONE);
                    bookingTypeLabel.setVisibility(View.GONE);
                }
            } else {
                bookingTypeField.setVisibility(View.GONE);
                bookingTypeLabel.setVisibility(View.GONE);
            }

            // The date line is built from the room's booking start and end times, not from
            // startTime and endTime, which only decide whether it is shown. Example output: "Mon 6
            // - May - 2024 | 9:00 AM to 10:00 AM".
            if (startTime != 0 && endTime != 0) {
                dateValueTextView.setText(String.format("%s | %s %s %s",
                        S.utils.getFormattedTimeString(booking.getRoom().getBookingStartTime() * 1000, "EEE d - MMM - yyyy"),
                        S.utils.getFormattedTimeString(booking.getRoom().getBookingStartTime() * 1000, "h:mm a"),
                        getResources().getString(R.string.to),
                        S.utils.getFormattedTimeString(booking.getRoom().getBookingEndTime() * 1000, "h:mm a")));
            }

            if (booking.getOption() != null) {
                String optionName = booking.getOption().getName();
                if (!optionName.trim().equals("")) {
                    bookingOptionField.setText(optionName);
                } else {
                    bookingOptionField.setVisibility(View.GONE);
                    bookingOptionLabel.setVisibility(View.GONE);

                }
            } else {
                bookingOptionField.setVisibility(View.GONE);
                bookingOptionLabel.setVisibility(View.GONE);
            }

            // Keeping the booking's type and option ids means the asterisks below are not added
            // and the pickers preselect the current values.
            if (booking.getType() != null) {
                typeID = booking.getType().getId();
            }

            if (booking.getOption() != null) {
                optionID = booking.getOption().getId();
            }


        }


        // Unlike checkToShowOptions, these checks call size() directly, so both lists must be
        // non-null here.
        if (optionsList.size() == 0) {
            optionsField.setVisibility(View.GONE);
            optionsLabel.setVisibility(View.GONE);
        }
        if (typesList.size() == 0) {
            typesField.setVisibility(View.GONE);
            typesLabel.setVisibility(View.GONE);
        }

        // Marks a field as required only while it has choices and nothing is chosen yet.
        if (optionsList.size() > 0 && optionID == -1) {
            optionsLabel.setText(String.format("%s*", optionsLabel.getText()));
        }

        if (typesList.size() > 0 && typeID == -1) {
            typesLabel.setText(String.format("%s*", typesLabel.getText()));
        }
        selectTimeTextView.setText(String.format("%s*", selectTimeTextView.getText()));


    }

    /**
     * The book button and edit form are always hidden here; the edit-and-add row is shown only
     * when the booking may be edited.
     */
    private void hideEditFields(boolean isEditable) {
        detailsLayout.setVisibility(View.VISIBLE);
        approvedStatusField.setVisibility(View.VISIBLE);
        editAndAddBookingLayout.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        bookButton.setVisibility(View.GONE);
        editDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the read-only values into the inputs so editing starts from the booking as shown. The
     * amenities text keeps the leading space and comma separators built in setUpGui.
     */
    private void showEditFields() {
        detailsLayout.setVisibility(View.GONE);
        approvedStatusField.setVisibility(View.GONE);
        editAndAddBookingLayout.setVisibility(View.GONE);
        bookButton.setVisibility(View.VISIBLE);
        editDetailsLayout.setVisibility(View.VISIBLE);
        meetingTitleField.setText(bookingTitleField.getText().toString());
        typesField.setText(bookingTypeField.getText().toString());
        optionsField.setText(bookingOptionField.getText().toString());
        addAmenitiesField.setText(bookedAmenitiesField.getText().toString());
        commentsField.setText(bookingCommentsField.getText().toString());
    }

    /**
     * Binds every view once; later methods assume these fields are non-null. The date and title
     * labels get a trailing asterisk to mark them as required.
     */
    private void setUpViews() {
        textViewDateMandatory = findViewById(R.id.textView_date_mandatory);
        String mandatoryDateTxt = getString(R.string.date) + "*";
        textViewDateMandatory.setText(mandatoryDateTxt);
        textViewTitleMandatory = findViewById(R.id.textView_title_mandatory);
        String mandatoryTxt = getString(R.string.title) + "*";
        textViewTitleMandatory.setText(mandatoryTxt);
        profileImage = (RayImageView) findViewById(R.id.imageView_header);
        nameField = (FFTextView) findViewById(R.id.textView_title);
        locationField = (FFTextView) findViewById(R.id.textView_location);
        capacityField = (FFTextView) findViewById(R.id.textView_capacity);
        amenitiesField = (FFTextView) findViewById(R.id.textView_amenities);
        amenitiesImage = (ImageView) findViewById(R.id.image_amenities);
        dateField = (FFTextView) findViewById(R.id.textView_date);

        startHourTextView = (FFTextView) findViewById(R.id.textView_starting_hr);
        endHourTextView = (FFTextView) findViewById(R.id.textView_ending_hr);
        approvedStatusField = (FFTextView) findViewById(R.id.textView_approved_status);
        rejectionReasonField = (FFTextView) findViewById(R.id.textView_rejection_reason);

        bookingTitleField = (FFTextView) findViewById(R.id.textView_booking_title);
        dateTextView = (FFTextView) findViewById(R.id.textView_booking_date_label);
        dateValueTextView = (FFTextView) findViewById(R.id.textView_booking_date);
        bookingTypeField = (FFTextView) findViewById(R.id.textView_booking_type);
        bookingOptionField = (FFTextView) findViewById(R.id.textView_booking_option);
        bookedAmenitiesField = (FFTextView) findViewById(R.id.textView_booking_amenities);
        bookingCommentsField = (FFTextView) findViewById(R.id.textView_booking_comments);
        optionsLabel = (FFTextView) findViewById(R.id.textView_options);
        typesLabel = (FFTextView) findViewById(R.id.textView_type);
        bookingTypeLabel = (FFTextView) findViewById(R.id.textView_booking_type_label);
        bookingOptionLabel = (FFTextView) findViewById(R.id.textView_booking_option_label);
        addedAmenitiesLabel = (FFTextView) findViewById(R.id.textView_added_amenities);
        commentsLabel = (FFTextView) findViewById(R.id.textView_comments);

        editButton = (FFTextView) findViewById(R.id.btn_edit_booking);
        editBookingButton = (FFButton) findViewById(R.id.button_edit_booking);
        addToCalendarButton = (FFTextView) findViewById(R.id.btn_add_to_calendar);
        bookButton = (FFButton) findViewById(R.id.btn_book_room);
        cancelBookingButton = (FFButton) findViewById(R.id.button_cancel_booking);

        meetingTitleField = (AppCompatEditText) findViewById(R.id.editText_meeting_title);
        addAmenitiesField = (AppCompatEditText) findViewById(R.id.editText_select_amenities);
        optionsField = (AppCompatEditText) findViewById(R.id.editText_options);
        typesField = (AppCompatEditText) findViewById(R.id.editText_type);
        commentsField = (AppCompatEditText) findViewById(R.id.editText_add_comments);

        detailsLayout = (RelativeLayout) findViewById(R.id.layout_meeting_details);
        editDetailsLayout = (LinearLayout) findViewById(R.id.layout_edit_details);
        fromToDateLayout = (LinearLayout) findViewById(R.id.layout_from_to_date);
        fromToDateValueLayout = (LinearLayout) findViewById(R.id.layout_from_to_date_value);
        intervalTimesRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_time);
        selectTimeTextView = (TextView) findViewById(R.id.textView_select_time);
        filterAmenitiesTextView = (TextView) findViewById(R.id.textView_filter_amenities);
        availableTimeTextView = (TextView) findViewById(R.id.textView_available_time);
        dateSeparator = findViewById(R.id.first_separator);
        editAndAddBookingLayout = (LinearLayout) findViewById(R.id.edit_and_add_booking_layout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_book_room) {
            // In edit mode only the id, comments, amenities, title, option and type are sent; the
            // time is not changed.
            if (isEditing) {
                editBooking(booking.getId(), commentsField.getText().toString(), portableAmenitiesIDs,
                        meetingTitleField.getText().toString(), optionID, typeID);
            } else {
                meetingTitle = meetingTitleField.getText().toString();
                comments = commentsField.getText().toString();
                // setTime must run before bookRoom so that startTime and endTime reflect the
                // intervals currently selected in the list.
                setTime();
                bookRoom(roomID, startTime, endTime, portableAmenitiesIDs, meetingTitle, comments, optionID, typeID);
            }

        } else if (id == R.id.btn_edit_booking || id == R.id.button_edit_booking) {
            showEditFields();
            isEditing = true;
            bookButton.setText(getResources().getString(R.string.save_changes));
            cancelBookingButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.button_cancel_booking) {
            deleteBooking(bookingID);
        } else if (id == R.id.editText_select_amenities) {
            // Applying the time first clears availableAmenities if the slot changed, so the branch
            // below refetches amenities for the new time.
            setTime();
            if (availableAmenities.size() == 0) {
                if (startTime != 0 && endTime != 0)
                    getAvailableAmenities();
                else
                    Toast.makeText(mContext, R.string.time_field_is_required, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(mContext, SelectOptionsActivity.class);
                // Marks each available amenity as selected when its id is among the chosen ids, so
                // the picker opens with the current choice ticked.
                for (int i = 0; i < availableAmenities.size(); i++) {
                    if (portableAmenitiesIDs.contains(availableAmenities.get(i).getId() + ""))
                        availableAmenities.get(i).setSelected(true);
                    else
                        availableAmenities.get(i).setSelected(false);
                }
                intent.putExtra("amenities", availableAmenities);
                startActivityForResult(intent, REQUEST_CODE_AMENITIES_RESULT);
            }
        } else if (id == R.id.editText_options) {
            Intent intent = new Intent(mContext, SelectOptionsActivity.class);
            // Only the entry matching optionID is flagged; with optionID -1 nothing is
            // preselected.
            for (int i = 0; i < optionsList.size(); i++) {
                if (optionID == optionsList.get(i).getId())
                    optionsList.get(i).setSelected(true);
                else
                    optionsList.get(i).setSelected(false);
            }
            intent.putExtra("options", optionsList);
            startActivityForResult(intent, REQUEST_CODE_OPTIONS_RESULT);
        } else if (id == R.id.editText_type) {
            Intent intent = new Intent(mContext, SelectOptionsActivity.class);
            for (int i = 0; i < typesList.size(); i++) {
                if (typeID == typesList.get(i).getId())
                    typesList.get(i).setSelected(true);
                else
                    typesList.get(i).setSelected(false);
            }
            intent.putExtra("types", typesList);
            startActivityForResult(intent, REQUEST_CODE_TYPES_RESULT);
        } else if (id == R.id.btn_add_to_calendar) {
            // The calendar insert intent expects milliseconds, hence the seconds values are
            // multiplied by 1000.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime * 1000)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime * 1000)
                    .putExtra(CalendarContract.Events.TITLE, booking.getTitle());
            startActivity(intent);
        }
        // A separate if rather than part of the chain above; the date field only has this listener
        // when no time was stored.
        if (id == R.id.textView_date) {
            openCalendar();
        }
    }

    /**
     * Fetches the amenities free between startTime and endTime, then opens the picker with the
     * current selection ticked, the same way onClick does when the list is already loaded.
     */
    private void getAvailableAmenities() {
        Petition.getAvailableAmenities(mContext,
                DomainManager.getActiveDomainId(),
                roomID,
                startTime,
                endTime)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object jsonObject, boolean isCache) {
                        RoomOptionsHandler amenitiesHandler = (RoomOptionsHandler) jsonObject;
                        availableAmenities.clear();
                        availableAmenities.addAll(amenitiesHandler.getAvailableAmenities());
                        Intent intent = new Intent(mContext, SelectOptionsActivity.class);
                        for (int i = 0; i < availableAmenities.size(); i++) {
                            if (portableAmenitiesIDs.contains(availableAmenities.get(i).getId() + ""))
                                availableAmenities.get(i).setSelected(true);
                            else
                                availableAmenities.get(i).setSelected(false);
                        }
                        intent.putExtra("amenities", availableAmenities);
                        startActivityForResult(intent, REQUEST_CODE_AMENITIES_RESULT);
                    }
                })
                .run();
    }

    /**
     * Does nothing until the interval list has been built. When the selection differs from the
     * last applied one, the amenity list, picked ids and amenity text are reset, since amenities
     * depend on the time slot.
     */
    private void setTime() {
        if (intervalTimeAdapter == null) return;
        ArrayList<RoomIntervalTime> selectedIntervalTime = intervalTimeAdapter.getSelectedIntervalTime();
        // Wrapping each list in a one-element array makes Arrays.equals compare them with
        // Objects.equals, so two lists with equal elements count as unchanged and a null previous
        // selection counts as changed.
        if (!Arrays.equals(new ArrayList[]{selectedIntervalTime}, new ArrayList[]{intervalTimesSelected})) {
            availableAmenities.clear();
            addAmenitiesField.setText("");
            portableAmenitiesIDs.clear();
            intervalTimesSelected = selectedIntervalTime;
            // Example: choosing intervals 9:00-9:30 and 9:30-10:00 sets startTime to 9:00 and
            // endTime to 10:00. An empty selection leaves the previous times in place.
            if (intervalTimesSelected.size() != 0) {
                startTime = intervalTimesSelected.get(0).getStartTimestamp();
                endTime = intervalTimesSelected.get(intervalTimesSelected.size() - 1).getEndTimestamp();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a back press, leave the current choice unchanged.
        switch (requestCode) {
            case REQUEST_CODE_OPTIONS_RESULT:
                if (resultCode == RESULT_OK) {
                    // The option name is looked up in optionsList by the returned id; an id not in
                    // the list changes optionID but not the text.
                    optionID = data.getIntExtra("option_id", -1);
                    for (int i = 0; i < optionsList.size(); i++) {
                        if (optionsList.get(i).getId() == optionID)
                            optionsField.setText(optionsList.get(i).getName());
                    }
                }
                break;
            case REQUEST_CODE_TYPES_RESULT:
                if (resultCode == RESULT_OK) {
                    // A missing type_id extra yields 0 here, whereas a missing option_id yields
                    // -1.
                    typeID = data.getIntExtra("type_id", 0);
                    for (int i = 0; i < typesList.size(); i++) {
                        if (typesList.get(i).getId() == typeID)
                            typesField.setText(typesList.get(i).getName());
                    }
                }
                break;
            case REQUEST_CODE_AMENITIES_RESULT:

                if (resultCode == RESULT_OK) {
                    // The extra holds full RoomOption objects despite its key name; both the
                    // display text and the id list are rebuilt from them.
                    selectedAmenities = (ArrayList<RoomOption>) data.getSerializableExtra("selected_amenities_ids");
                    portableAmenitiesIDs.clear();
                    if (selectedAmenities.size() > 0) {
                        addAmenitiesField.setTextColor(getResources().getColor(R.color.color_4a4a4a));
                        addAmenitiesField.setText("");
                        for (int i = 0; i < selectedAmenities.size(); i++) {
                            addAmenitiesField.setText(addAmenitiesField.getText().toString() + " " + selectedAmenities.get(i).getName() + ",");
                            portableAmenitiesIDs.add(selectedAmenities.get(i).getId() + "");
                        }
                        // Strips the trailing comma added by the loop, as is done for the booked
                        // amenities in setUpGui.
                        addAmenitiesField.setText(addAmenitiesField.getText().toString().substring(0,
                                addAmenitiesField.getText().toString().length() - 1));
                    } else {
                        // An empty selection restores the placeholder prompt and its accent color.
                        addAmenitiesField.setTextColor(getResources().getColor(R.color.color_app));
                        addAmenitiesField.setText(R.string.select_amenities);
                    }
                }
                break;

        }
    }


    /**
     * Option and type ids are sent as strings, so "-1" is sent when none was chosen.
     */
    private void editBooking(int bookingID, String comments, ArrayList<String> amenitiesID, String title, int optionID, int typeID) {
        Petition.editBooking(mContext,
                DomainManager.getActiveDomainId(),
                bookingID,
                comments,
                amenitiesID,
                title,
                optionID + "",
                typeID + "")
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object jsonObject, boolean isCache) {
                        BaseHandler handler = (BaseHandler) jsonObject;
                        try {
                            // The server's updated booking replaces the cached copy: entries with
                            // the same id are removed, the new one is appended and the list is
                            // saved back to preferences.
                            Booking booking = new Booking(handler.response.getJSONObject("booking"));
                            ArrayList<Booking> bookings = S.prefs.getUpcomingBookings();
                            for (int i = 0; i < bookings.size(); i++) {
                                if (booking.getId() == bookings.get(i).getId())
                                    bookings.remove(i);
                            }
                            bookings.add(booking);
                            S.prefs.setUpcomingBookings(bookings);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The screen closes even if parsing the returned booking failed, in which
                        // case the cache is left unchanged.
                        finish();
                    }

                    @Override
                    public void onRequestError(Inquiry<String> petition) {
                        super.onRequestError(petition);

                    }

                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> petition) {
                        super.onConnectionNotAvailable(petition);
                    }

                    @Override
                    protected boolean handleException(String exceptionCode, BaseHandler handler) {
                        return super.handleException(exceptionCode, handler);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                    }
                })
                .run();

    }


    /**
     * Cancels the booking on the server. The returned booking, with its new status, replaces the
     * cached entry by id in the same way as editBooking.
     */
    private void deleteBooking(int bookingID) {
        Petition.cancelBooking(mContext,
                DomainManager.getActiveDomainId(),
                bookingID)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object jsonObject, boolean isCache) {
                        BaseHandler handler = (BaseHandler) jsonObject;
                        try {
                            Booking booking = new Booking(handler.response.getJSONObject("booking"));
                            ArrayList<Booking> bookings = S.prefs.getUpcomingBookings();
                            for (int i = 0; i < bookings.size(); i++) {
                                if (booking.getId() == bookings.get(i).getId())
                                    bookings.remove(i);
                            }
                            bookings.add(booking);
                            S.prefs.setUpcomingBookings(bookings);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                })
                .run();
    }

    private void bookRoom(int roomID, long startTime, long endTime, ArrayList<String> amenityIds, String
            title, String comments, int optionID, int typeID) {

        // Stops before any request is made when time, title or a required type is missing; the
        // check shows its own toast.
        if (!checkRequiredFields(title, typeID)) return;

        Petition.bookRoom(mContext,
                DomainManager.getActiveDomainId(),
                roomID,
                startTime,
                endTime,
                amenityIds,
                title,
                comments,
                optionID + "",
                typeID + "")
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object response, boolean isCache) {
                        BaseHandler baseHandler = (BaseHandler) response;
                        // The intent is created before parsing so that, if the JSON fails, the
                        // completion screen still opens, only without the booking extras.
                        Intent intent = new Intent(MeetingRoomProfileActivity.this, CompletedBookingActivity.class);
                        try {
                            Booking booking = new Booking(baseHandler.response.getJSONObject("booking"));
                            // The completion screen is told whether the server approved the
                            // booking at once, based on the returned status compared ignoring
                            // case.
                            intent.putExtra("is_approved", booking.getStatus().equalsIgnoreCase("approved"));
                            intent.putExtra("START_TIME", startTime);
                            intent.putExtra("END_TIME", endTime);
                            intent.putExtra("TITLE", title);
                            ArrayList<Booking> bookings = S.prefs.getUpcomingBookings();
                            // The new booking is appended without a check for duplicates, since it
                            // has just been created.
                            bookings.add(booking);
                            S.prefs.setUpcomingBookings(bookings);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        finish();
                    }
                })
                .run();
    }

    /**
     * Checks run in order and only the first failure is reported: time, then title, then type.
     * Type is required only when the room offers types.
     */
    private boolean checkRequiredFields(String title, int typeID) {
        boolean isReady = true;
        if (startTime == 0 || endTime == 0) {
            Toast.makeText(mContext, R.string.time_field_is_required, Toast.LENGTH_LONG).show();
            isReady = false;
        } else if (title.equals("")) {
            Toast.makeText(mContext, R.string.title_field_is_required, Toast.LENGTH_LONG).show();
            isReady = false;
        } else if (typesList.size() > 0 && typeID == -1) {
            Toast.makeText(mContext, R.string.type_is_required, Toast.LENGTH_LONG).show();
            isReady = false;
        }

        return isReady;
    }

    @Override
    public String getGANAme() {
        return "Booking Details";
    }

    /**
     * Starts the date picker at today's year, month and day, and gives it dateField as the view to
     * show the chosen date.
     */
    private void createDatePicker() {
        datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTextViewCurrent(dateField);
        datePickerFragment.setYear(Calendar.getInstance().get(Calendar.YEAR));
        datePickerFragment.setMonth(Calendar.getInstance().get(Calendar.MONTH));
        datePickerFragment.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    private void openCalendar() {
        // Sets the target text view again before showing, so the chosen date lands in dateField,
        // whose watcher then fetches that day's intervals.
        datePickerFragment.setTextView(dateField);
        datePickerFragment.show(getSupportFragmentManager(), getString(R.string.select_date));
    }

    private void checkToShowAmenities() {

    }
}
