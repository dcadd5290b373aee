/*
 * A Runnable that carries one alert's type, time and message. When run, it uses the messaging
 * service's shared notification builder, manager and alert sound, then writes an AlertModel row
 * through the service's geofence DAO.
 */
package app.vehicle.client.core.service.tasks;

import com.torvirel.bluesense.s201.connect.model.AlertModel;
import com.torvirel.bluesense.s201.connect.receiver.MyFirebaseMessagingService;

/**
 * A vehicle alert of the given type: notified when the user keeps that alert switched on, and
 * stored either way, so the next one of its type is spaced from this time.
 */
public class AlertNotificationTask implements Runnable {
    public final MyFirebaseMessagingService service;
    public final String type, time, message;
    public final boolean isChecked;

    public AlertNotificationTask(MyFirebaseMessagingService service, String type, String time, String message, boolean isChecked) {
        this.service = service;
        this.type = type;
        this.time = time;
        this.message = message;
        this.isChecked = isChecked;
    }

    @Override
    public void run() {
        if (isChecked) {
            // The sound is set on the builder that the service shares, so it also stays on every
            // later build from that builder.
            service.notificationBuilder.setSound(service.alertSoundUri);
            // The id is the current time cast to int. Alerts posted at different milliseconds get
            // different ids and do not replace each other's notification.
            service.notificationManager.notify((int) System.currentTimeMillis(), service.notificationBuilder.build());
        }
        AlertModel alert = new AlertModel();
        alert.setType(type);
        alert.setTime(time);
        alert.setMessage(message);
        service.database.getGeofenceDao().insertAlert(alert);
    }
}
