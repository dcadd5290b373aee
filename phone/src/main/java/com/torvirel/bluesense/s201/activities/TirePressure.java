/*
 * Shows tyre pressure, temperature and warning state decoded from frames read over a Bluetooth
 * link, and saves other kinds of frame it receives into preferences. restartFrameTask builds a
 * BluetoothWorker, which hands each payload to onDataReceived. That method turns the payload into
 * a bit string with one 8-character group per byte and passes it, in a fixed order, to every
 * handler. Each handler checks the bit length and the first byte against string resources and
 * ignores frames that do not match. Warning icons come from two saved flag strings holding one
 * character per wheel. Accessory-mode frames, and a saved accessory-mode flag, end the activity
 * with RESULT_OK.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;

import java.util.ArrayList;

/**
 * Activity that is both the click listener for the header and footer icons and the data listener
 * for the worker, so onCreate hands "this" to both roles.
 */
public class TirePressure extends Activity implements View.OnClickListener , BluetoothWorker.DataListener{
    //TIRETRONICS-----------TIRETRONICS-----------TIRETRONICS------
    public TextView frontRightPressureText;
    /**
     * Pressure labels filled by updateTyrePressures with text such as "P 30.5 psi", or set to "--"
     * in onCreate when no "tiretronics" preference is saved.
     */
    public TextView frontLeftPressureText;
    public TextView rearLeftPressureText;
    public TextView rearRightPressureText;
    public TextView sparePressureText;

    /**
     * Tick and tyre icons are switched in pairs between warning and normal drawables, both in
     * onCreate from saved flags and in updateTyreIcons after each 512-bit tyre frame.
     */
    public ImageView frontLeftTickIcon;
    public ImageView frontRightTickIcon;
    public ImageView rearLeftTickIcon;
    public ImageView rearRightTickIcon;
    public ImageView spareTickIcon;
    public ImageView frontLeftTyreIcon;
    public ImageView frontRightTyreIcon;
    public ImageView rearLeftTyreIcon;
    public ImageView rearRightTyreIcon;
    public ImageView spareTyreIcon;
    /**
     * Flag strings read from the "hightyrepress" and "lowtyrepress" preferences. Character 0 is
     * the spare, 1 rear left, 2 rear right, 3 front right and 4 front left, so both strings need
     * at least five characters before the charAt calls run.
     */
    public String highTyrePressure;
    public String lowTyrePressureText;

    /**
     * Integer values of the same flag strings, used in onCreate only to decide whether any flag is
     * set: "00010" parses as 10, which passes the test of at least 1, while the default "0" skips
     * the icon update.
     */
    public int highTyreValue;
    public int lowTyreValue;

    /**
     * Registered in onCreate for the "finish_activity" action and unregistered in onDestroy, so
     * the two calls must stay paired.
     */
    public BroadcastReceiver finishReceiver;

    public ImageView footerAudioButton;
    public ImageView footerClimateButton;
    public ImageView footerEcoButton;
    public ImageView footerLocationButton;
    public ImageView footerVehicleInfoButton;
    public ImageView footerHomeButton;
    public ImageView footerSearchButton;
    public ImageView headerBackButton;
    public ImageView headerWatchIcon;
    public ImageView headerSosIcon;
    public ImageView headerVehicleNameView;

    /**
     * Saved "vehicleconfiguration" value, which the settings case in onClick compares with an
     * all-zero byte string before it opens Menu.
     */
    public String vehicleConfiguration;
    /**
     * Listener handed to every new BluetoothWorker; it must hold "this" before restartFrameTask
     * runs, which is why onCreate and onResume assign it first.
     */
    public BluetoothWorker.DataListener frameCallback;
    public static final int zeroIndex = 0x0000;
    public String fuelEcoFrame;
    public String fuelEcoValueA;
    public String fuelEcoWhole;
    public String fuelEcoValueB;
    public String averageFuelEconomy;
    public String ipodSourceData;
    public String usbSourceData;
    public String auxSourceData;
    public String btAudioSourceData;
    public String tunerSourceData;
    public String cdSourceData;
    /**
     * Bit strings of the two request frames built in onCreate's delayed runnables. Each has the
     * layout header, checksum, then data bytes, the same layout that verifyChecksum checks.
     */
    public String payloadHexA;
    public String payloadHexB;
    public String payloadHexC;
    public String tiretronicsStatus;
    /**
     * Checksum of the first request, 3 + 0 + 1 + 8 = 12, computed in the first delayed runnable.
     */
    public int frameOffset;
    /**
     * Bytes most recently built for sending. Both runnables overwrite it and skip the send when
     * the conversion gives null.
     */
    public byte[] pendingPayload;
    /**
     * Most recently started worker; restartFrameTask puts a new worker in this field on every
     * call.
     */
    public BluetoothWorker frameTask;
    /**
     * Parser that receives the 80-bit status frames and the 512-bit tyre frames, together with
     * this activity.
     */
    public PacketParser frameHandler = new PacketParser();

    /**
     * List given to the adapters built in onCreate; onCreate creates it again several times and it
     * always starts empty.
     */
    public ArrayList<String> adapterItems;

    /**
     * frameLengthA, frameLengthB and volumeFrameLength are compared with payload byte counts.
     * The other lengths are compared with the bit string length, which has one
     * 8-character group per byte as onDataReceived splits it. So a 10-byte payload is an 80-bit
     * string.
     */
    public int frameLengthA = 20;
    public int frameLengthB = 24;
    /**
     * 0x88 is 136 and 0x50 is 80, so these two match 17-byte and 10-byte payloads.
     */
    public int frameLengthC = 0x88;
    public int frameLengthD = 0x50;
    public int shortFrameLength = 40;
    public int tinyFrameLength = 10;
    public int climateFrameLength = 192;
    public int volumeFrameLength = 18;
    public int firstStatusFrameLength = 120;
    public int stationListFrameLength = 504;
    public int mediaFrameLength = 120;
    public int lampFrameLength = 112;
    /**
     * Delay before the second request in onCreate. The first request uses a literal 1000, so both
     * fire about one second after onCreate.
     */
    public int retryDelayMs = 1000;
    public int climateInfoLength = 424;
    /**
     * 512 bits is a 64-byte payload, the only size updateTyreIcons accepts; climateInfoLength, 424
     * bits or 53 bytes, is the only size updateTyrePressures decodes.
     */
    public int tyreFrameLength = 512;
    public int standardFrameLength = 32;

