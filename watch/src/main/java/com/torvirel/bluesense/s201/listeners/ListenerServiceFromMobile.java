/*
 * Receives Wearable data-layer messages from the phone and turns them into local broadcasts,
 * stored preferences, static vehicle state or notifications. onMessageReceived posts each message
 * to the main thread and matches its path in three stages: its own switch, then
 * handleMessageFromMobile, then handleAudioControlMessage. A path none of them knows is dropped.
 * Most handlers decode the payload to a String and broadcast an intent whose action is the path.
 * The link state lives in the connection_status preference; the latest home and green-drive
 * payloads sit in static fields read by the static is* helpers.
 */
package com.torvirel.bluesense.s201.listeners;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.activities.SplashActivity;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.SharedPreferenceManager;
import com.torvirel.bluesense.s201.utils.Utils;

import java.util.Arrays;

public class ListenerServiceFromMobile extends WearableListenerService implements IDataLayerInterface {

    private Utils utils;

    /**
     * Model names compared with the first comma field of the home payload by the is* helpers
     * below.
     */
    public static String vehicleModelBase="Base";
    public static String vehicleModelMid="Mid";
    public static String vehicleModelHigh="High";
    public static String vehicleModelHighPlus="High Optional";
    /**
     * Set by updateHome and null until the first home message, so each model check returns false
     * before then.
     */
    public static String model =null;
    /**
     * Whole raw payload of the last home message.
     */
    public static String homeac;

    /**
     * Value of accessmode for which isS201Accessmode returns true.
     */
    public static String accessmodeaction="1";
    /**
     * Second comma field of the last home payload; it keeps its old value when a payload has no
     * comma.
     */
    public static String accessmode=null;
    /**
     * Raw payload of the last green drive message, compared with isATVehicle.
     */
    public static String atVehicle=null;
    public static String isATVehicle="1";
    /**
     * Created in onCreate on the main looper; every incoming message is handled through it, so the
     * static fields and preferences are written from one thread.
     */
    Handler mainHandler ;

