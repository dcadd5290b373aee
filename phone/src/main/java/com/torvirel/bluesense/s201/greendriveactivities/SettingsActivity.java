/*
 * Builds the settings screen: it shows and toggles the auto-sync, server-update and
 * location-tracking preferences, manages the driver-name dialogs and trip reset, and routes the
 * header and footer icons to other screens. Preference values live in AppController's GreenDrive
 * store, and each toggle pairs a notification id (4371, 4372 or 4373) that is shown when the
 * option is turned off and cancelled when it is turned on. Changing auto-sync or location tracking
 * stops and restarts GreenDriveService so that it picks up the new values. Bluetooth frames arrive
 * through the BluetoothWorker created in onCreate and are decoded in onDataReceived into stored
 * "uuid", "echasis" and "vinvalues" preferences. The isGoingBackToAnotherActivity flag, set before
 * every in-app navigation, tells onDestroy whether leaving the screen should also drop the
 * Bluetooth link.
 */
package com.torvirel.bluesense.s201.greendriveactivities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.greendriveview.DriverNameAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.BluetoothWorker.DataListener;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import app.green.core.main.listener.ChangeDriverClickListener;
import app.green.core.main.listener.LocationTrackingClickListener;
import app.green.core.main.listener.ResetTripClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.config.AppState;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendriveservice.GreenDriveService;

/**
 * Acts as click handler for all of its own views and as the DataListener of its BluetoothWorker,
 * so both user input and incoming frames pass through this one object.
 */
@SuppressWarnings("all")
public class SettingsActivity extends BaseActivity implements View.OnClickListener, DataListener {

    public static final int INITIAL_STATE = 0;

    /**
     * Holds this same activity once onCreate runs; it is the DataListener handed to the
     * BluetoothWorker.
     */
    public DataListener listener;
    public ImageView menuOption, autoSyncCheck, locationTrackingCheck, serverUpdateCheck;
    public RelativeLayout resetLayout;
    public PopupWindow popupWindow;
    public Dialog dialog, dialogChangeDriver, dialogDriverName, dialogEnableLocationTracking;
    public TextView txtDriverNames;
    public ImageView headerBackBtn;
    public ImageView headerVehicleName;
    public ImageView watchIcon;
    public ImageView headerSOS_icon;
    public ImageView footerAudioControl;
    public ImageView footerClimateControl;
    public ImageView footerHOME;
    public ImageView footerEcoSense;
    public ImageView footerShareLocation;
    public ImageView footerVehicleInfo;
    public ImageView footerSearch;
    public ALog logger;
    public DatabaseHelper dbHelper;
    /**
     * Must be set to true before any finish() that leads to another screen; if it is still false
     * when onDestroy runs, the activity treats its exit as leaving the app and disconnects
     * Bluetooth.
     */
    public boolean isGoingBackToAnotherActivity = false;

    /**
     * Cleared each time the change-driver dialog is opened in onClick.
     */
    public boolean changeDriverFlag = false;
    /**
     * Read and cleared only in onResume; when it is true, the location and mobile-data checks run
     * again and the drive service restarts whether or not tracking could be enabled.
     */
    public boolean isLocationTrackingPending = false;

    /**
     * Reads from the socket on BluetoothConnection and delivers frames to onDataReceived.
     */
    public BluetoothWorker connectionManager;

