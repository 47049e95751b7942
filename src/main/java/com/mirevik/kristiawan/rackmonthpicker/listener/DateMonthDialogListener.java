/*
 * Declares one callback that receives a month, start and end dates, start month and label.
 */
package com.mirevik.kristiawan.rackmonthpicker.listener;

public interface DateMonthDialogListener {
    void onDateMonth(int month, int startDate, int endDate, int startMonth, String monthLabel);
}
