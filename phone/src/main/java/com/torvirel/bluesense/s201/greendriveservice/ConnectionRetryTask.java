/*
 * Retries the Bluetooth link for GreenDriveService. Once AppUtils reports a connection, it cancels
 * the pending retry, builds and sends a status frame, and rebuilds the service's BluetoothWorker.
 * Otherwise it reposts the service's retryRunnable after retryDelay.
 */
package com.torvirel.bluesense.s201.greendriveservice;

import com.torvirel.bluesense.s201.utils.AppUtils;

public class ConnectionRetryTask implements Runnable {

    public final DelayedConnectionCheck owner;

    public ConnectionRetryTask(DelayedConnectionCheck owner) {
        this.owner = owner;
    }

    public void run() {
        if (AppUtils.isConnected()) {
            owner.service.delayHandler.removeCallbacks(owner.service.retryRunnable);

            // The terms built from toBinaryString(0) add nothing if zero renders as binary digits,
            // and valueHex is parsed back in base 2. So statusCode follows bitWidth alone. Unlike
            // the disconnect path in GreenDriveService, statusIndex is neither added nor framed;
            // the last part is zero.
            int previousValue = 0 + Integer.parseInt(AppUtils.toBinaryString(0),2);
            int status = previousValue + Integer.parseInt(AppUtils.toBinaryString(owner.service.bitWidth),2);
            String valueHex = Integer.toBinaryString(status + Integer.parseInt(AppUtils.toBinaryString(0),2));
            int value = Integer.parseInt(valueHex, 2);
            String binaryValue = AppUtils.toBinaryString(value);
            owner.service.statusCode = binaryValue;
            owner.service.framedPayload = AppUtils.toBinaryString(0) + owner.service.statusCode + AppUtils.toBinaryString(owner.service.bitWidth) + AppUtils.toBinaryString(0);
            owner.service.encodedPayload = AppUtils.binaryToBytes(owner.service.framedPayload);
            if (owner.service.encodedPayload != null) {
                if (AppUtils.isConnected()) {
                    owner.service.sendRequest(owner.context, owner.service.encodedPayload);
                } else {
                    owner.service.scheduleConnectionCheck(owner.context);
                }
            }
            owner.service.createConnection(owner.context);
        } else {
            // retryRunnable normally holds this task, so the check repeats every retryDelay until
            // a connection appears.
            owner.service.delayHandler.postDelayed(owner.service.retryRunnable, owner.service.retryDelay);
        }

    }
}
