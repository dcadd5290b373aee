/*
 * Logs the Status of a location-flush request at verbose level under a fixed tag. No retry or
 * other action follows, whatever the status is.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Result of the fused-location flush that AppController asks for once its location client has
 * connected; it is only logged.
 */
public class ConnectResultCallback implements ResultCallback<Status> {
    public final AppController controller;

    public ConnectResultCallback(AppController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(Status status) {
        Log.v("Acme IVI::::", "Location flush: " + status);
    }
}
