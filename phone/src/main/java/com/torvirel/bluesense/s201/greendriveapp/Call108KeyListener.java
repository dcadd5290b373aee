/*
 * Fixes the stored key of the base listener to "emergency_ambulance"; all saving comes from
 * EmergencyKeyListener's onKey.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.app.Dialog;


/**
 * Key listener of the e-call dialog's ambulance number field, stored under "emergency_ambulance".
 */
public class Call108KeyListener extends EmergencyKeyListener {

    public Call108KeyListener(AppController controller, Dialog dialog, Activity activity) {
        super(controller, dialog, activity, "emergency_ambulance");
    }
}
