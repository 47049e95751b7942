/*
 * Custom table row for the attendance week view: it inflates layout_attendance_custom_row into
 * itself and keeps references to the day number, day name, arrived, left, hours and holiday cells.
 * Callers fill the cells through the setters and switch the row's look with paired methods:
 * makeBold and resetColor for text color, makeHoliday and resetHoliday for the holiday label,
 * setBackgroundGray and resetBackground for the background.
 */
package mobi.ixtevan.raylibrary.features.attendance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.R;

public class AttendanceCustomRowView extends TableRow {
    public LinearLayout fullRow;
    public RelativeLayout relativeLayoutWeekDay;
    public TextView weekRowNumber;
    public TextView weekRowDay;
    public TextView weekRowArrived;
    public TextView weekRowLeft;
    public TextView weekRowHours;
    public TextView weekRowHoliday;
    public TableRow tableRow;

    public AttendanceCustomRowView(Context context) {
        super(context);
        // Both constructors inflate at once, so the cell fields are set as soon as the row exists,
        // provided the layout contains every id looked up.
        inflate();
    }


    public AttendanceCustomRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    private void inflate() {
        // Attaches the inflated layout as children of this row, so the findViewById calls below
        // search the row's own subtree.
        inflate(getContext(), R.layout.layout_attendance_custom_row, this);
        // tableRow is the inner row from the layout, not this view; background and gravity changes
        // apply to it.
        tableRow = findViewById(R.id.tableRow1);
        fullRow = findViewById(R.id.fullRow);
        relativeLayoutWeekDay = findViewById(R.id.relative_layout_week_day);
        weekRowNumber = findViewById(R.id.day1_number);
        weekRowDay = findViewById(R.id.day1);
        weekRowArrived = findViewById(R.id.day1_arrived);
        weekRowLeft = findViewById(R.id.day1_left);
        weekRowHoliday = findViewById(R.id.attendance_holiday);
        weekRowHours = findViewById(R.id.day1_hours_spent);
    }

    public void makeBold() {
        // Only the text color changes, using the color_4a4a4a resource; the font weight is
        // untouched and the holiday label is left out.
        weekRowNumber.setTextColor(this.getResources().getColor(R.color.color_4a4a4a));
        weekRowDay.setTextColor(this.getResources().getColor(R.color.color_4a4a4a));
        weekRowArrived.setTextColor(this.getResources().getColor(R.color.color_4a4a4a));
        weekRowLeft.setTextColor(this.getResources().getColor(R.color.color_4a4a4a));
        weekRowHours.setTextColor(this.getResources().getColor(R.color.color_4a4a4a));
    }

    public void resetColor() {
        // Restores the color_9b9b9b resource on the same five cells that makeBold changes.
        weekRowNumber.setTextColor(this.getResources().getColor(R.color.color_9b9b9b));
        weekRowDay.setTextColor(this.getResources().getColor(R.color.color_9b9b9b));
        weekRowArrived.setTextColor(this.getResources().getColor(R.color.color_9b9b9b));
        weekRowLeft.setTextColor(this.getResources().getColor(R.color.color_9b9b9b));
        weekRowHours.setTextColor(this.getResources().getColor(R.color.color_9b9b9b));
    }

    public void makeHoliday(String text) {
        weekRowHoliday.setVisibility(View.VISIBLE);
        // The label stays visible until resetHoliday is called, so a row filled again for another
        // day keeps it unless that call is made.
        weekRowHoliday.setText(text);
    }

    public void resetHoliday() {
        weekRowHoliday.setVisibility(View.GONE);
    }

    public void resetBackground() {
        // Counterpart of setBackgroundGray, using the white color resource as the background
        // drawable.
        tableRow.setBackground(this.getResources().getDrawable(R.color.white));
    }

    public void setWeekRowNumber(String weekRowNumber) {
        this.weekRowNumber.setText(weekRowNumber);
    }

    public void setWeekRowDay(String weekRowDay) {
        this.weekRowDay.setText(weekRowDay);
    }

    public void setWeekRowArrived(String weekRowArrived) {
        this.weekRowArrived.setText(weekRowArrived);
    }

    public void setWeekRowLeft(String weekRowLeft) {
        this.weekRowLeft.setText(weekRowLeft);
    }

    public void setWeekRowHours(String weekRowHours) {
        this.weekRowHours.setText(weekRowHours);
    }

    public void setBackgroundGray(){
        tableRow.setBackground(this.getResources().getDrawable(R.color.color_f5f5f5));
    }

    public void setGravityBottom(){
        // Sets both the general and the vertical gravity of the inner row to bottom.
        tableRow.setGravity(Gravity.BOTTOM);
        tableRow.setVerticalGravity(Gravity.BOTTOM);
    }
}
