/*
 * Runs a blower-control screen for a vehicle unit linked over Bluetooth. Clicks on eight blower
 * buttons or an auto button become small checksummed byte frames sent through AppUtils.sendBytes.
 * Frames that arrive through the BluetoothWorker.DataListener callback are handled in
 * onDataReceived: each is turned into a string of binary digits, matched by its length and leading
 * byte, and its fields are saved as preferences that onCreate and onResume read back. Status
 * frames with a valid checksum change the connected flag and the Bluetooth icon, and disconnect or
 * accessory-mode frames close the screen. Each send is followed by a new BluetoothWorker on the
 * shared socket, and sendCommand raises commandCounter, which parseClimateFrame checks before it
 * parses.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torvirel.bluesense.s201.R;

import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LoungeLightControlActivity extends Activity implements OnClickListener, BluetoothWorker.DataListener {

    /**
     * Static, so every instance of the activity shares it. onDataReceived and onResume switch its
     * background between the connected and plain Bluetooth drawables and set its tag to
     * "Connected" or "Not Connected".
     */
    public static Button bluetoothButton;
    public Button settingsMenuButton;
    public Button settingsBackgroundButton;
    /**
     * Checked whenever a numbered blower is chosen; the auto button clears the highlights but
     * leaves the toggle as it is.
     */
    public ToggleButton blowerToggle;
    /**
     * Each of the eight blower views maps to one speed command in onClick, and
     * clearBlowerBackgrounds resets all of them before one is highlighted.
     */
    public ImageView blowerOneView;
    public ImageView blowerTwoView;
    public ImageView blowerThreeView;
    public ImageView blowerFourView;
    public ImageView blowerFiveView;
    public ImageView blowerSixView;
    public ImageView blowerSevenView;
    public ImageView blowerEightView;
    public Button autoModeButton;
    public Button exitButton;
    /**
     * Filled from a 20-byte fuel frame. The high and low bytes become the whole and fractional
     * parts, joined by a dot.
     */
    public String fuelEconomyHigh;
    public String fuelEconomyLow;
    public String fuelEconomy;
    public String outTempHead;
    public String outTempTail;
    public String outTemp;
    public String outTempFrame;
    /**
     * The 16-bit field at bits 64..80 of the fuel frame, saved as the "iDecimalDTE" preference.
     */
    public int dteValue;
    /**
     * Shared scratch text. isFrameValid stores the received checksum byte here, while the delayed
     * request and the disconnect dialog store the checksum they compute. All of these writers run
     * on the main thread, so each one overwrites the last.
     */
    public String responseChecksum;
    /**
     * Chooses which status-frame branch of onDataReceived applies. The disconnect dialog also sets
     * it true when the link state is 3.
     */
    public boolean bluetoothConnected = false;
    /**
     * Passed to every new BluetoothWorker. onCreate and onResume set it to this activity before
     * they create a worker.
     */
    public BluetoothWorker.DataListener connectionListener;
    public BluetoothWorker bluetoothConnection;
    /**
     * Running total written by isFrameValid and by the request and disconnect frame builders.
     */
    public int checksumSum;
    /**
     * Bytes of the last command or disconnect frame, built from commandBits by
     * AppUtils.binaryToBytes.
     */
    public byte[] sentBytes;
    public byte[] pendingBytes;
    /**
     * Read from the "vehicleconfiguration" preference with a default of "0". onClick opens the
     * menu unless it equals "00000000".
     */
    public String vehicleConfig;
    public Button bluetoothSettingsButton;
    /**
     * The saved "climate" preference. onCreate reparses it when it is 192 characters long.
     */
    public String climateFrame;
    public String climateFanBits;
    /**
     * The 32-bit temperature field of the climate frame. climateCodeA holds its bits 1..16 and
     * climateCodeB its last 8 bits.
     */
    public String climateTempBits;
    public String climateCodeA;
    public String climateCodeB;
    public String climateTempValue;
    public String climateStatusBits;
    public String tunerData;
    public String usbData;
    public String ipodData;
    public String btAudioData;
    public String auxData;
    public String cdData;
    public Button infoButton;
    /**
     * Bits 32..56 of the fuel frame, from which the two fuel economy bytes are taken.
     */
    public String tenFrame;
    public String checkSum;
    /**
     * Binary text of the last frame built or checked. isFrameValid reuses it for the received
     * command byte.
     */
    public String commandBits;

    /**
     * Sets the frame-size constants used by onDataReceived. Names ending in Bytes are compared
     * with the raw byte count, and the others with the length of the binary string. For example, a
     * 192-character climate string splits into 24 groups of eight. requestCommand, requestLength
     * and requestValue build the delayed request in onCreate, disconnectLength and disconnectValue
     * build the disconnect frame, and delayMillis is that request's delay in milliseconds.
     */
    public LoungeLightControlActivity() {
        Object parserState = PacketParser.instance;
        this.frameLength32 = 32;
        this.disconnectLength = 1;
        this.fuelFrameBytes = 20;
        this.disconnectValue = 1;
        this.delayMillis = 1000;
        this.climateFrameLength = 192;
        this.requestCommand = 3;
        this.volumeFrameBytes = 18;
        this.mediaLength = 120;
        this.tiretronicsLength = 424;
        this.stationListLength = 504;
        this.requestLength = 1;
        this.requestValue = 11;
        this.fmFrameBytes = 24;
        this.fmFreqLength = 136;
        this.ipodFrameLength = 120;
        this.lampFrameLength = 112;
        this.unitFrameBytes = 10;
        this.unitFrameLength = 40;
        // Starts at 0, so the first climate frame is parsed even before any command has been sent.
        this.commandCounter = 0;
        new HashMap<>();
    }

    public int frameLength32;
    public int disconnectLength;
    public int fuelFrameBytes;
    public int disconnectValue;
    public int delayMillis;
    public int climateFrameLength;
    public int requestCommand;
    public int volumeFrameBytes;
    public int mediaLength;
    public int tiretronicsLength;
    public int stationListLength;
    public int requestLength;
    public int requestValue;
    public int fmFrameBytes;
    public int fmFreqLength;
    public int ipodFrameLength;
    public int lampFrameLength;
    public int unitFrameBytes;
    public int unitFrameLength;

    /**
     * Raised by each sendCommand and reset by parseClimateFrame. With one command between climate
     * frames it is 1 and the frame is parsed. After two commands it is 2, so the next frame is
     * skipped and the counter drops to 1, which lets the frame after that through.
     */
    public int commandCounter;

    /**
     * Called from onDataReceived for each 192-character frame. It saves the whole frame under
     * "climate" for onCreate to reparse. It then copies the fan byte at bits 64..72 and the 32-bit
     * temperature field at bits 80..112 into the activity's fields.
     */
    public static void parseClimateFrame(LoungeLightControlActivity activity, String frameData) {
        // Parsed only while the command counter is 0 or 1; any other value is reset to 1
        if (activity.commandCounter == 1 || activity.commandCounter == 0) {
            activity.commandCounter = 0;
            AppUtils.savePreference("climate", frameData);
            frameData.substring(32, 40);
            frameData.substring(48, 56);
            activity.climateFanBits = frameData.substring(64, 72);
            activity.climateTempBits = frameData.substring(80, 112);
            frameData.substring(120, 128);
            // climateCodeA skips the first bit of the temperature field and takes the next 15;
            // climateCodeB is its last byte.
            activity.climateCodeA = activity.climateTempBits.substring(1, 16);
            activity.climateCodeB = activity.climateTempBits.substring(24, 32);

            // The value is the decimal of climateCodeA, a dot, and then climateCodeB as raw binary
            // digits. For example, codeA 000000000010110 and codeB 00000101 give 22.00000101,
            // which Double.parseDouble below still accepts.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Integer.parseInt(activity.climateCodeA, 2));
            stringBuilder.append(".");
            stringBuilder.append(activity.climateCodeB);
            activity.climateTempValue = stringBuilder.toString();

            // A field that is not binary text, or a value outside -128..127 for Byte.parseByte,
            // throws here. The catch in onDataReceived then ends that frame's handling, and the
            // fields assigned above keep their new values.
            Integer.parseInt(activity.climateFanBits, 2);
            Double.parseDouble(activity.climateTempValue);
            frameData.substring(152, 160);
            frameData.substring(168, 176);
            // The last byte of the 192-bit frame, compared with the R.string.one resource text.
            activity.climateStatusBits = frameData.substring(184, 192);
            activity.climateStatusBits.equalsIgnoreCase(activity.getResources().getString(R.string.one));
            Byte.parseByte("" + ConnectivityUtils.parseSignedBinary(activity.climateFanBits));
            Byte.parseByte("" + ConnectivityUtils.parseSignedBinary(activity.climateCodeA));
            Byte.parseByte("" + ConnectivityUtils.parseSignedBinary(activity.climateCodeB));
        } else {
            activity.commandCounter = 1;
        }
    }

    // Adds up every byte but the checksum byte and compares the low 8 bits with the checksum byte
    public static boolean isFrameValid(LoungeLightControlActivity activity, String[] data) {
        // data[0] is the command byte and data[1] the checksum byte. With fewer than two groups
        // this throws ArrayIndexOutOfBoundsException, which onDataReceived catches.
        activity.commandBits = data[0];
        activity.responseChecksum = data[1];
        activity.checksumSum = 0;
        for (int i = 2; i < data.length; i++) {
            System.out.println("Result Firest Value:::::" + activity.checksumSum + "Contoso IVI::::");
            // Each group must be eight binary digits, because Integer.parseInt with radix 2 throws
            // on anything else.
            activity.checksumSum = activity.checksumSum + Integer.parseInt(data[i], 2);
            System.out.println("Result Value:::::" + activity.checksumSum + "Contoso IVI::::");
        }

        // For the frame 36, 44, 2, 2, 4 the sum is 2 + 2 + 4 + 36 = 44, or 00101100, which matches
        // data[1].
        activity.checksumSum = activity.checksumSum + Integer.parseInt(activity.commandBits, 2);
        String binary = activity.toBinaryPadded(activity.checksumSum);
        String checksum;
        // A sum above 255 gives more than eight digits, and keeping the last eight is the sum
        // modulo 256. For example, 300 (100101100) becomes 00101100, or 44.
        if (binary.length() > 8) {
            int startIndex = binary.length() - 8;
            int endIndex = binary.length();
            checksum = binary.substring(startIndex, endIndex);
        } else {
            checksum = binary;
        }

        if (activity.responseChecksum.equalsIgnoreCase(checksum)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the toggle checked and draws the selected background on one blower view. Callers clear
     * all eight views first with clearBlowerBackgrounds.
     */
    public final void selectBlowerButton(ImageView imageView) {
        blowerToggle.setChecked(true);
        imageView.setBackground(getDrawable(R.drawable.set_blower_selected));
    }

    @Override
    public void onClick(View view) {
        // Reports the click to AppUtils.onUserAction before dispatching it. A view whose id
        // matches no case, such as the blower toggle, gets no further action.
        AppUtils.onUserAction();
        switch (view.getId()) {

            case R.id.info:
                // Closes the screen with RESULT_OK for the activity that started it.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.settings:
                AppUtils.getPreference(this, "unitt", "0");
                // The menu opens for any vehicle configuration other than "00000000", including a
                // null one; that value shows a toast instead.
                if (!"00000000".equalsIgnoreCase(vehicleConfig) || vehicleConfig == "0") {
                    // Request code 2 identifies the Menu result.
                    startActivityForResult(new Intent(this, Menu.class), 2);
                } else {
                    ToastHelper.showMessage("Feature Not Available");
                }
                return;
            case R.id.bluetooth_settings:
                setResult(RESULT_OK);
                if (bluetoothConnection !=null){
                    bluetoothConnection = null;
                }
                finish();
                break;
            case R.id.btn_auto_mode:
                // Auto clears every highlight and sends 2, which sendCommand turns into the value
                // 3, so no blower stays selected.
                clearBlowerBackgrounds();
                sendCommand(2);
                break;
            case R.id.btn_exit:
                onBackPressed();
                break;
            default: 
                // Blowers one to eight send 3 to 10, which sendCommand raises to 4 to 11 before
                // framing.
                switch (view.getId()) {
                    case R.id.btn_blower_one:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerOneView);
                        sendCommand(3);
                        break;
                    case R.id.btn_blower_two:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerTwoView);
                        sendCommand(4);
                        break;
                    case R.id.btn_blower_three:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerThreeView);
                        sendCommand(5);
                        break;
                    case R.id.btn_blower_four:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerFourView);
                        sendCommand(6);
                        break;
                    case R.id.btn_blower_five:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerFiveView);
                        sendCommand(7);
                        break;
                    case R.id.btn_blower_six:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerSixView);
                        sendCommand(8);
                        break;
                    case R.id.btn_blower_seven:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerSevenView);
                        sendCommand(9);
                        break;
                    case R.id.btn_blower_eight:
                        clearBlowerBackgrounds();
                        selectBlowerButton(blowerEightView);
                        sendCommand(10);
                        break;

                }
        }
    }

    /**
     * Removes the backgrounds of all eight blower views, so at most one shows as selected after
     * selectBlowerButton.
     */
    public final void clearBlowerBackgrounds() {
        blowerOneView.setBackground(null);
        blowerTwoView.setBackground(null);
        blowerThreeView.setBackground(null);
        blowerFourView.setBackground(null);
        blowerFiveView.setBackground(null);
        blowerSixView.setBackground(null);
        blowerSevenView.setBackground(null);
        blowerEightView.setBackground(null);
    }

    /**
     * Both branches replace bluetoothConnection with a new BluetoothWorker built on the static
     * BluetoothConnection.socket, the current connectionListener and this activity. It is called
     * after every send, from onCreate, and twice from onResume.
     */
    public final void recreateConnection() {
        if (bluetoothConnection == null) {
            bluetoothConnection = new BluetoothWorker(BluetoothConnection.socket, connectionListener, this);
        } else {
            bluetoothConnection = new BluetoothWorker(BluetoothConnection.socket, connectionListener, this);
        }
    }

    /**
     * Reads the 32-character outside-temperature field that the lamp branch of onDataReceived
     * saves under "outtemp". The preference default "0" has length 1, so nothing is parsed until a
     * lamp frame has been stored.
     */
    public final void parseOutTemp() {
        if (!outTemp.equals(getResources().getString(R.string.zeroClimateInfo)) && outTemp.length() == 32) {
            outTempFrame = outTemp.substring(0, 32);
            // outTempHead skips the first bit and takes the next 15, and outTempTail is the last
            // byte, the same layout as the climate temperature field.
            outTempHead = outTempFrame.substring(1, 16);
            outTempFrame.substring(0, 1);
            outTempTail = outTempFrame.substring(24, 32);
            ConnectivityUtils.parseSignedBinary(outTempHead);
            ConnectivityUtils.parseSignedBinary(outTempTail);
            AppUtils.getPreference(this, "unitt", "0");
        }
    }

    @Override
    public void onDataReceived(final byte[] data) {
        // Handling runs on the UI thread because it changes views and may call finish.
        LoungeLightControlActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (data.length > 0) {
                        // The bytes become one string of 0 and 1 characters, which is then split
                        // into eight-character groups for isFrameValid.
                        String dataFromClient = AppUtils.bytesToBinary(data);
                        String[] frame = new String[(dataFromClient.length() / 8)];
                        int j = 0;
                        // If the length is not a multiple of 8, the last substring throws and the
                        // catch ends the handling of this frame.
                        for (int i = 0; i < dataFromClient.length(); i += 8) {
                            frame[j] = dataFromClient.substring(i, i + 8);
                            j++;
                        }

                        // The checks that follow are separate ifs, not else-if, so one frame can
                        // match several. For example, a 120-character frame is saved as
                        // "firststatusmedia" by the media check, and again by the source check
                        // when its first byte matches R.string.nineteen.
                        if (dataFromClient.length() == tiretronicsLength) {
                            AppUtils.savePreference("tiretronics", dataFromClient);

                        }
                        // A fuel frame is recognised by a 20-byte count and a first byte equal to
                        // R.string.ten. The first and third bytes of tenFrame become the whole and
                        // fractional parts, so 12 and 5 give "12.5".
                        if (data.length == fuelFrameBytes && dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
                            tenFrame = dataFromClient.substring(32, 56);
                            fuelEconomyHigh = tenFrame.substring(0, 8);
                            fuelEconomyLow = tenFrame.substring(16, 24);

                            fuelEconomy = ConnectivityUtils.binaryToInt(fuelEconomyHigh) + "." + ConnectivityUtils.binaryToInt(fuelEconomyLow);

                            String fuelEconomyau;
                            // Bits 64..80 form a 16-bit number, which is saved as "iDecimalDTE".
                            fuelEconomyau = dataFromClient.substring(64, 80);
                            dteValue = ConnectivityUtils.binaryToInt(fuelEconomyau);

                            AppUtils.savePreference("iDecimalDTE", String.valueOf(dteValue));
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy", fuelEconomy);
                            AppUtils.savePreference("fuel", dataFromClient);

                        }
                        // A 32-character frame whose first byte matches R.string.seven carries the
                        // accessory flag in its last byte. R.string.two closes the screen and
                        // stores "1"; R.string.one stores "0".
                        if (dataFromClient.length() == 32 && dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))
                                && dataFromClient.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
                            // finish() does not end this method, so the toast, the preference and
                            // every later check still run for this frame.
                            setResult(RESULT_OK);
                            finish();
                            ToastHelper.show(LoungeLightControlActivity.this, "Accessory mode");
                            AppUtils.savePreference("Accessmode", "1");
                        }
                        if (dataFromClient.length() == 32 && dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))
                                && dataFromClient.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {

                            AppUtils.savePreference("Accessmode", "0");
                        }


                        if (dataFromClient.length() == fmFreqLength) {
                            AppUtils.savePreference("fmfreq", dataFromClient);


                        }
                        // The climate parse runs only for a 192-character frame, and
                        // parseClimateFrame may still skip it depending on commandCounter.
                        if (!"0".equals(dataFromClient)) {
                            if (dataFromClient.length() == climateFrameLength) {
                                parseClimateFrame(LoungeLightControlActivity.this, dataFromClient);
                            }
                        }


                        // In a 40-character frame, the byte at bits 32..40 sets "unitt": "0" when
                        // it matches R.string.zero and "1" for any other value.
                        if (dataFromClient.length() == unitFrameLength) {

                            if (dataFromClient.substring(32, 40).equalsIgnoreCase(getResources().getString(R.string.zero))) {
                                AppUtils.savePreference("unitt", "0");
                            } else {
                                AppUtils.savePreference("unitt", "1");
                            }

                        }
                        AppUtils.getPreference(LoungeLightControlActivity.this, "unitt", "0");
                        // A 112-character frame carries the outside-temperature field at bits
                        // 80..112. That field is stored as "outtemp", which parseOutTemp reads on
                        // the next onResume, and the whole frame is stored as "lamp".
                        if (dataFromClient.length() == lampFrameLength) {
                            outTempFrame = dataFromClient.substring(80, 112);
                            outTempHead = outTempFrame.substring(1, 16);
                            outTempFrame.substring(0, 1);
                            outTempTail = outTempFrame.substring(24, 32);
                            ConnectivityUtils.parseSignedBinary(outTempHead);
                            ConnectivityUtils.parseSignedBinary(outTempTail);

                            AppUtils.savePreference("outtemp", outTempFrame);
                            AppUtils.savePreference("lamp", dataFromClient);

                        }
                        // This check uses the byte count, so an 18-byte frame is stored whatever
                        // its content. The string is rebuilt from the same bytes before it is
                        // saved.
                        if (data.length == volumeFrameBytes) {
                            dataFromClient = AppUtils.bytesToBinary(data);
                            AppUtils.savePreference("secondplayvolumestatusmedia", dataFromClient);

                        }
                        if (dataFromClient.length() == mediaLength) {

                            AppUtils.savePreference("firststatusmedia", dataFromClient);

                        }
                        if (dataFromClient.length() == stationListLength) {
                            AppUtils.savePreference("ststionlist", dataFromClient);

                        }
                        // The bytes at bits 32, 48, 64, 80, 96 and 112, which is every other byte
                        // from the fifth, are saved as six separate preferences.
                        if (dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen)) && (dataFromClient.length()) == ipodFrameLength) {
                            ipodData = dataFromClient.substring(32, 40);
                            AppUtils.savePreference("IpodData", ipodData);
                            usbData = dataFromClient.substring(48, 56);
                            AppUtils.savePreference("UsbData", usbData);
                            auxData = dataFromClient.substring(64, 72);
                            AppUtils.savePreference("AuxData", auxData);
                            btAudioData = dataFromClient.substring(80, 88);
                            AppUtils.savePreference("btAudioData", btAudioData);
                            tunerData = dataFromClient.substring(96, 104);
                            AppUtils.savePreference("TunerData", tunerData);
                            cdData = dataFromClient.substring(112, 120);
                            AppUtils.savePreference("CdData", cdData);
                            AppUtils.savePreference("firststatusmedia", dataFromClient);


                        }
                        // A 32-character frame whose first and fourth bytes both match
                        // R.string.four is treated as a disconnect notice, whether or not its
                        // checksum is valid. connectionState goes to -1 and the screen closes in
                        // both branches; only a link state of 3 also calls disconnect().
                        if (dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four)) && dataFromClient.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four)) && (dataFromClient.length() == frameLength32)) {

                            BluetoothConnection.connectionState = -1;
                            int cempty = BluetoothConnection.getInstance().getState();
                            if (cempty == 3) {
                                BluetoothConnection.getInstance().disconnect();
                                ToastHelper.show(LoungeLightControlActivity.this, getString(R.string.disconnestedscorpio));
                                bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                BluetoothConnection.connectionState = -1;
                                ToastHelper.show(LoungeLightControlActivity.this, getString(R.string.disconnestedscorpio));
                                bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
                                setResult(RESULT_OK);
                                finish();
                            }
                            // Runs after either branch, so the shared flag is cleared whatever the
                            // link state was.
                            AppState.connected = false;
                        }
                        // Only the connect and disconnect status frames below need a valid
                        // checksum; every check above acts without one.
                        if (isFrameValid(LoungeLightControlActivity.this, frame)) {
                            // When not yet connected, a 32-character frame with first byte
                            // R.string.two, third byte R.string.one and fourth byte R.string.zero
                            // marks the link connected and updates the icon.
                            if (!bluetoothConnected && dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && (dataFromClient.length()) == frameLength32
                                    && dataFromClient.substring(16, 24).equals(getResources().getString(R.string.one))
                                    && dataFromClient.substring(24, 32).equals(getResources().getString(R.string.zero))) {
                                bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
                                bluetoothButton.setTag("Connected");
                                bluetoothConnected = true;

                            } else if (bluetoothConnected && dataFromClient.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && (dataFromClient.length()) == frameLength32
                                    && dataFromClient.substring(16, 24).equals(getResources().getString(R.string.one))
                                    && (dataFromClient.substring(24, 32).equals(getResources().getString(R.string.two)) || dataFromClient.substring(24, 32).equals(getResources().getString(R.string.zero)))) {

                                // Once connected, the same status frame with a fourth byte of
                                // R.string.two or R.string.zero counts as a disconnect, so a
                                // repeat of the connect frame also counts. The toast, the -1 state
                                // and the tag change always happen. Disconnecting, clearing the
                                // flag and closing the screen happen only when the link state is
                                // 3.
                                ToastHelper.show(LoungeLightControlActivity.this, getString(R.string.disconnestedscorpio));
                                BluetoothConnection.connectionState = -1;
                                bluetoothButton.setTag("Not Connected");
                                int cempty = BluetoothConnection.getInstance().getState();
                                if (cempty == 3) {
                                    BluetoothConnection.getInstance().disconnect();
                                    bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
                                    bluetoothConnected = false;
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception from a short or malformed frame is printed and the rest of that
                    // frame is ignored, while fields already set keep their values.
                    e.printStackTrace();
                }

            }

        });
    }

    // The checksum byte is the sum of the other bytes of the frame
    public final void sendCommand(int sendData) {
        // Byte.parseByte throws NumberFormatException outside -128..127, so sendData must stay in
        // byte range. onClick passes 2 to 10.
        byte byteResult = Byte.parseByte("" + sendData);
        // Taken only for a sendData of 0. The frame is 36, checksum, 2, 5, 0, and the sum 36 + 0 +
        // 2 + 5 + 0 = 43 gives the checksum 00101011.
        if (Integer.parseInt(String.valueOf(byteResult)) == 0) {
            int checksumn = Integer.parseInt(toBinaryPadded(36), 2);
            // toBinaryPadded(0) is parsed here in base 10, but "00000000" is 0 in either base, so
            // this step adds 0.
            int checksumJ = Integer.parseInt(toBinaryPadded(0)) + checksumn;
            int checksumN = Integer.parseInt(toBinaryPadded(2), 2) + checksumJ;
            int checksumM = Integer.parseInt(toBinaryPadded(5), 2) + checksumN;
            int checksumL = Integer.parseInt(toBinaryPadded(byteResult), 2) + checksumM;
            checkSum = toBinaryPadded(checksumL);
            // The byte order is command, checksum, then the rest, the same layout isFrameValid
            // checks on received frames.
            commandBits = toBinaryPadded(36) + checkSum + toBinaryPadded(2) + toBinaryPadded(5) + toBinaryPadded(byteResult);
            sentBytes = AppUtils.binaryToBytes(commandBits);
            AppUtils.sendBytes(sentBytes, getApplicationContext());
        } else {
            // The value sent is one more than sendData, so the 2 from auto goes out as 3.
            sendData = Integer.parseInt(String.valueOf(byteResult)) + 1;
            int checksumn = Integer.parseInt(toBinaryPadded(36), 2);
            int checksumJ = Integer.parseInt(toBinaryPadded(0)) + checksumn;
            int checksumN = Integer.parseInt(toBinaryPadded(2), 2) + checksumJ;
            int checksumM = Integer.parseInt(toBinaryPadded(2), 2) + checksumN;
            int checksumL = Integer.parseInt(toBinaryPadded(sendData), 2) + checksumM;
            // With sendData 4 after the increment, 36 + 0 + 2 + 2 + 4 = 44, so the frame is 36,
            // 44, 2, 2, 4. The largest value onClick can produce is 11, a sum of 51, so the
            // checksum fits in one byte.
            checkSum = toBinaryPadded(checksumL);
            commandBits = toBinaryPadded(36) + checkSum + toBinaryPadded(2) + toBinaryPadded(2) + toBinaryPadded(sendData);
            sentBytes = AppUtils.binaryToBytes(commandBits);
            AppUtils.sendBytes(sentBytes, getApplicationContext());


        }
        // Every send, in either branch, is followed by a new worker and one more count in
        // commandCounter.
        recreateConnection();
        commandCounter += 1;
    }

    /**
     * Left-pads Integer.toBinaryString to eight digits, so 5 gives 00000101. Values above 255 keep
     * all their digits, and negative values give the 32-digit two's complement form, so callers
     * that need one byte must keep n in 0..255.
     */
    public String toBinaryPadded(int n) {
        String binary = Integer.toBinaryString(n);
        if (binary.length() < 8) {
            int diff = 8 - binary.length();
            for (int i = 0; i < diff; i++) {
                binary = "0" + binary;
            }
        }
        return binary;
    }

    @Override
    public void onBackPressed() {
        // Used by the exit button as well as by the system back key.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wires every control to this activity except the Bluetooth button, which gets
        // BluetoothSettingsClickListener.
        setContentView(R.layout.activity_lounge_light_control);

        new Handler();
        infoButton = (Button)findViewById(R.id.info);
        ArrayList<String> bluetoothData = new ArrayList();
        final Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        infoButton.setOnClickListener((OnClickListener)this);
        // bluetoothButton and bluetoothSettingsButton are found by the same id, so both fields
        // refer to one view and its listener is set twice.
        bluetoothButton = (Button)findViewById(R.id.bluetooth_settings);
        bluetoothButton.setOnClickListener(new BluetoothSettingsClickListener());
        // connectionListener must be set before recreateConnection, so that the first worker
        // reports to this activity.
        connectionListener = this;
        recreateConnection();
        settingsMenuButton = (Button) findViewById(R.id.settings);
        settingsMenuButton.setOnClickListener(this);
        // This is also the settings view; an alpha of 200 out of 255 makes its background partly
        // transparent.
        settingsBackgroundButton = (Button) findViewById(R.id.settings);
        settingsBackgroundButton.getBackground().setAlpha(200);
        blowerToggle = (ToggleButton) findViewById(R.id.bt_blower_control);
        blowerToggle.setOnClickListener(this);
        blowerOneView = (ImageView) findViewById(R.id.btn_blower_one);
        blowerOneView.setOnClickListener(this);
        blowerTwoView = (ImageView) findViewById(R.id.btn_blower_two);
        blowerTwoView.setOnClickListener(this);
        blowerThreeView = (ImageView) findViewById(R.id.btn_blower_three);
        blowerThreeView.setOnClickListener(this);
        blowerFourView = (ImageView) findViewById(R.id.btn_blower_four);
        blowerFourView.setOnClickListener(this);
        blowerFiveView = (ImageView) findViewById(R.id.btn_blower_five);
        blowerFiveView.setOnClickListener(this);
        blowerSixView = (ImageView) findViewById(R.id.btn_blower_six);
        blowerSixView.setOnClickListener(this);
        blowerSevenView = (ImageView) findViewById(R.id.btn_blower_seven);
        blowerSevenView.setOnClickListener(this);
        blowerEightView = (ImageView) findViewById(R.id.btn_blower_eight);
        blowerEightView.setOnClickListener(this);
        autoModeButton = (Button) findViewById(R.id.btn_auto_mode);
        autoModeButton.setOnClickListener(this);
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        new Handler();
        bluetoothSettingsButton=findViewById(R.id.bluetooth_settings);
        vehicleConfig = AppUtils.getPreference(this, "vehicleconfiguration", "0");

        bluetoothSettingsButton.setOnClickListener(new BluetoothSettingsClickListener());

        // Only the connected state changes the icon here; onResume also resets it to the plain
        // drawable otherwise.
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
            bluetoothSettingsButton.setBackgroundResource(R.drawable.bluetooth_connected);
            bluetoothSettingsButton.setTag("Connected");
        }
        // Restores the last saved climate frame, so the temperature fields hold a value before any
        // new frame arrives. Only a 192-character string is used; a value of any other length,
        // such as the default "0", is ignored.
        climateFrame = AppUtils.getPreference(this, "climate", "0");
        outTemp = AppUtils.getPreference(this, "outtemp", "0");
        parseOutTemp();
        if (climateFrame != "0") {
            if (climateFrame.length() == climateFrameLength) {
                climateFrame.substring(32, 40);
                climateFrame.substring(48, 56);
                climateFrame.substring(64, 72);
                climateTempBits = climateFrame.substring(80, 112);
                climateCodeA = climateTempBits.substring(1, 16);
                climateCodeB = climateTempBits.substring(24, 32);
                StringBuilder stringBuilder = new StringBuilder();
                // Builds climateTempValue in the same way parseClimateFrame does.
                stringBuilder.append(Integer.parseInt(climateCodeA, 2));
                stringBuilder.append(".");
                stringBuilder.append(climateCodeB);
                climateTempValue = stringBuilder.toString();

                climateFrame.substring(120, 128);
                climateFrame.substring(152, 160);
                climateFrame.substring(168, 176);
                AppUtils.getPreference(this, "unitt", "0");
            }
        }

        // After delayMillis, 1000 ms, a request frame is sent: command 3, checksum, length 1,
        // value 11. The checksum is 3 + 0 + 1 + 11 = 15, so the bytes are 3, 15, 1, 11.
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                int checksumn = Integer.parseInt(toBinaryPadded(requestCommand), 2);
                int checksumJ = Integer.parseInt(toBinaryPadded(0)) + checksumn;
                int checksumN = Integer.parseInt(toBinaryPadded(requestLength), 2) + checksumJ;
                checksumSum = Integer.parseInt(toBinaryPadded(requestValue), 2) + checksumN;
                responseChecksum = toBinaryPadded(checksumSum);

                // The literal 11 here equals requestValue, so the value sent matches the one
                // counted in the checksum.
                commandBits = toBinaryPadded(requestCommand) + responseChecksum + toBinaryPadded(requestLength) + toBinaryPadded(11);
                pendingBytes = AppUtils.binaryToBytes(commandBits);
                if (pendingBytes != null) {
                    AppUtils.sendBytes(pendingBytes, getApplicationContext());
                }
                recreateConnection();

            }
        };
        handler.postDelayed(run, delayMillis);

    }

    @Override
    public void onResume() {
        super.onResume();
        connectionListener = this;
        recreateConnection();
        settingsBackgroundButton.getBackground().setAlpha(200);
        outTemp = AppUtils.getPreference(this, "outtemp", "0");
        parseOutTemp();
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
            bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
            bluetoothButton.setTag("Connected");
        } else {
            bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
        }

        recreateConnection();
    }

    /**
     * Handles the Bluetooth button. With a link state of 3 it asks whether to disconnect;
     * otherwise it offers to close this screen.
     */
    public class BluetoothSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Animation animBlink;
            if (v.getId() == R.id.bluetooth_settings) {
                animBlink = AnimationUtils.loadAnimation(LoungeLightControlActivity.this, R.anim.slidew);
                v.startAnimation(animBlink);
                TextView tv;
                Window window;
                final Dialog dialog;
                Button no;

                int cempty = BluetoothConnection.getInstance().getState();
                // Setting bluetoothConnected to true here sends the next matching status frame to
                // the disconnect branch of onDataReceived.
                if (cempty == 3) {
                    bluetoothConnected = true;
                    dialog = new Dialog(LoungeLightControlActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.coustomalertdialog);
                    tv = dialog.findViewById(R.id.alertheader);
                    tv.setText("Proceed to Disconnect?");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    window = dialog.getWindow();

                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    Button yes = dialog.findViewById(R.id.ok);
                    no = dialog.findViewById(R.id.cancel);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String currentState = AppState.status;
                            // The frame is 0, checksum, 1, 1, taken from disconnectLength and
                            // disconnectValue, and 0 + 1 + 1 = 2 gives the checksum 00000010. This
                            // handler only sends the frame and dismisses the dialog; it does not
                            // close the screen itself.
                            int checksumJ = Integer.parseInt(toBinaryPadded(0), 2);
                            int checksumn = Integer.parseInt(toBinaryPadded(disconnectLength), 2) + checksumJ;
                            checksumSum = Integer.parseInt(toBinaryPadded(disconnectValue), 2) + checksumn;
                            responseChecksum = toBinaryPadded(checksumSum);
                            commandBits = toBinaryPadded(0) + responseChecksum + toBinaryPadded(disconnectLength) + toBinaryPadded(disconnectValue);

                            sentBytes = AppUtils.binaryToBytes(commandBits);
                            if (sentBytes != null) {
                                AppUtils.sendBytes(sentBytes, getApplicationContext());
                            }
                            recreateConnection();
                            dialog.dismiss();

                        }

                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Without a link in state 3, yes closes this screen with RESULT_OK and no just
                    // dismisses the dialog.
                    dialog = new Dialog(LoungeLightControlActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.coustomalertdialog);
                    tv = dialog.findViewById(R.id.alertheader);
                    tv.setText("Please click the bluetooth button from home page. Redirect to home page?");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    window = dialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    Button yes = dialog.findViewById(R.id.ok);
                    no = dialog.findViewById(R.id.cancel);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                            dialog.dismiss();

                        }

                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        }
    }
}