    public SettingsActivity() {
        new Intent("com.torvirel.greendrive.action.ACTION_RESET_REQUEST");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Every onCreate builds a new BluetoothWorker on the shared BluetoothConnection.socket,
        // with this activity as the listener, whichever branch runs.
        listener = this;
        if (connectionManager == null) {
            connectionManager = new BluetoothWorker(BluetoothConnection.socket, listener, this);

        } else {
            connectionManager = new BluetoothWorker(BluetoothConnection.socket, listener, this);
        }
        menuOption = (ImageView) findViewById(R.id.menu_option);

        RelativeLayout layoutSynchronizing = (RelativeLayout) findViewById(R.id.layoutAutoSync);
        RelativeLayout layoutServerUpdate = (RelativeLayout) findViewById(R.id.layoutServerUpdate);
        RelativeLayout layoutLocationTracking = (RelativeLayout) findViewById(R.id.layoutLocationTracking);
        RelativeLayout layoutChangeDriver = (RelativeLayout) findViewById(R.id.layoutChangeDriver);
        resetLayout = (RelativeLayout) findViewById(R.id.resetlay);
        resetLayout.setOnClickListener(this);
        autoSyncCheck = (ImageView) findViewById(R.id.imgAutoSyncCheck);
        serverUpdateCheck = (ImageView) findViewById(R.id.imgServerUpdateCheck);
        locationTrackingCheck = (ImageView) findViewById(R.id.imgLocationTrackingCheck);
        txtDriverNames = (TextView) findViewById(R.id.txtDriverNames);
        menuOption.setOnClickListener(this);
        layoutSynchronizing.setOnClickListener(this);
        layoutServerUpdate.setOnClickListener(this);
        layoutLocationTracking.setOnClickListener(this);
        layoutChangeDriver.setOnClickListener(this);
        txtDriverNames.setOnClickListener(this);

        // The logger, popup window and ECall dialog are created here before any click can happen,
        // so onPause and onDestroy can call dismiss and isShowing on them without a null check;
        // the other three dialogs are created only on demand and are null-checked.
        logger = new ALog(SettingsActivity.this);
        dbHelper = DatabaseHelper.getInstance();
        popupWindow = new PopupWindow(SettingsActivity.this);
        dialog = new Dialog(SettingsActivity.this);

        headerBackBtn = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
        watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        headerSOS_icon = (ImageView) findViewById(R.id.header_sos_icon);
        footerAudioControl = (ImageView) findViewById(R.id.footer_audio_control);
        footerClimateControl = (ImageView) findViewById(R.id.footer_climate_control);
        footerEcoSense = (ImageView) findViewById(R.id.footer_eco_sense);
        footerShareLocation = (ImageView) findViewById(R.id.footer_share_location);
        footerVehicleInfo = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerHOME = (ImageView) findViewById(R.id.footer_home);
        footerSearch = (ImageView) findViewById(R.id.footer_search);

        footerClimateControl.setOnClickListener(this);
        footerAudioControl.setOnClickListener(this);
        footerHOME.setOnClickListener(this);
        footerEcoSense.setOnClickListener(this);
        footerShareLocation.setOnClickListener(this);
        footerVehicleInfo.setOnClickListener(this);
        footerSearch.setOnClickListener(this);
        headerBackBtn.setOnClickListener(this);
        headerVehicleName.setOnClickListener(this);
        headerSOS_icon.setOnClickListener(this);
        footerEcoSense.setColorFilter(getApplicationContext().getColor(R.color.white));

        // Footer icons depend on the vehicle variant: base and mid hide climate and eco-sense,
        // climate hides audio and eco-sense, eco-sense hides audio and search; if no variant
        // matches, the layout's own visibility stays.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimateControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerAudioControl.setVisibility(View.VISIBLE);
            footerHOME.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHOME.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerSearch.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHOME.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerEcoSense.setVisibility(View.VISIBLE);
        }
        // The three check icons are drawn from the stored booleans, so the screen matches the
        // saved state each time it is created.
        if (AppController.getGreenDriveBoolean("prefAutoSync")) {
            autoSyncCheck.setImageResource(R.drawable.icon_checkbox);
        } else {
            autoSyncCheck.setImageResource(R.drawable.icon_uncheckbox);
        }

        if (AppController.getGreenDriveBoolean("prefServerUpdate")) {
            serverUpdateCheck.setImageResource(R.drawable.icon_checkbox);
        } else {
            serverUpdateCheck.setImageResource(R.drawable.icon_uncheckbox);
        }

