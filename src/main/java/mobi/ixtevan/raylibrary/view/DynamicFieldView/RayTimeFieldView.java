/*
 * Captures only a time of day. Tapping the text field opens a time picker dialog. The chosen hour
 * and minute are placed on today's date, stored in selectedDate as whole seconds since the epoch,
 * and shown in the field as a 12-hour time.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;

public class RayTimeFieldView extends RayGeneralDateFieldView {
    public RayTimeFieldView(Context context) {
        super(context);
    }

    public RayTimeFieldView(Context context, TextField dateField, boolean editable, boolean visible) {
        super(context, dateField, editable, visible);
    }

    @Override
    protected void createDateAndTimePickers(Context context) {
        // Only the time picker is built here, no date picker; the listener below opens that same
        // dialog again on every tap.
        createTimePicker(context);

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog.show();
            }
        });
    }

    @Override
    public SimpleDateFormat getDateFormat() {
        // "hh" gives a 12-hour clock (01–12) plus an AM/PM marker, so 14:05 shows as "02:05 PM" in
        // an English locale; a new formatter is built on each call.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    /**
     * Applies the picked time to today's date and shows it in the text field.
     * @param timePicker The Time Picker view.
     * @param hour The hour.
     * @param min The minute.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        Calendar dateForEvent = Calendar.getInstance();
        // This five-argument set leaves seconds and milliseconds untouched, so they keep the
        // values of the moment getInstance was called.
        dateForEvent.set(dateForEvent.get(Calendar.YEAR), dateForEvent.get(Calendar.MONTH), dateForEvent.get(Calendar.DAY_OF_MONTH), hour, min);

        Date selectedFullDate = dateForEvent.getTime();
        // Integer division drops the milliseconds, e.g. 90500 ms becomes 90 s.
        selectedDate = (dateForEvent.getTimeInMillis() / 1000);

        editText.setText(getDateFormat().format(selectedFullDate));
    }
}
