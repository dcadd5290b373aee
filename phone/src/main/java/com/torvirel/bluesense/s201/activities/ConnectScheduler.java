package com.torvirel.bluesense.s201.activities;

import android.content.Context;

import com.carconnect.app.core.util.BluetoothConnection;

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
        // Each run replaces pendingSeekRunnable without removing a retry already queued.
        homeActivity.pendingSeekRunnable = new ConnectRetry(this);
        homeActivity.mainHandler.postDelayed(homeActivity.pendingSeekRunnable, homeActivity.statusPollIntervalMs);
    }
}
