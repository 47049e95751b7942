/*
 * Android screen where a user picks the days of a leave request on a calendar, for an entitlement
 * passed in the launching intent, and then submits it. preGUI reads the entitlement, GUI binds the
 * views, and postGUI shows the current month, loads that month's days off and wires the listeners.
 * Calendar clicks and layout passes keep the chosen range in firstDay/lastDay and in UTC start/end
 * millis. The full, AM and PM option views for the first and last day set the half-day flags. Once
 * a valid option set is chosen, the server counts the days, and that count drives the
 * remaining-days text, the styling and the submit button; a successful submit opens the
 * submitted-request screen.
 */
package mobi.ixtevan.raylibrary.leave_request.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.LeaveRequestCountDaysHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LeaveRequestDaysOffHandler;
import mobi.ixtevan.raylibrary.object.DayOff;
import mobi.ixtevan.raylibrary.object.Entitlement;
import mobi.ixtevan.raylibrary.object.RayImage;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFButton;
import mobi.ixtevan.ui.FFTextView;

/**
 * Screen for choosing and submitting the days of one leave request; its lifecycle hooks preGUI,
 * GUI and postGUI each depend on state set by the one before.
 */
public class LeaveRequestPickingDaysActivity extends RayBaseActivity{

    /**
     * the calendar used by this activity to do the leave request
     */
    private CalendarView calendarView;

    /**
     * First day TextView
     */
    private FFTextView firstDayTextView;


    /**
     * The first day textviews
     */
    private FFTextView firstFullDayTextView;
    /**
     * Half-day options for the first day; their selected state is read directly by the count and
     * submit requests to build the ampm flags.
     */
    private FFTextView firstHalfDayAmTextView;
    private FFTextView firstHalfDayPmTextView;

    /**
     * Last day TextView
     */
    private FFTextView lastDayTextView;

    /**
     * The last day textviews
     */
    private FFTextView lastFullDayTextView;
    /**
     * Half-day options for the last day; only used when more than one date is selected, and read
     * the same way as the first-day options.
     */
    private FFTextView lastHalfDayAmTextView;
    private FFTextView lastHalfDayPmTextView;

    /**
     * The textview for the days requesting to be displayed
     */
    private FFTextView daysRequestingTextView;

    /**
     * The textview to set the days pending
     */
    private FFTextView daysRemainingTextView;

    /**
     * Button used to send the leave of absence to the server
     */
    private FFButton leaveRequestButton;

    /**
     * The progressbar
     */
    private ProgressBar leaveRequestProgressBar;

    /**
     * days off returned from the server, keyed as 'dd-MM-yyyy' => DayOff
     */
    private HashMap<String,DayOff> dayOffHashMap;

    public ArrayList<RayImage> images = new ArrayList<>();

    /**
     * Count of calendar dates currently selected: 0 for none, 1 for a single day, more for a
     * range; it holds whole numbers even though it is a double.
     */
    private double selectedDays= 0;
    /**
     * Days still available on the entitlement; the cap for limited types, the base of the
     * remaining-days text and, truncated to int, the progress bar maximum.
     */
    private double countAvailable = 0;

    /**
     * the leave request selected by the user is limited
     */
    private boolean isLimited;

    /**
     * Taken from the intent in preGUI; supplies the leave type id for submission, the limit flag
     * and the toolbar title.
     */
    private Entitlement entitlement;

    /**
     * Selected range ends as 'MMM dd, yyyy' strings; they are shown in the labels and parsed back
     * by getTimeInUTC into the start/end millis.
     */
    private String firstDay;
    private String lastDay;

    /**
     * Selected limits of days for the leave request
     * Both values needed in UTC
     * This times should be set from the pickers with an UTC calendar, to set this values to the server
     */
    private long startDayInMillis, endDayInMillis;

