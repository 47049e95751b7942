/*
 * Dialog fragment that lets the user pick a date on a UTC Calendar and writes it into a TextView
 * supplied by setTextView, formatted as "MMM d, yyyy" in English. The chosen date is kept in the
 * instance fields and is also published through the static selectDateInMilliSeconds, which every
 * instance overwrites. setTextViewCurrent and setTextViewEnd fill a TextView with the calendar's
 * date or with that date plus one month. The end variant moves the calendar, so the next dialog
 * opens on the moved date.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private int mYear, mMonth, mDay;

    private TextView textView;

    /**
     * Created with the current instant, so it keeps that time of day. set(year, month, day)
     * changes only the date fields, so the resulting millis still include the time of creation.
     */
    private Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * Static, so it holds the last date set by any instance.
     */
    public static long selectDateInMilliSeconds;
    public static long getSelectDateInMilliSeconds(){
        return selectDateInMilliSeconds;
    }

    private Timestamp timestamp;
    /**
     * Stays 0 until a date is picked or one of the setTextView helpers runs.
     */
    private long timestampLong = 0L;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start the picker at the stored calendar date
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Store the chosen date and show it
        mYear = year;
        mMonth = month;
        mDay = day;
        // The month is zero-based as DatePickerDialog delivers it, so March arrives as 2, and
        // Calendar.set expects exactly that value.
        c.set(mYear, mMonth, mDay);
        selectDateInMilliSeconds = c.getTimeInMillis();
        timestamp = new Timestamp(c.getTimeInMillis());
        // Equals c.getTimeInMillis(); the Timestamp only carries the millis through.
        timestampLong = timestamp.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        dateFormat.setTimeZone(c.getTimeZone());
        String formattedDate = dateFormat.format(c.getTime());
        // textView must have been set with setTextView before the dialog is confirmed.
        textView.setText(formattedDate);
    }

    public int getYear() {
        return mYear;
    }

    public long getTimeStamp(){
        return timestampLong;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setTextViewCurrent(TextView startTextView) {
        String formattedDate = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(c.getTime());
        selectDateInMilliSeconds = c.getTimeInMillis();
        timestamp = new Timestamp(c.getTimeInMillis());
        timestampLong = timestamp.getTime();
        startTextView.setText(formattedDate);
    }

    public void setTextViewEnd(TextView endTextView) {
        // Changes the shared calendar, and each call adds another month. Calendar clamps to the
        // last day of the month, so Jan 31 becomes Feb 28, or Feb 29 in a leap year.
        c.add(Calendar.MONTH, 1);
        String formattedDate = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(c.getTime());
        selectDateInMilliSeconds = c.getTimeInMillis();
        timestamp = new Timestamp(c.getTimeInMillis());
        timestampLong = timestamp.getTime();
        endTextView.setText(formattedDate);
    }

    /**
     * These setters change only the fields the getters return. onCreateDialog overwrites those
     * fields from the calendar, so the setters do not choose the dialog's start date.
     */
    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public void setDay(int mDay) {
        this.mDay = mDay;
    }


}
