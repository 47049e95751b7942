/*
 * Builds a month-and-year picker dialog for the attendance table out of two NumberPickers inflated
 * from a layout. The month picker runs over the twelve months, showing short month names. The year
 * picker runs from a fixed number of years back up to the current year. Pressing OK reports the
 * chosen year, the zero-based month and day 1 to the listener given earlier through setListener.
 * Cancel only closes the dialog.
 */
package mobi.ixtevan.raylibrary.features.attendance.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import mobi.ixtevan.raylibrary.R;

/**
 * Month / year picker of the attendance table: answers through a DatePickerDialog.OnDateSetListener
 * with the first day of the chosen month (the DatePicker argument is null).
 */
public class AttendanceDatePickerFragment extends DialogFragment {

    /**
     * How far back the year picker reaches: with current year Y the range is Y - 10 through Y,
     * eleven years in all.
     */
    private static final int YEARS_BACK = 10;

    /**
     * Set through setListener before OK is pressed; while it is null, OK closes the dialog and the
     * choice is dropped.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_attendance_month_year_picker, null);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.numberPicker_month);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.numberPicker_year);

        // Values 0 to 11 match Calendar.MONTH, which is zero-based, so the picker value can be
        // passed on and compared with Calendar without conversion.
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // Index 0 of the short month names shows for value 0, so January appears for 0 and
        // December for 11.
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        monthPicker.setValue(calendar.get(Calendar.MONTH));

        yearPicker.setMinValue(currentYear - YEARS_BACK);
        yearPicker.setMaxValue(currentYear);
        yearPicker.setValue(currentYear);
        // Without wrapping, scrolling past the current year stops there instead of jumping back to
        // the oldest year.
        yearPicker.setWrapSelectorWheel(false);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.attendance_picker_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Month stays zero-based as in Calendar, so March is sent as 2; the
                            // day is always 1 and the DatePicker argument is null, so the listener
                            // must use only year and month.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