    /**
     * Parts of each wheel's slot in the 424-bit frame. A 32-bit slot has a sign bit at 0, a 15-bit
     * value at 1 to 15 and an 8-bit fraction at 24 to 31, and updateTyrePressures turns these
     * parts into the formatted strings below.
     */
    public String frontLeftPressureFrame;
    public String frontLeftPressureWhole;
    public String frontLeftPressureFraction;
    public String frontLeftTemperatureFrame;
    public String frontLeftTemperatureValue;
    public String frontLeftTemperatureSign;
    public String frontLeftTemperatureFraction;
    // holds the raw frame first and the formatted pressure afterwards
    public String frontRightPressure;
    public String frontRightPressureWhole;
    public String frontRightPressureFraction;
    public String frontRightTemperatureFrame;
    public String frontRightTemperatureValue;
    public String frontRightTemperatureSign;
    public String frontRightTemperatureFraction;
    public String rearLeftPressureFrame;
    public String rearLeftPressureWhole;
    public String rearLeftPressureFraction;
    public String rearLeftTemperatureFrame;
    public String rearLeftTemperatureValue;
    public String rearLeftTemperatureSign;
    public String rearLeftTemperatureFraction;
    public String rearRightPressureFrame;
    public String rearRightPressureWhole;
    public String rearRightPressureFraction;
    public String rearRightTemperatureFrame;
    public String rearRightTemperatureValue;
    public String rearRightTemperatureSign;
    public String rearRightTemperatureFraction;
    /**
     * Spare slot at bits 392 to 423 of the same 424-bit frame.
     */
    public String spareFrame;
    public String spareValue;
    /**
     * Formatted "whole.fraction" strings built by updateTyrePressures and used for the text views.
     */
    public String frontLeftPressure;
    public String frontLeftTemperature;
    public String frontRightTemperature;
    public String rearLeftPressure;
    public String rearLeftTemperature;
    public String rearRightPressure;
    public String rearRightTemperature;


