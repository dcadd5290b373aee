/*
 * Closes the disconnect dialog and leaves every connection flag and the link as they were.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.view.View;


/**
 * Cancel button of the disconnect question: keeps the link and closes the dialog.
 */
public class DisconnectCancelClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final Dialog dialog;

    public DisconnectCancelClickListener(HomeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only a dismiss: nothing is sent to the vehicle, and the activity reference is not used.
        dialog.dismiss();
    }
}
