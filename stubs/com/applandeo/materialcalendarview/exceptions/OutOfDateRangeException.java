// Stand-in for com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException (applandeo
// Material-Calendar-View; only the Kotlin / androidx 1.9.2 is served).
package com.applandeo.materialcalendarview.exceptions;

public class OutOfDateRangeException extends Exception {
    public OutOfDateRangeException(String message) {
        super(message);
    }
}
