/*
 * Shows which of the vehicle's doors are open. A receiver registered between onStart and onStop
 * makes a per-door indicator view visible as each door-open broadcast arrives, and hides all of
 * them on a reset action. Indicators accumulate, so several can be shown at once until a reset
 * clears them. Every resume sends a connection check to the mobile. A failed send toasts a pairing
 * message and leaves the screen, and so does a home-action broadcast whose second field is 1.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.Utils;

public class DoorOpenActivity extends WearableActivity implements IDataLayerInterface {
    private static final String BLUETOOTH_CONNECTION = "connection_status";
    private CustomTextView customTextView;
    private static final String DOOR_OPEN_WARNING = "/xuv_500_wear_door_open_warning";
    private BroadcastReceiver broadcastReceiver;
    private Utils utils;
    private String home_action;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dooropen);
        customTextView = new CustomTextView(this);
        utils = new Utils();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Checked separately from the chain below, so a home-action broadcast runs
                // validation and then matches neither branch.
                if (action.equals("/xuv_321_wear_home_actions_control")) {
                    validation(intent);
                }
                if (DOOR_OPEN_WARNING.equals(action)) {
                    handleDoorOpenWarning(intent);
                } else if(action.equals(BLUETOOTH_CONNECTION)){
                    utils.handleConnectionStatus(DoorOpenActivity.this, customTextView);
                }
            }
        };
    }

    /**
     * Maps the door_open_action extra to one indicator view; an unknown value changes nothing. A
     * missing extra makes the string switch throw, and the catch logs the exception instead of
     * letting it escape the receiver.
     */
    private void handleDoorOpenWarning(Intent intent) {
        try {
            String infoAction = intent.getStringExtra("door_open_action");
            switch (infoAction) {
                // This is the reset action: it clears every indicator so that later broadcasts can
                // report new open doors.
                case "door_open _change": {
                    disableDoorVisibility();
                    break;
                }
                case "banet_door_open": {
                    findViewById(R.id.door_bonnet).setVisibility(View.VISIBLE);
                    break;
                }
                case "front_left_door_open": {
                    findViewById(R.id.front_left).setVisibility(View.VISIBLE);
                    break;
                }
                case "front_right_door_open": {
                    findViewById(R.id.front_right).setVisibility(View.VISIBLE);
                    break;
                }
                case "back_left_door_open": {
                    findViewById(R.id.back_left).setVisibility(View.VISIBLE);
                    break;
                }
                case "back_right_door_open": {
                    findViewById(R.id.back_right).setVisibility(View.VISIBLE);
                    break;
                }
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's layout space, so surrounding views do not
     * move as indicators appear and disappear.
     */
    private void disableDoorVisibility() {
        findViewById(R.id.door_bonnet).setVisibility(View.INVISIBLE);
        findViewById(R.id.front_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.front_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_right).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(DOOR_OPEN_WARNING);
        intentFilter.addAction(BLUETOOTH_CONNECTION);
        intentFilter.addAction("/xuv_321_wear_home_actions_control");
        registerAppReceiver(intentFilter);
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
     * broadcasts from inside the app reach it; earlier releases use the plain overload.
     */
    private void registerAppReceiver(IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Balances the registration made in onStart. The receiver object is created once in onCreate
     * and reused on every start.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), this);
    }

    @Override
    public void messageSendSuccess(byte[] path) {

    }

    /**
     * Splits home_action on commas and uses only the second field. "x,1" goes back and toasts the
     * accessory-mode message. A null value, a single field, or any other value returns quietly.
     */
    private void validation(Intent intent) {
        home_action = intent.getStringExtra("home_action");

        String abc = home_action;
        if (abc == null) {
            return;
        }
        String[] parts = abc.split(",");
        if (parts.length < 2) {
            return;
        }
        String part1= parts[0];
        String part2= parts[1];

        if (part2.equals("1")) {
            onBackPressed();
            String msg= (getString(R.string.accesory_mode));
            customTextView.toastMessage( DoorOpenActivity.this,msg);
        }
    }

    @Override
    public void messageSendFailure() {
        // Posted to the main thread because it shows a toast and navigates back, whichever thread
        // reports the failed send.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg= (getString(R.string.msg_pair_mobile));
                customTextView.toastMessage( DoorOpenActivity.this,msg);
                onBackPressed();
            }
        });
    }
}
