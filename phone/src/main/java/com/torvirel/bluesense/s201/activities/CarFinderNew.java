/*
 * Runs the car-finder screen. From stored vehicle coordinates or a fresh device GPS fix, it opens
 * map directions to the parked vehicle, shares a location link or searches for nearby petrol
 * pumps. It also keeps a list of named favourite places in the "myPrefs" shared preferences.
 * onCreate wires every button to onClick, which either calls these location actions or finishes
 * this activity and starts another screen; each such exit sets the static isNavigatingAway flag
 * first, because onDestroy otherwise disconnects Bluetooth. While open, the activity is the
 * BluetoothWorker data listener: onDataReceived turns each packet into a binary string, and the
 * parse methods store recognised packets as preferences.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.GpsTracker;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PermissionHelper;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.List;
import java.util.Objects;

public class CarFinderNew extends Activity implements View.OnClickListener ,BluetoothWorker.DataListener{
    public CarFinderNew() {
    }

    /**
     * Static, so every instance of this activity reads the same value. onDestroy disconnects only
     * when it is false and no configuration change is under way, which is why each navigation path
     * sets it before finish().
     */
    public static boolean isNavigatingAway = false;
    public RelativeLayout fuelStationNearbyButton, locateMyVehicleButton, shareLocationButton, myFavPlaceButton;
    public GpsTracker gpsTracker;
    public Button addFavButton;
    /**
     * Filled only by getGpsStatus when it returns the success string, so these hold the last good
     * device fix and stay 0.0 until one is found; callers read them right after that check.
     */
    public double deviceLatitude;
    public double deviceLongitude;
    public EditText favNameEditText;
    public LinearLayout favListLayout,favouriteLayout,loadingLayout;
    public PermissionHelper pHelper;
    public ImageView backButton, vehicleNameIcon, headerWatchIcon, sosIcon, audioControlFooter, climateControlFooter, ecoSenseFooter, shareFooter, vehicleInfoFooter, homeFooter, searchFooter;
    public Dialog alertDialog,sosDialog;
    public Context appCon;
    public BroadcastReceiver broadcastReceiver;

    public BluetoothWorker.DataListener SerialListener;
    public BluetoothWorker serialHandler;

    /*
     * Packet Length
     */
    public int fuelPacketLength =  20;
    /**
     * Lengths are counted in characters of the binary string, eight per byte, so 192 is a 24-byte
     * packet. fuelPacketLength and secondVolumeLength are instead compared with the raw byte count
     * in parseFuelData and parseMediaData.
     */
    public int climatePacketLength =  192;
    public int fmPacketLength =  24;
    /**
     * Set by parseResponse to the packet's second 8-character chunk, the checksum that the
     * computed sum is compared against.
     */
    public String receivedCrc;
    public int fmStatusLength =  136;
    public int lampPacketLength =  112;
    public int ipodPacketLength = 120;
    public int secondVolumeLength = 18;
    public int firstMediaStatusLength = 120;
    public int stationListLength = 504;
    public int crcPacketLength = 32;
    /**
     * Scratch total for parseResponse's checksum; it is reset to 0 before each packet is summed.
     */
    public int runningSum = 0;
    public String headerCode,statusString,averageFuelEconomy,usbData,ipodData,btAudioData,auxData,cdData,tunerData,dteValue,fuelEconomyPart,userUuid;

    @Override
    public void onClick(View view) {
        AppUtils.onUserAction();
        switch (view.getId()) {
            case R.id.cf_myfavplace_button:
                favouriteLayout.setVisibility(View.VISIBLE);
                refreshFavourites();
                break;

            case R.id.cf_locatemyveh__button:
                locateMyVehicle(view);
                break;

            case R.id.add_fav_button:
                // A name is required. The coordinates come from the vehicle's stored position when
                // a vehicle is linked and hasValidLocation accepts it; otherwise
                // addCurrentLocationFavourite takes a device GPS fix.
                String favName = favNameEditText.getText().toString();
                if (favName.length() == 0) {
                    ToastHelper.show(this,"Please enter location name");
                } else {

                    if (HomeActivity.vehicleLinked && hasValidLocation()){
                        String latitude = AppUtils.getPreference(CarFinderNew.this, "currentLat", "0");
                        String longitude = AppUtils.getPreference(CarFinderNew.this, "currentLong", "0");
                        addFavourite(favName, latitude, longitude);

                    }else{
                        addCurrentLocationFavourite(favName);

                    }
                }
                break;

            case R.id.cf_sharemyloc_button:
                shareMyLocation(view);
                break;

            case R.id.cf_fuelstationnearby_button:
                findNearbyFuelStation(view);
                break;
            case R.id.header_back_btn:
                // With the favourites panel open, back starts a new instance of this screen
                // instead of going home. The static flag set first keeps onDestroy of the finished
                // instance from disconnecting.
                if(favouriteLayout.getVisibility() == View.VISIBLE){
                    favouriteLayout.setVisibility(View.GONE);
                    isNavigatingAway = true;
                    finish(); // Close the Activity.
                    view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                    startActivity(new Intent(CarFinderNew.this, CarFinderNew.class));}
                else{
                    isNavigatingAway = true;
                finish(); // Close the Activity.
                    view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                    startActivity(new Intent(CarFinderNew.this, HomeActivity.class));
                }
                break;
            case R.id.header_vehicle_name:
                goToHome(view);
                break;
            case R.id.footer_audio_control:
                if (AppUtils.isConnected()) {
                    isNavigatingAway = true;
                    finish(); // Close the Activity.
                    view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                    startActivity(new Intent(CarFinderNew.this, AudioControlNewUI.class));
                }
                else
                    ToastHelper.show(this,getString(R.string.bluetoothdisconnected));
                break;
            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    // Climate control opens only on climate or eco-sense variants. It is also
                    // blocked while the "Accessmode" preference is "1", which parseFuelData sets
                    // from an accessory-mode packet.
                    if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant())
                        ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                    else {
                        if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0")))
                            ToastHelper.show(this,getResources().getString(R.string.accessorymode));
                        else {
                            isNavigatingAway = true;
                            finish(); // Close the Activity.
                            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            startActivity(new Intent(CarFinderNew.this, ClimateControlNewUI.class));

                        }
                    }
                }else
                    ToastHelper.show(this,getString(R.string.bluetoothdisconnected));
                break;
            case R.id.footer_eco_sense:
                openEcoSense();
                break;
            // No action. onCreate tints this footer icon white and never gives it a click
            // listener, so onCreate's wiring does not lead here.
            case R.id.footer_share_location:
                break;
            case R.id.footer_vehicle_info:
                isNavigatingAway = true;
                finish(); // Close the Activity.
                view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                startActivity(new Intent(CarFinderNew.this, VehicleInformation.class));
                break;
            case R.id.footer_home:
                goToHome(view);
                break;
            case R.id.footer_search:
                isNavigatingAway = true;
                finish(); // Close the Activity.
                view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                startActivity(new Intent(CarFinderNew.this, ExploreMahindra.class));
                break;

        }
        // Checked outside the switch. toggleEcallDialog receives the current sosDialog and its
        // return value replaces the field, which onDestroy later checks and dismisses.
        if(view.getId() == R.id.header_sos_icon){
            sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view, HomeActivity.aLog, false);
        }
    }

    /**
     * Blocked on the base variant with a toast. With a network, it sets isNavigatingAway before
     * choosing between opening GreenHomeActivity and showing the loading view, so onDestroy will
     * not disconnect however this activity later ends.
     */
    public final void openEcoSense() {
        if(!AppState.isBaseVariant()) {
            if (AppUtils.isNetworkAvailable(appCon)){
                isNavigatingAway = true;
                // GreenHomeActivity opens directly only when both local data and trips exist.
                // Otherwise the loading view is shown and LoadingTimeoutRunnable runs after 7 seconds.
                if(DatabaseHelper.getInstance().getHistoryCount() > 0 && DatabaseHelper.getInstance().getTripCount() > 0) {
                    finish();
                    Intent intent = new Intent(CarFinderNew.this, GreenHomeActivity.class);
                    intent.putExtra("history_filter", false);
                    startActivity(intent);
                }else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new LoadingTimeoutRunnable(CarFinderNew.this), 7000L);
                }
            }else {
                // terms dialog shown when no network is available
                Dialog noNetworkDialog = new Dialog(CarFinderNew.this);
                // A new dialog is built on each call rather than reusing alertDialog. Its two
                // buttons get listeners built with this activity and the dialog, and the terms
                // link is hidden although it is still given a listener.
                noNetworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                noNetworkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                noNetworkDialog.setContentView(R.layout.dialog_terms_green_drive);
                Button btnGreenDriveAccept = (Button) noNetworkDialog.findViewById(R.id.btn_uninstall_yes);
                Button btnGreenDriveDecline    = (Button) noNetworkDialog.findViewById(R.id.btn_uninstall_no);
                TextView termsLink = (TextView) noNetworkDialog.findViewById(R.id.text_terms_link);
                termsLink.setVisibility(View.GONE);
                Window dialogWindow = noNetworkDialog.getWindow();
                dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.CENTER);
                termsLink.setOnClickListener(new TermsLinkListener(CarFinderNew.this));
                btnGreenDriveAccept.setOnClickListener(new TermsAcceptListener( CarFinderNew.this,noNetworkDialog));
                btnGreenDriveDecline.setOnClickListener(new TermsDeclineListener(CarFinderNew.this,noNetworkDialog));
                noNetworkDialog.show();
            }

        }else
            ToastHelper.show(this,getResources().getString(R.string.featurenotavailabe));
    }

    /**
     * Shared by the header vehicle-name icon and the home footer. The flag is set before finish()
     * so onDestroy skips its disconnect branch.
     */
    public final void goToHome(View v){
        isNavigatingAway = true;
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
        startActivity(new Intent(CarFinderNew.this, HomeActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);

        // Views are looked up and listeners attached before the variant checks below, so footer
        // icons keep their handlers whether they end up shown or hidden.
        myFavPlaceButton = findViewById(R.id.cf_myfavplace_button);
        myFavPlaceButton.setOnClickListener(this);

        fuelStationNearbyButton = findViewById(R.id.cf_fuelstationnearby_button);
        fuelStationNearbyButton.setOnClickListener(this);
        alertDialog = new Dialog(this);
        appCon = getApplicationContext();

        locateMyVehicleButton = findViewById(R.id.cf_locatemyveh__button);
        locateMyVehicleButton.setOnClickListener(this);
        shareLocationButton = findViewById(R.id.cf_sharemyloc_button);
        shareLocationButton.setOnClickListener(this);
        RelativeLayout header = findViewById(R.id.header);

        RelativeLayout location_header = findViewById(R.id.location_header);
        favNameEditText     = findViewById(R.id.fav_nameedittext);
        backButton          = findViewById(R.id.header_back_btn);
        vehicleNameIcon     = findViewById(R.id.header_vehicle_name);
        headerWatchIcon     = findViewById(R.id.header_watch_icon);
        sosIcon             = findViewById(R.id.header_sos_icon);
        audioControlFooter  = findViewById(R.id.footer_audio_control);
        climateControlFooter= findViewById(R.id.footer_climate_control);
        ecoSenseFooter      = findViewById(R.id.footer_eco_sense);
        shareFooter         = findViewById(R.id.footer_share_location);
        vehicleInfoFooter   = findViewById(R.id.footer_vehicle_info);
        homeFooter          = findViewById(R.id.footer_home);
        searchFooter        = findViewById(R.id.footer_search);
        audioControlFooter.setOnClickListener(this);
        homeFooter.setOnClickListener(this);
        ecoSenseFooter.setOnClickListener(this);
        vehicleInfoFooter.setOnClickListener(this);
        searchFooter.setOnClickListener(this);
        backButton.setOnClickListener(this);
        vehicleNameIcon.setOnClickListener(this);
        climateControlFooter.setOnClickListener(this);
        sosIcon.setOnClickListener(this);
        shareFooter.setColorFilter(getApplicationContext().getColor(R.color.white));

        // The branches are tested in order, so a variant reporting base or mid gets this layout
        // even if a later check would also hold. If none holds, the visibilities from the layout
        // file stay.
        if (AppState.isBaseVariant() || AppState.isMidVariant()){
            climateControlFooter.setVisibility(View.GONE);
            ecoSenseFooter.setVisibility(View.GONE);
            audioControlFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareFooter.setVisibility(View.VISIBLE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
        }
        else if(AppState.isClimateVariant()) {
            audioControlFooter.setVisibility(View.GONE);
            ecoSenseFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            climateControlFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareFooter.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
        }else if(AppState.isEcoSenseVariant()) {
            audioControlFooter.setVisibility(View.GONE);
            searchFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            climateControlFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareFooter.setVisibility(View.VISIBLE);
            ecoSenseFooter.setVisibility(View.VISIBLE);
        }

        sosIcon.setOnClickListener(this);
        loadingLayout = findViewById(R.id.layoutLoading);
        // A long press on the SOS icon sends the emergency SMS directly through AppController,
        // while a tap goes through onClick to the SOS dialog.
        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("09000000000", CarFinderNew.this);
                return true;
            }
        });
        // Created here so onDestroy has a dialog to check even if the SOS icon was never tapped.
        sosDialog = new Dialog(this);

        addFavButton = findViewById(R.id.add_fav_button);
        addFavButton.setOnClickListener(this);

        favListLayout = findViewById(R.id.fav_listlayout);
        favouriteLayout = findViewById(R.id.favourite_layout);
        pHelper = new PermissionHelper();

        // Pans the window instead of resizing it when the keyboard opens for the favourite-name
        // field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must be set before initSerialHandler, which passes SerialListener to the new
        // BluetoothWorker.
        SerialListener = this;
        initSerialHandler();
        userUuid = AppUtils.getPreference(this,"uuid","0");
        final Handler handler=new Handler();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(),
                R.layout.coustomalert,
                R.id.text1,
                (List<String>) null);
        String configValue=AppUtils.getPreference(this,"vehicleconfiguration","0");
        try{
            if(configValue!="0"){
                configValue.equalsIgnoreCase(getString(R.string.two));
            }else {
                String uuid = userUuid;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // Lets other components drive this screen by broadcast. location_action "1", "2" and "3"
        // run the same actions as the locate, share and fuel-station buttons; other values are
        // ignored, and a missing extra makes requireNonNull throw. The receiver is unregistered in
        // onDestroy.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("/xuv_500_wear_location_actions")) { // for location details

                    String status = intent.getStringExtra("location_action");
                    switch (Objects.requireNonNull(status)) {
                        case "1":
                            locateMyVehicle(findViewById(R.id.cf_locatemyveh__button));
                            break;
                        case "2":
                            shareMyLocation(findViewById(R.id.cf_sharemyloc_button));
                            break;
                        case "3":
                            findNearbyFuelStation(findViewById(R.id.cf_fuelstationnearby_button));
                            break;
                    }

                } else if (intent.getAction().equals("recreate_location_activity")) { // for recreateing the app
                    recreate();
                } else if (intent.getAction().equals("finish_activity")) { // for finishing
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("/xuv_500_wear_location_actions");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("recreate_location_activity");

        registerReceiver(broadcastReceiver,intentFilter);

        // Marks this screen as the foreground activity in the green-drive store; onDestroy writes
        // an empty string back.
        AppController.saveGreenDriveString("foreground_activity","location_service_activity");
        // The locate button is shown only when the variant is not base, a vehicle position is
        // stored, and the GreenDrive flag is true.
        if (AppState.isBaseVariant() || !hasValidLocation() || !AppController.getGreenDriveBoolean("GreenDrive"))
            locateMyVehicleButton.setVisibility(View.GONE);
        else
            locateMyVehicleButton.setVisibility(View.VISIBLE);
    }
    /**
     * Shares the vehicle's stored coordinates when a vehicle is linked and hasValidLocation
     * accepts them. Otherwise shareLocationFallback shares a fresh device fix or shows the
     * location-settings alert.
     */
    public final void shareMyLocation(View v){
        if (HomeActivity.vehicleLinked && hasValidLocation()) {
            v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
            String latitudePref = AppUtils.getPreference(CarFinderNew.this, "currentLat", "0");
            String longitudePref = AppUtils.getPreference(CarFinderNew.this, "currentLong", "0");

            shareLocationText(latitudePref, longitudePref);
        } else {
            shareLocationFallback(v);
        }
    }public final void shareLocationFallback(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        String status = getGpsStatus(); // gets the status

        if (status.equals(getResources().getString(R.string.gps_coordiantes_success))) {
            shareLocationText(String.valueOf(deviceLatitude), String.valueOf(deviceLongitude));
        } else {
            showLocationSettingsAlert(status);
        }
    }public final void findNearbyFuelStation(View v){
        if (pHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") && pHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {

            if (HomeActivity.vehicleLinked && hasValidLocation()) {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                String latitude = AppUtils.getPreference(CarFinderNew.this, "currentLat", "0");
                String longitude = AppUtils.getPreference(CarFinderNew.this, "currentLong", "0");
                openNearbyPetrolPumps(latitude, longitude);
            } else {
                navigateToCurrentLocation(v);
            }

        } else {
            pHelper.requestPermission(this, 243);
        }
    }
    /**
     * Unlike shareLocationFallback, the click animation plays only after a successful fix.
     */
    public final void navigateToCurrentLocation(View v) {
        String status = getGpsStatus(); // gets the status

        if (status.equals(getResources().getString(R.string.gps_coordiantes_success))) {
            v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
            openNearbyPetrolPumps(String.valueOf(deviceLatitude), String.valueOf(deviceLongitude));
        } else {
            showLocationSettingsAlert(status);
        }
    }
    /**
     * Builds a new GpsTracker on every call and returns one of three resource strings, which
     * callers compare with gps_coordiantes_success. A fix of exactly 0.0, 0.0 is reported as no
     * coordinates, but a fix with only one zero coordinate, such as 0.0, 77.5, counts as success.
     */
    public final String getGpsStatus() {
        gpsTracker = new GpsTracker(CarFinderNew.this);
        if (gpsTracker.canGetLocation) {

            if ((gpsTracker.getLatitude() == 0.0) && (gpsTracker.getLongitude() == 0.0))
                return getResources().getString(R.string.gps_coordiantes0);
            else {
                deviceLatitude = gpsTracker.getLatitude();
                deviceLongitude = gpsTracker.getLongitude();
                return getResources().getString(R.string.gps_coordiantes_success);
            }
        }
        return getResources().getString(R.string.gps_disabled);
    }

    /**
     * Reuses the single alertDialog: any alert already showing is closed first, then its content
     * view is replaced. Settings opens the system location-source settings with
     * FLAG_ACTIVITY_NEW_TASK and closes the dialog; Cancel only closes it.
     */
    public void showLocationSettingsAlert(String alert1) {
        dismissAlert();
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(colorDrawable);
        alertDialog.setContentView(R.layout.coustomalertdialog);

        TextView textView = alertDialog.findViewById(R.id.alertheader);
        textView.setText(alert1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button dialogOkayButton = (Button)alertDialog.findViewById(R.id.ok);
        dialogOkayButton.setText("Settings");
        Button dialogCancelButton = (Button)alertDialog.findViewById(R.id.cancel);
        dialogOkayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }
    /**
     * Builds a maps link with the coordinates as destination (daddr) and offers it through the
     * system share chooser. lat and lon are inserted verbatim, so the text reads, for example,
     * "daddr=10.0,20.0".
     */
    public void shareLocationText(String lat,String lon){
        String text = "My Location:\n"+"http://maps.google.com/maps?daddr="+lat+ "," + lon;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(Intent.createChooser(sendIntent, "Share Using"));

    }
    /**
     * The flag is set even when back only hides the favourites panel. When the panel is not
     * visible, the default handling finishes the activity and onDestroy then skips the disconnect.
     */
    @Override
    public void onBackPressed() {
        isNavigatingAway = true;
        if( favouriteLayout.getVisibility() == View.VISIBLE){
            favouriteLayout.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    /*
   * Start the SerialHandler
   * */
    public final void initSerialHandler() {
        // Both branches build a new BluetoothWorker on the current BluetoothConnection.socket with
        // SerialListener. The earlier reference is simply replaced; no method is called on it
        // here.
        if (serialHandler == null)

            serialHandler = new BluetoothWorker(BluetoothConnection.socket, SerialListener,this);
        else {
            serialHandler = null;
            serialHandler = new BluetoothWorker(BluetoothConnection.socket, SerialListener,this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The disconnect path runs only when the activity ends without navigation
        // (isNavigatingAway false) and not for a configuration change such as rotation. Inside it,
        // only the disconnect call depends on isConnected; the toast, RESULT_OK, finish() and
        // clearing AppState.connected run whenever the outer condition holds.
        if(!isNavigatingAway && !isChangingConfigurations()) {
            if (AppUtils.isConnected())
                BluetoothConnection.getInstance().disconnect();
                ToastHelper.show(this,getString(R.string.disconnestedscorpio));
                setResult(RESULT_OK);
                finish();
                AppState.connected = false;
        }
        // Undoes the registerReceiver call and the foreground marker from onCreate.
        unregisterReceiver(broadcastReceiver);
        AppController.saveGreenDriveString("foreground_activity","");
        if (sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
           // Rebinds this activity as the data listener with a fresh worker each time it resumes;
           // any exception from setting up the worker is printed rather than thrown.
           try {
            SerialListener = this;
            initSerialHandler();
            initSerialHandler();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen finishing with RESULT_OK passes RESULT_OK up and closes this one too.
        // This finish() does not set isNavigatingAway, so onDestroy applies its disconnect branch
        // unless the flag is already true.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Appends a favourite at slot count + 1 under the favLocname, favLat and favLongt keys with
     * that number, then stores the new count. Slots are never reused, because deleting only writes
     * "0" into a slot: with three saved and slot 2 deleted, the count stays 3 and the next save
     * goes to slot 4.
     */
    public void addFavourite(String favE,String latiti,String longnti){
        SharedPreferences appPreference = appCon.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        int currentFavCount = appPreference.getInt("numberoffavourite", 0);

        SharedPreferences.Editor editor = appCon.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("favLocname" + (currentFavCount + 1), favE);
        editor.putString("favLat" + (currentFavCount + 1), latiti);
        editor.putString("favLongt" + (currentFavCount + 1), longnti);
        editor.putInt("numberoffavourite", (currentFavCount + 1));
        // commit() writes synchronously, so the refreshFavourites() call below reads the new
        // entry. refreshFavourites also makes favouriteLayout visible again when location
        // permission is held, so the panel hidden here reopens in that case.
        editor.commit();
        favouriteLayout.setVisibility(View.GONE);
        ToastHelper.show(this,"Succesfully added to favourite list");
        favNameEditText.setText("");
        refreshFavourites();
    }

    /**
     * Saves the device's current GPS fix under the given name when location permission is held and
     * getGpsStatus succeeds; a failed status shows the location-settings alert instead of saving.
     */
    public void addCurrentLocationFavourite(String favE){
        if (pHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") && pHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {

            String status = getGpsStatus();

            if (status.equals(getResources().getString(R.string.gps_coordiantes_success))) {
                String latiti = String.valueOf(deviceLatitude);
                String longnti = String.valueOf(deviceLongitude);
                addFavourite(favE,latiti,longnti);
            } else {
                showLocationSettingsAlert(status);
            }
        }
        pHelper.requestPermission(this, 243);
    }

    /**
     * Needs location permission. The vehicle's stored coordinates must pass hasValidLocation and a
     * fresh device fix must succeed; then maps opens with directions from the device (saddr) to
     * the vehicle (daddr).
     */
    public final void locateMyVehicle(View view) {
        if (pHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") && pHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {

            view.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
            if (hasValidLocation()) {
                // getGpsStatus runs before the URL is built because it fills deviceLatitude and
                // deviceLongitude. A failed fix shows the settings alert and returns without the
                // "unable to find" message.
                String status = getGpsStatus(); // gets the status
                String currentvehicleLatitude = AppUtils.getPreference(CarFinderNew.this, "currentLat", "0");
                String currentvehicleLongitude = AppUtils.getPreference(CarFinderNew.this, "currentLong", "0");
                if (!status.equals(getResources().getString(R.string.gps_coordiantes_success))) {
                    showLocationSettingsAlert(status);
                    return;
                }
                Log.d("Current Lat",currentvehicleLatitude);
                Log.d("Current Lan",currentvehicleLongitude);
                // Besides the checks in hasValidLocation, a stored value of "00000000" is also
                // treated as no position. Every rejected case falls through to the "unable to
                // find" alert below.
                if (currentvehicleLatitude != null &&
                        currentvehicleLongitude != null &&
                        !currentvehicleLatitude.equals("00000000") &&
                        !currentvehicleLongitude.equals("00000000")) {
                    String URL = "http://maps.google.com/maps?saddr="+deviceLatitude+","+deviceLongitude+"(You are here)"+"&daddr="+currentvehicleLatitude+","+currentvehicleLongitude+" (vehicle parked here)";
                    PackageManager pm=appCon.getPackageManager();
                    Log.d("Current URL",URL);
                    Log.d("Current device Lat",""+deviceLatitude);
                    Log.d("Current device Long",""+deviceLongitude);
                    // The maps package's launch intent is reused, pointed at its MapsActivity, and
                    // given the directions URL as data.
                    Intent intent = pm.getLaunchIntentForPackage("com.google.android.apps.maps");
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(URL));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                    return;
                }
            }
            showAlert("Sorry!! unable to find your vehicle parked location.");
        }else{
            pHelper.requestPermission(this, 243);
        }

    }
    /**
     * Uses the same single-dialog reuse as showLocationSettingsAlert, but with the custom_cfpopup
     * layout and a lone Ok button that only dismisses.
     */
    public void showAlert(String alert1){
        dismissAlert();
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(colorDrawable);
        alertDialog.setContentView(R.layout.custom_cfpopup);

        TextView textView = (TextView) alertDialog.findViewById(R.id.alertheader);
        textView.setText(alert1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button dialogOkayButton = (Button)alertDialog.findViewById(R.id.ok);
        dialogOkayButton.setText("Ok");
        dialogOkayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Guards on null and isShowing, so calling it with no alert open does nothing; callers then
     * rebuild alertDialog's content in place.
     */
    public final void dismissAlert() {
        if(alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
    }
    /**
     * Rebuilds the favourites list from "myPrefs" on every call. It clears the rows, walks slots 1
     * to the stored count, and inflates a row only for slots whose latitude and longitude are both
     * not "0", so deleted slots are skipped. Without location permission it only requests it and
     * leaves the list untouched.
     */
    public void refreshFavourites(){
        if (pHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") && pHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            favListLayout.removeAllViews();

            ScrollView scrollView = findViewById(R.id.fav_scrollview);
            scrollView.setVisibility(View.VISIBLE);
            favouriteLayout.setVisibility(View.VISIBLE);
            SharedPreferences appPreference = appCon.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appPreference.edit();
            int currentFavCount = appPreference.getInt("numberoffavourite", 0);
            if (currentFavCount != 0) {
                for (int i = 1; i <= currentFavCount; i++) {
                    String favLat = appPreference.getString("favLat" + i, "0");
                    String favLon = appPreference.getString("favLongt" + i, "0");
                    if (!favLat.equals("0") && !favLon.equals("0")) {
                        LayoutInflater layoutInflater
                                = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View addView = layoutInflater.inflate(R.layout.fav_locationlist, favListLayout, false);
                        TextView favLocName = addView.findViewById(R.id.fav_locationname);
                        TextView favLocCoordinates = addView.findViewById(R.id.fav_loccoord);
                        ImageView favRemoveBtn = addView.findViewById(R.id.fav_removebutton);
                        // The row's slot number is stored as an Integer tag, so the click handlers
                        // below act on that slot rather than on the loop variable.
                        favRemoveBtn.setTag(i);
                        favRemoveBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Integer favId = (Integer) view.getTag();
                                dismissAlert();
                                ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
                                alertDialog.getWindow().setBackgroundDrawable(color);
                                alertDialog.setContentView(R.layout.coustomalertdialog);

                                TextView textView = (TextView) alertDialog.findViewById(R.id.alertheader);
                                textView.setText("Are you sure want to delete from favourite?");
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);

                                Window window = alertDialog.getWindow();
                                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                window.setGravity(Gravity.CENTER);
                                Button dialogOkayButton = (Button) alertDialog.findViewById(R.id.ok);
                                dialogOkayButton.setText("Ok");
                                Button dialogCancelButton = (Button) alertDialog.findViewById(R.id.cancel);
                                dialogOkayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deletion marks the slot with "0" in all three keys
                                        // instead of removing it, and leaves numberoffavourite
                                        // unchanged. It then rebuilds the list, which skips the
                                        // slot.
                                        SharedPreferences.Editor editor = appCon.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit();
                                        editor.putString("favLocname" + favId, "0");
                                        editor.putString("favLat" + String.valueOf(favId), "0");
                                        editor.putString("favLongt" + String.valueOf(favId), "0");
                                        editor.commit();
                                        refreshFavourites();
                                        alertDialog.dismiss();
                                    }
                                });

                                dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }
                        });

                        ImageView favDirectionBtn = addView.findViewById(R.id.fav_directionbutton);
                        favDirectionBtn.setTag(i);
                        favDirectionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag is turned back into a string to rebuild the favLat and
                                // favLongt keys. The coordinates are read again at click time, not
                                // captured when the row was built.
                                String tagValue = String.valueOf(view.getTag());
                                SharedPreferences appPreference = appCon.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                                String address = "http://maps.google.com/maps?daddr=" + appPreference.getString("favLat" + tagValue, "0") + "," + appPreference.getString("favLongt" + tagValue, "0") + " (Favourite Location)";
                                Intent intent = appCon.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(address));
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                                startActivity(intent);
                            }
                        });


                        favLocName.setText(appPreference.getString("favLocname" + i, "No name"));

                        String favLat2 = appPreference.getString("favLat" + i, "0");
                        String favLon2 = appPreference.getString("favLongt" + i, "0");

                        favLocCoordinates.setText(favLat2 + ", " + favLon2);

                        favListLayout.addView(addView);
                    }
                }
            }
            // Runs after the loop, so the placeholder appears both when the count is 0 and when
            // every slot has been deleted.
            if (favListLayout.getChildCount() == 0) {

                TextView valueTV = new TextView(CarFinderNew.this);
                valueTV.setText(" No Location marked as Favourite yet");
                valueTV.setTypeface(ResourcesCompat.getFont(appCon, R.font.font_resource));
                valueTV.setTextColor(getResources().getColor(R.color.carfinder_text));
                valueTV.setTextSize(12);
                valueTV.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
                favListLayout.addView(valueTV);
            }
        }
        else{
            pHelper.requestPermission(this, 243);
        }

    }

    /**
     * Opens the maps app on a petrol-pump search centred on the given coordinates, which are
     * inserted into the URL as given.
     */
    public final void openNearbyPetrolPumps(String latitude, String longitude) {
        String url = "https://www.google.co.in/maps/search/petrol+pump/@" + latitude + "," + longitude;
        Intent intent = appCon.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    @Override
    public void onDataReceived(byte[] data) {

        // Work is posted to the UI thread because the parsers read resources, and parseResponse
        // can show a toast and disconnect. Any exception in parsing, including a substring past
        // the end of a short packet, is printed and that packet is dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(data.length > 0) {
                        String bindata = AppUtils.bytesToBinary(data);
                        // Splits the binary string into 8-character chunks, one per byte, for
                        // parseResponse; for example, a 4-byte packet gives 32 characters and
                        // chunks str[0] to str[3].
                        String[] str = new String[bindata.length() / 8];
                        int loopCount = bindata.length();
                        int j = 0;
                        for (int i = 0; i < loopCount; i += 8) {
                            String binarySplit = bindata.substring(i, i + 8);
                            str[j] = binarySplit;
                            j++;
                        }
                        // Every non-empty packet reaches every parser, and each decides by its own
                        // length and header checks. The length-only checks below store lamp,
                        // climate and FM-status packets as raw binary strings.
                        parseFuelData(bindata,data);
                        if (bindata.length() == lampPacketLength) {
                            AppUtils.savePreference("lamp", bindata);
                        }
                        if (bindata.length() == climatePacketLength) {
                            AppUtils.savePreference("climate", bindata);
                        }
                        // A 17-byte packet (136 characters) lands here through fmStatusLength.
                        if (bindata.length() == fmStatusLength) {
                            AppUtils.savePreference("fmfreq", bindata);
                        }

                        parseMediaData(bindata,data);
                        parseResponse(str,bindata);

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * A 20-byte packet whose first byte matches R.string.ten is treated as a fuel packet. Byte 4
     * and byte 6 are joined with a dot into averageFuelEconomy, and bits 64 to 80 (bytes 8 and 9)
     * are stored as iDecimalDTE.
     */
    public final void parseFuelData(String bindata,byte[] data){
        if (data.length == fuelPacketLength && bindata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {

            //dte value
            statusString = bindata.substring(32, 56);
            dteValue = statusString.substring(0, 8);
            fuelEconomyPart = statusString.substring(16, 24);
            // For example, byte 4 = 00001100 and byte 6 = 00000101 give "12.5". The second part is
            // not zero-padded, so 5 and 50 give "12.5" and "12.50".
            averageFuelEconomy = String.valueOf(ConnectivityUtils.binaryToInt(dteValue)) + "."

                    + String.valueOf(ConnectivityUtils.binaryToInt(fuelEconomyPart));
            AppUtils.savePreference("iDecimalDTE", String.valueOf(ConnectivityUtils.binaryToInt(bindata.substring(64, 80))));
            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);
            AppUtils.savePreference("fuel", bindata);
        }

        //For Accessory mode
        if (bindata.length() == 32 && bindata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && bindata.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
            // A 4-byte packet whose first byte matches R.string.seven sets "Accessmode" from its
            // fourth byte. A match with R.string.two stores "1", which blocks climate control in
            // onClick; R.string.one stores "0".
            AppUtils.savePreference("Accessmode", "1");

        }
        if (bindata.length() == 32 && bindata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && bindata.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
            AppUtils.savePreference("Accessmode", "0");
        }
    }
    /**
     * The length checks are independent, so one packet can be stored under several keys. A
     * 120-character (15-byte) packet is saved as firststatusmedia by length alone, and if its
     * first byte also matches R.string.nineteen it is split into source bytes as well.
     */
    public final void parseMediaData(String bindata,byte[] data) {

        if (data.length == secondVolumeLength) {
            bindata = AppUtils.bytesToBinary(data);
            AppUtils.savePreference("secondplayvolumestatusmedia", bindata);
        }
        if (bindata.length() == firstMediaStatusLength) {
            AppUtils.savePreference("firststatusmedia", bindata);
        }
        if(bindata.length() == stationListLength){
            AppUtils.savePreference("ststionlist",bindata);
        }

        if (bindata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen)) && bindata.length() == ipodPacketLength) {

            // Bytes 4, 6, 8, 10, 12 and 14 (character ranges 32-40 through 112-120) are each
            // stored under their own key as 8-character binary strings.
            ipodData = bindata.substring(32, 40);
            AppUtils.savePreference("IpodData", ipodData);
            usbData = bindata.substring(48, 56);
            AppUtils.savePreference("UsbData", usbData);
            auxData = bindata.substring(64, 72);
            AppUtils.savePreference("AuxData", auxData);
            btAudioData = bindata.substring(80, 88);
            AppUtils.savePreference("btAudioData", btAudioData);
            tunerData = bindata.substring(96, 104);
            AppUtils.savePreference("TunerData", tunerData);
            cdData = bindata.substring(112, 120);
            AppUtils.savePreference("CdData", cdData);
            AppUtils.savePreference("firststatusmedia", bindata);
        }

    }


    /**
     * A 4-byte packet whose first and fourth bytes match R.string.four drops the connection,
     * setting connectionState to -1 and AppState.connected to false. str needs at least two
     * chunks; a 1-byte packet makes str[1] throw, which onDataReceived catches.
     */
    public final void parseResponse(String[] str, String bindata) {
        if (bindata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four))
                &&  bindata.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four))
                && bindata.length() == crcPacketLength) {
            BluetoothConnection.connectionState=-1;
            if(AppUtils.isConnected())
                BluetoothConnection.getInstance().disconnect();
            ToastHelper.show(this,getString(R.string.disconnestedscorpio));
            AppState.connected = false;
        }
        headerCode=str[0];
        receivedCrc=str[1];
        runningSum=0;
        // The checksum adds every byte from index 2 onward plus the header byte, skipping the
        // received checksum at index 1, and keeps the low 8 bits by taking the last 8 characters.
        // For example, header 00000010 (2) with bytes 255 and 3 sums to 260, binary 100000100,
        // trimmed to 00000100.
        for(int i=2;i<str.length;i++)
        {
            Log.d("Mahindra IVI::::","Result Firest Value:::::"+runningSum);
            int binInit=Integer.parseInt(str[i],2);
            runningSum=runningSum+binInit;
            Log.d("Mahindra IVI::::","Result Value:::::"+runningSum);
        }
        int initialValue=Integer.parseInt(headerCode,2);
        runningSum=runningSum+initialValue;

        String calculatedSum=AppUtils.toBinaryString(runningSum);

        Log.d("Mahindra IVI::::","REceived CRC length::::::"+receivedCrc.length());

        if(calculatedSum.length()>8)
        {
            calculatedSum=calculatedSum.substring(calculatedSum.length()-8,calculatedSum.length());
            Log.d("Mahindra IVI::::","REceived CRC String::::::"+receivedCrc+"Calculated CRC String::"+calculatedSum);
        }

        // When the checksum matches on a 4-byte packet whose first byte matches R.string.two,
        // third byte R.string.one and fourth byte R.string.zero, the exception thrown here ends
        // processing of the packet; onDataReceived catches and prints it.
        if(receivedCrc.equalsIgnoreCase(calculatedSum) && bindata.substring(0, 8)
                .equalsIgnoreCase(getResources().getString(R.string.two)) && bindata.length() == crcPacketLength
                && bindata.substring(24, 32).equals(getResources().getString(R.string.zero))
                && bindata.substring(16, 24).equals(getResources().getString(R.string.one))) {
            throw new NullPointerException();
        }

    }

    /**
     * Checks the stored vehicle coordinates in "currentLat" and "currentLong": both must be
     * non-null, non-blank, and neither "0" nor "0.0". The default "0" makes a missing preference
     * fail, while other spellings of zero such as "0.00" pass.
     */
    public final boolean hasValidLocation() {
        String lat = AppUtils.getPreference(this, "currentLat", "0");
        String lng = AppUtils.getPreference(this, "currentLong", "0");
        return lat != null && lng != null &&
                lat.trim().length() > 0 && lng.trim().length() > 0 &&
                !lat.equals("0") && !lng.equals("0") &&
                !lat.equals("0.0") && !lng.equals("0.0");
    }

}
