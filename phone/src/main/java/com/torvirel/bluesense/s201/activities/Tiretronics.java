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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;

/**
 * Screen that shows the pressure and warning state of each tire. It also stores, in preferences,
 * the other frame types that arrive over the same Bluetooth link. Received frames are handled as
 * bit strings of 8 characters per byte, so a 53-byte frame has a length of 424.
 */
public class Tiretronics extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
    /**
     * Worker handling the Bluetooth link to the module
     */
    public BluetoothWorker connection;
    /**
     * Instance of the data callback interface
     */
    public BluetoothWorker.DataListener callback;
    /**
     * List backing the alert adapter
     */
    public ArrayList<String> alertList;
    /**
     * Instance to parse the frame data as per the frame template
     */
    public PacketParser sender = new PacketParser();
    /**
     * Field to store the Frame Data
     */
    public String receivedData;
    /**
     * Source bytes of the media frame, each an 8-character bit string taken from every other byte
     * from byte 4 to byte 14.
     */
    public String ipodData;
    public String usbData;
    public String auxData;
    public String btAudioData;
    public String tunerData;
    public String cdData;
    /**
     * Fuel block of the fuel frame
     */
    public String fuelFrame;
    /**
     * First byte of the fuel block, used as the part before the dot of the fuel economy value.
     */
    public String iDecmalValue;
    /**
     * Third byte of the fuel block, used as the part after the dot.
     */
    public String iDT;
    /**
     * Average fuel economy built from the fuel frame
     */
    public String mStrTempFuelVal;
    /**
     * Sum of the request bytes other than the checksum byte itself; it is 3 + 0 + 1 + 8 = 12 for
     * the request built in onCreate.
     */
    public int checksum;
    /**
     * Field for storing the CRC bits of the request frame
     */
    public String checksumHex;
    /**
     * Field for storing the request frame payload
     */
    public String framePayload;
    /**
     * Request bytes converted from framePayload; when this is null, nothing is sent.
     */
    public byte[] payload;
    /**
     * A final length of 20 Received from the IVT module towards App.
     */
    public int tenFrameLength = 20;
    /**
     * A final length of 80 Received from the IVT module towards App.
     */
    public int sixFrameLength = 80;
    /*
    * A final length of 192 Received from the IVT module towards App.
    */
    public int climateLength = 192;
    /*
    * A final length of 18 Received from the IVT module towards App.
    */
    public int volumeFrameLength = 18;
    /*
    * A final length of 120 Received from the IVT module towards App.
   */
    public int firstStatusLength = 120;
    /*
   * A final length of 112 Received from the IVT module towards App.
   */
    public int lampLength = 112;
    /*
  * A final length of 504 Received from the IVT module towards App.
  */
    public int stationListLength = 504;
    /**
     * Saved warning flags, one character per tire. Index 4 drives front left, 3 front right, 1
     * rear left, 2 rear right and 0 the spare and back door images.
     */
    public String lowPressureSetting;
    public String highPressureSetting;
    /*
    * A final length of 40 Received from the IVT module towards App.
   */
    public int unitFrameLength = 40;
    /*
  * A final zero value
   */
    public static final int zeroValue = 0;
    /*
  * Byte length of the unit frame received from the IVT module.
   */
    public int unitByteLength = 10;
    /*
    * Byte length of the FM data
     */
    public int fmByteLength = 24;
    /*
    * A final length of 136 Received from the IVT module towards App.
   */
    public int fmFrameLength = 136;
    /*
    * A final length of 424 Received from the IVT module towards App.
   */
    public int tirePressureLength = 424;
    /*
    * A final length of 512 Received from the IVT module towards App.
   */
    public int tireWarningLength = 512;
    /* A final length of 32 Received from the IVT module towards App
   */
    public int accessFrameLength = 32;
    /*
    * A final length of 120 Received from the IVT module towards App
   */
    public int mediaFrameLength = 120;
    /**
     * Instance string to store the saved tire pressure frame
     */
    public String tireStatusSetting;
    /**
     * Instance of Image View tick to show the Tick or Cross images on the UI of Front Left Tire
     */
    public ImageView frontLeftTick;
    /**
     * Instance of Image View tick to show the Tick or Cross images on the UI of Front Right Tire
     */
    public ImageView frontRightTick;
    /**
     * Instance of Image View tick to show the Tick or Cross Images on the  UI of Rear Left Tire
     */
    public ImageView rearLeftTick;
    /**
     * Instance of Image View tick to show the Tick or Cross Images on the  UI of Rear Right  Tire
     */
    public ImageView rearRightTick;
    /**
     * Instance of Image View tick to show the Tick or Cross Images on the  UI of Spare  Tire
     */
    public ImageView spareTick;
    /**
     * Instance of Image View tick to show the Images on the  UI of Front Left Tire
     */
    public ImageView frontLeftImage;
    /**
     * Instance of Image View tick to show the Images on the  UI of Front Right Tire
     */
    public ImageView frontRightImage;
    /**
     * Instance of Image View tick to show the Images on the  UI of Back Left Tire
     */
    public ImageView backLeftImage;
    /**
     * Instance of Image View tick to show the Images on the  UI of Back Right Tire
     */
    public ImageView backRightImage;
    /**
     * Instance of Image View tick to show the Images on the  UI of Back Door
     */
    public ImageView backDoorImage;
    /**
     * Numeric form of the saved flag strings, used only to test whether any flag is set.
     */
    public int highTirePressure;
    public int lowTirePressure;
    /**
     * Field to store the number of bytes of Front Left Tire pressure
     */
    public String frontLeftPressureDigits;
    /**
     * Field to store the number of bytes of Front Right Tire pressure
     */
    public String frontRightPressureDigits;
    /**
     * Field to store the number of bytes of Rear Left Tire pressure
     */
    public String rearLeftPressureDigits;
    /**
     * Field to store the number of bytes of Rear Right Tire pressure
     */
    public String rearRightPressureDigits;
    /**
     * Field to store the State of Front Left Tire
     */
    public String frontLeftStatus;
    /**
     * Field to store the State of Front Right Tire
     */
    public String frontRightStatus;
    /**
     * Field to store the State of Rear Left Tire
     */
    public String rearLeftStatus;
    /**
     * Field to store the State of Rear Right Tire
     */
    public String rearRightStatus;
    /**
     * Field to store the Reading of Front Left Tire
     */
    public String frontLeftPressure;
    /**
     * Field to store the front right block and then the Reading of Front Right Tire
     */
    public String frontRightPressure;
    /**
     * Field to store the Reading of Rear Left Tire
     */
    public String rearLeftPressure;
    /**
     * Field to store the Reading of Rear Right Tire
     */
    public String rearRightPressure;
    /**
     * Tire blocks of the tire pressure frame
     */
    public String frontLeftBlock;
    /**
     * 32-bit tire blocks of the 424-bit tire pressure frame.
     */
    public String rearLeftBlock;
    public String rearRightBlock;
    /**
     * TextView to show the pressure of Front Left Tire
     */
    public TextView frontLeftPressureText;
    /**
     * TextView to show the pressure of Front Right Tire
     */
    public TextView frontRightPressureText;
    /**
     * TextView to show the pressure of Rear Left Tire
     */
    public TextView rearLeftPressureText;
    /**
     * TextView to show the pressure of Rear Right Tire
     */
    public TextView rearRightPressureText;
    /**
     * TextView to show the pressure of Spare Tire
     */
    public TextView sparePressureText;
    /**
     * Instance of Broadcast Receiver to close this activity.
     * BroadCast for Custom Intent called  finish_activity
     */
    public BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tiretronics_info);
        alertList = new ArrayList<String>();
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);


        AppUtils.getPreference(this, "vehicleconfiguration", "0");
        /** Marking this screen as the foreground activity */
        AppController.saveGreenDriveString("foreground_activity", "tire_pressure_activity");

        final Handler handler = new Handler();
        frontLeftTick = (ImageView) findViewById(R.id.front_left_tick);
        frontRightTick = (ImageView) findViewById(R.id.front_right_tick);
        rearLeftTick = (ImageView) findViewById(R.id.rear_left_tick);
        rearRightTick = (ImageView) findViewById(R.id.rear_right_tick);
        spareTick = (ImageView) findViewById(R.id.spare_tick);
        frontLeftImage = (ImageView) findViewById(R.id.frontleft);
        frontRightImage = (ImageView) findViewById(R.id.frontright);
        backLeftImage = (ImageView) findViewById(R.id.backleft);
        backRightImage = (ImageView) findViewById(R.id.backright);
        backDoorImage = (ImageView) findViewById(R.id.backdoor);


        // Must be set before connectDevice, because the worker is built with this listener.
        callback = this;
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish_activity")) {
                    finish();
                }

            }
        };
        /** Registering the receiver to finish this activity when finish_activity is broadcast */
        IntentFilter filterFinish = new IntentFilter("finish_activity");
        registerReceiver(finishReceiver, filterFinish);
        // Each call builds a new worker. onCreate, the delayed request and onResume each call
        // this, so the field ends up holding the last worker built.
        connectDevice();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.coustomalert, R.id.text1, alertList);
        frontLeftPressureText = (TextView) findViewById(R.id.front_left_pressure);
        frontRightPressureText = (TextView) findViewById(R.id.front_right_pressure);
        rearLeftPressureText = (TextView) findViewById(R.id.rear_left_pressure);
        rearRightPressureText = (TextView) findViewById(R.id.rear_right_pressure);
        sparePressureText = (TextView) findViewById(R.id.spare_pressure);
        highPressureSetting = AppUtils.getPreference(this,"hightyrepress","0");
        lowPressureSetting = AppUtils.getPreference(this, "lowtyrepress", "0");
        // The flag strings parse as decimal numbers. "00100" gives 100, which runs the block
        // below. "00000" gives 0, which skips it and leaves the layout's own images.
        highTirePressure = Integer.parseInt(highPressureSetting);
        lowTirePressure = Integer.parseInt(lowPressureSetting);
        Log.d("VehicleXUV300", " low tire pressure  ");
        if (highTirePressure >= 1 || lowTirePressure >= 1) {
            // When either value is 1 or more, both strings must have at least five characters. A
            // shorter one makes charAt throw here, and nothing in onCreate catches it.
            drawTyreFlags();
        }
        /** Now getting the saved tire pressure frame */
        tireStatusSetting = AppUtils.getPreference(this,"tiretronics","0");
        /** With no saved tire data it will paint all the tire pressures to '--'. */
        if ("0".equals(tireStatusSetting)) {
            frontLeftPressureText.setText("--");
            frontRightPressureText.setText("--");
            rearLeftPressureText.setText("--");
            rearRightPressureText.setText("--");
            sparePressureText.setText("--");
        }
        /** Creating the request payload */
        final Handler delayHandler = new Handler();
        // The request is sent one second after onCreate, and then another worker is built.
        delayHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The checksum byte is the sum of the other request bytes: 3 + 0 + 1 + 8 = 12.
                int t = Integer.parseInt(AppUtils.toBinaryString(3), 2);
                int t2 = Integer.parseInt(AppUtils.toBinaryString(0)) + t;
                int t3 = Integer.parseInt(AppUtils.toBinaryString(1), 2) + t2;

                checksum = Integer.parseInt(AppUtils.toBinaryString(8), 2) + t3;
                checksumHex = AppUtils.toBinaryString(checksum);
                // Byte order is id, checksum, then data. This is the layout validateChecksum
                // expects for frames coming back.
                framePayload = AppUtils.toBinaryString(3) + checksumHex + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(8);
                payload = AppUtils.binaryToBytes(framePayload);

                if (payload != null) {
                    AppUtils.sendBytes(payload, getApplicationContext());
                }
                connectDevice();
            }
        }, 1000);
        /** Notifying the wear app */
        AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "show_tire_pressure".getBytes());
    }
    /**
     * Connecting to the device
     */
    public final void connectDevice() {
        // Both branches build a new worker, so an existing one is replaced on every call.
        if (connection == null)
            connection = new BluetoothWorker(BluetoothConnection.socket, callback,this);
        else
            connection = new BluetoothWorker(BluetoothConnection.socket, callback, this);

    }

    /**
     * Method that will get called when a frame arrives from the module
     *
     * @param d byte array of raw data
     */
    @Override
    public void onDataReceived(final byte[] d) {
        // Posted to the UI thread because the handlers set views, show toasts and call finish.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // An empty frame is ignored. Any exception from the handlers below is caught
                    // and printed, so a bad frame only stops the handlers that come after the
                    // failing one.
                    if (d.length > 0) {

                        // From here on, lengths compared with receivedData are in bits and lengths
                        // compared with d are in bytes.
                        receivedData = AppUtils.bytesToBinary(d);
                        int length = receivedData.length();
                        String[] data = new String[length / 8];
                        // Assumes the bit string length is a multiple of 8. Otherwise the last
                        // substring throws, and no handler runs for this frame.
                        for (int i = 0, p = 0; i < receivedData.length(); p++) {
                            data[p] = receivedData.substring(i, i + 8);
                            i = i + 8;
                        }
                        if (receivedData.length() == tirePressureLength) {
                            AppUtils.savePreference("tiretronics", receivedData);
                        }
                        // 20 bytes, that is 160 bits.
                        if (d.length == tenFrameLength) {
                            if (receivedData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
                                // Bytes 4 to 6 of the frame. A first byte of 18 and a third byte
                                // of 5 give the stored value "18.5".
                                fuelFrame = receivedData.substring(32, 56);
                                iDecmalValue = fuelFrame.substring(0, 8);
                                iDT = fuelFrame.substring(16, 24);
                                mStrTempFuelVal = ConnectivityUtils.binaryToInt(iDecmalValue) + "." +
                                        ConnectivityUtils.binaryToInt(iDT);
                                // Bytes 8 and 9 read as one 16-bit value.
                                AppUtils.savePreference("iDecimalDTE", Integer.toString(ConnectivityUtils.binaryToInt(receivedData.substring(64, 80))));
                                AppUtils.savePreference("mStrFinalaverageFuelEconomy", mStrTempFuelVal);
                                AppUtils.savePreference("fuel", null);
                            }
                        }
                        // Order matters. handleUnitFrame and
                        // validateChecksum can end with a thrown exception, which skips every
                        // handler after them for that frame. All handlers before validateChecksum
                        // act on the frame before its checksum is compared.
                        handleAccessoryModeOn();
                        handleAccessoryModeOff();
                        handleTireWarningFrame();
                        updateTirePressureDisplay();
                       // Runs before handleUnitFrame, because that method may throw on unit
                       // frames.
                       handleStatusBytes(d);
                        handleUnitFrame(d);
                        handleMediaStatus();
                        // Runs last, so the disconnect check and checksum comparison only happen
                        // when no earlier handler has thrown.
                        validateChecksum(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Handles the disconnect frame and validates the checksum of the received frame
     *
     * @param data the received frame split into bytes
     */
    public final void validateChecksum(String[] data) {
        // Disconnect frame: 4 bytes, with the first and fourth bytes both matching R.string.four.
        // Both paths mark the link as down and end by throwing, so its checksum is never compared.
        if (DialogViewHelper.matchesString(Tiretronics.this, R.string.four, receivedData.substring(0, 8))
                && DialogViewHelper.matchesString(Tiretronics.this, R.string.four, receivedData.substring(24, 32))
                && receivedData.length() == accessFrameLength) {
            BluetoothConnection.connectionState = -1;
            // state 3 means the link is still up
            if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
                BluetoothConnection.getInstance().disconnect();
                ToastHelper.show(Tiretronics.this, getString(R.string.disconnestedscorpio));
                // always ends with a NullPointerException, caught by the caller
                throw null;
            }
            BluetoothConnection.connectionState = -1;
            ToastHelper.show(Tiretronics.this, getString(R.string.disconnestedscorpio));
            throw null;
        }
        //checksumSentByModule
        String checksumSentByModule = data[1];
        //checksumValidationData
        String bytesForValidations[] = data;
        //result
        int result = 0;
        // Starts at index 2 to skip the id byte and the checksum byte; the id byte is added
        // separately below.
        for (int i = 2; i < bytesForValidations.length; i++) {
            Log.i("Vehicle IVI::::", "Result Firest Value:::::" + result);
            result = result + Integer.parseInt(bytesForValidations[i], 2);
            Log.i("Vehicle IVI::::", "Result Value:::::" + result);
        }
        // The received checksum covers the id byte plus the data bytes. For example, id 3 with
        // data 1 and 8 gives 12, or 00001100.
        String crcValOfData = AppUtils.toBinaryString(result + Integer.parseInt(data[0], 2));
        Log.i("Vehicle IVI::::", "REceived CRC length::::::" + checksumSentByModule.length() + "Calculated CRC String::" + crcValOfData);

        // Keeps only the low 8 bits, so the sum is taken modulo 256. A sum of 300 (100101100)
        // becomes 00101100, which is 44.
        if (crcValOfData.length() > 8) {
            crcValOfData = crcValOfData.substring(crcValOfData.length() - 8, crcValOfData.length());
            Log.i("Vehicle IVI::::", "REceived CRC String::::::" + checksumSentByModule + "Calculated CRC String::" + crcValOfData);
        }


        Boolean crcValidation = checksumSentByModule.equalsIgnoreCase(crcValOfData) ? true : false;
        if (crcValidation == true) {
            // A 4-byte frame with a valid checksum, id matching R.string.two, byte 2 matching
            // R.string.one and byte 3 matching R.string.zero ends by throwing.
            if (DialogViewHelper.matchesString(Tiretronics.this, R.string.two, receivedData.substring(0, 8))) {
                if (receivedData.length() == accessFrameLength) {
                    if (receivedData.substring(24, 32).equals(getResources().getString(R.string.zero))) {
                        if (receivedData.substring(16, 24).equals(getResources().getString(R.string.one))) {
                            // always ends with a NullPointerException, caught by the caller
                            throw null;
                        }
                    }
                }
            }
        }
    }

    /** handle six frame, station list and media bank status data */
    public final void handleMediaStatus() {
        // 10-byte frame whose id matches R.string.six.
        if (DialogViewHelper.matchesString(Tiretronics.this, R.string.six, receivedData.substring(0, 8))) {
            if (receivedData.length() == sixFrameLength) {
                sender.parse(receivedData, Tiretronics.this);
            }
        }
        // 63-byte station list. handleStatusBytes stores the same frame under the same key.
        if (receivedData.length() == stationListLength) {
            AppUtils.savePreference("ststionlist", receivedData);
        }
        if (DialogViewHelper.matchesString(Tiretronics.this, R.string.nineteen, receivedData.substring(0, 8))) {
            // 15-byte frame whose id matches R.string.nineteen.
            if (receivedData.length() == mediaFrameLength) {
                ipodData = receivedData.substring(32, 40);
                AppUtils.savePreference("IpodData", ipodData);
                usbData = receivedData.substring(48, 56);
                AppUtils.savePreference("UsbData", usbData);
                auxData = receivedData.substring(64, 72);
                AppUtils.savePreference("AuxData", auxData);
                btAudioData = receivedData.substring(80, 88);
                AppUtils.savePreference("btAudioData", btAudioData);
                tunerData = receivedData.substring(96, 104);
                AppUtils.savePreference("TunerData", tunerData);

                cdData = receivedData.substring(112, 120);
                AppUtils.savePreference("CdData", cdData);
                AppUtils.savePreference("firststatusmedia", receivedData);
            }
        }
    }

    public final void handleStatusBytes(byte[] d) {
        // Compared with the byte count: 18 bytes, that is 144 bits.
        if (d.length == volumeFrameLength) {
            receivedData = AppUtils.bytesToBinary(d);
            AppUtils.savePreference("secondplayvolumestatusmedia", receivedData);
        }
        // 120 bits is also the media frame length, so every 15-byte frame is stored here whatever
        // its id.
        if (receivedData.length() == firstStatusLength) {
            AppUtils.savePreference("firststatusmedia", receivedData);
        }
        if (receivedData.length() == fmFrameLength) {
            AppUtils.savePreference("fmfreq", receivedData);
        }
        if (receivedData.length() == stationListLength) {
            AppUtils.savePreference("ststionlist", receivedData);
        }
        if (receivedData.length() == climateLength) {
            AppUtils.savePreference("climate", receivedData);
        }
        if (receivedData.length() == lampLength) {
            AppUtils.savePreference("lamp", receivedData);

        }
    }


    /**
     * Parse all the tire pressure and its values for display
     */
    public final void updateTirePressureDisplay() {
        // A frame equal to R.string.zeroClimateInfo is skipped.
        if (!receivedData.equals(getResources().getString(R.string.zeroClimateInfo))) {
            if (receivedData.length() == tirePressureLength) {
                AppUtils.savePreference("tiretronics", receivedData);
                // Tire blocks are 4 bytes long and start at bytes 4, 14, 24 and 34, a stride of 10
                // bytes (80 bits).
                frontLeftBlock = receivedData.substring(32, 64);
                // Bits 1 to 15 of the block, the whole psi. Bit 0 is the sign flag.
                frontLeftPressureDigits = frontLeftBlock.substring(1, 16);
                String flFlagBit = frontLeftBlock.substring(0, 1);
                // Last byte of the block, the tenths shown after the dot of the reading.
                frontLeftStatus = frontLeftBlock.substring(24, 32);
                /** Now get the front right values */
                frontRightPressure = receivedData.substring(112, 144);
                frontRightPressureDigits = frontRightPressure.substring(1, 16);
                String frFlagBit = frontRightPressure.substring(0, 1);
                frontRightStatus = frontRightPressure.substring(24, 32);
                /** Now take out the values for rear left */
                rearLeftBlock = receivedData.substring(192, 224);
                rearLeftPressureDigits = rearLeftBlock.substring(1, 16);
                String rlFlagBit = rearLeftBlock.substring(0, 1);
                rearLeftStatus = rearLeftBlock.substring(24, 32);
                /** Now take out the values for rear right */
                rearRightBlock = receivedData.substring(272, 304);
                rearRightPressureDigits = rearRightBlock.substring(1, 16);
                String rrFlagBit = rearRightBlock.substring(0, 1);
                rearRightStatus = rearRightBlock.substring(24, 32);
                rearLeftPressure = DialogViewHelper.appendAndBuild("" + ConnectivityUtils.binaryToInt(rearLeftStatus), new StringBuilder(ConnectivityUtils.binaryToInt(rearLeftPressureDigits) + "."));
                rearRightPressure = DialogViewHelper.appendAndBuild("" + ConnectivityUtils.binaryToInt(rearRightStatus), new StringBuilder(ConnectivityUtils.binaryToInt(rearRightPressureDigits) + "."));
                frontLeftPressure = DialogViewHelper.appendAndBuild("" + ConnectivityUtils.binaryToInt(frontLeftStatus), new StringBuilder(ConnectivityUtils.binaryToInt(frontLeftPressureDigits) + "."));
                frontRightPressure = DialogViewHelper.appendAndBuild("" + ConnectivityUtils.binaryToInt(frontRightStatus), new StringBuilder(ConnectivityUtils.binaryToInt(frontRightPressureDigits) + "."));
                // A set flag bit adds a minus sign in front of the reading.
                if (flFlagBit.equals(getString(R.string.oneClimateInfo))) {
                    frontLeftPressureText.setText("P -" + frontLeftPressure + " psi");
                } else {
                    frontLeftPressureText.setText("P " + frontLeftPressure + " psi");
                }
                if (frFlagBit.equals(getString(R.string.oneClimateInfo))) {
                    frontRightPressureText.setText("P -" + frontRightPressure + " psi");
                } else {
                    frontRightPressureText.setText("P " + frontRightPressure + " psi");
                }
                if (rlFlagBit.equals(getString(R.string.oneClimateInfo))) {
                    rearLeftPressureText.setText("P -" + rearLeftPressure + " psi");
                } else {
                    rearLeftPressureText.setText("P " + rearLeftPressure + " psi");
                }
                if (rrFlagBit.equals(getString(R.string.oneClimateInfo))) {
                    rearRightPressureText.setText("P -" + rearRightPressure + " psi");
                } else {
                    rearRightPressureText.setText("P " + rearRightPressure + " psi");
                }
                AppUtils.getPreference(Tiretronics.this, "unitt", "0");
            }
        }
    }


    public final void handleUnitFrame(byte[] d) {
        String unit = "";
        // A unit frame is 40 bits (5 bytes) long.
        if (receivedData.length() == unitFrameLength) {
            unit = receivedData.substring(32, 40);
            // A nonzero byte 4 stores "1" and ends by throwing. A zero byte stores "0" and lets
            // the remaining handlers run.
            if (!unit.equals(getString(R.string.zero))) {
                unit = "1";
                AppUtils.savePreference("unitt", unit);
                if ("1".equalsIgnoreCase(unit)) {
                    unit = getResources().getString(R.string.degree_faren);
                } else {
                    unit = getResources().getString(R.string.degree_faren);
                }
                // always ends with a NullPointerException, caught by the caller
                throw null;
            } else if (unit.equalsIgnoreCase(getString(R.string.zero))) {
                unit = "0";
                AppUtils.savePreference("unitt", unit);
            }
        }
    }


    /**
     * Draws each tyre as a warning or as normal from highPressureSetting and lowPressureSetting,
     * one flag character a tyre. Both strings need at least five characters; a shorter one makes
     * charAt throw.
     */
    public final void drawTyreFlags() {
        String spareLowPressure = String.valueOf(highPressureSetting.charAt(4));
        String spareHighPressure = String.valueOf(lowPressureSetting.charAt(4));
        String backRightLowPressure = String.valueOf(highPressureSetting.charAt(3));
        String backRightHighPressure = String.valueOf(lowPressureSetting.charAt(3));
        String leftLowPressure = String.valueOf(highPressureSetting.charAt(1));
        String leftHighPressure = String.valueOf(lowPressureSetting.charAt(1));
        Log.d("VehicleXUV300", spareLowPressure + " low tire pressure  " + spareHighPressure);
        String backLeftLowPressure = String.valueOf(highPressureSetting.charAt(2));
        String backLeftHighPressure = String.valueOf(lowPressureSetting.charAt(2));
        String frontRightLowPressure = String.valueOf(highPressureSetting.charAt(0));
        String frontRightHighPressure = String.valueOf(lowPressureSetting.charAt(0));
        // A tire is drawn as a warning when its character matches R.string.oneClimateInfo in
        // either the high or the low setting.
        if (DialogViewHelper.matchesString(this, R.string.oneClimateInfo, spareLowPressure) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, spareHighPressure)) {
            frontLeftTick.setImageResource(R.drawable.tyretronicswarning);
            frontLeftImage.setImageResource(R.drawable.leftpressurewarning);
        } else {
            frontLeftTick.setImageResource(R.drawable.tiretonics_tick);
            frontLeftImage.setImageResource(R.drawable.leftpressurenormal);
        }
        if (DialogViewHelper.matchesString(this, R.string.oneClimateInfo, backRightLowPressure) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, backRightHighPressure)) {
            frontRightTick.setImageResource(R.drawable.tyretronicswarning);
            frontRightImage.setImageResource(R.drawable.rightpressurewarning);
        } else {
            frontRightTick.setImageResource(R.drawable.tiretonics_tick);
            frontRightImage.setImageResource(R.drawable.rightpressurenormal);
        }
        if (DialogViewHelper.matchesString(this, R.string.oneClimateInfo, leftLowPressure) || DialogViewHelper.matchesString(this, R.string.oneClimateInfo, leftHighPressure)) {
            rearLeftTick.setImageResource(R.drawable.tyretronicswarning);
            backLeftImage.setImageResource(R.drawable.leftpressurewarning);
        } else {
            rearLeftTick.setImageResource(R.drawable.tiretonics_tick);
            backLeftImage.setImageResource(R.drawable.leftpressurenormal);
        }
        if (backLeftLowPressure.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo))|| DialogViewHelper.matchesString(this, R.string.oneClimateInfo, backLeftHighPressure)) {
            rearRightTick.setImageResource(R.drawable.tyretronicswarning);
            backRightImage.setImageResource(R.drawable.rightpressurewarning);
        } else {
            rearRightTick.setImageResource(R.drawable.tiretonics_tick);
            backRightImage.setImageResource(R.drawable.rightpressurenormal);
        }
        if (frontRightLowPressure.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo))|| DialogViewHelper.matchesString(this, R.string.oneClimateInfo, frontRightHighPressure)) {
            spareTick.setImageResource(R.drawable.tyretronicswarning);
            backDoorImage.setImageResource(R.drawable.backpressurewarning);
        } else {
            spareTick.setImageResource(R.drawable.tiretonics_tick);
            backDoorImage.setImageResource(R.drawable.backpressurenormal);
        }
    }

    public final void handleTireWarningFrame() {
        // 64-byte frame whose id matches R.string.thirteen. Each tyre is drawn by drawTyreFlags, as
        // in onCreate.
        if (DialogViewHelper.matchesString(Tiretronics.this, R.string.thirteen, receivedData.substring(0, 8))) {
            if (receivedData.length() == tireWarningLength) {
                sender.parse(receivedData, Tiretronics.this);
                highPressureSetting = AppUtils.getPreference(this,"hightyrepress","0");
                lowPressureSetting = AppUtils.getPreference(this, "lowtyrepress", "0");
                // Both flag strings need at least five characters. A shorter one throws, and the
                // caller catches it.
                drawTyreFlags();
            }
        }
    }

    public final void handleAccessoryModeOn() {

        // 4-byte frame whose id matches R.string.seven and whose byte 3 matches R.string.two.
        if (receivedData.length() == accessFrameLength) {
            if (DialogViewHelper.matchesString(Tiretronics.this, R.string.seven, receivedData.substring(0, 8))) {
                if (DialogViewHelper.matchesString(Tiretronics.this, R.string.two, receivedData.substring(24, 32))) {
                    // The toast and the saved mode still run after finish, because finish only
                    // schedules the close.
                    setResult(RESULT_OK);
                    finish();
                    ToastHelper.show(this, "Accessory mode");
                    AppUtils.savePreference("Accessmode", "1");
                }
            }
        }
    }

    /**
     * Same 4-byte frame with the id matching R.string.seven, but with byte 3 matching
     * R.string.one.
     */
    public final void handleAccessoryModeOff() {
        if (receivedData.length() == accessFrameLength) {
            if (DialogViewHelper.matchesString(Tiretronics.this, R.string.seven, receivedData.substring(0, 8))) {
                if (DialogViewHelper.matchesString(Tiretronics.this, R.string.one, receivedData.substring(24, 32))) {
                    AppUtils.savePreference("Accessmode", "0");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of RESULT_OK closes this screen and passes RESULT_OK up, whatever the
        // request code.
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

    /**
     * Called when different menu options are clicked
     */

    @Override
    public void onClick(View v) {
        AppUtils.onUserAction();
        if (v.getId() == R.id.wtpressure) {
            // 111 is the only request code started from here.
            startActivityForResult(new Intent(this, TirePressure.class), 111);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // Clearing the foreground activity
        AppController.saveGreenDriveString("foreground_activity", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the listener before building a new worker for the resumed screen.
        callback = Tiretronics.this;
        connectDevice();
        AppUtils.getPreference(Tiretronics.this, "Accessmode", "0");
        tireStatusSetting = AppUtils.getPreference(this,"tiretronics","0");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the foreground activity
        AppController.saveGreenDriveString("foreground_activity", "");

    }


}
