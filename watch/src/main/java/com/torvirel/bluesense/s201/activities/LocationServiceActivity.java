/*
 * Runs the watch screen for location actions. Tapping one of its tiles vibrates and sends a
 * one-character code to the phone on "/xuv_500_wear_location_actions": "2" for share location, "3"
 * for fuel stations, and "1" for locate vehicle or any other view. It then shows a
 * check-your-phone toast. A broadcast receiver, registered in onStart and removed in onStop,
 * passes "connection_status" broadcasts to Utils for display. Each resume sends an empty
 * connection-validation message, and a failed send shows a pair-your-phone toast and leaves the
 * screen.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.LinearLayout;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.listeners.ListenerServiceFromMobile;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.Utils;

public class LocationServiceActivity extends WearableActivity
        implements View.OnClickListener, IDataLayerInterface {

    /**
     * First looked up in onCreate, then replaced by the view inside the inflated stub, which is
     * the one whose visibility is set.
     */
    private LinearLayout locate_vehicle;
    private CustomTextView customTextView;
    private Utils utils;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_services);
        customTextView = new CustomTextView(this);
        utils = new Utils();
        locate_vehicle = (LinearLayout) findViewById(R.id.locate_vehicle);
        // Created once here, but registered and unregistered on every start and stop. The filter
        // also matches "/xuv_321_wear_home_actions_control", yet only "connection_status" is acted
        // on, so other actions do nothing.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action.equals("connection_status")) {

                    utils.handleConnectionStatus(LocationServiceActivity.this, customTextView);


                }
            }
        };
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart pairs with the unregisterReceiver in onStop. If registration
        // throws, the exception is logged and the screen stays open without connection updates.
        try {
            IntentFilter intentFilter = new IntentFilter("connection_status");
            intentFilter.addAction("/xuv_321_wear_home_actions_control");
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // WatchViewStub inflates its layout asynchronously, so the tile views can only be found
        // and wired inside this callback.
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                final View btnLocateVehicle = stub.findViewById(R.id.locate_vehicle);
                final View btnShareLocation = stub.findViewById(R.id.share_location);
                final View btnFuelstations = stub.findViewById(R.id.fuel_stations);
                locate_vehicle = (LinearLayout) stub.findViewById(R.id.locate_vehicle);


                // Vehicle locating is only offered on non-base, non-AT models
                if (!ListenerServiceFromMobile.isS201Base() && ListenerServiceFromMobile.isNotATVehicle()) {
                    locate_vehicle.setVisibility(View.VISIBLE);
                } else {
                    locate_vehicle.setVisibility(View.GONE);
                }

                btnLocateVehicle.setOnClickListener(LocationServiceActivity.this);
                btnShareLocation.setOnClickListener(LocationServiceActivity.this);
                btnFuelstations.setOnClickListener(LocationServiceActivity.this);
            }
        });


    }

    @Override
    public void onClick(View view) {

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Any id other than share_location and fuel_stations, including locate_vehicle, lands in
        // the default case and sends "1".
        switch (view.getId()) {

            case R.id.share_location:
                utils.vibratorOnClick(vibrator);
                WearApplication.getWearApplication().sendMessage("/xuv_500_wear_location_actions", "2".getBytes(), this);
                customTextView.toastMessage(LocationServiceActivity.this, getString(R.string.msg_check_mobile));
                break;
            case R.id.fuel_stations:
                utils.vibratorOnClick(vibrator);
                WearApplication.getWearApplication().sendMessage("/xuv_500_wear_location_actions", "3".getBytes(), this);
                customTextView.toastMessage(LocationServiceActivity.this, getString(R.string.msg_check_mobile));
                break;
            default:
                utils.vibratorOnClick(vibrator);
                WearApplication.getWearApplication().sendMessage("/xuv_500_wear_location_actions", "1".getBytes(), this);
                customTextView.toastMessage(LocationServiceActivity.this, getString(R.string.msg_check_mobile));
                break;

        }
    }


    @Override
    public void messageSendSuccess(byte[] response) {

    }

    @Override
    public void messageSendFailure() {
        // Posting to the UI thread makes the toast and onBackPressed run there, whatever thread
        // reports the failure. Going back closes this screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customTextView.toastMessage(LocationServiceActivity.this, getString(R.string.msg_pair_mobile));
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent with an empty payload on every resume. Only a failed send has a visible effect
        // here, through messageSendFailure.
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), LocationServiceActivity.this);

    }
}
