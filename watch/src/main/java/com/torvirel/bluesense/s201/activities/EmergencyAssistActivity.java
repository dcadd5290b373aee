/*
 * Single-button emergency screen. A tap on the ViewSwitcher asks the mobile to place an emergency
 * call, and a long press asks it to send an emergency SMS; both requests use the same message path
 * with different payloads. A receiver active between onStart and onStop flips the switcher and
 * shows a toast when the mobile reports the SMS as sent, and passes connection changes to Utils.
 * Every resume sends a connection check, and a failed send toasts a pairing message and leaves the
 * screen.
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
import android.widget.ViewSwitcher;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.Utils;

/**
 * Sends emergency call (click) and emergency SMS (long click) requests to the mobile.
 */
public class EmergencyAssistActivity extends WearableActivity implements View.OnLongClickListener, View.OnClickListener, IDataLayerInterface {
    private static final String EMERGENCY_CALL_SMS_KEY = "/xuv_500_wear_emergency_call_sms";
    private ViewSwitcher emergencyCallSMS;
    private Vibrator vibrator;
    private CustomTextView customTextView;
    private Utils utils;
    private static final String BLUETOOTH_CONNECTION = "connection_status";
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_sms);
        emergencyCallSMS = findViewById(R.id.img_emergency_call_sms);
        // Fetched once here and reused by both the tap and long-press listeners.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        customTextView = new CustomTextView(this);
        utils = new Utils();
        emergencyCallSMS.setOnClickListener(this);
        emergencyCallSMS.setOnLongClickListener(this);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcastActions(intent);
            }
        };
    }

    /**
     * @param intent Intent to hold the data
     */
    private void handleBroadcastActions(Intent intent) {
        // Only the on_emergency_sms_sent reply has an effect; any other emergency_call_action
        // value is ignored.
        if (intent.getAction().equals(EMERGENCY_CALL_SMS_KEY)) {
            String info = intent.getStringExtra("emergency_call_action");
            if (info.equals("on_emergency_sms_sent")) {
                showCallSmsAnimation();
                customTextView.toastMessage( EmergencyAssistActivity.this,getString(R.string.msg_sms_sent));
            }
        }else if(intent.getAction().equals(BLUETOOTH_CONNECTION)){
            utils.handleConnectionStatus(this, customTextView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(EMERGENCY_CALL_SMS_KEY);
        intentFilter.addAction(BLUETOOTH_CONNECTION);
        registerAppReceiver(intentFilter);
    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, which keeps out
     * broadcasts from other apps; older releases use the unflagged form.
     */
    private void registerAppReceiver(IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.img_emergency_call_sms) {
            utils.vibratorOnClick(vibrator);
            showCallSmsAnimation();
            WearApplication.getWearApplication().sendMessage(EMERGENCY_CALL_SMS_KEY, "emergency_sms_action".getBytes(), this);
            showCallSmsAnimation();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_emergency_call_sms) {
            utils.vibratorOnClick(vibrator);
            showCallSmsAnimation();
            WearApplication.getWearApplication().sendMessage(EMERGENCY_CALL_SMS_KEY, "emergency_call_action".getBytes(), this);
            String msg=(getString(R.string.msg_emergency_call) );
            customTextView.toastMessage( EmergencyAssistActivity.this,msg);
            showCallSmsAnimation();
        }
    }

    /**
     * Alternates between the switcher's views. Child 0 advances with showNext, and any other index
     * steps back with showPrevious, so repeated calls toggle between the first and second child.
     */
    private void showCallSmsAnimation() {
        int currentChild = emergencyCallSMS.getDisplayedChild();
        if (currentChild == 0) {
            emergencyCallSMS.showNext();
        } else {
            emergencyCallSMS.showPrevious();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sends an empty payload on the validation path. messageSendSuccess ignores the result, so
        // only a failure has a visible effect.
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), this);
    }

    @Override
    public void messageSendSuccess(byte[] path) {

    }

    @Override
    public void messageSendFailure() {
        // runOnUiThread keeps the toast and onBackPressed on the main thread, whichever thread
        // reports the failed send.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg= (getString(R.string.msg_pair_mobile));
                customTextView.toastMessage( EmergencyAssistActivity.this,msg);
                onBackPressed();
            }
        });
    }
}
