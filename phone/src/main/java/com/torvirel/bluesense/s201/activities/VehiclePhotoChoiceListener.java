/*
 * Acts on the vehicle photo source dialog after closing it.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.DialogInterface;


/**
 * Choice of the vehicle photo source: item 0 takes a photo (result 103), item 1 picks one from the
 * gallery (result 110).
 */
public class VehiclePhotoChoiceListener implements DialogInterface.OnClickListener {
    public final PersonalInfo activity;

    public VehiclePhotoChoiceListener(PersonalInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any index other than 0 goes to pickVehiclePhoto, not only index 1.
        if (which == 0) {
            activity.photoUtils.takePhoto(activity, 103);
        } else {
            activity.pickVehiclePhoto();
        }
    }
}
