/*
 * Dismisses the dialog and clears the "isToggle" flag through AppUtils' shared editor. It then
 * asks the activity to open the settings screen of the type given at construction.
 */
package com.vehicle.telematics.app.connect.listener;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.connect.activity.VehicleAlertActivity;
import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * OK in the "Discard changes?" dialog shown before leaving the alert settings for another
 * settings screen: the edits are dropped and the screen of that type opens.
 */
public class DiscardOkDialogListener implements View.OnClickListener {
    public final VehicleAlertActivity activity;
    public final Dialog dialog;
    public final int type;

    public DiscardOkDialogListener(VehicleAlertActivity activity, Dialog dialog, int type) {
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AppUtils appUtils = AppUtils.getInstance(activity);
        appUtils.editor.putBoolean("isToggle", false);
        // commit writes synchronously, so the flag is already cleared when the next screen opens.
        appUtils.editor.commit();
        activity.openSettingScreen(type);
    }
}
