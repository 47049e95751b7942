/*
 * Declares one cancel callback that receives the support-library AlertDialog it concerns.
 */
package com.mirevik.kristiawan.rackmonthpicker.listener;

import android.support.v7.app.AlertDialog;

public interface OnCancelMonthDialogListener {
    void onCancel(AlertDialog dialog);
}
