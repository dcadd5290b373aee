/*
 * Delayed start-up step for a screen: it asks the head unit for status and then builds a reader on
 * the shared socket that reports to that screen.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;

import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;

/**
 * Posted a second after a screen is created: sends the head unit the status request 03 0F 01 0B
 * and builds a new reader on the link for the screen, so the replies reach it.
 */
public class InitDelayRunnable implements Runnable {
    public final Activity activity;

    public InitDelayRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppUtils.sendBytes(AppUtils.buildCommand(3, 1, 11), activity.getApplicationContext());
        // The activity is cast to BluetoothWorker.DataListener, so a screen that does not
        // implement it throws ClassCastException here. The new worker is not kept in any field.
        new BluetoothWorker(BluetoothConnection.socket, (BluetoothWorker.DataListener) activity, activity);
    }
}
