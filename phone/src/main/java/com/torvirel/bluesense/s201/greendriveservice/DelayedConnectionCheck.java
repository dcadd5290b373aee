/*
 * Runs once after scheduleConnectionCheck's delay. It asks BluetoothConnection to connect if the
 * adapter exists and is enabled, then starts the ConnectionRetryTask loop on the service's
 * delayHandler.
 */
package com.torvirel.bluesense.s201.greendriveservice;

import android.content.Context;

import com.torvirel.bluesense.s201.utils.BluetoothConnection;

public class DelayedConnectionCheck implements Runnable {
    public final GreenDriveService service;
    public final Context context;

    public DelayedConnectionCheck(GreenDriveService service, Context context) {
        this.service = service;
        this.context = context;
    }

    public void run() {

        // Obtaining the instance makes sure the connection singleton is set up
        BluetoothConnection.getInstance();
        if (BluetoothConnection.btAdapter != null) {
            BluetoothConnection.getInstance();
            if (BluetoothConnection.btAdapter.isEnabled()) {
                BluetoothConnection.getInstance().connect(context);
            }
        }

        // Storing the task in service.retryRunnable lets onDataReceived and the retry task cancel
        // it. A later run replaces the field, and the earlier task can then no longer be removed
        // through it.
        service.retryRunnable = new ConnectionRetryTask(this);
        service.delayHandler.postDelayed(service.retryRunnable, service.retryDelay);
    }
}
