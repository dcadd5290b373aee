/*
 * requestReset is shared with the change-driver dialog's Reset button; this listener calls it only
 * for the ok view and dismisses the dialog on any click. The request runs in a fixed order: a
 * preference write, then a broadcast, then a delayed check on the drive service's handler.
 */
package app.green.core.main.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.SettingsActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendriveservice.GreenDriveService;

/**
 * The ok and cancel buttons of the reset-trip dialog. Ok asks for the ongoing trip to be reset.
 */
public class ResetTripClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final Dialog dialog;

    public ResetTripClickListener(SettingsActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok) {
            requestReset(activity);
        }
        dialog.dismiss();
    }

    /**
     * Broadcasts the reset request; ten seconds later the drive service's reset check tells
     * whether it was carried out (prefTripResetExecuted).
     */
    public static void requestReset(Context context) {
        // Cleared before the broadcast, so a true value left over from an earlier reset cannot be
        // taken as this reset's outcome.
        AppController.saveGreenDriveBoolean("prefTripResetExecuted", false);
        context.sendBroadcast(new Intent("com.torvirel.greendrive.action.ACTION_RESET_REQUEST"));
        GreenDriveService.resetHandler.postDelayed(GreenDriveService.resetTripRunnable, 10000);
    }
}
