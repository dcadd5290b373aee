/*
 * Runs the screen where a geofence around a map point is created or edited, drawn as a red circle
 * whose radius comes from a seek bar and triggered on arrival, on exit or within a time window.
 * onCreate reads the user's role and an optional fence passed in the intent, which switches
 * fenceMode to editing. It then wires the listeners and requests the map; onMapReady and
 * getLastLocation both feed updateMap, which positions the camera and redraws the circle. Saving
 * validates the name and, for time fences, the times and days. It then either inserts a new record
 * into the local Room database and posts it to the server, or sends an update for the edited
 * fence. Fields such as transitionType, fenceRadius, fenceLatitude/fenceLongitude, radiusProgress
 * and timeFenceJson carry state between the click handlers, map callbacks and network calls, while
 * a receiver registered in onResume closes or redraws the screen when the edited fence changes
 * elsewhere.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.room.RoomSQLiteQuery;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.databinding.MainActivityBinding;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import app.vehicle.client.common.feature.activity.AddGeofenceCallback;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import app.main.common.core.ui.actions.LocationSettingsSuccessListener;
import app.vehicle.client.common.feature.activity.LastLocationSuccessListener;
import app.vehicle.client.common.feature.activity.ShowProgressRunnable;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.connect.db.DatabaseDaoImpl;
import com.torvirel.bluesense.s201.utils.GpsTracker;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.model.GeoFence;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.GeofenceSettings;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.connect.receiver.GeofenceBroadcastReceiver;
import com.torvirel.bluesense.s201.connect.receiver.GeofenceErrorMessages;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.StringReader;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for geofence add and remove tasks (onComplete), the map (onMapReady),
 * most button clicks (onClick) and the single-day check boxes (onCheckedChanged), so those
 * callbacks all share the fields below.
 */
