// Stand-in for com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener (applandeo
// Material-Calendar-View; only the Kotlin / androidx 1.9.2 is served).
package com.applandeo.materialcalendarview.listeners;

public interface OnCalendarPageChangeListener {
    void onChange();
}
