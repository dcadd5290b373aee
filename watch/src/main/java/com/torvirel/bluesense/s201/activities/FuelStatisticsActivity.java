/*
 * Shows fuel economy and distance to empty as reported by the mobile. The receiver, registered in
 * onStart and removed in onStop, hides the progress bar shown in onPostCreate on the first
 * broadcast of any kind. handleBroadcastActions then writes the economy value and unit into two
 * labels, writes the distance and its unit into one label, or hands connection changes to Utils.
 * The average-economy views are revealed only when ListenerServiceFromMobile reports a base other
 * than S201. Every resume sends a connection check, and a failed send toasts a pairing message and
 * leaves the screen.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.listeners.ListenerServiceFromMobile;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.Utils;

/**
 * This class is used to display the Fuel statics.
 */
public class FuelStatisticsActivity extends WearableActivity implements IDataLayerInterface {
    private TextView tvAverageFuelEconomy;
    private TextView tvAverageFuelEconomyUnit;
    private TextView tvDistanceToEmpty;
    private CustomTextView customTextView;
    private ProgressBar progressBar;
    private Utils utils;
    private static final String BLUETOOTH_CONNECTION = "connection_status";
    private BroadcastReceiver broadcastReceiver;
    private TextView avgfuel_tv;
    private LinearLayout fuel_data_ll;
    public static final String Data = "data";
    public static final String Unit = "unit";
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_statisticstemp);
        avgfuel_tv=findViewById(R.id.avgfuel_tv);
        tvAverageFuelEconomy = findViewById(R.id.fuel_data);
        tvAverageFuelEconomyUnit = findViewById(R.id.fuel_data_unit);
        tvDistanceToEmpty = findViewById(R.id.fuel_distance_to_empty);
        progressBar=findViewById(R.id.progress_bar);
        fuel_data_ll=findViewById(R.id.fuel_data_ll);
        customTextView = new CustomTextView(this);
        utils = new Utils();
        sharedpreferences=getSharedPreferences("myprefs", Context.MODE_PRIVATE);


        // When the base is S201, these views keep the visibility set in the layout.
        if (!ListenerServiceFromMobile.isS201Base()){
            avgfuel_tv.setVisibility(View.VISIBLE);
            fuel_data_ll.setVisibility(View.VISIBLE);
        }

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every registered broadcast ends the loading state, including home-action ones
                // that no branch in handleBroadcastActions handles.
                progressBar.setVisibility(View.GONE);

                handleBroadcastActions(intent);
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
     * The locals start empty and only the extras of the matching action are read, so the two log
     * lines print blanks for the other pair. Each value gets a trailing space. An economy of
     * "15.2" shows as "15.2 " in its own label beside a separate unit label. A distance of "120"
     * with unit "km" becomes "120  km" in one label, with two spaces.
     */
    private void handleBroadcastActions(Intent intent) {
        String fuel_statistics_data = "";
        String fuel_statistics_data_unit = "";
        String dte_data_unit = "";
        String dte_data = "";
        String action = intent.getAction();
        if (("/xuv_500_wear_fuel_economy_data_change").equals(action)) {
            fuel_statistics_data = intent.getStringExtra("fuel_statistics_data") + " ";
            fuel_statistics_data_unit = intent.getStringExtra("fuel_statistics_data_unit");
        }
        if (("/xuv_500_wear_fuel_distance_to_empty_data_change").equals(action)) {
            dte_data = intent.getStringExtra("dte_data") + " ";
            dte_data_unit = intent.getStringExtra("dte_data_unit");
        }
        Log.i("fueldata", "fueldata" + fuel_statistics_data + " " + fuel_statistics_data_unit);
        Log.i("DTEdata", "fueldata" + dte_data + " " + dte_data_unit);
        if ("/xuv_500_wear_fuel_economy_data_change".equals(action)) {
            tvAverageFuelEconomy.setText(fuel_statistics_data);
            tvAverageFuelEconomyUnit.setText(fuel_statistics_data_unit);
        } else  if(action.equals(BLUETOOTH_CONNECTION)){

            utils.handleConnectionStatus(this, customTextView);
        } else  if ("/xuv_500_wear_fuel_distance_to_empty_data_change".equals(action)) {

            tvDistanceToEmpty.setText(dte_data + " " + dte_data_unit);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("/xuv_500_wear_fuel_economy_data_change");
        intentFilter.addAction("/xuv_500_wear_fuel_distance_to_empty_data_change");
        intentFilter.addAction(BLUETOOTH_CONNECTION);
        intentFilter.addAction("/xuv_321_wear_home_actions_control");
        registerAppReceiver(intentFilter);

    }

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only in-app
     * broadcasts arrive; older releases use the plain overload.
     */
    private void registerAppReceiver(IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), this);

    }

    @Override
    public void messageSendSuccess(byte[] path) {

    }

    @Override
    public void messageSendFailure() {
        // Runs on the main thread because it shows a toast and navigates back, whichever thread
        // reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg= (getString(R.string.msg_pair_mobile));
                customTextView.toastMessage( FuelStatisticsActivity.this,msg);
                onBackPressed();
            }
        });
    }
}
