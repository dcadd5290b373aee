/*
 * Runs a transparent activity around a share request, and when the request finishes it can send
 * back a JSON acknowledgement or denial as a broadcast. onCreate reads from the launching intent
 * whether a reply is expected and, if so, the two location strings. It also checks Google Play
 * services and shows dialog 1 when they are not available. onActivityResult handles request code
 * 1: on RESULT_OK it may send an acknowledgement, otherwise it shows a not-posted message and may
 * send a denial. The activity finishes after any result, or when the error dialog is cancelled.
 */
package com.torvirel.bluesense.s201.greendrivesocialnw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

import org.json.JSONObject;

public class GooglePlusShare extends BaseActivity implements DialogInterface.OnCancelListener {
	
	/**
	 * Set in onCreate from the "extraNeedToShare" extra, default false; while false, results send
	 * no broadcast.
	 */
	public boolean needToShare = false;	
	public String sourceLocation = "";
	public String currentLocation = "";
	/**
	 * Both acknowledgement and denial use this one intent, and each send overwrites its "msg"
	 * extra.
	 */
	public Intent shareAckIntent = new Intent("com.torvirel.greendrive.action.ACTION_SOCIAL_SHARE_REQUEST_ACK");

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; any other code goes straight to finish().
        if (requestCode == 1) {
        	if(resultCode == RESULT_OK) {
        		Log.i("***Google Plus***", "The post has been shared");
            	if(needToShare){
            		//send share acknowledgement
            		try {
            			JSONObject wearData = new JSONObject();
            			JSONObject shareJO = new JSONObject();
            			shareJO.put("message_number", "0x00");
                		shareJO.put("type", "0x11");
                		shareJO.put("featureID", "0x06");
            			// A location of "0.0" selects function 0x09 with payload "1000" and no
            			// location fields; otherwise function 0x08 carries both locations with
            			// payload "0111".
            			if(sourceLocation.equals("0.0") || currentLocation.equals("0.0")){
            				shareJO.put("functionID", "0x09");

            				shareJO.put("length", "0x01");
                			wearData.put("payload_identifier", "1000");
                			shareJO.put("data", wearData);
            			}else{
            				shareJO.put("functionID", "0x08");

                			shareJO.put("length", "0x03");
            				//trim source and current location to 20 characters
                			wearData.put("source_location", sourceLocation.length() > 20 ? sourceLocation.substring(0, 20) : sourceLocation);
                			// For example, a 25-character location keeps characters 0 to 19, while
                			// a 12-character one passes through unchanged.
                			wearData.put("current_location", currentLocation.length() > 20 ? currentLocation.substring(0, 20) : currentLocation);
                			wearData.put("payload_identifier", "0111");

                			shareJO.put("data", wearData);
            			}
            			// The whole message travels as one JSON string; any exception while
            			// building it skips the broadcast.
            			shareAckIntent.putExtra("msg", shareJO.toString());
            			sendBroadcast(shareAckIntent);
            		} catch (Exception e) {
            			// The failure is only logged, and finish() below still runs.
            			Log.e(GooglePlusShare.class.getSimpleName(), e.getLocalizedMessage());						
    				}
            	}
        	} else {
        		// Every result other than RESULT_OK, including a user cancelling, counts as not
        		// posted.
        		GreenHomeActivity.logger.showMessage(getApplicationContext().getString(R.string.toast_share_message_not_posted));
        		if(needToShare){
            		//send share denial
            		try {
            			JSONObject wearData = new JSONObject();
            			JSONObject shareJO = new JSONObject();
            			shareJO.put("message_number", "0x00");
                		shareJO.put("type", "0x11");
                		shareJO.put("featureID", "0x06");
                		// A denial always uses function 0x0A and payload "1001", whatever the
                		// locations hold.
                		shareJO.put("functionID", "0x0A");
            			shareJO.put("length", "0x01");
            			wearData.put("payload_identifier", "1001");
            			shareJO.put("data", wearData);
            			shareAckIntent.putExtra("msg", shareJO.toString());
            			sendBroadcast(shareAckIntent);
            		} catch (Exception e) {
            			Log.e(GooglePlusShare.class.getSimpleName(), e.getLocalizedMessage());						
    				}
            	}
        	}
        }
        // Called for every result, so this activity never outlives a handled result.
        finish();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        
        getIntent().getStringExtra("GooglePlusShareMessage");
        
        // The locations are read only when a reply is expected; otherwise they stay "".
        needToShare = getIntent().getBooleanExtra("extraNeedToShare", false);
        if(needToShare){
        	sourceLocation = getIntent().getStringExtra("source_location");
        	currentLocation = getIntent().getStringExtra("current_location");
        }
        
        // Zero is the success status; any other status leads to dialog 1, built in onCreateDialog.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != 0) {
            showDialog(1);
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        if (id == 1) {
            // Availability is checked again when the dialog is built; if it is now available, null
            // is returned and no dialog appears.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode == 0) {
                return null;
            }
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Recoverable errors get the Play services dialog, with this activity as cancel
                // listener, so cancelling it finishes the activity.
                return GooglePlayServicesUtil.getErrorDialog(resultCode, this, 2, this);
            }
            // Unrecoverable errors show a cancelable generic message, and cancelling it also
            // reaches onCancel.
            return new AlertDialog.Builder(this).setMessage(R.string.plus_generic_error).setCancelable(true).
                    setOnCancelListener(this).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onCancel(DialogInterface dialog) {        
            finish();
    }

}
