/*
 * Shows the vehicle's live-track settings in a list and lets a user with role "1" save them back.
 * onCreate itself starts no fetch. Each onNetworkStateChanged callback decides whether to clear
 * the shared tracks list and call loadVehicleSettings, which parses a JSON array string from the
 * settings response into that list and attaches the adapter. The save button serializes the same
 * list with Gson and posts it, gated by the isToggleOn and isCalling flags. A logout receiver
 * lives from onResume to onPause, and the "isToggle" preference decides whether Back first shows a
 * discard dialog.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.connect.adapter.TrackAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import app.connect.listener.DiscardConfirmListener;
import app.connect.listener.DriverListCallback;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.vehicle.telematics.app.connect.listener.UpdateAlertCallback;
import com.torvirel.bluesense.s201.databinding.LiveTrackBinding;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.google.gson.Gson;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.Menu;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.model.VehGeofenceSettings;

import common.network.ConnectivityMonitor;
import common.network.LoadingListener;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks on header views itself and is passed to ConnectivityMonitor as a listener in
 * onCreate, so network changes reach onNetworkStateChanged.
 */
public class LiveTrackSettingActivity extends BaseActivity implements View.OnClickListener, LoadingListener {
    public static final int DEFAULT_VALUE = 0;
    public LiveTrackBinding binding;
    /**
     * Defaults to "0" when the preference is missing; onClick opens the settings menu for any
     * value except "00000000".
     */
    public String vehicleConfig = "";
    public String roleId = "";
    public String typeCode = "";
    public Dialog dialog;
    public List<Driver.user> drivers;
    /**
     * The same list instance is handed to TrackAdapter, so it is only ever cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    public List<Track> tracks;
    public TrackAdapter trackAdapter;
    public ImageView sosIcon;
    public BroadcastReceiver logoutReceiver;
    public IntentFilter logoutFilter;
    public ConnectivityMonitor eventBus;
    /**
     * True only while network type 0 was seen connected in the latest online callback; it decides
     * which branch of onNetworkStateChanged does the fetch.
     */
    public boolean mobileDataOn;
    /**
     * Save posts only when both isCalling and isToggleOn are true. After a post, isToggleOn goes
     * false and isCalling stays true, so a second tap does nothing until isToggleOn is set again.
     * isSaved is only logged here.
     */
    public boolean isCalling = false;
    public boolean isSaved = false;
    public boolean isToggleOn = false;

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.live_track);
        initViews();
        AppUtils appUtils = AppUtils.getInstance(this);
        // Clears the unsaved-changes flag so a freshly created screen does not ask to discard on
        // Back; commit writes it synchronously.
        appUtils.editor.putBoolean("isToggle", false);
        appUtils.editor.commit();
        ConnectivityMonitor.init(this);
        eventBus = ConnectivityMonitor.getInstance();
        // From here on network callbacks may arrive, and they are what trigger the first load of
        // tracks.
        eventBus.addListener(this);

        tracks = new ArrayList<>();
        roleId = AppUtils.getInstance(this).prefs.getString("roleid", "");
        drivers = new ArrayList<>();
        vehicleConfig = AppUtils.getPreference(this, "vehicleconfiguration", "0");

        AppUtils.getPreference(this, "emergency", "0");
        AppUtils.getPreference(this, "emergency2", "0");

        DividerItemDecoration dividerItemDecor = new DividerItemDecoration(binding.trackList.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecor.setDrawable(this.getDrawable(R.drawable.horizontal_divider));

        Log.i("MahindraXUV300", " nlist " + tracks.size());

        binding.trackList.addItemDecoration(dividerItemDecor);
        // The adapter holds the tracks list from the start but is attached to the RecyclerView
        // only after a successful load in loadVehicleSettings.
        trackAdapter = new TrackAdapter(
                binding.trackList.getContext(), tracks, new TrackAdapter.OnItemListener() {

        });
        binding.trackList.setHasFixedSize(true);
        binding.trackList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.preventTwoClick(v);
                v.startAnimation(AnimationUtils.loadAnimation(LiveTrackSettingActivity.this, R.anim.slidew));
                Log.i("MahindraXUV300", isCalling + " istoggle on of " + isToggleOn);

                // Unless both flags are true, a tap only plays the animation.
                if (isToggleOn) {
                    if (isCalling) {
                        Gson gson = new Gson();
                        // Serializes the whole current list, edited rows included, as one JSON
                        // array string that is sent as the second argument.
                        String time = gson.toJson(tracks);
                        Log.i("MahindraXUV300", " time "+time);
                        if (AppUtils.isNetworkAvailable(LiveTrackSettingActivity.this)) {
                            ConnectivityUtils.showProgress(LiveTrackSettingActivity.this);
                            // The first argument is the fixed string "1". UpdateAlertCallback
                            // handles the reply asynchronously, so the flag updates below happen
                            // before the server answers.
                            AppUtils.getApiService().updatelivetrack("1", time).
                                    enqueue(new UpdateAlertCallback(LiveTrackSettingActivity.this));
                            AppUtils appUtils = AppUtils.getInstance(LiveTrackSettingActivity.this);
                            appUtils.editor.putBoolean("isToggle", false);
                            appUtils.editor.commit();
                            // Setting isToggleOn false blocks a repeat post from a quick second
                            // tap and, together with the cleared preference, lets Back leave
                            // without the discard dialog.
                            isToggleOn = false;
                            isCalling = true;
                            isSaved = true;
                        } else {
                            ToastHelper.show(LiveTrackSettingActivity.this, getString(R.string.lbl_no_connection));
                        }
                    }
                }
            }
        });

        // Create an ArrayAdapter using the frequency string array
        String[] freq_array = getResources().getStringArray(R.array.freq_array);
        // Fills the frequency spinner from the freq_array resource; this class never reads its
        // selection.
        ArrayAdapter adapter = new ArrayAdapter<>(this,
                R.layout.activity_spinner, freq_array);

        // Apply the adapter to the spinner
        binding.frequencySpinner.setAdapter(adapter);

        AppUtils.isNetworkAvailable(this);

        sosIcon = findViewById(R.id.header_sos_icon);
        sosIcon.setOnClickListener(this);

        dialog = new Dialog(this);
        sosIcon.setOnLongClickListener(new SosLongClickListener(this));

        // A View keeps a single OnClickListener, so this SosClickListener, set last, is the one
        // that handles taps on the SOS icon; long presses go to SosLongClickListener.
        sosIcon.setOnClickListener(new SosClickListener(this));
    }

    /**
     * Fetches vehicle settings. On success code "1" it rebuilds tracks from the livetrack JSON
     * string; a null livetrack triggers a driver list fetch instead, "-1" logs out, and any other
     * code leaves the screen unchanged. The progress shown here is hidden at the start of
     * onResponse and in onFailure.
     */
    public void loadVehicleSettings() {
        ConnectivityUtils.showProgress(this);
        AppUtils.getApiService().getVehSettings().enqueue(new Callback<VehGeofenceSettings>() {
            @Override
            public void onResponse(Call<VehGeofenceSettings> call, Response<VehGeofenceSettings> response) {
                ConnectivityUtils.hideProgress(LiveTrackSettingActivity.this);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("MahindraXUV300", " success " + response.body().getSuccess());
                        // Success is a string code compared by value: "1" carries settings and
                        // "-1" logs the user out.
                        if (response.body().getSuccess().equals("1")) {
                            if (response.body().settings.livetrack != null) {
                                String mTracksetting = response.body().settings.livetrack;
                                Log.i("MahindraXUV300", response.body().toString() + " mTracksetting " + mTracksetting);

                                // An empty livetrack string changes nothing: the list, adapter and
                                // save button keep their previous state.
                                if (!mTracksetting.equals("")) {
                                    LiveTrackSettingActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            binding.noNetworkView.setVisibility(View.GONE);
                                        }
                                    });
                                    Gson gs = new Gson();
                                    if (!tracks.isEmpty()) {
                                        tracks.clear();
                                    }
                                    // livetrack holds a JSON array of Track objects; for example,
                                    // a string with three objects yields three rows. Arrays.asList
                                    // wraps the parsed array, and addAll copies its elements into
                                    // the shared list.
                                    List<Track> vehicleList = Arrays.asList(gs.fromJson(mTracksetting,
                                            Track[].class));
                                    tracks.addAll(vehicleList);
                                    // Save is shown only to role "1" and only when at least one
                                    // track came back; for example, roleId "2" with five tracks
                                    // keeps it hidden.
                                    if(roleId.equals("1") && tracks.size() > 0)
                                    {
                                        binding.saveButton.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        binding.saveButton.setVisibility(View.GONE);
                                    }
                                    // Setting the adapter again on each load makes the
                                    // RecyclerView redraw with the refilled list.
                                    binding.trackList.setAdapter(trackAdapter);
                                }
                            } else {
                                // With no livetrack field, the driver list is requested instead
                                // and handled by DriverListCallback; the name and mob preference
                                // reads here have no effect on that call.
                                if (AppUtils.isNetworkAvailable(LiveTrackSettingActivity.this)) {
                                    LiveTrackSettingActivity activity = LiveTrackSettingActivity.this;
                                    AppUtils.getInstance(activity).prefs.getString("name", "");
                                    AppUtils.getInstance(activity).prefs.getString("mob", "");
                                    ConnectivityUtils.showProgress(activity);
                                    AppUtils.getApiService().getdriver().enqueue(new DriverListCallback(activity));
                                }
                            }
                        } else if (response.body().getSuccess().equals("-1")) {
                            // Codes other than "1" and "-1" fall through with no toast and no
                            // change.
                            AppUtils.getInstance(LiveTrackSettingActivity.this).logout();
                        }

                    } else
                        // there is no body to read a message from
                        ToastHelper.show(LiveTrackSettingActivity.this, getString(R.string.lbl_try_later));

                } else

                {
                    ToastHelper.show(LiveTrackSettingActivity.this, getString(R.string.lbl_try_later));
                }

            }


            @Override
            public void onFailure(Call<VehGeofenceSettings> call, Throwable t) {
                // Network and conversion failures land here, and the list keeps its last content.
                Log.e("MahindraXUV300", "" + "failure " + t.toString());

                ToastHelper.show(LiveTrackSettingActivity.this, getString(R.string.lbl_try_later));
                ConnectivityUtils.hideProgress(LiveTrackSettingActivity.this);
            }

        });

    }

    /**
     * Handles the info and settings views; any other id only gets the double-tap guard and the
     * animation.
     */
    @Override
    public void onClick(View v) {
        AppUtils.preventTwoClick(v);
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        switch (v.getId()) {

            case R.id.info:
                AppUtils.showInfo(this);
                break;


            case R.id.settings:

                // The menu opens for every vehicleConfig except "00000000", compared ignoring
                // case; the default "0" passes the first test, so the menu opens.
                if (!("00000000".equalsIgnoreCase(vehicleConfig)) || ("0").equals(vehicleConfig)) {
                    Intent intent = new Intent(LiveTrackSettingActivity.this, Menu.class);
                    startActivityForResult(intent, 111);
                } else {
                    ToastHelper.showMessage("Feature Not Available");

                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(boolean isInternetAvailable) {

        if (isInternetAvailable) {
            binding.noNetworkView.setVisibility(View.GONE);
            // Shown here for every role; a later successful load with a non-empty livetrack
            // re-applies the role "1" rule.
            binding.saveButton.setVisibility(View.VISIBLE);
            ConnectivityManager connectivityManager = ((ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE));
            // Network type 0 is ConnectivityManager.TYPE_MOBILE. A missing NetworkInfo counts as
            // DISCONNECTED, so the comparison below cannot throw on it.
            NetworkInfo.State net4gNetwork = connectivityManager.getNetworkInfo(0) != null
                    ? connectivityManager.getNetworkInfo(0).getState() : NetworkInfo.State.DISCONNECTED;
            mobileDataOn = false;
            NetworkInfo.State wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                    ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : NetworkInfo.State.DISCONNECTED;

            // When mobile data is connected the fetch happens here, and mobileDataOn being true
            // makes both branches below skip a second fetch.
            if (net4gNetwork == NetworkInfo.State.CONNECTED) {
                Log.d("live", "gps mobile data on ");
                mobileDataOn = true;
                if (tracks == null)
                    Log.d("live", " gps mobile data is connected " + mobileDataOn);
                else
                    tracks.clear();
                loadVehicleSettings();


            }
            // mobileDataOn is reset on each callback and set to true above only while mobile data
            // is connected, so a later callback without a connected mobile network still loads
            // through one of the paths below.
            if (wifiNetwork != NetworkInfo.State.CONNECTED && !mobileDataOn) {
                tracks.clear();
                loadVehicleSettings();
                Log.d("live", " wifi ");
            } else {
                Log.d("live", " gps mobile data is connected " + mobileDataOn);
                if (!mobileDataOn) {
                    if (tracks == null)
                        Log.d("live", " gps mobile data is connected " + mobileDataOn);
                    else
                        tracks.clear();
                    loadVehicleSettings();
                }

            }
        }
        else {
            ConnectivityManager cm =
                    (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Even when the monitor reports no internet, an active network may still exist, and
            // its type and quality choose whether a reload is tried.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            boolean isNot = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            if (activeNetwork != null) { // connected to the internet
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                    WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                    String link_speed = String.valueOf(wifiManager.getConnectionInfo().getRssi());
                    // Converts the current Wi-Fi RSSI into a bar level with 5 levels requested.
                    // Levels 2 through 4 reload, level 1 only logs, and level 0 shows the
                    // no-network view.
                    int level = WifiManager.calculateSignalLevel(Integer.valueOf(link_speed), 5);


                    if (level == 5) {

                        Log.d("LEVEL", "Excellent");
                        reloadTracks();
                    } else if (level == 4) {

                        Log.d("LEVEL", "Good");
                        binding.noNetworkView.setVisibility(View.GONE);
                        reloadTracks();
                    } else if (level == 3) {

                        Log.d("LEVEL", "Moderate");
                        reloadTracks();

                    } else if (level == 2) {

                        Log.d("LEVEL", "Poor");
                        binding.noNetworkView.setVisibility(View.GONE);
                        reloadTracks();

                    } else if (level == 1) {
                        Log.d("LEVEL", "None");
                    } else if (level == 0) {
                        Log.d("LEVEL", "None");
                        binding.noNetworkView.setVisibility(View.VISIBLE);
                    }

                }
                // GPRS, EDGE, EVDO_0 and EVDO_A subtypes still try a reload; UNKNOWN only hides
                // the view, and any other subtype, CDMA included, shows it.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                    if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        Log.d("LEVEL", "Bandwidth between 100 kbps and below");
                        reloadTracks();
                        binding.noNetworkView.setVisibility(View.GONE);
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                        binding.noNetworkView.setVisibility(View.GONE);
                        reloadTracks();
                        Log.d("LEVEL", "Bandwidth between 50-100 kbps");
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                        reloadTracks();
                        binding.noNetworkView.setVisibility(View.GONE);
                        Log.d("LEVEL", "Bandwidth between 400-1000 kbps");
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                        reloadTracks();
                        binding.noNetworkView.setVisibility(View.GONE);
                        Log.d("LEVEL", "Bandwidth between 600-1400 kbps");
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        binding.noNetworkView.setVisibility(View.GONE);
                        Log.d("LEVEL", "Bandwidth between 600-1400 kbps");
                    } else {
                        if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                            Log.d("LEVEL", "Bandwidth between low");
                        }
                        binding.noNetworkView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // This runs after any reload started above, so the list is emptied and the no-network
            // view shown at once. A reload that later succeeds with a non-empty livetrack refills
            // the list and hides the view again.
            if (tracks != null)
                tracks.clear();
            // The list was emptied in place without re-setting the adapter, so the adapter must be
            // told explicitly.
            trackAdapter.notifyDataSetChanged();
            binding.saveButton.setVisibility(View.GONE);
            binding.noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the shared list before fetching, so it holds no stale rows even if the fetch fails
     * or returns an empty livetrack.
     */
    public void reloadTracks() {
        if (tracks == null)
            Log.d("live", " gps mobile data is connected " + mobileDataOn);
        else
            tracks.clear();
        loadVehicleSettings();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver created in the matching onResume. The two calls must stay
        // paired, since Android throws when unregistering a receiver that is not registered.
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A new filter and receiver are built on every resume, so the field always holds the
        // receiver that onPause must unregister.
        logoutFilter = new IntentFilter("android.intent.action.Logout");
        // On the "android.intent.action.Logout" broadcast, logs the user out and closes this
        // screen.
        logoutReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("MahindraXUV300", "receiver for logout ");
                AppUtils.getInstance(LiveTrackSettingActivity.this).logout();
                LiveTrackSettingActivity.this.finish();

            }

        };
        AppUtils.registerAppReceiver(this, logoutReceiver, logoutFilter);
        typeCode.equals("2");

        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // When the "isToggle" preference is true, Back shows the discard dialog instead of
        // leaving, and the dialog's buttons decide what happens next.
        if (AppUtils.getInstance(this).prefs.getBoolean("isToggle", false)) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.coustomalertdialog);
            TextView txthead = dialog.findViewById(R.id.alertheader);
            txthead.setText("Discard changes?");
            txthead.setTypeface(txthead.getTypeface(), Typeface.ITALIC);
            txthead.setTextSize(19);

            Window window = dialog.getWindow();
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            Button btnOk = dialog.findViewById(R.id.ok);
            btnOk.setVisibility(View.VISIBLE);
            Button btnCancel = dialog.findViewById(R.id.cancel);
            btnCancel.setVisibility(View.VISIBLE);


            Log.i("MahindraXUV300", " isClick isCalling " + isCalling);
            Log.i("MahindraXUV300", " isClick " + isCalling);
            Log.i("MahindraXUV300", " isClick inside isSave" + isSaved);
            // OK goes to DiscardConfirmListener and Cancel to TermsDeclineListener, each given
            // this local dialog; the dialog field created in onCreate is not the one shown.
            btnOk.setOnClickListener(new DiscardConfirmListener(LiveTrackSettingActivity.this, dialog));
            btnCancel.setOnClickListener(new TermsDeclineListener(LiveTrackSettingActivity.this, dialog));
            dialog.show();
        } else {
            // Clears the flag before leaving so no pending-edit state carries over; onCreate
            // clears it as well.
            AppUtils appUtils = AppUtils.getInstance(this);
            appUtils.editor.putBoolean("isToggle", false);
            appUtils.editor.commit();
            super.onBackPressed();

        }
    }
}
