/*
 * Keeps a Bluetooth link to the connected unit running in the background. Bluetooth ACL connect
 * and disconnect broadcasts are forwarded to HomeActivity while it is active. Otherwise they
 * trigger a delayed connection check, which runs through DelayedConnectionCheck and
 * ConnectionRetryTask on delayHandler, or a framed request followed by a disconnect. Replies
 * arrive in onDataReceived through the BluetoothWorker that createConnection builds with this
 * service as listener. Four-byte acknowledgments switch the connected flags, and longer data
 * frames are saved as preferences. Separately, activeStatusPoller rotates through four two-digit
 * status codes once a minute and broadcasts each as JSON.
 */
package com.torvirel.bluesense.s201.greendriveservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.BluetoothWorker.DataListener;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.Arrays;

import org.json.JSONObject;

/**
 *  service to support the app data exchange
 */
public class GreenDriveService extends Service implements BluetoothWorker.DataListener {

    /**
     * Created in onCreate, or in scheduleConnectionCheck if still null. ConnectionRetryTask posts
     * and removes retryRunnable on it.
     */
    public Handler delayHandler;
    public BluetoothWorker connection;
    public DataListener dataListener;
    /**
     * The pending ConnectionRetryTask, set by DelayedConnectionCheck and removed once a connection
     * acknowledgment arrives.
     */
    public Runnable retryRunnable;
    public byte[] encodedPayload;
    /**
     * framedPayload is the last frame as a binary string, encodedPayload its bytes, and
     * bluetoothAction the last ACL action received.
     */
    public String framedPayload, statusCode,bluetoothAction;
    /**
     * retryDelay is in milliseconds, so 10000 waits ten seconds both before the first check and
     * between retries. bitWidth and statusIndex are the values placed in the outgoing frame.
     */
    public int retryDelay = 10000, statusIndex = 1, bitWidth = 1;
    /**
     * A single intent is reused for every broadcast, so each send replaces its "msg" extra.
     */
    public Intent statusIntent = new Intent("com.torvirel.greendrive.action.ACTION_ACTIVI_STATUS"); //To broadcast the active status
    /**
     * Position in the four-step status cycle, kept in the prefActiveStatusLevel preference between
     * runs.
     */
    public int activeStatusLevel = 1;
    public boolean connected;
    public Handler pollHandler = new Handler();

    public static Handler resetHandler = new Handler();

    /**
     * If the trip reset did not execute, the saved reset driver name is cleared.
     */
    public static Runnable resetTripRunnable = new Runnable() {
        @Override
        public void run() {
            resetHandler.removeCallbacks(resetTripRunnable);
            Context context = AppController.getAppContext();
            if (AppController.getGreenDriveBoolean("prefTripResetExecuted")) {
                String message = context.getString(R.string.notification_trip_reset_completed);
            } else {
                String message = context.getString(R.string.notification_trip_reset_failed);
                AppController.saveGreenDriveString("prefResetDriverName", "");
            }
        }
    };

