/*
 * Wraps ConnectivityUtils.showProgress in a Runnable so code off the main thread can post it; it
 * must run on the main thread.
 */
package app.vehicle.client.common.feature.activity;

import android.app.Activity;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

/**
 * Shows the progress indicator; posted to the main thread by work running off it.
 */
public class ShowProgressRunnable implements Runnable {
    public final Activity activity;

    public ShowProgressRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ConnectivityUtils.showProgress(activity);
    }
}
