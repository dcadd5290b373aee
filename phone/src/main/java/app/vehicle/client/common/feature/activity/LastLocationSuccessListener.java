/*
 * Saves a non-null last known location into the activity and redraws the map. A null location
 * changes nothing and leaves any earlier location in place.
 */
package app.vehicle.client.common.feature.activity;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.torvirel.bluesense.s201.connect.activity.MainActivity;

/**
 * The device's last known location for the geofence map: the map is drawn around it.
 */
public class LastLocationSuccessListener implements OnSuccessListener<Location> {
    public final MainActivity activity;

    public LastLocationSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            activity.lastLocation = location;
            activity.updateMap();
        }
    }
}