        if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
            locationTrackingCheck.setImageResource(R.drawable.icon_checkbox);
        } else {
            locationTrackingCheck.setImageResource(R.drawable.icon_uncheckbox);
        }

        // A long press on the SOS header icon is handled separately by SosLongClickListener, while
        // a short press goes through onClick.
        headerSOS_icon.setOnLongClickListener(new SosLongClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 555 from a child screen is passed on with setResult(555) and this screen
        // finishes too, so one 555 closes every screen in the chain that handles it this way;
        // onDestroy sends the same code when the app is being left.
        switch (requestCode) {
            case 555:
                try {
                    setResult(555);
                    finish();
                } catch (Exception tr) {
                    Log.e("SettingsActivity", tr.getMessage(), tr);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first goes through the double-click guard and records user activity, before
        // the view-specific branch runs.
        AppUtils.preventTwoClick(view);
        AppUtils.onUserAction();

        switch (view.getId()) {
            case R.id.menu_option:
                isGoingBackToAnotherActivity = true;
                // togglePopupMenu returns the popup to keep, and it is stored back so later
                // toggles and onDestroy act on the same window.
                popupWindow = AppController.getInstance().togglePopupMenu(SettingsActivity.this, popupWindow, menuOption, logger, true);
                break;

            case R.id.layoutAutoSync:

                // Turning auto-sync off saves false and posts notification 4371 with an intent for
                // the settings action; turning it on saves true and cancels that same id.
                if (AppController.getGreenDriveBoolean("prefAutoSync")) {
                    autoSyncCheck.setImageResource(R.drawable.ic_uncheck);
                    AppController.saveGreenDriveBoolean("prefAutoSync", false);
                    Intent intent = new Intent("com.torvirel.greendrive.SettingActivity");
                    ConnectivityUtils.showNotification(AppController.getAppContext(),
                            4371, getString(R.string.notification_to_enable_synchronization), intent);
                } else {
                    autoSyncCheck.setImageResource(R.drawable.ic_check);
                    AppController.saveGreenDriveBoolean("prefAutoSync", true);
                    ConnectivityUtils.cancelNotification(4371);
                }

                // The drive service restarts after either branch so it reads the new auto-sync
                // value.
                restartDriveService();

                break;

            case R.id.layoutServerUpdate:
                // Server update toggles only the preference and notification 4372; unlike the
                // other two options it does not restart the drive service.
                if (AppController.getGreenDriveBoolean("prefServerUpdate")) {
                    ToastHelper.show(SettingsActivity.this, "Trip data will not be updated to the server");
                    serverUpdateCheck.setImageResource(R.drawable.icon_uncheckbox);
                    AppController.saveGreenDriveBoolean("prefServerUpdate", false);
                    Intent intent = new Intent("com.torvirel.greendrive.SettingActivity");
                    ConnectivityUtils.showNotification(AppController.getAppContext(),
                            4372, getString(R.string.notification_to_enable_server_update), intent);
                } else {
                    serverUpdateCheck.setImageResource(R.drawable.icon_checkbox);
                    AppController.saveGreenDriveBoolean("prefServerUpdate", true);
                    ConnectivityUtils.cancelNotification(4372);
                }
                break;

            case R.id.layoutLocationTracking:
                if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
                    locationTrackingCheck.setImageResource(R.drawable.icon_uncheckbox);
                    AppController.saveGreenDriveBoolean("prefLocationTracking", false);
                    Intent intent = new Intent("com.torvirel.greendrive.SettingActivity");
                    ConnectivityUtils.showNotification(AppController.getAppContext(),
                            4373, getString(R.string.notification_to_enable_location_tracking), intent);
                } else {
                    // Tracking can be turned on only when both location services and mobile data
                    // are on; otherwise the preference stays false and a dialog is shown whose OK
                    // and Cancel buttons share one LocationTrackingClickListener.
                    if (BaseActivity.isLocationEnabled(AppController.getAppContext())
                            && BaseActivity.isMobileDataEnabled(AppController.getAppContext())) {
                        locationTrackingCheck.setImageResource(R.drawable.icon_checkbox);
                        AppController.saveGreenDriveBoolean("prefLocationTracking", true);
                        ConnectivityUtils.cancelNotification(4373);
                    } else {

                        dialogEnableLocationTracking = AppController.getInstance().createDialog(SettingsActivity.this
                                , R.layout.dialog_enable_location_tracking, screenWidth, false);

                        TextView txtMessage = (TextView) dialogEnableLocationTracking.findViewById(R.id.txtMessage);
                        TextView txtOk = (TextView) dialogEnableLocationTracking.findViewById(R.id.txtOk);
                        TextView txtCancel = (TextView) dialogEnableLocationTracking.findViewById(R.id.txtCancel);

                        txtMessage.setText(getString(R.string.message_to_enable_location_mobile_data));

                        View.OnClickListener onClickListener = new LocationTrackingClickListener(SettingsActivity.this);


                        txtOk.setOnClickListener(onClickListener);
                        txtCancel.setOnClickListener(onClickListener);

                        dialogEnableLocationTracking.show();
                    }
                }

                // Runs for both the on and off paths, including the case where only the dialog was
                // shown and the preference did not change.
                restartDriveService();

                break;

            case R.id.resetlay:
                // A reset confirmation is offered only while prefIsTripOngoing is true; the
                // ResetTripClickListener receives the dialog itself along with the activity.
                if (AppController.getGreenDriveBoolean("prefIsTripOngoing")) {

                    Dialog reset = AppController.getInstance().createDialog(SettingsActivity.this, R.layout.resetalert, screenWidth, true);


                    Button cancel;
                    Button ok;
                    ok = (Button) reset.findViewById(R.id.ok);
                    cancel = (Button) reset.findViewById(R.id.cancel);
                    View.OnClickListener clickListener = new ResetTripClickListener(SettingsActivity.this, reset);
                    ok.setOnClickListener(clickListener);
                    cancel.setOnClickListener(clickListener);

                    reset.show();

                } else {
                    logger.showMessage(getString(R.string.toast_no_ongoing_trip));
                }
                break;

            // Unlike the home icons, the back button opens GreenHomeActivity; the flag is set
            // before finish() so onDestroy keeps the Bluetooth link.
            case R.id.header_back_btn:
                isGoingBackToAnotherActivity = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
                startActivity(new Intent(SettingsActivity.this, GreenHomeActivity.class));
                break;
            // Both the footer home icon and the vehicle-name header go to HomeActivity through
            // navigateToHome.
            case R.id.footer_home:
            case R.id.header_vehicle_name:
                navigateToHome(view);
                break;

            case R.id.footer_audio_control:
                // Audio control opens only while AppUtils reports a live connection; otherwise a
                // disconnected toast is shown and the screen stays.
                if (AppUtils.isConnected()) {
                    isGoingBackToAnotherActivity = true;
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
                    startActivity(new Intent(SettingsActivity.this, AudioControlNewUI.class));
                } else {
                    ToastHelper.show(SettingsActivity.this, getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                        // Climate control needs three checks in order: a connection, a climate or
                        // eco-sense variant, and the "Accessmode" preference not equal to "1" (its
                        // default is "0"); each failure shows its own toast.
                        if (!"1".equalsIgnoreCase(AppUtils.getPreference(SettingsActivity.this, "Accessmode", "0"))) {
                            isGoingBackToAnotherActivity = true;
                            finish();
                            view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
                            startActivity(new Intent(SettingsActivity.this, ClimateControlNewUI.class));
                        } else {
                            ToastHelper.show(SettingsActivity.this, getResources().getString(R.string.accessorymode));
                        }
                    } else {
                        ToastHelper.show(SettingsActivity.this, getResources().getString(R.string.featurenotavailabe));
                    }
                } else {
                    ToastHelper.show(SettingsActivity.this, getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_search:
                isGoingBackToAnotherActivity = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
                startActivity(new Intent(SettingsActivity.this, ExploreMahindra.class));
                break;

            case R.id.footer_share_location:
                isGoingBackToAnotherActivity = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
                startActivity(new Intent(SettingsActivity.this, CarFinderNew.class));
                break;

            case R.id.footer_vehicle_info:
                isGoingBackToAnotherActivity = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
                startActivity(new Intent(SettingsActivity.this, VehicleInformation.class));
                break;

            case R.id.layoutChangeDriver:

                // Each opening of the dialog resets the flag before the listener is attached.
                changeDriverFlag = false;

                dialogChangeDriver = AppController.getInstance().createDialog(this
                        , R.layout.dialog_change_driver, screenWidth, true);

                EditText txtDriverName = (EditText) dialogChangeDriver.findViewById(R.id.txtDriverName);
                TextView txtReset = (TextView) dialogChangeDriver.findViewById(R.id.txtReset);
                TextView txtOk = (TextView) dialogChangeDriver.findViewById(R.id.txtOk);
                TextView txtCancel = (TextView) dialogChangeDriver.findViewById(R.id.txtCancel);

                // With no initial driver name stored, the dialog asks for one and hides the reset
                // text; the listener is attached to reset only when a name exists, so the hidden
                // control does nothing.
                if (TextUtils.isEmpty(AppController.getGreenDriveString("prefInitialDriverName"))) {
                    ((TextView) dialogChangeDriver.findViewById(R.id.txtDialogTitle))
                            .setText(getString(R.string.please_enter_initial_driver_name));
                    txtReset.setVisibility(View.INVISIBLE);
                }

                View.OnClickListener onClickListener = new ChangeDriverClickListener(SettingsActivity.this, txtReset, txtDriverName);

                if (!TextUtils.isEmpty(AppController.getGreenDriveString("prefInitialDriverName"))) {
                    txtReset.setOnClickListener(onClickListener);
                }
                txtOk.setOnClickListener(onClickListener);
                txtCancel.setOnClickListener(onClickListener);

                // Keeps the soft keyboard visible while the dialog is open so the name field can
                // be typed into at once.
                dialogChangeDriver.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialogChangeDriver.show();

                break;

            case R.id.txtDriverNames:


                dialogDriverName = AppController.getInstance().createDialog(SettingsActivity.this
                        , R.layout.dialog_driver_name_list, screenWidth, true);

                ListView driverNameList = (ListView) dialogDriverName.findViewById(R.id.driverNameList);

                // A stored reset driver name replaces the whole list with that single name.
                if (!TextUtils.isEmpty(AppController.getGreenDriveString("prefResetDriverName"))) {

                    String[] nameArray = {AppController.getGreenDriveString("prefResetDriverName")};

                    DriverNameAdapter driverNameListAdapter = new DriverNameAdapter(SettingsActivity.this, nameArray);
                    driverNameList.setAdapter(driverNameListAdapter);
                } else {

                    // Otherwise slot 0 holds the default driver name and slots 1..n hold the table
                    // rows; for a count of 2 the array has length 3. The copy loop below fills
                    // driverNames[1..n], so getDriverNameCount() must equal the number of rows the
                    // query returns.
                    String[] driverNames = new String[DatabaseHelper.getInstance().getDriverNameCount() + 1];
                    driverNames[0] = AppController.getGreenDriveString("prefDefaultDriverName");

                    // Read the stored driver names through the helper's shared cursor
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
                    SQLiteDatabase readableDatabase = databaseHelper.getReadableDatabase();
                    String[] dbDriverNames = null;
                    try {
                        // The helper keeps one shared cursor field, so any cursor still open there
                        // is closed before it is replaced by this query's cursor.
                        Cursor previousCursor = databaseHelper.cursor;
                        if (previousCursor != null && !previousCursor.isClosed()) {
                            databaseHelper.cursor.close();
                        }
                        Cursor result = readableDatabase.rawQuery("SELECT *FROM driver_name", null);
                        databaseHelper.cursor = result;
                        if (result != null) {
                            result.moveToFirst();
                            // The array is sized from the row count, and the loop walks from the
                            // first row to past the last, reading the "driver_name" column of each
                            // row.
                            dbDriverNames = new String[databaseHelper.cursor.getCount()];
                            int index = 0;
                            while (!databaseHelper.cursor.isAfterLast()) {
                                Cursor current = databaseHelper.cursor;
                                dbDriverNames[index] = current.getString(current.getColumnIndex("driver_name"));
                                databaseHelper.cursor.moveToNext();
                                index++;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("DBHelper", e.getMessage(), e);
                    }

                    for (int i = 1; i <= dbDriverNames.length; i++) {
                        driverNames[i] = dbDriverNames[i - 1];
                    }
                    DriverNameAdapter driverNameListAdapter = new DriverNameAdapter(SettingsActivity.this, driverNames);
                    driverNameList.setAdapter(driverNameListAdapter);
                }

                dialogDriverName.show();

                break;
        }
        // The SOS icon is handled after the switch, so it is matched by a plain id check;
        // toggleEcallDialog returns the dialog to keep, and it is stored back in the dialog field.
        if (view.getId() == R.id.header_sos_icon) {
            dialog = AppController.getInstance().toggleEcallDialog(SettingsActivity.this, dialog, view, logger, false);
        }
    }

    /**
     * Same order as the other navigation paths: raise the flag, finish, animate the tapped view,
     * then start the target screen.
     */
    public final void navigateToHome(View view) {
        isGoingBackToAnotherActivity = true;
        finish();
        view.startAnimation(AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.slidew));
        startActivity(new Intent(SettingsActivity.this, HomeActivity.class));
    }

    /**
     * Runs on every resume so the label follows the current preferences and the driver table.
     */
    public final void updateDriverNameText() {
        int count = 0;
        if (!TextUtils.isEmpty(AppController.getGreenDriveString("prefResetDriverName"))) {
            txtDriverNames.setText(AppController.getGreenDriveString("prefResetDriverName"));
        } else {
            count = dbHelper.getDriverNameCount();
            if (count > 0) {

                // With the default name "Driver A" and 2 rows in the table, the label becomes
                // "Driver A" + the "and" string + "2" + the "more" string.
                txtDriverNames.setText(AppController.getGreenDriveString("prefDefaultDriverName")
                        + getString(R.string.and) + count + getString(R.string.more));
            } else {
                txtDriverNames.setText(AppController.getGreenDriveString("prefDefaultDriverName"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back counts as in-app navigation, so onDestroy leaves the Bluetooth link up.
        isGoingBackToAnotherActivity = true;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroy that is neither in-app navigation nor a configuration change, such as
        // rotation, is treated as leaving the app: the link is dropped if connected, a toast is
        // shown, result 555 is set and AppState.connected is cleared.
        if (!isGoingBackToAnotherActivity && !isChangingConfigurations()) {
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            }
            ToastHelper.show(SettingsActivity.this, getString(R.string.disconnestedscorpio));
            setResult(555);
            finish();
            AppState.connected = false;
        }
        // Any popup or dialog still showing is dismissed last, whichever way the activity ends;
        // the lazily created dialogs are null-checked because they may never have been opened.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialogEnableLocationTracking != null && dialogEnableLocationTracking.isShowing()) {
            dialogEnableLocationTracking.dismiss();
        }
        if (dialogChangeDriver != null && dialogChangeDriver.isShowing()) {
            dialogChangeDriver.dismiss();
        }
        if (dialogDriverName != null && dialogDriverName.isShowing()) {
            dialogDriverName.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the driver label on every resume, before the pending location-tracking check.
        updateDriverNameText();

        // Enables tracking only if location and mobile data are both on by the time the screen
        // comes back; the pending flag is then cleared either way.
        if (isLocationTrackingPending) {
            if (BaseActivity.isLocationEnabled(AppController.getAppContext())
                    && BaseActivity.isMobileDataEnabled(AppController.getAppContext())) {
                locationTrackingCheck.setImageResource(R.drawable.ic_check);
                AppController.saveGreenDriveBoolean("prefLocationTracking", true);
                ConnectivityUtils.cancelNotification(4373);
            }
            isLocationTrackingPending = false;
            restartDriveService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (logger != null) {
            logger.dismiss();
        }
    }

    public final void restartDriveService() {

        // The service is stopped first so the restarted instance starts fresh with the current
        // preferences.
        stopService(new Intent(AppController.getAppContext(), GreenDriveService.class));

        // Saved before the start call so the new service instance can read it when it starts.
        AppController.saveGreenDriveBoolean("prefAvoidInitialNotification", true);

        // From Android O on, a service must be started with startForegroundService, which is why
        // the start call depends on the SDK level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(AppController.getAppContext(), GreenDriveService.class));
        } else {
            startForegroundService(new Intent(AppController.getAppContext(), GreenDriveService.class));
        }
    }

    // Concatenates the binary form of each byte, 8 digits a byte
    public static String bytesToBinary(byte[] bytes) {
        // The result always has 8 times as many digits as there are bytes, which onDataReceived
        // relies on when it looks for a 536-digit frame, that is 67 bytes.
        return AppUtils.bytesToBinary(bytes);
    }

    // Decodes 8-bit groups and keeps the second character of each value that starts with "0"
    public static String decodeBinaryString(SettingsActivity myActivity, String byteValue) {
        // Returns null for an empty input rather than an empty string, and the activity argument
        // is not used. The length must be a multiple of 8, because each step takes a full
        // 8-character substring.
        String Value2 = null;
        if (byteValue.length() > 0) {
            Value2 = "";
            String[] bytes1 = new String[byteValue.length() / 8];
            int input_index = 0;
            Byte decodedByte;

            for (int i = 0; i < byteValue.length(); i += 8) {
                // Each 8-digit group is parsed in base 2 and turned into hex text by
                // AppUtils.byteToHex.
                decodedByte = Byte.parseByte(byteValue.substring(i, i + 8), 2);
                bytes1[input_index] = AppUtils.byteToHex(decodedByte);

                // Only groups whose hex text starts with "0" add anything: a group shown as "05"
                // adds "5", while "3A" adds nothing, so the output can be shorter than the number
                // of groups.
                if (bytes1[input_index].startsWith("0")) {

                    bytes1[input_index] = bytes1[input_index].substring(1, 2);
                    Value2 = Value2 + bytes1[input_index];
                }
                input_index++;

            }
        }
        return Value2;
    }

    @Override
    public void onDataReceived(final byte[] dataBytes) {

        // All decoding runs inside runOnUiThread, so this callback may be called from any thread;
        // any exception inside is caught and printed, so a bad frame does not stop the app.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {


                    String byteinputstring = "";
                    // An empty byte array skips all decoding and leaves the preferences unchanged.
                    if (dataBytes.length > 0) {

                        byteinputstring = bytesToBinary(dataBytes);

                        String[] bytes = new String[byteinputstring.length() / 8];
                        int input_index = 0;
                        for (int i1 = 0; i1 < byteinputstring.length(); i1 += 8) {
                            bytes[input_index] = byteinputstring.substring(i1, i1 + 8);
                            input_index++;
                        }

                        // A 536-bit frame whose first byte matches R.string.five carries the UUID and VIN bits
                        if (byteinputstring.length() == 536) {

                            String vinPart = byteinputstring.substring(0, 8);
                            if (vinPart.equalsIgnoreCase(getResources().getString(R.string.five))) {

                                // In a 536-digit frame, digits 32 to 191 are bytes 4 to 23 (20
                                // bytes) and digits 248 to 383 are bytes 31 to 47 (17 bytes);
                                // digits 0 to 7 are the first byte that is compared with
                                // R.string.five.
                                String uuidBits = byteinputstring.substring(32, 192);
                                String firmwareBits = byteinputstring.substring(248, 384);

                                // The first slice passes through decodeBinaryString and is stored
                                // as "uuid"; the second is decoded by AppUtils.decodeVin.
                                String entranceVersion = decodeBinaryString(SettingsActivity.this, uuidBits);
                                final String vinValue = AppUtils.decodeVin(firmwareBits);

                                AppUtils.getPreference(SettingsActivity.this, "echasis", null);

                                // "echasis" is overwritten only by a non-empty VIN, while
                                // "vinvalues" below is saved every time, even when it is empty.
                                if (!vinValue.isEmpty()) {
                                    AppUtils.savePreference("echasis", vinValue);
                                }
                                AppController.saveGreenDriveString("vinvalues", vinValue);
                                AppUtils.savePreference("uuid", entranceVersion);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
