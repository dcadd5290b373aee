/*
 * Handles the one-time alarm broadcast that AddReminder schedules. Under a partial wake lock, it
 * loads the reminder whose id came in the id extra. When that row is still active (state "1"), it
 * opens Alertdialog in a new task, titled with the name, day, month name and year. A reminder
 * deleted since scheduling finds no row, and nothing is shown.
 */
package com.torvirel.bluesense.s201.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;

import core.shared.app.common.helpers.ReminderDatabase;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    public String reminder_name;
    public String day;
    public String month;
    public String year;
    public String state;


    @SuppressLint({"SimpleDateFormat", "Wakelock"})
    @Override
    public void onReceive(Context context, Intent intent) {

        // Wakes the device while the reminder is looked up and shown

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running until the release at the end of onReceive.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");

        //Acquire the lock
        wakeLock.acquire();

        Bundle extras = intent.getExtras();
        StringBuilder msgStr = new StringBuilder();
        if (extras != null && extras.getBoolean("onetime", false)) {
            //Make sure this intent has been sent by the one-time timer
            msgStr.append("One time Timer : ");
        }
        Format formatter = new SimpleDateFormat("hh:mm:ss a");
        msgStr.append(formatter.format(new Date()));

        ReminderDatabase dbHelper = new ReminderDatabase(context);
        dbHelper.openReadable();

        // The id extra is trimmed before the lookup.
        Cursor reminderCursor = dbHelper.getReminder(intent.getStringExtra("id").trim());
        if (reminderCursor.getCount() > 0) {
            reminderCursor.moveToFirst();
            reminder_name = reminderCursor.getString(reminderCursor.getColumnIndex("name"));
            day = reminderCursor.getString(reminderCursor.getColumnIndex("day"));
            month = reminderCursor.getString(reminderCursor.getColumnIndex("month"));
            year = reminderCursor.getString(reminderCursor.getColumnIndex("year"));
            state = reminderCursor.getString(reminderCursor.getColumnIndex("state"));
            // Only active rows raise the alert; any other state value lets the broadcast end
            // silently.
            if ("1".equals(state)) {
                Intent i = new Intent(context, Alertdialog.class);
                // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("title", reminder_name + "\n" + day + " "
                        + ReminderDatabase.MONTH_NAMES[Integer.parseInt(month)] + " " + year);
                context.startActivity(i);
            }
            dbHelper.helper.close();
        }
        //Release the lock
        wakeLock.release();
    }


}
