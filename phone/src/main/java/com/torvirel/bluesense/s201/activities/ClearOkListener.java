/*
 * Clears in order: the saved preferences through AppUtils, the PersonalInfo fields on screen, the
 * two image views, and finally the dialog.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * OK of the "clear personal info" question: empties every saved field (the emergency contacts back
 * to "0", which reads as no contact), drops both photos (flags "no") and empties the screen.
 */
public class ClearOkListener implements View.OnClickListener {
    /**
     * Keys reset to the empty string. emergency, emergency2 and the photo flags are set separately
     * below because they take other values.
     */
    public static final String[] FIELD_KEYS = {"name", "address", "tele", "email", "altern", "dob", "licence",
            "regno", "place", "engineno", "insurance", "year", "make", "mode", "color", "ftype", "ftank", "echasis"};

    public final PersonalInfo activity;
    public final Dialog dialog;

    public ClearOkListener(PersonalInfo activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        for (String key : FIELD_KEYS) {
            AppUtils.savePreference(key, "");
        }
        AppUtils.savePreference("emergency", "0");
        AppUtils.savePreference("emergency2", "0");
        AppUtils.savePreference("ownphoto", "no");
        AppUtils.savePreference("vehphoto", "no");
        // This list of screen fields is separate from FIELD_KEYS and need not match it; it
        // includes the two emergency fields, which are saved as "0" but shown empty.
        for (EditText field : new EditText[]{activity.name, activity.address, activity.tele, activity.alterN,
                activity.email, activity.dob, activity.licence, activity.regNo, activity.place, activity.txtEngineNo,
                activity.txtInsuranceNo, activity.year, activity.colour, activity.ftype, activity.tanksize,
                activity.emergency, activity.emergency2}) {
            field.setText("");
        }
        // Both images fall back to the roundcar drawable, the same one for owner and vehicle.
        activity.user.setImageResource(R.drawable.roundcar);
        activity.veh.setImageResource(R.drawable.roundcar);
        dialog.dismiss();
    }
}
