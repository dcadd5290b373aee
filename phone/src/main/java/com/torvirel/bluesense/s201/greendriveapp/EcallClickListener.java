/*
 * Serves the call rows of the e-call dialog. onClick maps the tapped row to its number field,
 * reads and trims that field, closes the dialog and asks the controller to place the call.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.torvirel.bluesense.s201.R;

/**
 * The three call rows of the e-call dialog: each calls the number shown in its field and closes
 * the dialog.
 */
public class EcallClickListener implements View.OnClickListener {
    public final AppController controller;
    public final Dialog dialog;
    public final Activity activity;

    public EcallClickListener(AppController controller, Dialog dialog, Activity activity) {
        this.controller = controller;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int field;
        int id = view.getId();
        if (id == R.id.ecall_108icon) {
            field = R.id.ecall_dlg_108;
        } else if (id == R.id.ecall_customer_care) {
            field = R.id.ecall_dlg_customer_care_number;
        } else {
            // Any view other than the 108 and customer-care rows falls through to the dialog's own
            // emergency number field.
            field = R.id.ecall_dlg_emergency_number1;
        }
        String number = ((EditText) dialog.findViewById(field)).getText().toString().trim();
        dialog.dismiss();
        // A blank or spaces-only field still closes the dialog but places no call.
        if (number.length() > 0) {
            controller.makeCall(number, activity);
        }
    }
}
