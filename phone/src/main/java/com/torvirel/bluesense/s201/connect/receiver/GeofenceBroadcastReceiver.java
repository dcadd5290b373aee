/*
 * Hands each received geofence broadcast to GeofenceJobService by queuing the unchanged intent as
 * JobIntentService work under the job id that service's static jobId field supplies, so the event
 * is handled there rather than in the receiver.
 */
package com.torvirel.bluesense.s201.connect.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import c.g.a.a.f.g.GeofenceJobService;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int jobId = GeofenceJobService.jobId;
        ComponentName name = new ComponentName(context, GeofenceJobService.class);
        // Queue the geofence event as work for the job service.
        JobIntentService.enqueueWork(context, name, jobId, intent);
    }
}
