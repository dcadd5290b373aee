/*
 * Shows the fuel log screen and turns incoming Bluetooth frames into saved preferences. onCreate
 * wires the buttons and posts an init task after initDelayMillis, while onResume rebuilds the
 * BluetoothWorker with this activity as its DataListener, so frames arrive in onDataReceived. That
 * method moves to the UI thread, converts the bytes to a string, cuts it into 8-character words,
 * then runs saveFuelEconomy, saveClimateState, saveAccessMode and saveStatusData in that order
 * before handing the words to bluetoothManager. Each save method picks frames by string length,
 * byte count or leading 8-character header and stores them, or slices of them, under fixed
 * preference keys.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import app.core.base.shared.screens.BluetoothButtonHelper;
import app.vehicle.core.common.screens.DelayedRefreshTask;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import app.vehicle.core.common.screens.ClearAllOkListener;
import lib.connect.app.base.db.DatabaseHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;

import java.util.ArrayList;

public class DigitalFuelLog extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
    public int frameLength = 11;
    public Button infoButton;
    public Button settingsButton;
    public LinearLayout addFuelLogLayout;
    public DatabaseHelper contextHelper;
    public int initialMode = 1;
    public int initDelayMillis = 1000;
    /**
     * Lengths in characters of the converted frame string, matched against fullJp.length();
     * shortPayloadLength and fuelPayloadLength are instead compared with the raw byte array
     * length.
     */
    public int thirteenMessageLength = 512;
    public int sixMessageLength = 80;
    public int shortPayloadLength = 18;
    public int firstStatusLength = 120;
    public int stationListLength = 504;
    public int fmPayloadLength = 24;
    public int fmFreqLength = 136;
    public int fuelPayloadLength = 20;
    public int climateLength = 192;
    public int lampLength = 112;
    public int mediaStatusLength = 120;
    public PacketParser messageHandler = new PacketParser();
    public int pendingCount;
    public byte[] rawBytes;
    public String pendingCommand;
    public String pendingAddress;
    public BluetoothButtonHelper bluetoothManager = new BluetoothButtonHelper();
    public BluetoothWorker btConnection;
    /**
     * Listener given to every BluetoothWorker; set to this activity in onCreate and again in
     * onResume before the worker is rebuilt.
     */
    public BluetoothWorker.DataListener callback;
    public int retryLimit = 3;

    public ArrayList<String> logEntries;

    /**
     * Set by BluetoothToggleListener before a disconnect and passed to processFrames with each
     * received frame.
     */
    public boolean disconnectRequested = false;
    public Button infoButton2;
    /**
     * Static, so each onCreate overwrites it and all code here touches the latest instance's
     * button; onDataReceived makes it clickable again on each non-empty frame.
     */
    public static Button bluetoothSettingsButton;


    @Override
    public void onClick(View v) {
        // Reported before the switch, so every click routed here counts, even one that matches no
        // case.
        AppUtils.onUserAction();
        switch (v.getId()) {

            case R.id.info:

                // Returns RESULT_OK to the caller, unlike onBackPressed, which returns
                // RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
                break;

            case R.id.settings: {
                boolean Showtoast = false;

                // A vehicle configuration of all zeros, compared case-insensitively, blocks the
                // settings menu and shows a toast instead of opening Menu.
                if ("00000000".equalsIgnoreCase(HomeActivity.vehicleConfiguration) && HomeActivity.vehicleConfiguration != "0") {
                    ToastHelper.showMessage(getResources().getString(R.string.featurenotavailabe));
                    Showtoast = true;
                }
                if (!Showtoast) {
                    Intent intent = new Intent(DigitalFuelLog.this, Menu.class);
                    startActivityForResult(intent, 111);
                }
            }
            break;
            case R.id.addfuellog: {
                scheduleAddFuelLog();
                break;
            }
            case R.id.clear: {
                // Confirmation dialog for deleting all records; the OK and cancel listeners each
                // receive this activity and the dialog.
                final Dialog dialog = new Dialog(DigitalFuelLog.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView heading = (TextView) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog, R.layout.coustomalertdialog, R.id.alertheader);
                heading.setText(getResources().getString(R.string.delete_all_records));

                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                final Button OK = (Button) dialog.findViewById(R.id.ok);
                final Button cancel = (Button) dialog.findViewById(R.id.cancel);

                OK.setOnClickListener(new ClearAllOkListener(this, dialog));
                cancel.setOnClickListener(new TermsDeclineListener(this, dialog));
                dialog.show();
                break;
            }
        }

    }

    /**
     * Defers the add-fuel-log action by 300 ms through a DelayedRefreshTask built with this
     * activity, posted on a Handler for the calling thread's looper.
     */
    public final void scheduleAddFuelLog() {
        new Handler().postDelayed(new DelayedRefreshTask(this), 300);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digital_fuel_log);
        contextHelper = new DatabaseHelper(getApplicationContext());
        callback = this;
        new ArrayList<String>();
        new ArrayList<String>();
        logEntries = new ArrayList<String>();
        infoButton = (Button) findViewById(R.id.info);
        settingsButton = (Button) findViewById(R.id.settings);
        infoButton2 = (Button) findViewById(R.id.info);
        TextView afe = (TextView) findViewById(R.id.average_afe);
        ListView fuelLogList = (ListView) findViewById(R.id.fuelloglist);
        addFuelLogLayout = (LinearLayout) findViewById(R.id.addfuellog);
        TextView totalcost4fuel = (TextView) findViewById(R.id.totalcost4fuel);
        TextView costperkm_txtvw = (TextView) findViewById(R.id.costperkm_txtvw);
        bluetoothSettingsButton = (Button) findViewById(R.id.bluetooth_settings);
        Vibrator vb = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        ArrayAdapter<String> fuelAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.coustomalert, R.id.text1, logEntries);

        infoButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        addFuelLogLayout.setOnClickListener(this);
        infoButton2.setOnClickListener(this);
        // The Bluetooth button gets its own listener rather than going through onClick.
        bluetoothSettingsButton.setOnClickListener(new BluetoothToggleListener());

        ImageView clearFuelLog = (ImageView) findViewById(R.id.clear);
        clearFuelLog.setOnClickListener(this);
        Handler handler = new Handler();
        // InitDelayRunnable runs once, initDelayMillis (1000 ms) after creation.
        handler.postDelayed(new InitDelayRunnable(this), initDelayMillis);


    }

    /**
     * Both branches end the same way: a new BluetoothWorker on the shared
     * BluetoothConnection.socket, reporting to callback, replaces any earlier worker reference.
     */
    public final void recreateConnection() {
        if (btConnection == null) {
            btConnection = new BluetoothWorker(BluetoothConnection.socket, callback, DigitalFuelLog.this);
        } else {
            btConnection = null;
            btConnection = new BluetoothWorker(BluetoothConnection.socket, callback, DigitalFuelLog.this);
        }
    }

    /**
     * Only a 120-character frame whose first 8 characters match R.string.nineteen is used; its six
     * 8-character words at offsets 32, 48, 64, 80, 96 and 112 are each saved under their own key,
     * and the whole frame goes to firststatusmedia, overwriting what saveAccessMode stored for the
     * same frame just before.
     */
    public final void saveStatusData(String fullJp) {
        if (fullJp.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen)) && fullJp.length() == mediaStatusLength) {
            AppUtils.savePreference("IpodData", fullJp.substring(32, 40));
            AppUtils.savePreference("UsbData", fullJp.substring(48, 56));
            AppUtils.savePreference("AuxData", fullJp.substring(64, 72));
            AppUtils.savePreference("btAudioData", fullJp.substring(80, 88));
            AppUtils.savePreference("TunerData", fullJp.substring(96, 104));
            AppUtils.savePreference("CdData", fullJp.substring(112, 120));
            AppUtils.savePreference("firststatusmedia", fullJp);

        }

    }

    /**
     * Needs a 20-byte payload with a header matching R.string.ten. The consumption string joins
     * two integers with a dot: if characters 32-40 read as 12 and 48-56 as 5, the stored value is
     * "12.5". Characters 64-80 give the distance-to-empty as a decimal integer string.
     */
    public final void saveFuelEconomy(String fullJp, byte[] infoArray) {
        if (infoArray.length == fuelPayloadLength)
            if (fullJp.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
                String fuel = fullJp.substring(32, 56);
                String Hexint = fuel.substring(0, 8);
                String Liters = fuel.substring(16, 24);
                String mStrFuelConsumption = ConnectivityUtils.binaryToInt(Hexint) + "." + ConnectivityUtils.binaryToInt(Liters);
                String mStrDTE = Integer.toString(ConnectivityUtils.binaryToInt(fullJp.substring(64, 80)));

                AppUtils.savePreference("iDecimalDTE", mStrDTE);
                AppUtils.savePreference("mStrFinalaverageFuelEconomy", mStrFuelConsumption);
                AppUtils.savePreference("fuel", fullJp);
            }
    }

    /**
     * For an 18-byte payload fullJp is rebuilt from the bytes and saved, and the rebuilt value
     * then feeds the length checks below. Frames of 120 and 504 characters are stored whole. A
     * 32-character frame with header R.string.seven sets Accessmode to 1 when its last word
     * matches R.string.two and to 0 when it matches R.string.one; any other last word leaves the
     * stored mode unchanged.
     */
    public final void saveAccessMode(String fullJp, byte[] infoArray) {


        if (infoArray.length == shortPayloadLength) {
            AppUtils.savePreference("secondplayvolumestatusmedia", fullJp = AppUtils.bytesToBinary(infoArray));
        }

        if (fullJp.length() == firstStatusLength) {
            AppUtils.savePreference("firststatusmedia", fullJp);
        }

        if (fullJp.length() == stationListLength) {
            AppUtils.savePreference("stationlist", fullJp);
        }
        if ((fullJp.length() == 32)) {
            if (fullJp.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && fullJp.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
                AppUtils.savePreference("Accessmode", "1");
            }
        }

        if ((fullJp.length() == 32)) {
            if (fullJp.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && fullJp.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
                AppUtils.savePreference("Accessmode", "0");
            }
        }
    }


    @Override
    public void onDataReceived(final byte[] data) {
        // runOnUiThread makes the parsing and the button change run on the UI thread, whatever
        // thread delivers the data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while parsing, such as a substring past the end of a short frame,
                // is caught below and only logged, so one bad frame does not stop later ones.
                try {
                    // Empty payloads are ignored entirely, leaving the button state as it was.
                    if ((data.length > 0)) {
                        bluetoothSettingsButton.setClickable(true);
                        String fullJp = AppUtils.bytesToBinary(data);
                        // One slot per 8-character word; a 32-character string, for example, gives
                        // four words.
                        String infoReceived[] = new String[fullJp.length() / 8];
                        int l = 0, frames = 0;
                        // split the hex string into 8-character words
                        while (l < fullJp.length()) {
                            // The end index expression assigns l + 8 back to l, and Java evaluates
                            // the start argument first, so each call takes characters l to l+8 and
                            // advances l by 8.
                            infoReceived[frames] = fullJp.substring(l, l = +l + 8);
                            frames++;
                        }
                        saveFuelEconomy(fullJp, data);
                        saveClimateState(fullJp, data);
                        saveAccessMode(fullJp, data);
                        saveStatusData(fullJp);
                        // The words, the full string, the disconnect flag and the Bluetooth button
                        // go to the helper only after all four save methods have run.
                        bluetoothManager.processFrames(infoReceived, fullJp, disconnectRequested, bluetoothSettingsButton, DigitalFuelLog.this);
                    }
                } catch (Exception exception) {
                    Log.e("Dashlink IVI::::", exception.getMessage());
                }
            }
        });
    }

    /**
     * Routes frames by length: 192 characters go to climate, 136 to fmfreq and 112 to lamp, while
     * frames with header R.string.thirteen at 512 characters or R.string.six at 80 characters go
     * to messageHandler.parse with this activity.
     */
    public final void saveClimateState(String fullJp, byte[] infoArray) {


        if (fullJp.length() == climateLength) {
            AppUtils.savePreference("climate", fullJp);

        }

        if ((fullJp.substring(0, 8)).equalsIgnoreCase(getResources().getString(R.string.thirteen)) && fullJp.length() == thirteenMessageLength) {
            messageHandler.parse(fullJp, DigitalFuelLog.this);
        }

        // A 136-char frame (17 bytes) is stored as the FM frequency.
        if (fullJp.length() == fmFreqLength) {
            AppUtils.savePreference("fmfreq", fullJp);
        }

        if ((fullJp.substring(0, 8)).equalsIgnoreCase(getResources().getString(R.string.six)) && (fullJp.length() == sixMessageLength)) {
            messageHandler.parse(fullJp, DigitalFuelLog.this);
        }

        if (fullJp.length() == lampLength) {
            AppUtils.savePreference("lamp", fullJp);
        }

    }

    @Override
    public void onBackPressed() {

        // Back first closes the fuel-filled panel if it is showing; only a press while it is
        // hidden leaves with RESULT_CANCELED.
        if (((LinearLayout) findViewById(R.id.fuelfilledlayout)).getVisibility() == View.VISIBLE) {
            ((LinearLayout) findViewById(R.id.fuelfilledlayout)).setVisibility(View.GONE);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restored before rebuilding so the new worker reports to this activity.
        this.callback = this;
        recreateConnection();
        // The connected icon needs both AppUtils.isConnected() and AppState.connected to be true;
        // otherwise the plain icon shows.
        if (AppUtils.isConnected() && (AppState.connected)) {
            bluetoothSettingsButton.setBackgroundResource(R.drawable.bluetooth_connected);
        } else {
            bluetoothSettingsButton.setBackgroundResource(R.drawable.bluetooth);
        }
        // This second rebuild replaces the worker made at the start of the method.
        recreateConnection();
    }

    /**
     * Handles the Bluetooth button: it drops the worker reference, then asks the helper to
     * disconnect when connected, setting disconnectRequested for later frames, or to redirect
     * otherwise.
     */
    public class BluetoothToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bluetooth_settings) {
                if (btConnection != null) btConnection = null;
                if (AppUtils.isConnected()) {
                    disconnectRequested = true;
                    bluetoothManager.handleConnectionAction("Disconnect", DigitalFuelLog.this);
                } else {
                    bluetoothManager.handleConnectionAction("Redirect", DigitalFuelLog.this);
                }
            }
        }
    }

}
