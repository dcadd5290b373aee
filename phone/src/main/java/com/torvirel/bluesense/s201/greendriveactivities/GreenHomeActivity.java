package com.torvirel.bluesense.s201.greendriveactivities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendrivereceiver.GreenDriveReceiver;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;

/**
 * The eco-drive home. It shows the eco score of the current trip from the figures the receiver
 * saves, or, with "history_filter" set, the trip whose fields came as extras. Opened with
 * "NWCHECK", it shares the trip message through WhatsApp, Facebook or Twitter and reports the
 * outcome to the head unit.
 */
public class GreenHomeActivity extends BaseActivity implements View.OnClickListener {

    public static GreenHomeActivity instance;
    public static ALog logger = new ALog(AppController.getAppContext());
    /** Set before every in-app move away from this screen; onDestroy without it drops the link. */
    public static boolean leavingScreen;
    /** Raised by the receiver once it has opened this screen to share; the share clears it. */
    public static boolean dataSendToFalse;
    /** Static, so a share result reaches the head unit even through an instance made for it. */
    public static boolean needToShare;
    public static String shareAckJson;

    // The trip fields, under the extra names the callers use, and the views showing them.
    public static final String[] TRIP_KEYS = {"trip_id", "trip_score", "previous_score", "fuel_economy",
            "field_unit_fuel", "aggressive_braking", "aggressive_acceleration", "gear_rpm_mismatch",
            "clutch_override", "overspeeding", "unwanted_idling", "idling_duration", "source_location",
            "destination_location", "start_date", "start_time", "end_date", "end_time", "distance_covered",
            "avg_speed"};
    public static final int[] TRIP_VIEWS = {R.id.txtTripId, R.id.txtTripScore, R.id.txtPreviousScore,
            R.id.txtFuelEconomy, R.id.txtFuelUnit, R.id.txtBraking, R.id.txtAcceleration, R.id.txtGearSelection,
            R.id.txtClutchOverride, R.id.txtOverspeeding, R.id.txtIdling, R.id.txtIdleTime, R.id.txtSourceLocation,
            R.id.txtDestinationLocation, R.id.txtStartDate, R.id.txtStartTime, R.id.txtEndDate, R.id.txtEndTime,
            R.id.txtDistanceCovered, R.id.txtAverageSpeed};

    public ImageView menuOption;
    public PopupWindow popupWindow;
    public Dialog sosDialog;

