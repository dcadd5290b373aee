/*
 * Handles the vehicle-settings reply that gates live tracking. It resets a preference flag and
 * sets it from the matching Track in the received list, then reads that flag back to open the
 * tracking screen or show a toast.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.content.Intent;

import com.google.gson.Gson;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.model.VehGeofenceSettings;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Before a driver opens live tracking: the vehicle's live-track list says whether this driver
 * (matched on the saved "mob") may follow the vehicle. Allowed opens LiveTrackingActivity,
 * otherwise a toast says no permission.
 */
public class VehicleSettingsCallback implements Callback<VehGeofenceSettings> {
    public final ConnectActivity activity;

    public VehicleSettingsCallback(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<VehGeofenceSettings> call, Response<VehGeofenceSettings> response) {
        // Hidden first, so every path below, including the early returns, leaves no progress on
        // screen.
        ConnectivityUtils.hideProgress(activity);
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            return;
        }
        if ("-1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
            return;
        }
        // Any other value besides "1" ends silently, with no toast.
        if (!"1".equals(response.body().getSuccess())) {
            return;
        }
        AppUtils appUtils = AppUtils.getInstance(activity);
        String livetrack = response.body().settings.livetrack;
        // Reset before the scan, so permission left from an earlier reply never carries over.
        appUtils.editor.putBoolean("alert_track", false);
        appUtils.editor.commit();
        // A missing or empty list leaves the flag false, which leads to the no-permission toast.
        if (livetrack != null && !livetrack.equals("")) {
            Track[] received = new Gson().fromJson(livetrack, Track[].class);
            // Every received track is added to activity.tracks, not just the matching one; the
            // list is added to, not replaced.
            activity.tracks.addAll(Arrays.asList(received));
            for (Track track : received) {
                // Each match writes its own flag, so if the saved mobile appears twice, the later
                // entry's isIscheck decides.
                if (appUtils.prefs.getString("mob", "").equals(track.getMobile())) {
                    appUtils.editor.putBoolean("alert_track", track.isIscheck());
                    appUtils.editor.commit();
                }
            }
        }
        if (appUtils.prefs.getBoolean("alert_track", false)) {
            activity.startActivity(new Intent(activity, LiveTrackingActivity.class));
        } else {
            ToastHelper.show(activity, activity.getString(R.string.no_prem));
        }
    }

    @Override
    public void onFailure(Call<VehGeofenceSettings> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
