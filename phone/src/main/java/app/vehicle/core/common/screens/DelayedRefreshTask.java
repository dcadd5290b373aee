/*
 * A Runnable that starts DigitalFuelLogNewEntry with edit set to false and an empty id; it
 * triggers no refresh itself.
 */
package app.vehicle.core.common.screens;

import android.app.Activity;
import android.content.Intent;

import com.torvirel.bluesense.s201.activities.DigitalFuelLogNewEntry;

/**
 * Posted 300 ms after a tap on the add button of the fuel log: opens the entry screen for a new
 * fill ("edit" false). The log reloads its list when it resumes.
 */
public class DelayedRefreshTask implements Runnable {
    public final Activity activity;

    public DelayedRefreshTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, DigitalFuelLogNewEntry.class);
        intent.putExtra("edit", false);
        // The empty id goes with edit false; FuelLogItemClickListener sends true together with the
        // row's tag instead.
        intent.putExtra("id", "");
        activity.startActivity(intent);
    }
}
