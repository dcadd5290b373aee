/*
 * Shows the vehicle's alert list fetched from the server, with a header and footer that move to
 * the app's other screens. onCreate sends users who are not logged in to login; otherwise it
 * registers with ConnectivityMonitor, loads alerts if a network is available, and routes every
 * footer and header tap to onClick. loadAlerts enqueues a Retrofit call whose callback refills the
 * shared alerts list, builds a new AlertAdapter and switches between the offline, empty and list
 * views. onNetworkStateChanged reloads on reconnect and otherwise shows the offline layout.
 * onResume registers a receiver that reloads or logs out on broadcast, and onPause unregisters it.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import common.network.ConnectivityMonitor;
import common.network.LoadingListener;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.databinding.ActivityNotificationBinding;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import core.vehicle.app.main.screen.adapter.AlertAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.model.NotificationAlerts;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoadingListener so ConnectivityMonitor can report network changes, and
 * View.OnClickListener so one onClick handles every footer and header icon.
 */
public class NotificationAlertActivity extends BaseActivity implements LoadingListener, View.OnClickListener {
    public static final int INITIAL_STATE = 0;
    /**
     * Data-binding object for activity_notification; its offline layout, empty text and alerts
     * RecyclerView are the views switched on and off throughout the class.
     */
    public ActivityNotificationBinding binding;
    /**
     * Shared monitor instance, assigned in onCreate only for logged-in users, with this activity
     * added as a listener.
     */
    public ConnectivityMonitor serviceManager;
    /**
     * Stays null until a load returns at least one alert; onResume checks this to reload only
     * after a list has been shown once.
     */
    public AlertAdapter alertAdapter;
    /**
     * A new receiver is built on each onResume and unregistered in onPause, so each resume/pause
     * cycle has its own registration.
     */
    public BroadcastReceiver networkReceiver;
    public IntentFilter intentFilter;
    public Context context;
    public Dialog dialog;
    public LinearLayout loadingLayout;
    /**
     * Backing list handed to AlertAdapter; it is cleared and refilled in place on each non-empty
     * response, so the adapter always gets this same list object.
     */
    public List<NotificationAlerts.alerts> alerts = new ArrayList<>();
    public ImageView backButton;
    public ImageView vehicleNameView;
    // Footer and SOS icons
    public ImageView sosIcon, footerVehicleInfo, footerClimateControl, footerHome, footerShareLocation,
            footerEcoSense, footerSearch, footerAudioControl;
    public String lastState = "";

