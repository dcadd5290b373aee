/*
 * Sends the emergency SMS through AppController for the activity this listener was made with, with
 * no dialog or confirmation step.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.view.View;

import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * A long press on the header SOS icon sends the emergency SMS to customer care straight away.
 */
public class SosLongClickListener implements View.OnLongClickListener {
    public final Activity activity;

    /**
     * The activity is kept because every long press passes it to sendEcallSms.
     */
    public SosLongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // The customer care number the connect screens' own SOS listeners send to.
        AppController.getInstance().sendEcallSms("05550100100", activity);
        // Consumed, so the tap that toggles the SOS dialog does not follow.
        return true;
    }
}
