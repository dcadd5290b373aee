/*
 * Holds only the activity and defers to its showBluetoothEnableDialog, so the prompt's content and
 * handling live in HomeActivity.
 */
package com.torvirel.bluesense.s201.activities;


/**
 * Posted 500 ms after the home screen finds the Bluetooth adapter off: asks the user to switch it
 * on.
 */
public class BluetoothPromptRunnable implements Runnable {
    public final HomeActivity activity;

    public BluetoothPromptRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showBluetoothEnableDialog();
    }
}
