/*
 * Checks the network, reads the driver id from activity.users at the given position, shows
 * progress and sends delDriver; UpdateDriverCallback handles the answer.
 */
package com.vehicle.connect.app.feature.activity;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.SecondarySettingActivity;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

/**
 * OK in the delete-driver dialog: the driver at position is deleted on the server.
 */
public class DeleteDriverConfirmListener implements View.OnClickListener {
    public final SecondarySettingActivity activity;
    public final Dialog dialog;
    public final int position;

    public DeleteDriverConfirmListener(SecondarySettingActivity activity, Dialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes even when there is no network, so the user must open it again to
        // retry.
        dialog.dismiss();
        if (!AppUtils.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_no_connection));
            return;
        }
        // The position is the one captured when the dialog was built, so users must not change
        // while it is open.
        String id = activity.users.get(position).getId();
        ConnectivityUtils.showProgress(activity);
        AppUtils.getApiService().delDriver(id).enqueue(new UpdateDriverCallback(activity, id));
    }
}
