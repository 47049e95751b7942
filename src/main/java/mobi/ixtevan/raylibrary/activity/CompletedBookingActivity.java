/*
 * Confirmation screen shown after a booking, set up from intent extras that preGUI reads and GUI
 * uses. The approval flag replaces the first message with a success text and hides the second, and
 * the buttons close the screen, open MyBookingsActivity, or hand the booking's title and times to
 * the system calendar's insert screen. GUI also records in preferences that this completion screen
 * was reached.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class CompletedBookingActivity extends RayBaseActivity {

    /**
     * Extra keys callers use to pass the booking title and its start and end times, with the times
     * given in seconds.
     */
    public static final String TITLE = "TITLE";
    public static final String START_TIME = "START_TIME";
    public static final String END_TIME = "END_TIME";
    private ImageView exBtn;
    private FFTextView firstText;
    private FFTextView secondText;
    private FFTextView viewBookings;
    private FFTextView addToCalendarBtn;
    private String titleValue;
    private long startTime;
    private long endTime;
    private boolean isApproved;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_completed_booking;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Without is_approved the flag stays false; without TITLE the title stays null and both
        // times stay 0, and 0 is also the default when a time extra is missing.
        if (getIntent().hasExtra("is_approved")) {
            isApproved = getIntent().getBooleanExtra("is_approved", false);
        }
        if (getIntent().hasExtra(TITLE)) {
            titleValue = getIntent().getStringExtra(TITLE);
            startTime = getIntent().getLongExtra(START_TIME, 0);
            endTime = getIntent().getLongExtra(END_TIME, 0);
        }
    }


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        S.prefs.setCompletedBookingAction(true);

        viewBookings = (FFTextView) findViewById(R.id.btn_view_bookings);
        addToCalendarBtn = (FFTextView) findViewById(R.id.btn_add_to_calendar);
        firstText = (FFTextView) findViewById(R.id.textView_first_text);
        secondText = (FFTextView) findViewById(R.id.textView_second_text);
        exBtn = (ImageView) findViewById(R.id.imageView_ex);
        // The calendar button is kept only when the app name matches one specific value; for every
        // other app name it is hidden.
        if (!App.appName.equals("RAY FOR WORKPLACES")) {
            addToCalendarBtn.setVisibility(View.GONE);
        }

        if (isApproved) {
            firstText.setText(getResources().getString(R.string.booking_successful));
            secondText.setVisibility(View.GONE);
        }

        exBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

        viewBookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompletedBookingActivity.this, MyBookingsActivity.class);
                startActivity(intent);
                // finish() after starting MyBookingsActivity removes this screen, so going back
                // from the bookings list does not return here.
                finish();
            }
        });

        addToCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
                calendarIntent.setData(CalendarContract.Events.CONTENT_URI);
                // Times arrive in seconds and the calendar extras take milliseconds, so each is
                // multiplied by 1000; for example, a start of 90 becomes 90000.
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime * 1000);
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime * 1000);
                calendarIntent.putExtra(CalendarContract.Events.TITLE, titleValue);
                startActivity(calendarIntent);
            }
        });
    }

}
