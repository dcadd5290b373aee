/*
 * Removal takes two steps keyed by the same geo_id: first the local row goes through the geofence
 * DAO, then the watch request goes through the geofencing client built from the service context.
 */
package app.vehicle.client.core.service.tasks;

import com.google.android.gms.location.LocationServices;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.receiver.MyFirebaseMessagingService;

import java.util.Collections;

/**
 * A geofence the server deleted for vehicle vid: its row goes and this device stops watching it.
 */
public class DeleteGeofenceTask implements Runnable {
    public final MyFirebaseMessagingService service;
    public final GeofenceModel geofence;
    public final String vid;

    public DeleteGeofenceTask(MyFirebaseMessagingService service, GeofenceModel geofence, String vid) {
        this.service = service;
        this.geofence = geofence;
        this.vid = vid;
    }

    @Override
    public void run() {
        service.database.getGeofenceDao().deleteByGeoId(geofence.getGeo_id());
        // removeGeofences returns a Task whose result is not awaited here, so run ends before the
        // removal is confirmed.
        LocationServices.getGeofencingClient(service).removeGeofences(Collections.singletonList(geofence.getGeo_id()));
    }
}
