/*
 * Shows the vehicle information screen, with a footer whose tabs depend on the vehicle variant,
 * on/off texts for auto wiper, auto lamp and park lamp, and links to cluster info, manuals and
 * other screens. Bluetooth frames arrive through onDataReceived as byte arrays, are turned into
 * binary strings, and are sorted by bit length and leading byte. Each recognised frame is saved to
 * preferences under a key other screens read. processFrame and the inline block in onDataReceived
 * both handle many of the same frames, so those are saved twice. The static connectionListener
 * must point at this activity before restartConnection builds a BluetoothWorker, which onCreate
 * and onResume both do in that order.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import app.vehicle.core.base.listeners.DelayedClickRunnable;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.BluetoothWorker.DataListener;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;

/**
 * Acts as the click listener for every header, footer and menu view, and as the DataListener the
 * BluetoothWorker calls with raw frames.
 */
public class VehicleInformation extends Activity implements View.OnClickListener, DataListener {
    public LinearLayout tiretronicsButtonLayout, climateInfoLayout;
    public LinearLayout tiretronicsLayout;
    public LinearLayout loadingLayout;
    public ImageView headerBackButton, headerVehicleName;
    public ImageView headerWatchIcon, headerSosIcon;
    /**
     * Static, so it is shared by all instances. It picks which of the two status-frame rules in
     * handleDisconnectFrame and onDataReceived applies: third byte one with last byte zero when
     * false, or last byte zero or two when true.
     */
    public static boolean secondaryModeActive =false;
    /**
     * These three values, 3, 1 and 11, are the fields of the request frame built in onCreate;
     * their sum, 15, is that frame's checksum.
     */
    public int crcSeedIndex = 3;
    public int fieldOneIndex = 1;
    public int fieldElevenIndex = 11;
    /**
     * The lengths down to stationListLength are compared against the binary string, so they count
     * bits (32 bits is 4 bytes). secondVolumeLength and fuelFrameLength are compared against the
     * raw byte array length instead.
     */
    public int frameLength = 32;
    public int tiretronicsFrameLength =424;
    public int lampFrameLength=112;
    public int lampFrameLengthAlt=112;
    public int climateFrameLength=192;
    public int fmFrameByteLength=24;
    public int fmFrameLength=136;
    public int secondVolumeLength=18;
    public int mediaFrameLength=120;
    public int fuelFrameLength=20;
    public int stationListLength=504;
    public int firstStatusMediaLength=120;
    /**
     * Scratch value shared by the request builder in onCreate and by checkCrc, which resets it to
     * 0 and overwrites it for each received frame.
     */
    public int checksum;
    /**
     * Static, so every instance posts to the same handler; onDataReceived posts delayedRunnable to
     * it after 1000 ms for each non-empty frame.
     */
    public static Handler delayHandler = new Handler();
    public static Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            }
    };
    public TextView autoLampText, autoWiperText,parkLampText;
    public RelativeLayout autoWiperView,lampStatusView;
    /**
     * Hold the decimal text of the decoded status bytes (for example "1"), which is compared
     * against R.string.oneAutoWiperStatus to choose the on or off text.
     */
    public String autoWiperStatus, autoLampStatus,parkLampStatus,outsideTemperature;

    public ArrayList<String> listItems;
    public RelativeLayout  clusterInfoLayout, eManualLayout, userManualLayout;
    public Dialog dialog;
    public Context context;
    public ALog log;

    public ImageView footerAudioControl, footerHome, footerClimateControl, footerVehicleInfo, footerShareLocation, footerSearch, footerEcoSense;


public int startDelayMs=1000;
/**
 * Passed to each new BluetoothWorker by restartConnection. Because it is static, it names
 * whichever instance last ran onCreate or onResume.
 */
public static   DataListener connectionListener;
/**
 * Media source bytes are kept as 8-character binary strings; the fuel fields hold the parts of the
 * decoded economy value.
 */
public String  cdData, tunerData, btAudioData, auxData, usbData, ipodData,fuelEconomyData,economyWhole,economyFraction;
/**
 * frameData and crcString are written by the request builder and overwritten by checkCrc for each
 * incoming frame, so their values depend on which ran last.
 */
