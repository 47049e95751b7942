/*
 * Shows bookable rooms grouped into category tabs and lets the user narrow them with a search box
 * or a filter panel of date, start and end time, capacity and amenities. On load and after
 * searches, getAmenitiesAndBookings fetches categories, amenities and upcoming bookings and
 * rebuilds the ViewPager with one NewMeetingRoomFragment per category. Filter controls write into
 * shared fields such as startTime, endTime, capacity, amenitiesIDs and isStartSet, and many of
 * them call filterButtonListener. filterButtonListener runs searchBookingCategories only once a
 * start time and a date are both set. Collapsing the panel resets that state through clearFilter
 * and reloads the unfiltered list if a filtered search had run.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MyBookingsActivity;
import mobi.ixtevan.raylibrary.activity.SelectOptionsActivity;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.BookingsAndAmenitiesHandler;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.RoomOption;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class BookingCategoriesFragment extends RayBaseFragment {

    /**
     * Request code for SelectOptionsActivity; onActivityResult only reads the amenity selection
     * when a result comes back with this code.
     */
    private static final int REQUEST_CODE_AMENITIES_RESULT = 201;
    /**
     * Minutes between selectable picker values; setTimeInterval adds 60 / 30 = 2 labels per pass,
     * and getRoundedMinute multiplies a spinner index by this value.
     */
    private static final int TIME_PICKER_INTERVAL = 30;
    /**
     * Becomes false when setTimeInterval cannot reach the internal minute spinner; picker minutes
     * are then read and set as plain minutes instead of interval indexes.
     */
    private boolean minuteIntervalSet = true;
    private TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {

        }
    };
    private RelativeLayout filterLayout;
    private RelativeLayout expandableLayout;
    private ImageView filterArrow;

    private FFTextView chooseDateTextView;
    private FFTextView startTimeTextView;
    private FFTextView endTimeTextView;
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private FFTextView chooseAmenitiesTextView;
    private FFTextView setStartButton;
    private FFTextView setEndButton;
    private FFTextView cancelStartButton;
    private FFTextView cancelEndButton;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private FFImageView timeClearButton;
    private FFImageView dateClearButton;
    private FFImageView capacityClearButton;
    private FFImageView amenitiesClearButton;
    /**
     * Amenity list from the last getAmenitiesAndBookings response; chooseAmenities sets the
     * selected flag on its entries before passing it to SelectOptionsActivity.
     */
    private ArrayList<RoomOption> amenities = new ArrayList<>();
    private ArrayList<Booking> upcomingBookings = new ArrayList<>();
    private ArrayList<RoomOption> selectedAmenities = new ArrayList<>();
    /**
     * Ids of the chosen amenities, kept as strings; sent by searchBookingCategories and compared
     * against amenity ids in chooseAmenities.
     */
    private ArrayList<String> amenitiesIDs = new ArrayList<>();
    private ProgressBar roomsLoader;
    private AppCompatEditText capacityEditText;
    /**
     * Capacity sent with a filtered search; 0 when the capacity field is empty.
     */
    private int capacity;
    /**
     * Set from the server response; decides whether the amenity filter rows are shown and is
     * passed to each page fragment.
     */
    private boolean showAmenities = false;
    protected SmartTabLayout categoriesTabLayout;
    protected ViewPager viewPager;
    protected ArrayList<Category> categories = new ArrayList<>();
    protected FFEditText searchEditText;
    protected ImageView searchBackImageView;
    /**
     * Search text of the last successful load; lets the search field skip reloading unchanged text
     * and the back arrow skip reloading when no search is active.
     */
    protected String lastSearchedValue = "";
    protected LinearLayout upperTabLayout;
    protected FFTextView upperTabTextView;

    private FFTextView amenitiesTextView;
    protected FFTextView countTextView;
    protected FFTextView labelTextView;
    private ImageView searchButton;
    private View amenitiesSeparator;
    /**
     * True once a filtered search has been started, so clearFilter knows the shown list must be
     * replaced by an unfiltered reload.
     */
    private boolean isFilter = false;
    private FragmentManager supportFragmentManager;

    /**
     * Start of the requested slot in epoch milliseconds, 0 meaning not set; sent to the server in
     * seconds.
     */
    private long startTime;

    private int hour;
    private int minute;
    /**
     * End of the requested slot in epoch milliseconds, 0 meaning not set; kept later than
     * startTime by the Set button handlers.
     */
    private long endTime;
    private Date date;
    private DatePickerFragment datePickerFragment;
    /**
     * True after either Set button is pressed; together with a chosen date it gates
     * filterButtonListener.
     */
    private boolean isStartSet;

    // View related codes
    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Hides the soft keyboard before this layout is shown.
        S.hideKeyboard(getActivity());

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        filterLayout = findViewById(R.id.layout_filter);
        expandableLayout = findViewById(R.id.expandableLayout1);
        filterArrow = findViewById(R.id.arrow_down);
        // The arrow starts flipped; each panel toggle adds another 180 degrees, so it alternates
        // between the two orientations.
        filterArrow.setRotationX(filterArrow.getRotationX() + 180);

        chooseDateTextView = findViewById(R.id.textView_choose_date);
        startTimeTextView = findViewById(R.id.textView_start_time);
        endTimeTextView = findViewById(R.id.textView_end_time);
        capacityEditText = findViewById(R.id.editText_capacity);
        amenitiesTextView = findViewById(R.id.textView_filter_amenities);
        chooseAmenitiesTextView = findViewById(R.id.textView_choose_amenities);
        startTimeLayout = findViewById(R.id.layout_start_time);
        endTimeLayout = findViewById(R.id.layout_end_time);
        startTimePicker = findViewById(R.id.timepicker_start);
        endTimePicker = findViewById(R.id.timepicker_end);
        amenitiesSeparator = findViewById(R.id.sixth_separator);
        roomsLoader = findViewById(R.id.progressbar_rooms);
        setStartButton = findViewById(R.id.btn_set_start);
        setEndButton = findViewById(R.id.btn_set_end);
        cancelStartButton = findViewById(R.id.btn_cancel_start);
        cancelEndButton = findViewById(R.id.btn_cancel_end);

        countTextView = findViewById(R.id.textView_count);
        upperTabLayout = findViewById(R.id.layout_upper_tab);
        upperTabTextView = findViewById(R.id.textView_upper_tab);
        labelTextView = findViewById(R.id.textView_label);
        categoriesTabLayout = findViewById(R.id.tabLayout_categories);
        viewPager = findViewById(R.id.viewpager);
        searchEditText = findViewById(R.id.editText_search);
        searchBackImageView = findViewById(R.id.imageView_search_back);
        searchButton = findViewById(R.id.button_extra);

        timeClearButton = findViewById(R.id.time_clear_button);
        dateClearButton = findViewById(R.id.date_clear_button);
        capacityClearButton = findViewById(R.id.capacity_clear_button);
        amenitiesClearButton = findViewById(R.id.amenities_clear_button);
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values are changed by scrolling rather than typing.
        startTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        endTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The filter panel starts collapsed, which matches the visible search button that the
        // filter toggle checks.
        expandableLayout.setVisibility(View.GONE);


    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        setUpSearchView();
        // The adapter is set before the tab strip is bound to the pager; categories is still empty
        // here, so the first real pages come from the load started below.
        setupViewPager(viewPager);
        setUpperTabLayout();
        setToolbar();
        // Initial unfiltered load; an empty title means no search term.
        getAmenitiesAndBookings("");
        categoriesTabLayout.setViewPager(viewPager);
        setListener();
        // The date picker must exist before any Set button is pressed, because getTimeFromPicker
        // reads its year, month and day.
        createDatePicker();
        // Runs after GUI has bound the pickers; on failure it only clears minuteIntervalSet.
        setTimeInterval(startTimePicker);
        setTimeInterval(endTimePicker);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The booking count comes from the prefs copy that getAmenitiesAndBookings stores.
        countTextView.setText(S.prefs.getUpcomingBookings().size() + "");
        // A flag left in prefs makes this screen reload once on resume; clearing it first stops
        // later resumes from reloading again.
        if (S.prefs.getCompletedBookingAction()) {
            S.prefs.setCompletedBookingAction(false);
            getAmenitiesAndBookings("");
        }
    }

    /**
     * Turns the minute spinner of a TimePicker into a four-step list by reaching the platform's
     * internal minute view id through reflection. With a 30 minute interval each pass adds the
     * labels 00 and 30, so the two passes give 00, 30, 00, 30, matching the range 0 to 3. The
     * spinner then reports an index, not a minute, which getRoundedMinute maps back: index 3 gives
     * 3 * 30 % 60 = 30. Any exception, such as the id being absent, only clears minuteIntervalSet.
     */
    private void setTimeInterval(TimePicker timePicker) {
        try {
            Class<?> classForid = Class.forName("com.android.internal.R$id");
            Field field = classForid.getField("minute");

            NumberPicker mMinuteSpinner = timePicker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue(3);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            minuteIntervalSet = false;
            e.printStackTrace();
        }
    }

    /**
     * Wires the filter controls to the shared filter fields; the Set buttons, the capacity field,
     * the amenity and date label watchers and the capacity and amenity clear buttons can call
     * filterButtonListener after updating those fields.
     */
    private void setListener() {
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button's visibility doubles as the panel state: visible means
                // collapsed.
                if (searchButton.getVisibility() == View.VISIBLE) {
                    searchButton.setVisibility(View.GONE);
                    expandableLayout.setVisibility(View.VISIBLE);

                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    expandableLayout.setVisibility(View.GONE);
                    // Collapsing drops every filter value and, if a filtered search ran, reloads
                    // the unfiltered list.
                    clearFilter();
                }
                filterArrow.setRotationX(filterArrow.getRotationX() + 180);
                // showAmenities may have changed with the last response, so the amenity rows are
                // rechecked on each toggle.
                checkToShowAmenities();
            }
        });

        chooseDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar();
            }
        });

        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeLayout.setVisibility(View.VISIBLE);
                S.hideKeyboard(getActivity());
            }
        });

        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimeLayout.setVisibility(View.VISIBLE);
                S.hideKeyboard(getActivity());
            }
        });

        chooseAmenitiesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAmenities();
            }
        });

        amenitiesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAmenities();
            }
        });

        setStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the start picker into startTime on the chosen date.
                getTimeFromPicker(startTimeTextView, setStartButton, true, startTimePicker);
                // If no end time exists, or the end is not later than the start when compared in
                // whole seconds, the end becomes the start plus 1,800,000 ms, which is thirty
                // minutes: a 9:30 start gives a 10:00 end.
                if (endTime == 0 || ((endTime / 1000) <= (startTime / 1000))) {
                    endTime = startTime + 1800000;
                    Date date = new Date();
                    date.setTime(endTime);
                    endTimePicker.setCurrentHour(date.getHours());
                    // With the interval spinner, minutes / 30 turns 30 into index 1 and 0 into
                    // index 0.
                    endTimePicker.setCurrentMinute(minuteIntervalSet ? date.getMinutes() / TIME_PICKER_INTERVAL : date.getMinutes());
                    endTimeTextView.setText(S.utils.getFormattedTimeString(getTime(endTime), "h:mm a"));
                    timeClearButton.setVisibility(View.VISIBLE);
                }
                // Either Set button marks the time as chosen, since each one also fills in the
                // other bound.
                isStartSet = true;
                filterButtonListener();
            }
        });

        setEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimeFromPicker(endTimeTextView, setEndButton, false, endTimePicker);
                // Mirror of the start case: an end with no start, or a start not earlier than the
                // end, moves the start to the end minus thirty minutes, so a 14:00 end gives
                // 13:30.
                if (startTime == 0 || ((startTime / 1000) >= (endTime / 1000))) {
                    startTime = endTime - 1800000;
                    Date date = new Date();
                    date.setTime(startTime);
                    startTimePicker.setCurrentHour(date.getHours());
                    startTimePicker.setCurrentMinute(minuteIntervalSet ? date.getMinutes() / TIME_PICKER_INTERVAL : date.getMinutes());
                    startTimeTextView.setText(S.utils.getFormattedTimeString(getTime(startTime), "h:mm a"));
                    timeClearButton.setVisibility(View.VISIBLE);
                }
                isStartSet = true;
                filterButtonListener();
            }
        });

        cancelStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the picker; startTime keeps its previous value.
                startTimeLayout.setVisibility(View.GONE);
            }
        });

        cancelEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimeLayout.setVisibility(View.GONE);
            }
        });

        capacityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Runs the filter on a key event other than a key press down, or on the Done
                // action; returning false lets the editor continue with its default handling.
                if (((keyEvent != null && (keyEvent.getAction() != KeyEvent.ACTION_DOWN))
                        || (i == EditorInfo.IME_ACTION_DONE))
                        && !capacityEditText.getText().equals("")) {
                    filterButtonListener();

                }
                return false;
            }
        });
        capacityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button follows whether the capacity field has any text.
                if (editable.toString().length() > 0)
                    capacityClearButton.setVisibility(View.VISIBLE);
                else
                    capacityClearButton.setVisibility(View.GONE);
            }
        });
        chooseAmenitiesTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text means amenities were just chosen in onActivityResult; emptying
                // the label, as the clear paths do, does not trigger a search.
                if (!editable.toString().equals("")) {
                    amenitiesClearButton.setVisibility(View.VISIBLE);
                    filterButtonListener();
                }
            }
        });
        chooseDateTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a non-empty date counts here. A new date reruns the filter only when both
                // times exist: the pickers are read again so startTime and endTime move onto the
                // date now held by datePickerFragment.
                if (!editable.toString().equals("")) {
                    dateClearButton.setVisibility(View.VISIBLE);
                    if (startTime != 0 && endTime != 0) {
                        getTimeFromPicker(startTimeTextView, setStartButton, true, startTimePicker);
                        getTimeFromPicker(endTimeTextView, setEndButton, false, endTimePicker);
                        filterButtonListener();
                    }
                }
            }
        });
        timeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both times and isStartSet without searching; filterButtonListener stays
                // idle until a Set button is pressed again.
                startTimeTextView.setText("");
                endTimeTextView.setText("");
                startTime = 0;
                endTime = 0;
                isStartSet = false;
                timeClearButton.setVisibility(View.GONE);
            }
        });

        dateClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date label's watcher ignores empty text, so the current results stay until
                // the filter is complete again.
                chooseDateTextView.setText("");
                dateClearButton.setVisibility(View.GONE);
            }
        });

        capacityClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capacityEditText.setText("");
                // filterButtonListener reparses the field anyway; this zero covers the case where
                // it stops early because the date or start time is missing.
                capacity = 0;
                filterButtonListener();
            }
        });
        amenitiesClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the label text does not fire the watcher's search, so the search is
                // rerun explicitly below.
                amenitiesIDs.clear();
                amenitiesTextView.setText(getResources().getString(R.string.select_amenities));
                chooseAmenitiesTextView.setText("");
                amenitiesClearButton.setVisibility(View.GONE);
                filterButtonListener();

            }
        });
    }


    /**
     * Resets every filter value and control to its empty state. The reload is decided before
     * isFilter is cleared, so it happens only when a filtered search had replaced the list. The
     * amenity labels are reset only when that row is in use.
     */
    private void clearFilter() {
        startTime = 0;
        endTime = 0;
        capacity = 0;
        amenitiesIDs.clear();
        isStartSet = false;

        if (isFilter) {
            getAmenitiesAndBookings("");
        }
        isFilter = false;
        chooseDateTextView.setText("");
        startTimeTextView.setText("");
        endTimeTextView.setText("");
        capacityEditText.setText("");
        if (showAmenities) {
            amenitiesTextView.setText(getString(R.string.select_amenities));
            chooseAmenitiesTextView.setText("");
            amenitiesTextView.setTextColor(getResources().getColor(R.color.color_app));
        }
        dateClearButton.setVisibility(View.GONE);
        timeClearButton.setVisibility(View.GONE);
        capacityClearButton.setVisibility(View.GONE);
        amenitiesClearButton.setVisibility(View.GONE);
    }

    /**
     * Runs a filtered search once a start time and a date are both set, reading capacity from the
     * field each time (empty means 0), and marks the filter as active for clearFilter.
     */
    private void filterButtonListener() {
        S.hideKeyboard(getActivity());
        if (isStartSet && !chooseDateTextView.getText().toString().equals("")) {
            if (capacityEditText.getText().toString().equals(""))
                capacity = 0;
            else
                capacity = Integer.parseInt(capacityEditText.getText().toString());
            isFilter = true;
            searchBookingCategories();
        }

    }

    /**
     * Shows or hides the amenity label, the chosen-amenities text and the separator together,
     * following showAmenities from the last load.
     */
    private void checkToShowAmenities() {
        if (showAmenities) {
            amenitiesTextView.setVisibility(View.VISIBLE);
            chooseAmenitiesTextView.setVisibility(View.VISIBLE);
            amenitiesSeparator.setVisibility(View.VISIBLE);

        } else {
            amenitiesTextView.setVisibility(View.GONE);
            chooseAmenitiesTextView.setVisibility(View.GONE);
            amenitiesSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the active domain's small image on the right button and adds a search button that
     * reveals the search field and opens the keyboard.
     */
    private void setToolbar() {
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });
    }

    /**
     * The search field reloads on any editor action, but only when the text differs from
     * lastSearchedValue, so repeating the same search does nothing. The back arrow reloads the
     * unfiltered list only when a search is in effect, then clears and hides the field.
     */
    protected void setUpSearchView() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                S.hideKeyboard(getActivity());
                if (!searchEditText.getText().toString().equals(lastSearchedValue))
                    getAmenitiesAndBookings(searchEditText.getText().toString());
                return false;
            }
        });
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lastSearchedValue.equals("")) {
                    getAmenitiesAndBookings("");
                }
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * Builds a fresh adapter holding one NewMeetingRoomFragment per category, each given that
     * category's items and the showAmenities flag, and rebinds the tab strip to it. It uses the
     * child fragment manager and does nothing while the fragment has no activity.
     */
    public void setupViewPager(final ViewPager viewPager) {
        supportFragmentManager = getActivity() != null ? getChildFragmentManager() : null;
        if (supportFragmentManager != null && getActivity() != null) {
            CategoriesViewPagerAdapter adapter = new CategoriesViewPagerAdapter(supportFragmentManager);
            for (Category category : categories) {
                Fragment f = new NewMeetingRoomFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("bookings", category.getItems());
                bundle.putBoolean("is_amenities", showAmenities);
                f.setArguments(bundle);
                adapter.addFrag(f, category.getTitle());
            }
            viewPager.setAdapter(adapter);
            categoriesTabLayout.setViewPager(viewPager);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * The upper tab opens MyBookingsActivity with the upcoming bookings from the latest load.
     */
    public void setUpperTabLayout() {
        upperTabTextView.setText(getResources().getString(R.string.my_bookings));
        upperTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyBookingsActivity.class);
                intent.putExtra("upcoming_bookings", upcomingBookings);
                startActivity(intent);

            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("room_booking"), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_booking_room;
    }

    /**
     * Starts the date picker on today; its year, month and day are what getTimeFromPicker combines
     * with the chosen hours.
     */
    private void createDatePicker() {
        datePickerFragment = new DatePickerFragment();
        date = Calendar.getInstance().getTime();
        datePickerFragment.setYear(Calendar.getInstance().get(Calendar.YEAR));
        datePickerFragment.setMonth(Calendar.getInstance().get(Calendar.MONTH));
        datePickerFragment.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reads hour and minute from a picker, converts the minute from a spinner index to minutes,
     * and builds an epoch time on the date picker's day, stored in startTime or endTime according
     * to sameDateStart. The matching picker panel is closed and the text view shows the time as
     * h:mm a. Example: hour 9 with index 1 on the chosen day gives 9:30.
     */
    private void getTimeFromPicker(FFTextView timeTextView, FFTextView startTimeButton, boolean sameDateStart, TimePicker timePicker) {
        hour = timePicker.getCurrentHour();
        minute = getRoundedMinute(timePicker.getCurrentMinute());
        if (sameDateStart) {

            startTimeLayout.setVisibility(View.GONE);
            startTime = getTime(datePickerFragment.getYear(), datePickerFragment.getMonth(), datePickerFragment.getDay(), hour,
                    minute);
            timeTextView.setText(S.utils.getFormattedTimeString(startTime, "h:mm a"));

        } else {
            endTimeLayout.setVisibility(View.GONE);
            endTime = getTime(datePickerFragment.getYear(), datePickerFragment.getMonth(), datePickerFragment.getDay(), hour,
                    minute);
            timeTextView.setText(S.utils.getFormattedTimeString(endTime, "h:mm a"));
        }

    }


    /**
     * Zeroes the seconds and snaps the minute to a half hour. With mod = minutes % 30, a mod under
     * 8 rounds down and any other mod moves the minute up to the next half hour: 10:37 gives mod 7
     * and becomes 10:30, and 10:40 gives mod 10 and becomes 11:00. Minutes 46 to 59 always have
     * mod 16 or more and take the first branch, which adds one hour. Picker times from a 30 minute
     * spinner have mod 0 and pass through unchanged.
     */
    private long getTime(long dateTime) {

        Date date = new Date();
        date.setTime(dateTime);

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        int minutes = cal.get(Calendar.MINUTE);
        int mod = minutes % 30;
        if (minutes > 45 && mod >= 8) {
            cal.add(Calendar.HOUR, 1);
        } else {
            cal.add(Calendar.MINUTE, mod < 8 ? -mod : 30 - mod);
        }

        return cal.getTimeInMillis();
    }

    /**
     * The month is zero-based as in Calendar. set leaves the current seconds and milliseconds in
     * place, and the result then goes through the rounding overload above.
     */
    private long getTime(int year, int month, int day, int hor, int min) {
        Calendar c = new GregorianCalendar();
        c.set(year, month, day, hor, min);
        return getTime(c.getTimeInMillis());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other requests, or a cancelled selection, leave the amenity filter
        // unchanged.
        if (requestCode == REQUEST_CODE_AMENITIES_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilds amenitiesIDs and the label from the returned selection. Names are
                // appended as " name," and the final comma is cut, so TV and Board give " TV,
                // Board". Each non-empty setText fires the label's watcher, which calls
                // filterButtonListener.
                selectedAmenities = (ArrayList<RoomOption>) data.getSerializableExtra("selected_amenities_ids");
                amenitiesIDs.clear();
                chooseAmenitiesTextView.setText("");
                if (selectedAmenities.size() > 0) {
                    for (int i = 0; i < selectedAmenities.size(); i++) {
                        amenitiesTextView.setText("");
                        chooseAmenitiesTextView.setText(chooseAmenitiesTextView.getText().toString() + " " + selectedAmenities.get(i).getName() + ",");
                        amenitiesIDs.add(selectedAmenities.get(i).getId() + "");
                    }
                    chooseAmenitiesTextView.setText(chooseAmenitiesTextView.getText().toString().substring(0, chooseAmenitiesTextView.getText().toString().length() - 1));
                    amenitiesClearButton.setVisibility(View.VISIBLE);

                } else {
                    // An empty selection restores the placeholder; amenitiesIDs was already
                    // cleared above.
                    amenitiesTextView.setText(getString(R.string.select_amenities));
                    amenitiesClearButton.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * The date fragment is given the label to fill, and that label's watcher then reacts to the
     * new date.
     */
    private void openCalendar() {
        datePickerFragment.setTextView(chooseDateTextView);
        datePickerFragment.show(getFragmentManager(), getString(R.string.select_date));
    }

    /**
     * Marks each amenity as selected when its id is among amenitiesIDs, so the picker opens with
     * the current choice; the result returns through onActivityResult.
     */
    private void chooseAmenities() {
        Intent i = new Intent(mContext, SelectOptionsActivity.class);
        for (int j = 0; j < amenities.size(); j++) {
            if (amenitiesIDs.contains(amenities.get(j).getId() + "")) {
                amenities.get(j).setSelected(true);
            } else
                amenities.get(j).setSelected(false);
        }
        i.putExtra("amenities", amenities);
        startActivityForResult(i, REQUEST_CODE_AMENITIES_RESULT);
    }

    private void hideRoomsLoader() {
        roomsLoader.setVisibility(View.GONE);
    }

    private void showRoomsLoader() {
        roomsLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Loads categories, amenities and upcoming bookings for the active domain, filtered by
     * searchTitle when it is not empty. On success it replaces the stored lists, copies the
     * bookings into prefs, and shows either the pager and tabs, a no-results label for a search,
     * or a no-items label. The count label only changes when there are bookings, and
     * lastSearchedValue records the title so repeated searches can be skipped.
     */
    private void getAmenitiesAndBookings(final String searchTitle) {
        FooPetition petition = Petition.getBookings(mContext, DomainManager.getActiveDomainId(), searchTitle)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object data, boolean fromCache) {


                        BookingsAndAmenitiesHandler upcomingBookingsAndAmenities = (BookingsAndAmenitiesHandler) data;
                        amenities = upcomingBookingsAndAmenities.getAmenities();
                        upcomingBookings = upcomingBookingsAndAmenities.getUpcomingBookings();
                        S.prefs.getUpcomingBookings().clear();
                        S.prefs.setUpcomingBookings(upcomingBookings);
                        categories = upcomingBookingsAndAmenities.getCategories();
                        showAmenities = upcomingBookingsAndAmenities.isAmenities();
                        if (categories.size() > 0) {
                            setupViewPager(viewPager);
                            labelTextView.setText("");
                            labelTextView.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            categoriesTabLayout.setVisibility(View.VISIBLE);
                        } else if (searchTitle.length() > 0) {
                            labelTextView.setVisibility(View.VISIBLE);
                            labelTextView.setText(getResources().getString(R.string.no_results_found));
                            labelTextView.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                            categoriesTabLayout.setVisibility(View.GONE);

                        } else {
                            labelTextView.setText(getResources().getString(R.string.no_items_available));
                            labelTextView.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                            categoriesTabLayout.setVisibility(View.GONE);
                        }
                        if (upcomingBookings.size() != 0)
                            countTextView.setText(upcomingBookings.size() + "");

                        lastSearchedValue = searchTitle;
                        checkToShowAmenities();

                    }
                });
        petition.setShouldCache(true, true);
        petition.run();

    }

    /**
     * Detaching the adapter empties the pager while a filtered search runs.
     */
    private void refreshViewPager() {
        viewPager.setAdapter(null);
    }

    /**
     * Sends capacity, amenity ids and the slot in epoch seconds (milliseconds / 1000). The loader
     * stays visible and the pager stays empty until the answer arrives.
     */
    private void searchBookingCategories() {
        showRoomsLoader();
        refreshViewPager();
        FooPetition petition = Petition.searchBookingsByType(mContext, DomainManager.getActiveDomainId(), capacity, amenitiesIDs, startTime / 1000, endTime / 1000)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object data, boolean fromCache) {
                        hideRoomsLoader();
                        viewPager.setVisibility(View.VISIBLE);
                        CategoriesHandler categoriesHandler = ((CategoriesHandler) data);
                        // Only categories change here; amenities and upcoming bookings keep their
                        // values from the last full load.
                        categories = categoriesHandler.getCategoriesArrayList();
                        categoriesTabLayout.setVisibility(View.VISIBLE);
                        if (categories.size() > 0) {
                            setupViewPager(viewPager);
                            labelTextView.setText("");
                            labelTextView.setVisibility(View.GONE);
                        } else {
                            labelTextView.setText(getResources().getString(R.string.no_items_available));
                            labelTextView.setVisibility(View.VISIBLE);
                            viewPager.setAdapter(null);
                            categoriesTabLayout.setVisibility(View.GONE);
                        }
                        // A single category needs no tab strip, and an empty single category shows
                        // the no-items label instead of an empty page.
                        if (categories.size() == 1) {
                            categoriesTabLayout.setVisibility(View.GONE);
                            if (categories.get(0).getItems().size() == 0) {
                                labelTextView.setText(getResources().getString(R.string.no_items_available));
                                labelTextView.setVisibility(View.VISIBLE);
                                viewPager.setAdapter(null);
                            }
                        }
                        // In filter mode the count label shows the handler's count in parentheses,
                        // or nothing when the count is zero.
                        if (categoriesHandler.getCount() > 0)
                            countTextView.setText("(" + ((CategoriesHandler) data).getCount() + ")");
                        else
                            countTextView.setText("");


                    }

                    @Override
                    public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> parser, boolean isInCache) {
                        super.onRequestDone(inquiry, parser, isInCache);
                        hideRoomsLoader();
                    }

                    @Override
                    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                        super.onConnectionNotAvailable(inquiry);
                        hideRoomsLoader();
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        hideRoomsLoader();

                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                        hideRoomsLoader();
                    }
                });
        petition.setSilent(true);
        petition.run();
    }

    /**
     * Maps a spinner index back to minutes with (index * 30) % 60, so indexes 0 and 2 give 0 and
     * indexes 1 and 3 give 30; raw minutes pass through when the interval spinner is off.
     */
    private int getRoundedMinute(int min) {
        return minuteIntervalSet ? (min * TIME_PICKER_INTERVAL) % 60 : min;
    }

    @Override
    public String getGANAme() {
        // Fixed screen name returned to the base class.
        return "Bookings Filter View";
    }
}