    public ListenerServiceFromMobile() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        utils = new Utils();
        mainHandler = new Handler(getMainLooper());

    }


    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        try {
            // The surrounding try guards only the post call. Code inside run is covered only where
            // the called handler has its own try, as handleMessageFromMobile and
            // handleAudioControlMessage do.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    String path=messageEvent.getPath();
                    switch (path){
                        case "/xuv_500_wear_connection_validation":
                            updateConnectionStatus(messageEvent);
                            break;
                        case "/xuv_500_wear_home_connection_control":
                            updateConnectionStatusFromHome(messageEvent);

                            break;
                        case "/xuv_500_wear_climate_actions_control":
                            updateClimateAction(messageEvent);
                            break;
                        case "/xuv_500_wear_climate_action_temp_change":
                            updateTempChange("/xuv_500_wear_climate_action_temp_change",messageEvent);
                            break;
                        case "/xuv300_green_drive_status":

                            updateGreenDrive(messageEvent);
                            break;

                        case "/xuv_500_wear_audio_control_response":
                            // Unlike the other cases, this one broadcasts the raw bytes as a
                            // byte[] extra, and the action is audio_control_response_data rather
                            // than the path.
                            Intent intent = new Intent("audio_control_response_data");
                            byte[] data = messageEvent.getData();
                            intent.putExtra("audio_control_response_data", data);
                            sendBroadcast(intent);
                            break;
                        case "/xuv_321_wear_home_page_control":
                            updateHome(messageEvent);
                            break;
                        default:
                            handleMessageFromMobile(messageEvent,path);
                    }




                }
            });

        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Second dispatch stage, reached only for paths the first switch did not match; its cases use
     * the same broadcast pattern.
     */
    private void handleMessageFromMobile(MessageEvent messageEvent,String path){
        try {
            switch (path) {
                case "/xuv_500_wear_door_open_warning":
                    sendDoorOpenWarningData("/xuv_500_wear_door_open_warning",messageEvent);
                    break;
                case "/xuv_500_wear_climate_action_out_temp_change":
                    updateTempChange("/xuv_500_wear_climate_action_out_temp_change",messageEvent);
                    break;

                case "/xuv_500_wear_climate_action_alert":
                    sendClimateAlertMessage(messageEvent);
                    break;

                case "/xuv_500_wear_fuel_economy_data_change":
                    sendFuelData("/xuv_500_wear_fuel_economy_data_change",messageEvent);
                    break;

                case "/xuv_500_wear_fuel_distance_to_empty_data_change":
                    sendDTEData("/xuv_500_wear_fuel_distance_to_empty_data_change",messageEvent);
                    break;



                case "/xuv_500_wear_emergency_call_sms":
                    sendEmergencyCallSmsData("/xuv_500_wear_emergency_call_sms",messageEvent);
                    break;


               // Paths not matched here go to the third stage.
               default:
                    handleAudioControlMessage(messageEvent,path);

            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Broadcasts under the path action with the decoded payload in door_open_action.
     */
    private void sendDoorOpenWarningData(String val, MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);


        Intent intent = new Intent(val);

        intent.putExtra("door_open_action", message);
        sendBroadcast(intent);

    }

    /**
     * Third and last stage; a path unmatched here gets no handling and no log.
     */
    private void handleAudioControlMessage(MessageEvent messageEvent,String path) {
        try {
            switch (path) {
                case "/xuv_500_wear_audio_actions_control":
                    updateAudioAction("/xuv_500_wear_audio_actions_control",messageEvent);
                    break;
                case "/xuv_500_wear_audio_selection_control":
                    updateAudioSelection("/xuv_500_wear_audio_selection_control",messageEvent);
                    break;
                case "/xuv_500_wear_audio_volume_control":
                    updateAudioVolume("/xuv_500_wear_audio_volume_control",messageEvent);
                    break;
                case "/xuv_500_wear_audio_band_song_control":
                    updateBandSong("/xuv_500_wear_audio_band_song_control",messageEvent);
                    break;
                case "/xuv_500_audio_avail":
                    updateAudioAvailRes("/xuv_500_audio_avail",messageEvent);
                    break;
                case "/xuv_500_audio_unavail":
                    updateAudioUnAvailRes("/xuv_500_audio_unavail",messageEvent);
                    break;
                case "/xuv_500_wear_tire_pressure_warning":
                    handleTirePressureWarning("/xuv_500_wear_tire_pressure_warning",messageEvent);
                    break;
                // All three notification paths share one handler; the warning shown is chosen from
                // the payload text, not from the path.
                case "/xuv_500_wear_tire_pressure_warning_notification":
                    handleWarningNotification(messageEvent);
                    break;
                case "/xuv_500_wear_tire_temperature_warning_notification":
                    handleWarningNotification(messageEvent);
                    break;
                case "/xuv_500_wear_door_open_warning_notification":
                    handleWarningNotification(messageEvent);
                    break;


            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Turns a warning payload into a notification that opens SplashActivity. The door payload
     * gives event 100, tire pressure 200 and tire temperature 300; any other payload gives an
     * empty text and id 0. The event id is also the notification id, so a repeat of the same
     * warning replaces the one shown. SplashActivity reads it from event_id to cancel the
     * notification and pick a screen.
     */
    private void handleWarningNotification(MessageEvent messageEvent){

        // From Android O, notifications need a channel, so this branch creates the high-importance
        // channel my_channel_01 before posting. Creating an existing channel again does not change
        // its importance.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            byte[] data = messageEvent.getData();
            String message = new String(data);
            Log.i("Alert info:", message);
            String title = "";
            int eventId = 0;
            if (message.equals("/xuv_500_wear_door_open_warning_notification")) {
                title = getString(R.string.msg_door_open_warning);
                eventId = 100;
            } else if (message.equals("/xuv_500_wear_tire_pressure_warning_notification")) {
                title = getString(R.string.msg_tire_pressure_warning);
                eventId = 200;
            } else if (message.equals("/xuv_500_wear_tire_temperature_warning_notification")) {
                title = getString(R.string.msg_tire_temperature_warning);
                eventId = 300;
            }
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            notificationIntent.putExtra("event_id", eventId);
            // A distinct request code per event keeps each notification's own event_id extra
            PendingIntent intent = PendingIntent.getActivity(this, eventId, notificationIntent, 0);
            //Set the Chanel Id
            String id = "my_channel_01";
            CharSequence name = id;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.title_warning_alert))
                    .setContentText(title)
                    .setChannelId(id)
                    .setContentIntent(intent);
            // The pattern alternates wait and vibrate times in milliseconds, starting with a wait:
            // wait 1000, vibrate 1000, wait 1000, vibrate 1000, wait 1000. That gives two
            // one-second pulses. The all-zero pattern gives none.
            if (SharedPreferenceManager.instance.getBooleanFromPreference("is_vibration_enabled")) {
                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            } else {
                notificationBuilder.setVibrate(new long[]{0, 0, 0, 0, 0});
            }

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(eventId, notificationBuilder.build());
        }else {

            // Before Android O there is no channel; the same ids, text and intent are posted
            // through NotificationManagerCompat.
            byte[] data = messageEvent.getData();
            String message = new String(data);
            String title = "";
            int eventId = 0;
            if (message.equals("/xuv_500_wear_door_open_warning_notification")) {
                title = getString(R.string.msg_door_open_warning);
                eventId = 100;
            } else if (message.equals("/xuv_500_wear_tire_pressure_warning_notification")) {
                title = getString(R.string.msg_tire_pressure_warning);
                eventId = 200;
            } else if (message.equals("/xuv_500_wear_tire_temperature_warning_notification")) {
                title = getString(R.string.msg_tire_temperature_warning);
                eventId = 300;
            }
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            notificationIntent.putExtra("event_id", eventId);
            // A distinct request code per event keeps each notification's own event_id extra
            PendingIntent intent = PendingIntent.getActivity(this, eventId, notificationIntent, 0);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.title_warning_alert))
                    .setContentText(title)
                    .setContentIntent(intent);
            if (SharedPreferenceManager.instance.getBooleanFromPreference("is_vibration_enabled")) {
                notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            } else {
                notificationBuilder.setVibrate(new long[]{0, 0, 0, 0, 0});
            }

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(eventId, notificationBuilder.build());
        }

    }
    /**
     * Broadcasts under the path action with the decoded payload in tire_pressure_action.
     */
    private void handleTirePressureWarning(String val, MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);


        Intent intent = new Intent(val);

        intent.putExtra("tire_pressure_action", message);
        sendBroadcast(intent);
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        // When a node connects, asks the phone to validate the link; a message arriving on that
        // path is handled by updateConnectionStatus.
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), this);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
        // Clears the stored status at once, so SplashActivity routes to MainActivity until a "100"
        // arrives on the validation path.
        SharedPreferenceManager.instance.storeBooleanInPreference("connection_status", false);
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), this);
    }

    /**
     * "100" stores true and "400" stores false; any other payload leaves connection_status
     * unchanged. Nothing is broadcast, unlike updateConnectionStatusFromHome.
     */
    private void updateConnectionStatus(MessageEvent messageEvent){
        byte[] messageData = messageEvent.getData();
        String message = new String(messageData);
        if (message.equals("100")) {
            SharedPreferenceManager.instance.storeBooleanInPreference("connection_status", true);
        } else if (message.equals("400")) {
            SharedPreferenceManager.instance.storeBooleanInPreference("connection_status", false);
        }

    }

    private void updateConnectionStatusFromHome(MessageEvent messageEvent){
        byte[] messageData = messageEvent.getData();
        String message = new String(messageData);
        if (message.equals("100")) {
            SharedPreferenceManager.instance.storeBooleanInPreference("connection_status", true);
        } else if (message.equals("400")) {
            SharedPreferenceManager.instance.storeBooleanInPreference("connection_status", false);
        }
        // Sent whatever the payload was and without extras, so receivers must read
        // connection_status from preferences.
        Intent intent = new Intent("connection_status");

        sendBroadcast(intent);

    }

    private void updateClimateAction(MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);


        // The action is fixed to this path and the decoded payload goes in climate_action.
        Intent intent = new Intent("/xuv_500_wear_climate_actions_control");

        intent.putExtra("climate_action", message);
        sendBroadcast(intent);
    }

    /**
     * Shared by the inside and outside temperature paths; both put the payload in climate_temp,
     * and only the action str tells them apart.
     */
    private void updateTempChange(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);

        Intent intent = new Intent(str);
        intent.putExtra("climate_temp", message);
        sendBroadcast(intent);
    }

    private void sendClimateAlertMessage(MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);

        Intent intent = new Intent("/xuv_500_wear_climate_action_alert");
        intent.putExtra("climate_alert_message", message);
        sendBroadcast(intent);
    }


    private void sendFuelData(String val,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        // "12.5@km/l" gives value "12.5" and unit "km/l". "12.5" gives unit "". An empty payload
        // still splits into one empty element, so data[0] exists.
        String[] data= message.split("@");
        Log.i("Fuel data:",""+Arrays.toString(data));

        Intent intent = new Intent(val);

        intent.putExtra("fuel_statistics_data", data[0]);
        intent.putExtra("fuel_statistics_data_unit", data.length> 1?data[1]:"");
        sendBroadcast(intent);

    }
    private void sendDTEData(String val,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        // Same split as sendFuelData: the text before the first "@" goes in dte_data and the next
        // part, or "", in dte_data_unit.
        String[] data= message.split("@");
        Log.i("DTE data:",""+Arrays.toString(data));


        Intent intent = new Intent(val);

        intent.putExtra("dte_data", data[0]);
        intent.putExtra("dte_data_unit", data.length> 1?data[1]:"");
        sendBroadcast(intent);

    }


    private void sendEmergencyCallSmsData(String val,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);


        Intent intent = new Intent(val);

        // Broadcasts under the path action with the decoded payload in emergency_call_action.
        intent.putExtra("emergency_call_action", message);
        sendBroadcast(intent);

    }

    /**
     * updateAudioVolume and the audio handlers below each broadcast under the path action with the
     * decoded payload in their own extra key.
     */
    private void updateAudioVolume(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        Intent intent = new Intent(str);
        intent.putExtra("audio_volume", message);
        sendBroadcast(intent);
    }

    private void updateBandSong(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        Intent intent = new Intent(str);
        intent.putExtra("audio_band_song", message);
        sendBroadcast(intent);
    }

    private void updateAudioAction(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        Intent intent = new Intent(str);
        intent.putExtra("audio_action", message);
        sendBroadcast(intent);
    }
    private void updateAudioSelection(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        Intent intent = new Intent(str);
        intent.putExtra("audio_selection", message);
        sendBroadcast(intent);
    }
    private void updateAudioAvailRes(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        Intent intent = new Intent(str);
        // The extra key is the path followed by _action, not a plain name like the other handlers
        // use.
        intent.putExtra("/xuv_500_audio_avail_action", message);
        sendBroadcast(intent);
    }
    private void updateAudioUnAvailRes(String str,MessageEvent messageEvent){
        byte[] climateData = messageEvent.getData();
        String message=new String(climateData);
        Intent intent = new Intent(str);
        intent.putExtra("/xuv_500_audio_unavail_action", message);
        sendBroadcast(intent);
    }

    /**
     * "Mid,1" sets model to "Mid" and accessmode to "1", so isS201MidVehicle and isS201Accessmode
     * both return true. A payload without a comma updates only model. The broadcast uses a
     * different action from the incoming path and carries the whole payload.
     */
    private void updateHome(MessageEvent messageEvent){
        byte[] homeData = messageEvent.getData();
        String message=new String(homeData);
        homeac = message;
        String [] str =  message.split(",");
        model=str[0];
        if(str.length>1)
        accessmode=str[1];
        Intent intent = new Intent("/xuv_321_wear_home_actions_control");
        intent.putExtra("home_action", message);
        sendBroadcast(intent);
    }

    /**
     * Only stores the raw payload; nothing is broadcast, and isNotATVehicle reads it later.
     */
    private void updateGreenDrive(MessageEvent messageEvent){
        byte[] homeData = messageEvent.getData();
        String message = new String(homeData);
        atVehicle = message;
    }

    @Override
    public void messageSendSuccess(byte[] message) {

    }
    /**
     * True only when the last green drive payload was exactly "1"; false while none has arrived.
     */
    public static boolean isNotATVehicle(){
        return isATVehicle.equals(atVehicle);
    }

    @Override
    public void messageSendFailure() {

    }

    /**
     * The constant is the receiver of equals, so a null model gives false instead of throwing; the
     * model helpers below work the same way.
     */
    public static boolean isS201MidVehicle(){
        return vehicleModelMid.equals(model);
    }

    public static boolean isS201HighOptional(){
        return vehicleModelHighPlus.equals(model);
    }

    public static boolean isS201HighVehicle(){
        return vehicleModelHigh.equals(model);

    }

    public static boolean isS201Base(){
        return vehicleModelBase.equals(model);
    }

    public static boolean isS201Accessmode(){
        // True only when the second comma field of the last home payload was exactly "1".
        return accessmodeaction.equals(accessmode);

    }

}
