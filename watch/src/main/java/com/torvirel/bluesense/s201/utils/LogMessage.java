/*
 * Writes a caught exception to the error log under one fixed tag, with its message and stack
 * trace.
 */
package com.torvirel.bluesense.s201.utils;

import android.util.Log;

/**
 * Logs exceptions that the screens and the listener catch and carry on from.
 */
public class LogMessage {
    private static final String TAG = "WearApp";

    private LogMessage() {
    }

    public static void e(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
