/*
 * Acts on the owner photo source dialog after closing it.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.DialogInterface;


/**
 * Choice of the owner photo source: item 0 takes a photo (result 102), item 1 picks one from the
 * gallery (result 100).
 */
public class UserPhotoChoiceListener implements DialogInterface.OnClickListener {
    public final PersonalInfo activity;

    public UserPhotoChoiceListener(PersonalInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any index other than 0 opens the gallery, not only index 1.
        if (which == 0) {
            activity.photoUtils.takePhoto(activity, 102);
        } else {
            activity.pickOwnPhoto();
        }
    }
}
