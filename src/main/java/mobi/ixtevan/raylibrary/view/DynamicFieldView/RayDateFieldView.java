/*
 * A date-only field. Tapping the text box opens a date picker that starts on today. The picked
 * date is shown in a short month-day-year form and stored in selectedDate as seconds.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;

public class RayDateFieldView extends RayGeneralDateFieldView{

    public RayDateFieldView(Context context){
        super(context);
    }

    public RayDateFieldView(Context context, TextField field, boolean isEditable, boolean isAdmin) {
        super(context,field,isEditable,isAdmin);
    }

    @Override
    protected void createDateAndTimePickers(Context context) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current date, and this view is its listener, so the pick arrives
        // in onDateSet.
        datePickerDialog = new DatePickerDialog(context,this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    @Override
    public SimpleDateFormat getDateFormat() {
        // A new formatter is built on each call: abbreviated month, unpadded day and four-digit
        // year, in the device locale.
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // A fresh Calendar keeps the current time of day, because only year, month and day are
        // replaced; the stored value therefore includes that time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        Date date = calendar.getTime();

        // Dividing milliseconds by 1000 gives seconds and drops the remainder, so 1500 ms becomes
        // 1.
        selectedDate = calendar.getTimeInMillis() / 1000;
        editText.setText(getDateFormat().format(date));
    }
}
