/*
 * Wraps Toast and Log for the app. One static Toast is shared by all callers, and show cancels it
 * before making the next. log writes at verbose level under a fixed tag.
 */
package com.torvirel.bluesense.s201.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Short messages to the user. A new message replaces the one still showing.
 */
public class ToastHelper {
    public static final String TAG = "Vehicle IVI::::";
    /**
     * The last toast made by show, shared by every caller; cancel works on it.
     */
    public static Toast toast;

    public static void show(Context context, String message) {
        cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** The same message through the application context, for callers without one. */
    public static void showMessage(String message) {
        show(AppController.getAppContext(), message);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }
}
