/*
 * Shows the car's live position on a map and keeps it current by polling a REST endpoint. After a
 * login check in onCreate, the map loads asynchronously; onMapReady, a successful last-location
 * lookup and a connectivity-restored callback each call startTracking. startTracking fetches once
 * and schedules a 10-second poll on the shared Handler. Each fetchLiveTrack response first checks
 * that the saved mobile number may still track, closing the screen if not, then moves the marker
 * and camera and saves the position to preferences. The stopped flag and handler callbacks are
 * shared by the poll loop, back navigation, lifecycle methods and that permission check.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import app.main.common.core.ui.actions.PermissionRationaleListener;
import app.main.common.core.ui.actions.LocationSettingsSuccessListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.databinding.ActivityLivetrackBinding;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.data.DatabaseHelper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.android.material.snackbar.Snackbar;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.model.LiveTrack;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import common.network.ConnectivityMonitor;
import common.network.LoadingListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the map callback, the click handler for the header and footer icons and the connectivity
 * listener, so all three flows work on this instance's shared fields.
 */
public class LiveTrackingActivity extends BaseActivity
        implements OnMapReadyCallback, View.OnClickListener, LoadingListener {

    public static final int DEFAULT_CODE = 0;
    /**
     * Created while the activity is constructed on the main thread, so pollTask runs there and can
     * touch the map and views directly.
     */
    public Handler handler = new Handler();
    /**
     * Set true by back press, onDestroy, a failed tracking-permission check and a "-1" session
     * response. fetchLiveTrack returns at once and pollTask stops re-posting while it is true, and
     * onPause sets it back to false.
     */
    public boolean stopped = false;
    /**
     * Used only to build the marker the first time a position arrives; later updates move
     * currLocationMarker instead.
     */
    public MarkerOptions markerOptions = new MarkerOptions();
    public GoogleMap googleMap;
    public ActivityLivetrackBinding binding;
    public ConnectivityMonitor connectivityMonitor;
    /**
     * Replaced with the parsed livetrack list on each successful response that carries one.
     */
    public List<Track> tracks;
    /**
     * Stays empty in the shown code; onCreate reads the role into a local variable of the same
     * name instead.
     */
    public String role = "";
    /**
     * Null until the first non-zero server position. It is set in the same callback that first
     * stores a non-zero last_lat/last_lng, which the follow button relies on before calling
     * setPosition.
     */
    public Marker currLocationMarker;
    /**
     * Recreated and registered in onResume and unregistered in onPause, so the logout broadcast
     * only reaches this screen while it is in the foreground.
     */
    public BroadcastReceiver logoutReceiver;
    public IntentFilter intentFilter;
    public Context context;
    public ImageView foot_audio, foot_home, foot_ecosense, foot_share_loc, foot_search,
            foot_veh_info, foot_climate, header_back, header_veh_name;
    /**
     * When true, the next position update recentres at zoom_level and clears the flag; the follow
     * button and onPause set it back to true.
     */
    public boolean followcar = true;
    /**
     * Latest server coordinates, with 0.0 meaning no position yet. A 0.0 in either one stops the
     * follow button and onPause from recentring.
     */
    public double last_lat = 0.0, last_lng = 0.0;
    /**
     * Zoom used each time the camera recentres on the car; the plain per-poll pan keeps whatever
     * zoom the user chose.
     */
    public float zoom_level = 17.0f;
    /**
     * Holds the same formatted text that is shown in statusTimeText.
     */
    public String driver_status_time = "";
    /**
     * True from onResume until the next position update recentres the camera, or until onPause
     * clears it.
     */
    public boolean resume = false;


    /**
     * Sends the user to LoginActivity and finishes when the login flag is false. Otherwise it
     * wires every listener, starts connectivity monitoring, requests the map and, for some roles,
     * asks for location settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding gives typed access to followButton, statusTimeText and speedText, which the
        // fetch callback updates.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_livetrack);

        context = this;

        // The header and footer views are looked up before the login check. They get listeners
        // only in the logged-in branch.
        foot_audio = findViewById(R.id.footer_audio_control);
        foot_climate = findViewById(R.id.footer_climate_control);
        foot_ecosense = findViewById(R.id.footer_eco_sense);
        foot_share_loc = findViewById(R.id.footer_share_location);
        foot_veh_info = findViewById(R.id.footer_vehicle_info);
        foot_home = findViewById(R.id.footer_home);
        foot_search = findViewById(R.id.footer_search);
        header_back = findViewById(R.id.header_back_btn);
        header_veh_name = findViewById(R.id.header_vehicle_name);

        AppController appController = AppController.getInstance();
        if (!appController.getLoggedInBoolean("login")) {
            // finish() removes this screen, so pressing back on the login screen does not return
            // here.
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        } else {
            foot_audio.setOnClickListener(this);
            foot_home.setOnClickListener(this);
            foot_ecosense.setOnClickListener(this);
            foot_share_loc.setOnClickListener(this);
            foot_veh_info.setOnClickListener(this);
            foot_search.setOnClickListener(this);
            header_back.setOnClickListener(this);
            header_veh_name.setOnClickListener(this);
            foot_climate.setOnClickListener(this);

            // This activity is passed in as a LoadingListener, and its onNetworkStateChanged(boolean)
            // starts tracking on true.
            ConnectivityMonitor.init(this);
            // Once registered, onNetworkStateChanged can call startTracking before the map is
            // ready; startTracking returns early while googleMap is null.
            connectivityMonitor = ConnectivityMonitor.getInstance();
            connectivityMonitor.addListener(this);

            // Fused location provider client for the last known location
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map))
                    .getMapAsync(this);

            // Turns following back on. When the map is ready and a non-zero position is known, it
            // snaps the marker and camera to it at zoom_level and fetches at once instead of
            // waiting up to 10 s for the next poll.
            binding.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(LiveTrackingActivity.this, R.anim.fade_out));
                    followcar = true;
                    if (googleMap != null && last_lat != 0.0 && last_lng != 0.0) {
                        currLocationMarker.setPosition(new LatLng(last_lat, last_lng));

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(last_lat, last_lng), zoom_level));

                        fetchLiveTrack();
                    }
                }
            });

            String alert_track;
            alert_track = AppUtils.getInstance(this).prefs.getString("tracksec", "");

            Log.i("CarConnectApp", " onCreate ");

            // This local shadows the role field, which onCreate leaves unchanged.
            String role = AppUtils.getInstance(this).prefs.getString("roleid", "");

            // Location settings check for a user, or for an admin when the geo service is on
            if (role.equals("1") || (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED && AppState.connected)) {
                // The GoogleApiClient is built only to run the SettingsApi check below.
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addApi(LocationServices.API);
                GoogleApiClient mGoogleApiClient = builder.build();
                mGoogleApiClient.connect();
                // High accuracy, a 10 000 ms interval and a 5 000 ms fastest interval describe the
                // request whose settings are checked; this class requests no location updates with
                // it.
                LocationRequest mLocationRequest = new LocationRequest();

                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(10 * 1000);

                mLocationRequest.setFastestInterval(5 * 1000);

                LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
                settingsBuilder.addLocationRequest(mLocationRequest);
                settingsBuilder.setAlwaysShow(true);
                LocationSettingsRequest locationSettingsRequest = settingsBuilder.build();
                // LocationSettingsSuccessListener receives the settings result, with this activity
                // passed in.
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, locationSettingsRequest).setResultCallback(new LocationSettingsSuccessListener(this));
            }

            // A view holds one click listener, so the SosClickListener set two lines below
            // replaces this one; the long-click listener handles the long press separately.
            headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
            headerSosIcon.setOnClickListener(this);

            dialog = new Dialog(this);
            headerSosIcon.setOnLongClickListener(new SosLongClickListener(this));
            headerSosIcon.setOnClickListener(new SosClickListener(this));

            dialog = new Dialog(this);

            // Shown by the eco-sense branch of onClick while trip or history data is still
            // missing.
            loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
            // Runs last, after every footer view has been looked up.
            updateFooterVisibility();

        }
    }


    public LinearLayout loadingLayout;
    public ImageView headerSosIcon;
    public Dialog dialog;

    public FusedLocationProviderClient mFusedLocationClient;
    /**
     * The currently scheduled poll Runnable. startTracking removes the old one before making a new
     * one, so repeated calls do not stack several pollers on the handler.
     */
    public Runnable pollTask;
    public Runnable pendingTask;
    /**
     * The device's last known location. It centres the camera at zoom 14 when the server sends no
     * usable car position.
     */
    public Location mLastLocation;


    /**
     * Entry point from onMapReady, onNetworkStateChanged and fetchLastLocation. It needs the map
     * and at least one location permission, then resets the camera, fetches once if an apikey is
     * stored and (re)starts the 10 s poll.
     */
    public void startTracking() {
        if (googleMap == null) {
            return;
        }

        // Returns only when both fine and coarse are denied; either permission alone is enough to
        // go on.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LatLngBounds mBounds = new LatLngBounds(new LatLng(23.63936, 68.14712),
                new LatLng(28.20453, 97.34466));
        // The camera update for the bounds is created but not applied
        CameraUpdateFactory.newLatLngBounds(mBounds, 10);

        // Starts from a wide view at zoom 4; the first position response then recentres at
        // zoom_level because currLocationMarker is still null.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.644800, 77.216721), 4));


        // Without a network only a toast shows and no poll is scheduled;
        // onNetworkStateChanged(true) calls this method again later.
        if (AppUtils.isNetworkAvailable(context)) {
            // key is read once and captured as final, so an apikey stored after this call is not
            // seen by the running poll until startTracking runs again.
            final String key;
            key = AppUtils.getInstance(this).prefs.getString("apikey", "");
            if (!key.equals("")) {
                fetchLiveTrack();
            }
            // Polls the live track every 10 seconds until stopped
            handler.removeCallbacks(pollTask);
            // Re-posts itself every 10 000 ms while key is non-empty and stopped is false. Once
            // either check fails it stops re-posting, and the loop stays ended until startTracking
            // builds a new one.
            pollTask = new Runnable() {
                @Override
                public void run() {
                    Log.i("CarConnectApp", "  mStopHandler " + stopped);
                    if (!key.equals("") && !stopped) {
                        fetchLiveTrack();
                        handler.postDelayed(pollTask, 10000L);
                    } else {
                        handler.removeCallbacks(pollTask);
                    }
                }
            };
            // The first poll runs 10 s after the immediate fetch above, so requests are started
            // about 10 s apart.
            handler.postDelayed(pollTask, 10000L);
        } else {
            ToastHelper.show(this, getString(R.string.lbl_no_connection));
        }

    }

    @Override
    public void onNetworkStateChanged(boolean status) {
        if (status) {
            startTracking();
        } else {
            ToastHelper.show(this, "No Internet");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Hides the map toolbar that would otherwise appear when the marker is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        startTracking();
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
            }
        });

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(pollTask);
        stopped = true;
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        AppUtils.preventTwoClick(v);
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        switch (v.getId()) {
            case R.id.header_vehicle_name:
            case R.id.header_back_btn:
                navigateHome(v);
                break;
            case R.id.footer_share_location:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(LiveTrackingActivity.this, CarFinderNew.class));
                break;
            case R.id.footer_eco_sense:
                // Eco-sense is refused on the base variant. Otherwise the user must first accept
                // the terms and then needs stored trip and history data.
                if (!AppState.isBaseVariant()) {


                    if (!AppUtils.isTermsAccepted(context)) {
                        // This local dialog shadows the dialog field; the accept and decline
                        // listeners receive this instance, not the field.
                        final Dialog dialog = new Dialog(LiveTrackingActivity.this);
                        Button btncancel;
                        Button btnokay;
                        TextView terms_link;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_terms_green_drive);
                        btnokay = (Button) dialog.findViewById(R.id.btn_uninstall_yes);
                        btncancel = (Button) dialog.findViewById(R.id.btn_uninstall_no);
                        terms_link = (TextView) dialog.findViewById(R.id.text_terms_link);
                        terms_link.setVisibility(View.GONE);

                        // Wrap-content size and centre gravity are set after setContentView, so
                        // the window keeps the dialog layout's own size.
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setGravity(Gravity.CENTER);

                        terms_link.setOnClickListener(new TermsLinkListener(this));
                        btnokay.setOnClickListener(new TermsAcceptListener(this, dialog));
                        btncancel.setOnClickListener(new TermsDeclineListener(this, dialog));
                        dialog.show();
                    } else {

                        // The eco screen needs at least one trip and one summary. Otherwise the
                        // loading layout shows, and LoadingTimeoutRunnable runs after 7000 ms (7 s).
                        if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0)
                        {
                            Intent intent = new Intent(LiveTrackingActivity.this, GreenHomeActivity.class);
                            intent.putExtra("history_filter", false);
                            startActivity(intent);
                        }
                        else {
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.postDelayed(new LoadingTimeoutRunnable(this), 7000);
                        }

                    }
                } else {
                    Resources resources = getResources();
                    ToastHelper.show(this, resources.getString(R.string.featurenotavailabe));
                }

                break;
            case R.id.footer_audio_control:
                // Audio control needs AppUtils.isConnected(); otherwise the Bluetooth-disconnected
                // toast shows and this screen stays open.
                if (AppUtils.isConnected()) {
                    finish();
                    v.startAnimation(AnimationUtils.loadAnimation(LiveTrackingActivity.this, R.anim.slidew));
                    startActivity(new Intent(LiveTrackingActivity.this, AudioControlNewUI.class));
                } else {
                    ToastHelper.show(LiveTrackingActivity.this, getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.footer_vehicle_info:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(LiveTrackingActivity.this, R.anim.slidew));
                startActivity(new Intent(LiveTrackingActivity.this, VehicleInformation.class));
                break;
            case R.id.footer_home:
                navigateHome(v);
                break;
            case R.id.footer_search:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(LiveTrackingActivity.this, R.anim.slidew));
                startActivity(new Intent(LiveTrackingActivity.this, ExploreMahindra.class));
                break;
            // Three gates in order: connected, then a climate or eco-sense variant, then
            // Accessmode not "1". For example, a connected climate variant with Accessmode "1"
            // gets the accessory-mode toast and stays here.
            case R.id.footer_climate_control: {
                if (AppUtils.isConnected()) {
                    if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()) {
                        Resources resources = LiveTrackingActivity.this.getResources();
                        String messageString = resources.getString(R.string.featurenotavailabe);
                        ToastHelper.show(LiveTrackingActivity.this, messageString);
                    } else {

                        // Accessmode defaults to "0" when unset, which allows navigation; the
                        // comparison ignores case.
                        if (!"1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                            finish();
                            v.startAnimation(AnimationUtils.loadAnimation(LiveTrackingActivity.this, R.anim.slidew));
                            startActivity(new Intent(LiveTrackingActivity.this, ClimateControlNewUI.class));
                        } else {
                            Resources resources = getResources();
                            String messageString = resources.getString(R.string.accessorymode);
                            ToastHelper.show(this, messageString);
                        }
                    }
                } else {
                    ToastHelper.show(this, this.getString(R.string.bluetoothdisconnected));
                }
                break;
            }
            case R.id.info:
                AppUtils.showInfo(this);
                break;
        }
    }


    @Override
    public void updateFooterVisibility() {
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            foot_ecosense.setVisibility(View.GONE);
            foot_climate.setVisibility(View.GONE);
            foot_search.setVisibility(View.VISIBLE);
            foot_audio.setVisibility(View.VISIBLE);
            foot_home.setVisibility(View.VISIBLE);
            foot_share_loc.setVisibility(View.VISIBLE);
            foot_veh_info.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            foot_ecosense.setVisibility(View.GONE);
            foot_audio.setVisibility(View.GONE);
            foot_home.setVisibility(View.VISIBLE);
            foot_share_loc.setVisibility(View.VISIBLE);
            foot_search.setVisibility(View.VISIBLE);
            foot_climate.setVisibility(View.VISIBLE);
            foot_veh_info.setVisibility(View.VISIBLE);

        } else if (AppState.isEcoSenseVariant()) {
            foot_audio.setVisibility(View.GONE);
            foot_search.setVisibility(View.GONE);
            foot_veh_info.setVisibility(View.VISIBLE);
            foot_climate.setVisibility(View.VISIBLE);
            foot_home.setVisibility(View.VISIBLE);
            foot_share_loc.setVisibility(View.VISIBLE);
            foot_ecosense.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {

        handler.removeCallbacks(pollTask);
        stopped = true;
        Log.i("CarConnectApp", " ondestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resume = false;
        stopped = false;
        if (googleMap != null && last_lat != 0.0 && last_lng != 0.0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(last_lat, last_lng), zoom_level));
        }


        Log.i("CarConnectApp", " onpause");
        followcar = true;
        // Pairs with the registration in onResume, which creates a fresh receiver each time.
        unregisterReceiver(logoutReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {
        resume = true;
        Log.i("CarConnectApp", " onresume");
        intentFilter = new IntentFilter("android.intent.action.Logout");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                Log.i("CarConnectApp", "receiver for logout ");
                AppUtils.getInstance(LiveTrackingActivity.this).logout(); // Logout
                finish();
            }
        };
        AppUtils.registerAppReceiver(this, logoutReceiver, intentFilter);

        // The result of this check is not used
        role.equals("2");

        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ConnectivityUtils.hideProgress(this);
                showSnackbar(R.string.permission_rationale, android.R.string.ok,
                        new PermissionRationaleListener(this));
            } else {
                // Request code 34 is matched in onRequestPermissionsResult, which calls
                // fetchLastLocation on a grant.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION}, 34);
            }
        } else {
            fetchLastLocation();
        }
    }

    /**
     * Asks the fused provider for its cached last location. The listener is tied to this activity,
     * so it is removed when the activity stops and never runs after that.
     */
    public final void fetchLastLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnCompleteListener(this,
                new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // Tracking starts here only when the task is successful and its result is
                        // non-null. Otherwise only the log line runs, and tracking waits for
                        // another trigger.
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            startTracking();
                        } else {
                            Log.d("CarConnectApp", "getLastLocation:exception " + task.getException());
                        }

                    }

                });
    }

    /**
     * Shared by the back, vehicle-name and home buttons: it finishes this screen, then opens
     * HomeActivity.
     */
    private void navigateHome(View v) {
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(LiveTrackingActivity.this, R.anim.slidew));
        startActivity(new Intent(LiveTrackingActivity.this, HomeActivity.class));
    }

    /**
     * Sends one request per call through Retrofit, whose callbacks run on the main thread on
     * Android. Success "1" runs the permission check and then the map update, "-1" logs out, and
     * any other value centres on the device location. A response that is not successful does
     * nothing.
     */
    public void fetchLiveTrack() {
        if (stopped) {
            return;
        }
        ApiInterface apiService = AppUtils.getApiService();
        Call<LiveTrack> call = apiService.getlivetrack();
        call.enqueue(new Callback<LiveTrack>() {
            @Override
            public void onResponse(Call<LiveTrack> call, Response<LiveTrack> response) {
                if (response.isSuccessful()) {

                    if (response.body().getSuccess().equals("1")) {

                        // The permission check is skipped when the saved userid is "0". Otherwise
                        // alert_track is reset to false before the scan, so a list with no
                        // matching entry counts as not allowed.
                        if (!AppUtils.getInstance(LiveTrackingActivity.this).prefs.getString("userid", "").equals("0")) {
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.putBoolean("alert_track", false);
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.commit();
                            if (response.body().geo_settings.livetrack != null) {

                                String strgeo = response.body().geo_settings.livetrack;
                                if (!strgeo.equals("")) {

                                    Gson jsonHelper = new Gson();
                                    // Arrays.asList gives a fixed-size list over the parsed array;
                                    // an empty array skips the scan and leaves alert_track false
                                    // without closing the screen.
                                    tracks = Arrays.asList(jsonHelper.fromJson(strgeo, Track[].class));
                                    {
                                        if (tracks.size() > 0) {
                                            for (int i = 0; i < tracks.size(); i++) {
                                                // Entries are matched on the saved "mob" value, and
                                                // the last match wins. If nothing matches,
                                                // alert_track stays false and the screen closes.
                                                if (tracks.get(i).getMobile().equals(AppUtils.getInstance(LiveTrackingActivity.this).prefs.getString("mob", ""))) {

                                                    AppUtils.getInstance(LiveTrackingActivity.this).editor.putBoolean("alert_track", tracks.get(i).isIscheck());
                                                    AppUtils.getInstance(LiveTrackingActivity.this).editor.commit();
                                                }
                                            }
                                            Log.i("CarConnectApp", " isenable " + AppUtils.getInstance(LiveTrackingActivity.this).prefs.getBoolean("alert_track", false));
                                            // Ends polling and shows the no-permission toast
                                            // before closing. finish() does not return from this
                                            // callback, so the position handling below still runs
                                            // for this response.
                                            if (!AppUtils.getInstance(LiveTrackingActivity.this).prefs.getBoolean("alert_track", false)) {
                                                handler.removeCallbacks(pollTask);
                                                stopped = true;
                                                String noprem = getString(R.string.no_prem);
                                                if (LiveTrackingActivity.this != null)
                                                    ToastHelper.show(LiveTrackingActivity.this, noprem);
                                                finish();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // =================  Live track check end

                        if (response.body().details == null)
                            return;
                        // Both coordinates are stored even when zero, which turns off the follow
                        // button's and onPause's recentring until a non-zero position arrives.
                        double current_lat = response.body().details.getLatitude(),
                                current_lng = response.body().details.getLongitude();
                        last_lat = current_lat;
                        last_lng = current_lng;
                        // A 0.0 in either coordinate is treated as no position from the server.
                        if (current_lat != 0.0 && current_lng != 0.0) {
                            String time = "";

                            // Server times are parsed as UTC in "yyyy-MM-dd HH:mm:ss" and shown in
                            // Asia/Kolkata as "dd MMM, yyyy hh:mm a". For example, 10:00:00 UTC is
                            // shown as 03:30 PM because that zone is 5 h 30 min ahead.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            SimpleDateFormat outtime = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
                            // A parse failure skips only the time label, which keeps its previous
                            // text; the speed line below still updates.
                            try {
                                outtime.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                                Date value = sdf.parse(response.body().details.getDriverStatusTime());

                                time = outtime.format(value);
                                driver_status_time = time;
                                binding.statusTimeText.setText(time);
                            } catch (ParseException e) {
                            }
                            System.out.println("                                im here                    " + response.body().details.getSpeed());
                            binding.speedText.setText("Speed " + response.body().details.getSpeed() + " kmph");

                        } else {
                            // With no server position, centres on the device location at zoom 14
                            // and returns, skipping the marker and preference updates.
                            if (mLastLocation != null && googleMap != null) {
                                current_lat = mLastLocation.getLatitude();
                                current_lng = mLastLocation.getLongitude();
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(current_lat, current_lng), 14));
                            }

                            return;

                        }

                        // Pans to the new position without changing zoom; the branches below may
                        // then recentre at zoom_level.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(current_lat, current_lng)));


                        float bearing = AppUtils.getInstance(LiveTrackingActivity.this).prefs.getFloat("bearing", 0.0f);

                        // The marker is created once, on the first non-zero position, and only
                        // moved after that.
                        if (currLocationMarker == null) {
                            markerOptions.position(new LatLng(current_lat, current_lng));
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.livetrackingicommahindra));

                            currLocationMarker = googleMap.addMarker(markerOptions);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(current_lat, current_lng), zoom_level));
                        } else {
                            currLocationMarker.setPosition(new LatLng(current_lat, current_lng));
                            // followcar and resume are one-shot: each recentres at zoom_level once
                            // and clears itself, so the user's own zoom is kept on later polls.
                            if (followcar) {
                                followcar = false;
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(current_lat, current_lng), zoom_level));
                            }
                            if (resume) {
                                resume = false;
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(current_lat, current_lng), zoom_level));
                            }
                        }


                        // The previous position is kept as strings under track_lat and track_lng.
                        // The first response stores it, and later ones overwrite it unless a
                        // stored coordinate is 0.0.
                        String old_livetrack_lat = AppUtils.getInstance(LiveTrackingActivity.this).prefs.getString("track_lat", ""),
                                old_livetrack_lng = AppUtils.getInstance(LiveTrackingActivity.this).prefs.getString("track_lng", "");

                        if (old_livetrack_lat.equals("") || old_livetrack_lng.equals("")) {
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.putString("track_lat", "" + current_lat);
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.commit();
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.putString("track_lng", "" + current_lng);
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.commit();
                        } else {

                            double lastLat = Double.parseDouble(old_livetrack_lat);
                            double lastLng = Double.parseDouble(old_livetrack_lng);

                            // Returns before saving when a stored coordinate is 0.0; on this path
                            // current_lat and current_lng are always non-zero.
                            if (lastLat == 0.0 || lastLng == 0.0)
                                return;

                            AppUtils.getInstance(LiveTrackingActivity.this).editor.putString("track_lat", "" + current_lat);
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.commit();
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.putString("track_lng", "" + current_lng);
                            AppUtils.getInstance(LiveTrackingActivity.this).editor.commit();

                            // Initial bearing from the previous to the current position; the result is not used
                            double dLon = (current_lng - lastLng);

                            // Example: from (10, 20) to (10, 21), dLon is 1, y = sin 1° × cos 10°
                            // ≈ 0.017187 and x ≈ 0.000026, so atan2 gives about 89.9°, almost due
                            // east.
                            double y = Math.sin(Math.toRadians(dLon)) * Math.cos(Math.toRadians(current_lat));
                            double x = Math.cos(Math.toRadians(lastLat)) * Math.sin(Math.toRadians(current_lat)) - Math.sin(Math.toRadians(lastLat))
                                    * Math.cos(Math.toRadians(current_lat)) * Math.cos(Math.toRadians(dLon));

                            bearing = (float) Math.toDegrees(Math.atan2(y, x));
                        }
                        return;
                    } else if (response.body().getSuccess().equals("-1")) { // Success "-1" means the session is invalid: log out
                        // Stops polling before logging out; this branch does not finish the
                        // screen.
                        handler.removeCallbacks(pollTask);
                        stopped = true;
                        AppUtils.getInstance(LiveTrackingActivity.this).logout(); // Logout

                        return;
                    }
                    // Reached for any success value other than "1" or "-1".
                    if (mLastLocation != null && googleMap != null) {
                        double current_lat = mLastLocation.getLatitude();
                        double current_lng = mLastLocation.getLongitude();

                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(current_lat, current_lng), 14));
                    }
                    return;
                }


            }

            @Override
            public void onFailure(Call<LiveTrack> call, Throwable t) {
                Log.e("CarConnectApp", "failure " + t.getMessage());

            }
        });
    }

    /**
     * The indefinite snackbar stays until its action is tapped or it is dismissed; it is attached
     * to the activity's content root.
     */
    public final void showSnackbar(final int mainTextStringId, final int actionStringId,
                                   View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(actionStringId), listener);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1001: {
                if (resultCode == RESULT_OK) {

                    fetchLastLocation();
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 34) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                } else {
                    // On denial, the snackbar action opens this app's system settings page, built
                    // from its package name.
                    showSnackbar(R.string.permission_denied_explanation,
                            R.string.settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Build intent that displays the App settings screen.
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            "com.torvirel.bluesense.s201", null);
                                    intent.setData(uri);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                }
            }
        }
    }

}
