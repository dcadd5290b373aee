/*
 * Retrofit callback for a Result response. Every outcome first hides the progress indicator, then
 * either shows one message or logs the user out.
 */
package com.vehicle.telematics.app.connect.listener;

import android.app.Activity;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of a request that saves settings on the server: hides the progress indicator and shows
 * the server's message. A success of "-1" means the session ended and logs the user out.
 */
public class UpdateAlertCallback implements Callback<Result> {
    public final Activity activity;

    public UpdateAlertCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        ConnectivityUtils.hideProgress(activity);
        // An HTTP error or an empty body is treated like a network failure and gets the generic
        // try-later text.
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
        } else if ("-1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
        } else {
            ToastHelper.show(activity, response.body().getMessage());
        }
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
