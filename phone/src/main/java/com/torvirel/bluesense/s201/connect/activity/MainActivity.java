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
import android.os.RemoteException;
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

import c.d.d0.t;
import c.f.a.a.c.m.s;
import c.f.a.a.f.g.e_2;
import c.f.a.a.f.g.f0;
import c.f.a.a.g.f_2;
import c.f.a.a.g.h;
import c.f.a.a.g.i;
import c.f.a.a.h.d_2;
import c.f.a.a.k.a0;
import c.f.a.a.k.c_2;
import c.f.b.h.g;

import app.vehicle.client.common.config.AppState;
import app.vehicle.client.common.data.DatabaseHelper;
import app.vehicle.client.common.databinding.ActivityMainBinding;
import app.vehicle.client.common.feature.activity.AcceptTermsClickListener;
import app.vehicle.client.common.feature.activity.AddGeofenceCallback;
import app.vehicle.client.common.feature.activity.DeclineTermsClickListener;
import app.vehicle.client.common.feature.activity.EcoSenseDelayRunnable;
import app.vehicle.client.common.feature.activity.GeofenceSettingsListener;
import app.vehicle.client.common.feature.activity.LastLocationSuccessListener;
import app.vehicle.client.common.feature.activity.ShowProgressRunnable;
import app.vehicle.client.common.feature.activity.SosClickListener;
import app.vehicle.client.common.feature.activity.SosLongClickListener;
import app.vehicle.client.common.feature.activity.TermsLinkClickListener;
import app.vehicle.client.common.feature.base.BaseActivity;
import app.vehicle.client.common.feature.dao.GeofenceDao_Impl;
import app.vehicle.client.common.location.GpsTracker;
import app.vehicle.client.common.util.AppUtils;
import app.vehicle.client.common.util.BluetoothConnection;
import app.vehicle.client.common.util.ToastHelper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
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
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

import f.n;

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
import java.util.concurrent.Executor;

