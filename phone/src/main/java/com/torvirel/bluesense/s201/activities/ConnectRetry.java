/*
 * Polls until the Bluetooth link is up, then sends the connect request and starts the follow-up
 * work. While not connected, run re-posts whatever runnable is stored in
 * HomeActivity.connectTimeoutRunnable after delayMillis, and ConnectScheduler stores this instance
 * there, so the check repeats.
 */
package com.torvirel.bluesense.s201.activities;

import android.os.Handler;
import android.util.Log;

import com.torvirel.bluesense.s201.utils.CommandCodes;
import com.carconnect.app.core.ui.HomeConnectFollowUp;
import com.torvirel.bluesense.s201.utils.AppUtils;

import java.util.Arrays;

/**
 * Sends the connection request once Bluetooth is connected, otherwise checks again later.
 */
public class ConnectRetry implements Runnable {
    /**
     * Gives access to the activity and context of the scheduler that created this retry.
     */
    public final ConnectScheduler scheduler;

    public ConnectRetry(ConnectScheduler connectScheduler) {
        scheduler = connectScheduler;
    }

    @Override
    public void run() {
        if (AppUtils.isConnected()) {
            HomeActivity homeActivity = scheduler.activity;
            // Removes a queued retry so that no further check fires once the request has been
            // sent.
            homeActivity.connectHandler.removeCallbacks(homeActivity.connectTimeoutRunnable);
            Log.d("SENDING BT CONNECTION REQUEST:: ", Arrays.toString(CommandCodes.connectRequest));
            scheduler.activity.sendRequest(scheduler.context, CommandCodes.connectRequest);
            HomeActivity.vehicleLinked = false;
            HomeActivity connectedActivity = scheduler.activity;
            // Checked again so the 2000 ms follow-up is queued only if the link is still up after
            // sending.
            if (AppUtils.isConnected()) {
                new Handler().postDelayed(new HomeConnectFollowUp(connectedActivity), 2000L);
            }
            AppUtils.saveBoolPref("swipe_state", false);
            AppUtils.saveInt("ecall_temp", 0);
            scheduler.activity.initDataWorker();
            return;
        }
        HomeActivity homeActivity = scheduler.activity;
        homeActivity.connectHandler.postDelayed(homeActivity.connectTimeoutRunnable, homeActivity.delayMillis);
    }
}