    /**
     * A frame fails the match unless it is 32 bits long and both its first and fourth bytes equal
     * the four resource. For such a frame, handleAccessoryCheck runs only when verifyChecksum
     * accepts the split bytes, and then the method returns. A matching frame sets
     * BluetoothConnection.connectionState to -1, disconnects if the link is connected and shows
     * the disconnected message in both cases.
     */
    public final void handleFrame(String statusFrame, String[] splitPayloadUlt) {
        // substring(24, 32) runs before the length test, so a bit string shorter than 32
        // characters throws here, and onDataReceived catches the exception.
        if (!DialogViewHelper.matchesString(this, R.string.four, statusFrame.substring(0, 8)) || !DialogViewHelper.matchesString(this, R.string.four, statusFrame.substring(24, 32)) || statusFrame.length() != standardFrameLength) {
            if (verifyChecksum(splitPayloadUlt)) {
                handleAccessoryCheck(statusFrame);
            }
            return;
        }
        // The state is set to -1 before the connection check, so it is reset whether or not a live
        // connection exists.
        BluetoothConnection.connectionState = -1;
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
            BluetoothConnection.getInstance().disconnect();
            ToastHelper.show(this, getString(R.string.disconnestedscorpio));

        } else {
            BluetoothConnection.connectionState = -1;
            ToastHelper.show(this, getString(R.string.disconnestedscorpio));
        }
        throw null;
    }

    /**
     * Runs the same test and disconnect steps as handleFrame with its arguments in the other
     * order; onDataReceived calls this method first.
     */
    public final void handleSplitFrame(String[] splitPayload, String statusFrame) {
        if (!DialogViewHelper.matchesString(this, R.string.four, statusFrame.substring(0, 8)) || !DialogViewHelper.matchesString(this, R.string.four, statusFrame.substring(24, 32)) || statusFrame.length() != standardFrameLength) {
            if (verifyChecksum(splitPayload)) {
                handleAccessoryCheck(statusFrame);
            }
            return;
        }
        BluetoothConnection.connectionState = -1;
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
            BluetoothConnection.getInstance().disconnect();
            ToastHelper.show(TirePressure.this, getString(R.string.disconnestedscorpio));
        } else {
            BluetoothConnection.connectionState = -1;
            ToastHelper.show(TirePressure.this, getString(R.string.disconnestedscorpio));
        }
        throw null;
    }

    /**
     * Element 0 is the header, element 1 the received checksum and the rest are data. The payload
     * is accepted when the binary form of the header plus the data sum equals element 1, ignoring
     * case. Example: header 00000011 (3) with data 00000001 (1) and 00001000 (8) gives 3 + 9 = 12,
     * the value that the first request in onCreate places second. The array needs at least two
     * elements, or the index access throws.
     */
    public final boolean verifyChecksum(String[] splitPayload) {
        boolean result = false;
        int temp = 0x0000;
        String header = splitPayload[0];
        String checkSum = splitPayload[1];
        for (int index = 2; index < splitPayload.length; index++) {
            Log.i("Acme IVI::::", "Result Firest Value:::::" + temp);
            // Each 8-character group is read in base 2; a group holding any character other than 0
            // or 1 makes parseInt throw.
            temp += Integer.parseInt(splitPayload[index], 2);
            Log.i("Acme IVI::::", "Result Value:::::" + temp);
        }
        String calculatedCrc = AppUtils.toBinaryString(Integer.parseInt(header, 2) + temp);
        // When the length reported by the helper is over 8, only the last 8 characters of the
        // calculated string are kept. For a plain binary sum that is its low byte: 300 is
        // 100101100, which keeps 00101100, or 44.
        if (DialogViewHelper.logLength(checkSum, DialogViewHelper.newBuilder("REceived CRC length::::::"), "Acme IVI::::", calculatedCrc) > 8) {
            calculatedCrc = calculatedCrc.substring(calculatedCrc.length() - 8, calculatedCrc.length());
            Log.i("Acme IVI::::", "REceived CRC String::::::" + checkSum + "Calculated CRC String::" + calculatedCrc);
        }
        // The comparison ignores case and needs the strings to match in full, so the received
        // checksum must have the same length as the calculated string.
        if (checkSum.equalsIgnoreCase(calculatedCrc)) {
            result = true;
        }
        return result;
    }

    /**
     * Decodes a 424-bit frame (53 bytes) into four pressure and four temperature readings and
     * writes them to the views. Frames of any other size only go through the save checks at the
     * top. The sign locals start empty and are set only on the decode path.
     */
    public final void updateTyrePressures(String frame, byte[] payload) {
        String frontLeftSign = "";
        String frontRightSign = "";
        String rearLeftSign = "";
        String rearRightSign = "";
        // Any frame that is not 424 bits long, or that equals the zero resource, is only checked
        // against other frame sizes for saving, and the method returns without touching the views.
        if (frame.equals(getResources().getString(R.string.zeroClimateInfo)) || frame.length() != climateInfoLength) {
            if (frame.length() == climateFrameLength) {
                AppUtils.savePreference("climate", frame);
            }
            // This test uses the payload, not the bit string: an 18-byte payload is 144 bits.
            // frame is replaced with the payload's bit string before it is saved, and the length
            // tests below use that value.
            if (payload.length == volumeFrameLength) {
                frame = AppUtils.bytesToBinary(payload);
                AppUtils.savePreference("secondplayvolumestatusmedia", frame);
            }
            if (frame.length() == firstStatusFrameLength) {
                AppUtils.savePreference("firststatusmedia", frame);
            }
            // The station list is 504 bits, a 63-byte payload.
            if (frame.length() == stationListFrameLength) {
                AppUtils.savePreference("ststionlist", frame);
                return;
            }
            return;
        }
        // Wheel slots start 40 bits apart, at 32, 72, 112, 152, 192, 232, 272 and 312, with 8 bits
        // skipped after each, and the spare slot starts at 392. 0x90 is 144, 0x98 is 152, 0xB8 is
        // 184, 0xC0 is 192 and 0xE0 is 224.
        frontLeftPressureFrame = frame.substring(32, 64);
        // Bits 16 to 23 of each slot are never read; only the sign bit, the 15-bit value and the
        // last byte are used.
        frontLeftPressureWhole = frontLeftPressureFrame.substring(1, 16);
        frontLeftSign = frontLeftPressureFrame.substring(0, 1);
        frontLeftPressureFraction = frontLeftPressureFrame.substring(24, 32);
        frontLeftTemperatureFrame = frame.substring(72, 104);
        frontLeftTemperatureValue = frontLeftTemperatureFrame.substring(1, 16);
        frontLeftTemperatureSign = frontLeftTemperatureFrame.substring(0, 1);
        frontLeftTemperatureFraction = frontLeftTemperatureFrame.substring(24, 32);
        frontLeftTemperatureFraction = frontLeftTemperatureFrame.substring(24, 32);
        // frontRightPressure holds the raw slot here, and its parts are cut out of it before the
        // formatting below replaces it with the formatted value.
        frontRightPressure = frame.substring(112, 0x90);
        frontRightPressureWhole = frontRightPressure.substring(1, 16);
        frontRightSign = frontRightPressure.substring(0, 1);
        frontRightPressureFraction = frontRightPressure.substring(24, 32);
        frontRightTemperatureFrame = frame.substring(0x98, 0xB8);
        frontRightTemperatureValue = frontRightTemperatureFrame.substring(1, 16);
        frontRightTemperatureSign = frontRightTemperatureFrame.substring(0, 1);
        frontRightTemperatureFraction = frontRightTemperatureFrame.substring(24, 32);
        rearLeftPressureFrame = frame.substring(0xC0, 0xE0);
        rearLeftPressureWhole = rearLeftPressureFrame.substring(1, 16);
        rearLeftSign = rearLeftPressureFrame.substring(0, 1);
        rearLeftPressureFraction = rearLeftPressureFrame.substring(24, 32);
        rearLeftTemperatureFrame = frame.substring(232, 264);
        rearLeftTemperatureValue = rearLeftTemperatureFrame.substring(1, 16);
        rearLeftTemperatureSign = rearLeftTemperatureFrame.substring(0, 1);
        rearLeftTemperatureFraction = rearLeftTemperatureFrame.substring(24, 32);
        rearRightPressureFrame = frame.substring(272, 304);
        rearRightPressureWhole = rearRightPressureFrame.substring(1, 16);
        rearRightSign = rearRightPressureFrame.substring(0, 1);
        rearRightPressureFraction = rearRightPressureFrame.substring(24, 32);
        rearRightTemperatureFrame = frame.substring(312, 344);
        rearRightTemperatureValue = rearRightTemperatureFrame.substring(1, 16);
        rearRightTemperatureSign = rearRightTemperatureFrame.substring(0, 1);
        rearRightTemperatureFraction = rearRightTemperatureFrame.substring(24, 32);
        spareFrame = frame.substring(392, 424);
        spareValue = spareFrame.substring(1, 16);
        spareValue.substring(0, 1);
        StringBuilder frontLeftPressureBuilder = new StringBuilder();
        // The helper calls combine the whole and fraction parts around a ".", with the pressure
        // parts converted from bit strings to numbers first.
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(frontLeftPressureWhole)), frontLeftPressureBuilder, ".");
        // Worked example: whole bits 000000000011110 give 30 and fraction bits 00000101 give 5, so
        // the result is "30.5". The fraction is printed as its integer value, so 25 would give
        // "30.25".
        this.frontLeftPressure = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(frontLeftPressureFraction)), frontLeftPressureBuilder);
        StringBuilder frontLeftTemperatureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(frontLeftTemperatureValue)), frontLeftTemperatureBuilder, ".");
        this.frontLeftTemperature = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(frontLeftTemperatureFraction)), frontLeftTemperatureBuilder);
        StringBuilder frontRightPressureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(frontRightPressureWhole)), frontRightPressureBuilder, ".");
        this.frontRightPressure = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(frontRightPressureFraction)), frontRightPressureBuilder);
        StringBuilder frontRightTemperatureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(frontRightTemperatureValue)), frontRightTemperatureBuilder, ".");
        this.frontRightTemperature = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(frontRightTemperatureFraction)), frontRightTemperatureBuilder);
        StringBuilder rearLeftPressureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(rearLeftPressureWhole)), rearLeftPressureBuilder, ".");
        this.rearLeftPressure = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(rearLeftPressureFraction)), rearLeftPressureBuilder);
        StringBuilder rearLeftTemperatureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(rearLeftTemperatureValue)), rearLeftTemperatureBuilder, ".");
        this.rearLeftTemperature = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(rearLeftTemperatureFraction)), rearLeftTemperatureBuilder);
        StringBuilder rearRightPressureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(rearRightPressureWhole)), rearRightPressureBuilder, ".");
        this.rearRightPressure = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(rearRightPressureFraction)), rearRightPressureBuilder);
        StringBuilder rearRightTemperatureBuilder = new StringBuilder();
        DialogViewHelper.appendPart(String.valueOf(ConnectivityUtils.binaryToInt(rearRightTemperatureValue)), rearRightTemperatureBuilder, ".");
        this.rearRightTemperature = DialogViewHelper.appendAndBuild(String.valueOf(ConnectivityUtils.binaryToInt(rearRightTemperatureFraction)), rearRightTemperatureBuilder);
        // A sign bit equal to the one resource puts a minus after "P", as in "P -30.5 psi"; any
        // other bit gives "P 30.5 psi".
        if (frontLeftSign.equals(getString(R.string.oneClimateInfo))) {
            frontLeftPressureText.setText(DialogViewHelper.newBuilder("P -").append(this.frontLeftPressure).append(" psi").toString());
        } else {
            frontLeftPressureText.setText(DialogViewHelper.newBuilder("P ").append(this.frontLeftPressure).append(" psi").toString());
        }
        if (frontRightSign.equals(getString(R.string.oneClimateInfo))) {
            frontRightPressureText.setText(DialogViewHelper.newBuilder("P -").append(this.frontRightPressure).append(" psi").toString());
        } else {
            frontRightPressureText.setText(DialogViewHelper.newBuilder("P ").append(this.frontRightPressure).append(" psi").toString());
        }
        if (rearLeftSign.equals(getString(R.string.oneClimateInfo))) {
            rearLeftPressureText.setText(DialogViewHelper.newBuilder("P -").append(this.rearLeftPressure).append(" psi").toString());
        } else {
            rearLeftPressureText.setText(DialogViewHelper.newBuilder("P ").append(this.rearLeftPressure).append(" psi").toString());
        }
        if (rearRightSign.equals(getString(R.string.oneClimateInfo))) {
            rearRightPressureText.setText(DialogViewHelper.newBuilder("P -").append(this.rearRightPressure).append(" psi").toString());
        } else {
            rearRightPressureText.setText(DialogViewHelper.newBuilder("P ").append(this.rearRightPressure).append(" psi").toString());
        }
        // The label depends only on this stored unit, which updateTemperatureUnit saves. A value
        // equal to the zero resource picks Celsius and any other picks Fahrenheit, in both
        // branches of the sign test.
        String mTempUnit = AppUtils.getPreference(this, "unitt", "0");
        String unitLabel;
        if (frontLeftTemperatureSign.equalsIgnoreCase(getString(R.string.oneClimateInfo))) {
            if (mTempUnit.equalsIgnoreCase(getString(R.string.zeroClimateInfo))) {
                unitLabel = getResources().getString(R.string.degree_celcius);
            } else {
                unitLabel = getResources().getString(R.string.degree_faren);
            }
        } else {
            if (mTempUnit.equalsIgnoreCase(getString(R.string.zeroClimateInfo))) {
                unitLabel = getResources().getString(R.string.degree_celcius);
            } else {
                unitLabel = getResources().getString(R.string.degree_faren);
            }
        }
        // All four wheels share one unit label, and each wheel's own sign bit decides its minus.
        showTemperature(R.id.front_left_temperature, frontLeftTemperatureSign, this.frontLeftTemperature, unitLabel);
        showTemperature(R.id.front_right_temperature, frontRightTemperatureSign, this.frontRightTemperature, unitLabel);
        showTemperature(R.id.rear_left_temperature, rearLeftTemperatureSign, this.rearLeftTemperature, unitLabel);
        showTemperature(R.id.rear_right_temperature, rearRightTemperatureSign, this.rearRightTemperature, unitLabel);
    }

    /** Shows "T 25.0 °C", with a minus after the "T" when the sign bit is set. */
    public final void showTemperature(int viewId, String sign, String temperature, String unitLabel) {
        String minus = sign.equals(getString(R.string.oneClimateInfo)) ? "-" : "";
        ((TextView) findViewById(viewId)).setText("T " + minus + temperature + " " + unitLabel);
    }

    /**
     * Acts only on 40-bit frames, that is 5-byte payloads. It saves the unit flag that
     * updateTyrePressures reads for the next tyre frame.
     */
    public final void updateTemperatureUnit(byte[] payload, String frame) {
        if (frame.length() == shortFrameLength) {
            // The unit is the byte at bits 32 to 39 of a 40-bit frame. Any value other than the
            // zero resource stores "1", and the zero resource stores "0".
            String unit = frame.substring(32, 40);
            if (!unit.equals(getString(R.string.zero))) {
                AppUtils.savePreference("unitt", "1");
                if ("1".equalsIgnoreCase(this.frontLeftTemperatureSign)) {
                    getResources().getString(R.string.degree_faren);
                } else {
                    getResources().getString(R.string.degree_faren);
                }
                throw null;
            } else if (unit.equalsIgnoreCase(getString(R.string.zero))) {
                AppUtils.savePreference("unitt", "0");
                if ("1".equalsIgnoreCase(this.frontLeftTemperatureSign)) {
                    getResources().getString(R.string.degree_celcius);
                } else {
                    getResources().getString(R.string.degree_celcius);
                }
                throw null;
            }
        }
    }

    /**
     * Handles only 512-bit frames whose first byte equals the thirteen resource. The parser runs
     * first and the flag strings are read from preferences afterwards. A wheel shows the warning
     * pair when its character in either string equals the one resource. Example: high flags
     * "00010" with low flags "00000" warn only the front right wheel, at index 3.
     */
    public final void updateTyreIcons(String frame) {
        if (!DialogViewHelper.matchesString(this, R.string.thirteen, frame.substring(0, 8)) || frame.length() != tyreFrameLength) {
            return;
        }
        this.frameHandler.parse(frame, this);
        this.highTyrePressure = AppUtils.getPreference(this, "hightyrepress", "0");
        AppUtils.getPreference(this, "HighTyreTemp", "0");
        this.lowTyrePressureText = AppUtils.getPreference(this, "lowtyrepress", "0");

        final String HIGH_FRONT_LEFT = String.valueOf(this.highTyrePressure.charAt(4));
        final String LOW_FRONT_LEFT = String.valueOf(this.lowTyrePressureText.charAt(4));
        final String HIGH_FRONT_RIGHT = String.valueOf(this.highTyrePressure.charAt(3));
        final String LOW_FRONT_RIGHT = String.valueOf(this.lowTyrePressureText.charAt(3));
        final String HIGH_REAR_LEFT = String.valueOf(this.highTyrePressure.charAt(1));
        final String LOW_REAR_LEFT = String.valueOf(this.lowTyrePressureText.charAt(1));
        final String HIGH_REAR_RIGHT = String.valueOf(this.highTyrePressure.charAt(2));
        final String LOW_REAR_RIGHT = String.valueOf(this.lowTyrePressureText.charAt(2));
        final String HIGH_SPARE = String.valueOf(this.highTyrePressure.charAt(0));
        final String LOW_SPARE = String.valueOf(this.lowTyrePressureText.charAt(0));
        // i is 1 when the high or the low flag for this wheel is set. The same pattern repeats
        // below for each wheel, using that wheel's index.
        int i = DialogViewHelper.matchesString(this, R.string.oneClimateInfo, HIGH_FRONT_LEFT) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_FRONT_LEFT)
                ? 1
                : 0;
        if (i != 0) {
            this.frontLeftTickIcon.setImageResource(R.drawable.tyretronicswarning);
            this.frontLeftTyreIcon.setImageResource(R.drawable.leftpressurewarning);
        } else {
            this.frontLeftTickIcon.setImageResource(R.drawable.tiretonics_tick);
            this.frontLeftTyreIcon.setImageResource(R.drawable.leftpressurenormal);
        }
        i = DialogViewHelper.matchesString(this, R.string.oneClimateInfo, HIGH_FRONT_RIGHT) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_FRONT_RIGHT) ? 1 : 0;
        if (i != 0) {
            this.frontRightTickIcon.setImageResource(R.drawable.tyretronicswarning);
            this.frontRightTyreIcon.setImageResource(R.drawable.rightpressurewarning);
        } else {
            this.frontRightTickIcon.setImageResource(R.drawable.tiretonics_tick);
            this.frontRightTyreIcon.setImageResource(R.drawable.rightpressurenormal);
        }
        i = DialogViewHelper.matchesString(this, R.string.oneClimateInfo, HIGH_REAR_LEFT) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_REAR_LEFT) ? 1 : 0;
        if (i != 0) {
            this.rearLeftTickIcon.setImageResource(R.drawable.tyretronicswarning);
            this.rearLeftTyreIcon.setImageResource(R.drawable.leftpressurewarning);
        } else {
            this.rearLeftTickIcon.setImageResource(R.drawable.tiretonics_tick);
            this.rearLeftTyreIcon.setImageResource(R.drawable.leftpressurenormal);
        }
        // Rear right and spare compare the high flag with equalsIgnoreCase against the resource
        // string, while the low flag still goes through the helper.
        i = HIGH_REAR_RIGHT.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_REAR_RIGHT) ? 1 : 0;
        if (i != 0) {
            this.rearRightTickIcon.setImageResource(R.drawable.tyretronicswarning);
            this.rearRightTyreIcon.setImageResource(R.drawable.rightpressurewarning);
        } else {
            this.rearRightTickIcon.setImageResource(R.drawable.tiretonics_tick);
            this.rearRightTyreIcon.setImageResource(R.drawable.rightpressurenormal);
        }
        i = HIGH_SPARE.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_SPARE) ? 1 : 0;
        if (i != 0) {
            this.spareTickIcon.setImageResource(R.drawable.tyretronicswarning);
            this.spareTyreIcon.setImageResource(R.drawable.backpressurewarning);
        } else {
            this.spareTickIcon.setImageResource(R.drawable.tiretonics_tick);
            this.spareTyreIcon.setImageResource(R.drawable.backpressurenormal);
        }
    }

    //TIRETRONICS-----------TIRETRONICS-----------TIRETRONICS------
    public final void handleAccessoryCheck(String statusValue) {
        // Reached from the frame handlers only after verifyChecksum passes. It acts only on a
        // 32-bit frame whose first byte equals the two resource, third byte the one resource and
        // fourth byte the zero resource, and returns for any other frame with that first byte.
        if (DialogViewHelper.matchesString(this, R.string.two, statusValue.substring(0, 8))) {
            // Here the length test comes first, so a frame with the two resource first but a
            // length other than 32 returns before the later substrings run.
            if (statusValue.length() != standardFrameLength || !statusValue.substring(24, 32).equals(getResources().getString(R.string.zero)) || !statusValue.substring(16, 24).equals(getResources().getString(R.string.one))) {
                return;
            }
            throw null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click reports user activity through AppUtils.onUserAction before the view id is
        // matched.
        AppUtils.onUserAction();
        switch (v.getId()) {

            case R.id.footer_audio_control:
                // The footer cases share one pattern: play the slide animation on the tapped view,
                // then start the target screen on top of this one without finishing it.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
                v.startAnimation(animation);
                Intent intent = new Intent(this, AudioControlNewUI.class);
                startActivity(intent);

                break;

            // Back and vehicle-name clicks fall through to the same back call, as the home button
            // does below.
            case R.id.header_back_btn:

            case R.id.header_vehicle_name:
                back(v);
                break;

            case R.id.footer_climate_control:
                Animation amintins = AnimationUtils.loadAnimation(this, R.anim.slidew);
                v.startAnimation(amintins);
                Intent intentdrive = new Intent(this, ClimateControlNewUI.class);
                startActivity(intentdrive);

                break;

            case R.id.footer_eco_sense:
                Animation animationa6 = AnimationUtils.loadAnimation(this, R.anim.slidew);
                v.startAnimation(animationa6);
                Intent eco = new Intent(this, GreenHomeActivity.class);
                startActivity(eco);

                break;

            case R.id.footer_share_location:
                Animation animationa7 = AnimationUtils.loadAnimation(this, R.anim.slidew);
                v.startAnimation(animationa7);
                Intent vidu = new Intent(this, CarFinderNew.class);
                startActivity(vidu);

                break;

            case R.id.footer_vehicle_info:
                Animation animationa5 = AnimationUtils.loadAnimation(this, R.anim.slidew);
                v.startAnimation(animationa5);
                Intent vid = new Intent(this, VehicleInformation.class);
                startActivity(vid);

                break;

            case R.id.footer_home:
                back(v);
                break;
            case R.id.footer_search:
                Animation heardrrive = AnimationUtils.loadAnimation(this, R.anim.slidew);
                v.startAnimation(heardrrive);
                Intent intentdslivea = new Intent(this, ExploreMahindra.class);
                startActivity(intentdslivea);

                break;

            case R.id.settings:
                // An all-zero configuration string shows a toast. Any other value opens Menu with
                // request code 111, and a RESULT_OK from Menu finishes this activity through
                // onActivityResult.
                if ("00000000".equalsIgnoreCase(vehicleConfiguration) && vehicleConfiguration != "0") {
                    ToastHelper.showMessage("Feature Not Available");
                } else {
                    Intent intentTest = new Intent(TirePressure.this, Menu.class);
                    startActivityForResult(intentTest, 111);
                }
                break;
            case R.id.info:
                // Marks a pending disconnect and returns RESULT_OK before finishing, the same exit
                // that accessory mode uses.
                AppState.setDisconnectPending(true);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Finds the views, starts a worker, hides footer buttons by variant, registers the finish
     * receiver and paints warning icons from saved flags. When a "tiretronics" value is saved, it
     * also schedules two request frames about one second later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tire_pressure_screen);

        adapterItems = new ArrayList<String>();
        Vibrator vb = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vehicleConfiguration = AppUtils.getPreference(this, "vehicleconfiguration", "0");

        frontLeftTickIcon = (ImageView) this.findViewById(R.id.front_left_tick);
        frontRightTickIcon = (ImageView) this.findViewById(R.id.front_right_tick);
        rearLeftTickIcon = (ImageView) this.findViewById(R.id.rear_left_tick);
        rearRightTickIcon = (ImageView) this.findViewById(R.id.rear_right_tick);
        spareTickIcon = (ImageView) this.findViewById(R.id.spare_tick);

        frontLeftTyreIcon = (ImageView) this.findViewById(R.id.frontleft);
        frontRightTyreIcon = (ImageView) this.findViewById(R.id.frontright);
        rearLeftTyreIcon = (ImageView) this.findViewById(R.id.backleft);
        rearRightTyreIcon = (ImageView) this.findViewById(R.id.backright);
        spareTyreIcon = (ImageView) this.findViewById(R.id.backdoor);

        // frameCallback must hold "this" before restartFrameTask, since each worker is built with
        // it.
        frameCallback = this;
        adapterItems = new ArrayList<String>();
        Vibrator vb1 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        frameCallback = this;
        // Each restartFrameTask call starts another worker; onCreate calls it three times
        // directly, and onResume calls it once more.
        restartFrameTask();
        this.vehicleConfiguration = AppUtils.getPreference(this, "vehicleconfiguration", "0");

        new Handler();


        headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleNameView = (ImageView) findViewById(R.id.header_vehicle_name);
        headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        footerAudioButton = (ImageView) findViewById(R.id.footer_audio_control);
        footerClimateButton = (ImageView) findViewById(R.id.footer_climate_control);
        footerEcoButton = (ImageView) findViewById(R.id.footer_eco_sense);
        footerLocationButton = (ImageView) findViewById(R.id.footer_share_location);
        footerVehicleInfoButton = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerHomeButton = (ImageView) findViewById(R.id.footer_home);
        footerSearchButton = (ImageView) findViewById(R.id.footer_search);
        footerAudioButton.setOnClickListener(this);
        footerHomeButton.setOnClickListener(this);

        footerEcoButton.setOnClickListener(this);
        footerLocationButton.setOnClickListener(this);
        footerVehicleInfoButton.setOnClickListener(this);
        footerSearchButton.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        headerVehicleNameView.setOnClickListener(this);
        footerClimateButton.setOnClickListener(this);

        // The branches are exclusive, so only the first matching variant hides its two buttons,
        // and a device that matches no variant shows every footer button.
        if (AppState.isBaseVariant()) {
            footerClimateButton.setVisibility(View.GONE);
            footerEcoButton.setVisibility(View.GONE);
        } else if (AppState.isMidVariant()) {
            footerEcoButton.setVisibility(View.GONE);
            footerClimateButton.setVisibility(View.GONE);
        } else if (AppState.isClimateVariant()) {
            footerAudioButton.setVisibility(View.GONE);
            footerEcoButton.setVisibility(View.GONE);
        } else if (AppState.isEcoSenseVariant()) {
            footerAudioButton.setVisibility(View.GONE);
            footerSearchButton.setVisibility(View.GONE);
        }
        "0".equals(AppUtils.getPreference(this, "tiretronics", "0"));
        // Finishes this activity when any sender broadcasts "finish_activity"; the action check
        // repeats what the filter below already limits.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish_activity")) {
                    //finishing your activity
                    TirePressure.this.finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("finish_activity");
        // Must stay balanced with the unregisterReceiver call in onDestroy.
        registerReceiver(finishReceiver, intentFilter);

        restartFrameTask();

        new ArrayAdapter<String>(this.getApplicationContext(), R.layout.coustomalert,
                R.id.text1, adapterItems);

        frontLeftPressureText = (TextView) this.findViewById(R.id.front_left_pressure);
        frontRightPressureText = (TextView) this.findViewById(R.id.front_right_pressure);
        rearLeftPressureText = (TextView) this.findViewById(R.id.rear_left_pressure);
        rearRightPressureText = (TextView) this.findViewById(R.id.rear_right_pressure);
        sparePressureText = (TextView) this.findViewById(R.id.spare_pressure);
        // With nothing saved, both defaults of "0" parse to 0, so the icons keep their layout
        // images until a tyre frame arrives.
        highTyrePressure = AppUtils.getPreference(this, "hightyrepress", "0");
        lowTyrePressureText = AppUtils.getPreference(TirePressure.this, "lowtyrepress", "0");
        // The saved flag strings must be decimal digits, since parseInt runs on them here outside
        // any try block.
        highTyreValue = Integer.parseInt(highTyrePressure);
        lowTyreValue = Integer.parseInt(lowTyrePressureText);

        // A nonzero digit in either string passes this test, and the five charAt calls that follow
        // then need strings of at least five characters.
        if (highTyreValue >= 1 || lowTyreValue >= 1) {
            final String HIGH_FRONT_LEFT = String.valueOf(highTyrePressure.charAt(4));
            final String LOW_FRONT_LEFT = String.valueOf(lowTyrePressureText.charAt(4));
            final String HIGH_FRONT_RIGHT = String.valueOf(highTyrePressure.charAt(3));
            final String LOW_FRONT_RIGHT = String.valueOf(lowTyrePressureText.charAt(3));
            final String HIGH_REAR_LEFT = String.valueOf(highTyrePressure.charAt(1));
            final String LOW_REAR_LEFT = String.valueOf(lowTyrePressureText.charAt(1));
            final String HIGH_REAR_RIGHT = String.valueOf(highTyrePressure.charAt(2));
            final String LOW_REAR_RIGHT = String.valueOf(lowTyrePressureText.charAt(2));
            final String HIGH_SPARE = String.valueOf(highTyrePressure.charAt(0));
            final String LOW_SPARE = String.valueOf(lowTyrePressureText.charAt(0));

            // Uses the same per-wheel mapping as updateTyreIcons, so the screen shows the last
            // saved warning state before any new frame arrives.
            int i = DialogViewHelper.matchesString(this, R.string.oneClimateInfo, HIGH_FRONT_LEFT) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_FRONT_LEFT)
                    ? 1
                    : 0;
            if (i != 0) {
                this.frontLeftTickIcon.setImageResource(R.drawable.tyretronicswarning);
                this.frontLeftTyreIcon.setImageResource(R.drawable.leftpressurewarning);
            } else {
                this.frontLeftTickIcon.setImageResource(R.drawable.tiretonics_tick);
                this.frontLeftTyreIcon.setImageResource(R.drawable.leftpressurenormal);
            }
            i = DialogViewHelper.matchesString(this, R.string.oneClimateInfo, HIGH_FRONT_RIGHT) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_FRONT_RIGHT) ? 1 : 0;
            if (i != 0) {
                this.frontRightTickIcon.setImageResource(R.drawable.tyretronicswarning);
                this.frontRightTyreIcon.setImageResource(R.drawable.rightpressurewarning);
            } else {
                this.frontRightTickIcon.setImageResource(R.drawable.tiretonics_tick);
                this.frontRightTyreIcon.setImageResource(R.drawable.rightpressurenormal);
            }
            i = DialogViewHelper.matchesString(this, R.string.oneClimateInfo, HIGH_REAR_LEFT) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_REAR_LEFT) ? 1 : 0;
            if (i != 0) {
                this.rearLeftTickIcon.setImageResource(R.drawable.tyretronicswarning);
                this.rearLeftTyreIcon.setImageResource(R.drawable.leftpressurewarning);
            } else {
                this.rearLeftTickIcon.setImageResource(R.drawable.tiretonics_tick);
                this.rearLeftTyreIcon.setImageResource(R.drawable.leftpressurenormal);
            }
            i = HIGH_REAR_RIGHT.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_REAR_RIGHT) ? 1 : 0;
            if (i != 0) {
                this.rearRightTickIcon.setImageResource(R.drawable.tyretronicswarning);
                this.rearRightTyreIcon.setImageResource(R.drawable.rightpressurewarning);
            } else {
                this.rearRightTickIcon.setImageResource(R.drawable.tiretonics_tick);
                this.rearRightTyreIcon.setImageResource(R.drawable.rightpressurenormal);
            }
            i = HIGH_SPARE.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, LOW_SPARE) ? 1 : 0;
            if (i != 0) {
                this.spareTickIcon.setImageResource(R.drawable.tyretronicswarning);
                this.spareTyreIcon.setImageResource(R.drawable.backpressurewarning);
            } else {
                this.spareTickIcon.setImageResource(R.drawable.tiretonics_tick);
                this.spareTyreIcon.setImageResource(R.drawable.backpressurenormal);
            }
        }
        // With no saved "tiretronics" value, the four pressure labels show "--" and no requests
        // are sent.
        this.tiretronicsStatus = AppUtils.getPreference(TirePressure.this, "tiretronics", null);
        if (this.tiretronicsStatus == null) {
            frontLeftPressureText.setText("--");
            frontRightPressureText.setText("--");
            rearLeftPressureText.setText("--");
            rearRightPressureText.setText("--");
        } else {
            Handler handler = new Handler();
            // First request, one second after onCreate: header 3, checksum 12, then data bytes 1
            // and 8, in the layout that verifyChecksum checks.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The zero term adds nothing, so the sum equals the header plus the two data
                    // bytes that follow it in the payload.
                    frameOffset = Integer.parseInt(AppUtils.toBinaryString(3), 2)
                            + Integer.parseInt(AppUtils.toBinaryString(0))
                            + Integer.parseInt(AppUtils.toBinaryString(1), 2)
                            + Integer.parseInt(AppUtils.toBinaryString(8), 2);
                    fuelEcoFrame = AppUtils.toBinaryString(frameOffset);
                    payloadHexA =
                            AppUtils.toBinaryString(3) + fuelEcoFrame + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(8);
                    // binaryToBytes can return null; in that case nothing is sent, but a new
                    // worker is still started.
                    pendingPayload = AppUtils.binaryToBytes(payloadHexA);
                    if (pendingPayload != null)
                        AppUtils.sendBytes(pendingPayload, getApplicationContext());
                    restartFrameTask();
                }
            }, 1000);
            adapterItems = new ArrayList<String>();
            Vibrator vb2 = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            frameCallback = this;
            restartFrameTask();
            new Handler();
            Intent intent = getIntent();
            new ArrayAdapter<String>(this.getApplicationContext(), R.layout.coustomalert,
                    R.id.text1, adapterItems);

            Handler handler1 = new Handler();
            // Second request, after retryDelayMs: header 3, data bytes 1 and 31, and checksum 3 +
            // 0 + 1 + 31 = 35.
            handler1.postDelayed(new Runnable() {
                public void run() {
                    int checksum = Integer.parseInt(AppUtils.toBinaryString(3), 2)
                            + Integer.parseInt(AppUtils.toBinaryString(0), 2)
                            + Integer.parseInt(AppUtils.toBinaryString(1), 2)
                            + Integer.parseInt(AppUtils.toBinaryString(31), 2);
                    payloadHexB = AppUtils.toBinaryString(checksum);
                    payloadHexC =
                            AppUtils.toBinaryString(3) + payloadHexB + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(31);
                    pendingPayload = AppUtils.binaryToBytes(payloadHexC);

                    if (pendingPayload != null)
                        AppUtils.sendBytes(pendingPayload, getApplicationContext());
                    restartFrameTask();
                }
            }, retryDelayMs);
            AppState.status.equals("1");
        }

    }


    public TirePressure() {
        new ArrayList<String>();
        new ArrayList<String>();
    }

    /**
     * Plays the slide animation and opens HomeActivity; this activity is not finished here, so it
     * stays below the new screen.
     */
    public final void back(View v) {

        Animation heardrrive = AnimationUtils.loadAnimation(this, R.anim.slidew);
        v.startAnimation(heardrrive);
        Intent intentdslivea = new Intent(this, HomeActivity.class);
        startActivity(intentdslivea);

    }

    /**
     * Both branches build and start a new BluetoothWorker on the shared BluetoothConnection.socket
     * with the current frameCallback; each call replaces the frameTask field with the new worker.
     */
    public final void restartFrameTask() {
        if (this.frameTask == null) {
            this.frameTask = new BluetoothWorker(BluetoothConnection.socket, this.frameCallback, TirePressure.this);
            frameTask.execute();
        } else {
            this.frameTask = new BluetoothWorker(BluetoothConnection.socket, this.frameCallback, TirePressure.this);
            frameTask.execute();
        }
    }

    /**
     * Called by the worker with each payload; the work moves to the main thread because the
     * handlers update views.
     */
    @Override
    public void onDataReceived(final byte[] payload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty payload is ignored and nothing is updated.
                    if (payload.length > 0) {
                        String finaldata = AppUtils.bytesToBinary(payload);
                        // The loop cuts 8-character groups, so the bit string's length must be a
                        // multiple of 8. For a 3-byte payload of 24 characters, it fills entries
                        // 0, 1 and 2.
                        String[] splitPayload = new String[(finaldata.length() / 8)];
                        int startIdxValue = 0;
                        int x = 0;
                        while (startIdxValue < finaldata.length()) {
                            int i = startIdxValue + 8;
                            splitPayload[x] = finaldata.substring(startIdxValue, i);
                            x++;
                            startIdxValue = i;
                        }

                        // This is the same 20-byte fuel frame that handleFuelFrame decodes. This
                        // copy stores null under "fuel", and handleFuelFrame later stores the
                        // frame under that key when the chain reaches it.
                        if ((payload.length == TirePressure.this.frameLengthA && finaldata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten)))){
                            String fuelEconomyFrame = finaldata.substring(32, 56);
                            fuelEcoWhole = fuelEconomyFrame.substring(0, 8);
                            fuelEcoValueB = fuelEconomyFrame.substring(16, 24);
                            String averageEconomy = ConnectivityUtils.binaryToInt(fuelEcoWhole) + "." + ConnectivityUtils.binaryToInt(fuelEcoValueB);
                            AppUtils.savePreference("iDecimalDTE", Integer.toString(ConnectivityUtils.binaryToInt(finaldata.substring(64, 80))));
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageEconomy);
                            AppUtils.savePreference("fuel", null);
                        }
                        // Every handler sees every frame, in this order. An exception in one
                        // handler skips all the handlers after it and is logged by the catch
                        // below, so a handler that throws on frames it does not own would hide the
                        // later ones.
                        handleAccessMode(finaldata);
                        // A 32-bit frame with the seven resource first and the one resource last
                        // clears accessory mode, as handleFuelFrame also does.
                        if (finaldata.length() == 32) {
                            if (finaldata.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && finaldata.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
                                AppUtils.savePreference("Accessmode", "0");
                            }
                        }
                        updateTyreIcons(finaldata);
                        //-----------------TIRETRONICS-----------------TIRETRONICS-----------TIRETRONICS--------------
                        updateTyrePressures(finaldata, payload);
                        updateTemperatureUnit(payload, finaldata);
                        handleStatusFrame(finaldata, payload);
                        handleFuelFrame(finaldata, payload);
                        handleSplitFrame(splitPayload, finaldata);
                        handleFrame(finaldata, splitPayload);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public final void handleStatusFrame(String finaldata, byte[] payload) {
        // 80-bit frames whose first byte equals the six resource go to the parser.
        if (DialogViewHelper.matchesString(this, R.string.six, finaldata.substring(0, 8)) && finaldata.length() == frameLengthD) {
            frameHandler.parse(finaldata, this);
        }
        // frameLengthC, 136, is a bit string length: the 17-byte frequency frame is stored.
        if (finaldata.length() == frameLengthC) {
            AppUtils.savePreference("fmfreq", finaldata);
        }
        // In a 120-bit frame that starts with the nineteen resource, the six source bytes sit at
        // every other byte from bit 32 (32, 48, 64, 80, 96, 112). The whole frame is also saved as
        // "firststatusmedia", the key that updateTyrePressures uses for any 120-bit frame.
        if (DialogViewHelper.matchesString(this, R.string.nineteen, finaldata.substring(0, 8)) && finaldata.length() == mediaFrameLength) {
            ipodSourceData = finaldata.substring(32, 40);
            AppUtils.savePreference("IpodData", ipodSourceData);

            usbSourceData = finaldata.substring(48, 56);
            AppUtils.savePreference("UsbData", usbSourceData);

            auxSourceData = finaldata.substring(64, 72);
            AppUtils.savePreference("AuxData", auxSourceData);

            btAudioSourceData = finaldata.substring(80, 88);
            AppUtils.savePreference("btAudioData", btAudioSourceData);

            tunerSourceData = finaldata.substring(96, 104);
            AppUtils.savePreference("TunerData", tunerSourceData);

            cdSourceData = finaldata.substring(112, 120);
            AppUtils.savePreference("CdData", cdSourceData);

            AppUtils.savePreference("firststatusmedia", finaldata);
        }
        // The 112-bit frame is saved as "lamp" here and again in handleFuelFrame.
        if (finaldata.length() == lampFrameLength) {
            AppUtils.savePreference("lamp", finaldata);
        }
    }

    /**
     * Handles a 20-byte payload whose first byte equals the ten resource. Bits 32 to 39 are the
     * whole part and 48 to 55 the fraction, so 00001100 with 00000101 gives "12.5". The 16 bits
     * from 64 to 79 are saved as "iDecimalDTE", and the whole frame is saved as "fuel".
     */
    public final void handleFuelFrame(String finaldata, byte[] payload) {
        if (payload.length == TirePressure.this.frameLengthA && DialogViewHelper.matchesString(this, R.string.ten, finaldata.substring(0, 8))) {
            fuelEcoValueA = finaldata.substring(32, 56);

            fuelEcoWhole = fuelEcoValueA.substring(0, 8);
            fuelEcoValueB = fuelEcoValueA.substring(16, 24);

            averageFuelEconomy = ConnectivityUtils.binaryToInt(fuelEcoWhole) + "." + ConnectivityUtils.binaryToInt(fuelEcoValueB);
            AppUtils.savePreference("iDecimalDTE", String.valueOf(ConnectivityUtils.binaryToInt(finaldata.substring(64, 80))));
            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);
            AppUtils.savePreference("fuel", finaldata);
        }
        if (finaldata.length() == lampFrameLength) {
            AppUtils.savePreference("lamp", finaldata);

        }
        // A 32-bit frame that starts with the seven resource sets accessory mode from its last
        // byte: the two resource saves "1", returns RESULT_OK and finishes, while the one resource
        // saves "0".
        if (finaldata.length() == 32) {
            if (DialogViewHelper.matchesString(this, R.string.seven, finaldata.substring(0, 8)) && DialogViewHelper.matchesString(this, R.string.two, finaldata.substring(24, 32))) {
                ToastHelper.show(this, "Accessory mode");
                AppUtils.savePreference("Accessmode", "1");
                setResult(RESULT_OK);
                finish();
            }
            if (DialogViewHelper.matchesString(this, R.string.seven, finaldata.substring(0, 8)) && DialogViewHelper.matchesString(this, R.string.one, finaldata.substring(24, 32))) {
                AppUtils.savePreference("Accessmode", "0");
            }
        }
    }

    /**
     * Runs before the other handlers, so an accessory-mode frame sets the pending disconnect and
     * finishes the activity first. finish does not return from the chain, so the later handlers
     * still run on the same frame.
     */
    public final void handleAccessMode(String finaldata) {
        if (finaldata.length() == 32) {
            if (DialogViewHelper.matchesString(this, R.string.seven, finaldata.substring(0, 8)) && DialogViewHelper.matchesString(this, R.string.two, finaldata.substring(24, 32))) {
                ToastHelper.show(this, "Accessory mode");
                AppUtils.savePreference("Accessmode", "1");
                AppState.setDisconnectPending(true);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Any RESULT_OK from a started screen, such as Menu with request code 111, is passed up and
     * closes this screen too; other result codes leave it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        super.onBackPressed();
        setResult(RESULT_CANCELED);

    }
//------------------TIRETRONICS--------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister finishReceiver when this activity is destroyed.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Starts a fresh worker each time the screen comes back, then closes the screen when accessory
     * mode was saved in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        frameCallback = this;
        restartFrameTask();
        String mAccessMode = AppUtils.getPreference(this, "Accessmode", "0");
        // A saved accessory-mode flag of "1" shows the toast, marks a pending disconnect and
        // returns RESULT_OK, the same exit as handleAccessMode.
        if ("1".equalsIgnoreCase(mAccessMode)) {
            ToastHelper.show(this, "Accessory mode");
            AppState.setDisconnectPending(true);
            setResult(RESULT_OK);
            finish();
        }

    }
}
