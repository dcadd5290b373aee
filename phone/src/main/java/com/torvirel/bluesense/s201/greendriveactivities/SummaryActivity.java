/*
 * Shows one recorded driving trip at a time (times, distance, speeds, idle time, brake and clutch
 * counts per distance unit, fuel economy and per-gear utilization gauges) and lets the user page
 * through trips with the arrow icons or a horizontal fling. Trips are held as a ContentValues
 * array that comes either from the database helper or from HistoryActivity.historyRecords,
 * depending on the launching intent's history_filter extra. loadTrip picks the array and start
 * position from the current intent, and showTrip fills the views from one entry. A broadcast
 * receiver reloads the array when the current trip changes, and onDataReceived parses one
 * fixed-size Bluetooth frame into stored preferences. The navigatingAway flag, set before each
 * navigation in onClick, goHome and onBackPressed, decides in onDestroy whether closing the screen
 * also drops the Bluetooth connection.
 */
package com.torvirel.bluesense.s201.greendriveactivities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvirel.bluesense.s201.greendriveview.DriverNameAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadEncoder;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.utils.SwipeTouchListener;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.views.CustomCircularProgressBar;

/**
 * Summary Information
 */
public class SummaryActivity extends BaseActivity implements android.view.View.OnClickListener, BluetoothWorker.DataListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Header and footer icons. Each one with a listener routes its tap through onClick, and
     * onCreate shows or hides the footer ones by vehicle variant.
     */
    public ImageView menuOptionIcon ,headerBackButton, headerVehicleNameButton, headerWatchIcon, footerVehicleInfoButton,
            footerAudioControlButton, footerClimateControlButton, footerEcoSenseButton, footerHomeButton, footerShareLocationButton,
            footerSearchButton,headerSosIcon;
    /**
     * Text fields that showTrip rewrites for every trip shown. Values that are missing or zero are
     * written as "--" rather than left blank.
     */
    public TextView tripIdText, startTimeText, endTimeText, startDateText, endDateText, distanceCoveredText, sourceLocationText,
            destinationLocationText, topSpeedText, averageSpeedText, idleTimeText, tripScoreText, fuelEconomyText,
            summaryKmphText,clutchPressText,brakePressText,clutchPressUnitsText,brakePressUnitsText;
    /**
     * Replaced by whatever AppController.togglePopupMenu returns, so the same instance is toggled
     * on the next tap and dismissed in onDestroy.
     */
    public PopupWindow menuPopup;
    /**
     * The trip list being paged through, indexed by tripPosition. Its source depends on
     * history_filter, and showNextTrip, showPreviousTrip and the trip-score tap may reload it from
     * the database at any time.
     */
    public ContentValues[] trips;
    /**
     * In history mode tripCount comes from the extraLength extra rather than trips.length, so the
     * two may differ until a paging call reloads the list.
     */
    public int tripPosition = zeroIndex, tripCount = zeroIndex;
    /**
     * Constant 0, assigned in the static block below. It is used as the first index and the
     * empty-list bound.
     */
    public static final int zeroIndex;
    /**
     * tripOngoing is recomputed by showTrip for each trip shown and gates reloads in
     * tripUpdateReceiver. navigatingAway must be true before the activity is destroyed, or
     * onDestroy disconnects Bluetooth.
     */
    public boolean needsInfoReload = false, tripOngoing = true, navigatingAway = false;
    /**
     * Latest intent delivered to this activity. onNewIntent replaces it, tripUpdateReceiver may
     * rewrite its extras, and loadTrip reads it on every resume.
     */
    public Intent launchIntent;
    public ScrollView summaryScroll;
    public TextView topSpeedKmphText,averageSpeedKmphText,idleTimeUnitText,gearUtilizationText;
    public ConstraintLayout gearUtilizationLayout;
    public CustomCircularProgressBar neutralGearBar, firstGearBar, secondGearBar, thirdGearBar, fourthGearBar, fifthGearBar, sixthGearBar, reverseGearBar;
    /**
     * Reset on every resume and every page change, so the gear gauges animate once per trip when
     * they are scrolled into view.
     */
    public boolean gaugesAnimated;
    /**
     * Created up front so onDestroy can always query isShowing. The instance is swapped by
     * toggleEcallDialog when the SOS icon is tapped.
     */
    public Dialog sosDialog;
    /**
     * Passed to the menu and SOS toggles and dismissed in onPause.
     */
    public ALog logHelper;

    static {
        zeroIndex = 0;
    }

    /**
     * Registered for two actions, but only the current-trip update does work here; every other
     * action returns at the first check.
     */
    public BroadcastReceiver tripUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("com.torvirel.greendrive.action.ACTION_CURRENT_TRIP_UI_UPDATE"))
                return;

            // The old length is kept so that a trip added to or removed from the database can be
            // told apart from an update to an existing trip.
            int oldTripCount = trips.length;
            trips = DatabaseHelper.getInstance().getTrips();
            if (oldTripCount != trips.length) {
                // Enable trip ongoing UI if trip count mismatches
                launchIntent.putExtra("extraTripId", AppController.getGreenDriveString("prefCurrentTripID"));
                launchIntent.putExtra("history_filter", false);
                tripOngoing = true;
            }
            // When the count is unchanged and a finished trip is on screen, showTrip has set
            // tripOngoing to false, so browsing is not interrupted by reloads.
            if (tripOngoing)
                loadTrip();
        }
    };

    /**
     * A fling counts only when its horizontal travel is over 50 pixels. Start x 300 to end x 200
     * is a leftward fling and shows the next trip, the reverse shows the previous one, and shorter
     * moves do nothing. The event is consumed in every case.
     */
    public GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent fromEvent, MotionEvent toEvent, float XFactor, float YFactor) {
            if (fromEvent.getX() - toEvent.getX() > 50) {
                showNextTrip();
            } else if (toEvent.getX() - fromEvent.getX() > 50) {
                showPreviousTrip();
            }
            return true;
        }
    };

    PayloadEncoder payloadEncoder = new PayloadEncoder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        menuOptionIcon = (ImageView) findViewById(R.id.menu_option);
        ImageView imgArrowLeft = (ImageView) findViewById(R.id.imgArrowLeft);
        ImageView imgArrowRight = (ImageView) findViewById(R.id.imgArrowRight);
        TextView txtDriverNames = (TextView) findViewById(R.id.txtDriverNames);
        tripIdText = (TextView) findViewById(R.id.txtTripId);
        startTimeText = (TextView) findViewById(R.id.txtStartTime);
        endTimeText = (TextView) findViewById(R.id.txtEndTime);
        startDateText = (TextView) findViewById(R.id.txtStartDate);
        endDateText = (TextView) findViewById(R.id.txtEndDate);
        distanceCoveredText = (TextView) findViewById(R.id.txtDistanceCovered);
        sourceLocationText = (TextView) findViewById(R.id.txtSourceLocation);
        destinationLocationText = (TextView) findViewById(R.id.txtDestinationLocation);
        topSpeedText = (TextView) findViewById(R.id.txtTopSpeed);
        averageSpeedText = (TextView) findViewById(R.id.txtAverageSpeed);
        idleTimeText = (TextView) findViewById(R.id.txtIdleTime);
        tripScoreText = (TextView) findViewById(R.id.txtTripScore);
        fuelEconomyText = (TextView) findViewById(R.id.txtFuelEconomy);
        LinearLayout tripScoreLayout = (LinearLayout) findViewById(R.id.layoutTripScore);
        summaryKmphText = (TextView) findViewById(R.id.summary_kmph_txt);
        clutchPressText=(TextView)findViewById(R.id.txtClutchPress);
        brakePressText=(TextView)findViewById(R.id.txtBrakePress);
        clutchPressUnitsText=(TextView)findViewById(R.id.clutch_press_units);
        brakePressUnitsText=(TextView)findViewById(R.id.brakePress_units);
        topSpeedKmphText = findViewById(R.id.topSpeedKmph);
        averageSpeedKmphText = findViewById(R.id.avgSpeedKmph);
        idleTimeUnitText = findViewById(R.id.idleTime);
        summaryScroll = findViewById(R.id.sv_summary);
        gearUtilizationText = findViewById(R.id.tv_gear_utilization);
        gearUtilizationLayout = findViewById(R.id.cl_gear_utilization);
        neutralGearBar = findViewById(R.id.pb_neutral_gear);
        firstGearBar = findViewById(R.id.pb_first_gear);
        secondGearBar = findViewById(R.id.pb_second_gear);
        thirdGearBar = findViewById(R.id.pb_third_gear);
        fourthGearBar = findViewById(R.id.pb_fourth_gear);
        fifthGearBar = findViewById(R.id.pb_fifth_gear);
        sixthGearBar = findViewById(R.id.pb_sixth_gear);
        reverseGearBar = findViewById(R.id.pb_reverse_gear);
        menuOptionIcon.setOnClickListener(this);
        imgArrowLeft.setOnClickListener(this);
        imgArrowRight.setOnClickListener(this);
        txtDriverNames.setOnClickListener(this);
        tripScoreLayout.setOnClickListener(this);
        // Created before any tap so that onDestroy's isShowing check has an instance even if SOS
        // was never used.
        sosDialog= new Dialog(this);
        headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleNameButton = (ImageView) findViewById(R.id.header_vehicle_name);
        headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        footerAudioControlButton = (ImageView) findViewById(R.id.footer_audio_control);
        footerClimateControlButton = (ImageView) findViewById(R.id.footer_climate_control);
        footerEcoSenseButton = (ImageView) findViewById(R.id.footer_eco_sense);
        footerShareLocationButton = (ImageView) findViewById(R.id.footer_share_location);
        footerVehicleInfoButton = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerHomeButton = (ImageView) findViewById(R.id.footer_home);
        footerSearchButton = (ImageView) findViewById(R.id.footer_search);
        footerAudioControlButton.setOnClickListener(this);
        footerClimateControlButton.setOnClickListener(this);
        footerHomeButton.setOnClickListener(this);
        footerEcoSenseButton.setOnClickListener(this);
        footerShareLocationButton.setOnClickListener(this);
        footerVehicleInfoButton.setOnClickListener(this);
        footerSearchButton.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        headerVehicleNameButton.setOnClickListener(this);
        headerSosIcon.setOnClickListener(this);
        footerEcoSenseButton.setColorFilter(getApplicationContext().getColor(R.color.white));
        // Exactly one branch applies per variant. If none of the three checks match, the footer
        // keeps the visibilities set by the layout.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimateControlButton.setVisibility(View.GONE);
            footerEcoSenseButton.setVisibility(View.GONE);
            footerVehicleInfoButton.setVisibility(View.VISIBLE);
            footerAudioControlButton.setVisibility(View.VISIBLE);
            footerHomeButton.setVisibility(View.VISIBLE);
            footerShareLocationButton.setVisibility(View.VISIBLE);
            footerSearchButton.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            footerAudioControlButton.setVisibility(View.GONE);
            footerEcoSenseButton.setVisibility(View.GONE);
            footerVehicleInfoButton.setVisibility(View.VISIBLE);
            footerClimateControlButton.setVisibility(View.VISIBLE);
            footerHomeButton.setVisibility(View.VISIBLE);
            footerShareLocationButton.setVisibility(View.VISIBLE);
            footerSearchButton.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControlButton.setVisibility(View.GONE);
            footerSearchButton.setVisibility(View.GONE);
            footerVehicleInfoButton.setVisibility(View.VISIBLE);
            footerClimateControlButton.setVisibility(View.VISIBLE);
            footerHomeButton.setVisibility(View.VISIBLE);
            footerShareLocationButton.setVisibility(View.VISIBLE);
            footerEcoSenseButton.setVisibility(View.VISIBLE);
        }

        menuPopup = new PopupWindow(this);
        logHelper=new ALog(this);

        // The detector feeds flingListener, and SwipeTouchListener on the main layout is what
        // passes touches to it.
        GestureDetector gesDetect = new GestureDetector(this,
                flingListener);
        mainLayout.setOnTouchListener(new SwipeTouchListener(this, gesDetect));
        // The receiver is unregistered in onDestroy, which pairs with this registration in
        // onCreate.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvirel.greendrive.action.ACTION_CURRENT_TRIP_UI_UPDATE");
        intentFilter.addAction("com.torvirel.greendrive.action.ACTION_COMMUNICATION_ERROR");
        registerReceiver(tripUpdateReceiver, intentFilter);
        launchIntent = getIntent();
        needsInfoReload = true;
        // A long press on the SOS icon goes to SosLongClickListener, while a plain tap is handled
        // at the end of onClick.
        headerSosIcon.setOnLongClickListener(new SosLongClickListener(this));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
        needsInfoReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTrip();
        gaugesAnimated = false;
        summaryScroll.getViewTreeObserver().addOnScrollChangedListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            try {
                setResult(555);
                finish();
            } catch (Exception e) {
                Log.e("SummaryActivity", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (logHelper!=null){
            logHelper.dismiss();
        }
    }
    /**
     * Fills every view from trips[position]. An out-of-range position, a missing trip_id or any
     * other exception is caught and logged, which leaves the views as they were. An empty list
     * only hides the gear section.
     */
    public final void showTrip(final int position) {
        try {
            if (trips.length > zeroIndex) {
                // Trip ids beginning with "--" are displayed as plain "--".
                if ("--".equals(trips[position].getAsString("trip_id").substring(0, 2))) {
                    tripIdText.setText("--");
                } else {
                    tripIdText.setText(trips[position].getAsString("trip_id"));
                }
                // The lookup uses the displayed text, so for an id beginning with "--" it queries
                // with "--" rather than the stored id.
                ContentValues values = DatabaseHelper.getInstance().getGearUtilization(tripIdText.getText().toString());
                // The trip counts as ongoing only when the ongoing flag is set and the current
                // trip id equals this entry's id. In that case the right arrow is hidden, and gear
                // utilization is shown unless the id begins with "--". Finished trips always hide
                // the gear section.
                if (AppController.getGreenDriveBoolean("prefIsTripOngoing") && AppController.getGreenDriveString("prefCurrentTripID").equals(
                        trips[position].getAsString("trip_id"))) {
                    tripOngoing = true;
                    findViewById(R.id.imgArrowRight).setVisibility(View.INVISIBLE);
                    if ("--".equals(trips[position].getAsString("trip_id").substring(0, 2))) {
                        gearUtilizationText.setVisibility(View.GONE);
                        gearUtilizationLayout.setVisibility(View.GONE);
                    } else {
                        gearUtilizationText.setVisibility(View.VISIBLE);
                        gearUtilizationLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    gearUtilizationText.setVisibility(View.GONE);
                    gearUtilizationLayout.setVisibility(View.GONE);
                    tripOngoing = false;
                    findViewById(R.id.imgArrowRight).setVisibility(View.VISIBLE);
                }
                Resources resources = getResources();
                String startTime = trips[position].getAsString("start_time");
                String endTime = trips[position].getAsString("end_time");
                String startDate = trips[position].getAsString("start_date");
                String endDate = trips[position].getAsString("end_date");
                // Comparing the string form catches both 0.0 and -0.0. For example, 12.5 with unit
                // "km" shows "12.5 km", and zero shows "--".
                if (!"0.0".equalsIgnoreCase(String.valueOf(trips[position].getAsFloat("distance_covered"))) && !"-0.0".equalsIgnoreCase(String.valueOf(trips[position].getAsFloat("distance_covered")))) {
                    distanceCoveredText.setText(trips[position].getAsFloat("distance_covered") + " " + trips
                            [position].getAsString("field_unit_distance"));
                } else {
                    distanceCoveredText.setText("--");
                }
                sourceLocationText.setText(trips[position].getAsString("source_location"));
                destinationLocationText.setText(trips[position].getAsString("destination_location"));
                tripScoreText.setText(String.valueOf(trips[position].getAsInteger("trip_score")));
                // Both speeds are shown only when the stored distance_to_empty preference is
                // non-zero. With 0, top and average speed both show "--" whatever the trip holds.
                int distanceToEmpty = AppUtils.getIntPref(AppController.appContext, "distance_to_empty", 0);
                String speedUnits = "";
                String units = trips[position].getAsString("field_unit_distance");
                // The unit suffix follows the trip's distance unit: "km" gives kmph, "mile" gives
                // mph, and anything else leaves the suffix empty.
                if ("km".equalsIgnoreCase(units)) {
                    speedUnits = "kmph";
                }
                if ("mile".equalsIgnoreCase(units)) {
                    speedUnits = "mph";
                }
                if (!"0".equals(String.valueOf(trips[position].getAsInteger("max_speed"))) && distanceToEmpty != 0) {
                    topSpeedText.setText(trips[position].getAsInteger("max_speed") + " " + speedUnits);
                } else {
                    topSpeedText.setText("--");
                }
                topSpeedKmphText.setVisibility(View.GONE);
                if (!"0".equals(String.valueOf(trips[position].getAsInteger("avg_speed"))) && distanceToEmpty != 0) {
                    averageSpeedText.setText(trips[position].getAsInteger("avg_speed") + " " + speedUnits);
                } else {
                    averageSpeedText.setText("--");
                }
                averageSpeedKmphText.setVisibility(View.GONE);
                // Idle duration is shown in minutes, with "--" for zero.
                if (!"0".equals(String.valueOf(trips[position].getAsInteger("idling_duration")))) {
                    idleTimeText.setText(trips[position].getAsInteger("idling_duration") + " " + resources.getString(R.string.mins));
                } else {
                    idleTimeText.setText("--");
                }
                idleTimeUnitText.setVisibility(View.GONE);

                // Brake presses and clutch presses follow the same rule. String.valueOf turns a
                // null into "null", which is non-empty, so any trip under 1 distance unit shows
                // "--". Above 1 unit, a value other than "0", "0.00" or "no" is rounded and shown
                // per unit: "3.6" with "km" gives "4 / km". The zero-like values show "--".
                float distancecovered = trips[position].getAsFloat("distance_covered");
                if(!TextUtils.isEmpty(String.valueOf(trips[position].getAsString("brakepress")))&&distancecovered<1){
                    brakePressUnitsText.setVisibility(View.GONE);
                    brakePressText.setText("--");
                } else if(distancecovered>1&&!"0".equals(trips[position].getAsString("brakepress"))&&!"0.00".equals(trips[position].getAsString("brakepress"))&&!"no".equals(trips[position].getAsString("brakepress"))){
                    brakePressUnitsText.setVisibility(View.GONE);
                    long val=Math.round(new Double(trips[position].getAsString("brakepress")));
                    brakePressText.setText(val+" / "+trips[position].getAsString("field_unit_distance"));
                }else if(distancecovered>0&&("0".equals(trips[position].getAsString("brakepress"))||"0.00".equals(trips[position].getAsString("brakepress"))||"no".equals(trips[position].getAsString("brakepress")))){
                    brakePressUnitsText.setVisibility(View.GONE);
                    brakePressText.setText("--");
                }
                if(!TextUtils.isEmpty(String.valueOf(trips[position].getAsString("clutchpress")))&&distancecovered<1){
                    clutchPressUnitsText.setVisibility(View.GONE);
                    clutchPressText.setText("--");
                } else if(distancecovered>1&&!"0".equals(trips[position].getAsString("clutchpress"))&&!"0.00".equals(trips[position].getAsString("clutchpress"))&&!"no".equals(trips[position].getAsString("clutchpress"))){
                    clutchPressUnitsText.setVisibility(View.GONE);
                    long val=Math.round(new Double(trips[position].getAsString("clutchpress")));
                    clutchPressText.setText(val+" / "+trips[position].getAsString("field_unit_distance"));
                }else if(distancecovered>0&&("0".equals(trips[position].getAsString("clutchpress"))||"0.00".equals(trips[position].getAsString("clutchpress"))||"no".equals(trips[position].getAsString("clutchpress")))){
                    clutchPressUnitsText.setVisibility(View.GONE);
                    clutchPressText.setText("--");
                }

                Log.i("Fuel Value",trips[position].getAsFloat("fuel_economy")+"");
                // Fuel economy is shown only when the trip's value is not ±0.0 and the stored
                // average preference is non-zero. The suffix is always Kmpl, whatever unit the
                // trip uses.
                float  aveFuelEconomyVal= AppUtils.getFloatPref(AppController.appContext,"bluesense_avg_fuel_economy",0.0f);
                if (!"0.0".equalsIgnoreCase(String.valueOf(trips[position].getAsFloat("fuel_economy"))) && !"-0.0".equalsIgnoreCase(String.valueOf(trips[position].getAsFloat("fuel_economy"))) && aveFuelEconomyVal!=0.0f ) {
                    fuelEconomyText.setText(trips[position].getAsFloat("fuel_economy") + " Kmpl");
                } else {
                    fuelEconomyText.setText("--");
                }
                summaryKmphText.setVisibility(View.GONE);
                // Times stored as "--" or "NA" show as "--". Any other value goes through
                // AppUtils.formatTime.
                if (!"--".equals(startTime) && !startTime.equals("NA")) {
                    startTimeText.setText(AppUtils.formatTime(startTime));
                } else {
                    startTimeText.setText("--");
                }
                if (!endTime.equals("NA") && !"--".equals(endTime)) {
                    endTimeText.setText(AppUtils.formatTime(endTime));
                } else {
                    endTimeText.setText("--");
                }
                startDateText.setText(startDate);
                endDateText.setText(endDate);
                // Each gauge is updated only when its key has a value, so a missing key leaves
                // that bar at the progress of the trip shown before.
                if (values.getAsInteger("neutral_gear_utilization") != null)
                    neutralGearBar.setPbProgress(values.getAsInteger("neutral_gear_utilization"));
                if (values.getAsInteger("first_gear_utilization") != null)
                    firstGearBar.setPbProgress(values.getAsInteger("first_gear_utilization"));
                if (values.getAsInteger("second_gear_utilization") != null)
                    secondGearBar.setPbProgress(values.getAsInteger("second_gear_utilization"));
                if (values.getAsInteger("third_gear_utilization") != null)
                    thirdGearBar.setPbProgress(values.getAsInteger("third_gear_utilization"));
                if (values.getAsInteger("fourth_gear_utilization") != null)
                    fourthGearBar.setPbProgress(values.getAsInteger("fourth_gear_utilization"));
                if (values.getAsInteger("fifth_gear_utilization") != null)
                    fifthGearBar.setPbProgress(values.getAsInteger("fifth_gear_utilization"));
                if (values.getAsInteger("sixth_gear_utilization") != null)
                    sixthGearBar.setPbProgress(values.getAsInteger("sixth_gear_utilization"));
                if (values.getAsInteger("reverse_gear_utilization") != null)
                    reverseGearBar.setPbProgress(values.getAsInteger("reverse_gear_utilization"));
            } else {
                gearUtilizationText.setVisibility(View.GONE);
                gearUtilizationLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("SummaryActivity", e.getMessage(), e);
        }
    }

    /**
     * Always reloads the database list, even in history mode, and then wraps from the last index
     * to 0. With 5 trips, position 4 becomes 0 and position 2 becomes 3.
     */
    public final void showNextTrip() {
        trips = DatabaseHelper.getInstance().getTrips();
        tripCount = trips.length;
        tripPosition = (tripPosition == tripCount - 1) ? zeroIndex : tripPosition + 1;
        showTrip(tripPosition);
        Log.v("Demo IVI::::", "position at next trip " + tripPosition + " length " + tripCount + " history db " + (DatabaseHelper.getInstance().getHistoryCount() - 1));
        gaugesAnimated= false;
    }

    /**
     * Steps back and wraps 0 to the last index: with 5 trips, 0 becomes 4. With an empty list the
     * position becomes -1, and showTrip then takes its empty branch.
     */
    public final void showPreviousTrip() {
        trips = DatabaseHelper.getInstance().getTrips();
        tripCount = trips.length;
        tripPosition = (tripPosition > zeroIndex) ? tripPosition - 1 : (tripPosition == zeroIndex) ? tripCount - 1 : tripPosition;
        Log.v("Demo IVI::::", "position at prev trip to set info " + tripPosition);
        showTrip(tripPosition);
        gaugesAnimated = false;
    }

    /**
     * Decides which list and position to show from launchIntent. In history mode the list, count
     * and position all come from the history screen and its extras, and the id search below is
     * skipped. In normal mode the list comes from the database, the position resets to 0, and it
     * is then located by the extraTripId extra.
     */
    public final void loadTrip() {
        String tripPositionX = launchIntent.getStringExtra("tripposition");
        if (launchIntent.getBooleanExtra("history_filter", false)) {
            trips = HistoryActivity.historyRecords;
            tripCount = launchIntent.getIntExtra("extraLength", 0);
            // The position arrives as a string extra. A missing or non-numeric value throws here,
            // before showTrip runs.
            tripPosition = Integer.parseInt(tripPositionX);
            needsInfoReload = false;
        } else {
            trips = DatabaseHelper.getInstance().getTrips();
            tripCount = trips.length;
            needsInfoReload = true;
        }
        if (needsInfoReload) {
            tripPosition = zeroIndex;
            needsInfoReload = false;
            // Without a trip id extra, nothing is drawn on this pass and the views keep their
            // previous contents.
            if (launchIntent.getStringExtra("extraTripId") == null) return;
            String tripIdFromExtra = launchIntent.getStringExtra("extraTripId");
            if (!"--".equals(tripIdFromExtra)) {
                // Every matching entry overwrites the position, so the last match wins. An id "T7"
                // at index 2 gives position 2, and an id with no match keeps 0.
                for (int i = zeroIndex; i < tripCount; i++) {
                    if (trips[i] != null && trips[i].getAsString("trip_id").equals(tripIdFromExtra)) {
                        tripPosition = i;
                    }
                }
            } else {
                // A "--" id takes its position from the tripposition extra and swaps in the list
                // that includes the current trip. tripCount still reflects the list loaded above.
                if (!launchIntent.getBooleanExtra("history_filter", false)) {
                    tripPosition = Integer.parseInt(tripPositionX);
                    trips = DatabaseHelper.getInstance().getTripsWithCurrent();
                }
            }
        }
        Log.v("Demo IVI::::", "position at load info " + tripPosition);
        showTrip(tripPosition);
    }

    @Override
    public void onClick(View v) {
        AppUtils.onUserAction();
        switch (v.getId()) {
            case R.id.header_back_btn:
                navigatingAway = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                startActivity(new Intent(SummaryActivity.this, GreenHomeActivity.class));
                break;
            // The stored driver_name is a comma-separated string, and each part becomes one row in
            // the dialog list, so two comma-separated names make two rows. Any failure is logged
            // and no dialog appears.
            case R.id.txtDriverNames:
                try {
                    Dialog dialog= AppController.getInstance().createDialog(this,R.layout.dialog_driver_name_list,screenWidth,true);
                    ListView driverNameList=dialog.findViewById(R.id.driverNameList);
                    String driverName= trips[tripPosition].getAsString("driver_name");
                    DriverNameAdapter driverNameAdapter=new DriverNameAdapter(this,driverName.split(","));
                    driverNameList.setAdapter(driverNameAdapter);
                    dialog.show();
                }catch (Exception e){
                    Log.e("SummaryActivity",e.getMessage(),e);
                }
                break;
            case R.id.header_vehicle_name:
                goHome(v);
                break;
            // Audio control opens only while connected. Otherwise a disconnected message is shown
            // and the screen stays.
            case R.id.footer_audio_control:
                if (AppUtils.isConnected()) {
                    navigatingAway = true;
                    finish();
                    v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                    startActivity(new Intent(SummaryActivity.this, AudioControlNewUI.class));
                } else
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;
            case R.id.footer_vehicle_info:
                navigatingAway = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                startActivity(new Intent(SummaryActivity.this, VehicleInformation.class));
                break;
            case R.id.footer_home:
                goHome(v);
                break;
            case R.id.footer_search:
                navigatingAway = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                startActivity(new Intent(SummaryActivity.this, ExploreMahindra.class));
                break;
            case R.id.footer_share_location:
                navigatingAway = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                startActivity(new Intent(SummaryActivity.this, CarFinderNew.class));
                break;
            // Opening climate control needs a connection, a climate or eco-sense variant, and an
            // Accessmode preference other than "1". The inner break leaves the switch before the
            // toast, so the toast appears only when one of these checks fails.
            case R.id.footer_climate_control:
                String messageX;
                if (AppUtils.isConnected()) {
                    if (!(AppState.isClimateVariant() || AppState.isEcoSenseVariant())) {
                        messageX = getResources().getString(R.string.featurenotavailabe);
                    } else if ("1".equalsIgnoreCase(AppUtils.getPreference(SummaryActivity.this,"Accessmode", "0"))) {
                        messageX = getResources().getString(R.string.accessorymode);
                    } else {
                        navigatingAway = true;
                        finish();
                        v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                        startActivity(new Intent(SummaryActivity.this, ClimateControlNewUI.class));
                        break;
                    }
                    ToastHelper.show(this, messageX);
                } else {
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }
                break;
            // The left arrow moves to the next trip and the right arrow to the previous one,
            // matching the fling directions.
            case R.id.imgArrowLeft:
                showNextTrip();
                break;
            case R.id.imgArrowRight:
                showPreviousTrip();
                break;
            // This screen is not finished here. For the trip in progress, the home screen is
            // brought forward with CLEAR_TOP and no trip data. Any other trip is handed over as
            // string extras with history_filter set.
            case R.id.layoutTripScore:
                navigatingAway = true;
                v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
                // Outside history mode the list is refreshed first, so tripPosition indexes the
                // current database contents.
                if (!launchIntent.getBooleanExtra("history_filter", false))
                    trips = DatabaseHelper.getInstance().getTrips();
                if (AppController.getGreenDriveBoolean("prefIsTripOngoing") && AppController.getGreenDriveString("prefCurrentTripID").equals(
                        trips[tripPosition].getAsString("trip_id"))) {
                    Intent intent = new Intent(SummaryActivity.this, GreenHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    navigatingAway = true;
                    startActivity(intent);
                    Log.d("Eco sense unwanted: if", "" + trips[tripPosition].getAsInteger("unwanted_idling"));
                } else {
                    Intent intent = new Intent(SummaryActivity.this, GreenHomeActivity.class);
                    intent.putExtra("history_filter", true);
                    intent.putExtra("trip_id", "" + trips[tripPosition].getAsString("trip_id"));
                    intent.putExtra("trip_score", "" + trips[tripPosition].getAsInteger("trip_score"));
                    intent.putExtra("aggressive_braking", "" + trips[tripPosition].getAsInteger("aggressive_braking"));
                    intent.putExtra("aggressive_acceleration", "" + trips[tripPosition].getAsInteger("aggressive_acceleration"));
                    intent.putExtra("gear_rpm_mismatch", "" + trips[tripPosition].getAsInteger("gear_rpm_mismatch"));
                    intent.putExtra("clutch_override", "" + trips[tripPosition].getAsInteger("clutch_override"));
                    intent.putExtra("overspeeding", "" + trips[tripPosition].getAsInteger("overspeeding"));
                    intent.putExtra("unwanted_idling", "" + trips[tripPosition].getAsInteger("unwanted_idling"));
                    Log.d("Eco sense unwant else","" + trips[tripPosition].getAsInteger("unwanted_idling"));
                    intent.putExtra("gear_rpm_mismatch", "" + trips[tripPosition].getAsInteger("gear_rpm_mismatch"));
                    intent.putExtra("source_location", "" + trips[tripPosition].getAsString("source_location"));
                    intent.putExtra("destination_location", "" + trips[tripPosition].getAsString("destination_location"));
                    intent.putExtra("start_time", "" + trips[tripPosition].getAsString("start_time"));
                    intent.putExtra("end_time", "" + trips[tripPosition].getAsString("end_time"));
                    intent.putExtra("avg_speed", "" + trips[tripPosition].getAsInteger("avg_speed"));
                    intent.putExtra("distance_covered", "" + trips[tripPosition].getAsFloat("distance_covered"));
                    intent.putExtra("start_date", "" + trips[tripPosition].getAsString("start_date"));
                    intent.putExtra("end_date", "" + trips[tripPosition].getAsString("end_date"));
                    Log.d("Sendind Trip Id", trips[tripPosition].getAsString("trip_id"));
                    // previous_score is taken from the entry after this one in the array and is
                    // left out for the last entry. Both branches produce the same decimal string.
                    if ("--".equals(trips[tripPosition].getAsString("trip_id").substring(0, 2))) {
                        if (tripPosition != tripCount - 1)
                            intent.putExtra("previous_score", Integer.toString(trips[tripPosition + 1].getAsInteger("trip_score")));

                    } else {
                        if (tripPosition != tripCount - 1)
                            intent.putExtra("previous_score", trips[tripPosition + 1].getAsInteger("trip_score") + "");

                    }
                    intent.putExtra("fuel_economy", trips[tripPosition].getAsFloat("fuel_economy") + "");
                    intent.putExtra("field_unit_fuel", "" + trips[tripPosition].getAsString("field_unit_fuel"));
                    intent.putExtra("idling_duration","" +trips[tripPosition].getAsInteger("idling_duration"));
                    navigatingAway = true;
                    startActivity(intent);
                }
                break;
            // The toggle returns the popup to keep, and that instance replaces the field so that
            // the next tap closes it.
            case R.id.menu_option:
                navigatingAway = true;
                menuPopup = AppController.getInstance().togglePopupMenu(SummaryActivity.this, menuPopup, menuOptionIcon, logHelper, true);
                break;
        }
        // The SOS tap is handled outside the switch, so it runs after any case above. Only the SOS
        // icon reaches it.
        if (v.getId() == R.id.header_sos_icon) {
            sosDialog= AppController.getInstance().toggleEcallDialog(SummaryActivity.this,sosDialog,v,logHelper,false);
        }
    }


    /**
     * Uses the same order as the other navigation cases: mark navigation, finish, animate the
     * tapped view, then start the home activity.
     */
    public final void goHome(View v) {
        navigatingAway = true;
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(SummaryActivity.this, R.anim.slidew));
        startActivity(new Intent(SummaryActivity.this, HomeActivity.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!navigatingAway && !isChangingConfigurations()) {
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
                ToastHelper.show(this, getString(R.string.disconnestedscorpio));
            }
            setResult(555);
            finish();
            AppState.connected = false;
        }
        if (menuPopup.isShowing())
            menuPopup.dismiss();
        if (sosDialog.isShowing())
        {
            sosDialog.dismiss();
        }
        unregisterReceiver(tripUpdateReceiver);
    }

    @Override
    public void onBackPressed() {
        navigatingAway = true;
        super.onBackPressed();
    }

    @Override
    public void onDataReceived(final byte[] data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (data.length > 0) {
                        String binary = bytesToBinaryString(data);
                        // Splits the bit string into 8-character groups, one per byte.
                        String[] bits = new String[binary.length() / 8];
                        int offset=0;
                        for (int i = 0; i < binary.length();) {
                            int end = i + 8;
                            bits[offset] = binary.substring(i, end);
                            i = end;
                            offset++;
                        }
                        if (binary.length() == 536) {
                            String messageId = binary.substring(0, 8);
                            if (messageId.equalsIgnoreCase(getResources().getString(R.string.five))) {
                                String uuidbin = binary.substring(32, 192);
                                String vinbin = binary.substring(248, 384);
                                String uuid = binaryToText(uuidbin);
                                String vin = AppUtils.decodeVin(vinbin);
                                AppUtils.getPreference(SummaryActivity.this,"echasis", null);
                                // The echasis preference is overwritten only with a non-empty
                                // value, while vinvalues and uuid are saved even when empty.
                                if (!vin.isEmpty())
                                    AppUtils.savePreference("echasis", vin);
                                AppController.saveGreenDriveString("vinvalues", vin);
                                AppUtils.savePreference("uuid", uuid);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the bit string in 8-bit groups and converts each group to hex through
     * AppUtils.byteToHex. A group whose hex form is "07" adds "7", and one whose form is "31" adds
     * nothing. Empty input returns null.
     */
    public String binaryToText(String bits) {
        String text;
        if (bits.length() > 0) {
            String[] hexValues = new String[bits.length() / 8];
            text = "";
            int index = 0;
            int end;
            for (int start = 0; start < bits.length(); start = end) {
                end = start + 8;
                // Byte.parseByte with radix 2 accepts only 0–127 for these unsigned 8-digit
                // groups. A group such as "10000000" throws, and the exception reaches the caller.
                hexValues[index] = AppUtils.byteToHex(Byte.parseByte(bits.substring(start, end), 2));
                // Only values with a leading zero contribute their second digit
                if (hexValues[index].startsWith("0")) {
                    hexValues[index] = hexValues[index].substring(1, 2);
                    text = text + hexValues[index];
                }
                index++;
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Converts bytes to the bit string that onDataReceived slices by fixed bit offsets.
     */
    public static String bytesToBinaryString(byte[] bytes) {
        return AppUtils.bytesToBinary(bytes);
    }

    @Override
    public void onScrollChanged() {
        Rect scrollBounds = new Rect();
        summaryScroll.getHitRect(scrollBounds);
        // Animate the gear gauges once they scroll into view
        if (gearUtilizationLayout.getLocalVisibleRect(scrollBounds) && !gaugesAnimated) {
            neutralGearBar.animateProgress();
            firstGearBar.animateProgress();
            secondGearBar.animateProgress();
            thirdGearBar.animateProgress();
            fourthGearBar.animateProgress();
            fifthGearBar.animateProgress();
            sixthGearBar.animateProgress();
            reverseGearBar.animateProgress();
            gaugesAnimated = true;
        }
    }

    @Override
    public void recreate() {
        super.recreate();
    }
}
