/*
 * Reacts to the result of a Play services location settings check. Only RESOLUTION_REQUIRED leads
 * anywhere: its status launches the system resolution dialog on the given activity. Every other
 * status, success included, is only logged. The activity must handle request code 1001 in
 * onActivityResult to learn the user's choice.
 */
package app.main.common.core.ui.actions;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Answer to the location settings check: when the settings can be fixed, the system dialog asks
 * the user to turn location on, and the screen hears back under request code 1001.
 */
public class LocationSettingsSuccessListener implements ResultCallback<LocationSettingsResult> {
    public final Activity activity;

    public LocationSettingsSuccessListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(LocationSettingsResult result) {
        Status status = result.getStatus();
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                status.startResolutionForResult(activity, 1001);
            } catch (IntentSender.SendIntentException e) {
                // A resolution that cannot start is only logged, and the user sees no dialog.
                Log.i("VehicleApp", "PendingIntent unable to execute request.");
            }
        } else {
            Log.i("VehicleApp", "location settings " + status);
        }
    }
}
