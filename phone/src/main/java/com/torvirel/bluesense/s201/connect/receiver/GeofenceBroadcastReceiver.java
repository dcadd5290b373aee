package com.torvirel.bluesense.s201.connect.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import b.h.b.g;

import c.g.a.a.f.g.GeofenceJobService;

/**
 * Receives geofence broadcasts and hands each intent to GeofenceJobService as queued work.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int jobId = GeofenceJobService.jobId;
        ComponentName name = new ComponentName(context, GeofenceJobService.class);
        // A null intent is rejected here, before the lock is taken, so nothing is queued for it.
        if (intent == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        // Queue the geofence event as work for the job service.
        synchronized (g.g) {
            g.h workEnqueuer = g.b(context, name, true, 573);
            workEnqueuer.b(573);
            workEnqueuer.a(intent);
        }
    }
}
