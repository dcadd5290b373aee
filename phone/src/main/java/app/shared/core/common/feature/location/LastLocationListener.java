/*
 * Stores the last known location into the service only when the task succeeded with a non-null
 * result; otherwise lastLocation keeps its previous value and a warning is logged.
 */
package app.shared.core.common.feature.location;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torvirel.bluesense.s201.connect.location.LocationUpdatesService;

/**
 * The device's last known location, kept by the service until the first update arrives.
 */
public class LastLocationListener implements OnCompleteListener<Location> {
    public final LocationUpdatesService service;

    public LastLocationListener(LocationUpdatesService service) {
        this.service = service;
    }

    @Override
    public void onComplete(Task<Location> task) {
        // A successful task can still yield null, for example when the device has never recorded a
        // location.
        if (task.isSuccessful() && task.getResult() != null) {
            service.lastLocation = task.getResult();
        } else {
            Log.w("VehicleTracker", "Failed to get location.");
        }
    }
}
