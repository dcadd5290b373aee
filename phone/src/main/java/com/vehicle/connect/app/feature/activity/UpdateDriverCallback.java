/*
 * Shared by edit, delete and add. Every answer or failure hides progress and clears
 * activity.requestInProgress, then the success code picks the outcome.
 */
package com.vehicle.connect.app.feature.activity;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.SecondarySettingActivity;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of changing or deleting the driver with the given id: on success the driver list is
 * loaded again and the live-track list brought in line with it (type 2).
 */
public class UpdateDriverCallback implements Callback<Result> {
    public final SecondarySettingActivity activity;
    public final String driverId;

    public UpdateDriverCallback(SecondarySettingActivity activity, String driverId) {
        this.activity = activity;
        this.driverId = driverId;
    }

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        ConnectivityUtils.hideProgress(activity);
        // Reset on every path, failure included, so the screen can send its next request.
        activity.requestInProgress = false;
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
        } else if ("-1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
        } else {
            // Any other code shows the server's message; only 1 also reloads.
            ToastHelper.show(activity, response.body().getMessage());
            if ("1".equals(response.body().getSuccess())) {
                // 2 is the type VehSettingsCallback treats as the drivers having changed.
                activity.loadDrivers(2);
            }
        }
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        activity.requestInProgress = false;
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
