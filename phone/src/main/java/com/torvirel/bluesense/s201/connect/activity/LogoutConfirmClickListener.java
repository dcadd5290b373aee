/*
 * Runs the server logout and, when it answers, clears the local session. Progress is shown during
 * the request, and every outcome ends with feedback or with the hub closing.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Yes in the logout dialog: the server ends the session, then the local session is cleared and
 * the connect hub closes. Offline only a toast is shown.
 */
public class LogoutConfirmClickListener implements View.OnClickListener {
    public final ConnectActivity activity;
    public final Dialog dialog;

    public LogoutConfirmClickListener(ConnectActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, so the dialog closes whether or not the request starts.
        dialog.dismiss();
        if (!AppUtils.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_no_connection));
            return;
        }
        ConnectivityUtils.showProgress(activity);
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, which lets them touch the progress view and finish the activity.
        AppUtils.getApiService().logout().enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                ConnectivityUtils.hideProgress(activity);
                // Any HTTP response, whatever its status code, leads to the local logout; the
                // response is not inspected.
                AppUtils.getInstance(activity).logout();
                activity.finish();
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // On a network failure the local session is kept and the user stays signed in.
                ConnectivityUtils.hideProgress(activity);
                ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            }
        });
    }
}
