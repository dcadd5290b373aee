/*
 * Decides, at the moment it runs, between opening the summary of the current trip and showing a
 * failure message, based on two counts from the database.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.SummaryActivity;
import com.torvirel.bluesense.s201.utils.ToastHelper;

/**
 * Posted 7 s after openSummary found no trips yet and showed the loading layout: hides it, then
 * opens the current trip's summary if the trips have come in meanwhile, or says that loading
 * failed.
 */
public class OpenSummaryRunnable implements Runnable {
    public final AppController controller;
    public final Activity activity;

    public OpenSummaryRunnable(AppController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Hidden in both outcomes, so the loading layout never remains on screen.
        activity.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        // Both counts must be positive; stored trips without history entries still fail.
        if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
            Intent intent = new Intent(activity, SummaryActivity.class);
            // The trip id is read when this runs, so a trip that arrived during the wait is the
            // one shown.
            intent.putExtra("extraTripId", AppController.getGreenDriveString("prefCurrentTripID"));
            // CLEAR_TOP closes the screens above an existing SummaryActivity instead of stacking
            // another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            ToastHelper.show(activity, activity.getString(R.string.failed_to_load));
        }
    }
}
