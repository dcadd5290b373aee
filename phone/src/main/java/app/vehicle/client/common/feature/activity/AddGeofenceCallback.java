/*
 * Handles the server's reply to adding a geofence from the map screen. The progress indicator is
 * hidden first. A failed or empty reply, or a network failure, shows a retry toast; "-1" logs out;
 * any other code shows the server's message and keeps the screen open. On "1", the database swap
 * runs on a background thread while the toast, broadcast and finish go ahead at once on the main
 * thread, so the screen may close before the row is rewritten.
 */
package app.vehicle.client.common.feature.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.MainActivity;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of sending a new geofence to the server. On success the stored fence takes the server's
 * geo_id, the geofence list is told to reload and the map screen closes.
 */
public class AddGeofenceCallback implements Callback<Result> {
    public final MainActivity activity;
    public final GeofenceModel geofence;

    public AddGeofenceCallback(MainActivity activity, GeofenceModel geofence) {
        this.activity = activity;
        this.geofence = geofence;
    }

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        ConnectivityUtils.hideProgress(activity);
        final Result result = response.body();
        if (!response.isSuccessful() || result == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
        } else if ("1".equals(result.getSuccess())) {
            // The fence was stored before the server named it, with an empty geo_id.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The row is deleted by its old geo_id before the new one is set; in the other
                    // order, the unnamed row would be left behind.
                    activity.database.getGeofenceDao().deleteByGeoId(geofence.getGeo_id());
                    geofence.setGeo_id(result.getGeo_id());
                    activity.database.getGeofenceDao().insertAll(geofence);
                }
            });
            ToastHelper.show(activity, result.getMessage());
            activity.sendBroadcast(new Intent("android.intent.action.MAIN"));
            activity.finish();
        } else if ("-1".equals(result.getSuccess())) {
            AppUtils.getInstance(activity).logout();
        } else {
            ToastHelper.show(activity, result.getMessage());
        }
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
