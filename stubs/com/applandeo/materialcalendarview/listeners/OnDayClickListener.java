// Stand-in for com.applandeo.materialcalendarview.listeners.OnDayClickListener (applandeo Material-Calendar-View;
// only the Kotlin / androidx 1.9.2 is served).
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
