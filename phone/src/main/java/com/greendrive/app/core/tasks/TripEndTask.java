/*
 * Clears the receiver's static handler slot, then asks the receiver to sync.
 */
package com.greendrive.app.core.tasks;

import com.torvirel.bluesense.s201.greendrivereceiver.GreenDriveReceiver;

/**
 * Runs seven seconds after the first history frame of a finished trip, when the batch is in: it
 * frees the schedule for the next trip's batch and sends the stored trips to the server.
 */
public class TripEndTask implements Runnable {
    public final GreenDriveReceiver receiver;

    public TripEndTask(GreenDriveReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // The static field is cleared before the sync, so it is null even if syncServerData
        // throws.
        GreenDriveReceiver.delayHandler = null;
        receiver.syncServerData();
    }
}
