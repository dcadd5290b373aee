/*
 * Fixes the stored key of the base listener to the customer-care key; every edit of that field is
 * saved by the inherited onKey.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.app.Dialog;


/**
 * Key listener of the e-call dialog's customer care number field, stored under
 * "emergency_mahindra".
 */
public class CustomerCareKeyListener extends EmergencyKeyListener {

    public CustomerCareKeyListener(AppController controller, Dialog dialog, Activity activity) {
        super(controller, dialog, activity, "emergency_mahindra");
    }
}