    /**
     * Listens to the broadcasts related to Bluetooth connectivity
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is saved before dispatch, so prefBluetoothState always holds the latest
            // ACL action seen.
            bluetoothAction = intent.getAction();
            AppController.saveGreenDriveString("prefBluetoothState", bluetoothAction);
            service_receiver(context, intent);
        }
    };

    /**
     * While the home screen is active, the action is handed to HomeActivity as the "state" extra
     * and nothing else happens here. Otherwise the two registered ACL actions are handled
     * directly.
     */
    private void service_receiver(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppState.isHomeActive) {
            Intent in = new Intent(
                    "serviceUpdateReceivedAction");
            in.setClass(GreenDriveService.this,
                    HomeActivity.class);
            in.putExtra("state", action);
            context.sendBroadcast(in);
        } else {
            switch (action) {
                case "android.bluetooth.device.action.ACL_CONNECTED":
                    connected = false;
                    scheduleConnectionCheck(context);
                    break;


                // Before the frame is sent, the stored "tiretronics" data is reset to "0", so an
                // older data frame does not outlive the link.
                case "android.bluetooth.device.action.ACL_DISCONNECTED":
                    connected = true;

                    AppUtils.savePreference("tiretronics", "0");

                    createConnection(context);
                    if (AppUtils.isConnected()) {
                        // The frame is four bytes: zero, status code, bitWidth, statusIndex.
                        // valueHex is parsed in base 2, so value equals status. If toBinaryByte(n) gives n in eight binary digits, bitWidth 1
                        // and statusIndex 1 give status 1, statusCode "00000010" and the frame
                        // 00000000 00000010 00000001 00000001.
                        int previousValue = 0 + Integer.parseInt(AppUtils.toBinaryString(0),2);
                        int status = Integer.parseInt(AppUtils.toBinaryString(bitWidth),2) + previousValue;
                        String valueHex = Integer.toBinaryString(status + Integer.parseInt(AppUtils.toBinaryString(0),2));
                        int value = Integer.parseInt(valueHex, 2);
                        String binaryValue = AppUtils.toBinaryString(Integer.parseInt(AppUtils.toBinaryString(statusIndex),2) + value);
                        statusCode = binaryValue;
                        framedPayload = AppUtils.toBinaryString(0) + statusCode + AppUtils.toBinaryString(bitWidth) + AppUtils.toBinaryString(statusIndex);
                        encodedPayload = AppUtils.binaryToBytes(framedPayload);
                        sendRequest(context, encodedPayload);
                        // After the request is written, the worker is rebuilt on the current
                        // socket and then the link is closed.
                        createConnection(context);
                        BluetoothConnection.getInstance().disconnect();
                    }

                    break;
            }
        }
    }

    /**
     * dataListener is assigned before createConnection, because the BluetoothWorker takes the
     * listener at construction; reversing the order would give it null. The receiver is registered
     * last, after delayHandler exists, since ACL events can schedule work on it.
     */
    @Override
    public void onCreate() {
        // Started through startForegroundService from Android O on, so it has to call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(4376, ConnectivityUtils.notificationBuilder(this, getString(R.string.app_name)).build());
        }
        dataListener = this;
        createConnection(GreenDriveService.this);
        delayHandler = new Handler();

        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        myFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");


        registerReceiver(bluetoothReceiver, myFilter);
    }

    /**
     * Pre-increments, so level 2 becomes 3 and 3 is returned.
     */
    public int advanceActiveStatus() {
        return ++activeStatusLevel;
    }

    /**
     * Both branches build a new worker on whatever socket BluetoothConnection currently holds, so
     * each call replaces the previous worker.
     */
    public final void createConnection(Context context) {
        if (connection == null) {
            connection = new BluetoothWorker(BluetoothConnection.socket, dataListener, context);
        } else {
            connection = new BluetoothWorker(BluetoothConnection.socket, dataListener, context);
        }
    }

    /**
     * When the "Polling" preference equals "00000001", the user gets a busy toast and nothing is
     * written. Otherwise the bytes are written only while connected; if not, they are dropped
     * without notice.
     */
    public final void sendRequest(Context context, byte[] sendValue) {
        Log.i("Service Activity:::::", "Sending Request:::" + Arrays.toString(sendValue));

        if ("00000001".equalsIgnoreCase(AppUtils.getPreference(context, "Polling", "0"))) {
            ToastHelper.show(context, getString(R.string.ivibusy));
        } else if(AppUtils.isConnected()) {
            BluetoothConnection.getInstance().write(sendValue);
        }
    }

    /**
     * Broadcasts "00", "01", "11" and "10" for levels 1 to 4 and advances the level. Level 4 wraps
     * back to 1. For example, a stored 3 sends "11" and saves 4, and the next minute sends "10"
     * and saves 1. A stored level outside 1 to 4 broadcasts nothing and is saved back unchanged.
     * Each run reposts itself after 60000 ms.
     */
    public Runnable activeStatusPoller = new Runnable() {
        @Override
        public void run() {

            activeStatusLevel = AppController.getGreenDriveInt("prefActiveStatusLevel");

            switch (activeStatusLevel) {
                case 1:
                    broadcastActiveStatus("00");
                    advanceActiveStatus();
                    break;

                case 2:
                    broadcastActiveStatus("01");
                    advanceActiveStatus();
                    break;

                case 3:
                    broadcastActiveStatus("11");
                    advanceActiveStatus();
                    break;

                case 4:
                    broadcastActiveStatus("10");
                    activeStatusLevel = 1;
                    break;

                default:
                    break;
            }
            AppController.saveGreenDriveInt("prefActiveStatusLevel", activeStatusLevel);
            pollHandler.postDelayed(this, 1 * 60 * 1000);

        }
    };

    /**
     * Broadcasts the given active status.
     */
    private void broadcastActiveStatus(String status) {
        // The header fields and the payload_identifier are fixed, and only active_status varies.
        // The JSON text travels as the "msg" extra. Any exception while building it is logged and
        // no broadcast is sent.
        try {

            JSONObject jsonObj = new JSONObject();
            JSONObject jsonDataObj = new JSONObject();
            jsonObj.put("message_number", "0x00");
            jsonObj.put("type", "0x11");
            jsonObj.put("featureID", "0x06");
            jsonObj.put("functionID", "0x01");
            jsonObj.put("length", "0x02");
            jsonDataObj.put("active_status", status);
            jsonDataObj.put("payload_identifier", "0000");
            jsonObj.put("data", jsonDataObj);
            statusIntent.putExtra("msg", jsonObj.toString());
            sendBroadcast(statusIntent);

        } catch (Exception e) {
            Log.e("GreenDriveService", e.getMessage(), e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On first launch, defaults are seeded and every previous-trip metric is set to -1, with an
     * empty previous trip duration. The flag prefIsFirstTimeLaunched is then set, so this block
     * runs once per install. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (!AppController.getGreenDriveBoolean("prefIsFirstTimeLaunched")) {
            AppController.saveGreenDriveInt("prefActiveStatusLevel", 1);
            AppController.saveGreenDriveBoolean("prefAutoSync", true);
            AppController.saveGreenDriveBoolean("prefServerUpdate", true);
            AppController.saveGreenDriveBoolean("prefLocationTracking", true);
            AppController.saveGreenDriveBoolean("prefIsFirstTimeLaunched", true);
            AppController.saveGreenDriveInt("prefDataPreviousDistanceCovered", -1);
            AppController.saveGreenDriveInt("prefDataPreviousTripScore", -1);
            AppController.saveGreenDriveInt("prefDataPreviousFuelEconomy", -1);
            AppController.saveGreenDriveInt("prefDataPreviousMaxSpeed", -1);
            AppController.saveGreenDriveInt("prefDataPreviousAvgSpeed", -1);
            AppController.saveGreenDriveInt("prefDataPreviousAggressiveAcceleration", -1);
            AppController.saveGreenDriveInt("prefDataPreviousAggressiveBraking", -1);
            AppController.saveGreenDriveInt("prefDataPreviousUnwantedIdling", -1);
            AppController.saveGreenDriveInt("prefDataPreviousClutchOverride", -1);
            AppController.saveGreenDriveInt("prefDataPreviousGearRpmMismatch", -1);
            AppController.saveGreenDriveInt("prefDataPreviousOverSpeeding", -1);
            AppController.saveGreenDriveInt("prefDataPreviousIdlingDuration", -1);
            AppController.saveGreenDriveString("prefDataPreviousTripDuration", "");
        }

        if(AppUtils.isConnected() && !AppController.getGreenDriveBoolean("prefServerUpdate") ) {
            Intent i = new Intent("com.torvirel.greendrive.SettingActivity");
        }
        // Any connection state other than 3 schedules a delayed connection check.
        if(BluetoothConnection.getInstance().getState()
                != 3) {
            scheduleConnectionCheck(AppController.getAppContext());
        }
        if (AppController.getGreenDriveBoolean("prefAutoSync")) {
            // Pending callbacks are removed first, so repeated start commands never leave two
            // poller chains running.
            pollHandler.removeCallbacks(activeStatusPoller);
            pollHandler.post(activeStatusPoller);
        }
        return START_STICKY;
    }

    /**
     * Schedules a delayed connection check
     */

    public void scheduleConnectionCheck(Context context) {
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        new Handler().postDelayed(new DelayedConnectionCheck(GreenDriveService.this, context), retryDelay);
    }

    /**
     * Unregisters the receiver that onCreate registered and stops the minute poller, so no status
     * broadcasts continue after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        pollHandler.removeCallbacks(activeStatusPoller);

        stopSelf();
    }

    /**
     * Stops the poller when the app's task is removed and records prefAvoidInitialNotification.
     */
    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        pollHandler.removeCallbacks(activeStatusPoller);
        AppController.saveGreenDriveBoolean("prefAvoidInitialNotification", true);
    }

    /**
     * Frames are matched by the length of their bit string and by eight-digit fields compared with
     * string resources. A 256-digit frame sets ecallStatus. An ackLength frame whose first field
     * matches "two" and third field matches "one" is a connection acknowledgment when the fourth
     * field is "zero" and the link is not yet marked connected. When already connected, the same
     * frame with "two" or "zero" in the fourth field is a disconnection. A dataLength frame is
     * stored whole under "tiretronics".
     */
    @Override
    public void onDataReceived(byte[] data) {
        String string = AppUtils.bytesToBinary(data);

        if (string.length() == 256) {
            AppController.saveGreenDriveBoolean("ecallStatus", true);
        } 
        //connection
        if (!connected &&
                string.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) &&
                string.length() == ackLength &&
                string.substring(16, 24).equals(getResources().getString(R.string.one)) &&
                string.substring(24, 32).equals(getResources().getString(R.string.zero))) {

            // Cancels the retry loop, because the unit has confirmed the connection.
            delayHandler.removeCallbacks(retryRunnable);
            connected = true;
            AppState.connected = true;
            AppController.saveGreenDriveBoolean("ConnectionStatus", true);
            HomeActivity.connectionFlag = 1;

        }//disconnection
        else if (connected &&
                string.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) &&
                string.length() == ackLength &&
                string.substring(16, 24).equals(getResources().getString(R.string.one)) &&
                (string.substring(24, 32).equals(getResources().getString(R.string.two)) ||
                        string.substring(24, 32).equals(getResources().getString(R.string.zero)))) {
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            }
            connected = false;
            HomeActivity.connectionFlag = 0;
            AppState.connected = false;
            AppController.saveGreenDriveBoolean("ConnectionStatus", false);
  
        } else if (string.length() == dataLength) {
            AppController.getAppContext();
            AppUtils.savePreference("tiretronics", string);

        }
    }

    /**
     * Both lengths count binary digits of the received string, not bytes.
     */
    public int ackLength = 32;
    public int dataLength = 424;
}
