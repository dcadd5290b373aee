/*
 * Reads lastLocation and speedKmph from the service when it runs, not when it is built, so each
 * run sends the current values. Nothing is sent without a location or a network. The reply is only
 * checked for "-1", and failures are only logged, so a missed point is not sent again.
 */
package app.shared.core.common.feature.location;

import android.location.Location;
import android.util.Log;

import com.torvirel.bluesense.s201.connect.location.LocationUpdatesService;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the service's latest position and speed (km/h) to the server, which shows it to those
 * following the vehicle live. A reply of "-1" means the session ended and logs the user out.
 */
public class DelayedLocationRunnable implements Runnable {
    public final LocationUpdatesService service;

    public DelayedLocationRunnable(LocationUpdatesService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Location location = service.lastLocation;
        if (location == null || !AppUtils.isNetworkAvailable(service)) {
            return;
        }
        // Latitude and longitude are sent as plain decimal strings, while speed goes through the
        // service's speedFormat rather than raw.
        AppUtils.getApiService().livetrack(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                service.speedFormat.format(service.speedKmph)).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.body() != null && "-1".equals(response.body().getSuccess())) {
                    AppUtils.getInstance(service).logout();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                Log.e("VehicleTracker", "livetrack failure " + t.getMessage());
            }
        });
    }
}
