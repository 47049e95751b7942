// Stand-in for com.applandeo.materialcalendarview.EventDay (applandeo Material-Calendar-View; only the Kotlin /
// androidx 1.9.2 is served): a day of the calendar as handed to OnDayClickListener.
package com.applandeo.materialcalendarview;

import java.util.Calendar;

public class EventDay {

    private final Calendar mDay;
    private boolean mIsEnabled = true;

    public EventDay(Calendar day) {
        mDay = day;
    }

    public Calendar getCalendar() {
        return mDay;
    }

    /**
     * Whether the day can be picked: it is not a disabled day and not before the minimum date.
     */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }
}
