/*
 * Shows a vehicle's alert settings as a list of rows and lets a role "1" user edit and save them
 * to the server. onCreate builds the list and its adapter. onResume reloads settings through
 * VehSettingsCallback and registers a logout receiver, which onPause unregisters. Adapter
 * callbacks write each edit into tracks and into shared preferences, and set the "isToggle"
 * preference plus the isSaved and isToggleClicked flags. onBackPressed and openSettingScreen read
 * those flags to decide whether to show a "Discard changes?" dialog before leaving. The add button
 * sends tracks as JSON through updateAlerts.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.Menu;
import com.torvirel.bluesense.s201.activities.Settings;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.model.VehGeofenceSettings;
import com.vehicle.telematics.app.connect.adapter.VehicleAlertAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.vehicle.telematics.app.connect.listener.DiscardOkDialogListener;
import app.connect.listener.DiscardConfirmListener;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.vehicle.telematics.app.connect.listener.UpdateAlertCallback;
import com.vehicle.telematics.app.connect.listener.VehSettingsCallback;
import com.torvirel.bluesense.s201.databinding.ActivityVehicleAlertBinding;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VehicleAlertActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_STATE = 0;
    public ImageView headerBackButton;
    public ImageView sosIcon;
    public Context context;
    public Dialog dialog;
    public String lastValue = "";

    /**
     * One Track per alert row, at the same index as its label in alertLabels; onItemUpdated
     * replaces entries in place, and the add button serializes the whole list.
     */
    public List<Track> tracks;
    public ActivityVehicleAlertBinding binding;
    public VehicleAlertAdapter adapter;
    public List<String> alertLabels;
    public String roleId = "";
    public String vehicleConfig = "";

    public String[] alertNames;
    public String[] freqOptions;
    public String[] speedFreqOptions;
    public String[] fuelFreqOptions;
    public BroadcastReceiver logoutReceiver;
    public IntentFilter logoutFilter;
    public boolean isCalling;
    /**
     * Set true once a save request is sent from the add button, and false again on any further
     * edit; the discard dialogs appear only while it is false.
     */
    public boolean isSaved;
    /**
     * Marks that the user changed something since the last save; the add button sends a request
     * only while this is true.
     */
    public boolean isToggleClicked;

    /**
     * Cleared on every edit; openSettingScreen skips its discard dialog while this is true.
     */
    public boolean userWentInside;

    public VehicleAlertActivity() {
        new VehGeofenceSettings();
        // All flags start false, so a new screen has no pending changes.
        isCalling = false;
        isSaved = false;
        isToggleClicked = false;
        userWentInside = false;
    }

    @Override
    public void onBackPressed() {
        Log.i("TelematicsApp", AppUtils.getInstance(VehicleAlertActivity.this).prefs.getBoolean("isToggle", false)+" isClickToggle 1 "+isSaved);
        // When offline, back navigation goes ahead at once without checking for unsaved edits.
        if (AppUtils.isNetworkAvailable(context)){
            // unsaved alert changes are tracked through the "isToggle" preference
            if (AppUtils.getInstance(VehicleAlertActivity.this).prefs.getBoolean("isToggle", false) && !isSaved) {
                Log.i("TelematicsApp", isToggleClicked+" isClickToggle 2 "+isSaved);
                // A dialog local to this method, not the dialog field, so each back press builds a
                // fresh one; OK goes to DiscardConfirmListener and Cancel to TermsDeclineListener,
                // which both receive the dialog so they can close it.
                final Dialog dialog = new Dialog(VehicleAlertActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.coustomalertdialog);
                TextView alertHeader = dialog.findViewById(R.id.alertheader);
                alertHeader.setText("Discard changes?");
                alertHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                Button button =  dialog.findViewById(R.id.ok);
                // Both buttons are made visible here because the shared layout is also used
                // elsewhere.
                button.setVisibility(View.VISIBLE);
                Button button2 =  dialog.findViewById(R.id.cancel);
                button2.setVisibility(View.VISIBLE);

                Log.i("TelematicsApp", " isClick isCalling "+isCalling);
                Log.i("TelematicsApp", " isClick "+isCalling);


                button.setOnClickListener(new DiscardConfirmListener(VehicleAlertActivity.this, dialog));
                button2.setOnClickListener(new TermsDeclineListener(VehicleAlertActivity.this, dialog));

                dialog.show();
            } else {

                // No pending edits: clear the flag so the next screen that reads "isToggle" does
                // not see stale state, then hand the press to the dispatcher.
                AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", false);
                AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                getOnBackPressedDispatcher().onBackPressed();
            }
        }else {
            getOnBackPressedDispatcher().onBackPressed();
        }


    }


    @Override
    public void onClick(View view) {
        // Every click passes through the double-click guard, and the settings case runs it again
        // before acting.
        AppUtils.preventTwoClick(view);
        switch (view.getId()) {
            case R.id.settings:
                AppUtils.preventTwoClick(view);
                // The toast path is taken only when vehicleConfig equals "00000000"
                // (case-insensitive); the inner check is then always true, so that value blocks
                // the Menu screen. Any other value, including the default "0", opens Menu.
                if ("00000000".equalsIgnoreCase(this.vehicleConfig)) {
                    if (!"0".equals(this.vehicleConfig)) {
                        ToastHelper.showMessage("Feature Not Available");
                        return;
                    }
                }
                // Request code 111 identifies results coming back from Menu.
                startActivityForResult(new Intent(this, Menu.class), 111);
                return;
            case R.id.header_back_btn:
                // Routes the header back button through onBackPressed, so it runs the same
                // unsaved-changes check as the system back key.
                onBackPressed();
                return;
            default:
                return;
        }
    }


    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // The data-binding root replaces setContentView; all binding.* views below depend on this
        // call happening first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vehicle_alert);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerBackButton.setOnClickListener(this);
        context = this;
        initViews();

        Log.i("TelematicsApp", "vehicle alert activity oncreate");

        roleId = AppUtils.getInstance(this).prefs.getString("roleid", "");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The Settings fragment is added only when none already sits in the oldSetting container,
        // so a recreated activity whose fragment the FragmentManager restores does not get a
        // second copy.
        if (fragmentManager.findFragmentById(R.id.oldSetting) == null) {
            Settings settings = new Settings();
            fragmentManager.beginTransaction().add(R.id.oldSetting, settings).commit();
        }

        tracks = new ArrayList<>();

        AppUtils.getInstance(this).prefs.getString("userid", "");
        AppUtils.getInstance(this).prefs.getString("apikey", "");
        // A fresh screen starts with no pending edits, so "isToggle" left over from an earlier
        // visit cannot trigger the discard dialog.
        AppUtils.getInstance(this).editor.putBoolean("isToggle", false);
        AppUtils.getInstance(this).editor.commit();

        // Read with default "0"; onClick compares it against "00000000" to block the settings
        // menu.
        vehicleConfig = AppUtils.getPreference(this, "vehicleconfiguration", "0");
        AppUtils.getPreference(this, "emergency", "0");
        AppUtils.getPreference(this, "emergency2", "0");

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(binding.recyclerView.getContext(), new LinearLayoutManager(this, RecyclerView.VERTICAL, false).getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.horizontal_divider));
        // Role "2" gets the secondary alert list and role "1" or any other value gets the primary
        // one; the chosen labels set how many rows the list holds.
        if (roleId.equals("2")) {
            alertNames = getResources().getStringArray(R.array.sec_array);
        } else {
            alertNames = getResources().getStringArray(R.array.primary_array);
        }
        // Copied into an ArrayList so the labels can be indexed by row position in onItemUpdated
        // and populateTracks.
        alertLabels = new ArrayList<>(Arrays.asList(alertNames));
        speedFreqOptions = getResources().getStringArray(R.array.freq_speed);
        Log.i("TelematicsApp", "list " + alertLabels);
        freqOptions = getResources().getStringArray(R.array.freq_array);
        fuelFreqOptions = getResources().getStringArray(R.array.freq_fuel);

        binding.recyclerView.addItemDecoration(dividerItemDecoration);
        // Must run after the three frequency arrays are loaded, because the adapter is built with
        // them.
        setupAdapter();
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The cache holds as many views as there are labels, so every row keeps its view and its
        // edited controls instead of being rebound while scrolling.
        binding.recyclerView.setItemViewCacheSize(alertLabels.size());

        // Role "2" never sees the save button, and its click handler also does nothing unless the
        // role is "1".
        if (roleId.equals("2")) {
            binding.addButton.setVisibility(View.GONE);
        } else {

            binding.addButton.setVisibility(View.VISIBLE);
        }

        binding.addButton.setOnClickListener(v -> {
            AppUtils.preventTwoClick(v);

            AppUtils.onUserAction();
            Log.i("TelematicsApp", roleId + " mlist_alert "+isCalling);
            // Saving happens only for role "1" with at least one edit since the last save;
            // otherwise the click does nothing.
            if (roleId.equals("1")) {
                    if (isToggleClicked) {

                        if (AppUtils.isNetworkAvailable(context)) {
                            // The flags are reset and "isToggle" cleared before the request is
                            // sent, so leaving the screen right after tapping save shows no
                            // discard dialog, whatever UpdateAlertCallback later reports.
                            isToggleClicked = false;
                            isSaved = true;
                            AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", false);
                            AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                            String payloadData = new Gson().toJson(tracks);
                            Log.i("TelematicsApp", " mlist_alert " + payloadData);
                            // The localized geofence label in the JSON is replaced with the fixed
                            // text "Geofence Alert" before sending. For example, a Track whose
                            // label is the R.string.setting_geofence text is sent with "Geofence
                            // Alert" in its place.
                            payloadData = payloadData.replace(this.getString(R.string.setting_geofence), "Geofence Alert");
                            Log.i("TelematicsApp", " mlist_alert after " + payloadData);

                            updateAlerts(payloadData);


                        } else {
                            Activity activity = VehicleAlertActivity.this;
                            String message = activity.getString(R.string.lbl_no_connection);
                            // When offline, nothing is sent and the flags stay set, so the edits
                            // remain pending and the discard dialog still applies.
                            if (activity != null) {
                                ToastHelper.show(activity, message);
                            }

                        }

                    }
                }
        });


        // When offline at creation there is nothing to fetch, so the list is filled with one
        // disabled Track per label and the rows are still shown.
        if (!AppUtils.isNetworkAvailable(context)) {
            ToastHelper.show(this, this.getString(R.string.lbl_no_connection));
            populateTracks();
        }
        sosIcon = findViewById(R.id.header_sos_icon);

        sosIcon.setOnClickListener(this);

        dialog = new Dialog(this);

        // The long-press and tap handlers for the SOS icon are both built with this activity as
        // context; the tap handler set here replaces the one set above.
        sosIcon.setOnLongClickListener(new SosLongClickListener(this
        ));

        sosIcon.setOnClickListener(new SosClickListener(
                this));
        dialog = new Dialog(this);
        LinearLayout layoutLoading =findViewById(R.id.layoutLoading);
    }


    @Override
    public void onPause() {
        // Unregisters the receiver that onResume registered; each resume creates a new receiver,
        // and this call releases it again.
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }


    @Override
    public void onResume() {
        Log.i("TelematicsApp", "vehicle alert activity onresume");
        if (AppUtils.isNetworkAvailable(context)) {
            // Settings are fetched only when the "login" preference is true and the role is "1";
            // every other case hides the list and the save button.
            if (AppUtils.getInstance(this).prefs.getBoolean("login", false) && roleId != null && roleId.equals("1")) {

                // First load: tracks is empty, so the server settings are requested and
                // VehSettingsCallback fills the list after the progress indicator is shown.
                if (tracks.isEmpty()) {
                    ConnectivityUtils.showProgress(this);
                    AppUtils.getApiService().getVehSettings().enqueue(new VehSettingsCallback(this));

                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.addButton.setVisibility(View.VISIBLE);

                } else if (!tracks.isEmpty()) {
                    // On a later resume the old rows are cleared and refetched, and setupAdapter
                    // rebuilds the adapter around the emptied list so that no stale rows remain.
                    tracks.clear();
                    ConnectivityUtils.showProgress(this);
                    AppUtils.getApiService().getVehSettings().enqueue(new VehSettingsCallback(this));
                    setupAdapter();
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.addButton.setVisibility(View.VISIBLE);
                }
            } else {
                binding.addButton.setVisibility(View.GONE);
                binding.recyclerView.setVisibility(View.GONE);
            }
        } else {
            // When offline on resume, only a toast is shown and the views keep whatever state
            // onCreate gave them.
            ToastHelper.show(this, this.getString(R.string.lbl_no_connection));
        }
        logoutFilter = new IntentFilter("android.intent.action.Logout");
        // A new receiver is created on every resume; a broadcast with the Logout action logs the
        // user out through AppUtils and closes this screen.
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("TelematicsApp", "receiver for logout ");
                AppUtils.getInstance(VehicleAlertActivity.this).logout();
                finish();

            }
        };
        AppUtils.registerAppReceiver(this, logoutReceiver, logoutFilter);

        lastValue.equals("2");

        super.onResume();
    }

    /**
     * Builds a new adapter over tracks and the frequency arrays, and attaches it to the list. The
     * listener passed in is the only route by which row edits reach tracks, the shared preferences
     * and the dirty flags that the save and discard logic read.
     */
    public void setupAdapter() {
        adapter = new VehicleAlertAdapter(binding.recyclerView.getContext(),
                fuelFreqOptions, speedFreqOptions, freqOptions,
                tracks, new VehicleAlertAdapter.OnAlertChangeListener() {

            @Override
            public void onItemSelected(String value, String pos) {
                Log.i("TAG", "isClicked: toggle 1 ");
                // Any switch change on a row counts as an edit, with no further condition.
                if (value.equals("toogle")) {

                    Log.i("TAG", "isClicked: toggle 2 ");
                    userWentInside = false;
                    isToggleClicked = true;
                    isSaved = false;
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", true);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();


                }
                // A speed frequency pick counts as an edit only when it differs from the stored
                // "freq_speed" and all four stored values (freq_speed, freq_fuel, speed_km,
                // fuel_km) are non-empty. For example, with freq_speed "1" stored, pos "2" marks
                // the screen dirty; if fuel_km were still "", nothing is marked.
                if (value.equals("speedfreq") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_speed", "").equals(pos)  && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_speed", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_fuel", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("speed_km", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("fuel_km", "").equals("")) {
                    Log.d("TelematicsApp", AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_speed", "") + " onItemSelected home activity inside if speedfreq " + pos);
                    userWentInside = false;
                    isToggleClicked = true;
                    isSaved = false;
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", true);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                } else if (value.equals("lowFuelfreq") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_fuel", "").equals(pos) && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_speed", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_fuel", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("speed_km", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("fuel_km", "").equals("")) {
                    Log.d("TelematicsApp", AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_fuel", "") + " onItemSelected home activity inside if FREQ_FUEL " + pos);
                    userWentInside = false;

                    isToggleClicked = true;
                    isSaved = false;
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", true);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                }

                else if (value.equals("overSpeedValue") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("speed_km", "").equals(pos) && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_speed", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_fuel", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("speed_km", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("fuel_km", "").equals("")) {
                    Log.d("TelematicsApp", AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("speed_km", "") + " onItemSelected home activity inside if FREQ_FUEL " + pos);
                    userWentInside = false;

                    isToggleClicked = true;
                    isSaved = false;
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", true);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                }
                else if (value.equals("distanceToEmpty") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("fuel_km", "").equals(pos) && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_speed", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("freq_fuel", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("speed_km", "").equals("") && !AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("fuel_km", "").equals("")) {
                    Log.d("TelematicsApp", AppUtils.getInstance(VehicleAlertActivity.this).prefs.getString("fuel_km", "") + " onItemSelected home activity inside if FREQ_FUEL " + pos);
                    userWentInside = false;

                    isToggleClicked = true;
                    isSaved = false;
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("isToggle", true);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                }
            }

            @Override
            public void onItemUpdated(int position, boolean isEnabled,
                                      int freq, int value) {
                // Set on every row update; the shown code only logs it after this point.
                isCalling = true;
                Log.i("TelematicsApp", " pos " + position);
                // The row's Track is replaced rather than mutated, with its label taken from
                // alertLabels at the same index. The position must therefore be within both tracks
                // and alertLabels, or the set or get throws.
                tracks.set(position, new Track(alertLabels.get(position), isEnabled, freq, value));

                new Gson().toJson(tracks);

                // Rows 2, 3, 6 and 7 store the switch state and the frequency text looked up in
                // freqOptions, so freq must be a valid index into that array. Rows 0 and 1 update
                // only tracks.
                if (position == 2) {
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("alert_fence", isEnabled);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("freq_time", freqOptions[freq]);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    Log.i("TelematicsApp", isEnabled + " mFreqArray[freq] " + freqOptions[freq]);

                } else if (position == 3) {
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("alert_tyre", isEnabled);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("freq_tyre", freqOptions[freq]);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                } else if (position == 4) {
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("alert_speed", isEnabled);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                    // Rows 4 and 5 store the frequency as its index in text form plus the numeric
                    // value. For example, freq 1 and value 80 store freq_speed "1" and speed_km
                    // "80", which onItemSelected later compares against the picked value.
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("freq_speed", String.valueOf(freq));
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("speed_km", String.valueOf(value));
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                } else if (position == 5) {
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("alert_fuel", isEnabled);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("freq_fuel", String.valueOf(freq));
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("fuel_km", String.valueOf(value));
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                } else if (position == 6) {
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("alert_engine", isEnabled);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("freq_engine", freqOptions[freq]);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                } else if (position == 7) {
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putBoolean("alert_servicedue", isEnabled);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.putString("freq_service", freqOptions[freq]);
                    AppUtils.getInstance(VehicleAlertActivity.this).editor.commit();

                }


            }
        });
        binding.recyclerView.setAdapter(adapter);
    }

    public void populateTracks() {
        for (int i = 0; i < alertLabels.size(); i++) {
            // Appends one disabled Track per label without clearing first, and relies on
            // setupAdapter having already created adapter before notifyDataSetChanged is called.
            tracks.add(new Track(alertLabels.get(i), false));
        }
        adapter.notifyDataSetChanged();
    }

    private void updateAlerts(String payload) {
        Log.i("TAG", "updateAlerts: ");
        ConnectivityUtils.showProgress(this);
        // Sends the JSON payload with a fixed first argument of "1". The progress indicator shown
        // just before this call is left for UpdateAlertCallback to handle along with the response.
        AppUtils.getApiService().updatealert("1", payload).enqueue(new UpdateAlertCallback(this));

    }

    /**
     * Opens another settings screen chosen by type, unless an unsaved edit is pending. Unlike
     * onBackPressed, this check does not depend on the network, and it is also skipped while
     * userWentInside is true.
     */
    public void openSettingScreen(int type) {

        Log.i("TelematicsApp", AppUtils.getInstance(VehicleAlertActivity.this).prefs.getBoolean("isToggle", false)+" isClickToggle 2 "+isSaved+" isUserWentInsidetheActivtiy "+userWentInside);
        if ( AppUtils.getInstance(VehicleAlertActivity.this).prefs.getBoolean("isToggle", false) &&!isSaved && !userWentInside) {
            Log.i("TelematicsApp", isToggleClicked+" isClickToggle 2 "+isSaved+" isUserWentInsidetheActivtiy "+userWentInside);

            final Dialog dialog = new Dialog(VehicleAlertActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.coustomalertdialog);
            TextView alertHeader = dialog.findViewById(R.id.alertheader);
            alertHeader.setText("Discard changes?");
            alertHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            Button button = (Button) dialog.findViewById(R.id.ok);
            Button button2 = (Button) dialog.findViewById(R.id.cancel);

            Log.i("TelematicsApp", " isClick isCalling "+isCalling);


            Log.i("TelematicsApp", " isClick inside isSave "+isSaved);


            // The OK listener receives type so that, after the user confirms the discard, it can
            // carry on to the screen that was asked for.
            button.setOnClickListener(new DiscardOkDialogListener(VehicleAlertActivity.this, dialog, type));
            button2.setOnClickListener(new TermsDeclineListener(VehicleAlertActivity.this, dialog));

            dialog.show();
        } else {
            // Type 3 opens SecondarySettingActivity, type 4 opens LiveTrackSettingActivity, and
            // any other type closes this screen.
            if (type == 3) {
                startActivity(new Intent(VehicleAlertActivity.this, SecondarySettingActivity.class));
            } else if (type == 4) {
                startActivity(new Intent(VehicleAlertActivity.this, LiveTrackSettingActivity.class));
            } else
                finishScreen();
        }

    }


    // to handle navigation
    public final void finishScreen() {
        // Ends the activity directly, with none of the unsaved-changes checks that onBackPressed
        // performs.
        finish();
    }

}
