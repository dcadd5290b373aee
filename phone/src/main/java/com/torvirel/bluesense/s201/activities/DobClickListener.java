/*
 * Opens a DatePickerDialog when the dob field is tapped. The chosen date is reported to the
 * DatePickerListener passed in.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.DatePickerDialog;
import android.view.View;


import java.util.Calendar;

/**
 * Tap on the date of birth field (it takes no keyboard input): opens the date picker on the
 * calendar's date.
 */
public class DobClickListener implements View.OnClickListener {
    public final PersonalInfo activity;
    public final DatePickerListener listener;
    public final Calendar calendar;

    public DobClickListener(PersonalInfo activity, DatePickerListener listener, Calendar calendar) {
        this.activity = activity;
        this.listener = listener;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        // The three fields are read from the calendar at each tap, so the dialog starts on the
        // last stored date. Calendar.MONTH is 0-based, which is what the dialog takes.
        new DatePickerDialog(activity, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
