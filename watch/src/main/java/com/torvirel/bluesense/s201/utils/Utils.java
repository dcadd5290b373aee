package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.os.Vibrator;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.customviews.CustomTextView;

/**
 * Utils is a class that contains all utility method.
 */

public class Utils {

    public Utils() {

    }

    /**
     * This method shows toast message with status value of connection
     *
     * @param currentActivity is an object of current activity
     * @param customtextview  CustomTextView
     */
    public void handleConnectionStatus(Activity currentActivity, CustomTextView customtextview) {
        // A status never stored reads as false, so an unknown state counts as disconnected and
        // closes the activity.
        if (SharedPreferenceManager.instance.getBooleanFromPreference("connection_status")) {
            customtextview.toastMessage(currentActivity, currentActivity.getString(R.string.msg_infotainment_connected));
        } else {
            customtextview.toastMessage(currentActivity, currentActivity.getString(R.string.msg_infotainment_disconnected));
            currentActivity.finish();
        }
    }

    /**
     * This method vibrates watch on click of textview for specific time interval.
     *
     * @param vibrator is an object of vibrator
     */

    public void vibratorOnClick(Vibrator vibrator) {
        // Vibration stays off until this flag is stored as true.
        if (SharedPreferenceManager.instance.getBooleanFromPreference("is_vibration_enabled")) {
            // Duration is 50 milliseconds.
            vibrator.vibrate(50);
        }
    }

}
