/*
 * All storing and watching behaviour comes from AddGeofenceTask, which receives the service and
 * geofence; this subclass only adds the vid field.
 */
package app.vehicle.client.core.service.tasks;

import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.receiver.MyFirebaseMessagingService;

/**
 * A changed geofence pushed by the server for vehicle vid: stored and watched like a new one,
 * replacing the old row and watch request (same geo_id).
 */
public class UpdateGeofenceTask extends AddGeofenceTask {
    public final String vid;

    public UpdateGeofenceTask(MyFirebaseMessagingService service, GeofenceModel geofence, String vid) {
        super(service, geofence);
        this.vid = vid;
    }
}
