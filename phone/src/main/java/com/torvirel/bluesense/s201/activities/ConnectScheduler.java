package com.torvirel.bluesense.s201.activities;

import android.content.Context;

import com.torvirel.bluesense.s201.utils.BluetoothConnection;

/**
 * Starts the Bluetooth connection and schedules the retry check.
 */
public class ConnectScheduler implements Runnable {
    public final HomeActivity activity;
    public final Context context;

    public ConnectScheduler(HomeActivity homeActivity, Context context) {
        this.activity = homeActivity;
        this.context = context;
    }

    @Override
    public void run() {
        BluetoothConnection.getInstance().connect(context);
        HomeActivity homeActivity = this.activity;
        // Each run replaces connectTimeoutRunnable without removing a retry already queued.
        homeActivity.connectTimeoutRunnable = new ConnectRetry(this);
        homeActivity.connectHandler.postDelayed(homeActivity.connectTimeoutRunnable, homeActivity.delayMillis);
    }
}