    /**
     * Called by ConnectivityMonitor. When connected it shows the list and reloads alerts; when
     * not, it inspects the active network to set the offline layout by Wi-Fi signal level or
     * mobile subtype before hiding the list.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if (isConnected) {
            binding.offlineLayout.setVisibility(View.GONE);
            binding.alertsList.setVisibility(View.VISIBLE);
            loadAlerts();
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            boolean isMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            binding.offlineLayout.setVisibility(View.VISIBLE);

            // activeNetwork is null when there is no default network; then only the offline layout
            // is shown and the list is hidden at the end.
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // calculateSignalLevel sorts the RSSI into 5 buckets numbered 0 to 4; for
                    // example level 4 hides the offline layout.
                    int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
                    // Level 0 keeps the offline layout and hides the list; levels 2 and 4 hide the
                    // offline layout; levels 1 and 3 only log, leaving it visible as set above.
                    if (level == 0) {
                        Log.d("LEVEL", "None");
                        binding.offlineLayout.setVisibility(View.VISIBLE);
                        binding.alertsList.setVisibility(View.GONE);
                    } else if (level == 1) {
                        Log.d("LEVEL", "None");
                    } else if (level == 2) {
                        Log.d("LEVEL", "Poor");
                        binding.offlineLayout.setVisibility(View.GONE);
                        binding.alertsList.setVisibility(View.VISIBLE);
                    } else if (level == 3) {
                        Log.d("LEVEL", "Moderate");
                    } else if (level == 4) {
                        Log.d("LEVEL", "Good");
                        binding.offlineLayout.setVisibility(View.GONE);
                    } else if (level == 5) {
                        Log.d("LEVEL", "Excellent");
                    }

                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes GPRS, EDGE, EVDO_0, EVDO_A and UNKNOWN hide the offline layout;
                    // every other subtype keeps it visible and hides the list, with CDMA also
                    // logged.
                    if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        Log.d("LEVEL", "Bandwidth between 100 kbps and below");
                        binding.offlineLayout.setVisibility(View.GONE);
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                        binding.offlineLayout.setVisibility(View.GONE);
                        Log.d("LEVEL", "Bandwidth between 50-100 kbps");
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                        binding.offlineLayout.setVisibility(View.GONE);
                        Log.d("LEVEL", "Bandwidth between 400-1000 kbps");
                    } else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                            activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        binding.offlineLayout.setVisibility(View.GONE);
                        Log.d("LEVEL", "Bandwidth between 600-1400 kbps");
                    } else {
                        if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                            Log.d("LEVEL", "Bandwidth between low");
                        }
                        binding.offlineLayout.setVisibility(View.VISIBLE);
                        binding.alertsList.setVisibility(View.GONE);
                    }
                }
            }
            // Runs after all the branches above, so on disconnect the list always ends hidden,
            // even where a branch made it visible, as Wi-Fi level 2 does.
            binding.alertsList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Most navigation cases finish this activity, start the slide animation
     * on the tapped view and open the target screen; audio and climate first need
     * AppUtils.isConnected(), otherwise a bluetooth-disconnected toast is shown.
     */
    @Override
    public void onClick(View view) {
        AppUtils.preventTwoClick(view);
        switch (view.getId()) {
            case R.id.footer_audio_control:
                if (AppUtils.isConnected()) {
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(NotificationAlertActivity.this, R.anim.slidew));
                    Intent i = new Intent(this, AudioControlNewUI.class);
                    startActivity(i);
                } else {
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    // Climate control opens only for the climate or eco-sense variants, and not
                    // while the stored "Accessmode" preference is "1" (default "0"); both refusals
                    // show a toast and return without finishing.
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                        if ("1".equalsIgnoreCase(AppUtils.getPreference(NotificationAlertActivity.this, "Accessmode", "0"))) {
                            ToastHelper.show(this, getResources().getString(R.string.accessorymode));
                            return;
                        }
                    } else {
                        ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                        return;
                    }
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(NotificationAlertActivity.this, R.anim.slidew));
                    Intent i = new Intent(this, ClimateControlNewUI.class);
                    startActivity(i);
                } else {
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_eco_sense:
                // Eco sense is refused for the base variant. With terms accepted it opens
                // GreenHomeActivity with history_filter false or waits on the loading layout;
                // without them a terms dialog is built with accept and decline handlers.
                if (!AppState.isBaseVariant()) {
                    if (AppUtils.isTermsAccepted(context)) {
                        // The green home screen needs at least one trip and at least one score.
                        // Otherwise the loading layout is shown and LoadingTimeoutRunnable runs after
                        // 7000 ms (7 s).
                        if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                            Intent greenHomeIntent = new Intent(this, GreenHomeActivity.class);
                            greenHomeIntent.putExtra("history_filter", false);
                            startActivity(greenHomeIntent);
                        } else {
                            loadingLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new LoadingTimeoutRunnable(this), 7000);
                        }
                    } else {
                        Dialog updateDialog = new Dialog(this);
                        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        updateDialog.setContentView(R.layout.dialog_terms_green_drive);
                        Button yesBtn = (Button) updateDialog.findViewById(R.id.btn_uninstall_yes);

                        Button noBtn = (Button) updateDialog.findViewById(R.id.btn_uninstall_no);

                        TextView termsLink = (TextView) updateDialog.findViewById(R.id.text_terms_link);
                        // The terms link is hidden, though a click listener is still attached to
                        // it below.
                        termsLink.setVisibility(View.GONE);
                        // Size and gravity are set after setContentView, so the transparent dialog
                        // wraps its content and sits centred.
                        updateDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        updateDialog.getWindow().setGravity(Gravity.CENTER);
                        termsLink.setOnClickListener(new TermsLinkListener(this));

                        yesBtn.setOnClickListener(new TermsAcceptListener(this, updateDialog));

                        noBtn.setOnClickListener(new TermsDeclineListener(this, updateDialog));

                        updateDialog.show();
                    }
                } else {
                    ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                }
                break;

            // Share location, vehicle info and search make no connection check; they always finish
            // and navigate.
            case R.id.footer_share_location:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(NotificationAlertActivity.this, R.anim.slidew));
                Intent shareIntent = new Intent(this, CarFinderNew.class);
                startActivity(shareIntent);
                break;

            case R.id.footer_vehicle_info:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(NotificationAlertActivity.this, R.anim.slidew));
                Intent vehicleIntent = new Intent(this, VehicleInformation.class);
                startActivity(vehicleIntent);
                break;

            // The home icon, back arrow and vehicle name all take the same path to HomeActivity.
            case R.id.footer_home:
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                navigateHome(view);
                break;

            case R.id.footer_search:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(NotificationAlertActivity.this, R.anim.slidew));
                Intent exploreIntent = new Intent(this, ExploreMahindra.class);
                startActivity(exploreIntent);
                break;
        }
    }

    /**
     * Binds the layout and finds the footer and header views before the login check, so those
     * fields are set even when the activity finishes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notification);

        context = this;

        // setting footer layout items
        footerAudioControl = findViewById(R.id.footer_audio_control);
        footerClimateControl = findViewById(R.id.footer_climate_control);
        footerEcoSense = findViewById(R.id.footer_eco_sense);
        footerShareLocation = findViewById(R.id.footer_share_location);
        footerVehicleInfo = findViewById(R.id.footer_vehicle_info);
        footerHome = findViewById(R.id.footer_home);
        footerSearch = findViewById(R.id.footer_search);

        backButton = findViewById(R.id.header_back_btn);
        vehicleNameView = findViewById(R.id.header_vehicle_name);

        // Users who are not logged in go to LoginActivity in a new task and this activity
        // finishes; none of the setup below runs, so the monitor, loadingLayout and the click
        // listeners stay unset on that path.
        if (!AppController.getInstance().getLoggedInBoolean("login")) {
            startActivity(new Intent(this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else {
            // The monitor is set up with this activity before its instance is read and given this
            // activity as a listener.
            ConnectivityMonitor.init(this);
            serviceManager = ConnectivityMonitor.getInstance();
            serviceManager.addListener(this);

            // Loads at once only if a network is available; otherwise the offline layout replaces
            // the list until onNetworkStateChanged reports a connection.
            if (AppUtils.isNetworkAvailable(context)) {
                loadAlerts();
            } else {
                binding.offlineLayout.setVisibility(View.VISIBLE);
                binding.alertsList.setVisibility(View.GONE);
            }
            // A throwaway vertical LinearLayoutManager only supplies the orientation for the
            // divider; the list's own layout manager is set in loadAlerts.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(binding.alertsList.getContext(),
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false).getOrientation());
            dividerItemDecoration.setDrawable(getDrawable(R.drawable.horizontal_divider));
            binding.alertsList.addItemDecoration(dividerItemDecoration);

            footerAudioControl.setOnClickListener(this);
            footerHome.setOnClickListener(this);
            footerEcoSense.setOnClickListener(this);
            footerShareLocation.setOnClickListener(this);
            footerVehicleInfo.setOnClickListener(this);
            footerSearch.setOnClickListener(this);
            backButton.setOnClickListener(this);
            vehicleNameView.setOnClickListener(this);
            footerClimateControl.setOnClickListener(this);

            sosIcon = findViewById(R.id.header_sos_icon);

            dialog = new Dialog(this);
            // A long press and a tap on the SOS icon get separate handlers, each given this
            // activity.
            sosIcon.setOnLongClickListener(new SosLongClickListener(this));

            sosIcon.setOnClickListener(new SosClickListener(this));

            dialog = new Dialog(this);
            // The layout that the eco-sense click shows while trip data is missing.
            loadingLayout = findViewById(R.id.layoutLoading);

            // Called last, after all footer views are found, because it sets their visibility.
            updateFooterVisibility();
        }
    }

    /**
     * Registers the broadcast receiver each time the activity comes to the front, and reloads
     * alerts if a list was shown before.
     */
    @Override
    public void onResume() {

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ALERT300");
        intentFilter.addAction("android.intent.action.Logout");

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ALERT300 reloads alerts when a network is available; Logout logs out through
                // AppUtils and closes this screen. The filter holds only these two actions.
                if (intent.getAction().equals("android.intent.action.ALERT300")) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        loadAlerts();
                    }
                } else if (intent.getAction().equals("android.intent.action.Logout")) {
                    AppUtils.getInstance(NotificationAlertActivity.this).logout();
                    finish();
                }
                Log.i("MahindraXUV300", "receiver");
            }
        };

        AppUtils.registerAppReceiver(this, networkReceiver, intentFilter);


        // alertAdapter is still null on the first resume after onCreate, since that load has not
        // yet returned alerts, so alerts are not requested twice at startup.
        if (alertAdapter != null) {
            Log.i("MahindraXUV300", " getNotification of vehicle alerts onresume 1");
            if (AppUtils.isNetworkAvailable(context)) {
                loadAlerts();
            }
        }
        if (lastState.equals("2")) {

        }
        super.onResume();
    }

    /**
     * Move to Home Activity.
     *
     * @param view - View.
     */
    private void navigateHome(View view) {
        finish();
        view.startAnimation(AnimationUtils.loadAnimation(NotificationAlertActivity.this, R.anim.slidew));
        Intent exampleIntent = new Intent(this, HomeActivity.class);
        startActivity(exampleIntent);
    }

    @Override
    public void updateFooterVisibility() {
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimateControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerAudioControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerSearch.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerEcoSense.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress indicator and enqueues getallAlerts; Retrofit delivers the callback on the
     * Android main thread, so views are changed directly inside it.
     */
    public void loadAlerts() {
        ConnectivityUtils.showProgress(this);
        AppUtils.getApiService().getallAlerts().enqueue(new Callback<NotificationAlerts>() {
            @Override
            public void onResponse(Call<NotificationAlerts> call, Response<NotificationAlerts> response) {
                ConnectivityUtils.hideProgress(NotificationAlertActivity.this);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Success "1" with alerts refreshes the list; "1" with an empty list shows
                        // the empty text; a null list changes nothing; "-1" logs the user out; any
                        // other value is ignored.
                        if (response.body().getSuccess().equals("1")) {
                            if (response.body().alerts != null) {
                                if (response.body().alerts.size() > 0) {
                                    // Cleared, then refilled in place: a response of 3 alerts
                                    // replaces a previous 5 with exactly those 3.
                                    alerts.clear();
                                    alerts.addAll(response.body().alerts);

                                    // The offline layout is hidden through a background task that
                                    // posts back to the UI thread, so the hide happens after this
                                    // callback returns rather than at once.
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    binding.offlineLayout.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                    binding.emptyText.setVisibility(View.GONE);
                                    binding.alertsList.setVisibility(View.VISIBLE);
                                    // A new adapter with an empty ItemListener is built on each
                                    // load, and setLayoutManager follows setAdapter each time.
                                    alertAdapter = new AlertAdapter(binding.alertsList.getContext(), alerts, new AlertAdapter.ItemListener() {
                                    });
                                    alertAdapter.notifyDataSetChanged();
                                    binding.alertsList.setAdapter(alertAdapter);

                                    binding.alertsList.setHasFixedSize(true);
                                    binding.alertsList.setLayoutManager(new LinearLayoutManager(NotificationAlertActivity.this));
                                } else {
                                    binding.emptyText.setVisibility(View.VISIBLE);
                                    binding.alertsList.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (response.body().getSuccess().equals("-1")) {
                                AppUtils.getInstance(NotificationAlertActivity.this).logout();
                            }
                        }
                    } else {
                        // A null body and a non-2xx response both show the try-later toast;
                        // progress was already hidden above.
                        ToastHelper.show(NotificationAlertActivity.this, getString(R.string.lbl_try_later));
                    }
                } else {
                    ToastHelper.show(NotificationAlertActivity.this, getString(R.string.lbl_try_later));
                }
            }

            @Override
            public void onFailure(Call<NotificationAlerts> call, Throwable t) {
                Log.i("failure ", "" + t.getMessage());
                ToastHelper.show(NotificationAlertActivity.this, getString(R.string.lbl_try_later));
                ConnectivityUtils.hideProgress(NotificationAlertActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_places:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("addfence", 1);
                startActivity(intent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        // Unregisters the receiver created in the matching onResume, before the superclass pause
        // runs.
        unregisterReceiver(networkReceiver);
        super.onPause();
    }
}
