/*
 * Handles the server's answer to the push-token update, logging it and ending the local session on
 * a "-1" result.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.content.Context;
import android.util.Log;

import com.torvirel.bluesense.s201.connect.model.Login;
import com.torvirel.bluesense.s201.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of sending this device's push token to the server. A success of "-1" means the session
 * ended, so the user is logged out; anything else is only logged.
 */
public class GcmUpdateCallback implements Callback<Login> {
    public final Context context;

    public GcmUpdateCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<Login> call, Response<Login> response) {
        // An HTTP error or an empty body falls through with nothing logged.
        if (response.isSuccessful() && response.body() != null) {
            Log.i("VehicleApp", "updategcm success " + response.body().getSuccess());
            // The constant is compared first, so a null success value is simply not "-1".
            if ("-1".equals(response.body().getSuccess())) {
                AppUtils.getInstance(context).logout();
            }
        }
    }

    @Override
    public void onFailure(Call<Login> call, Throwable t) {
        // Network or conversion failures are logged only; the token is not resent from here.
        Log.e("VehicleApp", "updategcm failure " + t.getMessage());
    }
}
