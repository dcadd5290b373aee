/*
 * Receives the date chosen in the date-of-birth picker and writes it both into the shared Calendar
 * and, formatted, into the screen's dob field.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date of birth picked: kept in the calendar (the picker opens on it next time) and written into
 * the field as dd/MM/yyyy.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final PersonalInfo activity;
    public final Calendar calendar;

    public DatePickerListener(PersonalInfo activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        // The picker's month is 0-based, as Calendar.set expects, so it is passed on unchanged.
        // For example, 5 March 1990 arrives as (1990, 2, 5) and shows as 05/03/1990.
        activity.dob.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime()));
    }
}
