/*
 * Checks again, after a delay, whether green drive data has arrived, then either opens the green
 * drive home or shows a failure toast. openGreenHome is static, so the same check can be made
 * directly without waiting. The runnable holds the activity it was made from, which must still
 * have its views when it runs.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

/**
 * Posted 7 s after a screen shows its loading layout because green drive had no stored trips
 * yet. It hides the layout and opens green drive if the trips have come in meanwhile; otherwise
 * it says that loading failed.
 */
public class LoadingTimeoutRunnable implements Runnable {
    public final Activity activity;

    public LoadingTimeoutRunnable(Activity activity) {
        this.activity = activity;
    }

    public LoadingTimeoutRunnable(Fragment fragment) {
        // Takes the fragment's activity when built, so the fragment must already be attached.
        this(fragment.getActivity());
    }

    @Override
    public void run() {
        // The loading layout is hidden first, whichever way the check goes.
        activity.findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        if (!openGreenHome(activity)) {
            ToastHelper.show(activity, activity.getString(R.string.failed_to_load));
        }
    }

    /** Opens the green drive home when trips and history rows are stored, and tells whether it did. */
    public static boolean openGreenHome(Activity activity) {
        // Both counts must be positive. Trips alone, or history alone, does not open the screen.
        if (DatabaseHelper.getInstance().getTripCount() <= 0 || DatabaseHelper.getInstance().getHistoryCount() <= 0) {
            return false;
        }
        Intent intent = new Intent(activity, GreenHomeActivity.class);
        intent.putExtra("history_filter", false);
        activity.startActivity(intent);
        return true;
    }
}