    /**
     * Reads the entitlement before any view exists; GUI relies on isLimited and toolbarConfig on
     * entitlement having been set here.
     */
    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The intent must carry this extra; the next two lines dereference it, so a missing extra
        // throws a NullPointerException.
        entitlement = (Entitlement) getIntent().getSerializableExtra("ENTITLEMENT_REQUEST");
        // Float.valueOf turns the available count into a float, which is then widened to double;
        // for example a count of 12.5 gives countAvailable 12.5.
        countAvailable = Float.valueOf(entitlement.getUserEntitlementCount().getCountAvailable());
        // Only a value of exactly 1 marks the type as limited; any other value is treated as
        // unlimited.
        isLimited = entitlement.getType().isLimited() == 1;
    }

    /**
     * Binds every view used later; the ids must exist in the layout returned by getContentView.
     */
    @Override
    public void GUI(Bundle savedInstance) {
        super.GUI(savedInstance);
        calendarView = findViewById(R.id.calendarView);

        firstDayTextView = findViewById(R.id.textView_first_day);
        firstFullDayTextView = findViewById(R.id.textView_first_full_day);
        firstHalfDayAmTextView = findViewById(R.id.textView_first_half_day_am);
        firstHalfDayPmTextView = findViewById(R.id.textView_first_half_day_pm);

        lastDayTextView = findViewById(R.id.textView_last_day);
        lastFullDayTextView = findViewById(R.id.textView_last_full_day);
        lastHalfDayAmTextView = findViewById(R.id.textView_last_half_day_am);
        lastHalfDayPmTextView = findViewById(R.id.textView_last_half_day_pm);

        daysRequestingTextView = findViewById(R.id.textView_days_requesting);
        daysRemainingTextView = findViewById(R.id.textView_days_pending);

        leaveRequestButton = (FFButton) findViewById(R.id.button_leave_request);
        leaveRequestProgressBar = (ProgressBar) findViewById(R.id.progressbar_leave_request);

        // Unlimited types have no cap to count down from, so the remaining-days line is hidden for
        // the whole session.
        if(!isLimited)
            daysRemainingTextView.setVisibility(View.GONE);

        // The toolbar's right button closes the screen through onBackPressed, so it gets the same
        // slide-down animation.
        toolbar.setRightButton(R.drawable.ex2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets the calendar to today, loads days off and wires the calendar, option and submit
     * listeners, then puts the day options in their disabled starting state.
     */
    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        try {
            Calendar calendar = Calendar.getInstance();
            // The page must be set before getOffDays, which reads getCurrentPageDate to pick the
            // month to request; if this throws, the remaining three steps are skipped.
            calendarView.setDate(calendar);
            clearDays();
            getOffDays();
            setMinimunDate();
        }  catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }

        // Starts a new single-day selection; when exactly one day is already selected this handler
        // does nothing, and range changes are picked up by the layout-change listener from
        // getSelectedDates.
        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                // Disabled days (full days off and dates before the minimum) do not change the
                // selection.
                if(!eventDay.isEnabled()){
                    return;
                }

                // A click with nothing selected or with a range selected resets everything to a
                // single chosen day.
                if(selectedDays == 0 || selectedDays > 1 ){
                    clearDays();
                    selectedDays = 1;

                    Calendar clickedDayCalendar = eventDay.getCalendar();
                    // the clicked date in 'MMM dd, yyyy'
                    firstDay =  S.utils.getFormattedTimeString(clickedDayCalendar.getTimeInMillis(), "MMM dd, yyyy");

                    // Both ends use the same day for a one-day request; going through the 'MMM dd,
                    // yyyy' string drops the time of day, so a click at 14:30 local time becomes
                    // 00:00 UTC of that calendar date.
                    startDayInMillis = getTimeInUTC(firstDay);
                    endDayInMillis = getTimeInUTC(firstDay);

                    firstDayTextView.setText(String.format("%s - %s",getString(R.string.first_day),firstDay));
                    lastDayTextView.setText(getString(R.string.last_day));

                    // One-day mode: only the first-day options are offered, filtered by any
                    // half-day off on that date.
                    enableOneDayStatus();
                    disableLastDayStatus();

                    // Progress shows 1 out of the truncated countAvailable.
                    setLeaveRequestProgressBar();
                }
            }
        });

        // Each month change asks the server again for the days off of the newly shown month.
        calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                getOffDays();
            }
        });

        calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                getOffDays();
            }
        });


        // Layout passes are used to notice selection changes made inside the calendar; each pass
        // rereads getSelectedDates and treats the first and last entries as the range ends.
        calendarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                Log.v("OnLayoutChangeListener", "OnLayoutChangeListener");
                List<Calendar> selectedDates = calendarView.getSelectedDates();

                // Acts only when the number of selected dates differs from selectedDays; passes
                // with an equal count leave all state untouched.
                if(selectedDays != selectedDates.size()){
                    clearDays();
                    selectedDays = selectedDates.size();

                    // A count of zero means the selection was cleared; clearDays has already reset
                    // the labels and the progress bar drops to zero.
                    if(selectedDays != 0){
                        firstDay =  S.utils.getFormattedTimeString(selectedDates.get(0).getTimeInMillis(), "MMM dd, yyyy");
                        lastDay = S.utils.getFormattedTimeString( selectedDates.get(selectedDates.size()-1).getTimeInMillis(), "MMM dd, yyyy");

                        startDayInMillis = getTimeInUTC(firstDay);
                        endDayInMillis = getTimeInUTC( lastDay);

                        firstDayTextView.setText(String.format("%s - %s",getString(R.string.first_day),firstDay));
                        lastDayTextView.setText(String.format("%s - %s",getString(R.string.last_day),lastDay));

                        // One date gives one-day options; two or more give first-day full/PM and
                        // last-day full/AM choices.
                        if(selectedDays == 1){
                            enableOneDayStatus();
                            disableLastDayStatus();
                        }
                        else if(selectedDays > 1) {
                            enableFirstDayStatus();
                            enableLastDayStatus();
                        }
                    }

                    setLeaveRequestProgressBar();
                }
            }
        });

        leaveRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ampmStart is 1 when either PM option is chosen and ampmEnd is 1 when either AM
                // option is chosen; a single day with AM gives 0/1, a range starting PM and ending
                // full gives 1/0.
                int ampmStart = 0;
                if(firstHalfDayPmTextView.isSelected() || lastHalfDayPmTextView.isSelected())
                    ampmStart = 1;

                int ampmEnd = 0;
                if(firstHalfDayAmTextView.isSelected() || lastHalfDayAmTextView.isSelected())
                    ampmEnd = 1;

                // Start and end are sent as whole seconds, dividing the UTC millis by 1000.
                Petition.setLeaveRequest(DomainManager.getActiveDomainId(), entitlement.getLeaveTypeId(), startDayInMillis/1000, endDayInMillis/1000, ampmStart, ampmEnd)
                .setPetitionListener(new PetitionListener((Activity) mContext){
                    @Override
                    public void onSuccessful(Object yourHandler, boolean isFromCache) {
                        // Only a successful submission leaves this screen; errors go to the base
                        // listener's handling and the user stays on the picker.
                        openLeaveRequestDetails();
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                    }
                })
                .run();
            }
        });

        // Starting state: option listeners attached, progress at zero because selectedDays is 0,
        // and all first/last options disabled until a day is picked.
        setListenerForFirstAndLastDayButtons();
        setLeaveRequestProgressBar();
        disableFirstDayStatus();
        disableLastDayStatus();

    }

    /**
     * Sets the minimum date to one day before now
     */
    private void setMinimunDate(){
        // 60*60*1000*24 is 86,400,000 ms and fits in an int; with the extra 1000 ms the minimum
        // lies 86,401,000 ms, a day and a second, before now.
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(System.currentTimeMillis() - 1000 - 60 * 60 * 1000 * 24);
        calendarView.setMinimumDate(min);
    }

    /**
     * Requests the days off for the displayed month
     */
    private void getOffDays(){
        //to get off days
        Calendar calendarForFirstDay = Calendar.getInstance();
        // Year and month come from the page the calendar shows; the time of day stays at the
        // current clock time, so both bounds carry that time.
        calendarForFirstDay.set(Calendar.YEAR, calendarView.getCurrentPageDate().get(Calendar.YEAR));
        calendarForFirstDay.set(Calendar.MONTH, calendarView.getCurrentPageDate().get(Calendar.MONTH));
        calendarForFirstDay.set(Calendar.DAY_OF_MONTH, 1);

        // Bounds are sent in seconds: the first of the month, then the last day, found with
        // getActualMaximum (28 to 31 depending on the month).
        long monthFirstDay = calendarForFirstDay.getTimeInMillis()/ 1000;

        calendarForFirstDay.set(Calendar.DAY_OF_MONTH, calendarForFirstDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        long monthLastDay = calendarForFirstDay.getTimeInMillis()/ 1000;

        // On success the response handler is passed to setOffDays, which updates the map and the
        // disabled days.
        Petition.getOffDays(mContext, DomainManager.getActiveDomainId(), monthFirstDay, monthLastDay)
                .setPetitionListener(new PetitionListener((Activity) mContext){
                    @Override
                    public void onSuccessful(Object yourHandler, boolean isFromCache) {
                        LeaveRequestDaysOffHandler leaveRequestDaysOffHandler = (LeaveRequestDaysOffHandler) yourHandler;
                        setOffDays(leaveRequestDaysOffHandler);
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                    }
                })
                .run();
    }

    /**
     * Disables the full days off in the calendar
     * @param leaveRequestDaysOffHandler The response from the server, containing the days off
     */
    private void setOffDays(LeaveRequestDaysOffHandler leaveRequestDaysOffHandler){
        // Replaces the stored map with this response; the half-day checks used when enabling the
        // day options read it afterwards.
        dayOffHashMap = leaveRequestDaysOffHandler.getDayOffHashMap();

        List<Calendar> listOfCalendar = new ArrayList<>();

        // Entries with both half-day flags set or both clear count as full days off and become
        // disabled dates; entries with exactly one flag stay selectable and are handled by
        // getIfItIsHalfDay.
        for (Map.Entry<String, DayOff> entry : dayOffHashMap.entrySet()){

            if(entry.getValue().isHalfDayStart() && entry.getValue().isHalfDayEnd()){
                try {
                    String dateString = entry.getKey();
                    // Keys are parsed as 'dd-MM-yyyy' in the device's default time zone; an
                    // unparsable key is logged and left out of the disabled list.
                    DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = sdf.parse(dateString);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    listOfCalendar.add(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else if(!entry.getValue().isHalfDayStart() && !entry.getValue().isHalfDayEnd()){
                try {
                    String dateString = entry.getKey();
                    DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date date = sdf.parse(dateString);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    listOfCalendar.add(calendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        calendarView.setDisabledDays(listOfCalendar);
        // The calendar's pages are rebuilt so the new disabled days become visible.
        invalidateRecursive(calendarView);
    }


    /**
     * Walks the view tree depth-first and calls notifyDataSetChanged on the adapter of each
     * ViewPager it finds; pagers are also searched for nested ones, since they are ViewGroups.
     */
    private void invalidateRecursive(ViewGroup root)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View view = root.getChildAt(i);
            if (view instanceof ViewPager) {
                ViewPager vp = (ViewPager)view;
                if(vp.getAdapter() != null)
                    vp.getAdapter().notifyDataSetChanged();
            }
            if (view instanceof ViewGroup) {
                invalidateRecursive((ViewGroup)view);
            }
        }
    }

    /**
     * finish runs after the new screen starts, so going back from the submitted-request screen
     * does not return to this picker.
     */
    private void openLeaveRequestDetails(){
        startActivity(new Intent(mContext, SubmittedRequestActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        finish();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Gets the timestamp in UTC from date in 'MMM dd, yyyy'
     * @param date The date in the format 'MMM dd, yyyy'
     * @return The timestamp in utc
     */
    private long getTimeInUTC(String date){
        // Parses in UTC so the result is midnight UTC of the named date; month names are read in
        // the default locale.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            calendar.setTime(simpleDateFormat.parse(date));
            return calendar.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure returns 0, which then becomes the start or end sent to the server.
        return 0;
    }

    /**
     * Greys out the first-day label and disables and deselects all three first-day options.
     */
    private void disableFirstDayStatus(){
        firstDayTextView.setTextColor(getResources().getColor(R.color.color_d5d5d5));
        firstFullDayTextView.setEnabled(false);
        firstHalfDayAmTextView.setEnabled(false);
        firstHalfDayPmTextView.setEnabled(false);

        firstFullDayTextView.setSelected(false);
        firstHalfDayAmTextView.setSelected(false);
        firstHalfDayPmTextView.setSelected(false);
    }

    /**
     * Same reset as for the first day, applied to the last-day label and options.
     */
    private void disableLastDayStatus(){
        lastDayTextView.setTextColor(getResources().getColor(R.color.color_d5d5d5));
        lastFullDayTextView.setEnabled(false);
        lastHalfDayAmTextView.setEnabled(false);
        lastHalfDayPmTextView.setEnabled(false);

        lastFullDayTextView.setSelected(false);
        lastHalfDayAmTextView.setSelected(false);
        lastHalfDayPmTextView.setSelected(false);
    }

    /**
     * Offers single-day options: a date flagged "pm" leaves only AM, one flagged "am" leaves only
     * PM, and otherwise full, AM and PM are all available; all are deselected.
     */
    private void enableOneDayStatus(){
        firstDayTextView.setTextColor(getResources().getColor(R.color.color_929292));

       // The result is compared with the literals "pm" and "am", so these branches match only when
       // R.string.pm and R.string.am resolve to exactly those texts.
       String isHalfDay = checkIfFirstDaysIsHalfDayOff();
       if(isHalfDay!=null && isHalfDay.equals("pm")){
           firstFullDayTextView.setEnabled(false);
           firstHalfDayPmTextView.setEnabled(false);
           firstHalfDayAmTextView.setEnabled(true);
       }else if(isHalfDay!=null && isHalfDay.equals("am")) {
           firstFullDayTextView.setEnabled(false);
           firstHalfDayPmTextView.setEnabled(true);
           firstHalfDayAmTextView.setEnabled(false);
       }else{
           firstFullDayTextView.setEnabled(true);
           firstHalfDayAmTextView.setEnabled(true);
           firstHalfDayPmTextView.setEnabled(true);
       }
        firstFullDayTextView.setSelected(false);
        firstHalfDayAmTextView.setSelected(false);
        firstHalfDayPmTextView.setSelected(false);
    }

    /**
     * First day of a range: AM is always disabled and full always enabled; PM is disabled only
     * when the date is flagged "pm".
     */
    private void enableFirstDayStatus(){
        firstDayTextView.setTextColor(getResources().getColor(R.color.color_929292));

        String isHalfDay = checkIfFirstDaysIsHalfDayOff();
        if(isHalfDay!=null && isHalfDay.equals("am")){
            firstHalfDayPmTextView.setEnabled(true);
        }else if(isHalfDay!=null && isHalfDay.equals("pm")) {
            firstHalfDayPmTextView.setEnabled(false);
        }else{
            firstHalfDayPmTextView.setEnabled(true);
        }

        firstFullDayTextView.setEnabled(true);
        firstHalfDayAmTextView.setEnabled(false);

        firstFullDayTextView.setSelected(false);
        firstHalfDayAmTextView.setSelected(false);
        firstHalfDayPmTextView.setSelected(false);
    }


    /**
     * Last day of a range: PM is always disabled and full always enabled; AM is disabled only when
     * the date is flagged "am".
     */
    private void enableLastDayStatus(){
        lastDayTextView.setTextColor(getResources().getColor(R.color.color_929292));

        String isHalfDay = checkIfLastDaysIsHalfDayOff();
        if(isHalfDay!=null && isHalfDay.equals("pm")){
            lastHalfDayAmTextView.setEnabled(true);
        }else if(isHalfDay!=null && isHalfDay.equals("am")) {
            lastHalfDayAmTextView.setEnabled(false);
        }else{
            lastHalfDayAmTextView.setEnabled(true);
        }

        lastFullDayTextView.setEnabled(true);
        lastHalfDayPmTextView.setEnabled(false);

        lastFullDayTextView.setSelected(false);
        lastHalfDayAmTextView.setSelected(false);
        lastHalfDayPmTextView.setSelected(false);
    }

    private String checkIfFirstDaysIsHalfDayOff(){
        // Formats the start millis as 'dd-MM-yyyy' so it can be looked up in the day-off map,
        // whose keys use that pattern.
        String firstDaysDay = S.utils.getFormattedTimeString(startDayInMillis, "dd-MM-yyyy");
        return getIfItIsHalfDay(firstDaysDay);
    }

    private String checkIfLastDaysIsHalfDayOff(){
        String lastDayDay = S.utils.getFormattedTimeString(endDayInMillis, "dd-MM-yyyy");
        return getIfItIsHalfDay(lastDayDay);
    }

    /**
     * Returns the pm text when the day-off entry has its start half flag, the am text when only
     * the end half flag is set, and null when the day is absent, the map is not loaded yet, or
     * neither flag is set.
     */
    private String getIfItIsHalfDay(String day){
        if(dayOffHashMap!=null && dayOffHashMap.containsKey(day)){
            if(dayOffHashMap.get(day).isHalfDayStart()){
                return getString(R.string.pm);
            }else if(dayOffHashMap.get(day).isHalfDayStart()){
                return getString(R.string.pm);
            }else if(dayOffHashMap.get(day).isHalfDayEnd()){
                return getString(R.string.am);
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Disables the submit button and swaps in the grey background.
     */
    private void disableSubmitButton(){
        leaveRequestButton.setEnabled(false);
        leaveRequestButton.setBackground(getResources().getDrawable(R.drawable.gray_button));
    }

    private void enableSubmitButton(){
        // Enables submit only for a complete choice: one day with an option, or a range with both
        // a first and a last option.
        if(isOneDaySelected() || isMultiDaysSelected()){
            leaveRequestButton.setEnabled(true);
            leaveRequestButton.setBackground(getResources().getDrawable(R.drawable.gradient_button));
        }
    }



    /**
     * Both branches come down to more than one date selected plus a valid first/last option pair,
     * whatever isLimited is.
     */
    private boolean isMultiDaysSelected(){
        boolean isMultiDayOptionSelected = isMultiDaysOptionSelected();
        if(selectedDays > 1 && isMultiDayOptionSelected && isLimited ){
            return true;
        }
        else if(selectedDays > 1 && !isLimited && isMultiDayOptionSelected){
            return true;
        }
        else return false;
    }

    private boolean isMultiDaysOptionSelected(){
        // A range is complete when the first day is full or PM and the last day is full or AM.
        if((firstFullDayTextView.isSelected() || firstHalfDayPmTextView.isSelected()) &&
                (lastFullDayTextView.isSelected() || lastHalfDayAmTextView.isSelected())){
            return true;
        }else return false;
    }

    private boolean isOneDaySelected(){
        boolean isOneDayOptionSelected = isOneDayOptionSelected();
        // True only with exactly one date and at least one first-day option selected.
        if(selectedDays == 1 && isOneDayOptionSelected ){
            return true;
        }
        else return false;
    }

    private boolean isOneDayOptionSelected(){
        if( firstFullDayTextView.isSelected() || firstHalfDayAmTextView.isSelected() || firstHalfDayPmTextView.isSelected()){
            return true;
        }else return false;
    }


    /**
     * Applies the server's day count: for a limited type above countAvailable it shows red styling
     * and the cap message and blocks submit; otherwise, for example 10 available and 2.5
     * requested, it shows 7.5 remaining and lets checkToShowSubmitButton decide.
     */
    private void setDaysRemaining(double days){

        if(isLimited && days > countAvailable){
            daysRequestingTextView.setTextColor(getResources().getColor(R.color.color_red));
            daysRemainingTextView.setTextColor(getResources().getColor(R.color.color_red));

            leaveRequestProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.red_progress_bar_horizontal));

            daysRemainingTextView.setText(getString(R.string.you_can_only_request_v1_days, String.valueOf(countAvailable)));
            disableSubmitButton();

        }else{
            daysRequestingTextView.setTextColor(getResources().getColor(R.color.gray));
            daysRemainingTextView.setTextColor(getResources().getColor(R.color.color_4a4a4a));

            leaveRequestProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));

            daysRemainingTextView.setText(getString(R.string.v1_days_remaining, (countAvailable-days)));
            checkToShowSubmitButton(days);
        }

        daysRequestingTextView.setVisibility(View.VISIBLE);
        daysRequestingTextView.setText(getString(R.string.requesting_v1_days_off, days));
    }

    /**
     * A count of zero, for instance when every chosen date is a day off, keeps submit disabled.
     */
    private void checkToShowSubmitButton(double nbOfDays){
        if(nbOfDays!=0){
            enableSubmitButton();
        }else{
           disableSubmitButton();
        }
    }


    /**
     * Returns the summary to its no-selection state: submit disabled, requesting line hidden and
     * the full countAvailable shown as remaining.
     */
    private void clearDays(){
        disableSubmitButton();
        daysRequestingTextView.setVisibility(View.GONE);

        daysRemainingTextView.setTextColor(getResources().getColor(R.color.color_4a4a4a));
        leaveRequestProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
        daysRemainingTextView.setText(getString(R.string.v1_days_remaining, countAvailable));

    }

    /**
     * Asks the server how many days the current choice costs; it runs only when a one-day or range
     * option set is complete, and the answer arrives asynchronously in setDaysRemaining.
     */
    private void getSelectedDaysValue(){

        if(isOneDayOptionSelected() || isMultiDaysOptionSelected()){

            // The flags are derived exactly as in the submit handler, so the counted request
            // matches what will be submitted.
            int ampmStart = 0;
            if(firstHalfDayPmTextView.isSelected() || lastHalfDayPmTextView.isSelected())
                ampmStart = 1;

            int ampmEnd = 0;
            if(firstHalfDayAmTextView.isSelected() || lastHalfDayAmTextView.isSelected())
                ampmEnd = 1;

            FooPetition footPetition = Petition.getCountDaysRequest(DomainManager.getActiveDomainId(), startDayInMillis/1000, endDayInMillis/1000, ampmStart, ampmEnd)
                    .setPetitionListener(new PetitionListener((Activity) mContext){
                        @Override
                        public void onSuccessful(Object yourHandler, boolean isFromCache) {
                            LeaveRequestCountDaysHandler leaveRequestCountDaysHandler = (LeaveRequestCountDaysHandler) yourHandler;
                            setDaysRemaining(leaveRequestCountDaysHandler.getNbOfDays());
                        }

                        @Override
                        public void onRequestError(Inquiry<String> inquiry) {
                            super.onRequestError(inquiry);
                        }
                    });

            footPetition.setSilent(true);
            footPetition.run();

        }
    }

    /**
     * Both values are truncated to int, so 7.5 available gives a maximum of 7; progress follows
     * the number of calendar dates, not the server's count.
     */
    private void setLeaveRequestProgressBar(){
        leaveRequestProgressBar.setMax((int)countAvailable);
        leaveRequestProgressBar.setProgress( (int) selectedDays );
    }

    /**
     * All three first-day views share one listener and all three last-day views share another,
     * which tell the options apart by view id.
     */
    private void setListenerForFirstAndLastDayButtons(){
        firstFullDayTextView.setOnClickListener(firstDaySelected);
        firstHalfDayAmTextView.setOnClickListener(firstDaySelected);
        firstHalfDayPmTextView.setOnClickListener(firstDaySelected);

        lastFullDayTextView.setOnClickListener(lastDaySelected);
        lastHalfDayAmTextView.setOnClickListener(lastDaySelected);
        lastHalfDayPmTextView.setOnClickListener(lastDaySelected);
    }

    /**
     * Range first day: selects full or PM; AM is always cleared, matching enableFirstDayStatus,
     * which keeps it disabled for ranges.
     */
    private void selectOptionsForFirstDay(int full, int pmDay){
        firstFullDayTextView.setSelected(full == 1 ? true : false);
        firstHalfDayAmTextView.setSelected(false);
        firstHalfDayPmTextView.setSelected(pmDay == 1 ? true : false);
    }

    /**
     * Single day: each call from firstDaySelected passes exactly one flag as 1, so exactly one
     * option ends up selected.
     */
    private void selectOptionForOneDay(int full, int amDay, int pmDay){
        firstFullDayTextView.setSelected(full == 1 ? true : false);
        firstHalfDayAmTextView.setSelected(amDay == 1 ? true : false);
        firstHalfDayPmTextView.setSelected(pmDay == 1 ? true : false);
    }

    /**
     * Range last day: selects full or AM; PM is always cleared, matching enableLastDayStatus.
     */
    private void selectOptionsForLastDay(int full, int amDay){
        lastFullDayTextView.setSelected(full == 1 ? true : false);
        lastHalfDayAmTextView.setSelected(amDay == 1 ? true : false);
        lastHalfDayPmTextView.setSelected(false);
    }


    /**
     * Chooses the first-day option so that only one is selected at a time, then requests a fresh
     * day count when the choice is complete.
     */
    private View.OnClickListener firstDaySelected = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int resId = view.getId();
            // With a single date the AM option is allowed; with a range only full and PM are
            // handled, and an AM click changes nothing.
            if(selectedDays==1){
                // if there is only one day, one of the options must remain selected
                if(resId == R.id.textView_first_full_day){
                    selectOptionForOneDay(1,0,0);
                }else if(resId == R.id.textView_first_half_day_am){
                    selectOptionForOneDay(0,1,0);
                }else if(resId == R.id.textView_first_half_day_pm){
                    selectOptionForOneDay(0,0,1);
                }

                if(isOneDaySelected()){
                    getSelectedDaysValue();
                }
            }else {
                // if there are more than one day, only one can be selected, we need to deselect all the others when one get selected

                // textView_first_full_day
                if(resId == R.id.textView_first_full_day){
                    selectOptionsForFirstDay(1,0);
                }
                // textView_first_half_day_pm
                if(resId == R.id.textView_first_half_day_pm){
                    selectOptionsForFirstDay(0,1);
                }

                if(isMultiDaysSelected()){
                    getSelectedDaysValue();
                }
            }
        }
    };

    /**
     * Chooses full or AM for the last day of a range; a PM click has no branch and changes
     * nothing.
     */
    private View.OnClickListener lastDaySelected = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int resId = view.getId();

            if(resId == R.id.textView_last_full_day){
                selectOptionsForLastDay(1,0);
            }
            else if(resId == R.id.textView_last_half_day_am){
                selectOptionsForLastDay(0,1);
            }


            // The count is requested only once the first day also has a valid option.
            if(isMultiDaysSelected()){
                getSelectedDaysValue();
            }
        }
    };


    /**
     * Uses the entitlement type's name as the title, so it relies on preGUI having already set
     * entitlement.
     */
    @Override
    protected ToolbarConfig toolbarConfig() {
       return new ToolbarConfig(entitlement.getType().getName(), RayToolbar.Type.SUB, false);
    }

    /**
     * The layout must contain the calendar, option, summary, button and progress bar ids bound in
     * GUI.
     */
    @Override
    public int getContentView(Bundle savedInstance) {
        return R.layout.activity_leave_request;
    }
}