public class MainActivity extends BaseActivity
        implements c_2<Void>, d_2, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public ArrayAdapter<String> spinnerAdapter;
    public static final String TAG = MainActivity.class.getSimpleName();
    public String[] freqArray;
    public LinearLayout loadingLayout;
    public ArrayList<GeofenceModel> geofenceModels = new ArrayList<>();
    public int fenceCount = 0;
    public String userId = "";
    public boolean moveCameraToUser = true;
    public Button saveFenceButton;
    public double fenceLatitude = 0.0, fenceLongitude = 0.0;
    public int transitionType = 1;
    public int fenceRadius = 1000;
    public int fenceMode = 1;
    public ActivityMainBinding binding;
    public c.f.a.a.h.b_2 map;
    public Dialog dialog;
    public enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }
    public ArrayList<c.f.a.a.g.b_2> geofenceList;
    public PendingIntent geofencePendingIntent;
    public c.f.a.a.g.d_2 geofencingClient;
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
    public c.f.a.a.g.a_2 fusedLocationClient;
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

    @Override
    public void onPause() {
        unregisterReceiver(geofenceReceiver);
        super.onPause();
    }

    public IntentFilter intentFilter;
    public String receivedGeofenceId = "";
    public int savedTransition = 0;

    private void goToHome(View view) {

        finish();
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intentHome = new Intent(this, HomeActivity.class);
        startActivity(intentHome);
    }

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
                if(AppUtils.isBluetoothConnected()) {
                    if (!AppState.isVariantClimate() && !AppState.isVariantEco()) {
                        ToastHelper.showToast(this, getResources().getString(R.string.featurenotavailabe));
                        return;
                    }
                    if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                        ToastHelper.showToast(this, getString(R.string.accessorymode));
                        return;
                    }
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    Intent intentClimateControl = new Intent(this, ClimateControlNewUI.class);
                    startActivity(intentClimateControl);
                }else
                    ToastHelper.showToast(this, getString(R.string.bluetoothdisconnected));
                break;

            case R.id.footer_eco_sense:
                if(AppState.isVariantBasic()){
                    ToastHelper.showToast(this, getResources().getString(R.string.featurenotavailabe));
                    return;
                }
                if(AppUtils.isTermsAccepted(null)) {
                    if (!(DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getScoreCount() > 0)) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new EcoSenseDelayRunnable(this), 7 * 1000);
                    }
                    else{
                        Intent intentGreenHome = new Intent(this, GreenHomeActivity.class);
                        intentGreenHome.putExtra("history_filter", false);
                        startActivity(intentGreenHome);
                    }
                }
                else{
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
                    termsLink.setOnClickListener(new TermsLinkClickListener(this));
                    btnUninstallYes.setOnClickListener(new AcceptTermsClickListener(this, termsDialog));
                    btnUninstallNo.setOnClickListener(new DeclineTermsClickListener(this, termsDialog));
                    termsDialog.show();
                }

                break;

            case R.id.footer_audio_control:
                if(AppUtils.isBluetoothConnected()) {
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    startActivity(new Intent(this, AudioControlNewUI.class));
                }else
                    ToastHelper.showToast(this, getString(R.string.bluetoothdisconnected));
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

            case R.id.add_geofences_button:

                if (lastLocation != null && map.b().b != null) {
                    binding.etGeofenceName.requestFocus();
                    binding.layoutAddGeofence.setVisibility(View.VISIBLE);
                    binding.addGeofencesButton.setVisibility(View.GONE);
                }else {
                    ToastHelper.showToast(this, getString(R.string.loc_select));
                    return;
                }

                break;
            case R.id.btn_cancel:

                saveFenceButton.setVisibility(View.VISIBLE);

                binding.layoutAddGeofence.setVisibility(View.GONE);

                break;

            case R.id.btn_save:
                c.f.a.b.a_2.i0(this);
                saveFenceButton.setVisibility(View.VISIBLE);

                Log.d("VehicleApp", "extra alert " + fenceMode);
                String startTime = binding.etStartTime.getText().toString();
                String endTime = binding.etEndTime.getText().toString();
                Log.d(TAG, startTime + " get start and end time " + endTime);
                String name = binding.etGeofenceName.getText().toString();
                if (name.equals("")) {
                    binding.etGeofenceName.setError(getString(R.string.ed_loc_name));
                    binding.etGeofenceName.requestFocus();
                } else {
                    if (transitionType == 3) {

                        Date endDate = null,startDate = null;
                        {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

                                startDate = sdf.parse(startTime);

                                endDate = sdf.parse(endTime);
                                Log.d(TAG, startDate + "onClick: Exit time must" + isTimeAfter(startDate, endDate) + " be greater then entry time" + endDate);

                                SimpleDateFormat sdfSavDat = new SimpleDateFormat("hh:mm");
                                sdfSavDat.parse(startTime);
                                sdfSavDat.parse(endTime);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (startTime.equals("")) {
                                binding.etStartTime.requestFocus();
                                binding.etStartTime.setText("");
                                ToastHelper.showToast(this, "Enter Start Time");
                                return;
                            }else if (endTime.equals("") || !(isTimeAfter(startDate, endDate))) {
                                if ((endTime.equals(""))){
                                    binding.etEndTime.requestFocus();
                                    binding.etEndTime.setText("");
                                    ToastHelper.showToast(this, "Enter End Time");
                                    return;
                                }
                                else if (!(isTimeAfter(startDate, endDate))) {
                                    Log.d(TAG, "onClick: Exit time must be greater than entry time");
                                    ToastHelper.showToast(this, "Exit time must be greater then entry time");
                                    return;
                                }
                                checkEntryTime(endDate);
                                return;
                            }
                            else {
                                checkEntryTime(endDate);
                            }

                            if (!binding.cbAll.isChecked() && !binding.cbSun.isChecked() && !binding.cbMon.isChecked() && !binding.cbTue.isChecked()
                                    && !binding.cbWed.isChecked() && !binding.cbThu.isChecked() && !binding.cbFri.isChecked() && !binding.cbSat.isChecked()) {
                                ToastHelper.showToast(this, "Please Select Day");

                                return;
                            }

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
                            c.f.c.e_2 gson = new c.f.c.e_2();
                            timeFenceJson = gson.g(settings);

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

            case R.id.save_fence:
                Log.i("VehicleApp", " save fence false");
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                String msg = "";
                GpsTracker gpsTracker = new GpsTracker(this);
                Log.i("VehicleApp", "is gps " + gpsTracker.canGetLocation);
                if (gpsTracker.canGetLocation) {
                    Log.i("VehicleApp", "is gps loca " + gpsTracker.getLatitude());
                    if (gpsTracker.getLatitude() == 0 && gpsTracker.getLongitude() == 0)
                        msg = getResources().getString(R.string.gps_coordiantes0);

                    else
                        msg = getResources().getString(R.string.gps_coordiantes_success);

                } else {
                    msg = getResources().getString(R.string.gps_disabled);
                }
                Log.i("VehicleApp", "is success " + msg);

                if (msg.equals(getResources().getString(R.string.gps_coordiantes_success))) {
                    if (fenceMode != 2) {
                        if (map.b().b != null) {
                            double mLat = map.b().b.b;
                            double mLng = map.b().b.c_4;
                            int radius = ((int) ((binding.seekRadius.getProgress() / 10f + 1) * 1000f));
                            int progress = binding.seekRadius.getProgress() + 1;

                            drawGeofenceCircle(radius, progress, mLat, mLng);
                        }

                    }
                    binding.addGeofencesButton.callOnClick();
                    if (b.h.c.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && b.h.c.a_2.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        return;
                    fusedLocationClient.e()
                            .b(this, new LastLocationSuccessListener(this));

                } else {
                    ToastHelper.showToast(this, "Enable GPS Location");
                }

                break;
        }
    }

    public void updateZoom(int radius) {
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
        c.f.a.a.h.a_2 cameraUpdate = t.t0(mapZoom);
        // Animate the camera to the new zoom over one second.
        try {
            map.a.I0(cameraUpdate.a, 1000, null);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

    }

    public String timeFenceJson = "";
    public Bundle intentExtras;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            buttonView.setChecked(true);

        } else {
            binding.cbAll.setChecked(false);
            buttonView.setChecked(false);

        }
    }

    public float mapZoom = 14.4f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c.f.b.c_2.d(this);
        super.onCreate(savedInstanceState);
        // Inflate the layout
        binding = (ActivityMainBinding) b.k.d_2.d(this, R.layout.main_activity);

        footerAudioIcon = findViewById(R.id.footer_audio_control);
        footerClimateIcon = findViewById(R.id.footer_climate_control);
        footerEcoIcon = findViewById(R.id.footer_eco_sense);
        footerShareIcon = findViewById(R.id.footer_share_location);
        footerVehicleInfoIcon = findViewById(R.id.footer_vehicle_info);
        footerHomeIcon = findViewById(R.id.footer_home);
        footerSearchIcon = findViewById(R.id.footer_search);
        headerBackIcon = findViewById(R.id.header_back_btn);
        headerVehicleIcon = findViewById(R.id.header_vehicle_name);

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

        if (roleId.equals("2")) {
            saveFenceButton.setVisibility(View.GONE);
            binding.layoutGeofenceControls.setVisibility(View.GONE);
        } else {
            saveFenceButton.setVisibility(View.VISIBLE);
            binding.layoutGeofenceControls.setVisibility(View.VISIBLE);
        }
        saveFenceButton.setOnClickListener(this);

        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            GeoFence.geofences fence = (GeoFence.geofences) getIntent().getSerializableExtra("fencemodel");
            if (fence != null) {
                fenceMode = getIntent().getIntExtra("addfence", 1);
                fenceName = fence.getName();
                fenceLatitude = fence.getLat();
                fenceLongitude = fence.getLng();
                geofence = fence;
                savedTransition = transitionType = fence.getTransition();
                binding.etGeofenceName.setText(fenceName);
                geofenceId = fence.getGeo_id();
                fenceRadius = fence.getRadius();

                radiusProgress = fenceRadius / 100;
                binding.seekRadius.setProgress(radiusProgress - 10);
                binding.tvRadius.setText(fenceRadius / 1000f + " KM");
                binding.layoutFenceHint.setVisibility(View.GONE);
                Log.d("VehicleApp", fenceName + " name" + fenceLatitude + " lat lng " + fenceLongitude + " rad "
                        + fenceRadius + " mProgress " + radiusProgress + " status " + savedTransition);
                if (savedTransition == 3) {
                    if (fence.getTime_fence() != null) {
                        c.f.c.e_2 gson = new c.f.c.e_2();
                        c.f.c.b0.a_2 reader = new c.f.c.b0.a_2(new StringReader(fence.getTime_fence()));
                        reader.c_4 = true;
                        GeofenceSettings settings = (GeofenceSettings) gson.b(reader, GeofenceSettings.class);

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
                binding.tvRadius.setText("1 km");
            }
        }
        // Empty list for storing geofences.
        geofenceList = new ArrayList<>();

        Settings.Secure.getString(getContentResolver(), "android_id");
        database = MyDatabase.getInstance(this);

        // Initialize the PendingIntent that will be used to remove geofences.
        geofencePendingIntent = null;

        // Geofencing client used to add and remove geofences.
        geofencingClient = new c.f.a.a.g.d_2(this);
        updateFenceCount();

        // Subscribe to the geofence topic.
        c.f.b.k.a_2 messaging;
        synchronized (c.f.b.k.a_2.class) {
            if (c.f.b.k.a_2.c == null) {
                c.f.b.k.a_2.c = new c.f.b.k.a_2(FirebaseInstanceId.a());
            }
            messaging = c.f.b.k.a_2.c;
        }
        if (!c.f.b.k.a_2.b.matcher("GeofenceTest").matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + "GeofenceTest"
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        FirebaseInstanceId instanceId = messaging.a;
        String topic = "S!".concat("GeofenceTest");
        c.f.a.a.k.f_2<Void> subscribeTask;
        synchronized (instanceId) {
            subscribeTask = instanceId.f.a(topic);
            instanceId.r();
        }
        a0<Void> subscribeTaskImpl = (a0) subscribeTask;
        Executor mainExecutor = c.f.a.a.k.h.a;
        subscribeTaskImpl.p(mainExecutor, new c_2<Void>() {
            @Override
            public void a(c.f.a.a.k.f_2<Void> task) {
                if (task.n()) {
                    Log.d("VehicleApp", "subscribed");
                }
            }
        });

        // Get token
        FirebaseInstanceId tokenInstance = FirebaseInstanceId.a();
        c.f.a.a.k.f_2<c.f.b.h.a_2> tokenTask = tokenInstance.c(g.c(tokenInstance.b), "*");
        ((a0) tokenTask).p(mainExecutor, new c_2<c.f.b.h.a_2>() {
            @Override
            public void a(c.f.a.a.k.f_2<c.f.b.h.a_2> task) {
                if (!task.n()) {
                    Log.d("VehicleApp", "getInstanceId failed " + task.i());
                    return;
                }

                task.j().getToken();
            }
        });

        latitudeLabel = getResources().getString(R.string.latitude_label);
        longitudeLabel = getResources().getString(R.string.longitude_label);
        latitudeText = (TextView) findViewById(R.id.latitude_text);
        longitudeText = (TextView) findViewById(R.id.longitude_text);
        fusedLocationClient = new c.f.a.a.g.a_2(this);
        binding.btnArrival.setOnClickListener(this);
        binding.btnExit.setOnClickListener(this);
        binding.btnSave.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
        binding.btnTime.setOnClickListener(this);
        binding.addGeofencesButton.setOnClickListener(this);
        spinnerAdapter = new ArrayAdapter<String>(this, R.layout.activity_spinner, freqArray);
        binding.spinnerFrequency.setAdapter(spinnerAdapter);
        if (AppUtils.getInstance(this).prefs.getString("roleid", "").equals("1") ||
                (BluetoothConnection.getInstance().getConnectionState() == 3 &&
                        AppState.isDeviceReady)){
            c.f.a.a.c.k.c_2.a_2 apiClientBuilder = new c.f.a.a.c.k.c_2.a_2(this);
            apiClientBuilder.a(h.c_4);
            c.f.a.a.c.k.c_2 mGoogleApiClient = apiClientBuilder.b();
            mGoogleApiClient.f();
            // Check whether location settings are satisfied
            LocationRequest locationRequest = new LocationRequest();

            locationRequest.W(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.V(10 * 1000);
            locationRequest.U(5 * 1000);
            ArrayList<LocationRequest> requests = new ArrayList<>();
            requests.add(locationRequest);
            h.e.a(mGoogleApiClient, new i(requests, true, false, null))
                    .b(new GeofenceSettingsListener(this));
        }
        SupportMapFragment mapFragment = (SupportMapFragment) q()
                .a(R.id.map);
        mapFragment.z0(this);
        binding.seekRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                float value = progress / 10f + 1;

                float meters = value * 1000;
                fenceRadius = (int) meters;

                binding.tvRadius.setText(value + " km");

                int progress1 = progress + 1;
                Log.i("VehicleApp", meters + " progress " + progress1);

                if (fenceMode == 2) {
                    if (map == null)
                        return;
                    drawGeofenceCircle((int) meters, progress1, fenceLatitude, fenceLongitude);
                } else {
                    if (map.b().b == null)
                        return;
                    double mLat = map.b().b.b;
                    double mLng = map.b().b.c_4;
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

        binding.cbMon.setOnCheckedChangeListener(this);
        binding.cbTue.setOnCheckedChangeListener(this);
        binding.cbWed.setOnCheckedChangeListener(this);
        binding.cbThu.setOnCheckedChangeListener(this);
        binding.cbFri.setOnCheckedChangeListener(this);
        binding.cbSat.setOnCheckedChangeListener(this);
        binding.cbSun.setOnCheckedChangeListener(this);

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
        headerSosIcon = findViewById(R.id.header_sos_icon);
        dialog = new Dialog(this);
        headerSosIcon.setOnLongClickListener(new SosLongClickListener(this));
        headerSosIcon.setOnClickListener(new SosClickListener(this));
        dialog = new Dialog(this);
        loadingLayout = findViewById(R.id.layoutLoading);

        setFooterVisibility();

    }

    public String geofenceId = "";
    public int radiusProgress = 1;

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

    public void showTimePicker(final EditText editText) {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar
                ,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        Time timeValue = new Time(hourOfDay, minute, 0);

                        SimpleDateFormat displayFormat = new SimpleDateFormat("h:mm a");
                        String dateString= displayFormat.format(timeValue);
                        editText.setText(dateString);

                    }
                }, hour, minute, false);
        timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        timePickerDialog.show();

    }

    @Override
    public void onResume() {

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.deleteGeofence");
        intentFilter.addAction("android.intent.action.Logout");
        intentFilter.addAction("android.intent.action.update");

        geofenceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.intent.action.deleteGeofence")) {
                    Log.i("VehicleApp", "delete geofence " + intent.getAction());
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
                    receivedGeofenceId = intent.getExtras().getString("fence_geoid");
                    if (receivedGeofenceId.equals(geofenceId)) {
                        if (intent.getExtras().getString("update") != null) {
                            System.out.println("                -------------               broadcast receiver    ----------------");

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
        registerReceiver(geofenceReceiver, intentFilter);

        pendingRole.equals("2");
        super.onResume();
    }

    public void getCurrentLocation(View view) {
        moveCameraToUser = true;
        getLastLocation();
    }

    public void updateFenceCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts the stored geofences with a Room query.
                GeofenceDao_Impl dao = (GeofenceDao_Impl) database.geofenceDao();
                b.v.e_2 query = b.v.e_2.g("SELECT COUNT(*) FROM tbgeofence", 0);
                Cursor cursor = dao.__db.h(query);
                int count;
                try {
                    count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                    query.p();
                }
                fenceCount = count;
                Log.i("VehicleApp", " fence size " + fenceCount);
            }
        }).start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_places);
        menuItem.setVisible(true);
        menuItem.setTitle(getString(R.string.btn_save));
        if (fenceMode == 2)
            menuItem.setVisible(false);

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
                binding.addGeofencesButton.callOnClick();
                break;
        }
        return true;
    }

    @Override
    public void setFooterVisibility() {
        if(AppState.isVariantBasic() || AppState.isVariantStandard()){
            footerClimateIcon.setVisibility(View.GONE);
            footerEcoIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerAudioIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);
        }
        else if(AppState.isVariantClimate()){
            footerAudioIcon.setVisibility(View.GONE);
            footerEcoIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerClimateIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);
        }
        else if(AppState.isVariantEco()){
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
    public GeoFence.geofences geofence;
    public void updateMap() {
        if (map != null) {
            if (AppUtils.getInstance(MainActivity.this).prefs.getString("roleid", "").equals("2")) {
                if (fenceLatitude != 0.0 && fenceLongitude != 0.0) {

                    map.c().a(false);
                    map.c().b(true);
                    c.f.a.a.h.h.e_2 markerOptions;
                    markerOptions = new c.f.a.a.h.h.e_2();
                    markerOptions.U(new LatLng(fenceLatitude, fenceLongitude));
                    markerOptions.c_4 = fenceName;
                    markerOptions.e = t.G(R.drawable.marker);
                    t.P(new LatLng(fenceLatitude, fenceLongitude));
                    t.t0(mapZoom);
                    map.d(t.Q(new LatLng(fenceLatitude, fenceLongitude), 13));
                    map.a(markerOptions);
                    drawGeofenceCircle(fenceRadius, radiusProgress, fenceLatitude, fenceLongitude);
                }
            } else {

                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.e(true);
                if (fenceLatitude == 0.0 || fenceLongitude == 0.0) {

                    System.out.println("--------------------------setMyLocationEnabled not enable---------------------------");

                    fenceLatitude = 20.5937;
                    fenceLongitude = 78.9629;
                    Math.max(-90.0, Math.min(90.0, 20.5937));
                    t.G(R.drawable.marker);

                    map.d(t.Q(new LatLng(fenceLatitude, fenceLongitude), 3));

                } else {
                    map.c().a(false);
                    map.c().b(true);
                    c.f.a.a.h.h.e_2 markerOptions;
                    markerOptions = new c.f.a.a.h.h.e_2();
                    markerOptions.U(new LatLng(fenceLatitude, fenceLongitude));
                    markerOptions.c_4 = fenceName;
                    markerOptions.e = t.G(R.drawable.marker);
                    t.P(new LatLng(fenceLatitude, fenceLongitude));
                    t.t0(mapZoom);
                    map.d(t.Q(new LatLng(fenceLatitude, fenceLongitude), 13));
                    map.a(markerOptions);
                    drawGeofenceCircle(fenceRadius, radiusProgress, fenceLatitude, fenceLongitude);
                }
            }
        }

        if (lastLocation != null && map != null) {
            latitudeText.setText(String.format(Locale.ENGLISH, "%s: %f", latitudeLabel,
                    lastLocation.getLatitude()));
            longitudeText.setText(String.format(Locale.ENGLISH, "%s: %f", longitudeLabel,
                    lastLocation.getLongitude()));
            try {
                map.a.clear();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (moveCameraToUser) {
                moveCameraToUser = false;

                map.d(t.P(currentLatLng));

            }

            if (b.h.c.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    b.h.c.a_2.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.e(true);
            }

            if (fenceMode == 2) {
                map.c().a(false);
                map.c().b(true);
                c.f.a.a.h.h.e_2 markerOptions;
                markerOptions = new c.f.a.a.h.h.e_2();
                markerOptions.U(new LatLng(fenceLatitude, fenceLongitude));
                markerOptions.c_4 = fenceName;
                markerOptions.e = t.G(R.drawable.marker);
                t.P(new LatLng(fenceLatitude, fenceLongitude));
                t.t0(mapZoom);
                map.d(t.Q(new LatLng(fenceLatitude, fenceLongitude), 13));
                map.a(markerOptions);
                drawGeofenceCircle(fenceRadius, radiusProgress, fenceLatitude, fenceLongitude);
            } else {
                map.c().a(true);
                double mLat = lastLocation.getLatitude();
                double mLng = lastLocation.getLongitude();
                Log.i("VehicleApp", lastLocation.getLatitude() + " lat " + lastLocation.getLongitude() + " mLat " + mLat + " mLat " + mLng);
                new CameraPosition(new LatLng(mLat, mLng), mapZoom, 0, 0);

                map.d(t.Q(new LatLng(mLat, mLng), mapZoom));

                drawGeofenceCircle(1000, radiusProgress, mLat, mLng);
            }

        }

    }

    /**
     * Returns the current state of the permissions needed.
     */
    public final boolean hasLocationPermission() {
        return b.h.c.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && b.h.c.a_2.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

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
            return geofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        return geofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    public final void requestLocationPermission() {
        // Provide an additional rationale to the user if the request was denied before.
        int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Log.i("VehicleApp", "Displaying permission rationale to provide additional context.");

            View.OnClickListener listener = view ->
                    b.h.b.b_2.b(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);

            Snackbar snackbar = Snackbar.j(findViewById(android.R.id.content),
                    getString(R.string.permission_rationale_geofence),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.k(getString(android.R.string.ok), listener);
            snackbar.l();

        } else {
            Log.i("VehicleApp", "Requesting permission");
            b.h.b.b_2.b(MainActivity.this,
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
        int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {

                Log.i("VehicleApp", "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                Log.i("VehicleApp", "Permission granted.");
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
        fusedLocationClient.e()
                .b(this, new c_2<Location>() {

                    @Override
                    public void a(c.f.a.a.k.f_2<Location> task) {
                        if (task.n() && task.j() != null) {

                            lastLocation = task.j();
                            updateMap();

                        } else {
                            Log.d("VehicleApp", "getLastLocation:exception " + task.i());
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
        if (!hasLocationPermission()) {
            showSnackbar(getString(R.string.insufficient_permissions));
            return;
        }

        a0<Void> removeTask = (a0) geofencingClient.e(getGeofencePendingIntent());
        removeTask.p(c.f.a.a.k.h.a, this);
    }

    /**
     * Processes geofence list based on {@link #pendingTask}.
     */
    public final void processPendingTask() {
        PendingGeofenceTask task = pendingTask;
        if (task == PendingGeofenceTask.ADD) {
            if (!hasLocationPermission()) {
                showSnackbar(getString(R.string.insufficient_permissions));
            } else {
                // Build the geofencing request and register it through the API client.
                c.f.a.a.c.k.b_2 client = geofencingClient;
                ArrayList<f0> geofences = new ArrayList<>();
                List<c.f.a.a.g.b_2> source = geofenceList;
                if (source != null && !source.isEmpty()) {
                    for (c.f.a.a.g.b_2 fence : source) {
                        if (fence != null) {
                            t.q(fence, "geofence can't be null.");
                            t.i(fence instanceof f0, "Geofence must be created using Geofence.Builder.");
                            geofences.add((f0) fence);
                        }
                    }
                }
                t.i(!geofences.isEmpty(), "No geofence has been added to this request.");
                f_2 request = new f_2(geofences, 1, "");
                PendingIntent pendingIntent = getGeofencePendingIntent();
                c.f.a.a.c.k.c_2 apiClient = client.g;
                a0 addTask = (a0) s.b(apiClient.i(new e_2(apiClient, request, pendingIntent)));
                addTask.p(c.f.a.a.k.h.a, this);
            }
        } else if (task == PendingGeofenceTask.REMOVE) {
            removeGeofences();
        }
    }

    @Override
    public void a(c.f.a.a.k.f_2<Void> task) {
        pendingTask = PendingGeofenceTask.NONE;
        if (task.n()) {
            boolean geofenceAdded = !PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("com.torvirel.bluesense.s201.GEOFENCES_ADDED_KEY", false);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("com.torvirel.bluesense.s201.GEOFENCES_ADDED_KEY", geofenceAdded).apply();
            PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("com.torvirel.bluesense.s201.GEOFENCES_ADDED_KEY", false);

            ToastHelper.showToast(this, getString(R.string.geofences_added));

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (geofenceModels.size()>0) {

                        GeofenceModel[] models = {geofenceModels.get(0)};
                        database.geofenceDao().insertAll(models);
                        updateFenceCount();
                        c.f.c.e_2 gson = new c.f.c.e_2();
                        Log.e("VehicleApp", "json arr " + gson.g(geofenceModels.get(0)));
                        addGeofenceToServer(MainActivity.this, geofenceModels.get(0));
                    }

                }
            });

        } else {
            // Get the status code for the error and log it using a user-friendly message.
            Exception e = task.i();
            String errorMessage = e instanceof ApiException ?
                    c.f.a.b.a_2.u(this, ((ApiException) e).b.c_4)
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
        View container = findViewById(android.R.id.content);
        if (container != null) {
            Snackbar.j(container, text, Snackbar.LENGTH_LONG).l();
        }

    }

    public void saveGeofence(String name) {

        geofenceModels.clear();
        GeofenceModel model = new GeofenceModel();
        model.setId(0L);
        model.setName(name);
        model.setLat(map.b().b.b);
        model.setLng(map.b().b.c_4);
        model.setRadius(fenceRadius);
        model.setCreateDate("");
        model.setGeo_id("");
        model.setTransition(transitionType);
        model.setType(1);
        geofenceModels.add(model);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (geofenceModels.size()>0) {
                    GeofenceModel[] models = {geofenceModels.get(0)};
                    database.geofenceDao().insertAll(models);
                    updateFenceCount();
                    c.f.c.e_2 gson = new c.f.c.e_2();
                    Log.e("VehicleApp", "json arr " + gson.g(geofenceModels.get(0)));
                    addGeofenceToServer(MainActivity.this, geofenceModels.get(0));}

            }
        });

    }

    public static void addGeofenceToServer(MainActivity context, GeofenceModel geofence) {
        context.runOnUiThread(new ShowProgressRunnable(context));
        Log.e("VehicleApp", "json arr " + context.timeFenceJson);
        new DecimalFormat("0.0000");
        Log.i("VehicleApp", context.userId + " sendMsg " + "  role_id " + context.roleId);

        AppUtils.getApiService().addgeofence(geofence.getName(), geofence.getLat(), geofence.getLng(),
                geofence.getRadius(), geofence.getTransition(),
                "2020-03-02 01:22:03", "1", context.timeFenceJson)
                .p(new AddGeofenceCallback(context, geofence));
    }
    public void updateGeofence(GeoFence.geofences geofence) {
        c.f.a.b.a_2.i0(this);
        Log.e("VehicleApp", AppUtils.getInstance(MainActivity.this).prefs.getString("freq_time", "") + " json arr " + timeFenceJson);

        AppUtils.getApiService().updategeo(geofence.getName(),
                geofence.getLat(), geofence.getLng(), geofence.getRadius(), geofence.getTransition(),
                "2020-03-02 01:22:03", geofence.getGeo_id(), 1 + "", timeFenceJson)
                .p(new f.d_2<Result>() {

            @Override
            public void a(f.b_2<Result> call, n<Result> response) {
                c.f.a.b.a_2.j(MainActivity.this);
                Log.i("VehicleApp", "sendmsg success " + response.a());
                if (response.a()) {

                    if (response.b != null) {
                        if (response.b.getSuccess().equals("1")) {

                            if (!(AppUtils.getInstance(MainActivity.this).prefs.getString("end_time", "")
                                    .equals(binding.etEndTime.getText().toString())))
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GeofenceModel model = database.geofenceDao()
                                                    .findByGeoId(geofence.getGeo_id());
                                            if (model != null) {
                                                database.geofenceDao()
                                                        .deleteByGeoId(geofence.getGeo_id());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            AppUtils appPrefs = AppUtils.getInstance(MainActivity.this);
                            appPrefs.editor.putString("end_time", binding.etEndTime.getText().toString());
                            appPrefs.editor.commit();
                            ToastHelper.showToast(MainActivity.this, response.b.getMessage());
                            finish();
                        } else {
                            if (response.b.getSuccess().equals("-1")) {
                                AppUtils.getInstance(MainActivity.this).logout();
                            }
                        }
                    }
                }
            }

            @Override
            public void b(f.b_2<Result> call, Throwable t) {
                c.f.a.b.a_2.j(MainActivity.this);
                ToastHelper.showToast(MainActivity.this, getString(R.string.lbl_try_later));
                Log.e("VehicleApp", t.toString() + " failure " + t.getLocalizedMessage());
            }
        });
    }

    public c.f.a.a.h.h.b_2 circle;
    public final void drawGeofenceCircle(int rad, int progress, double latitude, double longitude) {
        c.f.a.a.h.h.c_2 circleOptions = new c.f.a.a.h.h.c_2();
        circleOptions.b = (new LatLng(latitude, longitude));
        circleOptions.c_4 = rad;
        circleOptions.e = Color.RED;
        circleOptions.f = 0x30ff0000;
        circleOptions.d = 1f;
        if (circle != null) {
            try {
                circle.a.remove();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        try {
            circle = new c.f.a.a.h.h.b_2(map.a.F(circleOptions));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        updateZoom(progress);
    }

    @Override
    public void k(c.f.a.a.h.b_2 googleMap) {
        map = googleMap;
        updateMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 1001) {
            getLastLocation();
        }
    }

}
