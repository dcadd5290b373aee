/*
 * Shows the auto-lamp and auto-wiper on/off state of a vehicle linked over Bluetooth, and stores
 * many other incoming frame types as bit-string preferences. onCreate fills the views from the
 * saved "lamp" frame, registers itself in the static callbackListener and creates a
 * BluetoothWorker through reconnect. After delayMs it sends a request frame built from seedA,
 * seedB and seedC with a summed check byte. Each incoming byte array reaches onDataReceived, is
 * turned into a string of '0'/'1' characters and sorted mostly by its length and first byte into
 * preference keys. Lamp frames also refresh the views through updateStatusViews, and some 4-byte
 * frames close the activity.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.PacketParser;

import com.torvirel.bluesense.s201.R;

import java.util.ArrayList;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

/**
 * Serves both as the click listener and as the DataListener that receives raw frames; the instance
 * is also placed in the static callbackListener, which reconnect passes to each new worker.
 */
public class AutoWiperLampStatus extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
    public TextView autoLampStatusView, autoWiperStatusView;

    /**
     * frameBits, receivedCrc and checksumSum are shared scratch fields: verifyFrame writes them
     * while checking an incoming frame, and the delayed sender in onCreate reuses them for the
     * outgoing request, so they hold whatever ran last.
     */
    public String frameBits;
    public String receivedCrc;
    public int checksumSum;
    /**
     * The first three hold decimal text of single frame bytes; outsideTemp holds 32 raw bits, not
     * a number.
     */
    public String autoLampStatus, autoWiperStatus, thirdStatus, outsideTemp;

    public BluetoothWorker connection;

    public String economyBits, fuelEconomyInt, fuelEconomyFrac, economyText;

    public AutoWiperLampStatus() {
        Object parser = PacketParser.instance;
    }

    public String ipodData, usbData, auxData, btAudioData, tunerData, cdData;

    /**
     * Both branches end with a fresh worker on the shared BluetoothConnection.socket using the
     * current callbackListener; the previous reference is simply dropped.
     */
    public final void reconnect() {
        if (connection == null) {
            connection = new BluetoothWorker(BluetoothConnection.socket, callbackListener, this);
        } else {
            connection = null;
            connection = new BluetoothWorker(BluetoothConnection.socket, callbackListener, this);
        }
    }

    /**
     * The work runs on the UI thread because it sets views and may finish the activity; any
     * exception, such as a substring past the end of a short frame, is caught below, so a bad
     * frame only stops its own processing.
     */
    @Override
    public void onDataReceived(final byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (data.length > 0) {
                        handler.postDelayed(noopRunnable, 1000);
                        String binaryString = AppUtils.bytesToBinary(data);

                        // Cuts the bit string into 8-character bytes for verifyFrame; a 4-byte
                        // frame gives 32 characters and four entries.
                        String[] nibbles = new String[binaryString.length() / 8];

                        int startIndex = 0;
                        for (int index = 0; index < binaryString.length(); index += 8) {
                            String frame = binaryString.substring(index, index + 8);
                            nibbles[startIndex] = frame;
                            startIndex++;
                        }
                        // These lengths count bit characters, 8 per byte, so 424 matches a 53-byte
                        // frame.
                        if (binaryString.length() == tiretronicsLength) {
                            AppUtils.savePreference("tiretronics", binaryString);
                        }
                        // A 112-bit (14-byte) lamp frame carries the wiper state in byte 4, the
                        // lamp state in byte 6, a third state in byte 8 and bytes 10 to 13 kept
                        // raw as outtemp.
                        if (binaryString.length() == lampFrameLength) {
                            autoWiperStatus = "" + ConnectivityUtils.binaryToInt(binaryString.substring(32, 40));
                            autoLampStatus = "" + ConnectivityUtils.binaryToInt(binaryString.substring(48, 56));
                            thirdStatus = "" + ConnectivityUtils.binaryToInt(binaryString.substring(64, 72));
                            outsideTemp = binaryString.substring(80, 112);
                            AppUtils.savePreference("outtemp", outsideTemp);
                            // Lamp is passed before wiper because updateStatusViews maps its first
                            // value to autoLampStatusView and its second to autoWiperStatusView.
                            updateStatusViews(AutoWiperLampStatus.this, autoLampStatus, autoWiperStatus, thirdStatus);
                            AppUtils.savePreference("lamp", binaryString);
                        }


                        if (!"0".equals(binaryString) && binaryString.length() == climateLength) {
                            AppUtils.savePreference("climate", binaryString);
                        }
                        if (binaryString.length() == climateLength) {
                            AppUtils.savePreference("climate", binaryString);
                        }
                        // A 24-byte frame is 192 characters, the same as climateLength, so only
                        // the FM length is matched here.
                        if (binaryString.length() == fmFreqLength) {
                            AppUtils.savePreference("fmfreq", binaryString);
                        }


                        // A 20-byte frame whose first byte matches the string resource ten: bytes
                        // 4 to 6 form the economy slice, and bytes 8 and 9 are read as a 16-bit
                        // distance value. For a slice 00000000 00001100 00000101, bits 1 to 15
                        // give 12 and the last byte gives 5, so the text is "12.5".
                        if (data.length == fuelFrameSize && binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
                            economyBits = binaryString.substring(32, 56);
                            fuelEconomyInt = economyBits.substring(1, 16);
                            fuelEconomyFrac = economyBits.substring(16, 24);
                            economyText = ConnectivityUtils.binaryToInt(fuelEconomyInt) + "." + ConnectivityUtils.binaryToInt(fuelEconomyFrac);
                            AppUtils.savePreference("iDecimalDTE", String.valueOf(ConnectivityUtils.binaryToInt(binaryString.substring(64, 80))));
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", economyText);
                            AppUtils.savePreference("fuel", binaryString);

                        }

                        // For 4-byte frames whose first byte matches resource seven, a last byte
                        // matching resource two means accessory mode: the activity returns OK,
                        // closes and stores Accessmode "1", which onResume checks so a later
                        // resume closes again.
                        if (binaryString.length() == 32 && binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && binaryString.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
                            setResult(Activity.RESULT_OK);
                            finish();
                            ToastHelper.show(AutoWiperLampStatus.this, "Accessory mode");
                            AppUtils.savePreference("Accessmode", "1");
                        }
                        // A last byte matching resource one clears the stored accessory flag.
                        if (binaryString.length() == 32 && binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && binaryString.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
                            AppUtils.savePreference("Accessmode", "0");
                        }

                        // An 18-byte frame is stored whole under secondplayvolumestatusmedia.
                        if (data.length == playVolumeFrameSize) {
                            binaryString = AppUtils.bytesToBinary(data);
                            AppUtils.savePreference("secondplayvolumestatusmedia", binaryString);
                        }

                        // mediaStatusLength and mediaDataLength are both 120, so every 15-byte
                        // frame is saved here, and one whose first byte matches resource nineteen
                        // is also split below.
                        if (binaryString.length() == mediaStatusLength) {
                            AppUtils.savePreference("firststatusmedia", binaryString);
                        }
                        // 504 bits is a 63-byte frame.
                        if (binaryString.length() == stationListLength) {
                            AppUtils.savePreference("ststionlist", binaryString);
                        }
                        // The source bytes sit at byte indexes 4, 6, 8, 10, 12 and 14 (bit offsets
                        // 32 to 112) and are stored as raw 8-bit strings, not as decimal.
                        if (binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen)) && binaryString.length() == mediaDataLength) {
                            ipodData = binaryString.substring(32, 40);
                            AppUtils.savePreference("IpodData", ipodData);

                            usbData = binaryString.substring(48, 56);
                            AppUtils.savePreference("UsbData", usbData);

                            auxData = binaryString.substring(64, 72);
                            AppUtils.savePreference("AuxData", auxData);

                            btAudioData = binaryString.substring(80, 88);
                            AppUtils.savePreference("btAudioData", btAudioData);

                            tunerData = binaryString.substring(96, 104);
                            AppUtils.savePreference("TunerData", tunerData);

                            cdData = binaryString.substring(112, 120);
                            AppUtils.savePreference("CdData", cdData);

                            AppUtils.savePreference("firststatusmedia", binaryString);
                        }

                        // This block matches the same frames as the earlier fuel block and runs
                        // after it, so the values it saves are the ones that remain; its integer
                        // part is the first slice byte alone, so 00001100 gives 12.
                        if (data.length == fuelFrameSize && binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
                            economyBits = binaryString.substring(32, 56);
                            fuelEconomyInt = economyBits.substring(0, 8);
                            fuelEconomyFrac = economyBits.substring(16, 24);
                            economyText = Integer.parseInt(fuelEconomyInt, 2) + "." + Integer.parseInt(fuelEconomyFrac, 2);
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", economyText);
                            AppUtils.savePreference("iDecimalDTE", String.valueOf(Integer.parseInt(binaryString.substring(64, 80), 2)));
                            AppUtils.savePreference("fuel", binaryString);
                        }

                        // A 4-byte frame whose first and last bytes both match resource four ends
                        // the session: the connection state becomes -1, the link is closed if
                        // AppUtils reports it connected, and either way a toast shows and the
                        // activity returns OK.
                        if (binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four)) && binaryString.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four)) && binaryString.length() == accessFrameLength) {

                            BluetoothConnection.connectionState = -1;
                            if (AppUtils.isConnected()) {
                                BluetoothConnection.getInstance().disconnect();
                                ToastHelper.show(AutoWiperLampStatus.this, getString(R.string.disconnestedscorpio));

                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                BluetoothConnection.connectionState = -1;
                                ToastHelper.show(AutoWiperLampStatus.this, getString(R.string.disconnestedscorpio));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                            AppState.connected = false;

                        }
                        // A frame of a single byte makes verifyFrame read past its array and lands
                        // in the catch below.
                        if (verifyFrame(AutoWiperLampStatus.this, nibbles)) {

                            // With secondModeFlag false, a 4-byte frame matching resource two,
                            // then one, then zero in bytes 0, 2 and 3 changes nothing; with the
                            // flag true, byte 3 may match two or zero and the connection state
                            // becomes -1. Any other frame returns here.
                            if (!secondModeFlag && binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && binaryString.length() == accessFrameLength && binaryString.substring(16, 24).equals(getResources().getString(R.string.one)) && binaryString.substring(24, 32).equals(getResources().getString(R.string.zero))) {
                                // nothing to change in this mode
                            } else if (secondModeFlag && binaryString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && binaryString.length() == accessFrameLength && binaryString.substring(16, 24).equals(getResources().getString(R.string.one)) && (binaryString.substring(24, 32).equals(getResources().getString(R.string.two)) || binaryString.substring(24, 32).equals(getResources().getString(R.string.zero)))) {
                                BluetoothConnection.connectionState = -1;
                            } else {
                                return;
                            }
                            throw new NullPointerException();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Compares the frame's checksum byte with the sum of its other bytes.
    public static boolean verifyFrame(AutoWiperLampStatus status, String[] aByteData) {

        // Byte 0 is kept as frameBits and byte 1 as the received check byte; the sum covers byte 0
        // and bytes 2 onward, never the check byte itself.
        status.frameBits = aByteData[0];
        status.receivedCrc = aByteData[1];
        status.checksumSum = 0;
        for (int n = 2; n < aByteData.length; n++) {
            String byteString = aByteData[n];
            Log.d("Contoso Infotainment::::", "Result Firest Value:::::" + status.checksumSum);
            status.checksumSum = status.checksumSum + Integer.parseInt(byteString, 2);
            Log.d("Contoso Infotainment::::", "Result Value:::::" + status.checksumSum);
        }

        status.checksumSum += Integer.parseInt(status.frameBits, 2);
        String calculatedCrc = AppUtils.toBinaryString(status.checksumSum);

        Log.d("Contoso Infotainment::::", "REceived CRC length::::::" + status.receivedCrc.length());
        // Only the low 8 bits are compared: a sum of 500 is 111110100, trimmed to 11110100, which
        // is 244, or 500 mod 256.
        if (calculatedCrc.length() > 8) {
            calculatedCrc = calculatedCrc.substring((calculatedCrc.length() - 8), calculatedCrc.length());
            Log.d("Contoso Infotainment::::", "REceived CRC String::::::" + status.receivedCrc + "Calculated CRC String::" + calculatedCrc);
        }

        // The check is a text comparison, so the received byte string and the computed binary text
        // must match character for character.
        return status.receivedCrc.equalsIgnoreCase(calculatedCrc);
    }


    /**
     * Fields named ...Length are compared with binaryString.length(), which counts bits;
     * fuelFrameSize and playVolumeFrameSize are compared with data.length, which counts bytes.
     */
    public int lampFrameLength = 112;

    public int fuelFrameSize = 20;
    public int playVolumeFrameSize = 18;
    public byte[] payloadBytes;

    public int mediaStatusLength = 120;
    public int stationListLength = 504;
    public int fmFrameSize = 24;
    public int fmFreqLength = 136;
    /**
     * seedA, seedB and seedC are the bytes of the request frame that onCreate sends.
     */
    public int seedA = 0x03;
    public int climateLength = 192;
    public int seedB = 0x01;
    public int seedC = 0x0B;
    /**
     * Delay in milliseconds before onCreate sends the request frame.
     */
    public int delayMs = 1000;
    public int accessFrameLength = 32;
    public int tiretronicsLength = 424;
    public int mediaDataLength = 120;
    public static Handler handler = new Handler();

    public static Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Static, so it selects between the two frame patterns in onDataReceived for every instance.
     */
    public static boolean secondModeFlag = false;
    public ArrayList<String> listItems;
    /**
     * Static so reconnect can hand the newest activity to a new worker; onCreate and onResume set
     * it before calling reconnect.
     */
    public static BluetoothWorker.DataListener callbackListener;

    /**
     * A value equal to the resource oneAutoWiperStatus shows status_on and any other value shows
     * status_off; a null value leaves that view as it was.
     */
    public static void updateStatusViews(AutoWiperLampStatus status, String aValue1, String aValue2, String aValue3) {
        if (aValue1 != null) {
            if (aValue1.equalsIgnoreCase(status.getResources().getString(R.string.oneAutoWiperStatus)))
                status.autoLampStatusView.setText(status.getResources().getString(R.string.status_on));
            else
                status.autoLampStatusView.setText(status.getResources().getString(R.string.status_off));
        }

        if (aValue2 != null) {
            if (aValue2.equalsIgnoreCase(status.getResources().getString(R.string.oneAutoWiperStatus)))
                status.autoWiperStatusView.setText(status.getResources().getString(R.string.status_on));
            else
                status.autoWiperStatusView.setText(status.getResources().getString(R.string.status_off));
        }

        if (aValue3 != null) {
            if (aValue3.equalsIgnoreCase(status.getResources().getString(R.string.oneAutoWiperStatus)))
                status.getResources().getString(R.string.status_on);
            else
                status.getResources().getString(R.string.status_off);
        }

    }


    /**
     * When a child activity returns OK, this one also finishes and passes OK up to its own caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            try {
                setResult(Activity.RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
     * HomeActivity in the task, and reports CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        Intent homeIntent = new Intent(AutoWiperLampStatus.this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Records user activity; no view-specific action is taken.
     */
    @Override
    public void onClick(View v) {
        AppUtils.onUserAction();
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lamp_wiper_status);
        Intent i = getIntent();
        listItems = new ArrayList<String>();
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        autoLampStatusView = (TextView) findViewById(R.id.autolamp_status);
        autoWiperStatusView = (TextView) findViewById(R.id.autowiper_status);
        AppUtils.getPreference(this, "vehicleconfiguration", "0");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.coustomalert,
                R.id.text1, listItems);
        // Set before reconnect so the new worker delivers frames to this instance.
        callbackListener = this;
        reconnect();
        // Restores the last lamp frame saved by onDataReceived, using the same byte offsets, so
        // the stored string must hold at least 112 bits.
        String str = AppUtils.getPreference(this, "lamp", null);
        if (str == null) {
            autoLampStatusView.setText("--");
        } else {
            autoWiperStatus = "" + ConnectivityUtils.binaryToInt(str.substring(32, 40));
            autoLampStatus = "" + ConnectivityUtils.binaryToInt(str.substring(48, 56));
            thirdStatus = "" + ConnectivityUtils.binaryToInt(str.substring(64, 72));
            outsideTemp = str.substring(80, 112);
            AppUtils.savePreference("outtemp", outsideTemp);

            if (autoLampStatus != null) {
                if (autoLampStatus.equalsIgnoreCase(getResources().getString(R.string.oneAutoWiperStatus)))
                    autoLampStatusView.setText(getResources().getString(R.string.status_on));
                else
                    autoLampStatusView.setText(getResources().getString(R.string.status_off));
            }

            if (autoWiperStatus != null) {
                if (autoWiperStatus.equalsIgnoreCase(getResources().getString(R.string.oneAutoWiperStatus)))
                    autoWiperStatusView.setText(getResources().getString(R.string.status_on));
                else
                    autoWiperStatusView.setText(getResources().getString(R.string.status_off));
            }

            if (thirdStatus != null) {
                if (thirdStatus.equalsIgnoreCase(getResources().getString(R.string.oneAutoWiperStatus)))
                    getResources().getString(R.string.status_on);
                else
                    getResources().getString(R.string.status_off);
            }
        }
        Handler handler = new Handler();
        // builds the request frame with its checksum and sends it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check byte is the sum of the other bytes: 3 + 0 + 1 + 11 = 15, the same rule
                // verifyFrame applies to incoming frames.
                int sum = 0;
                sum += Integer.parseInt(AppUtils.toBinaryString(seedA), 2);
                sum += Integer.parseInt(AppUtils.toBinaryString(0));
                sum += Integer.parseInt(AppUtils.toBinaryString(seedB), 2);
                sum += Integer.parseInt(AppUtils.toBinaryString(seedC), 2);
                checksumSum = sum;
                receivedCrc = AppUtils.toBinaryString(checksumSum);
                // Byte order is seedA, check byte, seedB, then 11, the value of seedC, so byte 0
                // plus bytes 2 and 3 equals byte 1.
                frameBits = AppUtils.toBinaryString(seedA) + receivedCrc + AppUtils.toBinaryString(seedB) + AppUtils.toBinaryString(11);
                payloadBytes = AppUtils.binaryToBytes(frameBits);
                if (payloadBytes != null) {
                    AppUtils.sendBytes(payloadBytes, getApplicationContext());
                }
                // A new worker is created after the send, replacing the one made in onCreate.
                reconnect();
            }
        }, delayMs);
    }

    /**
     * Each resume registers this instance again and replaces the worker; a stored Accessmode of
     * "1" closes the activity at once with OK.
     */
    @Override
    public void onResume() {
        super.onResume();
        callbackListener = this;
        reconnect();
        if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
            ToastHelper.show(AutoWiperLampStatus.this, "Accessory mode");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
