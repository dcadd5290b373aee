/*
 * A Retrofit callback for PasswordActivity. Every path first hides the progress shown for the
 * request, then shows either a try-later toast or the server's message. The success field decides
 * what follows: "1" logs out and moves to login, "-1" logs out but stays on this screen, and any
 * other value only shows the message.
 */
package com.app.main.core.ui.activity;

import android.content.Intent;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.LoginActivity;
import com.torvirel.bluesense.s201.connect.activity.PasswordActivity;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of setting a new password. Once saved, the user signs in again with it: the session is
 * cleared and LoginActivity opens.
 */
public class PasswordUpdateCallback implements Callback<Result> {
    public final PasswordActivity activity;

    public PasswordUpdateCallback(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        ConnectivityUtils.hideProgress(activity);
        // An HTTP error or an empty body gets the generic try-later toast, not a server message.
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            return;
        }
        ToastHelper.show(activity, response.body().getMessage());
        if ("1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
            activity.startActivity(new Intent(activity, LoginActivity.class));
            // finish removes the password screen, so pressing back from login does not return to
            // it.
            activity.finish();
        } else if ("-1".equals(response.body().getSuccess())) {
            // The session is cleared here with no navigation.
            AppUtils.getInstance(activity).logout();
        }
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {
        // Network and conversion failures end the same way as an HTTP error, with no retry.
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
