/*
 * Displays vehicle warning tiles (door, tyre pressure, tyre temperature, distance to empty, speed
 * and service) and keeps them in step with frames arriving over Bluetooth. onCreate wires up the
 * views, starts a BluetoothWorker with this activity as its listener, and after a one-second delay
 * sends an outgoing frame. Each received buffer is turned into a string of eight-character binary
 * groups in onDataReceived, which runs several handlers in turn; each handler checks its own frame
 * length and leading group. Results go to shared preferences and AppState. Accessory-mode and
 * disconnect frames end the screen with RESULT_OK, and onResume re-reads the stored state.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.DoorWarnings;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import java.util.ArrayList;

/**
 * Acts as both the data listener for the Bluetooth worker and the click handler for the info,
 * settings and warning tiles; the Bluetooth button has its own listener class further down.
 */
public class Warninginfo extends Activity implements BluetoothWorker.DataListener,
        View.OnClickListener {
    /**
     * Static, so it points at the button of whichever instance last ran onCreate; the connection
     * handlers change its background and tag.
     */
    public static Button bluetoothButton;
    public Button infoButton;
    public Button settingsButton;
    public RelativeLayout doorLayout;
    public RelativeLayout tireTempLayout;
    public RelativeLayout pressureLayout;
    public RelativeLayout dteLayout;
    public RelativeLayout parkLampLayout;
    public RelativeLayout speedLayout;
    public RelativeLayout serviceLayout;
    public TextView doorStatusView;
    public TextView pressureText;
    public TextView doorText;
    public TextView dteText;
    public TextView tireText;
    public TextView tireTempStatus;
    public TextView dteStatus;
    public TextView parkLampStatus;
    public TextView serviceStatus;
    public TextView brakePadStatus;
    /**
     * Door-open count read from the "warningdoor" preference; one or more selects the open-door
     * background.
     */
    public int doorWarning;
    public ArrayList<String> adapterItems;

    public ArrayList<TextView> statusViews = new ArrayList<>();

    public String accessMode;
    /**
     * Reused in both directions: outgoing frames are built into these, and handleConnectionStatus
     * overwrites them with group 0 and group 1 of each received frame.
     */
    public String frame, receivedCrc;
    /**
     * Running sum of binary groups, shared by frame verification and the disconnect frame built in
     * BluetoothButtonListener.
     */
    public int checksum;
    public String serviceDue;
    public Button settingsButtonView;
    public String fuelEconomyWhole, fuelEconomyFraction, fuelEconomyData;
    public String currentSpeed;
    public String overSpeedLimit;

    public int highTyrePressure, lowTyrePressure, highTyreTemp;
    public BluetoothWorker.DataListener dataListener;
    public String highTyrePressureText, lowTyrePressureText, highTyreTempText;
    /**
     * Bytes of the last outgoing frame; binaryToBytes may return null, in which case nothing is
     * sent.
     */
    public byte[] frameBytes;

    public String vehicleConfiguration;
    /**
     * Set when a "connected" status frame passes its checksum or when the Bluetooth button finds
     * the socket connected; the disconnect branch in handleConnectionStatus only runs while it is
     * true.
     */
    public boolean bluetoothConnected = false;
    public BluetoothWorker worker;


    public String averageFuelEconomy;
    public String ipodData, usbData, auxData, btAudioData, tunerData, cdData;


    /**
     * Handlers call parse and then read preferences such as "hightyrepress" and "OverSpeedint", so
     * those reads come after any values the parser writes.
     */
    public PacketParser messageParser = new PacketParser();
    /**
     * messageLength and volumeFrameLength are compared against the raw byte count; the other
     * lengths are compared against the binary string. postDelay is in milliseconds.
     */
    public int messageLength = 20,firstOffset = 1,secondOffset = 1,sixMessageLength = 80, volumeFrameLength = 18,
            firstStatusLength = 120, fmLength = 24, tiretronicsLength = 424, fmFrequencyLength = 136, climateLength = 192,
            stationListLength = 504, mediaDataLength = 120, lampLength = 112, postDelay = 1000, tyreMessageLength = 512;
    /**
     * Four eight-character groups: command, checksum and two payload groups.
     */
    public int frameHexLength = 32;

    /**
     * Recolours the tiles from stored preferences. Nothing changes unless "setting" is stored as
     * 0, and that key defaults to "1" here. Every stored value goes through Integer.parseInt, so a
     * non-numeric value throws out of onCreate or onResume.
     */
    public final void loadWarningSettings() {
        if (Integer.parseInt(AppUtils.getPreference(Warninginfo.this,
                "setting", "1")) == 0) {

            currentSpeed = AppUtils.getPreference(Warninginfo.this,
                    "OverSpeedint", "0");
            overSpeedLimit = AppUtils.getPreference(Warninginfo.this,
                    "OverSpeed", "0");

            serviceDue = AppUtils.getPreference(Warninginfo.this,
                    "ServiceDue", "0");

            highTyrePressureText = AppUtils.getPreference(Warninginfo.this,
                    "hightyrepress", "0");

            lowTyrePressureText = AppUtils.getPreference(Warninginfo.this,
                    "lowtyrepress", "0");

            highTyreTempText = AppUtils.getPreference(Warninginfo.this,
                    "HighTyreTemp", "0");


            // Speed tile alert when the last received speed is at or above the limit; for example
            // 85 against a limit of 80 gives speedalert, and with both defaults at "0" the
            // comparison 0 >= 0 also gives speedalert.
            if (Integer.parseInt(currentSpeed) >= Integer
                    .parseInt(overSpeedLimit)) {
                speedLayout
                        .setBackgroundResource(R.drawable.speedalert);

            } else {
                speedLayout
                        .setBackgroundResource(R.drawable.speednormal);
            }


            // Only the exact eight-character value "00000001" counts as due; any other value,
            // including the default "0", gives the normal service tile.
            if ("00000001".equalsIgnoreCase(serviceDue)) {
                serviceLayout
                        .setBackgroundResource(R.drawable.serviceduewarning);

            }else {
                serviceLayout
                        .setBackgroundResource(R.drawable.newservicedue);

            }

            highTyrePressure = Integer.parseInt(highTyrePressureText);
            lowTyrePressure = Integer.parseInt(lowTyrePressureText);
            highTyreTemp = Integer.parseInt(highTyreTempText);


            doorWarning = Integer.parseInt(AppUtils.getPreference(Warninginfo.this,
                    "warningdoor", "0"));

            // Any door count of one or more shows the open-door tile.
            if (doorWarning >= 1) {
                doorLayout
                        .setBackgroundResource(R.drawable.dooropen);

            } else {
                doorLayout
                        .setBackgroundResource(R.drawable.door);

            }
            // High pressure takes precedence; otherwise the warning tile is used when the
            // low-pressure flag is one or more, and the normal tile only when both flags are below
            // one.
            if (highTyrePressure >= 1) {
                pressureLayout
                        .setBackgroundResource(R.drawable.tirepressure);

            } else if (lowTyrePressure < 1) {
                pressureLayout
                        .setBackgroundResource(R.drawable.pressurenormal);

            } else {
                int a = Integer.parseInt(lowTyrePressureText);
                pressureLayout
                        .setBackgroundResource(R.drawable.tirepressure);

            }

            // Same rule as the door tile: a flag of one or more selects the warning drawable.
            if (highTyreTemp >= 1) {
                tireTempLayout
                        .setBackgroundResource(R.drawable.tiretemperature);

            } else {
                tireTempLayout
                        .setBackgroundResource(R.drawable.tirenorm);

            }

            // iDecimalDTE is the 16-bit value stored from fuel frames and DTE is the threshold.
            // For example 120 <= 150 keeps the dte background, while 200 > 150 switches to units.
            String idecimal = AppUtils.getPreference(Warninginfo.this,
                    "iDecimalDTE", "0");
            int highTemp = Integer
                    .parseInt(AppUtils.getPreference(Warninginfo.this,
                            "DTE", "0"));
            if (Integer.parseInt(idecimal) <= highTemp) {
                dteLayout.setBackgroundResource(R.drawable.dte);


            } else {
                dteLayout
                        .setBackgroundResource(R.drawable.units);

            }


        }
    }

    /**
     * Builds a fresh BluetoothWorker on every call, whichever branch is taken, using the current
     * static socket. dataListener must already be assigned, which is why onCreate sets it first.
     * Called from onCreate, the delayed send, onResume and the disconnect confirmation.
     */
    public final void initConnection() {
        worker = (worker == null) ? new BluetoothWorker(
                BluetoothConnection.socket, dataListener, this)
                : new BluetoothWorker(BluetoothConnection.socket,
                dataListener, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before loadWarningSettings runs below, because it writes
        // backgrounds onto every tile layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warninginfo);
        adapterItems = new ArrayList<String>();
        Vibrator vibrator = (Vibrator) getApplicationContext().
                getSystemService(VIBRATOR_SERVICE);
        infoButton = (Button) findViewById(R.id.info);
        infoButton.setOnClickListener(this);
        settingsButton = (Button) findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);
        // Assigned before initConnection so the new worker delivers data to this activity.
        dataListener = this;
        initConnection();
        settingsButtonView = (Button) findViewById(R.id.settings);
        // Alpha 200 of 255 dims the settings button slightly; onResume applies the same value
        // again.
        settingsButtonView.getBackground().setAlpha(200);
        // Read once here and checked when the settings button is clicked.
        vehicleConfiguration = AppUtils.getPreference(Warninginfo.this,
                "vehicleconfiguration", "0");
        bluetoothButton = (Button) findViewById(R.id.bluetooth_settings);
        bluetoothButton.setOnClickListener(new BluetoothButtonListener());
        final Handler handler = new Handler();
        Intent i = getIntent();

        doorLayout = (RelativeLayout) findViewById(R.id.wdooropen);
        doorLayout.setOnClickListener(this);
        tireTempLayout = (RelativeLayout) findViewById(R.id.wtiretemp);
        tireTempLayout.setOnClickListener(this);

        pressureLayout = (RelativeLayout) findViewById(R.id.wtpressure);
        pressureLayout.setOnClickListener(this);

        dteLayout = (RelativeLayout) findViewById(R.id.wdte);
        dteLayout.setOnClickListener(this);
        parkLampLayout = (RelativeLayout) findViewById(R.id.wparklamp);
        parkLampLayout.setOnClickListener(this);

        speedLayout = (RelativeLayout) findViewById(R.id.tiredam);
        speedLayout.setOnClickListener(this);
        serviceLayout = (RelativeLayout) findViewById(R.id.wservice);
        serviceLayout.setOnClickListener(this);

        doorStatusView = (TextView) findViewById(R.id.doorstatus);
        doorText = (TextView) findViewById(R.id.doortext);

        tireText = (TextView) findViewById(R.id.tiretext);
        pressureText = (TextView) findViewById(R.id.pressuretext);
        dteText = (TextView) findViewById(R.id.dtetext);

        TextView pakdta = (TextView) findViewById(R.id.wpark);
        // #80FFFFFF is white at alpha 128, about half transparent, which marks these titles as
        // inactive.
        pakdta.setTextColor(Color.parseColor("#80FFFFFF"));
        TextView pakdta1 = (TextView) findViewById(R.id.servicetitle);
        pakdta1.setTextColor(Color.parseColor("#80FFFFFF"));
        tireTempStatus = (TextView) findViewById(R.id.tiretempstatus);
        TextView pakdta2 = (TextView) findViewById(R.id.tiretitle);
        pakdta2.setTextColor(Color.parseColor("#80FFFFFF"));
        dteStatus = (TextView) findViewById(R.id.dtestatus);
        parkLampStatus = (TextView) findViewById(R.id.parklampstatus);
        serviceStatus = (TextView) findViewById(R.id.servicestatus);
        brakePadStatus = (TextView) findViewById(R.id.brakepadstatus);

        statusViews.add(doorStatusView);
        statusViews.add(tireTempStatus);
        statusViews.add(null);
        statusViews.add(dteStatus);
        statusViews.add(parkLampStatus);
        statusViews.add(serviceStatus);
        statusViews.add(brakePadStatus);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                getApplicationContext(), R.layout.coustomalert, R.id.text1,
                adapterItems);


        // Runs once after postDelay (1000 ms), sends a request frame, then replaces the worker.
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each value is converted to binary and parsed back, so the checksum is 3 + 0 + 1
                // + 31 = 35, written as a binary group.
                String Msg1D = AppUtils
                        .toBinaryString(Integer.parseInt(AppUtils.toBinaryString(3), 2)
                                + Integer.parseInt(AppUtils.toBinaryString(0), 2)
                                + Integer.parseInt(AppUtils.toBinaryString(1), 2)
                                + Integer.parseInt(AppUtils.toBinaryString(31), 2));
                receivedCrc = Msg1D;
                // Frame layout is command group 3, checksum group 35, then payload groups 1 and
                // 31. This matches the check in handleConnectionStatus, which adds the command to
                // the payload groups: 3 + 1 + 31 = 35.
                frame = AppUtils.toBinaryString(3) + Msg1D
                        + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(31);
                frameBytes = AppUtils.binaryToBytes(frame);
                if (frameBytes != null)
                    AppUtils
                            .sendBytes(
                                    frameBytes,
                                    getApplicationContext());
                // A new worker is created after the send, so later data goes to a worker made
                // after the request.
                initConnection();
            }
        }, postDelay);

        // Tiles get their preference-based colours before the service tile is overridden just
        // below.
        loadWarningSettings();
        boolean bVisible = "0".equals(AppUtils.getPreference(Warninginfo.this,"tiretronics", "0"));
        // The pressure tile is hidden whatever the tiretronics preference holds; later code still
        // sets its background and enabled state.
        pressureLayout.setVisibility(View.GONE);
        // Runs after loadWarningSettings, so AppState.status decides the service background
        // here. onResume then calls loadWarningSettings again, which replaces it when "setting" is
        // 0.
        if (AppState.status.equals("1")) {
            serviceLayout
                    .setBackgroundResource(R.drawable.serviceduewarning);

        }
        else{
            serviceLayout
                    .setBackgroundResource(R.drawable.newservicedue);

        }
    }

    @Override
    public void onClick(View v) {
        // Each click is reported before dispatch, including clicks on tiles that have no case
        // below.
        AppUtils.onUserAction();
        Intent intent;
        // Only info, settings, pressure, door and DTE have cases; clicks on the tyre temperature,
        // park lamp, speed and service tiles only reach onUserAction.
        switch (v.getId()) {

            case R.id.info:
                AppController.openHome(this);
                break;

            case R.id.settings:
                // When the configuration equals "00000000" the menu is not opened and a toast is
                // shown instead.
                if ("00000000".equalsIgnoreCase(vehicleConfiguration)
                        && vehicleConfiguration != "0") {
                    ToastHelper.showMessage("Feature Not Available");
                } else {
                    intent = new Intent(Warninginfo.this, Menu.class);
                    // Every child screen uses request code 111, and onActivityResult ignores the
                    // code, so any child that returns RESULT_OK also closes this screen.
                    startActivityForResult(intent, 111);
                }
                break;

            case R.id.wtpressure:
                intent = new Intent(Warninginfo.this, TirePressure.class);
                startActivityForResult(intent, 111);

                break;

            case R.id.wdooropen:
                intent = new Intent(Warninginfo.this, DoorWarnings.class);
                startActivityForResult(intent, 111);
                break;

            case R.id.wdte:
                intent = new Intent(Warninginfo.this, FuelLevelStatistics.class);
                startActivityForResult(intent, 111);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes RESULT_OK up the chain: when a child screen finishes with RESULT_OK, this screen
        // finishes with the same result, so a disconnect or accessory-mode exit unwinds every
        // screen that handles results this way.
        if (resultCode == RESULT_OK) {
            try {
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back navigation reports RESULT_CANCELED, so the caller does not treat it like a
        // disconnect.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onDataReceived(final byte[] buffer) {


        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    // An empty buffer is ignored.
                    if (buffer.length > 0) {
                        String buff = AppUtils.bytesToBinary(buffer);
                        // Splits the binary string into eight-character groups; a 32-character
                        // string gives four groups, values[0] to values[3]. A length that is not a
                        // multiple of eight makes the last substring throw, and the catch below
                        // ends processing of that buffer.
                        String[] values = new String[buff.length() / 8];

                        int j = 0;
                        for (int i = 0; i < buff.length(); i = i + 8) {
                            values[j++] = buff.substring(i, i + 8);
                        }

                        // A 424-character (53-group) frame is stored whole for the tyre screen.
                        if (buff.length() == tiretronicsLength) {
                            AppUtils.savePreference("tiretronics", buff);

                        }
                        // A fuel frame is exactly 20 bytes whose first group matches the resource
                        // string R.string.ten.
                        if ((buffer.length == messageLength && buff
                                .substring(0, 8).equalsIgnoreCase(
                                        getResources().getString(R.string.ten)))) {

                            // Groups 4 to 6. Group 4 is the whole part and group 6 the fraction;
                            // group 5 is skipped. For example "00001100" and "00000101" give 12
                            // and 5, so the stored average is "12.5"; a fraction of 25 would give
                            // "12.25".
                            fuelEconomyData = buff.substring(32, 56);
                            fuelEconomyWhole = fuelEconomyData.substring(0,
                                    8);
                            fuelEconomyFraction = fuelEconomyData
                                    .substring(16, 24);
                            int fuelEconomyWholeValue = Integer.parseInt(
                                    fuelEconomyWhole, 2);
                            int fuelEconomyFractionValue = Integer
                                    .parseInt(fuelEconomyFraction, 2);
                            averageFuelEconomy = String
                                    .valueOf(fuelEconomyWholeValue)
                                    + "."
                                    + String.valueOf(fuelEconomyFractionValue);
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);

                            // Characters 64 to 79 are read as one 16-bit number;
                            // "0000000011001000" is stored as "200" and later compared with the
                            // DTE threshold.
                            AppUtils.savePreference("iDecimalDTE", Integer.toString(
                                    Integer.parseInt(buff.substring(64, 80), 2)));

                            AppUtils.savePreference("fuel", buff);

                        }

                        // Each handler checks its own frame shape, so a given buffer usually
                        // matches at most one branch. Accessory mode runs first, and the later
                        // handlers still run on the same buffer after it calls finish.
                        handleAccessoryMode(buff);

                        handleVehicleStatus(buff);

                        handleTireStatus(buff);
                        saveStatusData(buff, buffer);
                        handleConnectionStatus(values, buff);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    /**
     * Mirror of handleAccessoryMode: a 32-character frame whose first group matches seven and
     * fourth group matches one re-enables the tiles, restores their cyan text and clears
     * "Accessmode".
     */
    public final void handleVehicleStatus(String buff) {
        if (buff.length() == 32 && buff.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && buff.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
            dteLayout.setEnabled(true);
            doorLayout.setEnabled(true);
            pressureLayout.setEnabled(true);
            tireTempLayout.setEnabled(true);

            doorText.setTextColor(Color.parseColor("#32cadb"));
            tireText.setTextColor(Color.parseColor("#32cadb"));
            pressureText.setTextColor(Color.parseColor("#32cadb"));
            dteText.setTextColor(Color.parseColor("#32cadb"));
            AppUtils.savePreference("Accessmode", "0");
        }


        // An 80-character frame led by the six group carries the speed in characters 32 to 47, for
        // example "0000000001010101" = 85.
        if (buff.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.six)) && buff.length() == sixMessageLength) {
            messageParser.parse(buff, this);
            // The assignment updates both the field and the stored "OverSpeedint" value in one
            // step.
            AppUtils.savePreference("OverSpeedint", currentSpeed = "" + Integer.parseInt(buff.substring(32, 48), 2));
            overSpeedLimit = AppUtils.getPreference(Warninginfo.this, "OverSpeed", "0");
            // This default is "0", while loadWarningSettings defaults the same key to "1". With no
            // stored value, the speed tile is updated here but not there.
            if (Integer.parseInt(AppUtils.getPreference(Warninginfo.this, "setting", "0")) == 0) {
                if (Integer.parseInt(currentSpeed) >= Integer
                        .parseInt(overSpeedLimit)) {
                    speedLayout
                            .setBackgroundResource(R.drawable.speedalert);

                } else {
                    speedLayout
                            .setBackgroundResource(R.drawable.speednormal);
                }
            }
        }
    }

    /**
     * A 512-character tyre frame is parsed first, then the tile flags are re-read from
     * preferences. The four parseInt calls run before the "setting" check, so a non-numeric stored
     * flag throws even when the tiles are not repainted.
     */
    public final void handleTireStatus(String buff) {
        if (buff.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.thirteen)) && buff.length() == tyreMessageLength) {
            messageParser.parse(buff, this);
            highTyrePressureText = AppUtils.getPreference(Warninginfo.this,
                    "hightyrepress", "0");

            lowTyrePressureText = AppUtils.getPreference(Warninginfo.this,
                    "lowtyrepress", "0");

            highTyreTempText = AppUtils.getPreference(Warninginfo.this,
                    "HighTyreTemp", "0");

            serviceDue = AppUtils.getPreference(Warninginfo.this,
                    "ServiceDue", "0");

            highTyrePressure = Integer.parseInt(highTyrePressureText);
            lowTyrePressure = Integer.parseInt(lowTyrePressureText);
            highTyreTemp = Integer.parseInt(highTyreTempText);

            // Same gate as loadWarningSettings, with the same "1" default, so by default tyre
            // frames update the fields but not the tiles.
            if (Integer.parseInt(AppUtils.getPreference(Warninginfo.this,
                    "setting", "1")) == 0) {

                doorWarning = Integer.parseInt(AppUtils.getPreference(Warninginfo.this,
                        "warningdoor", "0"));

                if (doorWarning >= 1) {
                    doorLayout
                            .setBackgroundResource(R.drawable.dooropen);

                } else {
                    doorLayout
                            .setBackgroundResource(R.drawable.door);

                }

                if ("00000001".equalsIgnoreCase(serviceDue)) {
                    serviceLayout
                            .setBackgroundResource(R.drawable.serviceduewarning);

                } else {
                    serviceLayout
                            .setBackgroundResource(R.drawable.newservicedue);
                }


                // Same precedence as loadWarningSettings: a high flag wins, then a low flag of one
                // or more, else the normal tile.
                if (highTyrePressure >= 1) {
                    pressureLayout
                            .setBackgroundResource(R.drawable.tirepressure);

                } else {
                    if (lowTyrePressure >= 1) {
                        int a = Integer.parseInt(lowTyrePressureText);
                        pressureLayout
                                .setBackgroundResource(R.drawable.tirepressure);

                    } else {
                        pressureLayout
                                .setBackgroundResource(R.drawable.pressurenormal);
                    }
                }

                if (highTyreTemp >= 1) {
                    tireTempLayout
                            .setBackgroundResource(R.drawable.tiretemperature);

                } else {
                    tireTempLayout
                            .setBackgroundResource(R.drawable.tirenorm);

                }

                // Same comparison as in loadWarningSettings; because iDecimalDTE is rewritten by
                // each fuel frame, this repaint picks up the latest value.
                String idecimal = AppUtils.getPreference(Warninginfo.this,
                        "iDecimalDTE", "0");
                int highTemp = Integer
                        .parseInt(AppUtils.getPreference(Warninginfo.this,
                                "DTE", "0"));
                if (Integer.parseInt(idecimal) <= highTemp) {
                    dteLayout.setBackgroundResource(R.drawable.dte);

                } else {
                    dteLayout
                            .setBackgroundResource(R.drawable.units);

                }
            }


        }
    }

    /**
     * Triggered by a 32-character frame whose first group matches seven and whose fourth group
     * matches two; the same first group with one in the fourth group goes to handleVehicleStatus
     * instead.
     */
    public final void handleAccessoryMode(String buff) {
        // Same 32-character frame shape as handleVehicleStatus. Runs first in onDataReceived, and
        // finish() does not stop the remaining handlers for this buffer.
        if (buff.length() == 32 && buff.substring(0, 8).equalsIgnoreCase(
                getResources().getString(R.string.seven))
                && buff.substring(24, 32).equalsIgnoreCase(
                getResources().getString(R.string.two))) {
            // The tiles are greyed and disabled before finish so the screen looks inactive while
            // it closes.
            doorText.setTextColor(Color.parseColor("#80FFFFFF"));
            tireText.setTextColor(Color.parseColor("#80FFFFFF"));
            pressureText.setTextColor(Color.parseColor("#80FFFFFF"));
            dteText.setTextColor(Color.parseColor("#80FFFFFF"));
            dteLayout.setEnabled(false);
            doorLayout.setEnabled(false);
            pressureLayout.setEnabled(false);
            tireTempLayout.setEnabled(false);
            ToastHelper.show(Warninginfo.this, "Accessory mode");
            // The stored "1" makes onResume close this screen again if it is reopened before a
            // vehicle-status frame clears the flag.
            AppUtils.savePreference("Accessmode", "1");
            AppState.setDisconnectPending(true);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Handles a forced-disconnect frame, then verifies the frame checksum, then tracks Bluetooth
     * connected or disconnected status frames. Only the last part depends on the checksum
     * matching.
     */
    public final void handleConnectionStatus(String[] values, String buff) {
        if (buff.substring(0, 8).equalsIgnoreCase(
                getResources().getString(R.string.four))
                && buff.substring(24, 32).equalsIgnoreCase(
                getResources().getString(R.string.four))
                && buff.length() == frameHexLength) {
            // The socket is closed only when the singleton reports STATE_CONNECTED; in either case
            // the toast is shown, the button is reset and the screen closes with RESULT_OK.
            BluetoothConnection.connectionState = -1;
            // state 3: connected
            if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
                BluetoothConnection.getInstance().disconnect();

            } else {
                BluetoothConnection.connectionState = -1;
            }
            ToastHelper.show(this, getString(R.string.disconnestedscorpio));
            bluetoothButton
                    .setBackgroundResource(R.drawable.bluetooth);

            AppState.setDisconnectPending(true);
            setResult(Activity.RESULT_OK);
            finish();
            // Cleared after finish, which only schedules closing, so the flag is still updated.
            AppState.connected = false;
        }

        // Group 0 is the command and group 1 the checksum. With fewer than two groups this throws,
        // and onDataReceived swallows the exception. The forced-disconnect branch above may
        // already have called finish(), which only schedules closing, so this code still runs.
        frame = values[0];
        receivedCrc = values[1];
        checksum = 0;

        // Groups from index 2 onward are the payload; with exactly two groups the loop adds
        // nothing.
        for (int i = 2; i < values.length; i++) {
            Log.v("Example IVI::::", "Result Firest Value:::::" + checksum);
            checksum = checksum + Integer.parseInt(values[i], 2);
            Log.v("Example IVI::::", "Result Value:::::" + checksum);
        }

        // The command group is added last, so the checksum is command plus all payload groups. For
        // example groups 2, 1 and 0 sum to 3.
        checksum = checksum + Integer.parseInt(frame, 2);
        String frameValue = AppUtils.toBinaryString(checksum);
        Log.e("Example IVI::::", "REceived CRC length::::::" + receivedCrc.length());

        // keep only the low 8 bits of the calculated checksum
        if (frameValue.length() > 8) {
            frameValue = frameValue.substring(frameValue.length() - 8,
                    frameValue.length());
            Log.e("Example IVI::::", "REceived CRC String::::::" + receivedCrc
                    + "Calculated CRC String::" + frameValue);
        }

        // Connection status is only acted on when the received checksum matches the calculated
        // one, compared without regard to case.
        if (receivedCrc.equalsIgnoreCase(frameValue)) {
            /* Bluetooth */
            if (!bluetoothConnected
                    && buff.substring(0, 8)
                    .equalsIgnoreCase(
                            getResources()
                                    .getString(R.string.two))
                    && buff.substring(16, 24)
                    .equals(getResources().getString(R.string.one))
                    && buff.substring(24, 32).equals(
                    getResources().getString(R.string.zero))) {
                if (buff.length() == frameHexLength) {
                    bluetoothButton
                            .setBackgroundResource(R.drawable.bluetooth_connected);
                    bluetoothButton.setTag("Connected");
                    bluetoothConnected = true;
                }

            } else {

                // Disconnected status: already connected, first group two, third group one, and
                // fourth group two or zero. This branch is only reached when the connected test
                // above fails, which includes every frame seen while already connected.
                if (bluetoothConnected
                        && buff.substring(0, 8)
                        .equalsIgnoreCase(
                                getResources().getString(
                                        R.string.two))
                        && buff.length() == frameHexLength
                        && (buff.substring(24, 32)
                        .equals(getResources()
                                .getString(
                                        R.string.two)) || buff
                        .substring(24, 32)
                        .equals(getResources()
                                .getString(
                                        R.string.zero)))
                        && buff.substring(16, 24).equals(
                        getResources().getString(R.string.one))) {
                    bluetoothButton.setTag("Not Connected");
                    ToastHelper.show(this,getString(R.string.disconnestedscorpio));
                    BluetoothConnection.connectionState = -1;
                    // The tag and toast change whenever this frame arrives, but the socket is
                    // closed, the button reset and the screen finished only when the singleton
                    // still reports STATE_CONNECTED.
                    if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
                        BluetoothConnection.getInstance().disconnect();
                        bluetoothButton
                                .setBackgroundResource(R.drawable.bluetooth);
                        bluetoothConnected = false;
                        AppState.setDisconnectPending(true);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }

            }
        }
    }

    /**
     * Stores frames by their binary length: climate 192, lamp 112, FM frequency 136, first media
     * status 120 and station list 504 characters. The volume frame is matched by its byte count of
     * 18.
     */
    public final void saveStatusData(String buff, byte[] buffer) {
        if (buff.length() == climateLength) {
            AppUtils.savePreference("climate", buff);
        }
        if (buff.length() == lampLength) {
            AppUtils.savePreference("lamp", buff);
        }

        if (buff.length() == fmFrequencyLength) {
            AppUtils.savePreference("fmfreq", buff);
        }

        if (buffer.length == volumeFrameLength) {

            // Converts the buffer to binary again the same way as buff, so the stored value
            // matches the string the other checks use.
            String playvolleb = AppUtils.bytesToBinary(buffer);
            AppUtils.savePreference("secondplayvolumestatusmedia", playvolleb);
        }

        if (buff.length() == firstStatusLength) {
            AppUtils.savePreference("firststatusmedia", buff);

        }
        if (buff.length() == stationListLength) {
            AppUtils.savePreference("ststionlist", buff);
        }

        // A media frame is 120 characters led by the nineteen group, so it also matches the
        // 120-character check above and "firststatusmedia" is written twice with the same value.
        if (buff.substring(0, 8).equalsIgnoreCase(
                getResources().getString(R.string.nineteen))
                && buff.length() == mediaDataLength) {

            // Sources are read from even-numbered groups 4, 6, 8, 10, 12 and 14 (characters 32 to
            // 119); the odd groups in between are not stored.
            ipodData = buff.substring(32, 40);
            AppUtils.savePreference("IpodData", ipodData);
            usbData = buff.substring(48, 56);
            AppUtils.savePreference("UsbData", usbData);
            auxData = buff.substring(64, 72);
            AppUtils.savePreference("AuxData", auxData);
            btAudioData = buff.substring(80, 88);
            AppUtils.savePreference("btAudioData", btAudioData);
            tunerData = buff.substring(96, 104);
            AppUtils.savePreference("TunerData", tunerData);
            cdData = buff.substring(112, 120);
            AppUtils.savePreference("CdData", cdData);
            AppUtils.savePreference("firststatusmedia", buff);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        accessMode = AppUtils.getPreference(Warninginfo.this, "Accessmode", "0");
        // A stored accessory mode closes the screen at once. Because finish only schedules
        // closing, the greying below still runs.
        if ("1".equalsIgnoreCase(accessMode)) {
            ToastHelper.show(Warninginfo.this, "Accessory mode");
            AppState.setDisconnectPending(true);
            setResult(Activity.RESULT_OK);
            finish();

            doorText.setTextColor(Color.parseColor("#80FFFFFF"));
            tireText.setTextColor(Color.parseColor("#80FFFFFF"));
            pressureText.setTextColor(Color.parseColor("#80FFFFFF"));
            dteText.setTextColor(Color.parseColor("#80FFFFFF"));
            dteLayout.setEnabled(false);
            doorLayout.setEnabled(false);
            pressureLayout.setEnabled(false);
            tireTempLayout.setEnabled(false);
        } else {
            dteLayout.setEnabled(true);
            doorLayout.setEnabled(true);
            pressureLayout.setEnabled(true);
            tireTempLayout.setEnabled(true);

            doorText.setTextColor(Color.parseColor("#32cadb"));
            tireText.setTextColor(Color.parseColor("#32cadb"));
            pressureText.setTextColor(Color.parseColor("#32cadb"));
            dteText.setTextColor(Color.parseColor("#32cadb"));

        }
        settingsButtonView.getBackground().setAlpha(200);
        // Runs on every resume, so tile backgrounds follow the stored flags each time the screen
        // returns.
        loadWarningSettings();
        // The button icon comes from the singleton's state rather than the bluetoothConnected
        // field, so it stays correct when the connection changed on another screen.
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
            bluetoothButton
                    .setBackgroundResource(R.drawable.bluetooth_connected);
            bluetoothButton.setTag("Connected");
        } else {
            bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
        }
        // A fresh worker is created on each resume so data goes to this activity again after a
        // child screen has had the socket.
        initConnection();

    }

    /**
     * Handles the Bluetooth button: when connected it asks for confirmation and sends a disconnect
     * request; otherwise it offers to return to the home screen.
     */
    public class BluetoothButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bluetooth_settings) {

                v.startAnimation(AnimationUtils.loadAnimation(
                        Warninginfo.this, R.anim.slidew));
                // A connected socket marks this screen as connected even if no connected status
                // frame has arrived yet.
                if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
                    bluetoothConnected = true;

                    final Dialog dialog = new Dialog(Warninginfo.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.coustomalertdialog);
                    TextView title = (TextView) dialog.findViewById(R.id.alertheader);
                    title.setText("Proceed to Disconnect?");
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    Window window = dialog.getWindow();

                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    Button okButton = (Button) dialog.findViewById(R.id.ok);

                    Button cancelButton = (Button) dialog
                            .findViewById(R.id.cancel);

                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            String temp =AppState.status;


                            // Disconnect checksum: command 0 plus payload groups firstOffset 1 and
                            // secondOffset 1 gives 2, the same sum handleConnectionStatus would
                            // calculate for this frame.
                            checksum = Integer.parseInt(AppUtils
                                    .toBinaryString(0), 2);
                            checksum = checksum
                                    + Integer.parseInt(AppUtils.toBinaryString(firstOffset), 2);
                            checksum = checksum
                                    + Integer.parseInt(AppUtils.toBinaryString(secondOffset), 2);
                            receivedCrc = AppUtils
                                    .toBinaryString(checksum);
                            // Same layout as the delayed send in onCreate: command 0, checksum 2,
                            // then groups 1 and 1.
                            frame = AppUtils
                                    .toBinaryString(0)
                                    + receivedCrc
                                    + AppUtils
                                    .toBinaryString(firstOffset)
                                    + AppUtils
                                    .toBinaryString(secondOffset);
                            frameBytes = AppUtils
                                    .binaryToBytes(frame);
                            if (frameBytes != null)
                                AppUtils
                                        .sendBytes(
                                                frameBytes,
                                                getApplicationContext());
                            // The screen stays open; the socket is closed later, when the
                            // disconnected status frame arrives and handleConnectionStatus handles
                            // it.
                            initConnection();

                            dialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                } else {
                    // Without a connection the dialog only offers to leave this screen; it never
                    // connects from here.
                    final Dialog dialog = new Dialog(Warninginfo.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.coustomalertdialog);
                    TextView title = (TextView) dialog.findViewById(R.id.alertheader);
                    title.setText("Please click the bluetooth button from home page. Redirect to home page?");
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    Window window = dialog.getWindow();

                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    Button okButton = (Button) dialog.findViewById(R.id.ok);

                    Button cancelButton = (Button) dialog
                            .findViewById(R.id.cancel);

                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Finishing with RESULT_OK and the pending-disconnect flag closes this
                            // screen and any caller that closes on RESULT_OK, as onActivityResult
                            // here does.
                            AppState.setDisconnectPending(true);
                            setResult(Activity.RESULT_OK);
                            finish();

                            dialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }


            }
        }
    }
}
