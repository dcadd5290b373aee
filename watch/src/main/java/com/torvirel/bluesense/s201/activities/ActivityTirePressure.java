/*
 * Shows five tire indicators that turn red or green according to broadcasts. onCreate inflates the
 * layout, shows a progress bar once the WatchViewStub has inflated, and builds the receiver.
 * onStart registers the receiver for the tire-warning and "connection_status" actions and
 * reconnects the shared client. onResume sends an empty validation message to the phone with this
 * activity as listener, and onStop unregisters the receiver. Any matching broadcast hides the
 * progress bar. A failed send shows a pairing toast and leaves the screen.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ProgressBar;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.Utils;

public class ActivityTirePressure extends WearableActivity implements IDataLayerInterface {
    private BroadcastReceiver broadcastReceiver;
    /**
     * Used both for toasts and as the view passed to Utils when the connection status changes.
     */
    private CustomTextView customTextView;
    private Utils utils;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiretronics);

        // WatchViewStub inflates its layout asynchronously, so progressBar stays null until
        // onLayoutInflated runs.
        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                progressBar = stub.findViewById(R.id.progress_bar_tire_pressure);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        customTextView = new CustomTextView(ActivityTirePressure.this);
        utils = new Utils();

        // Receiving tire pressure and connection status broadcasts
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismiss progress bar...
                progressBar.setVisibility(View.GONE);
                String action = intent.getAction();
                // The constant is on the left, so a null action fails this test quietly; the
                // string must match the filter built in onStart.
                if ("/xuv_500_wear_tire_pressure_warning".equals(action)) {
                    // Update the tire pressure ui in ActivityTirePressure activity
                    handleTirePressureWarning(intent);
                } else if (action.equals("connection_status")) {
                    utils.handleConnectionStatus(ActivityTirePressure.this, customTextView);
                }
            }
        };
    }

    // Handling tire pressure warning according to the tire pressure action received
    private void handleTirePressureWarning(Intent intent) {
        try {
            // A missing extra gives null, and a switch on a null String throws
            // NullPointerException, which the catch logs, leaving the views visible but unchanged.
            String tirePressureAction = intent.getStringExtra("tire_pressure_action");
            // All five indicators become visible before any colour change, so the first warning of
            // any kind reveals the whole layout.
            showTiretrnocsStatus();
            // Plain names set a tire to red and "_green" names set it to green. Each case changes
            // only one view, so the other tires keep their earlier colour. For example,
            // "back_left_tire_pressure" turns back_left_tire red, and a later
            // "back_left_tire_pressure_green" turns it green. Unknown values only make the tires
            // visible.
            switch (tirePressureAction) {
                case "front_left_tire_pressure":
                    findViewById(R.id.front_left_tire).setBackgroundResource(R.drawable.red_tick45);
                    break;
                case "front_right_tire_pressure":
                    findViewById(R.id.front_right_tire).setBackgroundResource(R.drawable.red_tick45);
                    break;
                case "back_left_tire_pressure":
                    findViewById(R.id.back_left_tire).setBackgroundResource(R.drawable.red_tick45);
                    break;
                case "back_right_tire_pressure":
                    findViewById(R.id.back_right_tire).setBackgroundResource(R.drawable.red_tick45);
                    break;
                case "spare_tire_pressure":
                    findViewById(R.id.spare_tire).setBackgroundResource(R.drawable.red_tick45);
                    break;
                case "front_left_tire_pressure_green":
                    findViewById(R.id.front_left_tire).setBackgroundResource(R.drawable.green_tick90);
                    break;
                case "front_right_tire_pressure_green":
                    findViewById(R.id.front_right_tire).setBackgroundResource(R.drawable.green_tick90);
                    break;
                case "back_left_tire_pressure_green":
                    findViewById(R.id.back_left_tire).setBackgroundResource(R.drawable.green_tick90);
                    break;
                case "back_right_tire_pressure_green":
                    findViewById(R.id.back_right_tire).setBackgroundResource(R.drawable.green_tick90);
                    break;
                case "spare_tire_pressure_green":
                    findViewById(R.id.spare_tire).setBackgroundResource(R.drawable.green_tick90);
                    break;
                // This case adds nothing beyond the visibility already set by the call before the
                // switch.
                case "show_tire_pressure":
                    showTiretrnocsStatus();
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    private void showTiretrnocsStatus() {
        findViewById(R.id.front_left_tire).setVisibility(View.VISIBLE);
        findViewById(R.id.front_right_tire).setVisibility(View.VISIBLE);
        findViewById(R.id.back_left_tire).setVisibility(View.VISIBLE);
        findViewById(R.id.back_right_tire).setVisibility(View.VISIBLE);
        findViewById(R.id.spare_tire).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means broadcasts update the screen only
        // while the activity is started.
        IntentFilter filter = new IntentFilter("/xuv_500_wear_tire_pressure_warning");
        filter.addAction("connection_status");
        registerReceiver(broadcastReceiver, filter);
        // Relies on WearApplication.onCreate having created the client; connect does nothing if
        // the client is already connected or connecting.
        WearApplication.getGoogleApiClient().connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must pair with the registerReceiver in onStart; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String message = "";
        // The payload is empty, so only the path carries meaning; the message is sent again on
        // every resume, including a return from another screen.
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", message.getBytes(), this);
    }

    /**
     * Success needs no action; the screen keeps waiting for broadcasts to fill in the tires.
     */
    @Override
    public void messageSendSuccess(byte[] message) {

    }

    @Override
    public void messageSendFailure() {
        // runOnUiThread makes the toast and navigation run on the UI thread whichever thread
        // reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customTextView.toastMessage(ActivityTirePressure.this, getString(R.string.msg_pair_mobile));
                // With no other back handling in this class, this finishes the activity and
                // returns to the previous screen.
                onBackPressed();
            }
        });
    }

}
