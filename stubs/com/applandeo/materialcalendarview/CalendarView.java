// Stand-in for com.applandeo.materialcalendarview.CalendarView (applandeo Material-Calendar-View; only the
// Kotlin / androidx 1.9.2 is served, whose resources Debian's aapt2 cannot link). A small month view working as
// the library's range picker, the way the project uses it: a header with the previous / next month buttons and
// the month title, a row of weekday names and six weeks of day cells. Days before the minimum date and the
// disabled days are greyed and cannot be picked. The first click picks one day, the second picks the range up
// to it (without its disabled days), the next one starts again. Every click is reported to the
// OnDayClickListener; a change of the selection lays the view out again (so OnLayoutChangeListeners hear of it).
// No custom XML attributes are read.
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    private static final int DAYS_IN_GRID = 42;
    private static final int DAY_COLOR = Color.BLACK;
    private static final int DISABLED_DAY_COLOR = 0xFFADADAD;
    private static final int OTHER_MONTH_DAY_COLOR = 0xFFDDDDDD;
    private static final int SELECTION_COLOR = 0xFF228B22;

    private final Calendar mCurrentPage = midnight(Calendar.getInstance());
    private Calendar mMinimumDate;
    private final List<Calendar> mDisabledDays = new ArrayList<>();
    private final List<Calendar> mSelectedDays = new ArrayList<>();

    private OnDayClickListener mOnDayClickListener;
    private OnCalendarPageChangeListener mOnForwardPageChangeListener;
    private OnCalendarPageChangeListener mOnPreviousPageChangeListener;

    private TextView mCurrentMonthLabel;
    private final TextView[] mDayLabels = new TextView[DAYS_IN_GRID];
    private final Calendar[] mDays = new Calendar[DAYS_IN_GRID];

    public CalendarView(Context context) {
        super(context);
        initControl(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    private void initControl(Context context) {
        setOrientation(VERTICAL);
        mCurrentPage.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // In this stub, months change only through these two header buttons; the library's view
        // shows its months in a ViewPager, so they can also be swiped.
        TextView previousButton = newLabel(context, "\u2039");
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousMonth();
            }
        });
        TextView forwardButton = newLabel(context, "\u203A");
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextMonth();
            }
        });
        mCurrentMonthLabel = newLabel(context, "");
        mCurrentMonthLabel.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(previousButton, new LayoutParams(0, dp(48), 1));
        header.addView(mCurrentMonthLabel, new LayoutParams(0, dp(48), 5));
        header.addView(forwardButton, new LayoutParams(0, dp(48), 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (mCurrentPage.getFirstDayOfWeek() - 1 + i) % 7 + 1;
            TextView name = newLabel(context, names[dayOfWeek]);
            name.setTextColor(DISABLED_DAY_COLOR);
            weekDays.addView(name, new LayoutParams(0, dp(32), 1));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < DAYS_IN_GRID / 7; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                final int index = week * 7 + i;
                mDayLabels[index] = newLabel(context, "");
                mDayLabels[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDayClick(mDays[index]);
                    }
                });
                row.addView(mDayLabels[index], new LayoutParams(0, dp(40), 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    private TextView newLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        return label;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows the month of the date.
     *
     * @throws OutOfDateRangeException if the date is before the minimum date
     */
    public void setDate(Calendar date) throws OutOfDateRangeException {
        if (mMinimumDate != null && date.before(mMinimumDate)) {
            throw new OutOfDateRangeException("SET DATE EXCEEDS THE MINIMUM DATE");
        }
        mCurrentPage.setTimeInMillis(midnight(date).getTimeInMillis());
        mCurrentPage.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    public void setDisabledDays(List<Calendar> disabledDays) {
        mDisabledDays.clear();
        for (Calendar day : disabledDays) {
            mDisabledDays.add(midnight(day));
        }
        refresh();
    }

    /**
     * Days before this one cannot be picked, and the calendar does not page to months before its month.
     */
    public void setMinimumDate(Calendar calendar) {
        mMinimumDate = calendar;
        refresh();
    }

    /**
     * The first day of the month shown.
     */
    public Calendar getCurrentPageDate() {
        return (Calendar) mCurrentPage.clone();
    }

    /**
     * The picked days, earliest first.
     */
    public List<Calendar> getSelectedDates() {
        List<Calendar> selectedDates = new ArrayList<>();
        for (Calendar day : mSelectedDays) {
            selectedDates.add((Calendar) day.clone());
        }
        Collections.sort(selectedDates, new Comparator<Calendar>() {
            @Override
            public int compare(Calendar first, Calendar second) {
                return first.compareTo(second);
            }
        });
        return selectedDates;
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        mOnDayClickListener = onDayClickListener;
    }

    public void setOnForwardPageChangeListener(OnCalendarPageChangeListener listener) {
        mOnForwardPageChangeListener = listener;
    }

    public void setOnPreviousPageChangeListener(OnCalendarPageChangeListener listener) {
        mOnPreviousPageChangeListener = listener;
    }

    private void showPreviousMonth() {
        if (mMinimumDate != null && !isMonthAfter(mCurrentPage, mMinimumDate)) {
            return;
        }
        mCurrentPage.add(Calendar.MONTH, -1);
        refresh();
        if (mOnPreviousPageChangeListener != null) {
            mOnPreviousPageChangeListener.onChange();
        }
    }

    private void showNextMonth() {
        mCurrentPage.add(Calendar.MONTH, 1);
        refresh();
        if (mOnForwardPageChangeListener != null) {
            mOnForwardPageChangeListener.onChange();
        }
    }

    private void onDayClick(Calendar day) {
        if (mOnDayClickListener != null) {
            EventDay eventDay = new EventDay((Calendar) day.clone());
            eventDay.setEnabled(isActiveDay(day));
            mOnDayClickListener.onDayClick(eventDay);
        }
        if (!isCurrentMonthDay(day) || !isActiveDay(day)) {
            return;
        }
        if (mSelectedDays.size() == 1 && !isSameDay(mSelectedDays.get(0), day)) {
            Calendar first = mSelectedDays.get(0);
            Calendar from = first.before(day) ? first : day;
            Calendar to = first.before(day) ? day : first;
            Calendar between = (Calendar) from.clone();
            between.add(Calendar.DAY_OF_MONTH, 1);
            while (between.before(to)) {
                if (!isDisabledDay(between)) {
                    mSelectedDays.add((Calendar) between.clone());
                }
                between.add(Calendar.DAY_OF_MONTH, 1);
            }
            mSelectedDays.add(day);
        } else {
            mSelectedDays.clear();
            mSelectedDays.add(day);
        }
        refresh();
        requestLayout();
    }

    private void refresh() {
        mCurrentMonthLabel.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                .format(mCurrentPage.getTime()));

        Calendar day = (Calendar) mCurrentPage.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        for (int i = 0; i < DAYS_IN_GRID; i++) {
            mDays[i] = (Calendar) day.clone();
            TextView label = mDayLabels[i];
            label.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            if (!isCurrentMonthDay(day)) {
                label.setTextColor(OTHER_MONTH_DAY_COLOR);
                label.setBackgroundColor(Color.TRANSPARENT);
            } else if (isSelectedDay(day)) {
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(SELECTION_COLOR);
            } else {
                label.setTextColor(isActiveDay(day) ? DAY_COLOR : DISABLED_DAY_COLOR);
                label.setBackgroundColor(Color.TRANSPARENT);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private boolean isCurrentMonthDay(Calendar day) {
        return day.get(Calendar.YEAR) == mCurrentPage.get(Calendar.YEAR)
                && day.get(Calendar.MONTH) == mCurrentPage.get(Calendar.MONTH);
    }

    private boolean isActiveDay(Calendar day) {
        return !isDisabledDay(day) && !(mMinimumDate != null && day.before(mMinimumDate));
    }

    private boolean isDisabledDay(Calendar day) {
        for (Calendar disabledDay : mDisabledDays) {
            if (isSameDay(disabledDay, day)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSelectedDay(Calendar day) {
        for (Calendar selectedDay : mSelectedDays) {
            if (isSameDay(selectedDay, day)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isMonthAfter(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) * 12 + first.get(Calendar.MONTH)
                > second.get(Calendar.YEAR) * 12 + second.get(Calendar.MONTH);
    }

    private static Calendar midnight(Calendar calendar) {
        Calendar midnight = (Calendar) calendar.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return midnight;
    }
}
