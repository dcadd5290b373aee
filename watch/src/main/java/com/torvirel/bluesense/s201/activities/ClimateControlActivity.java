/*
 * Mirrors the vehicle's climate controls on the watch. Three toggle buttons send numbered climate
 * commands to the paired mobile through WearApplication, and a broadcast receiver applies the
 * mobile's replies to the same toggles and to the inside and outside temperature labels. The
 * receiver is built in onCreate, registered in onStart for six actions and unregistered in onStop,
 * so updates arrive only while the screen is started. A progress bar shown in onPostCreate stays
 * up until the first broadcast arrives. A failed send toasts a pairing message and leaves the
 * screen, and so does a home-action broadcast whose second field is 1.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.Utils;

public class ClimateControlActivity extends WearableActivity implements View.OnClickListener, IDataLayerInterface {
    private CustomTextView customTextView;
    private ToggleButton switchAc;
    private ToggleButton switchAuto;
    private ToggleButton switchRearAc;
    private TextView outTemp;
    private TextView insideTemp;
    private Utils utils;
    private ProgressBar progressBar;
    /**
     * Each of these strings is both a message path sent to the mobile and a broadcast action
     * received from it. CLIMATE_ACTIONS_KEY carries codes 0 to 5 outbound and 0 to 7 inbound.
     */
    private static final String CLIMATE_ACTIONS_KEY = "/xuv_500_wear_climate_actions_control";
    private static final String CLIMATE_INSIDE_TEMP_KEY = "/xuv_500_wear_climate_action_temp_change";
    private static final String CLIMATE_OUT_TEMP_KEY = "/xuv_500_wear_climate_action_out_temp_change";
    private static final String CLIMATE_ALERT = "/xuv_500_wear_climate_action_alert";
    private String home_action;
    private static final String BLUETOOTH_CONNECTION = "connection_status";
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_climate_control);
        switchAc = findViewById(R.id.switchac);
        switchAuto = findViewById(R.id.switchauto);
        switchRearAc = findViewById(R.id.switchrearac);
        outTemp = findViewById(R.id.out_temp);
        insideTemp = findViewById(R.id.inside_temp);
        progressBar = findViewById(R.id.progress_bar);
        switchAc.setOnClickListener(this);
        switchAuto.setOnClickListener(this);
        switchRearAc.setOnClickListener(this);
        customTextView = new CustomTextView(this);
        utils = new Utils();
        // Sent once per creation with this activity as the callback, so a failed delivery reaches
        // messageSendFailure and closes the screen.
        WearApplication.getWearApplication().sendMessage("bt_connection", "bt_connection_data".getBytes(), this);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every received broadcast hides the spinner, including connection-status and
                // home-action ones, so the first message of any kind ends the loading state.
                progressBar.setVisibility(View.GONE);
                // This is not part of the else chain: a home-action broadcast runs validation
                // first and then matches none of the branches below.
                if (action.equals("/xuv_321_wear_home_actions_control")) {
                    validation(intent);
                }
                if (CLIMATE_ACTIONS_KEY.equals(action)) {
                    handleMobileActions(intent);
                } else if (CLIMATE_INSIDE_TEMP_KEY.equals(action)) {
                    insideTemp.setText(intent.getStringExtra("climate_temp"));
                } else if (CLIMATE_OUT_TEMP_KEY.equals(action)) {
                    outTemp.setText(intent.getStringExtra("climate_temp"));
                } else if (CLIMATE_ALERT.equals(action)) {
                    customTextView.toastMessage(ClimateControlActivity.this, intent.getStringExtra("climate_alert_message"));
                }else if(action.equals(BLUETOOTH_CONNECTION)){
                    utils.handleConnectionStatus(ClimateControlActivity.this, customTextView);
                }
            }
        };

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Applies a command code from the mobile. Codes 0, 2 and 4 uncheck AC, auto and rear AC, and
     * codes 1, 3 and 5 check them. Code 6 enables the auto toggle and 7 disables it. Any other
     * code changes nothing. setChecked does not fire the click listener, so these updates are not
     * sent back to the mobile.
     */
    private void handleMobileActions(Intent intent) {
        String climateAction = intent.getStringExtra("climate_action");
        switch (climateAction) {
            case "0":
                switchAc.setChecked(false);
                break;
            case "1":
                switchAc.setChecked(true);
                break;
            case "2":
                switchAuto.setChecked(false);
                break;
            case "3":
                switchAuto.setChecked(true);
                break;
            case "4":
                switchRearAc.setChecked(false);
                break;
            case "5":
                switchRearAc.setChecked(true);
                break;
            case "6":
                switchAuto.setEnabled(true);
                break;
            case "7":
                switchAuto.setEnabled(false);
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so each start is paired with exactly one
        // unregistration.
        IntentFilter intentFilter = new IntentFilter(CLIMATE_ACTIONS_KEY);
        intentFilter.addAction(CLIMATE_INSIDE_TEMP_KEY);
        intentFilter.addAction(CLIMATE_OUT_TEMP_KEY);
        intentFilter.addAction(CLIMATE_ALERT);
        intentFilter.addAction(BLUETOOTH_CONNECTION);
        intentFilter.addAction("/xuv_321_wear_home_actions_control");
        registerAppReceiver(intentFilter);

    }

    private void registerAppReceiver(IntentFilter intentFilter) {
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33 and
        // keeps other apps' broadcasts out; older releases fall back to the unflagged overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View v) {
        // The vibrator is looked up on every click, and each branch vibrates before it sends its
        // command.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v.getId() == R.id.switchac) {
            utils.vibratorOnClick(vibrator);
            onAcSwitchClick();
        } else if (v.getId() == R.id.switchauto) {
            utils.vibratorOnClick(vibrator);
            onAutoSwitchClick();
        } else if (v.getId() == R.id.switchrearac) {
            utils.vibratorOnClick(vibrator);
            onRearAcSwitchClick();
        }
    }

    /**
     * A ToggleButton flips its checked state before its click listener runs, so isChecked here is
     * the new state. Turning AC on sends 1 and turning it off sends 0, the same codes that
     * handleMobileActions applies.
     */
    private void onAcSwitchClick() {
        if (switchAc.isChecked())
            WearApplication.getWearApplication().sendMessage(CLIMATE_ACTIONS_KEY, "1".getBytes(), this);
        else
            WearApplication.getWearApplication().sendMessage(CLIMATE_ACTIONS_KEY, "0".getBytes(), this);
    }

    /**
     * Uses the same scheme for auto: 3 for on and 2 for off.
     */
    private void onAutoSwitchClick() {
        if (switchAuto.isChecked())
            WearApplication.getWearApplication().sendMessage(CLIMATE_ACTIONS_KEY, "3".getBytes(), this);
        else
            WearApplication.getWearApplication().sendMessage(CLIMATE_ACTIONS_KEY, "2".getBytes(), this);
    }

    /**
     * Uses the same scheme for rear AC: 5 for on and 4 for off.
     */
    private void onRearAcSwitchClick() {
        if (switchRearAc.isChecked())
            WearApplication.getWearApplication().sendMessage(CLIMATE_ACTIONS_KEY, "5".getBytes(), this);
        else
            WearApplication.getWearApplication().sendMessage(CLIMATE_ACTIONS_KEY, "4".getBytes(), this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume pings the mobile with an empty payload. Only the failure callback acts,
        // because messageSendSuccess does nothing.
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), this);
    }

    @Override
    public void messageSendSuccess(byte[] path) {

    }

    /**
     * Reads home_action as comma-separated fields and acts only on the second. For "x,1" it goes
     * back and toasts the accessory-mode message. A null value, a value with no comma, or any
     * other second field returns without effect.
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
            customTextView.toastMessage( ClimateControlActivity.this,msg);
        }
    }

    @Override
    public void messageSendFailure() {
        // runOnUiThread keeps the toast and the back navigation on the main thread, whichever
        // thread reports the failed send.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg= (getString(R.string.msg_pair_mobile));
                customTextView.toastMessage( ClimateControlActivity.this,msg);
                onBackPressed();
            }
        });
    }
}