    public BroadcastReceiver tripUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTrip();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_home);
        instance = this;
        menuOption = (ImageView) findViewById(R.id.menu_option);
        menuOption.setOnClickListener(this);
        findViewById(R.id.header_back_btn).setOnClickListener(this);
        findViewById(R.id.header_vehicle_name).setOnClickListener(this);
        findViewById(R.id.header_sos_icon).setOnClickListener(this);
        findViewById(R.id.header_sos_icon).setOnLongClickListener(new SosLongClickListener(this));
        popupWindow = new PopupWindow(this);
        sosDialog = new Dialog(this);
        registerReceiver(tripUpdateReceiver, new IntentFilter("com.torvirel.greendrive.action.ACTION_CURRENT_TRIP_UI_UPDATE"));
        showTrip();
        handleShareRequest(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTrip();
        handleShareRequest(intent);
    }

    /**
     * Fills the views from the extras in history mode; otherwise from the current trip's figures,
     * which the receiver keeps up to date, so a trip update refreshes only this mode.
     */
    public final void showTrip() {
        Bundle trip = getIntent().getExtras();
        if (trip == null || !trip.getBoolean("history_filter", false)) {
            trip = new Bundle();
            trip.putString("trip_id", AppController.getGreenDriveString("prefCurrentTripID"));
            trip.putString("trip_score", "" + AppController.getGreenDriveInt("prefCurrentTripScore"));
            trip.putString("previous_score", "" + AppController.getGreenDriveInt("prefPreviousTripScore"));
            trip.putString("fuel_economy", AppController.getGreenDriveString("prefCurrentTripFuel"));
            trip.putString("aggressive_braking", "" + AppController.getGreenDriveInt("prefCurrentTripBraking"));
            trip.putString("aggressive_acceleration", "" + AppController.getGreenDriveInt("prefCurrentTripAcceleration"));
            trip.putString("gear_rpm_mismatch", "" + AppController.getGreenDriveInt("prefCurrentTripGearSelection"));
            trip.putString("clutch_override", "" + AppController.getGreenDriveInt("prefCurrentTripClutchOverride"));
            trip.putString("overspeeding", "" + AppController.getGreenDriveInt("prefCurrentOverspeed"));
            trip.putString("unwanted_idling", "" + AppController.getGreenDriveInt("prefCurrentTripIdling"));
            trip.putString("source_location", AppController.getGreenDriveString("prefSourceLocation"));
            trip.putString("destination_location", AppController.getGreenDriveString("prefCurrentlocation"));
            trip.putString("start_date", AppController.getGreenDriveString("start_date"));
            trip.putString("start_time", AppController.getGreenDriveString("prefCurrentTripStartTime"));
        }
        for (int i = 0; i < TRIP_KEYS.length; i++) {
            ((TextView) findViewById(TRIP_VIEWS[i])).setText(trip.getString(TRIP_KEYS[i], "--"));
        }
    }

    /**
     * Shares once per request of the receiver: Twitter takes the short message saved for it, the
     * others the message that came with the request.
     */
    public final void handleShareRequest(Intent intent) {
        String network = intent.getStringExtra("NWCHECK");
        if (network == null || !dataSendToFalse) {
            return;
        }
        dataSendToFalse = false;
        needToShare = intent.getBooleanExtra("extraNeedToShare", false);
        shareAckJson = intent.getStringExtra("extraAckJson");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        if ("TWITTER".equals(network)) {
            share.setPackage("com.twitter.android");
            share.putExtra(Intent.EXTRA_TEXT, AppController.getGreenDriveString("prefCurrentTripTwitterShareMessage"));
        } else {
            share.setPackage("WHATSAPP".equals(network) ? "com.whatsapp" : "com.facebook.katana");
            share.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("extraShareMessage"));
        }
        try {
            startActivityForResult(share, 1);
        } catch (ActivityNotFoundException e) {
            logger.showMessage(getString(R.string.toast_share_message_not_posted));
            sendShareResult(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            logger.showMessage(getString(resultCode == RESULT_OK ? R.string.toast_share_message_posted : R.string.toast_share_message_not_posted));
            sendShareResult(resultCode == RESULT_OK ? 1 : 0);
        }
    }

    /**
     * Tells the head unit how the share went (1 posted, 0 not): the acknowledgement the receiver
     * built, or the denial. Nothing is sent for a share nobody asked to acknowledge.
     */
    public void sendShareResult(int result) {
        if (!needToShare) {
            return;
        }
        needToShare = false;
        String message = shareAckJson;
        if (result != 1) {
            GreenDriveReceiver receiver = new GreenDriveReceiver();
            receiver.buildAckPayload();
            message = GreenDriveReceiver.ackPayload.toString();
        }
        Intent ackIntent = new Intent("com.torvirel.greendrive.action.ACTION_SOCIAL_SHARE_REQUEST_ACK");
        ackIntent.putExtra("msg", message);
        AppController.getAppContext().sendBroadcast(ackIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                leavingScreen = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.menu_option:
                leavingScreen = true;
                popupWindow = AppController.getInstance().togglePopupMenu(this, popupWindow, menuOption, logger, false);
                break;
            case R.id.header_sos_icon:
                sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view, logger, false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        leavingScreen = true;
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(tripUpdateReceiver);
        // Destroyed without a move of its own (or the receiver's reopening): leaving the app.
        if (!leavingScreen && AppUtils.isConnected() && !isChangingConfigurations()) {
            BluetoothConnection.getInstance().disconnect();
        }
        leavingScreen = false;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
        if (instance == this) {
            instance = null;
        }
    }
}
