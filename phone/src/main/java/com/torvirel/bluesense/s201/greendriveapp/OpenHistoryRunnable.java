/*
 * Decides, at the moment it runs, between opening the trip history and showing a failure message,
 * based on two counts from the database.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;
import com.torvirel.bluesense.s201.utils.ToastHelper;

/**
 * Posted 7 s after openHistory found no trips yet and showed the loading layout: hides it, then
 * opens the history if the trips have come in meanwhile, or says that loading failed.
 */
public class OpenHistoryRunnable implements Runnable {
    public final AppController controller;
    public final Activity activity;

    public OpenHistoryRunnable(AppController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The loading layout is hidden in both outcomes, so the screen never stays in the loading
        // state.
        activity.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        // Both counts must be positive; stored trips without history entries still fail.
        if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
            Intent intent = new Intent(activity, HistoryActivity.class);
            // CLEAR_TOP closes the screens above an existing HistoryActivity in the task instead
            // of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            ToastHelper.show(activity, activity.getString(R.string.failed_to_load));
        }
    }
}
