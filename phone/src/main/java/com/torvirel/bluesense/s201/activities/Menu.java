/*
 * The main menu screen: it opens the sub-screens and also consumes Bluetooth frames from the
 * vehicle. onCreate and onResume bind this activity as the DataListener of a fresh BluetoothWorker
 * through resetConnection. Each incoming byte array is posted to the UI thread by onDataReceived
 * and turned into a string of bits, 8 characters per byte. That string goes through
 * updateFuelEconomy, updateVehicleStatus and updateMediaStatus, which store matching frames as
 * preferences, and then through handleFrame, which checks the checksum and tracks connect and
 * disconnect. A disconnect and a RESULT_OK from a child screen both end in setResult(RESULT_OK)
 * and finish().
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import lib.vehicle.app.core.listeners.UuidCancelClickListener;
import lib.vehicle.app.core.listeners.UuidOkClickListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.VehicleAlertActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.List;

public class Menu extends Activity implements OnClickListener,BluetoothWorker.DataListener{
    public Button          infoButton;
    public Button          settingsButton;
    public Button          bluetoothButton;
    /**
     * Menu entries whose clicks are routed to onClick of this activity; the bluetooth button has
     * its own listener.
     */
    public LinearLayout    menudocumentWalletLayout,menuPersonalInfoLayout,menuRemindersLayout  ,settingLayout, infoSettingLayout,uuidLayout,disclaimerLayout;
    /**
     * True once handleFrame has accepted a connect frame or the disconnect dialog has been opened;
     * handleFrame picks its connect or disconnect branch from it.
     */
    public boolean connected = false;
    public static final int DEFAULT_INDEX = 0;
    public String usbData, ipodData, auxData, cdData, tunerData, btAudioData;
    public String fuelRaw , fuelIntegerPart,fuelDecimalPart ,averageFuelEconomy;
    /**
     * Lengths in bytes where compared with data.length (fuelFrameLength, volumeByteLength) and in
     * bit characters where compared with the string length, so 32 means a 4-byte frame and 120 a
     * 15-byte frame.
     */
    public int fuelFrameLength = 20;
    public int climateFrameLength = 192;
    /**
     * Both offsets feed the checksum and payload of the disconnect command built in the bluetooth
     * dialog.
     */
    public int keyOffsetA = 0x1;
    public int keyOffsetB = 0x1;
    public int sixFrameLength = 80;
    public int fmByteLength = 24;
    public int fmStringLength = 136;
    public int lampFrameLength = 112;
    /**
     * Shared running sum, written both by the disconnect command builder and by the checksum check
     * in handleFrame.
     */
    public int checksumSum;
    public int thirteenFrameLength = 512;
    public int nineteenFrameLength= 120;
    public int volumeByteLength = 18;
    public int mediaStatusLength = 120;
    public int stationListLength = 504;
    public int frameLength = 32;
    /**
     * Receives frames of the "thirteen" and "six" types together with this activity.
     */
    public PacketParser messageRouter = new PacketParser();
    public BluetoothWorker.DataListener connectionListener;
    /**
     * These three are reused: the disconnect dialog fills them with the outgoing command, and
     * handleFrame overwrites hexPayload and receivedCrc with bytes of each received frame.
     */
    public byte[] commandBytes;
    public BluetoothWorker connectionHelper;
    public String receivedCrc ;
    public String hexPayload;
    /**
     * Loaded from the "uuid" preference; "0" is the default when none is stored, and later checks
     * compare against that marker.
     */
    public String uuid;
    /**
     * Left null when neither branch in onCreate assigns it.
     */
    public String vehicleKey;

    /**
     * @Description: This Method will do, on creation of screen
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        menudocumentWalletLayout= (LinearLayout)findViewById(R.id.menu_documentwallet_linearlayouts);
        menudocumentWalletLayout.setOnClickListener(this);

        settingLayout = (LinearLayout) findViewById(R.id.setting);
        settingLayout.setOnClickListener(this);
        infoSettingLayout = (LinearLayout) findViewById(R.id.infosetting);
        settingsButton = (Button) findViewById(R.id.settings);
        // Alpha 128 out of 255 draws the settings button background at half opacity.
        settingsButton.getBackground().setAlpha(128);
        infoSettingLayout.setOnClickListener(this);

        uuidLayout= (LinearLayout) findViewById(R.id.uuid);
        uuidLayout.setOnClickListener(this);

        disclaimerLayout= (LinearLayout) findViewById(R.id.discliamer);
        disclaimerLayout.setOnClickListener(this);

        // The worker built by resetConnection takes connectionListener as its data listener, so
        // this assignment has to come before the call; otherwise the worker would be given null.
        connectionListener = this;
        resetConnection();

        // Bluetooth clicks go to BluetoothSettingsClickListener, not to onClick, because that path
        // shows a connect-state dialog rather than opening a screen.
        bluetoothButton = (Button) findViewById(R.id.bluetooth_settings);
        bluetoothButton.setOnClickListener(new BluetoothSettingsClickListener());

        connectionListener = this;

        infoButton = (Button) findViewById(R.id.info);
        infoButton.setOnClickListener(this);

        menuPersonalInfoLayout= (LinearLayout)findViewById(R.id.menu_personalinfo_linearlayouts);
        menuPersonalInfoLayout.setOnClickListener(this);

        menuRemindersLayout= (LinearLayout)findViewById(R.id.menu_reminders_linearlayouts);
        menuRemindersLayout.setOnClickListener(this);

        uuid =AppUtils.getPreference(this, "uuid", "0");
        Handler handler = new Handler();
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getApplicationContext(), R.layout.coustomalert, R.id.text1, (List<CharSequence>) null);
        // Stored vehicle configuration, with "0" as the default when none is saved.
        String vehicle = AppUtils.getPreference(this, "vehicleconfiguration", "0");
        try {

            // When the configuration matches the "two" string resource, the key is a fixed prefix,
            // a newline and the UUID. Any other configuration gives just the UUID. With no
            // configuration, the UUID is used only if one is stored.
            if(vehicle != "0") {
                if (vehicle.equalsIgnoreCase(getString(R.string.two))) {
                    vehicleKey = "5443433839787800\n" + uuid;
                } else {
                    vehicleKey = uuid;
                }
            }else {
                if (uuid != "0") {
                    vehicleKey = uuid;
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        // The map_upid view becomes visible only for non-base variants; otherwise it keeps its
        // layout visibility.
        if(!AppState.isBaseVariant()) {
            findViewById(R.id.map_upid).setVisibility(View.VISIBLE);
        }

    }

    /**
     * @Description: This Method will do, if onBackPressed occured
     */

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED keeps a caller that closes on RESULT_OK, as onActivityResult here does,
        // from finishing too.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    /**
     * @Description  : This Method will do, On Click of View
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent i;
        // Every click is reported to AppUtils.onUserAction before it is dispatched.
        AppUtils.onUserAction();

        // Cases that return launch or show their target themselves. Only infosetting and
        // discliamer break to the shared startActivity at the end, which starts the screen without
        // asking for a result.
        switch (v.getId()) {
            case R.id.info:
                AppUtils.showInfo(this);
                return;
            case R.id.uuid:
                final Dialog uuidalertDialog = new Dialog(this);
                uuidalertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                uuidalertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                uuidalertDialog.setContentView(R.layout.uuidalertdialog);
                Window window = uuidalertDialog.getWindow();
                window.setLayout(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                Button btnSubmitSj = (Button) uuidalertDialog.findViewById(R.id.ok);
                TextView textuuid = (TextView) uuidalertDialog.findViewById(R.id.uuid);
                Button cancel = (Button) uuidalertDialog.findViewById(R.id.cancel);
                // With no stored UUID, cancel is disabled and dimmed, so only OK can be pressed.
                // With a UUID, it is shown in upper case.
                if (uuid != "0") {
                    cancel.setEnabled(true);
                    cancel.setTextColor(Color.parseColor("#32cadb"));
                    cancel.getBackground().setAlpha(220);
                    textuuid.setText(uuid.toUpperCase());
                } else {
                    cancel.setEnabled(false);
                    cancel.setTextColor(Color.parseColor("#80FFFFFF"));
                    cancel.getBackground().setAlpha(128);
                }
                // Both listeners get this activity and the dialog, so they can act on the entered
                // UUID and close the dialog.
                btnSubmitSj.setOnClickListener(  new UuidOkClickListener( this, uuidalertDialog ));
                cancel.setOnClickListener(  new UuidCancelClickListener( this, uuidalertDialog ));

                uuidalertDialog.show();
                return;
            case R.id.setting:
                i = new Intent(this, VehicleAlertActivity.class);
                // Request codes 2 and 111 do not matter on return: onActivityResult checks only
                // the result code.
                this.startActivityForResult(i, 2);
                return;
            case R.id.infosetting:
                i = new Intent(this, Info.class);
                break;
            case R.id.discliamer:
                i = new Intent(this, Disclaimer.class);
                break;
            case R.id.menu_documentwallet_linearlayouts:
                i = new Intent(this, DocumentWallet.class);
                startActivityForResult(i,2);
                return;
            case R.id.menu_reminders_linearlayouts:
                i = new Intent(this, Reminder.class);
                startActivityForResult(i,111);
                return;
            case R.id.menu_personalinfo_linearlayouts:
                i = new Intent(this, PersonalInfo.class);
                startActivityForResult(i,111);
                return;
            default:
                return;
        }
        startActivity(i);
    }
    /**
     * @Description: This Method will do, show the disconnect or redirect dialog when bluetooth Settings is cliked
     */
    public class BluetoothSettingsClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bluetooth_settings) {
                // The slide animation runs on the button before either dialog appears.
                Animation startAnimation = AnimationUtils.loadAnimation(Menu.this, R.anim.slidew);
                v.startAnimation(startAnimation);
                final Dialog confirmDialog;
                if (AppUtils.isConnected()) {
                    // The flag is set as soon as a live link is seen, so that handleFrame takes
                    // its disconnect branch for later frames.
                    connected = true;
                    confirmDialog = new Dialog(Menu.this);
                    confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = DialogViewHelper.styleDialogTitle((TextView) DialogViewHelper.inflateDialogView(0, confirmDialog.getWindow(),
                            confirmDialog, R.layout.coustomalertdialog, R.id.alertheader),
                            "Proceed to Disconnect?", 2, 19.0F, confirmDialog);
                    window.setLayout(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    Button btnSubmitSj = (Button) confirmDialog.findViewById(R.id.ok);
                    Button cancel = (Button) confirmDialog
                            .findViewById(R.id.cancel);
                    btnSubmitSj.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            String s= AppState.status;

                            // The checksum starts from zero and takes both key offsets through
                            // DialogViewHelper.addParsedBinary. The final sum goes to checksumSum
                            // and its bit string to receivedCrc.
                            int checksum = Integer.parseInt(AppUtils.toBinaryString(0),2);
                            checksum = DialogViewHelper.addParsedBinary(keyOffsetA, 2, checksum);
                            checksumSum = DialogViewHelper.addParsedBinary(keyOffsetB, 2, checksum);
                            receivedCrc = AppUtils.toBinaryString(checksumSum);

                            // The command bit string is a zero byte, then the checksum, then
                            // keyOffsetA, with keyOffsetB appended by the helper. It is converted
                            // to bytes and sent only when the conversion returns non-null.
                            hexPayload = DialogViewHelper.appendBinary(keyOffsetB, new StringBuilder()
                                    .append(AppUtils.toBinaryString(0)).append(receivedCrc)
                                    .append(AppUtils.toBinaryString(keyOffsetA)));
                            commandBytes = AppUtils.binaryToBytes(hexPayload);
                            if (commandBytes != null) {
                                AppUtils.sendBytes(commandBytes, getApplicationContext());
                            }
                            // After sending, the worker is rebuilt on the current socket and the
                            // dialog closes.
                            resetConnection();
                            confirmDialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                } else {
                    confirmDialog = new Dialog(Menu.this);
                    confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Window window = DialogViewHelper.styleDialogTitle((TextView) DialogViewHelper.inflateDialogView(0, confirmDialog.getWindow(),
                            confirmDialog, R.layout.coustomalertdialog, R.id.alertheader),
                            "Please click the bluetooth button from home page. Redirect to home page?", 2, 17.0F,
                            confirmDialog);
                    window.setLayout(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    Button btnSubmitSj = (Button) confirmDialog.findViewById(R.id.ok);
                    Button cancel = (Button) confirmDialog
                            .findViewById(R.id.cancel);
                    btnSubmitSj.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Marking a disconnect as pending and returning RESULT_OK lets the
                            // calling screen act on it once this one finishes.
                            AppState.setDisconnectPending(true);
                            setResult(RESULT_OK);
                            Menu.this.finish();
                            confirmDialog.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        }
    }

    /**
     * @Description: This Method will do, recreating the bluetooth worker on bluetooth connection
     */
    public final void resetConnection() {
        // Both branches leave connectionHelper as a new BluetoothWorker on the static
        // BluetoothConnection.socket, listening through connectionListener; any previous worker
        // reference is replaced.
        if (connectionHelper == null) {
            connectionHelper = new BluetoothWorker(BluetoothConnection.socket,connectionListener,this);
        } else {
            connectionHelper = null;
            connectionHelper = new BluetoothWorker(BluetoothConnection.socket,connectionListener,this);
        }
    }

    /**
     * @Description: This Method will do, Update fuel economy based on byte array
     * @param hexString
     * @param data
     */

    public final void updateFuelEconomy(String hexString, byte[] data){
        // Only a 20-byte frame whose first byte matches the "ten" resource counts as a fuel frame.
        // Because of the && order, the substring is not taken for other lengths.
        if (data.length == fuelFrameLength && hexString.substring(0, 8).equalsIgnoreCase(
                getResources().getString(R.string.ten))) {
            // Bits 32 to 56 are bytes 4 to 6. Byte 4 is the integer part, byte 6 is the decimal
            // part, and byte 5 is skipped.
            fuelRaw = hexString.substring(32, 56);
            fuelIntegerPart= fuelRaw.substring(0, 8);
            fuelDecimalPart = fuelRaw.substring(16, 24);

            // The two converted values are joined with a dot, so values 12 and 5 give "12.5".
            averageFuelEconomy = ConnectivityUtils.binaryToInt(fuelIntegerPart) + "." + ConnectivityUtils.binaryToInt(fuelDecimalPart);
            // Bits 64 to 80, bytes 8 and 9, are stored as one value under "iDecimalDTE". The whole
            // frame is also kept under "fuel".
            AppUtils.savePreference("iDecimalDTE", String.valueOf(ConnectivityUtils.binaryToInt(hexString.substring(64, 80))));
            AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);
            AppUtils.savePreference("fuel", hexString);
        }

        // A 4-byte frame of type "seven" sets Accessmode from byte 3: "two" gives "1" and "one"
        // gives "0". Any other value leaves the stored mode unchanged.
        if (hexString.length() == 32 && hexString.substring(0, 8).equalsIgnoreCase(
                getResources().getString(R.string.seven)) && hexString.substring(24, 32).equalsIgnoreCase(
                getResources().getString(R.string.two))) {
            AppUtils.savePreference("Accessmode", "1");
        }
        if (hexString.length() == 32 && hexString.substring(0, 8).equalsIgnoreCase(
                getResources().getString(R.string.seven)) && hexString.substring(24, 32).equalsIgnoreCase(
                getResources().getString(R.string.one))) {
            AppUtils.savePreference("Accessmode", "0");
        }
    }

    /**
     * @Description: This Method will do, Update media status based on byte array
     * @param hexString
     * @param data
     */

    public final void updateMediaStatus(String hexString, byte[] data) {
        // An 18-byte frame is converted again from the raw bytes and stored as the volume status.
        if (data.length == volumeByteLength) {
            hexString = AppUtils.bytesToBinary(data);
            AppUtils.savePreference("secondplayvolumestatusmedia", hexString);
        }

        // A 120-character (15-byte) frame is stored as the first media status and a 504-character
        // (63-byte) frame as the station list, whatever their type byte.
        if (hexString.length() == mediaStatusLength) {
            AppUtils.savePreference("firststatusmedia", hexString);
        }
        if(hexString.length() == stationListLength){
            AppUtils.savePreference("ststionlist",hexString);
        }

        // The type check runs for every frame, so a string shorter than 8 characters would throw;
        // onDataReceived catches that.
        if(hexString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))){
            // A "nineteen" frame is also 120 characters, so it was already saved as
            // firststatusmedia above and is saved again at the end. Its sources sit in every other
            // byte from byte 4: iPod 4, USB 6, AUX 8, BT audio 10, tuner 12, CD 14.
            if (hexString.length() == nineteenFrameLength) {
                ipodData = hexString.substring(32, 40);
                AppUtils.savePreference("IpodData", ipodData);
                usbData = hexString.substring(48, 56);
                AppUtils.savePreference("UsbData", usbData);
                auxData = hexString.substring(64, 72);
                AppUtils.savePreference("AuxData", auxData);
                btAudioData = hexString.substring(80, 88);
                AppUtils.savePreference("btAudioData", btAudioData);
                tunerData = hexString.substring(96, 104);
                AppUtils.savePreference("TunerData", tunerData);
                cdData = hexString.substring(112, 120);
                AppUtils.savePreference("CdData", cdData);
                AppUtils.savePreference("firststatusmedia", hexString);
            }

        }
    }

    /**
     * @Description: This Method will do, Update vehicle status based on byte array
     * @param hexString
     * @param data
     */

    public final void updateVehicleStatus(String hexString, byte[] data) {
        // Lamp frames are 14 bytes and climate frames 24 bytes. Each is matched by length alone
        // and stored whole.
        if (hexString.length() == lampFrameLength) {
            AppUtils.savePreference("lamp", hexString);
        }
        if (hexString.length() == climateFrameLength) {
            AppUtils.savePreference("climate", hexString);
        }

        // 136 characters of the binary string match.
        if (hexString.length() == fmStringLength) {
            AppUtils.savePreference("fmfreq", hexString);
        }

        // Only a 64-byte "thirteen" frame or a 10-byte "six" frame is passed to messageRouter for
        // parsing; the same type with another length is ignored.
        if (hexString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.thirteen))) {
            if (hexString.length() == thirteenFrameLength) {
                 messageRouter.parse(hexString,this);
            }
        }

        if (hexString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.six))) {
            if (hexString.length() == sixFrameLength) {
                messageRouter.parse(hexString,this);
            }
        }
    }

    /**
     * @Description: This Method will do, handle frame on received bytes, verify its checksum and update the connection status.
     * @param bytearray
     * @param hexString
     */
            public final void handleFrame (String[] bytearray,String hexString){

            // A 4-byte frame with "four" in byte 0 and byte 3 is a disconnect from the vehicle.
            // The state goes to -1, the link is closed if still connected, a toast is shown either
            // way, and the screen returns RESULT_OK and finishes.
            if (hexString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four)) &&
                    hexString.substring(24,32).equalsIgnoreCase(getResources().getString(R.string.four))&&hexString.length() ==frameLength) {
                BluetoothConnection.connectionState = -1;
                if(AppUtils.isConnected()) {
                    BluetoothConnection.getInstance().disconnect();
                    ToastHelper.show(this, this.getString(R.string.disconnestedscorpio));
                }else{
                    ToastHelper.show(this, this.getString(R.string.disconnestedscorpio));
                    BluetoothConnection.connectionState = -1;
                }
                bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
                AppState.setDisconnectPending(true);
                setResult(RESULT_OK);
                // finish() does not end this method, so the checksum step below still runs for
                // this same frame.
                finish();
                AppState.connected = false;
            }
            // Byte 0 is kept as the payload start and byte 1 as the received checksum. A one-byte
            // frame throws here, and onDataReceived catches it.
            hexPayload = bytearray[0];
            receivedCrc = bytearray[1];

            checksumSum = 0;

            // The loop adds every byte from index 2 on, each parsed in base 2. Its step calls
            // DialogViewHelper.logAndAdd, which logs the running sum and returns the next index.
            for (int i = 2; i < bytearray.length; i = DialogViewHelper.logAndAdd(DialogViewHelper.newBuilder("Result Value:::::"),
                    checksumSum, "Vehicle IVI::::", i, 1)) {
                DialogViewHelper.logValue(DialogViewHelper.newBuilder("Result Firest Value:::::"), checksumSum, "Vehicle IVI::::");
                int value1 = checksumSum;
                checksumSum = Integer.parseInt(bytearray[i], 2) + value1;
            }

            // Byte 0 is added last, so only byte 1, the checksum itself, is left out. For bytes
            // 00000010, crc, 00000001, 00000000 the sum is 2+1+0 = 3.
            checksumSum = Integer.parseInt(hexPayload, 2) + checksumSum;
            String checksumString = AppUtils.toBinaryString(checksumSum);

            StringBuilder lengthLog = DialogViewHelper.newBuilder("REceived CRC length::::::");
            // When the length value returned by logLength is over 8, the calculated string is cut
            // to its last 8 characters. For example, 100101100 becomes 00101100, so only the low
            // byte is compared.
            if(DialogViewHelper.logLength(receivedCrc, lengthLog, "Vehicle IVI::::", checksumString)>8){
                checksumString =checksumString.substring((checksumString.length()-8),checksumString.length());
                DialogViewHelper.logPair(DialogViewHelper.newBuilder("REceived CRC String::::::"), receivedCrc,
                        "Calculated CRC String::", checksumString, "Vehicle IVI::::");
            }
            // Connection state changes only for frames whose checksum matches; all frames were
            // already stored by the update methods.
            if(receivedCrc.equalsIgnoreCase(checksumString)){
                // While not connected, a 4-byte "two" frame with "one" in byte 2 and "zero" in
                // byte 3 marks the link as connected and switches the icon and tag.
                if (!connected  && hexString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two))&&hexString.length() ==frameLength&&hexString.substring(24,32).equals(getResources().getString(R.string.zero))) {
                    if(hexString.substring(16, 24).equals(getResources().getString(R.string.one))) {
                        bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
                        bluetoothButton.setTag("Connected");
                        connected = true;
                    }
                }else if(connected&&hexString.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two))&&hexString.length() ==frameLength) {
                        // While connected, a 4-byte "two" frame with "one" in byte 2 and "two" or
                        // "zero" in byte 3 is a disconnect. The tag, toast and state -1 are always
                        // applied. Closing the link, resetting the icon and flag and finishing
                        // happen only if AppUtils still reports a connection.
                        if(hexString.substring(24,32).equals(getResources().getString(R.string.two))||(hexString.substring(24,32).equals(getResources().getString(R.string.zero)))) {
                            if (hexString.substring(16, 24).equals(getResources().getString(R.string.one))) {
                                bluetoothButton.setTag("Not Connected");
                                ToastHelper.show(this, this.getString(R.string.disconnestedscorpio));
                                BluetoothConnection.connectionState=-1;
                                if(AppUtils.isConnected()) {
                                    BluetoothConnection.getInstance().disconnect();
                                    bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
                                    connected = false;
                                    AppState.setDisconnectPending(true);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }
                }
            }
        }
        /**
         * @Description: This Method will do, Receive data and update UI.UI thread
         */

    @Override
    public void onDataReceived(byte[] data) {
            // The worker's callback is moved onto the UI thread, because the handlers below change
            // views and call finish().
            Menu.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty array is ignored, and the button stays as it was.
                        if (data.length > 0) {
                            bluetoothButton.setClickable(true);
                            String s= AppUtils.bytesToBinary(data);
                            int j = 0;
                            // Each 8-character slice becomes one element, so element k holds byte
                            // k. A bit string whose length is not a multiple of 8 throws in
                            // substring and is caught below.
                            String[] bytearray = new String[s.length() / 8];
                            for (int i = 0; i < s.length(); i += 8) {
                                bytearray[j] = s.substring(i, i + 8);
                                j++;
                            }

                            // All three update methods see every frame and store what matches.
                            // handleFrame runs last, after those stores, and may call finish().
                            updateFuelEconomy(s, data);
                            updateVehicleStatus(s, data);
                            updateMediaStatus(s, data);
                            handleFrame(bytearray,s);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * @Description: This Method will do, close this screen as well when a child screen returned RESULT_OK
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child that returns RESULT_OK, whatever its request code, makes this screen return
        // RESULT_OK and close too, passing the result up the chain.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * @Description: This Method will do, rebind the data listener and refresh the bluetooth button
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The listener is rebound and the worker rebuilt when the screen comes back. The
            // connected icon is shown only when AppUtils and AppState both report a connection.
            connectionListener = this;
            resetConnection();
            if (AppUtils.isConnected() && AppState.connected) {
                bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
                bluetoothButton.setTag("Connected");
            }else {
                bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
            }

            resetConnection();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
