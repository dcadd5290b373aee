/*
 * Maps a geofencing status code to a localized string from the app's resources. The three listed
 * failure codes each have their own message, and any other value, including codes that are not
 * failures, falls back to the unknown-error text.
 */
package com.torvirel.bluesense.s201.connect.receiver;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.torvirel.bluesense.s201.R;

/**
 * Readable text for the status codes the geofencing API fails with.
 */
public class GeofenceErrorMessages {

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                return context.getString(R.string.unknown_geofence_error);
        }
    }
}
