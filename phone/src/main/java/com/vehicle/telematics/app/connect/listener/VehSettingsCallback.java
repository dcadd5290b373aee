/*
 * Retrofit callback that loads a vehicle's alert settings into VehicleAlertActivity. It hides the
 * progress indicator, then handles the error and logout cases. On success it refills
 * activity.tracks in place and notifies activity.adapter. The activity's tracks, adapter and
 * populateTracks are used directly, so the activity must have set them up before the response
 * arrives.
 */
package com.vehicle.telematics.app.connect.listener;

import com.google.gson.Gson;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.VehicleAlertActivity;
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
 * Fills the alert settings screen from the vehicle's saved alert list; a vehicle without one gets
 * a disabled row per alert.
 */
public class VehSettingsCallback implements Callback<VehGeofenceSettings> {
    public final VehicleAlertActivity activity;

    public VehSettingsCallback(VehicleAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<VehGeofenceSettings> call, Response<VehGeofenceSettings> response) {
        ConnectivityUtils.hideProgress(activity);
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            return;
        }
        if ("-1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
            return;
        }
        // Any success value other than "1" or "-1" ends quietly and leaves the current rows
        // untouched.
        if (!"1".equals(response.body().getSuccess())) {
            return;
        }
        String alert = response.body().settings.alert;
        // Cleared before both branches, so old rows never mix with new or default ones.
        activity.tracks.clear();
        if (alert == null || alert.equals("")) {
            activity.populateTracks();
        } else {
            // The alert string is itself JSON, an array of Track objects, parsed by Gson. Text
            // that is not such JSON makes Gson throw JsonSyntaxException.
            activity.tracks.addAll(Arrays.asList(new Gson().fromJson(alert, Track[].class)));
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Call<VehGeofenceSettings> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