public byte[] frameBytes;
public String frameData, crcString, averageFuelEconomy;
        /**
         * Binds the views, sets footer visibility by variant, and registers for Bluetooth data. It
         * restores the lamp texts from the stored "lamp" frame and, after startDelayMs, sends a
         * request frame and rebuilds the worker. The header and footer listeners are attached
         * before the variant checks.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_info);
        context = getApplicationContext();
        autoWiperView = findViewById(R.id.auto_wiper_view);
        lampStatusView = findViewById(R.id.lamp_status);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerVehicleName = findViewById(R.id.header_vehicle_name);
        headerWatchIcon = findViewById(R.id.header_watch_icon);
        headerSosIcon = findViewById(R.id.header_sos_icon);
        footerAudioControl = findViewById(R.id.footer_audio_control);
        footerClimateControl = findViewById(R.id.footer_climate_control);
        footerEcoSense = findViewById(R.id.footer_eco_sense);
        footerShareLocation = findViewById(R.id.footer_share_location);
        footerVehicleInfo = findViewById(R.id.footer_vehicle_info);
        footerHome = findViewById(R.id.footer_home);
        footerSearch = findViewById(R.id.footer_search);
        footerAudioControl.setOnClickListener(this);
        footerHome.setOnClickListener(this);
        footerEcoSense.setOnClickListener(this);
        footerShareLocation.setOnClickListener(this);
        footerSearch.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        headerVehicleName.setOnClickListener(this);
        footerClimateControl.setOnClickListener(this);
        // Tints the vehicle-info tab white to mark it as the current screen; it is never given a
        // click listener.
        footerVehicleInfo.setColorFilter(getApplicationContext().getColor(R.color.white));

        // Base and mid variants show audio but not climate; the climate variant swaps audio for
        // climate; the eco-sense variant shows climate and eco-sense but hides search. If no
        // variant matches, the layout's own visibility stays.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerAudioControl.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerEcoSense.setVisibility(View.VISIBLE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.GONE);
        }
        headerSosIcon.setOnClickListener(this);
        // A long press sends the emergency SMS through AppController; returning true consumes the
        // event so the normal click handler does not also run.
        headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AppController.getInstance().sendEcallSms("00000000000",VehicleInformation.this);

                return true;
            }
        });
        // Creating the dialog here lets onDestroy call isShowing without a null check; the SOS
        // click later replaces it with the dialog returned by toggleEcallDialog.
        dialog = new Dialog(this);
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        Intent intent = getIntent();
        listItems = new ArrayList<String>();
Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);


        autoLampText = findViewById(R.id.autolamp_status);
        autoWiperText = findViewById(R.id.autowiper_status);
        parkLampText = findViewById(R.id.parklamp_status);
        AppUtils.getPreference(this, "vehicleconfiguration", "0");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.coustomalert, R.id.text1, listItems);
        // Must run before restartConnection, because the worker is built from this static field,
        // not from this.
        connectionListener = this;
restartConnection();
        String lampFrameData = null;
        /* Auto wiper, auto lamp and park lamp status shown as on/off from the stored lamp frame */
        lampFrameData = AppUtils.getPreference(this, "lamp", null);
        // The stored lamp frame is a bit string. Bits 32-40, 48-56 and 64-72 are the wiper, lamp
        // and park bytes (bytes 4, 6 and 8). For example 00000001 becomes "1", which is compared
        // against R.string.oneAutoWiperStatus.
        if (lampFrameData != null) {
            String st = lampFrameData;
            autoWiperStatus =""+ConnectivityUtils.binaryToInt(st.substring(32, 40));
            autoLampStatus = ""+ConnectivityUtils.binaryToInt(st.substring(48, 56));
            parkLampStatus = ""+ConnectivityUtils.binaryToInt(st.substring(64, 72));
            // The 32 bits from 80 to 112 are saved as raw binary text under "outtemp", with no
            // conversion.
            outsideTemperature = st.substring(80, 112);
            AppUtils.savePreference("outtemp", outsideTemperature);
            if (autoLampStatus != null) {
                if (getResources().getString(R.string.oneAutoWiperStatus).equalsIgnoreCase(autoLampStatus)) {
                    autoLampText.setText(getResources().getString(R.string.status_on));
                } else {
                    autoLampText.setText(getResources().getString(R.string.status_off));
                }
            }
            if (autoWiperStatus != null) {
                if (getResources().getString(R.string.oneAutoWiperStatus).equalsIgnoreCase(autoWiperStatus)) {
                    autoWiperText.setText(getResources().getString(R.string.status_on));
                } else {
                    autoWiperText.setText(getResources().getString(R.string.status_off));
                }
            }
            if (parkLampStatus != null) {
                if (getResources().getString(R.string.oneAutoWiperStatus).equalsIgnoreCase(parkLampStatus)) {
                    parkLampText.setText(getResources().getString(R.string.status_on));
                } else {
                    parkLampText.setText(getResources().getString(R.string.status_off));
                }
            }
        } else {
            // Without a stored lamp frame the three texts fall back to the literal "OFF", not the
            // status_off resource.
            autoLampText.setText("OFF");
            autoWiperText.setText("OFF");
            parkLampText.setText("OFF");

        }
        // Runs once, startDelayMs (1000 ms) after onCreate, on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Parsing the binary string in base 2 gives back the original number, so bbb is
                // crcSeedIndex, 3. With x at 0, adding fieldOneIndex and fieldElevenIndex gives
                // crc = 3 + 0 + 1 + 11 = 15.
                int bbb = Integer.parseInt(AppUtils.toBinaryString(crcSeedIndex), 2);
                int x = 0;
                int crc = bbb + Integer.parseInt(AppUtils.toBinaryString(x));
                crc += Integer.parseInt(AppUtils.toBinaryString(fieldOneIndex), 2);
                crc += Integer.parseInt(AppUtils.toBinaryString(fieldElevenIndex), 2);
                checksum = crc;
                crcString = AppUtils.toBinaryString(checksum);
                // The frame is four binary fields in this order: seed, checksum, field one, and
                // then 11, written as a literal with the same value as fieldElevenIndex.
                frameData = AppUtils.toBinaryString(crcSeedIndex) + crcString + AppUtils.toBinaryString(fieldOneIndex) + AppUtils.toBinaryString(11);
                frameBytes = AppUtils.binaryToBytes(frameData);

                    // The bytes are sent only when the binary-to-byte conversion returned an
                    // array.
                    if (frameBytes != null) {
                        AppUtils.sendBytes(frameBytes,getApplicationContext());

                    }

                // Rebuilds the worker after the request goes out, so the reply reaches a worker on
                // the current socket.
                restartConnection();

            }
        }, startDelayMs);

        tiretronicsLayout = findViewById(R.id.tiretronics);
        tiretronicsButtonLayout = findViewById(R.id.tiretronics_button);
        climateInfoLayout = findViewById(R.id.climate_info);
        tiretronicsButtonLayout.setOnClickListener(this);
        climateInfoLayout.setOnClickListener(this);
        clusterInfoLayout = findViewById(R.id.cluster_info_linearlayouts);
        clusterInfoLayout.setOnClickListener(this);
        log = new ALog(this);
        eManualLayout = findViewById(R.id.e_manual);
        eManualLayout.setOnClickListener(this);
        userManualLayout = findViewById(R.id.user_manual_linearlayouts);
        userManualLayout.setOnClickListener(this);
        final Handler handler = new Handler();
		// The lamp and wiper rows are hidden for base and mid variants and in accessory mode.
		// onResume and every received frame repeat this check, because accessory mode can switch
		// while the screen is open.
		if(AppState.isBaseVariant()||AppState.isMidVariant() || isAccessoryMode()) {
            autoWiperView.setVisibility(View.GONE);
            lampStatusView.setVisibility(View.GONE);
    }
    }

    /**
     * Treats hexCodeArr[0] as the frame type and hexCodeArr[1] as the received CRC, and sums every
     * later byte plus the type byte, each parsed in base 2. It needs at least two entries, and it
     * overwrites frameData, crcString and checksum on the activity.
     */
    public static boolean checkCrc(VehicleInformation vehicleInformation,String[] hexCodeArr) {
        vehicleInformation.frameData = hexCodeArr[0];
        vehicleInformation.crcString = hexCodeArr[1];
        vehicleInformation.checksum = 0;
        for (int i = 2; i < hexCodeArr.length; i++) {
            Log.d("Acme IVI::::", "Result Firest Value:::::" + vehicleInformation.checksum );
            vehicleInformation.checksum = vehicleInformation.checksum + Integer.parseInt(hexCodeArr[i], 2);
            Log.d("Acme IVI::::", "Result Value:::::" + vehicleInformation.checksum );
        }
        // The type byte is added after the loop, so it counts toward the sum while the CRC byte at
        // index 1 never does.
        vehicleInformation.checksum += Integer.parseInt(vehicleInformation.frameData, 2);

        /*
         * Calculate the CRC in binary, keep only its last 8 bits if it is longer
         * and then compare it with the received CRC.
         */
        String tempCrc =  AppUtils.toBinaryString(vehicleInformation.checksum);
        String tempCrcString = vehicleInformation.crcString;
        Log.d("Acme IVI::::","REceived CRC length::::::"+tempCrcString.length());
        // Keeping the last 8 characters is the sum modulo 256. For example, a sum of 300 is
        // 100101100, which is cut to 00101100 (44) before the comparison.
        if (tempCrc.length()>8){
            tempCrc =  tempCrc.substring(tempCrc.length()-8,tempCrc.length());
            Log.d("Acme IVI::::","REceived CRC String::::::"+vehicleInformation.crcString);
            Log.d("Acme IVI::::","Calculated CRC String::"+tempCrc);
        }

        return vehicleInformation.crcString.equalsIgnoreCase(tempCrc);
    }

    /**
     * Decodes a 120-bit media status frame whose first byte matches R.string.nineteen. It takes
     * the one-byte fields at bytes 4, 6, 8, 10, 12 and 14 and saves each under its own key, along
     * with the whole frame.
     */
    public final void updateMediaData(String packetData, byte[] data) {
        if (getResources().getString(R.string.nineteen).equalsIgnoreCase(packetData.substring(0, 8))){
            if(packetData.length() == mediaFrameLength){
                ipodData = packetData.substring(32, 40);
                AppUtils.savePreference("IpodData", ipodData);
                usbData = packetData.substring(48, 56);
                AppUtils.savePreference("UsbData", usbData);
                auxData = packetData.substring(64, 72);
                AppUtils.savePreference("AuxData", auxData);
                btAudioData = packetData.substring(80, 88);
                AppUtils.savePreference("btAudioData", btAudioData);
                tunerData = packetData.substring(96, 104);
                AppUtils.savePreference("TunerData", tunerData);
                cdData = packetData.substring(112, 120);
                AppUtils.savePreference("CdData", cdData);
                AppUtils.savePreference("firststatusmedia", packetData);
            }
            }
        // Runs apart from the media check: any 18-byte array is saved as binary under the
        // second-volume key, whatever its first byte.
        if (data.length==secondVolumeLength) {
            String s = AppUtils.bytesToBinary(data);
            AppUtils.savePreference("secondplayvolumestatusmedia", s);
        }
    }

    /**
     * Files the packet by bit length alone: 192 as climate, 136 as FM frequency, 120 as first
     * media status and 504 as station list. An 18-byte array also goes under the second-volume
     * key.
     */
    public final void updateClimateData(String packetData, byte[] data) {
        if(packetData.length()==climateFrameLength){
            AppUtils.savePreference("climate",packetData);
        }
        if (packetData.length()==fmFrameLength){
            AppUtils.savePreference("fmfreq",packetData);
        }

        if (data.length==secondVolumeLength) {
            // packetData is rebuilt from the same bytes here, before the 120- and 504-bit checks,
            // so those checks see the converted string.
            packetData = AppUtils.bytesToBinary(data);
            AppUtils.savePreference("secondplayvolumestatusmedia", packetData);

        }
        if(packetData.length() ==firstStatusMediaLength){
            AppUtils.savePreference("firststatusmedia", packetData);

        }
        if (packetData.length()==stationListLength){
            AppUtils.savePreference("ststionlist", packetData);
        }

    }

    /**
     * Only a stored "1" (in any case) means accessory mode; a missing preference defaults to "0"
     * and gives false.
     */
    public final boolean isAccessoryMode() {
        String mode = AppUtils.getPreference(this, "Accessmode", "0");
        if ("1".equalsIgnoreCase(mode)) {
            return true;
        }
        return false;
    }

    /**
     * Matches a 32-bit frame whose first byte equals R.string.seven. A last byte of R.string.two
     * turns accessory mode on, and a last byte of R.string.one hides the tiretronics layout. Both
     * branches throw, so processFrame skips every later handler for that frame.
     */
    public final void handleAccessoryOn(String packetData) {
        // Accessory mode From IC
        if (packetData.length() == 32 && getResources().getString(R.string.seven).equalsIgnoreCase(packetData.substring(0, 8))
                && getResources().getString(R.string.two).equalsIgnoreCase(packetData.substring(24, 32))){
            setResult(RESULT_OK);
            ToastHelper.show(this, "Accessory mode");
            AppUtils.savePreference("Accessmode", "1");
            tiretronicsLayout.setVisibility(View.GONE);
            getResources().getColor(R.color.vehicleconfig);
            // Raises a NullPointerException that the frame handler catches.
            throw null;
        }
        // This branch also matches the frames handleAccessoryOff looks for. Because it throws
        // first, processFrame never reaches handleAccessoryOff for them; the "0" preference is
        // written by onDataReceived's own check.
        if (packetData.length() == 32 && getResources().getString(R.string.seven).equalsIgnoreCase(packetData.substring(0, 8)) &&
                getResources().getString(R.string.one).equalsIgnoreCase(packetData.substring(24, 32))) {
            // Accessory mode Off From IC
            tiretronicsLayout.setVisibility(View.GONE);
            getResources().getColor(R.color.textcol);
            // Raises a NullPointerException that the frame handler catches.
            throw null;
        }
    }

    /**
     * Saves "0" for accessory mode and hides tiretronics when the first byte matches
     * R.string.seven and the last matches R.string.one, then throws to end the caller's handling.
     */
    public final void handleAccessoryOff(String packetData) {
        if (packetData.length() == 32 && getResources().getString(R.string.seven).equalsIgnoreCase(packetData.substring(0, 8)) &&
                getResources().getString(R.string.one).equalsIgnoreCase(packetData.substring(24, 32))) {
            // Accessory mode Off From IC
            AppUtils.savePreference("Accessmode", "0");
            tiretronicsLayout.setVisibility(View.GONE);
            // Raises a NullPointerException that the frame handler catches.
            throw null;
        }
    }

    /**
     * In the first test, substring(24, 32) is evaluated before the length test, so a packet
     * shorter than 32 bits throws here and processFrame's catch ends handling.
     */
    public final void handleDisconnectFrame(String packetData) {
        // A 32-bit frame whose first and last bytes both match R.string.four marks the link as
        // down: connectionState -1, a toast, RESULT_OK and AppState.connected false. The socket is
        // disconnected only if AppUtils still reports a connection.
        if (getResources().getString(R.string.four).equalsIgnoreCase(packetData.substring(0, 8)) &&
                getResources().getString(R.string.four).equalsIgnoreCase(packetData.substring(24, 32))&&packetData.length() == frameLength) {
            // Bluetooth connection off from IC
            BluetoothConnection.connectionState=-1;
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
                ToastHelper.show(this, getString(R.string.disconnestedscorpio));
                setResult(RESULT_OK);
                System.out.println("vehinfodis2");
                AppState.connected = false;
            } else {
                BluetoothConnection.connectionState=-1;
                ToastHelper.show(this, getString(R.string.disconnestedscorpio));
                setResult(RESULT_OK);
                System.out.println("vehinfodis1");
                AppState.connected = false;
            }
        }

        // Status frames with first byte R.string.two and third byte R.string.one end handling by
        // throwing. Which last byte counts depends on secondaryModeActive: only zero when false,
        // zero or two when true.
        if (!secondaryModeActive&&(getResources().getString(R.string.two).equalsIgnoreCase(packetData.substring(0, 8)) &&
                packetData.length() == frameLength && packetData.substring(24, 32).equals(getResources().getString(R.string.zero)))) {
            if (packetData.substring(16, 24).equals(getResources().getString(R.string.one))) {
                // Raises a NullPointerException that the frame handler catches.
                throw null;
            }
        } else {
            if (secondaryModeActive&&(getResources().getString(R.string.two).equalsIgnoreCase(packetData.substring(0, 8)) &&
                    packetData.length() == frameLength &&
                    (packetData.substring(24, 32).equals(getResources().getString(R.string.two)) ||
                            packetData.substring(24, 32).equals(getResources().getString(R.string.zero))) &&
                    packetData.substring(16, 24).equals(getResources().getString(R.string.one)))){
                // Raises a NullPointerException that the frame handler catches.
                throw null;
            }

        }
    }

        /**
         * Requires a live connection, a non-basic model and accepted terms. Otherwise it only
         * shows a toast or the terms dialog. This activity finishes before green drive opens at
         * once; while trips are loading it stays open under its loading view.
         */
        public final void openEcoSense() {
        // Each failed check shows a different toast: no Bluetooth connection, or the base variant.
        if (AppUtils.isConnected()) {
            if (!AppState.isBaseVariant()) {

                if(AppUtils.isTermsAccepted(context)){
                    // finishing is set before the trip check, so it is true even when the activity
                    // stays open under the loading view.
                    finishing = true;
                    int count = DatabaseHelper.getInstance().getTripCount();
                    // The green-drive home opens at once only when both the trip count and the
                    // history count are above zero; history_filter is passed as false.
                    if ((count > 0)&&(DatabaseHelper.getInstance().getHistoryCount()>0)) {
                        finish();
                        Intent ecoSenseIntent = new Intent(VehicleInformation.this, GreenHomeActivity.class);
                        ecoSenseIntent.putExtra("history_filter",false);
                        startActivity(ecoSenseIntent);
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        // The timeout fires after 2000 * 3 + 1000 = 7000 ms;
                        // LoadingTimeoutRunnable receives this activity to act on.
                        new Handler().postDelayed(new LoadingTimeoutRunnable(this), 2000 * 3 + 1000);
                    }
                }else {
                    // This local dialog shadows the field, so onDestroy does not dismiss it; the
                    // accept and decline listeners receive it along with this activity.
                    Dialog dialog = new Dialog(VehicleInformation.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_terms_green_drive);
                    Button okButton = dialog.findViewById(R.id.btn_uninstall_yes);
                    Button cancelButton = dialog.findViewById(R.id.btn_uninstall_no);
                    TextView terms_link = dialog.findViewById(R.id.text_terms_link);
                    terms_link.setVisibility(View.GONE);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.CENTER);
                    terms_link.setOnClickListener(new TermsLinkListener(this));
                    okButton.setOnClickListener(new TermsAcceptListener(this,dialog));
                    cancelButton.setOnClickListener(new TermsDeclineListener(this,dialog));
                    dialog.show();
                }

            } else {
                ToastHelper.show(VehicleInformation.this, getResources().getString(R.string.featurenotavailabe));
            }

        } else {
            ToastHelper.show(context, getString(R.string.bluetoothdisconnected));
        }

    }

    /**
     * Any child that returns RESULT_OK makes this screen pass RESULT_OK up and finish, whatever
     * the request code. Both for-result launches in onClick use 111.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            try {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Marks the activity as finishing and reports RESULT_CANCELED to the caller after the
        // default back handling.
        finishing = true;
        super.onBackPressed();
        setResult(RESULT_CANCELED);

    }



    /**
     * Records user activity, then sends the tiretronics button through a 300 ms delayed runnable
     * and every other id through the chain below. The SOS check sits after the chain, so it runs
     * for every click but matches only the SOS icon.
     */
    @Override
    public void onClick(View v) {
            AppUtils.onUserAction();
            if (v.getId() != R.id.tiretronics_button) {
                    if (v.getId() == R.id.header_back_btn || v.getId() == R.id.header_vehicle_name) {
                        // The back arrow and the vehicle name both lead home through goHome, which
                        // finishes this screen.
                        goHome(v);
                    } else if(v.getId() == R.id.cluster_info_linearlayouts) {
                        // Started for result, so a RESULT_OK from the cluster screen closes this
                        // one through onActivityResult.
                        Intent iccontrol = new Intent(this, ICmainActivity.class);
                        startActivityForResult(iccontrol, 111);
                    }else if (v.getId() == R.id.user_manual_linearlayouts) {
                        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        // Both manual entries need network access; without it only a toast is
                        // shown and nothing opens.
                        if (AppUtils.isNetworkAvailable(this)) {
                            Intent userManual = new Intent(this, UserManual.class);
                            userManual.putExtra("url", "https://storage.example/manuals/vehicle/vehicle.html");
                            startActivityForResult(userManual, 111);
                        } else {
                            ToastHelper.show(this, getResources().getString(R.string.toast_please_enable_internet));
                        }
                    } else if (v.getId() == R.id.e_manual) {
                        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        if (AppUtils.isNetworkAvailable(this)) {
                            Intent question = new Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/channel/manuals"));
                            startActivity(question);
                        } else {
                            String rm = getResources().getString(R.string.toast_please_enable_internet);
                            ToastHelper.show(this, rm);
                        }
            } else if (v.getId() == R.id.footer_audio_control) {
                    // Audio opens only with a live connection; the activity finishes before
                    // starting the audio screen.
                    if (AppUtils.isConnected()) {
                        finishing = true;
                        finish();
                        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        Intent audioControl = new Intent(this, AudioControlNewUI.class);
                            startActivity(audioControl);
                } else {
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }
            } else if (v.getId() == R.id.footer_climate_control) {

                     if (AppUtils.isConnected()) {
                            // Climate needs a connection, a climate or eco-sense variant, and
                            // accessory mode off; each failed check shows its own toast.
                            if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                              if (!isAccessoryMode()) {

                                    finishing = true;
                                    finish();
                                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                                    Intent climateControl = new Intent(this, ClimateControlNewUI.class);

                                    startActivity(climateControl);
                             } else {
                                    ToastHelper.show(this, getResources().getString(R.string.accessorymode));
                                }
                            } else {
                                ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                            }
                        } else {
                            ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                        }

                } else if (v.getId() == R.id.footer_eco_sense) {
                        openEcoSense();


                } else if (v.getId() == R.id.footer_home) {
                        goHome(v);

                } else if (v.getId() == R.id.footer_share_location) {
                        // Share location and search finish this screen and open their targets
                        // without checking the Bluetooth connection.
                        finishing = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent carfidernIntent = new Intent(this, CarFinderNew.class);
                startActivity(carfidernIntent);
                    } else if (v.getId() == R.id.footer_search) {
                        finishing = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent exploremahindraIntent = new Intent(this, ExploreMahindra.class);
                startActivity(exploremahindraIntent);

            }
            } else {
                        // The worker reference is dropped before DelayedClickRunnable runs 300 ms
                        // later with this activity and the clicked view; restartConnection builds
                        // a new one on the next onResume.
                        if (connectionTask != null) {
                            connectionTask = null;
                        }
                        new Handler().postDelayed(new DelayedClickRunnable(this, v), 300);
            }
            if (v.getId() == R.id.header_sos_icon) {
                // The returned dialog is kept in the field, so onDestroy can dismiss whichever one
                // is current.
                dialog = AppController.getInstance().toggleEcallDialog(this, dialog, v, log,false);
            }

    }

    /**
     * Shared by the back arrow, vehicle name and home tab: it sets finishing, finishes, plays the
     * slide animation on the view, and opens HomeActivity.
     */
    public final void goHome(View v) {
        finishing = true;
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
    }


    /**
     * finishing starts false and becomes true on any navigation that finishes this screen or on
     * back.
     */
    public VehicleInformation() {
        finishing = false;
    }
    /**
     * Dismisses the eCall dialog if it is still showing; this relies on onCreate having created
     * the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("vehicleinfodestroy"+finishing);
        if (dialog.isShowing()) {
            dialog.dismiss();

        }

    }
    /**
     * Set true before every finish in this class and printed in onDestroy.
     */
    public boolean finishing;
