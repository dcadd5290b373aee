/*
 * Application object that sets up shared state at startup and offers app-wide helpers. onCreate
 * stores the context and instance in statics, opens three preference files with editors for the
 * two per-user files, and starts a location services client that flushes batched locations once
 * connected. Static helpers read and write a separate "GreenDrivePreference" file, while the
 * ...ForUser methods pick a per-user file through getVehicleSlot. The UI helpers build the popup
 * menu and the emergency dialog and open history or summary screens, falling back to a delayed
 * retry when the database has no rows yet. The calling and SMS helpers check their runtime
 * permission and request it when it is missing.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.PermissionHelper;
import com.torvirel.bluesense.s201.utils.PostDataTask;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;
import com.torvirel.bluesense.s201.greendriveactivities.SummaryActivity;

import java.util.Objects;

/**
 * Extends MultiDexApplication and installs MultiDex in {@link #attachBaseContext(Context)}.
 */
public class AppController extends MultiDexApplication implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate, so getInstance and getAppContext return null until the application has been
     * created.
     */
    public static AppController instance;
    public static Context appContext;
    public GoogleApiClient apiClient;
    public PermissionHelper permissionHelper;
    public static AppController application;
    /**
     * The three preference files are opened once in onCreate. The ...ForUser methods choose
     * between the two per-user files and their shared editors by vehicle slot.
     */
    public static SharedPreferences mahindraPrefs;
    public static SharedPreferences loggedInUserPrefs;
    public static SharedPreferences btUserPrefs;
    public static Editor loggedInUserEditor;
    public static Editor btUserEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;

        mahindraPrefs = getSharedPreferences("mahindra300", Context.MODE_PRIVATE);
        Editor editorMahindraPref = mahindraPrefs.edit();
        loggedInUserPrefs = getSharedPreferences("logged_in_user_XUV300", Context.MODE_PRIVATE);
        btUserPrefs = getSharedPreferences("bt_user_XUV300", Context.MODE_PRIVATE);
        loggedInUserEditor = loggedInUserPrefs.edit();
        btUserEditor = btUserPrefs.edit();
        Log.v("Acme IVI::::", "App Status: Started App");
        application = this;
        // The client uses this class as both its connection and failure listener. connect()
        // returns at once, and onConnected runs only after it succeeds.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();
        apiClient.connect();

        permissionHelper = new PermissionHelper();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks the fused location provider to deliver any batched locations now, and passes the
        // result to ConnectResultCallback.
        LocationServices.FusedLocationApi.flushLocations(apiClient).setResultCallback(new ConnectResultCallback(this));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * The current activity finishes before home starts. CLEAR_TOP brings an existing HomeActivity
     * in the task forward and removes the activities above it.
     */
    public static void openHome(Activity baseActivity) {
        baseActivity.finish();
        Intent intent = new Intent(baseActivity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseActivity.startActivity(intent);
    }

    public static double getGreenDriveDouble(String key) {
        // A double is read as the long bit pattern of its value, so only a key written as
        // doubleToLongBits reads back as that number. A missing key gives 0.0.
        return Double.longBitsToDouble(getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).getLong(key, Double.doubleToLongBits(0.0)));
    }

    /**
     * apply() updates the in-memory values at once and writes them to disk in the background.
     */
    public static void saveGreenDriveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value).apply();
    }

    public static boolean getGreenDriveBoolean(String key) {
        return getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveGreenDriveString(String key, String value) {
        SharedPreferences.Editor editor = getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).edit();
        editor.putString(key, value).apply();
    }

    public static String getGreenDriveString(String key) {
        // A missing key gives an empty string. getGreenDriveStringOrDefault takes another
        // fallback.
        return getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getGreenDriveStringOrDefault(String key, String defaultValue) {
        return getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void saveGreenDriveInt(String key, int value) {
        SharedPreferences.Editor editor = getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value).apply();
    }

    public static int getGreenDriveInt(String key) {
        return getAppContext().getSharedPreferences("GreenDrivePreference", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public PopupWindow togglePopupMenu(final Activity activity, PopupWindow window, View referenceView, final ALog log, boolean isSummaryActivity) {
        // A visible window is only dismissed and returned as it is. In every other case a new menu
        // is built and shown.
        if(window.isShowing()) {
            window.dismiss();
        } else {
            // A fresh window is made each time the menu opens, and the window passed in is used
            // only to test and close a visible menu. Callers must therefore store the returned
            // window for the next toggle.
            window = new PopupWindow(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_menu, null);
            window.setContentView(popupView);
            window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setOutsideTouchable(false);
            window.setFocusable(true);
            window.setAnimationStyle(android.R.style.Animation_Dialog);
            // showAsDropDown anchors the menu below the bottom-left corner of referenceView.
            window.showAsDropDown(referenceView);

            TextView txtOptionSummary = popupView.findViewById(R.id.txtOptionSummary);
            TextView txtOptionHistory = popupView.findViewById(R.id.txtOptionHistory);
            TextView txtOptionSettings = popupView.findViewById(R.id.txtOptionSettings);
            TextView txtRankTeam =  popupView.findViewById(R.id.txtRank);

            // One listener instance handles all four options and is given the window, the
            // activity, the log and the caller's summary flag.
            PopupMenuClickListener listener = new PopupMenuClickListener(this, window, activity, log, isSummaryActivity);
            txtOptionSummary.setOnClickListener(listener);
            txtOptionHistory.setOnClickListener(listener);
            txtOptionSettings.setOnClickListener(listener);
            txtRankTeam.setOnClickListener(listener);
        }

        return window;
    }

    public void openHistory(Activity activity) {
        // History opens at once only when both the trip count and the history count are above
        // zero. Otherwise the activity's layoutLoading view is shown and OpenHistoryRunnable runs
        // after 7000 ms, so the activity must contain that view.
        if(DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            activity.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            // new Handler() binds to the calling thread's looper, so this must be called from a
            // thread that has one, such as the main thread.
            Handler tripHandler = new Handler();
            tripHandler.postDelayed(new OpenHistoryRunnable(this, activity), 7000L);
        }
    }

    public void openSummary(Activity activity, ALog log) {
        // Nothing opens unless the stored prefIsTripOngoing flag is true. If it is false, the
        // no-trip message is shown through log.
        if(AppController.getGreenDriveBoolean("prefIsTripOngoing")) {
            // Trip summary is only opened when trips and trip segments are present in the DB
            if(DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                Intent intent = new Intent(activity, SummaryActivity.class);
                // The current trip id stored under prefCurrentTripID is passed as extraTripId, and
                // an unset id is sent as an empty string.
                intent.putExtra("extraTripId", AppController.getGreenDriveString("prefCurrentTripID"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else {
                activity.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                Handler tripHandler = new Handler();
                tripHandler.postDelayed(new OpenSummaryRunnable(this, activity), 7000L);
            }
        } else {
            log.showMessage(activity.getString(R.string.toast_no_trip));
        }
    }

    public Dialog toggleEcallDialog(Activity activity, Dialog aDialog, View referenceView, ALog log, boolean isSummaryActivity) {
        // Closes a visible dialog and returns it, or builds and shows a new one. The caller keeps
        // the returned dialog so the next toggle can test it.
        if(aDialog.isShowing()) {
            aDialog.dismiss();
        } else {
            aDialog = createEcallDialog(activity);
        }

        return aDialog;
    }

    public Dialog createEcallDialog(Activity activity){
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.ecall_popup);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialog.setCanceledOnTouchOutside(true);
        LinearLayout ecallCall108Layout = (LinearLayout)dialog.findViewById(R.id.ecall_108icon);
        LinearLayout ecallCallCustomerCareLayout = (LinearLayout)dialog.findViewById(R.id.ecall_customer_care);
        LinearLayout ecallCallEmergencyNoLayout = (LinearLayout)dialog.findViewById(R.id.ecall_emergency_number);
        // The personal emergency number is shown as stored. The ambulance and customer care
        // numbers fall back to built-in resource strings when the stored value is blank.
        String emNum = AppUtils.getPreference(activity,"emergency","");
        EditText ecall_dlg_icon_number = dialog.findViewById(R.id.ecall_dlg_emergency_number1);
        ecall_dlg_icon_number.setText(emNum);
        String ambulancenum = AppUtils.getPreference(activity,"emergency_ambulance","");
        // A stored value of "   " trims to length 0, so the resource number is shown. A null value
        // fails the first test and goes to the else branch.
        if(ambulancenum != null && ambulancenum.trim().length() == 0) {
            EditText ecall_dlg_ambulance_number = dialog.findViewById(R.id.ecall_dlg_108);
            ecall_dlg_ambulance_number.setText(getResources().getString(R.string.call108_number));
        }
        else {
            EditText ecall_dlg_ambulance_number = dialog.findViewById(R.id.ecall_dlg_108);
            ecall_dlg_ambulance_number.setText(ambulancenum);
        }
        String mahindranum = AppUtils.getPreference(activity,"emergency_mahindra","");
        if(mahindranum != null && mahindranum.trim().length() == 0) {
            EditText ecall_dlg_customer_care_number = dialog.findViewById(R.id.ecall_dlg_customer_care_number);
            ecall_dlg_customer_care_number.setText(getResources().getString(R.string.wyhCC_number));
        }
        else {
            EditText ecall_dlg_customer_care_number = dialog.findViewById(R.id.ecall_dlg_customer_care_number);
            ecall_dlg_customer_care_number.setText(mahindranum);
        }
        // Each number field gets its own key listener, while the three row layouts share one click
        // listener.
        dialog.findViewById(R.id.ecall_dlg_emergency_number1).setOnKeyListener(new EmergencyKeyListener(this,dialog,activity));
        dialog.findViewById(R.id.ecall_dlg_108).setOnKeyListener(new Call108KeyListener(this,dialog,activity));
        dialog.findViewById(R.id.ecall_dlg_customer_care_number).setOnKeyListener(new CustomerCareKeyListener(this,dialog,activity));
        final EcallClickListener ecallClickListener = new EcallClickListener(this,dialog,activity);
        ecallCall108Layout.setOnClickListener(ecallClickListener);
        ecallCallCustomerCareLayout.setOnClickListener(ecallClickListener);
        ecallCallEmergencyNoLayout.setOnClickListener(ecallClickListener);
        dialog.show();

        return dialog;
    }

    public Dialog createDialog(Context context, int layout, int width, boolean isCancelable){
        Dialog dialog = new Dialog(context);
        // The feature is requested before setContentView, as Android requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(layout);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is 20 pixels narrower than the width passed in, so 720 gives 700, and its
        // height wraps the content.
        params.width = width - 20;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    //To make a phone Call
    public void makeCall(String num, Activity activity) {

        int len= num.length();
        // With CALL_PHONE granted, the call starts at once. Otherwise permission is requested with
        // code 240, which reaches the activity's permission result callback, and no call is
        // placed.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v("Acme IVI::::", "Ecall from Appcontroller");
            Intent intent = new Intent(Intent.ACTION_CALL);
            // NEW_TASK is required because startActivity is called on the application context
            // rather than on an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:"+ num ));
            startActivity(intent);
        } else {
            permissionHelper.requestPermission(activity, 240);
        }
    }

    // Returns 0 for the Bluetooth user's vehicle, 1 for the logged-in user's vehicle, -1 otherwise
    public int getVehicleSlot(String carId) {
        ApiInterface apiInterface = AppUtils.apiInterface;
        // The Bluetooth user's file is checked first, so a car id that matches both files gives 0.
        // A null carId throws NullPointerException at equals.
        String vId = AppController.btUserPrefs.getString("vid","");
        if(carId.equals(vId)) {
            return 0;
        }
        vId = AppController.loggedInUserPrefs.getString("vid","");
        if(carId.equals(vId)) {
            return 1;
        }
        else
            return -1;
    }

    public void sendEcallSms(String mahindranum, Activity activity) {
        // Without a connection, only a toast is shown. Without SEND_SMS, permission is requested
        // with code 241 and nothing is sent.
        if(AppUtils.isConnected()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
            {
                // Keeps the stored location text up to its last newline and ends it with a period,
                // so "Road 5\nTown\nZIP" becomes "Road 5\nTown.". Text with no newline, including
                // the default "0", becomes empty.
                String Location = AppUtils.getPreference(getApplicationContext(),"ecallloc","0");
                int locationlen = Location.length();
                if (locationlen > 0)
                {
                    int i=Location.lastIndexOf('\n');
                    if (i != -1)
                        Location = Location.substring(0, i);
                    else
                        Location = "";
                    if(Location.length()>0)
                        Location = Location + ".";
                }
                else
                    Location = "";
                Log.v("Acme IVI::::","Location while sending sms in Ecall: "+ Location);
                String lat = AppUtils.getPreference(activity, "currentLat", "0");
                String lon = AppUtils.getPreference(activity, "currentLong", "0");
                String vin = "";
                // vin stays empty when no echasis value is stored.
                if (AppUtils.getPreference(activity, "echasis", null) != null) {
                    vin = AppUtils.getPreference(activity, "echasis", null);
                }

                // ---sends an SMS message to another device---
                String SENT = "SMS_SENT";
                String DELIVERED = "SMS_DELIVERED";

                // These broadcasts fire when the message leaves the device and when it is
                // delivered, for any receiver registered for SMS_SENT or SMS_DELIVERED.
                PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(SENT), 0);

                PendingIntent deliveredPI = PendingIntent.getBroadcast(activity, 0,
                        new Intent(DELIVERED), 0);

                // Only the last 8 characters are kept, so a 17-character chassis number keeps
                // characters 10 to 17.
                if (vin != null && vin.trim().length() > 8) {
                    vin = vin.substring(vin.length() - 8, vin.length());
                }

                // A non-empty vinvalues string replaces the chassis value and is then cut to its
                // last 8 characters in the same way.
                if (!getGreenDriveString("vinvalues").isEmpty()) {
                    vin = getGreenDriveString("vinvalues");
                }

                if (vin != null && vin.trim().length() > 8)
                    vin = vin.substring(vin.trim().length() - 8, vin.trim().length());

                String messageoffline = activity.getResources().getString(R.string.accidentmessage_to_mea) + " " + vin;

                SmsManager sms = SmsManager.getDefault();
                // When is_gps_exist is set, the text gains "lat,lon", or "0,0" when neither is
                // stored, then the trimmed location. When it is not set, " NA NA" is appended
                // instead.
                if (AppController.getGreenDriveBoolean("is_gps_exist")) {
                    if (!lat.isEmpty() && !lon.isEmpty()) {
                        messageoffline = messageoffline + " " + lat + "," + lon;
                    } else {
                        messageoffline = messageoffline + " NA NA";
                    }
                    if(!Location.isEmpty())
                    {
                        messageoffline = messageoffline +" " + Location;
                    }
                    // A single SMS holds 160 characters, so longer text is cut to its first 159.
                    // This cut happens only on the GPS branch.
                    if(messageoffline.length()>160)
                    {
                        messageoffline = messageoffline.substring(0,159);
                    }
                    Log.v("Acme IVI::::","Formated sms in Ecall: "+ messageoffline + mahindranum);
                } else {
                    messageoffline = messageoffline + " NA NA";
                }
                // After sending, the event is posted as bytes through postData and a confirmation
                // toast is shown.
                sms.sendTextMessage(mahindranum, null, messageoffline, sentPI, deliveredPI);
                byte[] data = "on_emergency_sms_sent".getBytes();
                postData("/xuv_500_wear_emergency_call_sms", data);

                Toast.makeText(activity,"SMS sent to Acme Customer Care",Toast.LENGTH_SHORT).show();

            } else {
                Objects.requireNonNull(permissionHelper);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, 241);
            }
        } else {
            ToastHelper.show(activity, getString(R.string.connectwithscorpio));
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.v("Acme IVI::::", "App Status: Terminated App");
    }

    public void saveBooleanForUser(String key, boolean value, String In){

        // Writes go to the Bluetooth user's file for slot 0 and to the logged-in user's file for
        // slot 1. An unknown car id is ignored without any write.
        Editor editor = null;
        if( getVehicleSlot(In)==0 )
            editor = btUserEditor;
        else if( getVehicleSlot(In)==1 )
            editor = loggedInUserEditor;
        else
            return;
        editor.putBoolean(key,value);
        // commit() writes synchronously on the calling thread, unlike the apply() calls in the
        // green-drive helpers.
        editor.commit();
    }
    public boolean getBooleanForUser(String key, String In){

        // An unknown car id reads as false without touching either file.
        SharedPreferences prefs = null;
        if( getVehicleSlot(In)==0 )
            prefs = btUserPrefs;
        else if( getVehicleSlot(In)==1 )
            prefs = loggedInUserPrefs;
        else
            return false;
        boolean stringToBeReturned = prefs.getBoolean(key,false);
        return stringToBeReturned;
    }
    public void saveStringForUser(String key, String value,String In){

        Editor editor = null;
        if( getVehicleSlot(In)==0 )
            editor = btUserEditor;
        else if( getVehicleSlot(In)==1 )
            editor = loggedInUserEditor;
        else
            return;
        editor.putString(key,value);
        editor.commit();
    }
    public String getStringForUser(String key, String In){

        // An unknown car id and a missing key both read as an empty string.
        SharedPreferences prefs = null;
        if( getVehicleSlot(In)==0 )
            prefs = btUserPrefs;
        else if( getVehicleSlot(In)==1 )
            prefs = loggedInUserPrefs;
        else
            return "";
        String stringToBeReturned = prefs.getString(key, "");
        return stringToBeReturned;
    }

    public boolean getLoggedInBoolean(String key) {
        // Reads the logged-in user's file directly, without a vehicle slot check.
        return loggedInUserPrefs.getBoolean(key, false);
    }

    public void postData(String path, byte data[]) {
        // A new PostDataTask is created for each call to carry the path and bytes, and execute()
        // starts it.
        PostDataTask postDataTask = new PostDataTask(path, data);
        postDataTask.execute();
    }
}