public class MainActivity extends BaseActivity
        implements OnCompleteListener<Void>, OnMapReadyCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public ArrayAdapter<String> spinnerAdapter;
    public static final String TAG = MainActivity.class.getSimpleName();
    public String[] freqArray;
    public LinearLayout loadingLayout;
    /**
     * Holds the fence being added. saveGeofence clears it and adds exactly one model, and the
     * background tasks in saveGeofence and onComplete read only index 0.
     */
    public ArrayList<GeofenceModel> geofenceModels = new ArrayList<>();
    /**
     * Written from the background thread started by updateFenceCount, so a read on the UI thread
     * right after that call can still see the previous count.
     */
    public int fenceCount = 0;
    public String userId = "";
    /**
     * Lets updateMap recentre on the user once per request: getCurrentLocation sets it, and
     * updateMap clears it after the first move.
     */
    public boolean moveCameraToUser = true;
    public Button saveFenceButton;
    /**
     * A value of 0.0 means no stored fence position. updateMap tests for it before deciding
     * whether to show the stored fence or a fallback view.
     */
    public double fenceLatitude = 0.0, fenceLongitude = 0.0;
    /**
     * Trigger kind, sent to the server and stored in the model: 1 is set by the arrival button, 2
     * by the exit button and 3 by the time button, which also reveals the time-window inputs.
     */
    public int transitionType = 1;
    /**
     * Radius in metres. The seek bar maps progress 0 to 1000 m, so this default matches an
     * untouched bar and the "1 km" label set in onCreate.
     */
    public int fenceRadius = 1000;
    /**
     * 2 means an existing fence is being edited (read from the "addfence" intent extra). Any other
     * value takes the add path in btn_save, save_fence and the seek-bar listener.
     */
    public int fenceMode = 1;
    public MainActivityBinding binding;
    public GoogleMap map;
    public Dialog dialog;
    /**
     * Records a geofencing action that had to wait for location permission; processPendingTask
     * runs it once permission is available.
     */
    public enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }
    public ArrayList<Geofence> geofenceList;
    /**
     * Created lazily by getGeofencePendingIntent and then reused, so add and remove requests refer
     * to the same PendingIntent.
     */
    public PendingIntent geofencePendingIntent;
    public GeofencingClient geofencingClient;
    /**
     * Set to REMOVE by removeGeofencesButtonHandler when permission is missing, and reset to NONE
     * at the start of onComplete whatever the task result.
     */
    public PendingGeofenceTask pendingTask = PendingGeofenceTask.NONE;
    public Runnable pendingMapRunnable;

    public TextView latitudeText;
    public TextView longitudeText;
    public String latitudeLabel;
    public String longitudeLabel;
    public String apiKey = "";
    public String roleId = "";
    public String pendingRole = "";
    /**
     * Provides access to the Fused Location Provider API.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Represents a geographical location.
     */
    public Location lastLocation;
    public MyDatabase database;
    public BroadcastReceiver geofenceReceiver;

    public ImageView headerBackIcon;
    public ImageView headerVehicleIcon;
    public ImageView headerSosIcon;
    public ImageView footerVehicleInfoIcon;
    public ImageView footerClimateIcon;
    public ImageView footerHomeIcon;
    public ImageView footerShareIcon;
    public ImageView footerEcoIcon;
    public ImageView footerSearchIcon;
    public ImageView footerAudioIcon;

    /**
     * Undoes the registration made in onResume. Because onResume builds a new receiver each time,
     * this pairing keeps only one registration alive while the screen is in the foreground.
     */
    @Override
    public void onPause() {
        unregisterReceiver(geofenceReceiver);
        super.onPause();
    }

    public IntentFilter intentFilter;
    public String receivedGeofenceId = "";
    public int savedTransition = 0;

    /**
     * Closes this screen before opening the home screen, so the geofence screen is not left on the
     * back stack.
     */
    private void goToHome(View view) {

        finish();
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intentHome = new Intent(this, HomeActivity.class);
        startActivity(intentHome);
    }

    /**
     * One handler serves the header, footer, trigger, save and cancel views, dispatched by view
     * id. preventTwoClick runs first to guard against a double tap starting the same action twice.
     */
    @Override
    public void onClick(View view) {
        AppUtils.preventTwoClick(view);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

        switch (view.getId()) {
            case R.id.header_vehicle_name:
            case R.id.header_back_btn:
                goToHome(view);
                break;

            case R.id.info:
                AppUtils.showInfo(this);
                break;

            case R.id.footer_share_location:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent intentShareLocation = new Intent(this, CarFinderNew.class);
                startActivity(intentShareLocation);
                break;

            case R.id.footer_climate_control:
                // Climate control opens only while connected, on a climate or eco-sense variant,
                // and when the "Accessmode" preference is not "1". Each failed check shows a toast
                // and stays on this screen.
                if(AppUtils.isConnected()) {
                    if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()) {
                        ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                        return;
                    }
                    if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                        ToastHelper.show(this, getString(R.string.accessorymode));
                        return;
                    }
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    Intent intentClimateControl = new Intent(this, ClimateControlNewUI.class);
                    startActivity(intentClimateControl);
                }else
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;

            case R.id.footer_eco_sense:
                // The eco-sense footer is refused on the base variant before the terms check is
                // reached.
                if(AppState.isBaseVariant()){
                    ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                    return;
                }
                // With terms accepted, the green-drive home opens only when both the trip count
                // and the history count are above zero; otherwise a loading overlay is shown and
                // LoadingTimeoutRunnable is posted after 7 * 1000 = 7000 ms.
                if(AppUtils.isTermsAccepted(null)) {
                    if (!(DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0)) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new LoadingTimeoutRunnable(this), 7 * 1000);
                    }
                    else{
                        Intent intentGreenHome = new Intent(this, GreenHomeActivity.class);
                        intentGreenHome.putExtra("history_filter", false);
                        startActivity(intentGreenHome);
                    }
                }
                else{
                    // Without accepted terms, a borderless dialog offers the terms link plus
                    // accept and decline buttons. The listeners receive the dialog so they can act
                    // on it.
                    Dialog termsDialog = new Dialog(this);
                    termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    termsDialog.setContentView(R.layout.dialog_terms_green_drive);
                    Button btnUninstallYes = (Button) termsDialog.findViewById(R.id.btn_uninstall_yes);
                    Button btnUninstallNo = (Button) termsDialog.findViewById(R.id.btn_uninstall_no);
                    TextView termsLink = (TextView) termsDialog.findViewById(R.id.text_terms_link);
                    termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    termsDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    termsDialog.getWindow().setGravity(Gravity.CENTER);
                    termsLink.setOnClickListener(new TermsLinkListener(this));
                    btnUninstallYes.setOnClickListener(new TermsAcceptListener(this, termsDialog));
                    btnUninstallNo.setOnClickListener(new TermsDeclineListener(this, termsDialog));
                    termsDialog.show();
                }

                break;

            case R.id.footer_audio_control:
                if(AppUtils.isConnected()) {
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    startActivity(new Intent(this, AudioControlNewUI.class));
                }else
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;

            case R.id.footer_home:
                goToHome(view);
                break;

            case R.id.footer_vehicle_info:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent intentVehicleInfo = new Intent(this, VehicleInformation.class);
                startActivity(intentVehicleInfo);
                break;

            case R.id.footer_search:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent intentExplore = new Intent(this, ExploreMahindra.class);
                startActivity(intentExplore);
                break;

            // Selects the exit trigger (2), hides the time-window inputs and highlights only this
            // button with the bg_blue background.
            case R.id.btn_exit:
                binding.layoutTimeFence.setVisibility(View.GONE);
                binding.btnTime.setTextColor(Color.WHITE);
                binding.btnArrival.setTextColor(Color.WHITE);
                binding.btnExit.setBackgroundResource(R.drawable.bg_blue);
                binding.btnTime.setBackgroundResource(R.drawable.alertk);
                binding.btnArrival.setBackgroundResource(R.drawable.alertk);
                binding.btnExit.setTextColor(Color.WHITE);
                binding.btnTime.setTextColor(Color.WHITE);
                binding.btnArrival.setTextColor(Color.WHITE);

                transitionType = 2;

                break;
            // Selects the time trigger (3) and shows the time-window inputs, which btn_save then
            // validates.
            case R.id.btn_time:
                binding.btnExit.setTextColor(Color.WHITE);
                binding.btnArrival.setTextColor(Color.WHITE);
                binding.layoutTimeFence.setVisibility(View.VISIBLE);
                binding.btnTime.setTextColor(Color.WHITE);
                binding.btnTime.setBackgroundResource(R.drawable.bg_blue);
                binding.btnExit.setBackgroundResource(R.drawable.alertk);
                binding.btnArrival.setBackgroundResource(R.drawable.alertk);
                binding.btnExit.setTextColor(Color.WHITE);
                binding.btnTime.setTextColor(Color.WHITE);
                binding.btnArrival.setTextColor(Color.WHITE);

                transitionType = 3;

                break;
            // Selects the arrival trigger (1), the same state onCreate sets up for a new fence.
            case R.id.btn_arrival:
                binding.btnExit.setTextColor(Color.WHITE);
                binding.btnTime.setTextColor(Color.WHITE);
                binding.layoutTimeFence.setVisibility(View.GONE);
                binding.btnArrival.setBackgroundResource(R.drawable.bg_blue);
                binding.btnExit.setBackgroundResource(R.drawable.alertk);
                binding.btnTime.setBackgroundResource(R.drawable.alertk);
                binding.btnArrival.setTextColor(Color.WHITE);
                binding.btnExit.setTextColor(Color.WHITE);
                binding.btnTime.setTextColor(Color.WHITE);

                transitionType = 1;

                break;

            // Opens the name form only once a device location has been received and the map camera
            // has a target. save_fence and the options menu also reach this branch through
            // callOnClick.
            case R.id.add_geofences_button:

                if (lastLocation != null && map.getCameraPosition().target != null) {
                    binding.etGeofenceName.requestFocus();
                    binding.layoutAddGeofence.setVisibility(View.VISIBLE);
                    binding.addGeofencesButton.setVisibility(View.GONE);
                }else {
                    ToastHelper.show(this, getString(R.string.loc_select));
                    return;
                }

                break;
            // Closes the name form without saving and shows the save-fence button again.
            case R.id.btn_cancel:

                saveFenceButton.setVisibility(View.VISIBLE);

                binding.layoutAddGeofence.setVisibility(View.GONE);

                break;

            // Shows the progress indicator first; the validation failures below hide it again
            // before they return.
            case R.id.btn_save:
                ConnectivityUtils.showProgress(this);
                saveFenceButton.setVisibility(View.VISIBLE);

                Log.d("VehicleApp", "extra alert " + fenceMode);
                String startTime = binding.etStartTime.getText().toString();
                String endTime = binding.etEndTime.getText().toString();
                Log.d(TAG, startTime + " get start and end time " + endTime);
                String name = binding.etGeofenceName.getText().toString();
                // An empty name puts an error on the name field and saves nothing.
                if (name.equals("")) {
                    binding.etGeofenceName.setError(getString(R.string.ed_loc_name));
                    binding.etGeofenceName.requestFocus();
                    ConnectivityUtils.hideProgress(this);
                } else {
                    // Only time fences (transitionType 3) go through time and day validation; the
                    // other triggers go straight to save or update below.
                    if (transitionType == 3) {

                        Date endDate = null,startDate = null;
                        {
                            try {
                                // showTimePicker writes times as "h:mm a", for example "2:05 PM",
                                // and this pattern parses that text because its hour field also
                                // accepts one digit. The parsed values carry no day, so the
                                // comparison is by time of day only.
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

                                startDate = sdf.parse(startTime);

                                endDate = sdf.parse(endTime);
                                Log.d(TAG, startDate + "onClick: Exit time must" + isTimeAfter(startDate, endDate) + " be greater then entry time" + endDate);

                                SimpleDateFormat sdfSavDat = new SimpleDateFormat("hh:mm");
                                sdfSavDat.parse(startTime);
                                sdfSavDat.parse(endTime);

                            } catch (ParseException e) {
                                e.printStackTrace();
                                if (!startTime.equals("") && !endTime.equals("")) {
                                    ConnectivityUtils.hideProgress(this);
                                    ToastHelper.show(this, startDate == null ? "Enter Start Time" : "Enter End Time");
                                    return;
                                }
                            }
                            // An empty start time is reported before the end time is looked at.
                            if (startTime.equals("")) {
                                binding.etStartTime.requestFocus();
                                binding.etStartTime.setText("");
                                ToastHelper.show(this, "Enter Start Time");
                                ConnectivityUtils.hideProgress(this);
                                return;
                            }else if (endTime.equals("") || !(isTimeAfter(startDate, endDate))) {
                                if ((endTime.equals(""))){
                                    binding.etEndTime.requestFocus();
                                    binding.etEndTime.setText("");
                                    ToastHelper.show(this, "Enter End Time");
                                    ConnectivityUtils.hideProgress(this);
                                    return;
                                }
                                else if (!(isTimeAfter(startDate, endDate))) {
                                    Log.d(TAG, "onClick: Exit time must be greater than entry time");
                                    ToastHelper.show(this, "Exit time must be greater then entry time");
                                    ConnectivityUtils.hideProgress(this);
                                    return;
                                }
                                checkEntryTime(endDate);
                                return;
                            }
                            else {
                                checkEntryTime(endDate);
                            }

                            // At least one of the eight boxes ("all" or a single day) must be
                            // ticked before a time fence can be saved.
                            if (!binding.cbAll.isChecked() && !binding.cbSun.isChecked() && !binding.cbMon.isChecked() && !binding.cbTue.isChecked()
                                    && !binding.cbWed.isChecked() && !binding.cbThu.isChecked() && !binding.cbFri.isChecked() && !binding.cbSat.isChecked()) {
                                ToastHelper.show(this, "Please Select Day");
                                ConnectivityUtils.hideProgress(this);

                                return;
                            }

                            // The time window and day flags are serialised to JSON in
                            // timeFenceJson, which addGeofenceToServer and updateGeofence both
                            // send.
                            GeofenceSettings settings = new GeofenceSettings();
                            settings.setAlert_all(binding.cbAll.isChecked());
                            settings.setAlert_sun(binding.cbSun.isChecked());
                            settings.setAlert_mon(binding.cbMon.isChecked());
                            settings.setAlert_tue(binding.cbTue.isChecked());
                            settings.setAlert_wed(binding.cbWed.isChecked());
                            settings.setAlert_thu(binding.cbThu.isChecked());
                            settings.setAlert_fri(binding.cbFri.isChecked());
                            settings.setAlert_sat(binding.cbSat.isChecked());

                            settings.setAlert_start(startTime);
                            settings.setAlert_end(endTime);
                            Gson gson = new Gson();
                            timeFenceJson = gson.toJson(settings);

                            // In edit mode the fence from the intent is changed in place with the
                            // new name, radius and trigger. Its latitude and longitude keep their
                            // stored values.
                            if (fenceMode == 2) {  //update
                                geofence.setName(name);
                                geofence.setRadius(fenceRadius);
                                geofence.setTransition(transitionType);
                                updateGeofence(geofence);

                            } else {
                                //save

                                saveGeofence(name);
                            }

                        }

                    } else {
                        // For arrival and exit triggers timeFenceJson is not rebuilt here, so
                        // whatever value it already holds (empty at start) is sent.
                        if (fenceMode == 2) {  //update
                            geofence.setName(name);
                            geofence.setRadius(fenceRadius);
                            geofence.setTransition(transitionType);
                            updateGeofence(geofence);

                        } else {
                            //save
                            saveGeofence(name);
                        }
                    }

                }

                break;

            // Checks GPS through GpsTracker and, on success, draws the circle at the map centre,
            // opens the name form and fetches the last location.
            case R.id.save_fence:
                Log.i("VehicleApp", " save fence false");
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                String msg = "";
                GpsTracker gpsTracker = new GpsTracker(this);
                Log.i("VehicleApp", "is gps " + gpsTracker.canGetLocation);
                if (gpsTracker.canGetLocation) {
                    Log.i("VehicleApp", "is gps loca " + gpsTracker.getLatitude());
                    // A fix of exactly 0 latitude and 0 longitude is treated as "no coordinates"
                    // and reported with its own message.
                    if (gpsTracker.getLatitude() == 0 && gpsTracker.getLongitude() == 0)
                        msg = getResources().getString(R.string.gps_coordiantes0);

                    else
                        msg = getResources().getString(R.string.gps_coordiantes_success);

                } else {
                    msg = getResources().getString(R.string.gps_disabled);
                }
                Log.i("VehicleApp", "is success " + msg);

                // The success case is detected by comparing msg with the same string resource it
                // was set from in the branch above.
                if (msg.equals(getResources().getString(R.string.gps_coordiantes_success))) {
                    if (fenceMode != 2) {
                        if (map.getCameraPosition().target != null) {
                            double mLat = map.getCameraPosition().target.latitude;
                            double mLng = map.getCameraPosition().target.longitude;
                            // Same mapping as the seek-bar listener: progress p gives (p / 10 + 1)
                            // * 1000 metres, so p = 9 gives 1900 and p = 0 gives 1000. Progress +
                            // 1 is passed on for zooming.
                            int radius = ((int) ((binding.seekRadius.getProgress() / 10f + 1) * 1000f));
                            int progress = binding.seekRadius.getProgress() + 1;

                            drawGeofenceCircle(radius, progress, mLat, mLng);
                        }

                    }
                    // Reuses the add-button branch, which shows the name form only if lastLocation
                    // and the camera target are set.
                    binding.addGeofencesButton.callOnClick();
                    // Returns early only when both fine and coarse location are denied; one
                    // granted permission is enough to continue.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return;
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, new LastLocationSuccessListener(this));

                } else {
                    ToastHelper.show(this, "Enable GPS Location");
                }

                break;
        }
    }

    /**
     * Picks a zoom level from a step value. For example 26 gives 12, 6 gives 13.7 and 45 gives
     * 11.5; negative values match no branch and keep the current mapZoom.
     */
    public void updateZoom(int radius) {
        // Takes the absolute value so a negative radiusProgress cannot persist.
        radiusProgress = Math.abs(radiusProgress);
        if (radius >= 40) {
            mapZoom = 11.5f;
        } else if (radius >= 30) {
            mapZoom = 11.2f;
        } else if (radius >= 20) {
            mapZoom = 12f;
        } else if (radius >= 10) {
            mapZoom = 13f;
        } else if (radius >= 0) {
            mapZoom = 13.7f;
        }
        // zoomTo changes only the zoom level; the camera centre stays where it is.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(mapZoom);
        // Animate the camera to the new zoom over one second.
        map.animateCamera(cameraUpdate, 1000, null);

    }

    /**
     * JSON of the time-window settings. It stays "" until btn_save builds it, and it is sent in
     * both the add and update requests.
     */
    public String timeFenceJson = "";
    /**
     * Intent extras read in onCreate; null when the screen is opened without extras.
     */
    public Bundle intentExtras;

    /**
     * Listener for the seven single-day boxes, which only react when a box is unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            buttonView.setChecked(true);

        } else {
            // Unchecking a day unchecks "all". The "all" listener then sets every day to
            // unchecked, so one day unchecked while "all" is checked clears all seven days.
            binding.cbAll.setChecked(false);
            buttonView.setChecked(false);

        }
    }

    /**
     * Starting zoom; updateZoom overwrites it whenever a circle is drawn.
     */
    public float mapZoom = 14.4f;

    /**
     * The content view must be bound before the findViewById and binding calls below. The seek-bar
     * and check-box listeners are attached only after the intent values are applied, so restoring
     * a stored fence does not fire them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Firebase is initialised before super.onCreate, so the messaging and instance-id calls
        // later in this method have an initialised app.
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);
        // Inflate the layout
        binding = (MainActivityBinding) DataBindingUtil.setContentView(this, R.layout.main_activity);

        footerAudioIcon = findViewById(R.id.footer_audio_control);
        footerClimateIcon = findViewById(R.id.footer_climate_control);
        footerEcoIcon = findViewById(R.id.footer_eco_sense);
        footerShareIcon = findViewById(R.id.footer_share_location);
        footerVehicleInfoIcon = findViewById(R.id.footer_vehicle_info);
        footerHomeIcon = findViewById(R.id.footer_home);
        footerSearchIcon = findViewById(R.id.footer_search);
        headerBackIcon = findViewById(R.id.header_back_btn);
        headerVehicleIcon = findViewById(R.id.header_vehicle_name);

        // Role, user id and API key come from the shared preferences; "" is used when a key is
        // absent.
        roleId = AppUtils.getInstance(this).prefs.getString("roleid", "");
        userId = AppUtils.getInstance(this).prefs.getString("userid", "");
        apiKey = AppUtils.getInstance(this).prefs.getString("apikey", "");

        freqArray = getResources().getStringArray(R.array.freq_array);

        binding.layoutFenceHint.setVisibility(View.VISIBLE);

        saveFenceButton = (Button) findViewById(R.id.save_fence);

        binding.btnExit.setTextColor(Color.WHITE);
        binding.btnTime.setTextColor(Color.WHITE);
        binding.layoutTimeFence.setVisibility(View.GONE);
        binding.btnExit.setBackgroundResource(R.drawable.alertk);
        binding.btnTime.setBackgroundResource(R.drawable.alertk);
        binding.btnArrival.setBackgroundResource(R.drawable.alertk);
        binding.btnArrival.setBackgroundResource(R.drawable.bg_blue);
        binding.btnArrival.setTextColor(Color.WHITE);
        binding.btnExit.setTextColor(Color.WHITE);
        binding.btnTime.setTextColor(Color.WHITE);

        // Role "2" hides the save-fence button and the geofence controls, so that user cannot
        // create or edit fences here.
        if (roleId.equals("2")) {
            saveFenceButton.setVisibility(View.GONE);
            binding.layoutGeofenceControls.setVisibility(View.GONE);
        } else {
            saveFenceButton.setVisibility(View.VISIBLE);
            binding.layoutGeofenceControls.setVisibility(View.VISIBLE);
        }
        saveFenceButton.setOnClickListener(this);

        // Edit mode starts only when a "fencemodel" object comes with the extras; with extras but
        // no fence, only the radius label is set.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            GeoFence.geofences fence = (GeoFence.geofences) getIntent().getSerializableExtra("fencemodel");
            if (fence != null) {
                // The "addfence" extra sets the mode, defaulting to 1 (add) when it is missing.
                fenceMode = getIntent().getIntExtra("addfence", 1);
                fenceName = fence.getName();
                fenceLatitude = fence.getLat();
                fenceLongitude = fence.getLng();
                geofence = fence;
                // The stored trigger is kept in savedTransition for restoring the form and also
                // becomes the current transitionType.
                savedTransition = transitionType = fence.getTransition();
                binding.etGeofenceName.setText(fenceName);
                geofenceId = fence.getGeo_id();
                fenceRadius = fence.getRadius();

                // For example, a stored radius of 2500 m gives radiusProgress 25 and seek progress
                // 15, which the seek mapping turns back into (15 / 10 + 1) * 1000 = 2500 m.
                radiusProgress = fenceRadius / 100;
                // The seek listener is not attached yet, so the radius label is set by hand on the
                // next line.
                binding.seekRadius.setProgress(radiusProgress - 10);
                binding.tvRadius.setText(fenceRadius / 1000f + " KM");
                binding.layoutFenceHint.setVisibility(View.GONE);
                Log.d("VehicleApp", fenceName + " name" + fenceLatitude + " lat lng " + fenceLongitude + " rad "
                        + fenceRadius + " mProgress " + radiusProgress + " status " + savedTransition);
                // Time-window settings are restored only for stored time fences that have a JSON
                // string.
                if (savedTransition == 3) {
                    if (fence.getTime_fence() != null) {
                        Gson gson = new Gson();
                        // A lenient reader lets Gson accept JSON that strict parsing would reject.
                        JsonReader reader = new JsonReader(new StringReader(fence.getTime_fence()));
                        reader.setLenient(true);
                        GeofenceSettings settings = (GeofenceSettings) gson.fromJson(reader, GeofenceSettings.class);

                        String endTimeStr = settings.getAlert_end();
                        try {

                            SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a");

                            endTimeStr = displayFormat.format(endTimeStr);
                        } catch (Exception e) {

                        }
                        binding.etStartTime.setText(settings.getAlert_start());
                        binding.etEndTime.setText(endTimeStr);

                        binding.cbAll.setChecked(settings.isAlert_all());
                        binding.cbSun.setChecked(settings.isAlert_sun());
                        binding.cbMon.setChecked(settings.isAlert_mon());
                        binding.cbTue.setChecked(settings.isAlert_tue());
                        binding.cbWed.setChecked(settings.isAlert_wed());
                        binding.cbThu.setChecked(settings.isAlert_thu());
                        binding.cbFri.setChecked(settings.isAlert_fri());
                        binding.cbSat.setChecked(settings.isAlert_sat());
                    }
                }
                // Starts hidden; the branch below shows it again only for a time fence.
                binding.layoutTimeFence.setVisibility(View.GONE);
                if (savedTransition == 1) {

                    binding.btnArrival.setBackgroundResource(R.drawable.bg_blue);
                    binding.btnArrival.setTextColor(Color.WHITE);
                    binding.btnExit.setTextColor(Color.WHITE);
                    binding.btnTime.setTextColor(Color.WHITE);
                    binding.btnExit.setBackgroundResource(R.drawable.alertk);
                    binding.btnTime.setBackgroundResource(R.drawable.alertk);
                    transitionType = 1;

                } else if (savedTransition == 2) {

                    binding.btnExit.setBackgroundResource(R.drawable.bg_blue);
                    binding.btnExit.setTextColor(Color.WHITE);
                    binding.btnArrival.setTextColor(Color.WHITE);
                    binding.btnTime.setTextColor(Color.WHITE);

                    binding.btnArrival.setBackgroundResource(R.drawable.alertk);
                    binding.btnTime.setBackgroundResource(R.drawable.alertk);
                    transitionType = 2;
                } else {
                    binding.btnTime.setTextColor(Color.WHITE);
                    binding.layoutTimeFence.setVisibility(View.VISIBLE);
                    binding.btnArrival.setTextColor(Color.WHITE);
                    binding.btnExit.setTextColor(Color.WHITE);

                    binding.btnTime.setBackgroundResource(R.drawable.bg_blue);
                    binding.btnExit.setBackgroundResource(R.drawable.alertk);
                    binding.btnArrival.setBackgroundResource(R.drawable.alertk);

                    transitionType = 3;
                }

            } else {
                // Matches the default fenceRadius of 1000 m for a screen opened with extras but no
                // fence.
                binding.tvRadius.setText("1 km");
            }
        }
        // Empty list for storing geofences.
        geofenceList = new ArrayList<>();

        Settings.Secure.getString(getContentResolver(), "android_id");
        // Room database used by updateFenceCount and the insert and delete tasks.
        database = MyDatabase.getInstance(this);

        // Initialize the PendingIntent that will be used to remove geofences.
        geofencePendingIntent = null;

        // Geofencing client used to add and remove geofences.
        geofencingClient = LocationServices.getGeofencingClient(this);
        // Runs the fence count in the background; the result lands in fenceCount later.
        updateFenceCount();

        // Subscribe to the geofence topic.
        FirebaseMessaging.getInstance().subscribeToTopic("GeofenceTest").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Only success is logged; a failed subscription is not retried here.
                if (task.isSuccessful()) {
                    Log.d("VehicleApp", "subscribed");
                }
            }
        });

        // Get token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // On failure the error is logged and the token is not read.
                if (!task.isSuccessful()) {
                    Log.d("VehicleApp", "getInstanceId failed " + task.getException());
                    return;
                }

                task.getResult().getToken();
            }
        });

        latitudeLabel = getResources().getString(R.string.latitude_label);
        longitudeLabel = getResources().getString(R.string.longitude_label);
        latitudeText = (TextView) findViewById(R.id.latitude_text);
        longitudeText = (TextView) findViewById(R.id.longitude_text);
        // Created here, before onStart runs, because onStart may call getLastLocation on this
        // client straight away.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        binding.btnArrival.setOnClickListener(this);
        binding.btnExit.setOnClickListener(this);
        binding.btnSave.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
        binding.btnTime.setOnClickListener(this);
        binding.addGeofencesButton.setOnClickListener(this);
        // The spinner items come from the freq_array resource, and each row uses the
        // activity_spinner layout.
        spinnerAdapter = new ArrayAdapter<String>(this, R.layout.activity_spinner, freqArray);
        binding.spinnerFrequency.setAdapter(spinnerAdapter);
        // The location-settings check runs only for role "1", or when the Bluetooth link reports
        // connected and AppState.connected is true. Its result goes to
        // LocationSettingsSuccessListener.
        if (AppUtils.getInstance(this).prefs.getString("roleid", "").equals("1") ||
                (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED &&
                        AppState.connected)){
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
            apiClientBuilder.addApi(LocationServices.API);
            GoogleApiClient mGoogleApiClient = apiClientBuilder.build();
            mGoogleApiClient.connect();
            // Check whether location settings are satisfied
            LocationRequest locationRequest = new LocationRequest();

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Requests updates every 10 * 1000 = 10000 ms and accepts them as often as every 5 *
            // 1000 = 5000 ms.
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
            settingsBuilder.addLocationRequest(locationRequest);
            // setAlwaysShow asks the settings check to always show its prompt when settings need
            // changing.
            settingsBuilder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, settingsBuilder.build())
                    .setResultCallback(new LocationSettingsSuccessListener(this));
        }
        // The map loads asynchronously; onMapReady stores it in map and calls updateMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        binding.seekRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each seek step is 0.1 km from a 1 km minimum. For example progress 25 gives 3.5
                // km, fenceRadius 3500 and label "3.5 km", and progress1 26 zooms to 12.
                float value = progress / 10f + 1;

                float meters = value * 1000;
                fenceRadius = (int) meters;

                binding.tvRadius.setText(value + " km");

                int progress1 = progress + 1;
                Log.i("VehicleApp", meters + " progress " + progress1);

                // In edit mode the circle stays on the stored fence centre; in add mode it follows
                // the current map centre. The null check on map covers moves made before
                // onMapReady.
                if (fenceMode == 2) {
                    if (map == null)
                        return;
                    drawGeofenceCircle((int) meters, progress1, fenceLatitude, fenceLongitude);
                } else {
                    // This branch reads the camera without a null check on map.
                    if (map.getCameraPosition().target == null)
                        return;
                    double mLat = map.getCameraPosition().target.latitude;
                    double mLng = map.getCameraPosition().target.longitude;
                    drawGeofenceCircle((int) meters, progress1, mLat, mLng);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Ticking "all" ticks every day and unticking it unticks every day.
        binding.cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking or unchecking "all" applies to every single day.
                boolean checkAll = buttonView.isChecked();
                binding.cbMon.setChecked(checkAll);
                binding.cbTue.setChecked(checkAll);
                binding.cbWed.setChecked(checkAll);
                binding.cbThu.setChecked(checkAll);
                binding.cbFri.setChecked(checkAll);
                binding.cbSat.setChecked(checkAll);
                binding.cbSun.setChecked(checkAll);
            }
        });

        // Single days share onCheckedChanged, which clears "all" when a day is unticked.
        binding.cbMon.setOnCheckedChangeListener(this);
        binding.cbTue.setOnCheckedChangeListener(this);
        binding.cbWed.setOnCheckedChangeListener(this);
        binding.cbThu.setOnCheckedChangeListener(this);
        binding.cbFri.setOnCheckedChangeListener(this);
        binding.cbSat.setOnCheckedChangeListener(this);
        binding.cbSun.setOnCheckedChangeListener(this);

        // Both time fields open a picker instead of taking typed text, which keeps their content
        // in the "h:mm a" form that btn_save parses.
        binding.etStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(binding.etStartTime);
            }
        });

        binding.etEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(binding.etEndTime);
            }
        });

        footerAudioIcon.setOnClickListener(this);
        footerHomeIcon.setOnClickListener(this);
        footerEcoIcon.setOnClickListener(this);
        footerShareIcon.setOnClickListener(this);
        footerVehicleInfoIcon.setOnClickListener(this);
        footerSearchIcon.setOnClickListener(this);
        headerBackIcon.setOnClickListener(this);
        headerVehicleIcon.setOnClickListener(this);
        footerClimateIcon.setOnClickListener(this);
        // The SOS icon has both a long-click and a click listener, each given this activity.
        headerSosIcon = findViewById(R.id.header_sos_icon);
        dialog = new Dialog(this);
        headerSosIcon.setOnLongClickListener(new SosLongClickListener(this));
        headerSosIcon.setOnClickListener(new SosClickListener(this));
        dialog = new Dialog(this);
        // Overlay shown by the eco-sense footer while trip data is missing.
        loadingLayout = findViewById(R.id.layoutLoading);

        // The footer icons must already be found above, because this method changes their
        // visibility.
        updateFooterVisibility();

    }

    /**
     * Id of the fence being edited. The receiver compares broadcast ids with it, and it stays ""
     * for a new fence.
     */
    public String geofenceId = "";
    /**
     * Step value passed to updateZoom. onCreate and the receiver derive it as radius / 100, for
     * example 3000 m gives 30.
     */
    public int radiusProgress = 1;

    /**
     * Returns false only when the end is strictly before the start, so equal times count as valid:
     * 9:00 AM to 9:00 AM returns true.
     */
    public boolean isTimeAfter(Date startTime, Date endTime) {

        Log.d(TAG, startTime + " isTimeAfter: " + endTime);

        Calendar calendar = Calendar.getInstance();

        int am_pm = calendar.get(Calendar.AM_PM);
        int hour = calendar.get(Calendar.HOUR);

        Log.d(TAG, am_pm + " enter AM " + hour);

        if (endTime.before(startTime)) {
            return false;
        } else {
            return true;
        }

    }

    public boolean checkEntryTime(Date enterTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.AM_PM);
        enterTime.before(calendar.getTime());
        new SimpleDateFormat("hh:mm aa").format(Calendar.getInstance().getTime());
        Log.d(TAG, enterTime.getHours() + " enter time is  " + calendar.getTime().getHours());
        if (enterTime.getHours() <= calendar.getTime().getHours()
                && enterTime.getMinutes() <= calendar.getTime().getMinutes()) {
            Log.d(TAG, "enter time is same time " + enterTime.before(Calendar.getInstance().getTime()));
        }
        return false;
    }

    /**
     * The picker opens at the current time in 12-hour mode with a transparent window background.
     */
    public void showTimePicker(final EditText editText) {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar
                ,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // For example, 14:05 becomes "2:05 PM" in an English locale, the text
                        // btn_save later parses.
                        Time timeValue = new Time(hourOfDay, minute, 0);

                        SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a");
                        String dateString= displayFormat.format(timeValue);
                        editText.setText(dateString);

                    }
                }, hour, minute, false);
        timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        timePickerDialog.show();

    }

    /**
     * Registers the receiver for the delete, logout and update actions; onPause unregisters this
     * same instance.
     */
    @Override
    public void onResume() {

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.deleteGeofence");
        intentFilter.addAction("android.intent.action.Logout");
        intentFilter.addAction("android.intent.action.update");

        geofenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A delete broadcast closes the screen only if its fence id matches the one being
                // edited.
                if (intent.getAction().equals("android.intent.action.deleteGeofence")) {
                    Log.i("VehicleApp", "delete geofence " + intent.getAction());
                    // Without extras the id from an earlier broadcast is kept and compared again.
                    if (intent.getExtras() != null) {
                        receivedGeofenceId = intent.getExtras().getString("fence_geoid");
                    }
                    if (receivedGeofenceId.equals(geofenceId)) {
                        finish();
                    }

                } else if (intent.getAction().equals("android.intent.action.Logout")) {
                    AppUtils.getInstance(MainActivity.this).logout();
                    finish();

                } else if (intent.getAction().equals("android.intent.action.update")) {
                    // An update broadcast for the edited fence redraws its circle if the "update"
                    // extra is present; otherwise the screen closes.
                    receivedGeofenceId = intent.getExtras().getString("fence_geoid");
                    if (receivedGeofenceId.equals(geofenceId)) {
                        if (intent.getExtras().getString("update") != null) {
                            System.out.println("                -------------               broadcast receiver    ----------------");

                            // For example, radius 3000 gives radiusProgress 30, and updateZoom
                            // then sets zoom 11.2.
                            int rad = intent.getExtras().getInt("radius");
                            radiusProgress = rad / 100;
                            MainActivity.this.drawGeofenceCircle(rad, radiusProgress, fenceLatitude, fenceLongitude);
                        } else {
                            finish();
                        }

                    }
                }
                Log.i("VehicleApp", "receiver");
            }
        };
        AppUtils.registerAppReceiver(this, geofenceReceiver, intentFilter);

        pendingRole.equals("2");
        super.onResume();
    }

    /**
     * Sets moveCameraToUser so the next updateMap recentres the camera on the device location.
     */
    public void getCurrentLocation(View view) {
        moveCameraToUser = true;
        getLastLocation();
    }

    /**
     * Counts fences on a new thread so the query stays off the UI thread; fenceCount is updated
     * when it finishes.
     */
    public void updateFenceCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts the stored geofences with a Room query.
                DatabaseDaoImpl dao = (DatabaseDaoImpl) database.getGeofenceDao();
                // The query has no bind arguments, hence 0. It must be released after use, which
                // the finally block does.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM tbgeofence", 0);
                Cursor cursor = dao.__db.query(query);
                int count;
                try {
                    // An empty cursor yields 0.
                    count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                    query.release();
                }
                // Written from the worker thread.
                fenceCount = count;
                Log.i("VehicleApp", " fence size " + fenceCount);
            }
        }).start();
    }
    /**
     * The save menu item is hidden in edit mode, but the role check below then sets its visibility
     * again, so roleId decides the final state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_places);
        menuItem.setVisible(true);
        menuItem.setTitle(getString(R.string.btn_save));
        if (fenceMode == 2)
            menuItem.setVisible(false);

        // Role "2" hides the item; any other role shows it.
        if (roleId.equals("2")) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Handle item selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_places:
                // The save item follows the same path as the add-geofence button.
                binding.addGeofencesButton.callOnClick();
                break;
        }
        return true;
    }

    /**
     * Sets footer icons by vehicle variant, checked in order base-or-mid, climate, eco-sense. If
     * none matches, the visibility from the layout stays.
     */
    @Override
    public void updateFooterVisibility() {
        // Base and mid variants hide the climate and eco-sense icons.
        if(AppState.isBaseVariant() || AppState.isMidVariant()){
            footerClimateIcon.setVisibility(View.GONE);
            footerEcoIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerAudioIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);
        }
        else if(AppState.isClimateVariant()){
            footerAudioIcon.setVisibility(View.GONE);
            footerEcoIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerClimateIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);
        }
        else if(AppState.isEcoSenseVariant()){
            footerAudioIcon.setVisibility(View.GONE);
            footerSearchIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerClimateIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerEcoIcon.setVisibility(View.VISIBLE);
        }
    }
    public String fenceName = "";
    /**
     * The fence passed in the intent, or null for a new fence. btn_save changes it and sends it
     * when fenceMode is 2.
     */
    public GeoFence.geofences geofence;
    /**
     * Works in two phases. With a map, it first shows the stored fence (or, for roles other than
     * "2", a fallback view). Then, once a device location exists, it clears the map and redraws
     * for that location or for the fence being edited.
     */
    public void updateMap() {
        if (map != null) {
            // Role "2" only views the stored fence: a marker and circle at the fence position at
            // zoom 13, and nothing when no position is stored.
            if (AppUtils.getInstance(MainActivity.this).prefs.getString("roleid", "").equals("2")) {
                if (fenceLatitude != 0.0 && fenceLongitude != 0.0) {

                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    MarkerOptions markerOptions;
                    markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(fenceLatitude, fenceLongitude));
                    markerOptions.title(fenceName);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                    CameraUpdateFactory.newLatLng(new LatLng(fenceLatitude, fenceLongitude));
                    CameraUpdateFactory.zoomTo(mapZoom);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(fenceLatitude, fenceLongitude), 13));
                    map.addMarker(markerOptions);
                    drawGeofenceCircle(fenceRadius, radiusProgress, fenceLatitude, fenceLongitude);
                }
            } else {

                // For other roles nothing is drawn without at least one location permission, since
                // setMyLocationEnabled needs it.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
                // If either coordinate is 0.0, a fixed fallback coordinate is stored and the
                // camera moves there at zoom 3 without a circle.
                if (fenceLatitude == 0.0 || fenceLongitude == 0.0) {

                    System.out.println("--------------------------setMyLocationEnabled not enable---------------------------");

                    fenceLatitude = 20.5937;
                    fenceLongitude = 78.9629;
                    new LatLng(fenceLatitude, fenceLongitude);
                    BitmapDescriptorFactory.fromResource(R.drawable.marker);

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(fenceLatitude, fenceLongitude), 3));

                } else {
                    // With a stored position, a marker and circle are placed at it and the camera
                    // moves to it at zoom 13.
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(true);
                    MarkerOptions markerOptions;
                    markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(fenceLatitude, fenceLongitude));
                    markerOptions.title(fenceName);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                    CameraUpdateFactory.newLatLng(new LatLng(fenceLatitude, fenceLongitude));
                    CameraUpdateFactory.zoomTo(mapZoom);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(fenceLatitude, fenceLongitude), 13));
                    map.addMarker(markerOptions);
                    drawGeofenceCircle(fenceRadius, radiusProgress, fenceLatitude, fenceLongitude);
                }
            }
        }

        // Runs only after getLastLocation has stored a location and the map is ready, and shows
        // the coordinates in the two text views.
        if (lastLocation != null && map != null) {
            latitudeText.setText(String.format(Locale.ENGLISH, "%s: %f", latitudeLabel,
                    lastLocation.getLatitude()));
            longitudeText.setText(String.format(Locale.ENGLISH, "%s: %f", longitudeLabel,
                    lastLocation.getLongitude()));
            // clear removes the marker and circle from the first phase, so they are drawn again
            // below.
            map.clear();

            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            // The camera follows the user only on the first update after the flag is set.
            if (moveCameraToUser) {
                moveCameraToUser = false;

                map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));

            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }

            // In edit mode the stored fence stays the focus even though the device location is
            // known.
            if (fenceMode == 2) {
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(true);
                MarkerOptions markerOptions;
                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(fenceLatitude, fenceLongitude));
                markerOptions.title(fenceName);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                CameraUpdateFactory.newLatLng(new LatLng(fenceLatitude, fenceLongitude));
                CameraUpdateFactory.zoomTo(mapZoom);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(fenceLatitude, fenceLongitude), 13));
                map.addMarker(markerOptions);
                drawGeofenceCircle(fenceRadius, radiusProgress, fenceLatitude, fenceLongitude);
            } else {
                // In add mode the camera centres on the user at mapZoom, and a default 1000 m
                // circle is drawn there whatever the seek bar shows.
                map.getUiSettings().setMyLocationButtonEnabled(true);
                double mLat = lastLocation.getLatitude();
                double mLng = lastLocation.getLongitude();
                Log.i("VehicleApp", lastLocation.getLatitude() + " lat " + lastLocation.getLongitude() + " mLat " + mLat + " mLat " + mLng);
                new CameraPosition(new LatLng(mLat, mLng), mapZoom, 0, 0);

                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), mapZoom));

                drawGeofenceCircle(1000, radiusProgress, mLat, mLng);
            }

        }

    }

    /**
     * Returns the current state of the permissions needed.
     */
    public final boolean hasLocationPermission() {
        // Both fine and coarse location must be granted for this to return true.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without permission the request is made and its result handled in onRequestPermissionsResult.
     * With permission the location is fetched and any deferred geofence task runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else {
            getLastLocation();
            processPendingTask();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs when user clicks the Remove Geofences button.
     */
    public void removeGeofencesButtonHandler(View view) {
        // Without permission the removal is deferred as a pending task and runs after a grant.
        if (!hasLocationPermission()) {
            pendingTask = PendingGeofenceTask.REMOVE;
            requestLocationPermission();
            return;
        }
        removeGeofences();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the broadcast receiver that handles geofence transitions.
     */
    public final PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            // Returning the cached intent keeps add and remove calls on the same PendingIntent.
            return geofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of an existing matching
        // PendingIntent instead of creating a second one.
        return geofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    /**
     * Request code 34 must match the value checked in onRequestPermissionsResult.
     */
    public final void requestLocationPermission() {
        // Provide an additional rationale to the user if the request was denied before.
        int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
        // If the user declined before, an indefinite snackbar explains why, and the request is
        // made only when OK is tapped.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.i("VehicleApp", "Displaying permission rationale to provide additional context.");

            View.OnClickListener listener = view ->
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.permission_rationale_geofence),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(android.R.string.ok), listener);
            snackbar.show();

        } else {
            Log.i("VehicleApp", "Requesting permission");
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("VehicleApp", "onRequestPermissionResult");
        // Results with other request codes are ignored.
        int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was interrupted, and nothing is done.
            if (grantResults.length <= 0) {

                Log.i("VehicleApp", "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                Log.i("VehicleApp", "Permission granted.");
                // Only the first result (fine location) is checked. On a grant the deferred
                // geofence task runs, then the location is fetched.
                processPendingTask();
                getLastLocation();

            } else {
                // Permission denied.
                showSnackbar(getString(R.string.permission_denied_explanation));
            }
        }
    }

    /**
     * Gets the most recent location currently available, which may be null
     * in rare cases when a location is not available.
     * <p>
     * Note: this method should be called after location permission has been granted.
     */
    @SuppressWarnings("MissingPermission")
    public final void getLastLocation() {
        // Asynchronous: lastLocation is set and updateMap called on completion, and a null result
        // only logs.
        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(this, new OnCompleteListener<Location>() {

                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {

                            lastLocation = task.getResult();
                            updateMap();

                        } else {
                            Log.d("VehicleApp", "getLastLocation:exception " + task.getException());
                        }
                    }

                });
    }

    /**
     * Removes geofences, which stops further notifications when the device enters or exits
     * previously registered geofences.
     */
    @SuppressWarnings("MissingPermission")
    public final void removeGeofences() {
        // Without permission a snackbar is shown and no request is made.
        if (!hasLocationPermission()) {
            showSnackbar(getString(R.string.insufficient_permissions));
            return;
        }

        // Completion is reported to this activity's onComplete.
        geofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(this);
    }

    /**
     * Processes geofence list based on {@link #pendingTask}.
     */
    public final void processPendingTask() {
        // ADD registers geofenceList with the shared PendingIntent, REMOVE removes by that
        // PendingIntent, and NONE does nothing.
        PendingGeofenceTask task = pendingTask;
        if (task == PendingGeofenceTask.ADD) {
            if (!hasLocationPermission()) {
                showSnackbar(getString(R.string.insufficient_permissions));
            } else {
                // Build the geofencing request and register it through the API client.
                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                // The request is built from geofenceList as it is now, and the result goes to
                // onComplete.
                builder.setInitialTrigger(1);
                builder.addGeofences(geofenceList);
                GeofencingRequest request = builder.build();
                PendingIntent pendingIntent = getGeofencePendingIntent();
                geofencingClient.addGeofences(request, pendingIntent).addOnCompleteListener(this);
            }
        } else if (task == PendingGeofenceTask.REMOVE) {
            removeGeofences();
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The pending task is cleared first, so a failed task is not retried automatically.
        pendingTask = PendingGeofenceTask.NONE;
        if (task.isSuccessful()) {
            boolean geofenceAdded = !PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("com.torvirel.bluesense.s201.GEOFENCES_ADDED_KEY", false);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("com.torvirel.bluesense.s201.GEOFENCES_ADDED_KEY", geofenceAdded).apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("com.torvirel.bluesense.s201.GEOFENCES_ADDED_KEY", false);

            ToastHelper.show(this, getString(R.string.geofences_added));

            // On success the first model is inserted on a background executor, the count refreshed
            // and the fence posted to the server, the same steps saveGeofence takes.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (geofenceModels.size()>0) {

                        GeofenceModel[] models = {geofenceModels.get(0)};
                        database.getGeofenceDao().insertAll(models);
                        updateFenceCount();
                        Gson gson = new Gson();
                        Log.e("VehicleApp", "json arr " + gson.toJson(geofenceModels.get(0)));
                        addGeofenceToServer(MainActivity.this, geofenceModels.get(0));
                    }

                }
            });

        } else {
            // Get the status code for the error and log it using a user-friendly message.
            Exception e = task.getException();
            // ApiException status codes are turned into text by GeofenceErrorMessages; any other
            // failure gets a generic message. The message is only logged.
            String errorMessage = e instanceof ApiException ?
                    GeofenceErrorMessages.getErrorString(this, ((ApiException) e).getStatusCode())
                    : getResources().getString(R.string.unknown_geofence_error);
            Log.d("VehicleApp", errorMessage);
        }
    }

    /**
     * Shows a {@link Snackbar} using {@code text}.
     *
     * @param text The Snackbar text.
     */
    public final void showSnackbar(final String text) {
        // Shows nothing if the content view cannot be found.
        View container = findViewById(android.R.id.content);
        if (container != null) {
            Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the single model from the current map centre, fenceRadius and transitionType. The map
     * must be ready, since the camera is read directly.
     */
    public void saveGeofence(String name) {

        // Clearing first keeps index 0 pointing at this new fence.
        geofenceModels.clear();
        GeofenceModel model = new GeofenceModel();
        // The id is 0 and the geo id is empty, since no server id exists yet.
        model.setId(0L);
        model.setName(name);
        model.setLat(map.getCameraPosition().target.latitude);
        model.setLng(map.getCameraPosition().target.longitude);
        model.setRadius(fenceRadius);
        model.setCreateDate("");
        model.setGeo_id("");
        model.setTransition(transitionType);
        model.setType(1);
        geofenceModels.add(model);
        // The database insert runs on a background executor, so it stays off the UI thread;
        // updateFenceCount then starts its own thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (geofenceModels.size()>0) {
                    GeofenceModel[] models = {geofenceModels.get(0)};
                    database.getGeofenceDao().insertAll(models);
                    updateFenceCount();
                    Gson gson = new Gson();
                    Log.e("VehicleApp", "json arr " + gson.toJson(geofenceModels.get(0)));
                    addGeofenceToServer(MainActivity.this, geofenceModels.get(0));}

            }
        });

    }

    /**
     * Static and given the activity because it is called from background runnables; it reads
     * timeFenceJson, userId and roleId from that instance.
     */
    public static void addGeofenceToServer(MainActivity context, GeofenceModel geofence) {
        // The progress indicator is shown through runOnUiThread because this method runs on a
        // background thread.
        context.runOnUiThread(new ShowProgressRunnable(context));
        Log.e("VehicleApp", "json arr " + context.timeFenceJson);
        new DecimalFormat("0.0000");
        Log.i("VehicleApp", context.userId + " sendMsg " + "  role_id " + context.roleId);

        // Sends name, position, radius and trigger, a fixed timestamp literal, "1" and the
        // time-window JSON; AddGeofenceCallback handles the reply.
        AppUtils.getApiService().addgeofence(geofence.getName(), geofence.getLat(), geofence.getLng(),
                geofence.getRadius(), geofence.getTransition(),
                "2020-03-02 01:22:03", "1", context.timeFenceJson)
                .enqueue(new AddGeofenceCallback(context, geofence));
    }
    /**
     * Sends the edited fence with its server geo id. The callback runs on the main thread, so it
     * can update views and finish.
     */
    public void updateGeofence(GeoFence.geofences geofence) {
        ConnectivityUtils.showProgress(this);
        Log.e("VehicleApp", AppUtils.getInstance(MainActivity.this).prefs.getString("freq_time", "") + " json arr " + timeFenceJson);

        AppUtils.getApiService().updategeo(geofence.getName(),
                geofence.getLat(), geofence.getLng(), geofence.getRadius(), geofence.getTransition(),
                "2020-03-02 01:22:03", geofence.getGeo_id(), 1 + "", timeFenceJson)
                .enqueue(new Callback<Result>() {

            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                // Progress is hidden before the response is inspected, so it disappears whatever
                // the outcome.
                ConnectivityUtils.hideProgress(MainActivity.this);
                Log.i("VehicleApp", "sendmsg success " + response.isSuccessful());
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        // A success value "1" confirms the update; any other value except "-1"
                        // closes nothing and shows nothing.
                        if (response.body().getSuccess().equals("1")) {

                            // When the end time differs from the stored "end_time" preference, the
                            // local copy of this fence is deleted by geo id on a background
                            // thread.
                            if (!(AppUtils.getInstance(MainActivity.this).prefs.getString("end_time", "")
                                    .equals(binding.etEndTime.getText().toString())))
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GeofenceModel model = database.getGeofenceDao()
                                                    .getGeofence(geofence.getGeo_id());
                                            if (model != null) {
                                                database.getGeofenceDao()
                                                        .deleteByGeoId(geofence.getGeo_id());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            // The new end time is saved synchronously with commit before the
                            // screen closes.
                            AppUtils appPrefs = AppUtils.getInstance(MainActivity.this);
                            appPrefs.editor.putString("end_time", binding.etEndTime.getText().toString());
                            appPrefs.editor.commit();
                            ToastHelper.show(MainActivity.this, response.body().getMessage());
                            finish();
                        } else {
                            // A success value of "-1" logs the user out.
                            if (response.body().getSuccess().equals("-1")) {
                                AppUtils.getInstance(MainActivity.this).logout();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // Network failure hides progress and shows a retry-later message; the screen stays
                // open.
                ConnectivityUtils.hideProgress(MainActivity.this);
                ToastHelper.show(MainActivity.this, getString(R.string.lbl_try_later));
                Log.e("VehicleApp", t.toString() + " failure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Last circle drawn, kept so the next draw can remove it.
     */
    public Circle circle;
    /**
     * Draws a red circle of rad metres at the given centre, replacing any earlier one, then
     * adjusts zoom by progress. For example rad 2500 and progress 16 give zoom 13.
     */
    public final void drawGeofenceCircle(int rad, int progress, double latitude, double longitude) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(latitude, longitude));
        circleOptions.radius(rad);
        circleOptions.strokeColor(Color.RED);
        // ARGB colour: alpha 0x30 over pure red, giving a faint red fill under the solid red
        // outline.
        circleOptions.fillColor(0x30ff0000);
        circleOptions.strokeWidth(1f);
        // Removing the old circle keeps one circle on the map as the radius changes.
        if (circle != null) {
            circle.remove();
        }
        circle = map.addCircle(circleOptions);
        updateZoom(progress);
    }

    /**
     * The map field stays null until this runs, and several methods check it before drawing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        updateMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 1001 refetches the location; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            getLastLocation();
        }
    }

}