/**
 * Registers this instance as the static listener again and rebuilds the worker, so frames reach
 * the visible screen after returning from another activity. restartConnection runs twice here, and
 * each call replaces the worker.
 */
@Override
public void onResume() {
    super.onResume();


    connectionListener= this;
restartConnection();
    if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
        ToastHelper.show(this, "Accessory mode");
    }

    restartConnection();
    if (AppState.isBaseVariant()||AppState.isMidVariant() || isAccessoryMode()) {
        autoWiperView.setVisibility(View.GONE);
        lampStatusView.setVisibility(View.GONE);
}
}
    /**
     * Called by the worker. All handling runs on the UI thread, inside one try block, so the first
     * exception ends work on that frame, including the final visibility check.
     */
    @Override
    public  void onDataReceived(final byte[] data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // processFrame catches its own exceptions, so the handlers it runs cannot stop
                    // the inline processing that follows.
                    processFrame(VehicleInformation.this, data);

                    if (data.length > 0) {
                        delayHandler.postDelayed(delayedRunnable, 1000);
                        String packetData = AppUtils.bytesToBinary(data);

                        // The binary string is cut into 8-character bytes. A length that is not a
                        // multiple of 8 would make the last substring throw.
                        String[] hexCodeArr = new String[packetData.length() / 8];

                        int dataPos = 0;
                        for (int i = 0; i < packetData.length(); i += 8) {
                            hexCodeArr[dataPos++] = packetData.substring(i, i + 8);
                        }




                        if (packetData.length() == tiretronicsFrameLength) {
                            AppUtils.savePreference("tiretronics",packetData);
                        }

                        // A 112-bit lamp frame updates the on/off texts right away and replaces
                        // the stored "lamp" frame that onCreate reads next time.
                        if(packetData.length() == lampFrameLength) {

                            autoWiperStatus =""+ ConnectivityUtils.binaryToInt(packetData.substring(32, 40));
                            autoLampStatus = ""+ConnectivityUtils.binaryToInt(packetData.substring(48, 56));
                            parkLampStatus = ""+ConnectivityUtils.binaryToInt(packetData.substring(64, 72));
                            outsideTemperature = packetData.substring(80, 112);
                            AppUtils.savePreference("outtemp", outsideTemperature);
                            // These lamp states are shown on the UI
                            updateLampStatus(VehicleInformation.this, autoLampStatus,autoWiperStatus,parkLampStatus);
                            AppUtils.savePreference("lamp",packetData);

                        }
                        // A 192-bit frame is saved as climate here, provided the string is not
                        // exactly "0", and saved again by the check below.
                        if(!"0".equals(packetData)) {
                            if (packetData.length() == climateFrameLength) {
                                AppUtils.savePreference("climate", packetData);

                            }
                        }

                        if(packetData.length()==climateFrameLength){
                            AppUtils.savePreference("climate",packetData);
                        }
                        if (packetData.length()==fmFrameLength){
                            AppUtils.savePreference("fmfreq",packetData);
                        }

                        // A 20-byte frame whose first byte matches R.string.ten holds fuel economy
                        // in bits 32-56. Bits 1-16 of that field are the whole part and bits 16-24
                        // the fraction, joined as decimal text: 12 and 5 give "12.5". The value
                        // from bits 64-80 is saved as iDecimalDTE.
                        if (data.length == fuelFrameLength && packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {

                            fuelEconomyData = packetData.substring(32, 56);
                            economyWhole = fuelEconomyData.substring(1, 16);
                            economyFraction = fuelEconomyData.substring(16, 24);
                            averageFuelEconomy = ConnectivityUtils.binaryToInt(economyWhole) + "." + ConnectivityUtils.binaryToInt(economyFraction);
                            AppUtils.savePreference("iDecimalDTE", String.valueOf(ConnectivityUtils.binaryToInt(packetData.substring(64, 80))));
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);
                            AppUtils.savePreference("fuel", packetData);
                        }

                        // Accessory-mode frames are handled here as well, since processFrame's
                        // handlers throw before saving for some of them: last byte two saves "1",
                        // last byte one saves "0".
                        if (packetData.length() == 32 && packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && packetData.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
                            // Accessory mode From IC
                            setResult(RESULT_OK);
                            ToastHelper.show(VehicleInformation.this, "Accessory mode");
                            AppUtils.savePreference("Accessmode", "1");

                        }
                        if (packetData.length() == 32 && packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven)) && packetData.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
                            // Accessory mode Off From IC
                            AppUtils.savePreference("Accessmode", "0");

                        }
                        // Any 18-byte array, whatever its type, is stored as the second-volume
                        // status.
                        if(data.length == secondVolumeLength)
                        {
                            String s=AppUtils.bytesToBinary(data);

                            AppUtils.savePreference("secondplayvolumestatusmedia", s);

                        }
                        if(packetData.length() ==firstStatusMediaLength){
                            AppUtils.savePreference("firststatusmedia", packetData);

                        }

                        if (packetData.length()==stationListLength){
                            AppUtils.savePreference("ststionlist", packetData);
                        }

                        // Same decoding as updateMediaData: the six source bytes of a 120-bit
                        // frame whose first byte matches R.string.nineteen.
                        if(packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))){
                            if (packetData.length()==mediaFrameLength) {
                                ipodData = packetData.substring(32, 40);
                                AppUtils.savePreference("IpodData", ipodData);
                                usbData = packetData.substring(48, 56);
                                AppUtils.savePreference("UsbData", usbData);
                                auxData = packetData.substring(64, 72);
                                AppUtils.savePreference("AuxData", auxData);
                                btAudioData = packetData.substring(80, 88);
                                AppUtils.savePreference("btAudioData", btAudioData);
                                tunerData = packetData.substring(96, 104);
                                AppUtils.savePreference("TunerData", tunerData);
                                cdData = packetData.substring(112, 120);
                                AppUtils.savePreference("CdData", cdData);
                                AppUtils.savePreference("firststatusmedia", packetData);
                            }
                        }

                        // Decodes the same fuel frame again, with the whole part taken from the
                        // first 8 bits of the field instead of bits 1-16. Because it runs later,
                        // its values overwrite the preferences saved above.
                        if (data.length == fuelFrameLength && packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {

                            fuelEconomyData = packetData.substring(32, 56);
                            economyWhole = fuelEconomyData.substring(0, 8);
                            economyFraction = fuelEconomyData.substring(16, 24);
                            averageFuelEconomy = Integer.parseInt(economyWhole, 2) + "." + Integer.parseInt(economyFraction, 2);
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);
                            AppUtils.savePreference("iDecimalDTE", String.valueOf(Integer.parseInt(packetData.substring(64, 80), 2)));
                            AppUtils.savePreference("fuel", packetData);


                        }
                        // Same disconnect rule as handleDisconnectFrame, except that RESULT_OK and
                        // AppState.connected false are set even when no connection is reported.
                        if (packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four)) && packetData.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four)) &&
                                packetData.length() == frameLength) {
                            // Bluetooth connection off from IC
                            BluetoothConnection.connectionState=-1;
                            if (AppUtils.isConnected()) {
                                BluetoothConnection.getInstance().disconnect();
                                ToastHelper.show(VehicleInformation.this, getString(R.string.disconnestedscorpio));
                            }
                            setResult(RESULT_OK);
                            AppState.connected = false;
                        }

                        // The status-frame rules apply only when the sum check in checkCrc matches
                        // the received CRC byte.
                        if (checkCrc(VehicleInformation.this, hexCodeArr)) {
                            if (!secondaryModeActive&&(packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) &&
                                    packetData.length() == frameLength && packetData.substring(16, 24).equals(getResources().getString(R.string.one)) && packetData.substring(24, 32).equals(getResources().getString(R.string.zero)))) {
                                    // Raises a NullPointerException that is caught below.
                                    throw null;
                            } else {
                                if (secondaryModeActive&&(packetData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) &&
                                        packetData.length() == frameLength &&
                                        packetData.substring(16, 24).equals(getResources().getString(R.string.one)) &&
                                        (packetData.substring(24, 32).equals(getResources().getString(R.string.two)) ||
                                                packetData.substring(24, 32).equals(getResources().getString(R.string.zero))))){

                                        // In secondary mode the connection state is set to -1
                                        // before the throw ends handling of this frame.
                                        BluetoothConnection.connectionState=-1;
                                        // Raises a NullPointerException that is caught below.
                                        throw null;

                                }

                            }
                        }
                    }
                    // Reached only when no exception was thrown above, so frames that end by
                    // throwing skip this visibility update.
                    if (AppState.isBaseVariant()||AppState.isMidVariant() || isAccessoryMode()) {
                        autoWiperView.setVisibility(View.GONE);
                        lampStatusView.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



        });


    }
    /**
     * Static entry point that decodes one frame for the given activity. It saves tiretronics, fuel
     * and lamp frames, then calls the handlers in fixed order. The first handler that throws skips
     * the rest, and the catch here keeps the exception from reaching onDataReceived.
     */
    public static void processFrame(VehicleInformation vehicleInformation, byte[] data) {

        try {
            if (data.length > 0) {
                String packetData = AppUtils.bytesToBinary(data);
                String[] hexCodeArr = new String[packetData.length() / 8];
                int dataPos = 0;
                for (int i = 0; i < packetData.length(); i += 8) {
                    hexCodeArr[dataPos++] = packetData.substring(i, i + 8);
                }
                // A 424-bit frame is stored whole under "tiretronics" with no decoding.
                if (packetData.length() == vehicleInformation.tiretronicsFrameLength) {
                    AppUtils.savePreference("tiretronics",packetData);
                }
                // Here the whole part is bits 32-40 and the fraction bits 48-56, both read with
                // binaryToInt. For example 00001100 and 00000101 give "12.5".
                if (data.length == vehicleInformation.fuelFrameLength && packetData.substring(0, 8).equalsIgnoreCase(vehicleInformation.getResources().getString(R.string.ten))) {

                    vehicleInformation.fuelEconomyData = packetData.substring(32, 56);
                    vehicleInformation.economyWhole = vehicleInformation.fuelEconomyData.substring(0, 8);
                    vehicleInformation.economyFraction = vehicleInformation.fuelEconomyData.substring(16, 24);
                    vehicleInformation.averageFuelEconomy = ConnectivityUtils.binaryToInt(vehicleInformation.economyWhole) + "." + ConnectivityUtils.binaryToInt(vehicleInformation.economyFraction);
                    AppUtils.savePreference("iDecimalDTE", Integer.toString(ConnectivityUtils.binaryToInt(packetData.substring(64, 80))));
                    AppUtils.savePreference("mStrFinalaverageFuelEconomy", vehicleInformation.averageFuelEconomy);
                    AppUtils.savePreference("fuel", packetData);
                }
                // lampFrameLengthAlt has the same value as lampFrameLength, so a 112-bit frame is
                // saved as "lamp" here and again in onDataReceived.
                if(packetData.length() == vehicleInformation.lampFrameLengthAlt) {
                    AppUtils.savePreference("lamp",packetData);
                }
                vehicleInformation.handleAccessoryOn(packetData);
                vehicleInformation.handleAccessoryOff(packetData);
                vehicleInformation.updateClimateData(packetData, data);
                vehicleInformation.updateMediaData(packetData, data);
                vehicleInformation.handleDisconnectFrame(packetData);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Sets each text to on when its status string equals R.string.oneAutoWiperStatus, ignoring
     * case, and to off otherwise. A null argument leaves that text unchanged.
     */
    public static void updateLampStatus(VehicleInformation vehicleInformation, String autlamp, String autowiper,String parklamp) {
        if (autlamp!=null) {
            if (vehicleInformation.getResources().getString(R.string.oneAutoWiperStatus).equalsIgnoreCase(autlamp)) {
                vehicleInformation.autoLampText.setText(vehicleInformation.getResources().getString(R.string.status_on));
            } else {
                vehicleInformation.autoLampText.setText(vehicleInformation.getResources().getString(R.string.status_off));
            }
        }
        if (autowiper!=null) {
            if (vehicleInformation.getResources().getString(R.string.oneAutoWiperStatus).equalsIgnoreCase(autowiper)) {
                vehicleInformation.autoWiperText.setText(vehicleInformation.getResources().getString(R.string.status_on));
            } else {
                vehicleInformation.autoWiperText.setText(vehicleInformation.getResources().getString(R.string.status_off));
            }
        }
        if (parklamp!=null) {
            if (vehicleInformation.getResources().getString(R.string.oneAutoWiperStatus).equalsIgnoreCase(parklamp)) {
                vehicleInformation.parkLampText.setText(vehicleInformation.getResources().getString(R.string.status_on));
            } else {
                vehicleInformation.parkLampText.setText(vehicleInformation.getResources().getString(R.string.status_off));
            }
        }

    }

    /**
     * Either branch ends with a new worker on the current BluetoothConnection.socket, using the
     * static connectionListener; the earlier reference is replaced.
     */
    public final void restartConnection() {
        if (connectionTask== null) {

            connectionTask = new BluetoothWorker( BluetoothConnection.socket,  connectionListener, this);

        }else {
            connectionTask=null;

            connectionTask = new BluetoothWorker( BluetoothConnection.socket,  connectionListener, this);


        }
    }
    /**
     * Cleared by the tiretronics click and rebuilt by restartConnection.
     */
    public BluetoothWorker connectionTask;




}
