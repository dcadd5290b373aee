/*
 * Tears down the vehicle link on request, then closes the dialog so the redraw that follows sees
 * the new state.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * OK button of the disconnect question: sends the disconnect command, drops the link and clears
 * the connection flags; DisconnectDismissListener then redraws the dashboard.
 */
public class DisconnectConfirmClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final Dialog dialog;

    public DisconnectConfirmClickListener(HomeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The disconnect request goes out first, while the link fields still describe the
        // connected vehicle.
        HomeActivity.sendDisconnectRequest(activity, activity.appContext);
        HomeActivity.vehicleLinked = false;
        HomeActivity.connectionFlag = 0;
        AppState.connected = false;
        // Stored as a preference under "ConnectionStatus", so the disconnected state outlives the
        // static fields above.
        AppController.saveGreenDriveBoolean("ConnectionStatus", false);
        // Dismissed last, after every flag is cleared, so the dismiss-time redraw already reads
        // them as disconnected.
        dialog.dismiss();
    }
}
