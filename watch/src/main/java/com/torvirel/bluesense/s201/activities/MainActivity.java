/*
 * Runs the watch home menu, a grid of feature tiles whose visibility depends on the car model and
 * on access mode. Visibility is set once from ListenerServiceFromMobile flags when the
 * WatchViewStub inflates. It is set again whenever a "/xuv_321_wear_home_actions_control"
 * broadcast arrives, which validation parses from its "home_action" extra. A tap first sends an
 * empty connection-validation message, then vibrates and animates the tile. If the pairing checks
 * pass, it sends a code on "/xuv_500_wear_home_click_control" and opens the matching activity: 1
 * audio, 2 climate, 3 emergency, 4 location, 5 tires, 6 fuel, 7 door. The broadcast receiver is
 * registered in onStart and removed in onStop.
 */
package com.torvirel.bluesense.s201.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.listeners.ListenerServiceFromMobile;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.SharedPreferenceManager;
import com.torvirel.bluesense.s201.utils.Utils;


public class MainActivity extends WearableActivity
        implements View.OnClickListener, IDataLayerInterface {


    private Utils utils;
    /**
     * These stay null until the stub inflates. onResume and validation both change their
     * visibility.
     */
    private LinearLayout fuelStatistics, audioControl, climateControl, tiretronics,
            doorOpen, locationServices, settings, emergencyAssist;
    private CustomTextView customTextView;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the raw "home_action" extra from the most recent home-actions broadcast.
     */
    private String home_action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                audioControl = (LinearLayout) stub.findViewById(R.id.bt_audio_control);
                climateControl = (LinearLayout) stub.findViewById(R.id.bt_climate_control);
                emergencyAssist = (LinearLayout) stub.findViewById(R.id.bt_emergency_assist);
                fuelStatistics = (LinearLayout) findViewById(R.id.bt_fuel_statistics);
                tiretronics = (LinearLayout) stub.findViewById(R.id.bt_tiretronics);
                doorOpen = (LinearLayout) stub.findViewById(R.id.bt_dooropen);
                locationServices = (LinearLayout) stub.findViewById(R.id.bt_locationservices);
                settings = (LinearLayout) stub.findViewById(R.id.bt_settings);
                audioControl.setOnClickListener(MainActivity.this);
                climateControl.setOnClickListener(MainActivity.this);
                emergencyAssist.setOnClickListener(MainActivity.this);
                fuelStatistics.setOnClickListener(MainActivity.this);
                tiretronics.setOnClickListener(MainActivity.this);
                doorOpen.setOnClickListener(MainActivity.this);
                locationServices.setOnClickListener(MainActivity.this);
                settings.setOnClickListener(MainActivity.this);

                // Show only the features available for the connected model and access mode
                if (ListenerServiceFromMobile.isS201HighOptional() && !ListenerServiceFromMobile.isS201Accessmode()) {

                    // This chain is tested in order and the first match wins, so flags that
                    // satisfy several models use the earliest branch. If no branch matches, the
                    // four tiles keep the visibility set in the layout. doorOpen is hidden by
                    // every branch, so the door tile can stay visible only when nothing matches.
                    climateControl.setVisibility(View.VISIBLE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.VISIBLE);
                    tiretronics.setVisibility(View.VISIBLE);

                } else if (ListenerServiceFromMobile.isS201Accessmode() && ListenerServiceFromMobile.isS201HighOptional()) {

                    climateControl.setVisibility(View.GONE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.VISIBLE);
                    tiretronics.setVisibility(View.GONE);
                    customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

                } else if (ListenerServiceFromMobile.isS201HighVehicle() && !ListenerServiceFromMobile.isS201Accessmode()) {

                    climateControl.setVisibility(View.VISIBLE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.VISIBLE);
                    tiretronics.setVisibility(View.GONE);

                } else if (ListenerServiceFromMobile.isS201Accessmode() && ListenerServiceFromMobile.isS201HighVehicle()) {

                    climateControl.setVisibility(View.GONE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.VISIBLE);
                    customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));
                    tiretronics.setVisibility(View.GONE);

                } else if (ListenerServiceFromMobile.isS201MidVehicle() && !ListenerServiceFromMobile.isS201Accessmode()) {

                    // For example, a Mid vehicle outside access mode shows only emergency assist
                    // among these four tiles.
                    climateControl.setVisibility(View.GONE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.VISIBLE);
                    tiretronics.setVisibility(View.GONE);

                } else if (ListenerServiceFromMobile.isS201MidVehicle() && ListenerServiceFromMobile.isS201Accessmode()) {

                    climateControl.setVisibility(View.GONE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.GONE);
                    tiretronics.setVisibility(View.GONE);
                    customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

                } else if (ListenerServiceFromMobile.isS201Base() && !ListenerServiceFromMobile.isS201Accessmode()) {

                    climateControl.setVisibility(View.GONE);
                    doorOpen.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.GONE);
                    tiretronics.setVisibility(View.GONE);

                } else if (ListenerServiceFromMobile.isS201Base() && ListenerServiceFromMobile.isS201Accessmode()) {

                    climateControl.setVisibility(View.GONE);
                    doorOpen.setVisibility(View.GONE);
                    tiretronics.setVisibility(View.GONE);
                    emergencyAssist.setVisibility(View.GONE);
                    customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

                }

            }
        });

        // This replaces the default handler for every thread in the process, each time onCreate
        // runs. Uncaught exceptions are printed, then passed on to the previous handler.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });


        customTextView = new CustomTextView(this);
        utils = new Utils();

        // Handles two actions. "connection_status" toasts the stored connection state, and
        // "/xuv_321_wear_home_actions_control" re-applies tile visibility through validation.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals("connection_status")) {

                    // The state is read from SharedPreferenceManager rather than from the intent,
                    // so the toast shows whatever value was stored when the broadcast is handled.
                    if (SharedPreferenceManager.instance.getBooleanFromPreference("connection_status")) {
                        customTextView.toastMessage(MainActivity.this, getString(R.string.msg_infotainment_connected));
                    } else {
                        customTextView.toastMessage(MainActivity.this, getString(R.string.msg_infotainment_disconnected));
                    }

                }
                if (action.equals("/xuv_321_wear_home_actions_control")) {
                    validation(intent);

                }


            }
        };


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registerReceiver call in onStart.
        unregisterReceiver(broadcastReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Access mode hides climate and door on every resume, even when validation showed them
        // earlier. The null checks skip this when resume runs before the stub has inflated.
        if (ListenerServiceFromMobile.isS201Accessmode()) {
            customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

            if (climateControl != null) {
                climateControl.setVisibility(View.GONE);
            }
            if (climateControl != null) {
                doorOpen.setVisibility(View.GONE);
            }
        }
        // Sent on every resume. Both send callbacks in this class are empty, so the outcome is not
        // shown on this screen.
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), MainActivity.this);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Any exception during registration is logged, and the menu runs without connection or
        // model updates.
        try {
            IntentFilter intentFilter = new IntentFilter("connection_status");
            intentFilter.addAction("/xuv_321_wear_home_actions_control");
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }


    @Override
    public void onClick(View view) {

        try {

            // Sent before the tap is routed, on every tap, including taps that later fail the
            // pairing checks.
            WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), MainActivity.this);
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // This switch handles the tiles that go through redirectToSelectedActivity with a
            // fixed code. Every other id falls through to handleClickedMoreOptions.
            switch (view.getId()) {
                case R.id.bt_audio_control:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    redirectToSelectedActivity("1", "/xuv_500_wear_home_click_control", AudioControlActivity.class);
                    break;
                case R.id.bt_climate_control:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    redirectToSelectedActivity("2", "/xuv_500_wear_home_click_control", ClimateControlActivity.class);
                    break;
                case R.id.bt_emergency_assist:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    redirectToSelectedActivity("3", "/xuv_500_wear_home_click_control", EmergencyAssistActivity.class);
                    break;
                case R.id.bt_dooropen:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    redirectToSelectedActivity("7", "/xuv_500_wear_home_click_control", DoorOpenActivity.class);
                    break;

                default:
                    handleClickedMoreOptions(view, vibrator);
            }

        } catch (Exception e) {
            // Any exception while handling a tap is logged, and the tap has no further effect.
            LogMessage.e(e);
        }


    }

    /**
     * Second half of tap dispatch, covering fuel, tires, location and settings. It sends the
     * validation message again before routing, and ignores unknown ids.
     */
    private void handleClickedMoreOptions(View view, Vibrator vibrator) {

        try {
            WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), MainActivity.this);

            switch (view.getId()) {

                case R.id.bt_fuel_statistics:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    // Fuel checks the stored connection flag first. redirectFuelStatistics then
                    // checks only app-level pairing, so the bonded-device check in
                    // isWearPairedWithMobile does not apply here.
                    if (SharedPreferenceManager.instance.getBooleanFromPreference("connection_status")) {
                        redirectFuelStatistics();
                    } else {
                        customTextView.toastMessage(MainActivity.this, getString(R.string.msg_connect_infotainment));
                    }
                    break;
                case R.id.bt_tiretronics:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    redirectToSelectedActivity("5", "/xuv_500_wear_home_click_control", ActivityTirePressure.class);
                    break;
                case R.id.bt_locationservices:
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    // redirectLocationServices checks only app-level pairing, not the connection
                    // flag. The location screen therefore opens even while the stored
                    // connection_status is false.
                    redirectLocationServices();
                    break;
                case R.id.bt_settings:

                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    utils.vibratorOnClick(vibrator);
                    // Settings opens with no pairing check and no message to the phone.
                    startActivity(new Intent(MainActivity.this, ActivitySettings.class));

                    break;
                default:
                    break;

            }


        } catch (Exception e) {
            LogMessage.e(e);
        }

    }

    /**
     * Sends code "6" before opening the fuel screen. When the watch is not paired, it only toasts.
     */
    private void redirectFuelStatistics() {
        if (WearApplication.getWearApplication().isWearPairedWithMobile()) {
            WearApplication.getWearApplication().sendMessage("/xuv_500_wear_home_click_control", "6".getBytes(), MainActivity.this);
            startActivity(new Intent(MainActivity.this, FuelStatisticsActivity.class));
        } else {
            customTextView.toastMessage(MainActivity.this, getString(R.string.msg_pair_mobile));
        }

    }

    /**
     * Same pattern as redirectFuelStatistics, using code "4" and LocationServiceActivity.
     */
    private void redirectLocationServices() {
        if (WearApplication.getWearApplication().isWearPairedWithMobile()) {
            WearApplication.getWearApplication().sendMessage("/xuv_500_wear_home_click_control", "4".getBytes(), MainActivity.this);
            startActivity(new Intent(MainActivity.this, LocationServiceActivity.class));
        } else {
            customTextView.toastMessage(MainActivity.this, getString(R.string.msg_pair_mobile));
        }

    }

    /**
     * Opens className only after isWearPairedWithMobile passes, sending key as bytes on path
     * first. On failure the check has already shown its toast, and nothing is sent or started.
     */
    private void redirectToSelectedActivity(String key, String path, Class className) {

        if (isWearPairedWithMobile()) {
            WearApplication.getWearApplication().sendMessage(path, key.getBytes(), MainActivity.this);
            startActivity(new Intent(MainActivity.this, className));
        }

    }


    /**
     * Runs three checks in order, and the first failure picks the toast: app-level pairing, at
     * least one bonded Bluetooth device, then the stored connection_status flag. For example, a
     * watch that is paired and has a bonded device but a false flag gets the connect-infotainment
     * toast and false.
     */
    private boolean isWearPairedWithMobile() {

        if (WearApplication.getWearApplication().isWearPairedWithMobile()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.getBondedDevices().isEmpty()) {
                customTextView.toastMessage(MainActivity.this, getString(R.string.msg_pair_mobile));
                return false;
            } else if (!SharedPreferenceManager.instance.getBooleanFromPreference("connection_status")) {
                customTextView.toastMessage(MainActivity.this, getString(R.string.msg_connect_infotainment));
                return false;
            }
            return true;
        } else {
            customTextView.toastMessage(MainActivity.this, getString(R.string.msg_pair_mobile));
            return false;
        }
    }


    // home_action is "<model>[,<accessmode>]"; accessmode defaults to "0"
    private void validation(Intent intent) {

        home_action = intent.getStringExtra("home_action");
        // For "Mid,1", arr is ["Mid","1"], so the branch that hides all four tiles and toasts is
        // taken. For "High", arr has one element, accessmode becomes "0", and climate and
        // emergency stay visible. Fields after the second are ignored. Comparisons are exact, so
        // "High, 1" gives accessmode " 1", which counts as not access mode.
        String arr[] = home_action.split(",");
        String model = arr[0];
        String accessmode;
        if (arr.length > 1) {
            accessmode = arr[1];
        } else {
            accessmode = "0";
        }
        Log.i("model", "model" + model);
        Log.i("accessmode", "accessmode" + accessmode);

        // Same table as the inflation callback, but keyed on model strings instead of flags. A
        // model that matches no branch leaves visibility unchanged.
        if (model.equals("High Optional") && !accessmode.equals("1")) {

            climateControl.setVisibility(View.VISIBLE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.VISIBLE);
            tiretronics.setVisibility(View.VISIBLE);


        } else if (accessmode.equals("1") && model.equals("High Optional")) {

            climateControl.setVisibility(View.GONE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.VISIBLE);
            tiretronics.setVisibility(View.GONE);
            customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

        } else if (model.equals("High") && !accessmode.equals("1")) {

            climateControl.setVisibility(View.VISIBLE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.VISIBLE);
            tiretronics.setVisibility(View.GONE);

        } else if (accessmode.equals("1") && model.equals("High")) {

            climateControl.setVisibility(View.GONE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.VISIBLE);
            customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));
            tiretronics.setVisibility(View.GONE);

        } else if (model.equals("Mid") && !accessmode.equals("1")) {

            climateControl.setVisibility(View.GONE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.VISIBLE);
            tiretronics.setVisibility(View.GONE);

        } else if (model.equals("Mid") && accessmode.equals("1")) {

            climateControl.setVisibility(View.GONE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.GONE);
            tiretronics.setVisibility(View.GONE);
            customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

        } else if (model.equals("Base") && !accessmode.equals("1")) {

            climateControl.setVisibility(View.GONE);
            doorOpen.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.GONE);
            tiretronics.setVisibility(View.GONE);

        } else if (model.equals("Base") && accessmode.equals("1")) {

            climateControl.setVisibility(View.GONE);
            doorOpen.setVisibility(View.GONE);
            tiretronics.setVisibility(View.GONE);
            emergencyAssist.setVisibility(View.GONE);
            customTextView.toastMessage(MainActivity.this, getString(R.string.accesory_mode));

        }

    }


    /**
     * Send results are ignored on this screen. LocationServiceActivity, by contrast, reacts to
     * failures.
     */
    @Override
    public void messageSendSuccess(byte[] response) {

    }

    @Override
    public void messageSendFailure() {

    }


}
