/*
 * Shows a one-week attendance table of seven day rows under a header row, lets the user page by
 * week or jump to a month, and offers manual check-in and check-out from the toolbar. Setup runs
 * in order: preGUI registers a connectivity and location receiver, GUI binds views and builds the
 * current Sunday-to-Saturday week, and postGUI subscribes to AttendanceManager, loads settings,
 * then fills the screen or asks for location permission. Filling waits until AttendanceManager
 * reports SYNCED, then requests the week's records over the network and writes them into the rows;
 * offline, the rows get dashes instead. Warnings come from a chain of location, network and
 * battery checks whose string result setWarningMessage turns into UI. Every request path shares
 * the isLoading flag, so the loader is shown once and hidden when a response or error arrives.
 */
package mobi.ixtevan.raylibrary.features.attendance.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.data.api.errors.ErrorResponse;
import mobi.ixtevan.raylibrary.data.api.model.attendance.AttendanceRecord;
import mobi.ixtevan.raylibrary.data.api.requests.attendance.CheckinCheckoutApiAccess;
import mobi.ixtevan.raylibrary.data.api.requests.attendance.GetAttendanceRecordsApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.attendance.GetAttendanceRecordsApiResponse;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.attendance.management.AttendanceManager;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettingsStore;
import mobi.ixtevan.raylibrary.utils.DateTimeHelper;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.connectivity.ConnectivityUtils;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class AttendanceFragment extends RayBaseFragment implements AttendanceManager.OnCallbackListener {

    private final static String TAG = AttendanceFragment.class.getSimpleName();

    /**
     * Read from the "backButton" argument in preGUI and handed to the toolbar config; stays false
     * when the fragment has no arguments.
     */
    private boolean backButton;
    private TextView textViewMonth;
    private TextView textViewWeek;
    private RelativeLayout weekLeftArrowButton;
    private RelativeLayout weekRightArrowButton;
    /**
     * The calendar the week arrows and month picker move; its millis are what paging sends to
     * setValues, while daysOfThisWeek stays on the current week.
     */
    private Calendar changedCalendar;
    /**
     * Seven strings in the "MMMM/yyyy/W/d/EEEE" pattern for the current Sunday-to-Saturday week,
     * used whenever the screen reloads today's week.
     */
    private String[] daysOfThisWeek;
    private String currentMonth;
    private String currentWeek;
    private String currentYear;
    /**
     * Today in the same pattern as the day strings, so checkForToday can find today by plain
     * string equality.
     */
    public String currentDayInDateFormat;
    private DateFormat dateFormat;
    private boolean checkedIn;
    private TextView warningText;
    private TextView warningButton;
    private BroadcastReceiver receiver;
    private AttendanceCustomRowView attendanceTableRow0;
    private AttendanceCustomRowView attendanceTableRow1;
    private AttendanceCustomRowView attendanceTableRow2;
    private AttendanceCustomRowView attendanceTableRow3;
    private AttendanceCustomRowView attendanceTableRow4;
    private AttendanceCustomRowView attendanceTableRow5;
    private AttendanceCustomRowView attendanceTableRow6;
    private AttendanceCustomRowView attendanceTableRow7;
    /**
     * Holds only the seven day rows, Sunday at index 0; attendanceTableRow0 is the column header
     * and is left out so indexes match day positions.
     */
    private AttendanceCustomRowView[] rows;
    /**
     * Index of the row last made bold as today; it survives paging so the next week change can
     * reset that row's color, and keeps its old value when a week holds no today.
     */
    public int bold;
    /**
     * Row indexes given a gray non-working background; resetBackground undoes and clears them
     * before another week is filled, as resetHoliday does for holidays.
     */
    public ArrayList<Integer> breaks;
    public ArrayList<Integer> holidays;
    private LinearLayout fragmentLayout;
    /**
     * Set when the warning button sends the user to the app details screen, so onResume re-checks
     * the status only after that trip.
     */
    private boolean didGoToSettings = false;
    /**
     * True while the loader is up; lets setValues and requestManualCheckinCheckout run back to
     * back without showing it twice.
     */
    private boolean isLoading = false;
    /**
     * Records from the last response; as a TreeMap it iterates in sorted key order, and
     * fillAttendanceTable pairs that order with day positions.
     */
    private TreeMap<String, AttendanceRecord> dateRecords;
    /**
     * Null until postGUI loads it; the manual check-in and check-out handlers read its mode
     * directly, and their toolbar buttons are only added after a non-null check.
     */
    private AttendanceSettings attendanceSettings;
    /**
     * Collects every network subscription so onDestroy can dispose them and no callback runs
     * against a destroyed view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getArguments() != null) {
            backButton = getArguments().getBoolean("backButton", false);
        }
        // Listens for connectivity and location provider changes; onDestroy unregisters the
        // receiver under the same non-null context check used here.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        receiver = new AttendanceStatusBroadcastReceiver();
        if (getContext() != null) {
            getContext().registerReceiver(receiver, mIntentFilter);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        initializeAttendanceFragmentUI();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        LogDisplayer.getInstance().displayLogMessage(TAG, "postgui attendance fragment");
        if (App.isGradient) {
            toolbar.setGradientLayout();
            toolbar.setSeparatorVisibility(View.GONE);
        }
        // Subscribing before the first fill means later sync state changes reach
        // onSyncStateChanged, which calls fillAttendanceScreen again.
        AttendanceManager.getInstance().subscribe(this);
        AttendanceSettingsStore mAttendanceSettingsStore = new AttendanceSettingsStore();
        attendanceSettings = mAttendanceSettingsStore.getAttendanceSettings(getContext(), DomainManager.getActiveDomainId());
        // Without fine location nothing is filled here: onPermissionsGranted fills later, while
        // deny or cancel shows the location warning instead.
        if (RayPermissionsUtility.checkIfPermissionsGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            fillAttendanceScreen();
        } else {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (didGoToSettings) {
            // Cleared first so one return from settings triggers one recheck; fillAnyway is false,
            // so the table is not rewritten here.
            didGoToSettings = false;
            setWarningMessage(getAttendanceStatus(getContext(), false));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing before teardown stops in-flight responses from calling hideLoader or writing
        // to the rows.
        compositeDisposable.dispose();
        AttendanceManager.getInstance().unsubscribe(this);
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Maps a status string to the warning views: "location", "battery" and "Wifi" each show a
     * message, and any other value, such as the "stop" from checkBatteryStatus, hides both views.
     */
    private void setWarningMessage(String message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "setwarnging message: " + message);
        // Only this match ignores case; "battery" and "Wifi" must arrive spelled exactly as below.
        if ("location".equalsIgnoreCase(message)) {
            // With permission granted only the location setting is off, so no button is shown;
            // without permission the button opens this app's details page in system settings.
            if (RayPermissionsUtility.checkIfPermissionsGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                warningText.setText(R.string.attendance__turn_location_on);
                warningButton.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setText(R.string.please_turn_on_location_permission);
                warningButton.setVisibility(View.VISIBLE);
                warningText.setVisibility(View.VISIBLE);
                warningButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Set before starting the activity so onResume re-evaluates the status on
                        // return.
                        didGoToSettings = true;
                        startActivity(i);
                    }
                });
            }
        } else if ("battery".equals(message)) {
            warningText.setText(R.string.attendance__turn_battery_optimization_off_message);
            warningText.setVisibility(View.VISIBLE);
            warningButton.setVisibility(View.GONE);
        } else if ("Wifi".equals(message)) {
            warningText.setText(R.string.attendance__turn_wifi_on);
            warningText.setVisibility(View.VISIBLE);
            warningButton.setVisibility(View.GONE);
        } else {
            warningText.setText("");
            warningText.setVisibility(View.GONE);
            warningButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first failing status: no permission or network location provider off gives
     * "location", otherwise the result of checkWifiStatus. Only the network provider decides; GPS
     * state is just logged. Example: permission granted and network provider on but no connection
     * gives "Wifi".
     */
    public String getAttendanceStatus(final Context context, final boolean fillAnyway) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getAttendanceStatus");
        if (RayPermissionsUtility.checkIfPermissionsGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            LogDisplayer.getInstance().displayLogMessage(TAG, "Location settings: GPS " + gps_enabled + ", NETWORK " + network_enabled);
            if (network_enabled) {
                return checkWifiStatus(context, fillAnyway);
            }
        }
        return "location";
    }

    /**
     * With fillAnyway true an offline device also gets dashes in the current week's rows;
     * daysOfThisWeek must already be built by initializeAttendanceFragmentUI.
     */
    public String checkWifiStatus(final Context context, final boolean fillAnyway) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "checkWifiStatus");
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            return checkBatteryStatus(context);
        } else {
            if (fillAnyway)
                fillEmptyTable(daysOfThisWeek);
            return "Wifi";
        }
    }


    /**
     * Every branch sets "stop", so the return value always hides the warning; the only other
     * effect is the dialog, shown on the three listed manufacturers, on API 23 and up, when the
     * app is not exempt from battery optimization. The dialog does not block, so the method
     * returns right after show().
     */
    public String checkBatteryStatus(final Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "checkBatteryStatus");
        final String[] string = {"stop"};
        if (Build.MANUFACTURER.equals("Xiaomi") || Build.MANUFACTURER.equals("OnePlus") || Build.MANUFACTURER.equals("Huawei")) {
            PowerManager powManager;
            powManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powManager != null) {
                if (!powManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.attendance__dialog_disable_battery_optimization_title);
                    alertDialog.setMessage(R.string.attendance__dialog_disable_battery_optimization_body);
                    alertDialog.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system's battery optimization settings list.
                            context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                        }
                    });
                    alertDialog.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            string[0] = "stop";
                        }
                    });
                    alertDialog.show();
                } else {
                    string[0] = "stop";
                }
            } else {
                string[0] = "stop";
            }
        } else {
            string[0] = "stop";
        }
        return string[0];
    }

    /**
     * Long snackbar anchored to the fragment layout with its text recolored white; shown when
     * paging while offline.
     */
    public void makeWifiMessageSnackBar() {
        Snackbar snackbar = Snackbar.make(fragmentLayout, R.string.attendance__enable_wifi, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    //region init UI
    private void initializeAttendanceFragmentUI() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "initializeAttendanceFragmentUI");
        shouldMakeGradient = App.isGradient;

        holidays = new ArrayList<>();
        breaks = new ArrayList<>();
        weekLeftArrowButton = findViewById(R.id.relativeLayout_week_arrow_left);
        weekRightArrowButton = findViewById(R.id.relativeLayout_week_arrow_right);
        textViewMonth = findViewById(R.id.textView_month);
        textViewWeek = findViewById(R.id.textView_week);
        warningText = findViewById(R.id.textView_warning);
        warningButton = findViewById(R.id.button_click_warning);
        fragmentLayout = findViewById(R.id.linearLayout_attendance_fragment);

        attendanceTableRow0 = findViewById(R.id.customRow0);
        attendanceTableRow1 = findViewById(R.id.customRow1);
        attendanceTableRow2 = findViewById(R.id.customRow2);
        attendanceTableRow3 = findViewById(R.id.customRow3);
        attendanceTableRow4 = findViewById(R.id.customRow4);
        attendanceTableRow5 = findViewById(R.id.customRow5);
        attendanceTableRow6 = findViewById(R.id.customRow6);
        attendanceTableRow7 = findViewById(R.id.customRow7);

        // Row 0 is the header: aligned to the bottom and given column titles instead of day data.
        attendanceTableRow0.setGravityBottom();

        rows = new AttendanceCustomRowView[7];
        rows[0] = attendanceTableRow1;
        rows[1] = attendanceTableRow2;
        rows[2] = attendanceTableRow3;
        rows[3] = attendanceTableRow4;
        rows[4] = attendanceTableRow5;
        rows[5] = attendanceTableRow6;
        rows[6] = attendanceTableRow7;

        attendanceTableRow0.setWeekRowArrived(getString(R.string.arrived));
        attendanceTableRow0.setWeekRowLeft(getString(R.string.left));
        attendanceTableRow0.setWeekRowHours(getString(R.string.hours_spent));

        // Fields split on "/" later as [0] month name, [1] year, [2] week of month, [3] day of
        // month, [4] weekday name; names follow the default locale.
        dateFormat = new SimpleDateFormat("MMMM/yyyy/W/d/EEEE", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Setting Sunday as first day before snapping DAY_OF_WEEK makes the snap land on the
        // Sunday that starts this week; from a Wednesday it moves three days back, not four
        // forward.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        changedCalendar = Calendar.getInstance();
        changedCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        changedCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        daysOfThisWeek = new String[7];
        Calendar currentCalendar = Calendar.getInstance();
        currentDayInDateFormat = dateFormat.format(currentCalendar.getTime());
        // Seven consecutive days from that Sunday fill the Sunday-to-Saturday slots.
        for (int i = 0; i < 7; i++) {
            daysOfThisWeek[i] = dateFormat.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        textViewMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDate();
            }
        });
        weekLeftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    if (ConnectivityUtils.isNetworkAvailable(getContext())) {
                        // changeWeekButton is evaluated first as an argument, so changedCalendar
                        // is already shifted when its millis are read for the second argument.
                        setValues(changeWeekButton(-1), changedCalendar.getTimeInMillis(), false);
                    } else {
                        // Offline paging still updates the day names, numbers and header, with
                        // dashes for the times.
                        fillEmptyTable(changeWeekButton(-1));
                        makeWifiMessageSnackBar();
                    }
                }
            }
        });
        weekRightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    if (ConnectivityUtils.isNetworkAvailable(getContext())) {
                        setValues(changeWeekButton(1), changedCalendar.getTimeInMillis(), false);
                    } else {
                        fillEmptyTable(changeWeekButton(1));
                        makeWifiMessageSnackBar();
                    }
                }
            }
        });
    }
    //endregion

    public void fillAttendanceScreen() {
        // Only SYNCED fills the screen; SYNCING_EVENTS shows the loader once, guarded by
        // isLoading; any other state changes nothing.
        AttendanceManager.SyncingState state = AttendanceManager.getInstance().getSyncingState();
        LogDisplayer.getInstance().displayLogMessage(TAG, "fillAttendanceScreen state is: " + state);
        if (state == AttendanceManager.SyncingState.SYNCED) {
            hideLoader();
            isLoading = false;
            // Status is set before re-initializing; with fillAnyway true an offline device gets
            // dashes for the current week.
            setWarningMessage(getAttendanceStatus(getContext(), true));
            initializeAttendanceFragmentUI();
            // Passing true lets the response choose between the check-in and check-out toolbar
            // buttons.
            setValues(daysOfThisWeek, Calendar.getInstance().getTimeInMillis(), true);
        } else if (state == AttendanceManager.SyncingState.SYNCING_EVENTS && !isLoading) {
            isLoading = true;
            showLoader();
        }

    }

    public void hideLoader() {
        // The cast requires the host to be a MainActivity, while showLoader only needs a
        // RayBaseActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "hideLoader");
            activity.hideLoader();
        }
    }

    public void showLoader() {
        RayBaseActivity activity = (RayBaseActivity) getActivity();
        if (activity != null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "showLoader");
            activity.showLoader();
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.attendance), RayToolbar.Type.SUB, backButton);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_attendance;
    }

    public void setCheckInButton() {
        toolbar.setRightButton(R.drawable.check_in, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForManualCheckIn();
            }
        });
    }

    public void setCheckOutButton() {
        toolbar.setRightButton(R.drawable.check_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForManualCheckOut();
            }
        });
    }

    /**
     * Both strings come from the same dateFormat, so equality means the same calendar day; the
     * matching row is bolded and its index kept in bold.
     */
    private void checkForToday(String date, int pos) {
        if (date.equals(currentDayInDateFormat)) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "day at index : " + pos + " is bold");
            bold = pos;
            rows[pos].makeBold();
        } else {
            LogDisplayer.getInstance().displayLogMessage(TAG, "day at index : " + pos + " is NOT bold");
        }
    }

    public void resetBackground() {
        // Undoes gray backgrounds from the previous week, then clears the list so indexes don't
        // pile up across weeks.
        for (int i = 0; i < breaks.size(); i++) {
            rows[breaks.get(i)].resetBackground();
        }
        breaks.clear();
    }

    public void resetHoliday() {
        for (int i = 0; i < holidays.size(); i++) {
            rows[holidays.get(i)].resetHoliday();
        }
        holidays.clear();
    }

    /**
     * Opens the month and year picker; on selection changedCalendar moves to the chosen year,
     * month and first week, and the seven days are built from that week's Sunday, which can fall
     * in the previous month.
     */
    public void changeDate() {
        AttendanceDatePickerFragment newFragment = new AttendanceDatePickerFragment();
        newFragment.setListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                changedCalendar.set(Calendar.YEAR, year);
                changedCalendar.set(Calendar.MONTH, monthOfYear);
                changedCalendar.set(Calendar.WEEK_OF_MONTH, 1);
                Calendar c = (Calendar) changedCalendar.clone();
                c.setFirstDayOfWeek(Calendar.SUNDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                String[] newDaysList = new String[7];
                for (int i = 0; i < 7; i++) {
                    newDaysList[i] = dateFormat.format(c.getTime());
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }

                // Clears the old week's today, break and holiday styling before new values land in
                // the same rows.
                rows[bold].resetColor();
                resetBackground();
                resetHoliday();
                if (getContext() != null) {
                    if (ConnectivityUtils.isNetworkAvailable(getContext())) {
                        setValues(newDaysList, changedCalendar.getTimeInMillis(), false);
                    } else {
                        fillEmptyTable(newDaysList);
                        makeWifiMessageSnackBar();
                    }
                }
            }
        });
        newFragment.show(getFragmentManager(), "AttendanceMonthYearPickerDialog");
    }

    /**
     * Shifts changedCalendar by whole weeks (-1 moves 7 days back, 1 moves 7 forward) and returns
     * that week's seven day strings, Sunday first. It also clears row styling and changes
     * changedCalendar, so each call moves one more week.
     */
    public String[] changeWeekButton(int addDay) {
        rows[bold].resetColor();
        resetBackground();
        resetHoliday();
        String[] newDaysList = new String[7];
        changedCalendar.add(Calendar.DAY_OF_MONTH, addDay * 7);
        // Snapping a clone leaves changedCalendar on its shifted day rather than on Sunday.
        Calendar c = (Calendar) changedCalendar.clone();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        for (int i = 0; i < 7; i++) {
            newDaysList[i] = dateFormat.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
            Log.e("logging", "Day 1: froms days is: " + newDaysList[i]);
        }
        return newDaysList;
    }

    /**
     * Pairs the n-th record in key order with daysList[n] and rows[n]; both hold seven entries, so
     * the response is expected to carry at most seven records. The header takes month, year and
     * week from index 6, so a week spanning two months shows Saturday's month. An empty map leaves
     * rows and header untouched.
     */
    public void fillAttendanceTable(String[] daysList) {
        int counter = 0;
        for (String key : dateRecords.keySet()) {
            checkForToday(daysList[counter], counter);
            String[] splits = daysList[counter].split("/");
            if (counter == 6) {
                currentMonth = splits[0];
                currentWeek = splits[2];
                currentYear = splits[1];
                textViewMonth.setText(currentMonth + " " + currentYear);
                textViewWeek.setText(getResources().getString(R.string.week_v1, currentWeek));
            }
            rows[counter].setWeekRowDay(splits[4]);
            rows[counter].setWeekRowNumber(splits[3]);
            AttendanceRecord mAttendanceRecord = dateRecords.get(key);
            rows[counter].setWeekRowLeft(mAttendanceRecord.getCheckoutTime());
            rows[counter].setWeekRowHours(mAttendanceRecord.getWorkingDuration());
            rows[counter].setWeekRowArrived(mAttendanceRecord.getCheckinTime());
            // A non-null tag marks a holiday; recording the index lets resetHoliday undo it on the
            // next week change.
            if (mAttendanceRecord.getTag() != null) {
                holidays.add(counter);
                rows[counter].makeHoliday(mAttendanceRecord.getTag());
            }
            // An isWorking value of "0" marks a non-working day, grayed and recorded in breaks;
            // the value must be non-null here.
            if (mAttendanceRecord.getIsWorking().equals("0")) {
                breaks.add(counter);
                rows[counter].setBackgroundGray();
            }
            counter++;
        }
    }

    /**
     * Offline counterpart of fillAttendanceTable: same day labels and header, with "-" for
     * arrived, left and hours. It does not reset breaks or holidays itself; changeWeekButton and
     * the date picker do that first.
     */
    public void fillEmptyTable(String[] daysList) {
        for (int i = 0; i < daysList.length; i++) {
            checkForToday(daysList[i], i);
            String[] splits = daysList[i].split("/");
            if (i == 6) {
                currentMonth = splits[0];
                currentWeek = splits[2];
                currentYear = splits[1];
                textViewMonth.setText(currentMonth + " " + currentYear);
                textViewWeek.setText(getString(R.string.week_v1, currentWeek));
            }
            rows[i].setWeekRowDay(splits[4]);
            rows[i].setWeekRowNumber(splits[3]);
            rows[i].setWeekRowLeft("-");
            rows[i].setWeekRowHours("-");
            rows[i].setWeekRowArrived("-");
        }
    }

    private void onGetAttendanceRecordsSuccess(ApiResponse apiResponse, String[] daysList, boolean flag) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onGetAttendanceRecordsSuccess");
        GetAttendanceRecordsApiResponse response = (GetAttendanceRecordsApiResponse) apiResponse;
        dateRecords = response.getDateRecords();
        checkedIn = response.isCheckedIn();
        // The toolbar button changes only when the caller asks and manual mode is non-zero: a
        // checked-in user gets check-out, anyone else gets check-in.
        if (attendanceSettings != null && attendanceSettings.getManualCheckinMode() != 0 && flag) {
            if (!checkedIn) {
                setCheckInButton();
            } else {
                setCheckOutButton();
            }
        }
        fillAttendanceTable(daysList);
    }

    private void onGetAttendanceRecordsFailed(String message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onGetAttendanceRecordsFailed");
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts millis to whole seconds for the request, subscribes on a new thread and delivers on
     * the main thread because both callbacks touch views. Each callback hides the loader and
     * clears isLoading before handling the result.
     */
    public void setValues(final String[] daysList, long miliSeconds, final boolean checkInCheckoutButton) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "setValues");
        if (!isLoading) {
            showLoader();
            isLoading = true;
        }
        compositeDisposable.add(new GetAttendanceRecordsApiAccess().requestAttendanceRecords(miliSeconds / 1000)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "setValues onSuccess");
                        hideLoader();
                        isLoading = false;
                        onGetAttendanceRecordsSuccess(response, daysList, checkInCheckoutButton);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "setValues onError");
                        hideLoader();
                        isLoading = false;
                        // An ErrorResponse and any other throwable get different messages.
                        if (throwable instanceof ErrorResponse) {
                            onGetAttendanceRecordsFailed(getString(R.string.attendance__get_records_error));
                        } else {
                            onGetAttendanceRecordsFailed(getString(R.string.attendance__load_records_error));
                        }
                    }
                }));
    }

    /**
     * Mode 1 is geofence, 2 beacon, 3 both, 4 none; type 2 means check-out. Mode 0 or any other
     * value does nothing.
     */
    private void checkForManualCheckOut() {
        int manualCheckinMode = attendanceSettings.getManualCheckinMode();
        if (manualCheckinMode != 0) {
            if (manualCheckinMode == 1) {
                manualStartGeofenceOnly(2);

            } else if (manualCheckinMode == 2) {
                manualStartBeaconOnly(2);

            } else if (manualCheckinMode == 3) {
                manualStartBeaconAndGeofence(2);

            } else if (manualCheckinMode == 4) {
                manualStartNon(2);
            }
        }
    }

    private void checkForManualCheckIn() {
        int manualCheckinMode = attendanceSettings.getManualCheckinMode();
        if (manualCheckinMode != 0) {
            if (manualCheckinMode == 1) {
                manualStartGeofenceOnly(1);
            } else if (manualCheckinMode == 2) {
                manualStartBeaconOnly(1);
            } else if (manualCheckinMode == 3) {
                manualStartBeaconAndGeofence(1);
            } else if (manualCheckinMode == 4) {
                manualStartNon(1);
            }
        }
    }

    /**
     * Returns true as soon as any stored event is ENTER, whatever the other events are.
     */
    private boolean containsEnterEvent(Map<String, RayGeofenceEvent> rayGeofenceEvents) {
        for (RayGeofenceEvent event : rayGeofenceEvents.values()) {
            if (event.getType() == RayGeofenceEvent.Type.ENTER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check-in needs an ENTER geofence event and a non-empty getBeaconEvents() list; check-out
     * needs no ENTER event and an empty list. Both send checkinMode 1. Example: inside the
     * geofence with no beacon event, check-in is refused with a toast.
     */
    private void manualStartBeaconAndGeofence(int type) {
        if (type == 1) {
            Map<String, RayGeofenceEvent> events = AttendanceManager.getInstance().getGeofenceEventMap(getContext());
            boolean enter = false;
            if (events != null && !events.isEmpty()) {
                enter = containsEnterEvent(events);
            }
            if (enter && S.prefs.getBeaconEvents().size() != 0) {
                requestManualCheckinCheckout(type, 1);
            } else {
                Toast.makeText(mContext, R.string.attendance__manual_checkin_beacon_geofence_issue, Toast.LENGTH_LONG).show();
            }
        } else if (type == 2) {
            Map<String, RayGeofenceEvent> events = AttendanceManager.getInstance().getGeofenceEventMap(getContext());
            boolean enter = false;
            if (events != null && !events.isEmpty()) {
                enter = containsEnterEvent(events);
            }
            if (!enter && S.prefs.getBeaconEvents().size() == 0) {
                requestManualCheckinCheckout(type, 1);
            } else {
                Toast.makeText(mContext, R.string.attendance__manual_checkout_beacon_geofence_issue, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Check-in needs a non-empty getBeaconEvents() list and check-out an empty one; both send
     * checkinMode 0.
     */
    private void manualStartBeaconOnly(int type) {
        if (type == 1) {
            if (S.prefs.getBeaconEvents().size() != 0) {
                requestManualCheckinCheckout(type, 0);
            } else {
                Toast.makeText(mContext, R.string.attendance__manual_checkin_beacon_issue, Toast.LENGTH_LONG).show();
            }
        } else if (type == 2) {
            if (S.prefs.getBeaconEvents().size() == 0) {
                requestManualCheckinCheckout(type, 0);
            } else {
                Toast.makeText(mContext, R.string.attendance__manual_checkout_beacon_issue, Toast.LENGTH_LONG).show();
            }
        }
    }

    // type: 1 = check-in, 2 = check-out
    private void requestManualCheckinCheckout(int type, final int checkinMode) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "requestManualCheckinCheckout");
        // The loader set here stays up on success and is hidden only by the setValues call that
        // follows.
        if (!isLoading) {
            showLoader();
            isLoading = true;
        }
        // The device's current time in seconds is sent as the manual check-in or check-out time.
        long manualCheckinCheckoutTime = DateTimeHelper.getCurrentTimestampSec();
        compositeDisposable.add(new CheckinCheckoutApiAccess().requestCheckinCheckout(type, 0, manualCheckinCheckoutTime, checkinMode, null, null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "requestManualCheckinCheckout onSuccess");
                        // isLoading is still true here, so setValues reuses the loader, reloads
                        // the current week and refreshes the toolbar button.
                        onManualCheckinCheckoutSuccess(getContext());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "requestManualCheckinCheckout onError");
                        if (throwable instanceof ErrorResponse) {
                            String message = ((ErrorResponse) throwable).getMessage();
                            onManualCheckinCheckoutFailed(message);
                        } else {
                            // Failures other than ErrorResponse show a fixed generic text.
                            onManualCheckinCheckoutFailed("Oops");
                        }
                    }
                }));
    }

    /**
     * Check-in needs an ENTER geofence event; check-out is sent without any geofence check.
     */
    private void manualStartGeofenceOnly(int type) {
        if (type == 1) {
            Map<String, RayGeofenceEvent> events = AttendanceManager.getInstance().getGeofenceEventMap(getContext());
            boolean enter = false;
            if (events != null && !events.isEmpty()) {
                enter = containsEnterEvent(events);
            }
            if (enter) {
                requestManualCheckinCheckout(type, 1);
            } else {
                Toast.makeText(mContext, R.string.attendance__manual_checkin_geofence_issue, Toast.LENGTH_LONG).show();
            }
        } else if (type == 2) {
            requestManualCheckinCheckout(type, 1);
        }
    }

    /**
     * Mode 4 has no location precondition and sends checkinMode 0.
     */
    public void manualStartNon(int type) {
        requestManualCheckinCheckout(type, 0);
    }

    /**
     * True re-runs the whole chain from the location check; false starts at connectivity. The
     * receiver passes false when the network provider is on.
     */
    public void locationChanged(boolean state) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "locationChanged " + state);
        if (state) {
            setWarningMessage(getAttendanceStatus(getContext(), false));
        } else {
            setWarningMessage(checkWifiStatus(getContext(), false));
        }
    }

    /**
     * On reconnect the battery check clears the warning and the current week reloads with a
     * toolbar update; when offline only the "Wifi" warning is set, and the table is left alone.
     */
    public void networkStateChanged(boolean state) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "networkStateChanged " + state);
        if (state) {
            setWarningMessage(checkBatteryStatus(getContext()));
            setValues(daysOfThisWeek, Calendar.getInstance().getTimeInMillis(), true);
        } else {
            setWarningMessage(checkWifiStatus(getContext(), false));
        }
    }

    @Override
    public void onSyncStateChanged(AttendanceManager.SyncingState syncState) {
        fillAttendanceScreen();
    }

    @Override
    public void onTrackingStateChanged(AttendanceManager.TrackingState trackingState) {

    }

    @Override
    public void onPermissionsDenied(List<RayDeniedPermission> permissions) {
        super.onPermissionsDenied(permissions);
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsDenied ");
        // Denial shows the permission warning with its button to app settings.
        setWarningMessage("location");
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsGranted ");
        // AttendanceManager is told about the new permission before the screen fills.
        AttendanceManager.getInstance().onPermissionsChanged(getContext());
        fillAttendanceScreen();
    }

    @Override
    public void onPermissionsCancelled() {
        super.onPermissionsCancelled();
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsCancelled ");
        setWarningMessage("location");
    }

    @Override
    public void onPermissionsError() {
        super.onPermissionsError();
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsError ");
    }

    public void onManualCheckinCheckoutSuccess(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onManualCheckinCheckoutSuccess");
        setValues(daysOfThisWeek, Calendar.getInstance().getTimeInMillis(), true);
    }

    private void onManualCheckinCheckoutFailed(String message) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onManualCheckinCheckoutFailed");
        // The error path must clear the loader itself, since no setValues call follows.
        hideLoader();
        isLoading = false;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner class so it can call the fragment's status methods; created and registered in preGUI.
     */
    public class AttendanceStatusBroadcastReceiver extends BroadcastReceiver {

        public AttendanceStatusBroadcastReceiver() {

        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "AttendanceStatusBroadcastReceiver " + intent.getAction());
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // Broadcasts without an action are ignored.
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connectivity is judged from the active network's connected state.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "Receieved network status state: Connected");
                    networkStateChanged(true);
                } else {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "Receieved network status state: Not Connected");
                    networkStateChanged(false);
                }
            } else {
                if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    // With permission and the network provider on, locationChanged(false) skips
                    // the location check; otherwise locationChanged(true) goes through
                    // getAttendanceStatus, which yields "location".
                    if (RayPermissionsUtility.checkIfPermissionsGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        LocationManager manger = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        if (manger.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            locationChanged(false);
                        } else {
                            locationChanged(true);
                        }
                    } else {
                        locationChanged(true);
                    }
                }
            }
        }
    }

}
