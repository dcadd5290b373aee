/*
 * The stored row is always replaced and marked type 2 first, even for a disabled fence, so the
 * database matches the push whether or not the fence is watched. A disabled fence is removed from
 * the geofencing client by its geo_id. An enabled fence is registered under that same id, which
 * replaces any earlier registration. The service, as the OnCompleteListener, receives the result
 * of the watch request.
 */
package app.vehicle.client.core.service.tasks;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.torvirel.bluesense.s201.connect.db.DatabaseDao;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.receiver.GeofenceBroadcastReceiver;
import com.torvirel.bluesense.s201.connect.receiver.MyFirebaseMessagingService;

import java.util.Collections;

/**
 * A geofence pushed by the server (type 2): stored, replacing a stored one with the same geo_id,
 * and watched on this device while it is enabled ("1"). Transition 1 alerts on arrival, 2 on
 * exit, 3 (a time fence) on both. The service hears when the watch request completes.
 */
public class AddGeofenceTask implements Runnable {
    public final MyFirebaseMessagingService service;
    public final GeofenceModel geofence;

    public AddGeofenceTask(MyFirebaseMessagingService service, GeofenceModel geofence) {
        this.service = service;
        this.geofence = geofence;
    }

    @Override
    public void run() {
        DatabaseDao dao = service.database.getGeofenceDao();
        dao.deleteByGeoId(geofence.getGeo_id());
        geofence.setType(2);
        dao.insertAll(geofence);
        GeofencingClient client = LocationServices.getGeofencingClient(service);
        if (!"1".equals(geofence.getIsEnabled())) {
            // The result of the removal is neither awaited nor checked.
            client.removeGeofences(Collections.singletonList(geofence.getGeo_id()));
            return;
        }
        // Any transition value other than 1 or 2, including 3, watches both entry and exit; for
        // example, 3 gives ENTER | EXIT.
        int transitions = geofence.getTransition() == 1 ? Geofence.GEOFENCE_TRANSITION_ENTER
                : geofence.getTransition() == 2 ? Geofence.GEOFENCE_TRANSITION_EXIT
                : Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT;
        // The circle comes from the stored lat, lng and radius and never expires, so it stays
        // until a later push with isEnabled other than "1" removes it.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .addGeofence(new Geofence.Builder()
                        .setRequestId(geofence.getGeo_id())
                        .setCircularRegion(geofence.getLat(), geofence.getLng(), geofence.getRadius())
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(transitions)
                        .build())
                .build();
        try {
            client.addGeofences(request, pendingIntent(service)).addOnCompleteListener(service);
        } catch (SecurityException e) {
            Log.e("AcmeCar", "no location permission for geofence " + geofence.getGeo_id());
        }
    }

    /**
     * Geofence transitions are broadcast to GeofenceBroadcastReceiver.
     */
    public static PendingIntent pendingIntent(Context context) {
        // Request code 0 and FLAG_UPDATE_CURRENT give back the same PendingIntent on every call,
        // so all fences share one receiver intent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
