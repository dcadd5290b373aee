/*
 * One listener per activity holds the dialog between taps and leaves it to AppController to open
 * or close it.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * A tap on the header SOS icon opens the emergency call dialog, or closes it while it shows.
 */
public class SosClickListener implements View.OnClickListener {
    public final Activity activity;
    public Dialog dialog;

    public SosClickListener(Activity activity) {
        this.activity = activity;
        // Created up front, so the first tap never passes a null dialog.
        dialog = new Dialog(activity);
    }

    @Override
    public void onClick(View view) {
        // The dialog toggleEcallDialog returns is kept, so the next tap toggles the same one.
        dialog = AppController.getInstance().toggleEcallDialog(activity, dialog, view, HomeActivity.aLog, false);
    }
}
