/*
 * A date-and-time field. A tap opens the date picker, and its callback saves the chosen day and
 * then opens the time picker. The time callback joins both into one moment, shows it and stores it
 * in seconds. A date has to be picked before a time, because onTimeSet reads the day that
 * onDateSet saved.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;

public class RayDateTimeFieldView extends RayGeneralDateFieldView implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    public RayDateTimeFieldView(Context context){
        super(context);
    }

    public RayDateTimeFieldView(Context context, TextField field, boolean isEditable, boolean isAdmin) {
        super(context,field,isEditable,isAdmin);
    }

    /**
     * Day saved by onDateSet for onTimeSet to read; it stays zero until a date is picked.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    @Override
    public void createDateAndTimePickers(Context context) {
        createDatePicker(context);
        createTimePicker(context);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    @Override
    public SimpleDateFormat getDateFormat() {
        // hh is the 12-hour clock and a adds the AM or PM marker.
        return new SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.getDefault());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        getCalendar().set(year, month, dayOfMonth);

        // Picking a date only opens the time picker; the text box does not change until a time is
        // set.
        timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        Calendar calendar = getCalendar();
        // This call does not reset seconds or milliseconds, so those keep whatever value the
        // calendar already held.
        calendar.set(year, month, dayOfMonth, hourOfDay, minute);
        Date date = calendar.getTime();

        // Milliseconds divided by 1000, with the remainder dropped.
        selectedDate = calendar.getTimeInMillis() / 1000;
        editText.setText(getDateFormat().format(date));
    }
}
