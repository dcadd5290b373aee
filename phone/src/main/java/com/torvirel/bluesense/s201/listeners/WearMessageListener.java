/*
 * Routes each message the watch sends to the phone screen keyed on its path, using a stored
 * "foreground_activity" tag from AppController to decide whether the target screen is already
 * showing. When the tag matches, the payload (or for home clicks, a recreate request) is broadcast
 * to the running screen. When it does not, the data paths first broadcast "finish_activity", then
 * start the screen and rebroadcast the payload after a delay, while home clicks only start the
 * screen. Static flags on EcallActivity and CarFinderNew are written for each message, and
 * sendConnectionValidation posts the status back through AppController.instance.
 */
package com.torvirel.bluesense.s201.listeners;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.EcallActivity;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.WarningControls;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Dispatches watch messages by path. If the target screen is already in the foreground, the
 * payload goes to it by broadcast; otherwise the screen is started. The connection state is
 * reported to the watch before and after each message.
 */
public class WearMessageListener extends WearableListenerService {

    /**
     * Runs once per incoming message, and each call works only on its own event. Except for the
     * shared static flags and the stored tag it reads, no state is kept between calls.
     */
    @Override
    public void onMessageReceived(MessageEvent event) {

        // Sent first and again after dispatch, so the watch gets a status even for a path no case
        // handles.
        sendConnectionValidation();

        // pm and event refer to the same object. The immediate branches read pm, and the delayed
        // runnables read event.
        MessageEvent pm = event;
        // The path picks the branch through a String switch, which compares with equals. Paths
        // must match exactly, including case, and an unmatched path skips straight to the final
        // report.
        String msgPath = pm.getPath();
        // Both static flags are set for every incoming message, whatever its path.
        EcallActivity.exitingIntentionally = true;
        CarFinderNew.isNavigatingAway = true;
        Log.i("Watch event:", msgPath);
        switch (msgPath) {
            case "/xuv_500_wear_home_click_control":
                // Payload bytes are decoded with the platform default charset and compared as
                // text.
                String homeOptionId = new String(pm.getData());
                // Options 6 and 4 are handled without checking connection. The rest need both
                // phone and watch connected, and any other id is ignored.
                if (homeOptionId.equals("6")) {
                    // If the stored foreground tag already names the target screen, a recreate
                    // broadcast is sent instead of starting it again.
                    if (!AppController.getGreenDriveString("foreground_activity").equals("fuel_statistics_activity")) {
                        // The tag checked here is "fuel_statistics_activity", but the screen
                        // started is HomeActivity. With NEW_TASK plus CLEAR_TOP, an existing
                        // HomeActivity in the task has the activities above it removed.
                        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        // The recreate broadcast carries only its action string. The home-click
                        // payload is not passed on.
                        Intent recreateFuelIntent = new Intent("recreate_fuel_activity");
                        sendBroadcast(recreateFuelIntent);
                    }
                } else if (homeOptionId.equals("4")) {
                    if (!AppController.getGreenDriveString("foreground_activity").equals("location_service_activity")) {
                        startActivity(new Intent(this, CarFinderNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    } else {
                        Intent recreateLocationIntent = new Intent("recreate_location_activity");
                        sendBroadcast(recreateLocationIntent);
                    }
                } else {
                    // The same pair of checks decides the "100" status in
                    // sendConnectionValidation. If either is false, ids 1, 2, 3, 5 and 7 do
                    // nothing here, and the final report sends "400".
                    if (AppUtils.isConnected() && AppState.connected) {
                        switch (homeOptionId) {
                            case "1":
                                if (AppController.getGreenDriveString("foreground_activity").equals("audio_control_activity")) {
                                    Intent recreateAudioIntent = new Intent("recreate_audio_activity");
                                    sendBroadcast(recreateAudioIntent);
                                } else {
                                    // Started with CLEAR_TOP, unlike the data paths below, which
                                    // use SINGLE_TOP for the same screen.
                                    startActivity(new Intent(this, AudioControlNewUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                                break;
                            case "2":
                                if (AppController.getGreenDriveString("foreground_activity").equals("climate_control_activity")) {
                                    Intent recreateClimateIntent = new Intent("recreate_climate_activity");
                                    sendBroadcast(recreateClimateIntent);
                                } else {
                                    startActivity(new Intent(this, ClimateControlNewUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                                break;
                            case "3":
                                if (AppController.getGreenDriveString("foreground_activity").equals("emergency_assist_activity")) {
                                    Intent recreateEcallIntent = new Intent("recreate_ecall_activity");
                                    sendBroadcast(recreateEcallIntent);
                                } else {
                                    startActivity(new Intent(this, EcallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                                break;
                            // Option 5 always starts WarningControls, with no foreground check and
                            // no CLEAR_TOP. Option 7 opens the same screen but checks the door tag
                            // first.
                            case "5":
                                startActivity(new Intent(this, WarningControls.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                break;
                            case "7":
                                if (AppController.getGreenDriveString("foreground_activity").equals("door_open_activity")) {
                                    Intent intent = new Intent("recreate_door_activity");
                                    sendBroadcast(intent);
                                } else {
                                    startActivity(new Intent(this, WarningControls.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                }
                                break;
                        }
                    }
                }
                break;
            // Carries an audio command. The text is forwarded under the extra "audio_control_data"
            // on an action of the same name.
            case "/xuv_500_wear_audio_request_control_data":
                if (AppController.getGreenDriveString("foreground_activity").equals("audio_control_activity")) {
                    Log.i("Audio control watch:", "foreground_activity true");
                    // Decoded with the platform default charset. A payload of the bytes for "play"
                    // becomes the string "play".
                    String command = new String(pm.getData());
                    Intent intent = new Intent("audio_control_data");
                    intent.putExtra("audio_control_data",command);
                    sendBroadcast(intent);
                } else {
                    Log.i("Audio control watch:", "foreground_activity false");
                    // Screens listening for "finish_activity" are told to close before the audio
                    // screen is started.
                    sendFinishActivityBroadcast();
                    // The command is broadcast 1000 ms later rather than at once, so the newly
                    // started screen has time to come up. A receiver registered after that delay
                    // misses it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the captured event when the delayed task runs, not when the
                            // message arrived.
                            String command = new String(event.getData());
                            Intent  intent = new Intent("audio_control_data");
                            intent.putExtra("audio_control_data",command);
                            sendBroadcast(intent);
                        }
                    }, 1000);
                    // Here the delayed task is posted before the start, while the volume path
                    // starts first. Either way the rebroadcast is timed from message arrival. With
                    // SINGLE_TOP, a screen already on top gets the intent instead of a new
                    // instance.
                    startActivity(new Intent(this, AudioControlNewUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                break;
            // Uses the same pattern as the audio request path, but with the action and extra names
            // "audio_volume_control_data".
            case "/xuv_500_wear_audio_volume_control":
                if (AppController.getGreenDriveString("foreground_activity").equals("audio_control_activity")) {
                    Log.i("Audio volume watch:", "foreground_activity true");
                    String command = new String(pm.getData());
                    Intent intent = new Intent("audio_volume_control_data");
                    intent.putExtra("audio_volume_control_data",command);
                    sendBroadcast(intent);
                } else {
                    Log.i("Audio volume watch:", "foreground_activity false");
                    // The finish broadcast is sent before the start, so the newly started audio
                    // screen is not meant to be the one it closes.
                    sendFinishActivityBroadcast();
                    startActivity(new Intent(this, AudioControlNewUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String command = new String(event.getData());
                            Intent  intent = new Intent("audio_volume_control_data");
                            intent.putExtra("audio_volume_control_data",command);
                            sendBroadcast(intent);
                        }
                    }, 1000);
                }
                break;
            // The broadcast action reuses the message path, and the value goes under the
            // "climate_action" extra.
            case "/xuv_500_wear_climate_actions_control":
                if (AppController.getGreenDriveString("foreground_activity").equals("climate_control_activity")) {
                    String climateActionValue =  new String(pm.getData());
                    Intent  intent = new Intent("/xuv_500_wear_climate_actions_control");
                    intent.putExtra("climate_action",climateActionValue);
                    sendBroadcast(intent);
                } else {
                    sendFinishActivityBroadcast();
                    startActivity(new Intent(this, ClimateControlNewUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String climateActionValue =  new String(event.getData());
                            Intent  intent = new Intent("/xuv_500_wear_climate_actions_control");
                            intent.putExtra("climate_action",climateActionValue);
                            sendBroadcast(intent);
                        }
                    }, 1000);
                }
                break;
            // Follows the climate pattern, with the extra key "location_action" and CarFinderNew
            // as the screen to start.
            case "/xuv_500_wear_location_actions":
                if (AppController.getGreenDriveString("foreground_activity").equals("location_service_activity")) {
                    String locationActionValue =  new String(pm.getData());
                    Intent  intent = new Intent("/xuv_500_wear_location_actions");
                    intent.putExtra("location_action",locationActionValue);
                    sendBroadcast(intent);
                }else {
                    sendFinishActivityBroadcast();
                    // Only this path adds NEW_TASK alongside SINGLE_TOP when starting its screen.
                    startActivity(new Intent(this, CarFinderNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String locationActionValue =  new String(event.getData());
                            Intent  intent = new Intent("/xuv_500_wear_location_actions");
                            intent.putExtra("location_action",locationActionValue);
                            sendBroadcast(intent);
                        }
                    }, 1000);
                }
                break;
            // Forwards the payload text under "emergency_call_action" on an action equal to the
            // path.
            case "/xuv_500_wear_emergency_call_sms":
                // Any exception in this branch is dropped, and processing continues to the final
                // connection report.
                try {
                    if (AppController.getGreenDriveString("foreground_activity").equals("emergency_assist_activity")) {
                        // Same bytes as pm.getData(), since pm and event are the same object.
                        byte messageBytes[] = event.getData();
                        String message = new String(messageBytes);
                        Intent  intent = new Intent("/xuv_500_wear_emergency_call_sms");
                        intent.putExtra("emergency_call_action",message);
                        sendBroadcast(intent);
                    }else {
                        sendFinishActivityBroadcast();
                        startActivity(new Intent(this, EcallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                byte messageBytes[] = event.getData();
                                String message = new String(messageBytes);
                                Intent  intent = new Intent("/xuv_500_wear_emergency_call_sms");
                                intent.putExtra("emergency_call_action",message);
                                sendBroadcast(intent);
                            }
                        }, 1000);
                    }
                }catch (Exception ex){

                }
                break;
        }
        // Runs after every branch, including unmatched paths and the caught exception in the
        // emergency branch. This makes two status posts per message.
        sendConnectionValidation();
    }

    // Reports the phone/watch connection state back to the watch
    public final void sendConnectionValidation() {

        // Defaults to "400". Only both checks passing gives "100", so a connected phone with
        // AppState.connected false still reports "400".
        String response = "400";

        if(AppUtils.isConnected() && AppState.connected){
            response = "100";
        }

        // Encoded with the platform default charset, so "100" becomes three bytes.
        byte[] responseInBytes = response.getBytes();
        // Depends on the static AppController.instance being set before any message arrives. The
        // status goes out on the fixed path "/xuv_500_wear_connection_validation".
        AppController.instance.postData("/xuv_500_wear_connection_validation", responseInBytes);
    }

    /**
     * Asks every screen listening for "finish_activity" to close. The handlers above call it
     * before starting another screen.
     */
    public final void sendFinishActivityBroadcast() {
        // Broadcast by action only, with no extras. Every registered receiver for
        // "finish_activity" gets it, including those in screens not in the foreground.
        Intent intent = new Intent("finish_activity");
        sendBroadcast(intent);
    }
}
