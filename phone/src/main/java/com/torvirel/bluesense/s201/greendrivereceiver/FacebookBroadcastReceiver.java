package com.torvirel.bluesense.s201.greendrivereceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.internal.NativeProtocol;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

/**
 * Catches status updates from facebook
 */
public class FacebookBroadcastReceiver extends com.facebook.FacebookBroadcastReceiver {
    private static final String TAG = "Northwind IVI::::";

    public Context appContext;
    /**
     * When facebook status update is not posted
     */

    public void onPostFailed() {
        Log.v(TAG, "fb on fail");
        GreenHomeActivity.logger.showMessage(appContext.getString(R.string.toast_share_message_not_posted));
        // The share result is 0 on failure and 1 on success. It is only sent when the home
        // screen is running.
        if (GreenHomeActivity.instance != null) {
            GreenHomeActivity.instance.sendShareResult(0);
        }
    }

    /**
     * When status update is posted successfully
     */
     public void onPostSucceeded() {
        Log.v(TAG, "fb on success");
        GreenHomeActivity.logger.showMessage(appContext.getString(R.string.toast_share_message_posted));
        if (GreenHomeActivity.instance != null) {
            GreenHomeActivity.instance.sendShareResult(1);
        }
    }
    
    
    /**
     * Checks whether the status update is successfully uploaded or not
     */
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before either callback runs, because both callbacks read appContext to load their
        // toast text.
        this.appContext = context;
        Log.v(TAG, "facebook upload test");
        String callid = intent.getStringExtra("com.facebook.platform.protocol.CALL_ID");
        String action = intent.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION");

        // Check if we have a valid call ID and action, if not return
        if (action == null || callid == null) {
            // Intents missing the call ID or the protocol action are ignored, and no share result
            // is sent.
            return;
        }

        // Get extras
        Bundle extras = intent.getExtras();

        // Check if the transaction completed successfully
        if (NativeProtocol.isErrorResult(intent)) {
            onPostFailed();
        } else {
            onPostSucceeded();
        }
    }
}
