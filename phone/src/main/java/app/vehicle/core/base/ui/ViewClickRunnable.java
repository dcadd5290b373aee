/*
 * The delayed tap handler for the reminder list plays the slide animation on the tapped button,
 * then starts AddReminder without an edit_reminder extra, so the screen opens empty.
 */
package app.vehicle.core.base.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AddReminder;
import com.torvirel.bluesense.s201.activities.Reminder;

/**
 * Posted 300 ms after a tap on the add button of the reminder list: opens AddReminder for a new
 * reminder (request 100; the list reloads when it closes).
 */
public class ViewClickRunnable implements Runnable {
    public final Reminder activity;
    public final View view;

    public ViewClickRunnable(Reminder activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slidew));
        // Uses the same request code 100 as the row taps in ReminderAdapter, so both return to the
        // same result case.
        activity.startActivityForResult(new Intent(activity, AddReminder.class), 100);
    }
}
