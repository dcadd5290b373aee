/*
 * JobIntentService handles each intent on a background thread, one at a time, which lets the
 * server call below use the blocking execute. The timestamp, master id and DAO are fetched once
 * per event and reused for every triggering fence.
 */
package c.g.a.a.f.g;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.db.DatabaseDao;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.NotifyModel;
import com.torvirel.bluesense.s201.connect.receiver.GeofenceErrorMessages;
import com.torvirel.bluesense.s201.connect.receiver.MyBroadcastReceiver;
import com.torvirel.bluesense.s201.utils.AppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles a geofence transition of this device: for each watched fence crossed, the arrival
 * ("1") or exit ("2") is recorded and reported to the server, which tells the vehicle's owner.
 * A time fence (transition 3) is also handed to MyBroadcastReceiver, which checks its hours.
 */
public class GeofenceJobService extends JobIntentService {
    /**
     * The id this job is enqueued under; every enqueueWork call for this service has to pass the
     * same value.
     */
    public static final int jobId = 573;

    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An event with an error carries no usable transition or fences, so nothing is stored or
        // sent.
        if (event.hasError()) {
            Log.e("AcmeCar", GeofenceErrorMessages.getErrorString(this, event.getErrorCode()));
            return;
        }
        // Any transition other than enter, dwell included, is reported as an exit: status "2" and
        // the exited string.
        boolean entered = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER;
        // A 12-hour time with an AM/PM marker in the default locale, shared by every record and
        // report of this event.
        String time = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(new Date());
        // Empty when no master id is saved; the empty value is still sent.
        String masterId = AppUtils.getInstance(this).prefs.getString("masterid", "");
        DatabaseDao dao = MyDatabase.getInstance(this).getGeofenceDao();
        for (Geofence crossed : event.getTriggeringGeofences()) {
            GeofenceModel fence = dao.getGeofence(crossed.getRequestId());
            // A crossed fence with no local row is skipped, with no record and no report.
            if (fence == null) {
                continue;
            }
            NotifyModel notify = new NotifyModel();
            notify.setGid(fence.getGeo_id());
            notify.setName(fence.getName());
            notify.setTime(time);
            // The notify row is stored before the server call, so it exists even when the report
            // fails.
            dao.insertNotify(notify);
            if (fence.getTransition() == 3) {
                sendBroadcast(new Intent(this, MyBroadcastReceiver.class)
                        .putExtra("fenceid", fence.getGeo_id()).putExtra("fencename", fence.getName()));
            }
            String message = fence.getName() + " " + getString(entered ? R.string.geofence_entered : R.string.geofence_exited);
            try {
                // execute is synchronous. An IOException is only logged, and the loop moves on to
                // the next fence without retrying.
                AppUtils.getApiService().updatestatus(fence.getGeo_id(), entered ? "1" : "2", message,
                        fence.getIsEnabled(), masterId, time, "1").execute();
            } catch (IOException e) {
                Log.e("AcmeCar", "geofence status not sent " + e.getMessage());
            }
        }
    }
}
