/*
 * Abstract base for a text field that holds a date or time, with subclasses creating the picker
 * dialogs they need and supplying the display format. Stored values are read as epoch seconds,
 * possibly fractional, and shown through that format. getFieldValue sends a one-element list: in
 * editable non-admin mode the picked or stored timestamp, otherwise the stored value or an empty
 * string.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;
import mobi.ixtevan.raylibrary.object.FieldValue;

public abstract class RayGeneralDateFieldView extends RayTextFieldView implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    protected DatePickerDialog datePickerDialog;
    protected TimePickerDialog timePickerDialog;
    protected long selectedDate;

    public RayGeneralDateFieldView(Context context) {
        super(context);
    }

    public RayGeneralDateFieldView(Context context, TextField textField, boolean isEditable, boolean showIcons) {
        super(context, textField, isEditable, showIcons);
        // Not focusable, so the keyboard cannot type into the box; the value comes from the
        // pickers.
        editText.setFocusable(false);
        // Runs before any subclass field initializers, so implementations must not rely on their
        // own initialized fields.
        createDateAndTimePickers(context);
    }

    protected void createDatePicker(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Opens on today's date; Calendar.MONTH is zero-based, as DatePickerDialog expects.
        datePickerDialog = new DatePickerDialog(context, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    protected void createTimePicker(Context context) {
        // Starts at 00:00 in 12-hour mode, since the last argument turns off the 24-hour view.
        timePickerDialog = new TimePickerDialog(context, this, 0, 0, false);
    }

    protected abstract void createDateAndTimePickers(Context context);

    @Override
    public void onDateSet(DatePicker datePicker, int year, int mounth, int day) {

    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {

    }

    @Override
    public FieldValue getFieldValue() {
        String value;
        ArrayList<String> values = new ArrayList<>();
        // Admin fields and read-only views report the stored value unchanged.
        if (isEditable && !textField.isAdmin()) {
            value = getValue();
        } else {
            if (valueField != null && !valueField.isEmpty()) {
                value = valueField;
            } else {
                value = "";
            }
        }
        values.add(value);
        return new FieldValue(textField.getFieldId(), values);
    }

    private String getValue() {
        // Zero means nothing has been picked or loaded, so the stored string or an empty string is
        // used instead.
        if (!isEditable || selectedDate != 0) {
            return String.valueOf(selectedDate);
        }

        if (valueField != null && !valueField.isEmpty()) {
            return valueField;
        } else {
            return "";
        }
    }

    @Override
    public void showTextValue() {

        valueTextView.setVisibility(View.VISIBLE);

        if (valueField != null && !valueField.isEmpty()) {
            valueTextView.setText(getTimeValue());
        } else {
            valueTextView.setText(getResources().getString(R.string.not_available));
        }

    }

    @Override
    public void showEditText() {

        editText.setVisibility(View.VISIBLE);

        if (valueField != null && !valueField.isEmpty()) {
            // Keeps the stored seconds so getValue returns them if the user picks nothing new.
            selectedDate = Long.parseLong(valueField);
            editText.setText(getTimeValue());
        } else {
            editText.setHint(textField.getPlaceHolder());
        }

    }

    private String getTimeValue() {
        Calendar calendar = Calendar.getInstance();
        // Seconds become milliseconds, for example "1.5" becomes 1500, shown in the default time
        // zone.
        calendar.setTimeInMillis(Long.valueOf((long) (Double.valueOf(valueField) * 1000)));
        Date currentTimeZone = calendar.getTime();
        return getDateFormat().format(currentTimeZone);
    }

    protected abstract SimpleDateFormat getDateFormat();

    public Calendar getCalendar() {
        // Returns a new calendar set to the current time on each call.
        return Calendar.getInstance();
    }

}
