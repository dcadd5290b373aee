/*
 * Runs the phone's home screen for a vehicle reached over a Bluetooth link. Packets arrive through
 * the BluetoothWorker.DataListener callback, are turned into strings of binary digits, matched by
 * length and leading byte, and mostly written to preferences. updateDashboard then redraws the
 * dashboard from those preferences, never from the packet itself, and mirrors audio and fuel
 * values to the wear side through AppController.postData. Taps and long presses either open other
 * screens or build command bytes that sendRequest or AppUtils.sendBytes write to the link, often
 * followed by initDataWorker so the reply is read. Link state is spread over the static
 * vehicleLinked and connectionFlag, AppState.connected and BluetoothConnection.connectionState,
 * and each path updates only its own subset of them.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.CommandCodes;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.SongNameDecoder;
import com.torvirel.bluesense.s201.utils.SwipeTouchListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.connect.activity.GcmUpdateCallback;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.connect.rest.ApiClient;
import com.torvirel.bluesense.s201.utils.GpsTracker;
import com.torvirel.bluesense.s201.greendriveapp.ServiceUtils;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.PermissionHelper;
import com.torvirel.bluesense.s201.utils.PacketParser;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.ConnectActivity;
import com.torvirel.bluesense.s201.connect.activity.LoginActivity;
import com.torvirel.bluesense.s201.connect.activity.VehicleAlertActivity;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.location.LocationUpdatesService;
import com.torvirel.bluesense.s201.connect.model.GeoFence;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendriveservice.GreenDriveService;
import common.network.ConnectivityMonitor;
import common.network.LoadingListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen: shows the vehicle dashboard, routes menu and grid taps, and decodes every vehicle
 * response in onDataReceived. Much of the connection state is held in statics here and in
 * AppState, BluetoothConnection and AppController, so it outlives any one instance of this
 * activity.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, BluetoothWorker.DataListener, OnCompleteListener<Void>, LoadingListener {
    /**
     * The per-source 8-digit groups from the 120-digit media source packet live in this field and
     * the five like it further down. onDataReceived sets each one in the same statement that saves
     * its preference key, so the static value and the stored value always match after that packet.
     */
    public static String tunerData;
    public static String cdData;
    /**
     * Static, so it outlives the activity. It is set when the vehicle confirms the link in
     * onDataReceived, and cleared on a vehicle-side disconnect, on exit, and when a
     * bt_connect_symbol tap starts a new attempt.
     */
    public static boolean vehicleLinked;
    /**
     * This is the only adapter this class calls enable() on, when the user confirms the enable
     * dialog. All other adapter checks here read BluetoothConnection.btAdapter instead.
     */
    public static BluetoothAdapter bluetoothAdapter;
    /**
     * 1 after the link is confirmed, 0 after a vehicle-side disconnect while the controller state
     * is 3.
     */
    public static int connectionFlag;
    public static ArrayList<String> stringList;
    /**
     * This is the listener each new BluetoothWorker receives. onCreate and onResume both point it
     * at the current instance, so a recreated activity takes over packet delivery from the next
     * initDataWorker call on.
     */
    public static BluetoothWorker.DataListener dataListener;
    /**
     * Built once in onCreate through AppController.createDialog from the dialog_e_call layout and
     * the measured screen width.
     */
    public static Dialog eCallDialog;
    public static HomeActivity instance;
    /**
     * Created in onCreate and handed to AppController.toggleEcallDialog on every SOS icon tap.
     */
    public static ALog aLog;
    /**
     * Holds the latest packet as 8 binary digits per byte. onDataReceived reassigns it several
     * times while matching, always from the same data bytes, so every branch for one packet sees
     * the same string.
     */
    public static String responseBinary;
    /**
     * These four fields hold text, not numbers. fuelEconomyInteger is digits 32..40 of the fuel
     * packet and fuelEconomyDecimal is digits 48..56. averageFuelEconomy joins their base-2 values
     * with a dot.
     */
    public static String fuelEconomyInteger;
    /**
     * Holds the 8-digit configuration group from the 536-digit identity packet, or "0" when none
     * has been stored. onCreate and that packet both reload it from the "vehicleconfiguration"
     * preference, and openVehicleInformation reads it.
     */
    public static String vehicleConfiguration;
    public static String averageFuelEconomy;
    public static String fuelEconomyDecimal;
    /**
     * Digits 32..56 of the fuel packet. The integer and decimal parts are cut from its first and
     * last 8 digits.
     */
    public static String fuelData;
    public static String ipodData;
    public static String usbData;
    public static String auxData;
    public static String btAudioData;
    public RelativeLayout exploreMahindraList;
    public RelativeLayout afeLayout;
    public RelativeLayout settingsList;
    public RelativeLayout fuelStationLayout;
    public RelativeLayout aboutList;
    public RelativeLayout ecoSenseScoreDisplay;
    public RelativeLayout reminderList;
    public RelativeLayout dsbVolume;
    public RelativeLayout personalInfoList;
    public View climateSymbolView;
    public RelativeLayout documentWalletList;
    public View ecoSenseScoreDisplayView;
    public RelativeLayout digitalFuelLogList;
    public View warningSymbolView;
    public RelativeLayout disclaimerList;
    public View shareMyLocationSymbolView;
    public ImageView homeListSelection;
    public View climateSymbolTextView;
    public ImageView homeGridSelection;
    public View ecosenseSymbolTextView;
    public ImageView btIcon;
    public View shareLocationSymbolTextView;
    public RelativeLayout parentLayout;
    public View warningSymbolTextView;
    /**
     * Created in onCreate, or by scheduleReconnect if that runs first. The connect timeout is
     * posted on it and later removed from it, so both steps must use this same instance.
     */
    public Handler connectHandler;
    public RelativeLayout selectMode;
    public View volumeSymbolTextView;
    /**
     * Replaced by a new BluetoothWorker on every initDataWorker call, which happens after most
     * command writes and on each resume.
     */
    public BluetoothWorker dataWorker;
    public RelativeLayout menuListScroll;
    public View volumeSymbolTextViewAlter;
    public LinearLayout layoutLoading;
    public RelativeLayout menuListGrid;
    public View climateSymbolTextViewAlter;
    /**
     * The station index taken from digits 128..136 of the 136-digit FM frequency status, range
     * 0..255. The next and previous taps on FM send this value plus or minus one.
     */
    public int fmStationIndex;
    public RelativeLayout audioControlLabel;
    public View ecoBeforeView;
    public RelativeLayout fuelStatisticsLabel;
    public ImageView headerBackBtn;
    public RelativeLayout vehicleConnect;
    public ImageView headerVehicleName;
    public Dialog sosDialog;
    public RelativeLayout btConnect;
    public ImageView headerSosIcon;
    public PermissionHelper permissionHelper;
    public RelativeLayout homeDashBoard;
    public ImageView headerWatchIcon;
    public ImageView fbFollowUs;
    public RelativeLayout homeDashBoardLabel;
    public ImageView footerVehicleInfo;
    public ImageView twitterFollowUs;
    public RelativeLayout swipeUp;
    public ImageView footerClimateControl;
    public ImageView youtubeFollowUs;
    public RelativeLayout homeAudioDashboard;
    public ImageView footerHome;
    public ImageView fbFollowUsGrid;
    public RelativeLayout s201Car;
    public ImageView footerShareLocation;
    public ImageView twitterFollowUsGrid;
    public ImageView btConnectSymbol;
    public ImageView footerEcoSense;
    public ImageView youtubeFollowUsGrid;
    public ImageView ecosenseScore;
    public ImageView footerSearch;
    public TextView afeValueExt;
    public ImageView warningSymbol;
    public ImageView footerAudioControl;
    public TextView dteValueExt;
    public ImageView volumeSymbol;
    public LinearLayout audioBtnCtrl;
    public ImageView climateSymbol;
    /**
     * Only the runnable from the latest bt_connect_symbol tap is kept. onDataReceived can
     * therefore remove only that one.
     */
    public Runnable connectTimeoutRunnable;
    public ImageView shareMyLocationSymbol;
    /**
     * The application context, set early in onCreate. updateDashboard, sendRequest callers and the
     * audio commands use it, so it must be set before the first redraw at the end of onCreate.
     */
    public Context appContext;
    public ImageView audioPrevious;
    /**
     * The single dialog reused by every location settings prompt. onCreate creates it before
     * anything can call showLocationSettingsDialog.
     */
    public Dialog locationDialog;
    public ImageView audioNext;
    /**
     * Replaced by a fresh tracker on every getGpsStatus call.
     */
    public GpsTracker gpsTracker;
    public ImageView audioPlay;
    /**
     * latitude and longitude change only when getGpsStatus gets a fix other than (0.0, 0.0).
     * Otherwise they keep the previous fix, or 0.0 in a new instance.
     */
    public double latitude;
    /**
     * This list and geofenceModels start empty in onCreate.
     */
    public ArrayList<GeoFence.geofences> geofenceList;
    public ImageView audioPause;
    public double longitude;
    /**
     * Obtained from MyDatabase.getInstance in onCreate.
     */
    public MyDatabase database;
    public ImageView audioStop;
    /**
     * economyUnit and distanceUnit are unit labels. They start as empty strings in onCreate and
     * are refreshed by AppUtils.getUnitLabel on every connected redraw.
     */
    public String economyUnit;
    public ImageView audioMute;
    public String distanceUnit;
    public ArrayList<GeofenceModel> geofenceModels;
    public ImageView audioUnmute;
    /**
     * Reloaded on each next or previous tap before it is started on the tapped button.
     */
    public Animation fadeInAnimation;
    public TextView volumeValue;
    public TextView ecoSenseScoreValue;
    public TextView audioControlSongName;
    public TextView audioControlSongSource;
    public GridView gridView;
    public TextView dteValue;
    /**
     * Keeps the runnable openConnect posts with a 1 s delay.
     */
    public Runnable loginRunnable;
    /**
     * Rebuilt together with gridItems on every redraw, so it always wraps the newest list.
     */
    public HomeGridAdapter gridAdapter;
    public TextView afeValue;
    public TextView btConnectText;
    public RelativeLayout vehicleInfoList;
    public TextView ecosenseSymbolText;
    public RelativeLayout climateControlList;
    public TextView volumeSymbolText;
    public RelativeLayout audioControlList;
    public TextView warningSymbolText;
    public RelativeLayout warningsList;
    public TextView shareLocationSymbolText;
    public RelativeLayout emergencyAssistList;
    public TextView climateSymbolText;
    public RelativeLayout ecosenseList;
    public TextView volumePercentage;
    public RelativeLayout withYouHameshaList;
    public TextView btSymbolText;
    public RelativeLayout locationServiceList;
    public RelativeLayout dteLayout;
    /**
     * buildGridItems assigns a fresh list here on each call rather than clearing this one.
     */
    public ArrayList<GridItem> gridItems = new ArrayList<>();
    /**
     * Fields ending in Length are digit counts of the bytesToBinary string; fields ending in
     * ByteLength are raw array sizes, 8 digits a byte: 17 bytes = 136 digits for the FM frequency,
     * 15 × 8 = 120 for the media source, 9 × 8 = 72 for volume and play status.
     */
    public int connectionResponseLength = 32;
    /**
     * Milliseconds before ConnectTimeoutRunnable runs after a connect tap.
     */
    public int connectTimeoutDelay = 100;
    /**
     * The 512 digits here are 64 bytes. songNameLength is also 512, so the leading group alone
     * tells a warning packet from a song-name packet.
     */
    public int warningResponseLength = 512;
    /**
     * 80 digits, or 10 bytes, led by the resource string six.
     */
    public int overSpeedResponseLength = 80;
    /**
     * This is a byte count: 20 bytes, which is 160 digits. The fuel branch compares it with
     * data.length, not with the digit string.
     */
    public int fuelResponseByteLength = 20;
    /**
     * 112 digits, or 14 bytes. The packet is matched on length alone and stored under "lamp".
     */
    public int lampResponseLength = 112;
    /**
     * 9 bytes, which is 72 digits. It is the same size as volumeResponseLength, so a 9-byte volume
     * packet is saved by both branches.
     */
    public int playStatusByteLength = 9;
    /**
     * 120 digits. This equals mediaSourceLength, so every 120-digit packet is saved as
     * "firststatusmedia" whatever its leading group.
     */
    public int mediaStatusLength = 120;
    /**
     * 504 digits, or 63 bytes. stationListResponseLength has the same value, so both station-list
     * branches save the same key.
     */
    public int stationListLength = 504;
    /**
     * 424 digits, or 53 bytes, stored whole as "tiretronics".
     */
    public int tireResponseLength = 424;
    public int volumeResponseLength = 72;
    public int volumeResponseByteLength = 9;
    /**
     * 512 digits. This is told apart from the warning packet by the leading group twentythree.
     */
    public int songNameLength = 512;
    /**
     * 192 digits, or 24 bytes. It equals climateStatusLength, so the two climate branches write
     * the same key.
     */
    public int climateResponseLength = 192;
    /**
     * 32 digits, or 4 bytes. This is the same length as connectionResponseLength and the
     * accessory-mode packets, so leading and trailing groups decide which one applies.
     */
    public int stationPositionLength = 32;
    public int mediaSourceLength = 120;
    public int mediaSourceByteLength = 15;
    /**
     * 40 digits, or 5 bytes. Only the group at 32..40 decides the unit flags.
     */
    public int unitResponseLength = 40;
    public int stationListResponseLength = 504;
    public int fmFrequencyLength = 136;
    public int fmFrequencyByteLength = 17;
    public int climateStatusLength = 192;
    /**
     * One parser instance is shared by the warning and over-speed branches. Each call gets the
     * whole digit string and this activity.
     */
    public PacketParser warningParser = new PacketParser();
    public int delayMillis = 1500;
    /**
     * Window width in pixels from the display metrics, measured in onCreate and passed to
     * AppController.createDialog.
     */
    public int screenWidth = 0;
    /**
     * Checked against requestCode in onActivityResult.
     */
    public int uninstallRequestCode = 1;
    /**
     * The package that openWithYouHamesha looks up and launches.
     */
    public String withYouHameshaPackage = "com.mymahindra.Live";
    /**
     * Set true by a vehicle-side disconnect while linked. Both the link confirmation and the
     * vehicle disconnect packet set it false. onResume acts on a true value once, clearing it and
     * the stored login.
     */
    public boolean clearLoginPending = false;
    /**
     * Stays true for the life of this instance after the first e-call check passes.
     */
    public boolean ecallLaunched = false;
    /**
     * clickHandled and longPressActive are shared by the next and previous buttons. ACTION_DOWN on
     * either button clears both, so each gesture starts fresh.
     */
    public boolean clickHandled = false;
    public boolean longPressActive = false;
    /**
     * Holds one of "IPOD", "USB", "AUX", "FM_BAND" or "BT_AUDIO", or "" once source code five is
     * seen. updateDashboard sets it, and the tap handlers read it to choose FM tuning, fast
     * forward or nothing.
     */
    public String audioSource = "";
    /**
     * Carries over between redraws; DRM and DAB bands keep the previous unit.
     */
    public String frequencyUnit = " MHz";
    /**
     * onResume registers this receiver for both ACL actions, adapter STATE_CHANGED and a custom
     * serviceUpdateReceivedAction. onDestroy unregisters it.
     */
    public BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles ACL connect and disconnect actions and, in the same intent, any adapter
            // state extra. The Integer.MIN_VALUE default means a missing state extra matches
            // neither 11 nor 13.
            String action = intent.getAction();
            Log.i("TAG", "onReceive: " + action);
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
            Log.i("TAG", "onReceive: " + state);
            // ACL_CONNECTED goes to scheduleReconnect, which runs ConnectScheduler after 1 s.
            // ACL_DISCONNECTED writes the disconnect command and closes the controller link.
            if (!action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                    HomeActivity.sendDisconnectRequest(HomeActivity.this, context);
                }
            } else {
                HomeActivity.this.scheduleReconnect(context);
            }
            // STATE_TURNING_ON starts a connection check; STATE_TURNING_OFF sends the disconnect
            // command.
            if (state != BluetoothAdapter.STATE_TURNING_ON) {
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    Log.i("TAG", "onReceive: ");
                    HomeActivity.sendDisconnectRequest(HomeActivity.this, context);
                }
            } else {
                HomeActivity.this.checkConnectionStatus();
            }
        }
    };
    /**
     * Has the same value as uninstallRequestCode, so onActivityResult sees both as 1.
     */
    public int locationSettingsRequestCode = 1;
    /**
     * Filled by onServiceConnected and cleared by onServiceDisconnected. It remains null until the
     * first bind completes, so every use checks for null.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Tracks whether a connection has been delivered, so onStop unbinds only when one exists.
     */
    public boolean serviceBound = false;
    /**
     * One connection object serves the binds in blueLogin, onStart and onResume and the unbind in
     * onStop.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only for the in-process binder returned by LocationUpdatesService.
            LocationUpdatesService.LocalBinder localBinder = (LocationUpdatesService.LocalBinder) binder;
            locationService = localBinder.getService();
            serviceBound = true;
            Log.i("VehicleConnect", " service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The platform calls this when the service's process goes away, not on unbindService,
            // so onStop clears serviceBound itself.
            locationService = null;
            serviceBound = false;
            Log.i("VehicleConnect", " service disconnected");
        }
    };
    /**
     * onResume registers this receiver for STATE_CHANGED alone. aclReceiver also listens for
     * STATE_CHANGED, so a TURNING_OFF broadcast reaches both receivers and each one writes the
     * disconnect request.
     */
    public final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                String message;
                // Only TURNING_OFF acts, so the disconnect command is sent before the adapter reaches
                // OFF.
                switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                    // OFF, TURNING_ON and ON are only logged.
                    case BluetoothAdapter.STATE_OFF:
                        {
                            message = " onReceive: bt mBtConnectionOffReceiver BluetoothAdapter.STATE_OFF ";
                            Log.d("TAG", message);
                            break;
                        }
                    case BluetoothAdapter.STATE_TURNING_ON:
                        {
                            message = " onReceive: bt mBtConnectionOffReceiver BluetoothAdapter.STATE_TURNING_ON ";
                            Log.d("TAG", message);
                            break;
                        }
                    case BluetoothAdapter.STATE_ON:
                        {
                            message = " onReceive: bt mBtConnectionOffReceiver BluetoothAdapter.STATE_ON ";
                            Log.d("TAG", message);
                            break;
                        }
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        {
                            Log.d("TAG", " onReceive: bt mBtConnectionOffReceiver BluetoothAdapter.STATE_TURNING_OFF ");
                            HomeActivity.sendDisconnectRequest(HomeActivity.this, context);
                            break;
                        }
                    default:
                        break;
                }
            }
            if (!action.equals(13)) {
                action.equals(11);
            }
        }
    };
    /**
     * onResume registers this receiver for CONNECTION_STATE_CHANGED only.
     */
    public final BroadcastReceiver btConnectionStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                int connectionState = intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE", Integer.MIN_VALUE);
                Log.d("TAG", "onReceive: bt not " + intent.getAction());
                // A connection state of STATE_CONNECTED starts checkConnectionStatus. That check
                // schedules a reconnect when the stored status or the live link is down.
                if (BluetoothAdapter.STATE_CONNECTED == connectionState) {
                    HomeActivity.this.checkConnectionStatus();
                }
            }
            // The -1 default means a missing extra never matches.
            if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == BluetoothAdapter.STATE_OFF) {
                Log.d("TAG", "onReceive: bt not ");
                HomeActivity.sendDisconnectRequest(HomeActivity.this, context);
            }
        }
    };

    /**
     * Runs on touch-up after a long press. FM and BT audio sources are ignored. The buttons are
     * checked in a fixed order and only the first visible one acts. Given a 72-digit media status,
     * updateDashboard hides all five and then shows one.
     */
    public static void togglePlayback(HomeActivity activity) {
        if (!activity.audioSource.equalsIgnoreCase("FM_BAND") && !activity.audioSource.equalsIgnoreCase("BT_AUDIO")) {
            // Each branch sends the command opposite to the visible button. Play visible sends
            // pause, pause visible sends play, stop visible sends stop, mute visible sends unmute,
            // and unmute visible sends mute.
            if (activity.audioPlay.getVisibility() == View.VISIBLE) {
                activity.pauseAudio();
            } else if (activity.audioPause.getVisibility() == View.VISIBLE) {
                activity.playAudio();
            } else if (activity.audioStop.getVisibility() == View.VISIBLE) {
                activity.stopAudio();
            } else if (activity.audioMute.getVisibility() == View.VISIBLE) {
                activity.unmuteAudio();
            } else if (activity.audioUnmute.getVisibility() == View.VISIBLE) {
                activity.muteAudio();
            }
        }
    }

    // Turns each 8-bit group into hex and keeps only the single-digit values.
    public static String parseUuid(HomeActivity activity, String binary) {
        // Returns null, not an empty string, for empty input. The input length must be a multiple
        // of 8. Byte.parseByte with radix 2 accepts groups only up to 01111111, so a group
        // starting with 1 means 128 or more and throws NumberFormatException.
        String result;
        if (binary.length() > 0) {
            String[] parts = new String[binary.length() / 8];
            result = "";
            int index = 0;
            int end;
            for (int start = 0; start < binary.length(); start = end) {
                end = start + 8;
                // When the hex text starts with 0, only its second character is added to result.
                // Any other group is still stored in parts but left out of the returned string.
                parts[index] = AppUtils.byteToHex(Byte.parseByte(binary.substring(start, end), 2));
                if (parts[index].startsWith("0")) {
                    parts[index] = parts[index].substring(1, 2);
                    result = result + parts[index];
                }
                index++;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The alert threshold comes from the "fuel_km" preference and defaults to 80 when unset. A
     * non-numeric stored value makes Float.parseFloat throw. The comparison is inclusive: with no
     * preference, a distance of 80 alerts and 81 does not. Nothing is sent unless "alert_fuel" is
     * true.
     */
    public static void checkLowFuel(HomeActivity activity, int distanceToEmpty) {
        Log.d("tag", "updateWarningesponse:   start fueldata 1 " + distanceToEmpty);
        AppUtils utils = AppUtils.getInstance(activity);
        // An empty string stands for an unset threshold, which lets the ternary below fall back to
        // 80.
        String fuelKm = utils.prefs.getString("fuel_km", "");
        if (distanceToEmpty <= (!fuelKm.equals("") ? Float.parseFloat(fuelKm) : 80.0F)
                && AppUtils.getInstance(activity).prefs.getBoolean("alert_fuel", false)) {
            Log.d("tag", "updateWarningesponse:   start fueldata 2 " + distanceToEmpty);
            // The notification call receives the freq_fuel preference (empty when unset), the
            // string "6" and a fixed message text.
            AppUtils.getInstance(activity)
                    .sendNotification(AppUtils.getInstance(activity).prefs.getString("freq_fuel", ""), "6",
                    "Your vehicle Running low on fuel, please check");
        }
    }

    /**
     * Both fine and coarse location must be granted.
     */
    public static boolean hasLocationPermissions(HomeActivity activity) {
        // The check uses the activity itself as the context, which gives the same grant state as
        // the application context.
        return ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rationale check only chooses the log text. The explanatory dialog is shown in both cases
     * and makes the real request with code 43.
     */
    public static void requestLocationPermissions(HomeActivity activity) {
        Log.i("VehicleConnect",
                activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")
                ? "Displaying permission rationale to provide additional context." : "Requesting permission");
        // The explanatory dialog is shown whether or not a rationale is due, and the real request
        // happens only when its OK button is tapped.
        activity.showLocationPermissionDialog();
    }

    /**
     * The disconnect command is written first, while the link is still up; sendRequest writes only
     * while AppUtils.isConnected() holds.
     */
    public static void sendDisconnectRequest(HomeActivity activity, Context context) {
        Log.d("SENDING BT DISCONNECTION REQUEST:: ", Arrays.toString(CommandCodes.disconnectCommand));
        // CommandCodes.disconnectCommand is written first. disconnect() comes after it because
        // sendRequest drops the write once the link is down.
        activity.sendRequest(context, CommandCodes.disconnectCommand);
        BluetoothConnection.getInstance().disconnect();
    }

    /**
     * Nothing is written when the "Polling" preference is "00000001", in which case a busy message
     * is shown. Nothing is written either when there is no connection, and then no message
     * appears. The caller gets no indication of which happened.
     */
    public final void sendRequest(Context context, byte[] command) {
        Log.i("Home Activity:::::", "Sending Request:::" + Arrays.toString(command));
        // The default "0" applies when "Polling" is unset, so writes go ahead unless the exact
        // value "00000001" is stored.
        if (AppUtils.getPreference(context, "Polling", "0").equalsIgnoreCase("00000001")) {
            ToastHelper.show(context, getString(R.string.ivibusy));
        } else if (AppUtils.isConnected()) {
            Log.d("IS data Request:", Arrays.toString(command));
            BluetoothConnection.getInstance().write(command);
        }
    }

    /**
     * A reconnect is scheduled if either the stored ConnectionStatus flag or the live link is
     * down. Checked 500 ms later, the connecting message appears only when the adapter is on,
     * AppState.connectionState is 0 and ConnectionStatus is still false.
     */
    public final void checkConnectionStatus() {
        Log.e("Vehicle IVI::::", "connection status::" + AppController.getGreenDriveBoolean("ConnectionStatus"));
        // A stored true with a dead socket, or a live socket with a stored false, both count as
        // down here.
        if (!AppController.getGreenDriveBoolean("ConnectionStatus") || !AppUtils.isConnected()) {
            scheduleReconnect(this);
        }
        // The delayed check reads every value again after 500 ms instead of reusing the values
        // tested above. A link that comes up in the meantime therefore suppresses the message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothConnection.getInstance();
                if (BluetoothConnection.btAdapter != null) {
                    BluetoothConnection.getInstance();
                    if (BluetoothConnection.btAdapter.isEnabled() && AppState.connectionState == 0
                            && !AppController.getGreenDriveBoolean("ConnectionStatus")) {
                        ToastHelper.show(HomeActivity.this, getResources().getString(R.string.connecting));
                    }
                }
            }
        }, 500L);
    }

    /**
     * Runs only while the controller state is 3 and AppState reports a connection. Without
     * network it shows a message and makes no call. A reply with success "1" binds the location
     * service, checks location permissions and stores the login. A reply of "-1" logs the user
     * out. Other values and transport failures are only logged.
     */
    public void blueLogin(String vin) {
        // AppUtils is taken from the application context, so the log line reads the same
        // preferences that the login reply updates.
        AppUtils utils = AppUtils.getInstance(AppController.appContext);
        Log.d("VehicleConnect", utils.prefs.getString("userid", "") + " onResponse: bluelogin");
        // STATE_CONNECTED is the controller's socket state, and AppState.connected is set only
        // after the vehicle confirms. Both have to be true.
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED && AppState.connected) {
            if (AppUtils.isNetworkAvailable(this.appContext)) {
                // The cached clients and services are set to null before getLoginApi and, later,
                // getGcmApi are called, so both calls start from cleared fields.
                ApiClient.client = null;
                ApiClient.client = null;
                AppUtils.apiInterface = null;
                AppUtils.apiInterface = null;
                AppUtils.apiInterface = null;
                ApiClient.client = null;
                // This is the current messaging token sent with the VIN. It may be null while the
                // token has not been issued yet.
                String token = FirebaseInstanceId.getInstance().getToken();
                Call<Result> call = AppUtils.getApiService().bluelogin(vin, token, "A");
                Log.d("tag", "onResponse: bluelogin " + call.request().body());
                call.enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // body() is read only on a 2xx reply. Other HTTP codes end here without a
                        // message or a log line.
                        if (response.isSuccessful()) {
                            Log.e("VehicleConnect", " success " + response.body().getSuccess());
                            if (response.body().getSuccess().equals("1")) {
                                // Flag 1 is Context.BIND_AUTO_CREATE. locationService is filled
                                // later in onServiceConnected, so it may still be null when
                                // displayLocationSettingsRequest reports success;
                                // requestLocationUpdates is then skipped.
                                HomeActivity.this.bindService(new Intent(HomeActivity.this, LocationUpdatesService.class),
                                        HomeActivity.this.serviceConnection, Context.BIND_AUTO_CREATE);
                                if (HomeActivity.hasLocationPermissions(HomeActivity.this)) {
                                    Log.i("VehicleConnect", "  checkPermissions 3");
                                    HomeActivity.this.displayLocationSettingsRequest();
                                } else {
                                    HomeActivity.requestLocationPermissions(HomeActivity.this);
                                }
                                // The user block of the reply supplies the api key, master id and
                                // vid stored below.
                                Result.user loginUser = response.body().user;
                                Log.e("VehicleConnect", " master_id " + loginUser.getMaster_id());
                                Log.i("VehicleConnect", "Removing location update api");
                                AppUtils userIdPrefs = AppUtils.getInstance(HomeActivity.this);
                                // Each key is committed on its own, synchronously. userid "0" and
                                // roleid "2" are fixed values; apikey, masterid and vid come from
                                // the reply's user.
                                userIdPrefs.editor.putString("userid", "0");
                                userIdPrefs.editor.commit();
                                AppUtils apiKeyPrefs = AppUtils.getInstance(AppController.appContext);
                                String apiKey = loginUser.getApi_key();
                                apiKeyPrefs.editor.putString("apikey", apiKey);
                                apiKeyPrefs.editor.commit();
                                AppUtils rolePrefs = AppUtils.getInstance(HomeActivity.this);
                                rolePrefs.editor.putString("roleid", "2");
                                rolePrefs.editor.commit();
                                AppUtils masterPrefs = AppUtils.getInstance(HomeActivity.this);
                                String masterId = loginUser.getMaster_id();
                                masterPrefs.editor.putString("masterid", masterId);
                                masterPrefs.editor.commit();
                                AppUtils loginPrefs = AppUtils.getInstance(HomeActivity.this);
                                loginPrefs.editor.putBoolean("login", true);
                                loginPrefs.editor.commit();
                                AppUtils vidPrefs = AppUtils.getInstance(HomeActivity.this);
                                String vid = loginUser.getVid();
                                vidPrefs.editor.putString("vid", vid);
                                vidPrefs.editor.commit();
                                Log.e("VehicleConnect", loginUser.getMaster_id() + " bluelogin " + loginUser.getVid());
                                // The network is checked again when the reply arrives, so
                                // updategcm is queued only while a connection exists at that
                                // moment.
                                if (AppUtils.isNetworkAvailable(HomeActivity.this.appContext)) {
                                    Log.d("VehicleConnect",
                                            AppUtils.getInstance(HomeActivity.this).prefs.getString("userid", "") + " onResponse: updategcm");
                                    AppUtils.apiInterface = null;
                                    ApiClient.client = null;
                                    String gcmToken = FirebaseInstanceId.getInstance().getToken();
                                    // GcmUpdateCallback receives the reply to the token update and
                                    // holds this activity.
                                    AppUtils.getApiService().updategcm(gcmToken, "A").enqueue(new GcmUpdateCallback(HomeActivity.this));
                                }
                            } else {
                                // Any success value other than "1" ends up here, but only "-1"
                                // acts.
                                String success = response.body().getSuccess();
                                if (success.equals("-1")) {
                                    AppUtils.getInstance(HomeActivity.this).logout();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable throwable) {
                        Log.e("failure ", "" + throwable.getMessage());
                    }
                });
            } else {
                ToastHelper.show(this, getString(R.string.lbl_no_connection));
            }
        }
    }

    public void showLocationSettingsDialog(String message) {
        // Reuses the single locationDialog created in onCreate. A dialog that is already showing
        // is closed first. Its content view and listeners are then replaced, so only the latest
        // message is shown.
        Dialog dialog = this.locationDialog;
        if (dialog != null && dialog.isShowing()) {
            this.locationDialog.dismiss();
            this.locationDialog.cancel();
        }
        this.locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.locationDialog.setContentView(R.layout.coustomalertdialog);
        TextView header = (TextView) this.locationDialog.findViewById(R.id.alertheader);
        header.setText(message);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the header text scales with the user's font
        // size.
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
        Window window = this.locationDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button okButton = (Button) this.locationDialog.findViewById(R.id.ok);
        // The coustomalertdialog layout is also used by the disconnect and exit dialogs. Only this
        // copy relabels its OK button "Settings".
        okButton.setText("Settings");
        Button cancelButton = (Button) this.locationDialog.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HomeActivity.this.startActivity(intent);
                // The dialog closes after startActivity. Returning from location settings
                // therefore brings back the home screen without it.
                HomeActivity.this.locationDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.locationDialog.dismiss();
            }
        });
        // show() on the reused dialog displays the content view and listeners set just above.
        this.locationDialog.show();
    }

    /**
     * The variant blocks are separate ifs; if more than one predicate held, the later block would
     * win. buildGridItems, run at the end of
     * updateDashboard, later overrides the eco-score and warning views based on the GreenDrive
     * flag and trip history.
     */
    public final void configureDashboardIcons() {
        // Base variant: DTE, the fuel station shortcut, share location and warnings are shown. The
        // eco score, climate symbol and AFE are hidden.
        if (AppState.isBaseVariant()) {
            btConnectSymbol.setVisibility(View.VISIBLE);
            ecosenseScore.setVisibility(View.GONE);
            warningSymbol.setVisibility(View.VISIBLE);
            volumeSymbol.setVisibility(View.VISIBLE);
            climateSymbol.setVisibility(View.GONE);
            shareMyLocationSymbol.setVisibility(View.VISIBLE);
            audioPrevious.setVisibility(View.VISIBLE);
            audioNext.setVisibility(View.VISIBLE);
            audioPlay.setVisibility(View.VISIBLE);
            audioPause.setVisibility(View.GONE);
            dteLayout.setVisibility(View.VISIBLE);
            afeLayout.setVisibility(View.GONE);
            fuelStationLayout.setVisibility(View.VISIBLE);
            ecoSenseScoreDisplay.setVisibility(View.GONE);
            btConnectText.setVisibility(View.VISIBLE);
            ecosenseSymbolText.setVisibility(View.GONE);
            volumeSymbolText.setVisibility(View.VISIBLE);
            warningSymbolText.setVisibility(View.VISIBLE);
            shareLocationSymbolText.setVisibility(View.VISIBLE);
            climateSymbolText.setVisibility(View.GONE);
            climateSymbolView.setVisibility(View.GONE);
            ecoSenseScoreDisplayView.setVisibility(View.GONE);
            warningSymbolView.setVisibility(View.VISIBLE);
            shareMyLocationSymbolView.setVisibility(View.VISIBLE);
            climateSymbolTextView.setVisibility(View.GONE);
            ecosenseSymbolTextView.setVisibility(View.GONE);
            shareLocationSymbolTextView.setVisibility(View.GONE);
            warningSymbolTextView.setVisibility(View.GONE);
            ecoBeforeView.setVisibility(View.GONE);
            volumeSymbolTextView.setVisibility(View.GONE);
            volumeSymbolTextViewAlter.setVisibility(View.VISIBLE);
            climateSymbolTextViewAlter.setVisibility(View.GONE);
        }
        // Mid variant: the eco score, AFE and warnings are shown. Climate, share location and the
        // fuel station shortcut are hidden.
        if (AppState.isMidVariant()) {
            btConnectSymbol.setVisibility(View.VISIBLE);
            ecosenseScore.setVisibility(View.VISIBLE);
            warningSymbol.setVisibility(View.VISIBLE);
            volumeSymbol.setVisibility(View.VISIBLE);
            climateSymbol.setVisibility(View.GONE);
            shareMyLocationSymbol.setVisibility(View.GONE);
            audioPrevious.setVisibility(View.VISIBLE);
            audioNext.setVisibility(View.VISIBLE);
            audioPlay.setVisibility(View.VISIBLE);
            audioPause.setVisibility(View.GONE);
            dteLayout.setVisibility(View.VISIBLE);
            afeLayout.setVisibility(View.VISIBLE);
            fuelStationLayout.setVisibility(View.GONE);
            ecoSenseScoreDisplay.setVisibility(View.VISIBLE);
            btConnectText.setVisibility(View.VISIBLE);
            ecosenseSymbolText.setVisibility(View.VISIBLE);
            volumeSymbolText.setVisibility(View.VISIBLE);
            warningSymbolText.setVisibility(View.VISIBLE);
            shareLocationSymbolText.setVisibility(View.GONE);
            climateSymbolText.setVisibility(View.GONE);
            climateSymbolView.setVisibility(View.GONE);
            ecoSenseScoreDisplayView.setVisibility(View.VISIBLE);
            warningSymbolView.setVisibility(View.VISIBLE);
            shareMyLocationSymbolView.setVisibility(View.GONE);
            ecosenseSymbolTextView.setVisibility(View.VISIBLE);
            shareLocationSymbolTextView.setVisibility(View.GONE);
            warningSymbolTextView.setVisibility(View.GONE);
            ecoBeforeView.setVisibility(View.VISIBLE);
            volumeSymbolTextView.setVisibility(View.GONE);
            volumeSymbolTextViewAlter.setVisibility(View.VISIBLE);
            climateSymbolTextViewAlter.setVisibility(View.GONE);
            climateSymbolTextView.setVisibility(View.GONE);
            ecosenseSymbolTextView.setVisibility(View.VISIBLE);
        }
        // Climate variant: the eco score, AFE, climate and the alternative volume text layout are
        // shown. Warnings and share location are hidden, and ecoBeforeView stays GONE.
        if (AppState.isClimateVariant()) {
            btConnectSymbol.setVisibility(View.VISIBLE);
            ecosenseScore.setVisibility(View.VISIBLE);
            warningSymbol.setVisibility(View.GONE);
            volumeSymbol.setVisibility(View.VISIBLE);
            climateSymbol.setVisibility(View.VISIBLE);
            shareMyLocationSymbol.setVisibility(View.GONE);
            audioPrevious.setVisibility(View.VISIBLE);
            audioNext.setVisibility(View.VISIBLE);
            audioPlay.setVisibility(View.VISIBLE);
            audioPause.setVisibility(View.GONE);
            dteLayout.setVisibility(View.VISIBLE);
            afeLayout.setVisibility(View.VISIBLE);
            fuelStationLayout.setVisibility(View.GONE);
            ecoSenseScoreDisplay.setVisibility(View.VISIBLE);
            btConnectText.setVisibility(View.VISIBLE);
            ecosenseSymbolText.setVisibility(View.VISIBLE);
            volumeSymbolText.setVisibility(View.VISIBLE);
            warningSymbolText.setVisibility(View.GONE);
            shareLocationSymbolText.setVisibility(View.GONE);
            climateSymbolText.setVisibility(View.VISIBLE);
            climateSymbolView.setVisibility(View.VISIBLE);
            ecoSenseScoreDisplayView.setVisibility(View.VISIBLE);
            warningSymbolView.setVisibility(View.GONE);
            shareMyLocationSymbolView.setVisibility(View.GONE);
            ecosenseSymbolTextView.setVisibility(View.VISIBLE);
            shareLocationSymbolTextView.setVisibility(View.GONE);
            warningSymbolTextView.setVisibility(View.GONE);
            ecoBeforeView.setVisibility(View.GONE);
            volumeSymbolTextView.setVisibility(View.VISIBLE);
            volumeSymbolTextViewAlter.setVisibility(View.GONE);
            climateSymbolTextViewAlter.setVisibility(View.GONE);
            climateSymbolTextView.setVisibility(View.VISIBLE);
        }
        // The eco-sense variant sets the same visibilities as the climate block above, except that
        // ecoBeforeView is VISIBLE.
        if (AppState.isEcoSenseVariant()) {
            btConnectSymbol.setVisibility(View.VISIBLE);
            ecosenseScore.setVisibility(View.VISIBLE);
            warningSymbol.setVisibility(View.GONE);
            volumeSymbol.setVisibility(View.VISIBLE);
            climateSymbol.setVisibility(View.VISIBLE);
            shareMyLocationSymbol.setVisibility(View.GONE);
            audioPrevious.setVisibility(View.VISIBLE);
            audioNext.setVisibility(View.VISIBLE);
            audioPlay.setVisibility(View.VISIBLE);
            audioPause.setVisibility(View.GONE);
            dteLayout.setVisibility(View.VISIBLE);
            afeLayout.setVisibility(View.VISIBLE);
            fuelStationLayout.setVisibility(View.GONE);
            ecoSenseScoreDisplay.setVisibility(View.VISIBLE);
            btConnectText.setVisibility(View.VISIBLE);
            ecosenseSymbolText.setVisibility(View.VISIBLE);
            volumeSymbolText.setVisibility(View.VISIBLE);
            warningSymbolText.setVisibility(View.GONE);
            shareLocationSymbolText.setVisibility(View.GONE);
            climateSymbolText.setVisibility(View.VISIBLE);
            climateSymbolView.setVisibility(View.VISIBLE);
            ecoSenseScoreDisplayView.setVisibility(View.VISIBLE);
            warningSymbolView.setVisibility(View.GONE);
            shareMyLocationSymbolView.setVisibility(View.GONE);
            ecosenseSymbolTextView.setVisibility(View.VISIBLE);
            shareLocationSymbolTextView.setVisibility(View.GONE);
            warningSymbolTextView.setVisibility(View.GONE);
            ecoBeforeView.setVisibility(View.VISIBLE);
            volumeSymbolTextView.setVisibility(View.VISIBLE);
            volumeSymbolTextViewAlter.setVisibility(View.GONE);
            climateSymbolTextViewAlter.setVisibility(View.GONE);
            climateSymbolTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When connected, the checks run in order: base variant without the GreenDrive flag, terms not
     * yet accepted, communication_status "1", then empty score or trip tables; the first that
     * applies stops here. With no vehicle, the screen opens only if both tables already hold data,
     * and otherwise this returns without a message.
     */
    public final void openGreenDrive() {
        Intent intent;
        if (AppUtils.isConnected()) {
            Resources resources;
            int messageId;
            if (AppState.isBaseVariant() && !AppController.getGreenDriveBoolean("GreenDrive")) {
                resources = getResources();
                messageId = R.string.featurenotavailabe;
                ToastHelper.show(this, resources.getString(messageId));
                return;
            }
            if (!AppUtils.isTermsAccepted(appContext)) {
                Dialog dialog = new Dialog(this);
                // Feature 1 is Window.FEATURE_NO_TITLE; a layout of -2 is WRAP_CONTENT and gravity
                // 17 is CENTER. The same dialog setup recurs throughout this class.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_terms_green_drive);
                Button yesButton = (Button) dialog.findViewById(R.id.btn_uninstall_yes);
                Button noButton = (Button) dialog.findViewById(R.id.btn_uninstall_no);
                TextView termsLink = (TextView) dialog.findViewById(R.id.agree_terms_link);
                termsLink.setPaintFlags(termsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                termsLink.setOnClickListener(new TermsLinkListener(this));
                // The accept, decline and link listeners each receive this activity. The two
                // buttons also receive the dialog so they can close it.
                yesButton.setOnClickListener(new TermsAcceptListener(this, dialog));
                noButton.setOnClickListener(new TermsDeclineListener(this, dialog));
                dialog.show();
                return;
            }
            if (AppController.getGreenDriveStringOrDefault("communication_status", "0").equalsIgnoreCase("1")) {
                resources = getResources();
                messageId = R.string.communicationError;
                ToastHelper.show(this, resources.getString(messageId));
                return;
            }
            // With no data yet, the loading layout is shown and LoadingTimeoutRunnable runs after
            // 7 s. On this path the method does not open the screen itself.
            if (DatabaseHelper.getInstance().getHistoryCount() <= 0 || DatabaseHelper.getInstance().getTripCount() <= 0) {
                layoutLoading.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new LoadingTimeoutRunnable(this), 7000L);
                return;
            }
            intent = new Intent(this, GreenHomeActivity.class);
        } else {
            if (DatabaseHelper.getInstance().getHistoryCount() <= 0 || DatabaseHelper.getInstance().getTripCount() <= 0) {
                return;
            }
            intent = new Intent(this, GreenHomeActivity.class);
        }
        // The same false history_filter extra goes with the intent on both the connected and the
        // disconnected path.
        intent.putExtra("history_filter", false);
        startActivity(intent);
    }

    /**
     * Installation is tested with getApplicationInfo, which throws NameNotFoundException when the
     * package is absent. An installed package without a launch intent does nothing.
     */
    public final void openWithYouHamesha() {
        Boolean installed;
        try {
            // Flags 0 requests no extra metadata. The call matters only for whether it throws.
            getPackageManager().getApplicationInfo(withYouHameshaPackage, 0);
            installed = Boolean.TRUE;
        } catch (PackageManager.NameNotFoundException e) {
            installed = Boolean.FALSE;
        }
        if (installed) {
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(withYouHameshaPackage);
            if (launchIntentForPackage != null) {
                startActivity(launchIntentForPackage);
            }
        } else {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_install_with_you_hamesha);
            Button installButton = (Button) dialog.findViewById(R.id.btn_install_with_you_hamesha);
            Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Touching outside the prompt dismisses it without installing anything.
            dialog.setCanceledOnTouchOutside(true);
            installButton.setOnClickListener(new InstallAppClickListener(this, dialog));
            cancelButton.setOnClickListener(new CancelInstallClickListener(this, dialog));
            dialog.show();
        }
    }

    /**
     * Returns a message, not a code. Callers compare it with the gps_coordiantes_success text, so
     * that resource must stay distinct from gps_coordiantes0 and gps_disabled. A fix of exactly
     * (0.0, 0.0) counts as no fix and leaves latitude and longitude unchanged. A new GpsTracker is
     * created on every call.
     */
    public final String getGpsStatus() {
        GpsTracker tracker = new GpsTracker(this);
        gpsTracker = tracker;
        Resources resources;
        int messageId;
        if (tracker.canGetLocation) {
            if (tracker.getLatitude() == 0.0 && gpsTracker.getLongitude() == 0.0) {
                resources = getResources();
                messageId = R.string.gps_coordiantes0;
            } else {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
                resources = getResources();
                messageId = R.string.gps_coordiantes_success;
            }
        } else {
            resources = getResources();
            messageId = R.string.gps_disabled;
        }
        // All three outcomes come back as a resource string. The caller tells them apart by
        // comparing text.
        return resources.getString(messageId);
    }

    /**
     * Redraws the dashboard from stored preferences rather than from a live packet, then rebuilds
     * the grid. It runs after every received packet, on each resume and once in onCreate.
     */
    public final void updateDashboard() {
        Log.d("Dash board control", "With in Method");
        // Both the socket check and the vehicle-confirmed AppState.connected must hold. A paired
        // but unconfirmed link takes the disconnected branch.
        if (AppUtils.isConnected() && AppState.connected) {
            Log.d("Dash board control", "With in Method check crossed");
            btSymbolText.setText(getResources().getString(R.string.home_dsboard_connect));
            ImageView connectIcon = btConnectSymbol;
            Context applicationContext = getApplicationContext();
            connectIcon.setColorFilter(applicationContext.getColor(R.color.dash_board_blue));
            volumeSymbol.setColorFilter(getApplicationContext().getColor(R.color.dash_board_blue));
            shareMyLocationSymbol.setColorFilter(getApplicationContext().getColor(R.color.dash_board_blue));
            String warningSetting = AppUtils.getPreference(this.appContext, "setting", "0");
            if (warningSetting != null && warningSetting.trim().length() != 0) {
                // A warning setting of "1" means warnings are off and "0" means on. Any other
                // non-blank value leaves the icon as it was.
                if ("1".equalsIgnoreCase(warningSetting)) {
                    warningSymbol.setColorFilter(null);
                    warningSymbol.setImageResource(R.drawable.icon_dsboard_warnigs_off);
                    warningSymbolText.setText(getResources().getString(R.string.home_dsboard_warnings_off));
                } else if ("0".equalsIgnoreCase(warningSetting)) {
                    warningSymbolText.setText(getResources().getString(R.string.home_dsboard_warnings_on));
                    warningSymbol.setColorFilter(getApplicationContext().getColor(R.color.dash_board_blue));
                }
            }
            ImageView watchIcon;
            int watchColor;
            // Any non-zero watch_connected_status counts as connected.
            if ((AppUtils.getIntPref(this, "watch_connected_status", 0) == 0 ? 0 : 1) != 0) {
                watchIcon = headerWatchIcon;
                watchColor = getApplicationContext().getColor(R.color.dash_board_blue);
            } else {
                watchIcon = headerWatchIcon;
                watchColor = getApplicationContext().getColor(R.color.grey);
            }
            watchIcon.setColorFilter(watchColor);
            String tripScore = String.valueOf(AppController.getGreenDriveInt("prefCurrentTripScore"));
            TextView scoreView;
            int scoreColor;
            if (tripScore != null && tripScore.trim().length() != 0) {
                ecosenseScore.setColorFilter(getApplicationContext().getColor(R.color.dash_board_blue));
                this.ecoSenseScoreValue.setText(tripScore);
                scoreView = this.ecoSenseScoreValue;
                scoreColor = getApplicationContext().getResources().getColor(R.color.dash_board_blue);
            } else {
                this.ecoSenseScoreValue.setText("0");
                scoreView = this.ecoSenseScoreValue;
                scoreColor = getApplicationContext().getResources().getColor(R.color.grey);
            }
            scoreView.setTextColor(scoreColor);
            // ac_status 1 means the AC is on; any other value, including the default 0, shows the
            // off state.
            if (AppUtils.getIntPref(this.appContext, "ac_status", 0) == 1.0F) {
                climateSymbolText.setText(getResources().getString(R.string.ac_on_text));
                climateSymbol.setColorFilter(getApplicationContext().getColor(R.color.dash_board_blue));
            } else {
                climateSymbol.setColorFilter(null);
                climateSymbolText.setText(getResources().getString(R.string.ac_off_text));
                climateSymbol.setImageResource(R.drawable.icon_dsboard_ac_off);
            }
            // 72-bit media status: play state at 32..40, source at 48..56, volume at 64..72.
            String mediaStatus = AppUtils.getPreference(this.appContext, "secondplayvolumestatusmedia", "0");
            // Only an exact 72-digit string is used. The default "0" or any other length skips the
            // whole audio section, so the controls keep their previous state.
            if (!"0".equals(mediaStatus) && mediaStatus.length() == 72) {
                String playState = mediaStatus.substring(32, 40);
                String source = mediaStatus.substring(48, 56);
                int volume = ConnectivityUtils.binaryToInt(mediaStatus.substring(64, 72));
                // Volume is the base-2 value of digits 64..72, 0..255. Only zero skips the
                // percentage maths.
                if (volume == 0) {
                    volumeValue.setText("0");
                    sendToWear("/xuv_500_wear_audio_volume_control", String.valueOf(0));
                } else {
                    volumeSymbol.setColorFilter(getApplicationContext().getColor(R.color.dash_board_blue));
                    // Volume steps map to a percentage with the factor 3.33, rounded: 15 gives
                    // 49.95, shown as 50, and 30 gives 99.9, shown as 100. A volume of zero is
                    // sent as 0 and does not tint the icon.
                    int volumePercent = (int) Math.round(volume * 3.33);
                    sendToWear("/xuv_500_wear_audio_volume_control", String.valueOf(volumePercent));
                    volumeValue.setText(String.valueOf(volumePercent));
                }
                volumeValue.setTextColor(getApplicationContext().getResources().getColor(R.color.dash_board_blue));
                volumePercentage.setTextColor(getApplicationContext().getResources().getColor(R.color.dash_board_blue));
                TextView sourceView = this.audioControlSongSource;
                // The controls are first re-enabled at 0.9 alpha. The AUX source and video file
                // names further down dim them to 0.2 and disable them.
                setAudioControlsState(0.9F, true);
                String sourceName;
                // Source codes are matched in order against the resource strings zero to five. An
                // unknown code shows "---" and leaves audioSource as it was. Code five clears
                // audioSource and sends no selection to the wear side.
                if (source.equalsIgnoreCase(getResources().getString(R.string.zero))) {
                    sourceName = "iPOD";
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.one))) {
                    sourceName = "USB";
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.two))) {
                    setAudioControlsState(0.2F, false);
                    this.audioControlSongName.setText("----");
                    sourceName = "AUX";
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.three))) {
                    sourceName = "BT AUDIO";
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.four))) {
                    sourceName = "TUNER";
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.five))) {
                    sourceName = "CD";
                } else {
                    sourceName = "";
                }
                sourceView.setText(sourceName.trim().length() > 0 ? "Playing from " + sourceName : "---");
                String selection;
                if (source.equalsIgnoreCase(getResources().getString(R.string.zero))) {
                    homeAudioDashboard.setBackgroundResource(R.drawable.icon_dashboard_home_ipod_);
                    this.audioSource = "IPOD";
                    selection = "audio_ipod_selection";
                    sendToWear("/xuv_500_wear_audio_selection_control", selection);
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.one))) {
                    homeAudioDashboard.setBackgroundResource(R.drawable.icon_dashboard_home_usb);
                    this.audioSource = "USB";
                    selection = "audio_usb_selection";
                    sendToWear("/xuv_500_wear_audio_selection_control", selection);
                } else if (source.equalsIgnoreCase(getResources().getString(R.string.two))) {
                    homeAudioDashboard.setBackgroundResource(R.drawable.icon_dashboard_home_aux);
                    this.audioSource = "AUX";
                    selection = "audio_aux_selection";
                    sendToWear("/xuv_500_wear_audio_selection_control", selection);
                } else if (!source.equalsIgnoreCase(getResources().getString(R.string.three))) {
                    if (source.equalsIgnoreCase(getResources().getString(R.string.four))) {
                        homeAudioDashboard.setBackgroundResource(R.drawable.icon_dashboard_home_radio);
                        this.audioSource = "FM_BAND";
                        sendToWear("/xuv_500_wear_audio_selection_control", "audio_band_selection");
                        // Station text is read from the stored "fmfreq" digits, not from the media
                        // status.
                        String fmFrequency = AppUtils.getPreference(this, "fmfreq", "0");
                        // FM frequency status of exactly 136 digits: band at 32..40, a flag at
                        // 48..56 saved under "flag", station text at 56..120 (8 characters), and
                        // station index at 128..136. The index drives the next and previous
                        // buttons.
                        if (fmFrequency != null && !"0".equalsIgnoreCase(fmFrequency) && fmFrequency.trim().length() == 136) {
                            String band = fmFrequency.substring(32, 40);
                            AppUtils.savePreference("flag", fmFrequency.substring(48, 56));
                            String stationBits = fmFrequency.substring(56, 120);
                            binaryToText(stationBits);
                            fmFrequency.substring(8, 16);
                            // Integer.parseInt with radix 2 on 8 digits gives 0..255.
                            fmStationIndex = Integer.parseInt(fmFrequency.substring(128, 136), 2);
                            System.out.println("strStationList" + fmFrequency);
                            String stationText = binaryToText(stationBits);
                            boolean isFm = getResources().getString(R.string.zero).equalsIgnoreCase(band);
                            String unit = " MHz";
                            // The resource strings zero to three are FM bands with unit MHz; four
                            // to seven are AM bands and switch the unit to KHz. DRM and DAB set
                            // only the name and leave frequencyUnit as it was. An unknown band
                            // leaves the song-name text untouched.
                            bandLabel: {
                                TextView songNameView;
                                String bandName;
                                if (isFm) {
                                    songNameView = this.audioControlSongName;
                                    bandName = "FM";
                                } else if (getResources().getString(R.string.one).equalsIgnoreCase(band)) {
                                    songNameView = this.audioControlSongName;
                                    bandName = "FM1";
                                } else if (getResources().getString(R.string.two).equalsIgnoreCase(band)) {
                                    songNameView = this.audioControlSongName;
                                    bandName = "FM2";
                                } else if (getResources().getString(R.string.three).equalsIgnoreCase(band)) {
                                    songNameView = this.audioControlSongName;
                                    bandName = "AUTO FM";
                                } else {
                                    if (getResources().getString(R.string.four).equalsIgnoreCase(band)) {
                                        songNameView = this.audioControlSongName;
                                        bandName = "AM";
                                    } else if (getResources().getString(R.string.five).equalsIgnoreCase(band)) {
                                        songNameView = this.audioControlSongName;
                                        bandName = "AM1";
                                    } else if (getResources().getString(R.string.six).equalsIgnoreCase(band)) {
                                        songNameView = this.audioControlSongName;
                                        bandName = "AM2";
                                    } else {
                                        if (!getResources().getString(R.string.seven).equalsIgnoreCase(band)) {
                                            TextView digitalView;
                                            String digitalName;
                                            if (getResources().getString(R.string.eight).equalsIgnoreCase(band)) {
                                                digitalView = this.audioControlSongName;
                                                digitalName = "DRM";
                                            } else {
                                                if (!getResources().getString(R.string.nine).equalsIgnoreCase(band)) {
                                                    break bandLabel;
                                                }
                                                digitalView = this.audioControlSongName;
                                                digitalName = "DAB";
                                            }
                                            digitalView.setText(digitalName);
                                            break bandLabel;
                                        }
                                        songNameView = this.audioControlSongName;
                                        bandName = "AUTO AM";
                                    }
                                    unit = " KHz";
                                }
                                songNameView.setText(bandName);
                                frequencyUnit = unit;
                            }
                            TextView songNameView;
                            String bandText;
                            // frequencyUnit holds " MHz" or " KHz", and the case-insensitive test
                            // maps both to upper-case suffixes. Example: band FM with station text
                            // "98.3" shows "FM - 98.3 MHZ".
                            if (frequencyUnit.equalsIgnoreCase(" MHZ")) {
                                songNameView = this.audioControlSongName;
                                bandText = this.audioControlSongName.getText().toString() + " - " + stationText + " MHZ";
                            } else {
                                songNameView = this.audioControlSongName;
                                bandText = this.audioControlSongName.getText().toString() + " - " + stationText + " KHZ";
                            }
                            songNameView.setText(bandText);
                            // The band and frequency text is sent to the wear side here. It is
                            // sent again after the song-name step below.
                            sendToWear("/xuv_500_wear_audio_band_song_control", this.audioControlSongName.getText().toString());
                        }
                    } else if (source.equalsIgnoreCase(getResources().getString(R.string.five))) {
                        homeAudioDashboard.setBackgroundResource(R.drawable.icon_dashboard_home_drive);
                        // Source five changes only the background and the audioSource value.
                        this.audioSource = "";
                    }
                } else {
                    homeAudioDashboard.setBackgroundResource(R.drawable.icon_dashboard_home_bt);
                    this.audioSource = "BT_AUDIO";
                    selection = "audio_bt_selection";
                    sendToWear("/xuv_500_wear_audio_selection_control", selection);
                }
                // All play-state buttons are hidden first, so exactly one is shown afterwards.
                // States 0, 3, 4, 7 and 8 show pause; 1 and any unlisted value show play; 2 shows
                // stop; 5 shows mute; 6 shows unmute. State 2 is the only one that sends nothing
                // to the wear side.
                int playStateValue = ConnectivityUtils.binaryToInt(playState);
                audioNext.setVisibility(View.VISIBLE);
                audioPrevious.setVisibility(View.VISIBLE);
                audioPause.setVisibility(View.GONE);
                audioPlay.setVisibility(View.GONE);
                audioStop.setVisibility(View.GONE);
                audioMute.setVisibility(View.GONE);
                audioUnmute.setVisibility(View.GONE);
                String action;
                if (playStateValue != 0) {
                    if (playStateValue != 1) {
                        if (playStateValue == 2) {
                            audioStop.setVisibility(View.VISIBLE);
                        } else {
                            if (playStateValue == 3 || playStateValue == 4) {
                                audioPause.setVisibility(View.VISIBLE);
                                action = "audio_pause_action";
                            } else if (playStateValue == 5) {
                                audioMute.setVisibility(View.VISIBLE);
                                action = "audio_mute_action";
                            } else if (playStateValue == 6) {
                                audioUnmute.setVisibility(View.VISIBLE);
                                action = "audio_unmute_action";
                            } else if (playStateValue == 7 || playStateValue == 8) {
                                audioPause.setVisibility(View.VISIBLE);
                                action = "audio_pause_action";
                            } else {
                                audioPlay.setVisibility(View.VISIBLE);
                                action = "audio_play_action";
                            }
                            sendToWear("/xuv_500_wear_audio_actions_control", action);
                        }
                    } else {
                        audioPlay.setVisibility(View.VISIBLE);
                        action = "audio_play_action";
                        sendToWear("/xuv_500_wear_audio_actions_control", action);
                    }
                } else {
                    audioPause.setVisibility(View.VISIBLE);
                    action = "audio_pause_action";
                    sendToWear("/xuv_500_wear_audio_actions_control", action);
                }
            }
            // The stored song name comes from the 512-digit song-name packet. "0" is the default
            // when the key is missing.
            String songName = AppUtils.getPreference(this.appContext, "SongName", "0");
            if (!this.audioSource.equalsIgnoreCase("FM_BAND") && !this.audioSource.equalsIgnoreCase("AUX") && songName != null
                    && songName.trim().length() != 0) {
                // Names longer than 20 trimmed characters are cut to 17 characters plus "--", 19
                // in all. The extension is the text after the last dot; a name with no dot is
                // checked as a whole.
                if (songName.trim().length() > 20) {
                    this.audioControlSongName.setText(songName.substring(0, 17) + "--");
                } else {
                    this.audioControlSongName.setText(songName);
                }
                // split takes a regular expression, so the dot is escaped. Trailing empty parts
                // are dropped, so "clip.mp4." still gives "mp4" as the extension.
                String[] nameParts = songName.split("\\.");
                String extension = nameParts[nameParts.length - 1];
                if ("MP4".equalsIgnoreCase(extension) || "3GP".equalsIgnoreCase(extension) || "FLV".equalsIgnoreCase(extension)
                        || "M4V".equalsIgnoreCase(extension) || "MOV".equalsIgnoreCase(extension) || "ASF".equalsIgnoreCase(extension)
                        || "AVI".equalsIgnoreCase(extension) || "MPEG".equalsIgnoreCase(extension) || "RM".equalsIgnoreCase(extension)
                        || "MKV".equalsIgnoreCase(extension) || "DIVX".equalsIgnoreCase(extension) || "MPG".equalsIgnoreCase(extension)
                        || "WMV".equalsIgnoreCase(extension) || "DV".equalsIgnoreCase(extension)) {
                    setAudioControlsState(0.2F, false);
                }
            } else if (!this.audioSource.equalsIgnoreCase("FM_BAND")) {
                // FM keeps the band and frequency text built above. Other sources without a song
                // name show "---".
                this.audioControlSongName.setText("---");
            }
            // The text on the song-name view at this point is sent, whichever branch set it.
            sendToWear("/xuv_500_wear_audio_band_song_control", this.audioControlSongName.getText().toString());
            // Both fuel values come from the fuel packet branch of onDataReceived. They default to
            // 0 when no fuel packet has been stored.
            float fuelEconomy = AppUtils.getFloatPref(this.appContext, "bluesense_avg_fuel_economy", 0.0F);
            int distanceToEmpty = AppUtils.getIntPref(this.appContext, "distance_to_empty", 0);
            // Unit labels are re-read on every redraw, so a unit change in settings shows up on
            // the next packet or resume.
            economyUnit = AppUtils.getUnitLabel("PREF_ECONOMY_CHECK", economyUnit = AppUtils.getPreference(this, "PREF_ECONOMY_CHECK", "0"));
            distanceUnit = AppUtils.getUnitLabel("PREF_DISTANCE_CHECK", distanceUnit = AppUtils.getPreference(this, "PREF_DISTANCE_CHECK", "0"));
            TextView economyView;
            StringBuilder economyText;
            // A stored economy of exactly 0.0 shows "0", not "0.0", followed by the unit label.
            if (fuelEconomy != 0.0F) {
                economyView = this.afeValue;
                economyText = new StringBuilder();
                economyText.append(String.valueOf(fuelEconomy));
                economyText.append("");
            } else {
                economyView = this.afeValue;
                economyText = new StringBuilder("0");
            }
            economyView.setText(economyText.append(economyUnit).toString());
            TextView distanceView = this.dteValue;
            StringBuilder distanceText = new StringBuilder();
            // The distance is shown as the stored integer plus the unit, for example 120 and " km"
            // give "120 km".
            if (distanceToEmpty != 0) {
                distanceText.append(String.valueOf(distanceToEmpty));
                distanceText.append("");
            } else {
                distanceText.append("0");
            }
            distanceView.setText(distanceText.append(distanceUnit).toString());
            String currentDistanceUnit = distanceUnit;
            String currentEconomyUnit = economyUnit;
            String distanceString = String.valueOf(distanceToEmpty);
            String economyString = String.valueOf(fuelEconomy);
            // A blank distance unit sends "--" with an empty unit for both fuel values.
            if (currentDistanceUnit != null && currentDistanceUnit.trim().length() == 0) {
                sendFuelEconomy("--", "");
                sendDistanceToEmpty("--", "");
            } else if (currentDistanceUnit != null && currentDistanceUnit.trim().length() != 0) {
                // Float text is always at least three characters, such as "0.0", so the economy is
                // sent whenever the distance unit is non-blank.
                if (economyString.length() >= 2) {
                    sendFuelEconomy(economyString, currentEconomyUnit);
                }
                sendDistanceToEmpty(distanceString, currentDistanceUnit);
            }
        } else {
            // Disconnected: icons and values reset to off and zero. afeValueExt and dteValueExt
            // keep the unit labels from the last connected redraw, or the empty strings set in
            // onCreate.
            ecosenseScore.setColorFilter(null);
            volumeSymbol.setColorFilter(null);
            btConnectSymbol.setColorFilter(null);
            warningSymbol.setColorFilter(null);
            shareMyLocationSymbol.setColorFilter(null);
            climateSymbol.setColorFilter(null);
            btSymbolText.setText(getResources().getString(R.string.bt_connect));
            ecosenseScore.setImageResource(R.drawable.icon_dsboard_circle_off);
            volumeSymbol.setImageResource(R.drawable.icon_dsboard_circle_off);
            btConnectSymbol.setImageResource(R.drawable.icon_dsboard_bt_off);
            warningSymbol.setImageResource(R.drawable.icon_dsboard_warnigs_off);
            shareMyLocationSymbol.setImageResource(R.drawable.icon_dsboard_smy_off);
            climateSymbol.setImageResource(R.drawable.icon_dsboard_ac_off);
            this.audioControlSongName.setText("----");
            this.audioControlSongSource.setText("----");
            this.dteValue.setText("0");
            this.afeValue.setText("0");
            afeValueExt.setText("" + economyUnit);
            dteValueExt.setText("" + distanceUnit);
            this.ecoSenseScoreValue.setText("0");
            this.ecoSenseScoreValue.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
            volumeValue.setText("0");
            volumeValue.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
            volumePercentage.setTextColor(getApplicationContext().getResources().getColor(R.color.grey));
            showDisconnectedLayout();
        }
        // buildGridItems replaces the gridItems list, so the adapter has to be recreated after it;
        // an older adapter would keep showing the previous list.
        buildGridItems();
        setupGridAdapter();
    }

    /**
     * This asks the location settings API whether the device settings allow a high-accuracy
     * request, with a 10 s interval and a 5 s fastest interval. The result is handled in the
     * callback below.
     */
    public final void displayLocationSettingsRequest() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        GoogleApiClient apiClient = builder.build();
        apiClient.connect();
        LocationRequest request = new LocationRequest();
        // Only this request's priority and intervals go into the settings check; the request
        // itself does not start updates.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(10000L);
        request.setFastestInterval(5000L);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(request);
        // setAlwaysShow(true) asks for the resolution dialog to be offered whenever settings fall
        // short.
        settingsBuilder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsBuilder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                Log.i("VehicleConnect", "displayLocationSettingsRequest " + status);
                int statusCode = status.getStatusCode();
                // Status 0 means the settings already fit, and updates start only if
                // locationService is bound by then. Code 6 is handled with
                // locationSettingsRequestCode. If that throws SendIntentException, or the code is
                // 8502, only a log line results. Other codes return silently.
                if (statusCode != 0) {
                    String message;
                    if (statusCode != 6) {
                        if (statusCode != 8502) {
                            return;
                        }
                        message = "Location settings are inadequate, and cannot be fixed here. Dialog not created.";
                    } else {
                        Log.i("VehicleConnect",
                                "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        message = "PendingIntent unable to execute request.";
                        try {
                            status.startResolutionForResult(HomeActivity.this, locationSettingsRequestCode);
                            return;
                        } catch (IntentSender.SendIntentException e) {}
                    }
                    Log.i("VehicleConnect", message);
                } else {
                    Log.i("VehicleConnect", "All location settings are satisfied. ");
                    // The service is read when the callback runs, so a bind that completed after
                    // the request was sent is still used.
                    LocationUpdatesService service = HomeActivity.this.locationService;
                    if (service != null) {
                        service.requestLocationUpdates();
                    }
                }
            }
        });
    }

    // Back key is handled in onKeyDown.
    @Override
    public void onBackPressed() {
    }

    /**
     * AppUtils.preventTwoClick runs before dispatch for every view. Several ids share a target.
     * The vehicle info list and the footer icon both open vehicle information, the eco-score
     * display opens the eco-sense screen, and dsb_volume opens audio control.
     */
    @Override
    public void onClick(View view) {
        AppUtils.preventTwoClick(view);
        int id = view.getId();
        // vehicle_connect opens the login or connect screen through openConnect after a 1 s delay.
        if (id == R.id.vehicle_connect) {
            openConnect(view);
        } else {
            // The negated tests send vehicle_info_list and footer_vehicle_info to
            // openVehicleInformation at the very end. eco_sense_score_display and dsb_volume fall
            // through to the calls at the bottom of their own blocks.
            if (id != R.id.vehicle_info_list) {
                if (id == R.id.climate_control_list) {
                    openClimateControl(view);
                    return;
                }
                if (id == R.id.audio_control_list || id == R.id.home_audio_dashboard) {
                    openAudioControl(view);
                    return;
                }
                if (id == R.id.warnings_list) {
                    openWarningControls(view);
                    return;
                }
                if (id == R.id.emergency_assist_list) {
                    openEmergencyAssist(view);
                    return;
                }
                if (id == R.id.ecosense_list) {
                    openGreenDrive();
                    return;
                }
                if (id == R.id.withyouhamesha_list) {
                    openWithYouHamesha();
                    return;
                }
                if (id == R.id.locationservice_list) {
                    openCarFinder(view);
                    return;
                }
                if (id == R.id.exploremahindra_list) {
                    openExploreMahindra(view);
                    return;
                }
                if (id == R.id.settings_list) {
                    openVehicleAlerts(view);
                    return;
                }
                if (id == R.id.about_list) {
                    openInfo(view);
                    return;
                }
                if (id == R.id.reminder_list) {
                    openReminders(view);
                    return;
                }
                if (id == R.id.personal_info_list) {
                    openPersonalInfo(view);
                    return;
                }
                if (id == R.id.document_wallet_list) {
                    openDocumentWallet(view);
                    return;
                }
                if (id == R.id.digital_fuel_log_list) {
                    openDigitalFuelLog(view);
                    return;
                }
                if (id == R.id.disclaimer_list) {
                    openDisclaimer(view);
                    return;
                }
                // The list and grid toggles both save the chosen mode, so applySelectionMode
                // restores it after the next swipe or disconnected redraw.
                if (id == R.id.home_list_seletion) {
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    selectListMode();
                    return;
                }
                if (id == R.id.home_grid_seletion) {
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    selectGridMode();
                    return;
                }
                // If the adapter is off, the enable prompt comes after 500 ms; the connection
                // check runs at once either way.
                if (id == R.id.bt_icon) {
                    BluetoothConnection.getInstance();
                    if (BluetoothConnection.btAdapter != null) {
                        BluetoothConnection.getInstance();
                        if (!BluetoothConnection.btAdapter.isEnabled()) {
                            new Handler().postDelayed(new BluetoothPromptRunnable(this), 500);
                        }
                    }
                    // The connection check runs whether or not the enable prompt was scheduled.
                    checkConnectionStatus();
                    return;
                }
                if (id == R.id.audio_play) {
                    // play_audio sends the play command and then animates. The other audio buttons
                    // animate first.
                    playAudio();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    return;
                }
                if (id == R.id.audio_pause) {
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    pauseAudio();
                    return;
                }
                if (id == R.id.footer_audio_control) {
                    openAudioControl(view);
                    return;
                }
                if (id == R.id.footer_climate_control) {
                    openClimateControl(view);
                    return;
                }
                if (id == R.id.footer_eco_sense) {
                    openGreenDrive();
                    return;
                }
                if (id == R.id.footer_search) {
                    openExploreMahindra(view);
                    return;
                }
                if (id != R.id.footer_vehicle_info) {
                    if (id == R.id.footer_share_location) {
                        openCarFinder(view);
                        return;
                    }
                    if (id == R.id.audio_mute) {
                        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        muteAudio();
                        return;
                    }
                    if (id == R.id.audio_unmute) {
                        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        unmuteAudio();
                        return;
                    }
                    if (id == R.id.audio_stop) {
                        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        stopAudio();
                        return;
                    }
                    // When already linked, a tap asks whether to disconnect. Otherwise a connect
                    // attempt starts and connectTimeoutRunnable is posted after
                    // connectTimeoutDelay, 100 ms; onDataReceived removes it when the link
                    // confirmation arrives. A null or disabled adapter leads to the enable dialog
                    // instead.
                    if (id == R.id.bt_connect_symbol) {
                        Log.i("VehicleConnect", AppUtils.isConnected() + " bt connect " + AppState.connected);
                        if (AppUtils.isConnected() && AppState.connected) {
                            Dialog dialog = new Dialog(this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.coustomalertdialog);
                            TextView header = (TextView) dialog.findViewById(R.id.alertheader);
                            header.setText(getString(R.string.disconnect));
                            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
                            Window window = dialog.getWindow();
                            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.CENTER);
                            Button okButton = (Button) dialog.findViewById(R.id.ok);
                            Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
                            okButton.setOnClickListener(new DisconnectConfirmClickListener(this, dialog));
                            cancelButton.setOnClickListener(new DisconnectCancelClickListener(this, dialog));
                            dialog.setOnDismissListener(new DisconnectDismissListener(this));
                            dialog.show();
                            return;
                        }
                        // Clearing vehicleLinked lets the next link confirmation packet pass the
                        // guard in onDataReceived.
                        vehicleLinked = false;
                        AppState.connectRequested = true;
                        BluetoothConnection.getInstance();
                        if (BluetoothConnection.btAdapter != null) {
                            BluetoothConnection.getInstance();
                            if (BluetoothConnection.btAdapter.isEnabled()) {
                                // connect takes this activity as its context. Link confirmation
                                // arrives later through onDataReceived, not as a return value.
                                BluetoothConnection.getInstance().connect(this);
                                if (AppState.connectionState == 0) {
                                    ToastHelper.show(this, getResources().getString(R.string.connecting));
                                    // BluetoothConnection.connectionState is reset to 0 along with
                                    // the message, and only when AppState.connectionState is 0.
                                    BluetoothConnection.connectionState = 0;
                                }
                                // Each tap creates a new runnable, and the field keeps only the
                                // latest, which is the one onDataReceived removes.
                                connectTimeoutRunnable = new ConnectTimeoutRunnable(this);
                                connectHandler.postDelayed(connectTimeoutRunnable, connectTimeoutDelay);
                                return;
                            }
                        }
                        // Reached when the controller's adapter is null or disabled.
                        showBluetoothEnableDialog();
                        return;
                    }
                    if (id != R.id.dsb_volume) {
                        if (id == R.id.climate_symbol) {
                            // Toggles the AC: a stored ac_status of 0 sends 1, and any other value
                            // sends 0. ac_status itself is not written here.
                            byte[] command = AppUtils.buildCommand(36, 2, 0,
                                    (AppUtils.getIntPref(AppController.getAppContext(), "ac_status", 0) == 0 ? 0 : 1) ^ 1);
                            if (command != null) {
                                AppUtils.sendBytes(command, getApplicationContext());
                            }
                            // A fresh worker is built after the write, so the reply is read
                            // through the current socket and listener.
                            initDataWorker();
                            return;
                        }
                        if (id != R.id.eco_sense_score_display) {
                            if (id == R.id.warning_symbol) {
                                // Integer.parseInt throws on a non-numeric "setting". "0"
                                // (warnings on) switches all four warning flags to "1" (off); any
                                // other number switches them to "0".
                                if ((Integer.parseInt(AppUtils.getPreference(this, "setting", "0")) == 0 ? 1 : 0) != 0) {
                                    AppUtils.savePreference("setting", "1");
                                    AppUtils.savePreference("tire_tronics_warning", "1");
                                    AppUtils.savePreference("service_due_warning", "1");
                                    AppUtils.savePreference("door_open_warning", "1");
                                    warningSymbol.setColorFilter(null);
                                    warningSymbol.setImageResource(R.drawable.icon_dsboard_warnigs_off);
                                    warningSymbolText.setText(getResources().getString(R.string.home_dsboard_warnings_off));
                                    return;
                                }
                                AppUtils.savePreference("setting", "0");
                                AppUtils.savePreference("tire_tronics_warning", "0");
                                AppUtils.savePreference("service_due_warning", "0");
                                AppUtils.savePreference("door_open_warning", "0");
                                warningSymbolText.setText(getResources().getString(R.string.home_dsboard_warnings_on));
                                ImageView warningIcon = warningSymbol;
                                Context applicationContext = getApplicationContext();
                                warningIcon.setColorFilter(applicationContext.getColor(R.color.dash_board_blue));
                                return;
                            }
                            if (id == R.id.share_my_location_symbol) {
                                // With a linked vehicle and a stored position, the stored
                                // coordinates are shared; otherwise the phone's GPS is used.
                                if (vehicleLinked && hasCurrentLocation()) {
                                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                                    // The stored coordinates go into the share text as they are,
                                    // still as strings.
                                    shareLocation(AppUtils.getPreference(this, "currentLat", "0"), AppUtils.getPreference(this, "currentLong", "0"));
                                    return;
                                }
                                shareMyLocation(view);
                                return;
                            }
                            if (id == R.id.fuelstation_layout) {
                                // Both location permissions are required. The request uses code
                                // 243, which onRequestPermissionsResult does not handle, so a
                                // grant takes effect only on the next tap.
                                if (permissionHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                                        && permissionHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                                    if (vehicleLinked && hasCurrentLocation()) {
                                        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                                        // The vehicle's stored position is used instead of the
                                        // phone's GPS fix.
                                        openPetrolPumpMap(AppUtils.getPreference(this, "currentLat", "0"), AppUtils.getPreference(this, "currentLong", "0"));
                                        return;
                                    }
                                    findFuelStation(view);
                                    return;
                                }
                                // The helper is given code 243 here, a code the permission result
                                // handler does not process.
                                permissionHelper.requestPermission(this, 243);
                                return;
                            }
                            if (id == R.id.header_sos_icon) {
                                // showSosDialog receives the current dialog and returns one, and
                                // the field keeps whatever comes back.
                                sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view, aLog, false);
                                return;
                            }
                            // Social links open only when internet is available. The list and grid
                            // copies of each icon behave the same.
                            if (id != R.id.fb_follow_us && id != R.id.fb_follow_us_grid) {
                                if (id != R.id.twitter_follow_us && id != R.id.twitter_follow_us_grid) {
                                    if (id != R.id.youtube_follow_us && id != R.id.youtube_follow_us_grid) {
                                        return;
                                    }
                                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                                    if (AppUtils.isNetworkAvailable(this)) {
                                        startActivity(new Intent("android.intent.action.VIEW",
                                                Uri.parse("https://www.youtube.com/channel/ExampleBrandChannel")));
                                        return;
                                    }
                                    ToastHelper.show(this, getResources().getString(R.string.toast_please_enable_internet));
                                    return;
                                }
                                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                                if (AppUtils.isNetworkAvailable(this)) {
                                    startActivity(new Intent("android.intent.action.VIEW",
                                            Uri.parse("https://twitter.com/ExampleBrand")));
                                    return;
                                }
                                ToastHelper.show(this, getResources().getString(R.string.toast_please_enable_internet));
                                return;
                            }
                            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            if (AppUtils.isNetworkAvailable(this)) {
                                startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://www.facebook.com/ExampleBrand/")));
                                return;
                            }
                            ToastHelper.show(this, getResources().getString(R.string.toast_please_enable_internet));
                            return;
                        }
                        openGreenDrive();
                        return;
                    }
                    openAudioControl(view);
                    return;
                }
            }
            openVehicleInformation(view);
        }
    }

    /**
     * The order matters. setContentView must come before any findViewById, and locationDialog must
     * exist before showLocationSettingsDialog can run. dataListener must be set before
     * initDataWorker, and connectHandler before a bt_connect_symbol tap posts the connect timeout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        // The connectivity monitor is initialised before any view setup, with this activity as its
        // context.
        ConnectivityMonitor.init(this);
        ConnectivityMonitor.getInstance();
        locationDialog = new Dialog(this);
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the width is kept. getScreenSizeInches measures again when it needs the height.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        stringList = new ArrayList<>();
        permissionHelper = new PermissionHelper();
        stringList.clear();
        // isdestroyed stays false from here until onDestroy sets it true.
        AppController.saveGreenDriveBoolean("isdestroyed", false);
        // The string "null" is stored under "Low", not an absent value.
        AppUtils.savePreference("Low", "null");
        AppUtils.savePreference("olderVersionApp", "0");
        // The database instance is taken from the activity context.
        database = MyDatabase.getInstance(this);
        LocationServices.getGeofencingClient(this);
        new ArrayList<>();
        geofenceList = new ArrayList<>();
        geofenceModels = new ArrayList<>();
        audioBtnCtrl = (LinearLayout) findViewById(R.id.audio_btn_ctrl);
        // The audio button container starts disabled. The individual buttons keep their own
        // enabled state, which setAudioControlsState sets.
        audioBtnCtrl.setEnabled(false);
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService("vibrator");
        // appContext must be set before updateDashboard at the end of onCreate, which reads
        // preferences through it.
        this.appContext = getApplicationContext();
        homeListSelection = (ImageView) findViewById(R.id.home_list_seletion);
        homeListSelection.setOnClickListener(this);
        homeGridSelection = (ImageView) findViewById(R.id.home_grid_seletion);
        homeGridSelection.setOnClickListener(this);
        btIcon = (ImageView) findViewById(R.id.bt_icon);
        btIcon.setOnClickListener(this);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        vehicleInfoList = (RelativeLayout) findViewById(R.id.vehicle_info_list);
        vehicleInfoList.setOnClickListener(this);
        vehicleConnect = (RelativeLayout) findViewById(R.id.vehicle_connect);
        vehicleConnect.setOnClickListener(this);
        climateControlList = (RelativeLayout) findViewById(R.id.climate_control_list);
        climateControlList.setOnClickListener(this);
        audioControlList = (RelativeLayout) findViewById(R.id.audio_control_list);
        audioControlList.setOnClickListener(this);
        warningsList = (RelativeLayout) findViewById(R.id.warnings_list);
        warningsList.setOnClickListener(this);
        // warningsList is forced visible, unlike the climate, emergency and eco-sense rows, whose
        // visibility buildGridItems decides.
        warningsList.setVisibility(View.VISIBLE);
        emergencyAssistList = (RelativeLayout) findViewById(R.id.emergency_assist_list);
        emergencyAssistList.setOnClickListener(this);
        ecosenseList = (RelativeLayout) findViewById(R.id.ecosense_list);
        ecosenseList.setOnClickListener(this);
        withYouHameshaList = (RelativeLayout) findViewById(R.id.withyouhamesha_list);
        withYouHameshaList.setOnClickListener(this);
        locationServiceList = (RelativeLayout) findViewById(R.id.locationservice_list);
        locationServiceList.setOnClickListener(this);
        exploreMahindraList = (RelativeLayout) findViewById(R.id.exploremahindra_list);
        exploreMahindraList.setOnClickListener(this);
        settingsList = (RelativeLayout) findViewById(R.id.settings_list);
        settingsList.setOnClickListener(this);
        aboutList = (RelativeLayout) findViewById(R.id.about_list);
        aboutList.setOnClickListener(this);
        reminderList = (RelativeLayout) findViewById(R.id.reminder_list);
        reminderList.setOnClickListener(this);
        personalInfoList = (RelativeLayout) findViewById(R.id.personal_info_list);
        personalInfoList.setOnClickListener(this);
        documentWalletList = (RelativeLayout) findViewById(R.id.document_wallet_list);
        documentWalletList.setOnClickListener(this);
        digitalFuelLogList = (RelativeLayout) findViewById(R.id.digital_fuel_log_list);
        digitalFuelLogList.setOnClickListener(this);
        disclaimerList = (RelativeLayout) findViewById(R.id.disclaimer_list);
        disclaimerList.setOnClickListener(this);
        // The two unit label views are looked up here. updateDashboard writes them only when
        // disconnected.
        afeValueExt = (TextView) findViewById(R.id.afe_value_ext);
        this.dteValueExt = (TextView) findViewById(R.id.dte_value_ext);
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        homeAudioDashboard = (RelativeLayout) findViewById(R.id.home_audio_dashboard);
        s201Car = (RelativeLayout) findViewById(R.id.s201_car);
        selectMode = (RelativeLayout) findViewById(R.id.select_mode);
        menuListScroll = (RelativeLayout) findViewById(R.id.menu_list_scroll);
        menuListGrid = (RelativeLayout) findViewById(R.id.menu_list_grid);
        audioControlLabel = (RelativeLayout) findViewById(R.id.audio_control_label);
        fuelStatisticsLabel = (RelativeLayout) findViewById(R.id.fuel_statistics_label);
        btConnect = (RelativeLayout) findViewById(R.id.bt_connect);
        homeDashBoard = (RelativeLayout) findViewById(R.id.home_dash_board);
        homeDashBoardLabel = (RelativeLayout) findViewById(R.id.home_dash_board_label);
        swipeUp = (RelativeLayout) findViewById(R.id.swipe_up);
        dsbVolume = (RelativeLayout) findViewById(R.id.dsb_volume);
        btConnectSymbol = (ImageView) findViewById(R.id.bt_connect_symbol);
        ecosenseScore = (ImageView) findViewById(R.id.ecosense_score);
        warningSymbol = (ImageView) findViewById(R.id.warning_symbol);
        volumeSymbol = (ImageView) findViewById(R.id.volume_symbol);
        climateSymbol = (ImageView) findViewById(R.id.climate_symbol);
        shareMyLocationSymbol = (ImageView) findViewById(R.id.share_my_location_symbol);
        audioPrevious = (ImageView) findViewById(R.id.audio_previous);
        audioNext = (ImageView) findViewById(R.id.audio_next);
        audioPlay = (ImageView) findViewById(R.id.audio_play);
        audioPause = (ImageView) findViewById(R.id.audio_pause);
        audioMute = (ImageView) findViewById(R.id.audio_mute);
        audioStop = (ImageView) findViewById(R.id.audio_stop);
        audioUnmute = (ImageView) findViewById(R.id.audio_unmute);
        // audioNext and audioPrevious get this activity as their click listener here. The
        // anonymous listeners set further down replace it, because a View keeps only one click
        // listener.
        audioPrevious.setOnClickListener(this);
        audioNext.setOnClickListener(this);
        audioPlay.setOnClickListener(this);
        audioPause.setOnClickListener(this);
        audioMute.setOnClickListener(this);
        audioStop.setOnClickListener(this);
        audioUnmute.setOnClickListener(this);
        volumeValue = (TextView) findViewById(R.id.volume_value);
        ecoSenseScoreValue = (TextView) findViewById(R.id.eco_sense_score_value);
        audioControlSongName = (TextView) findViewById(R.id.audio_control_song_name);
        audioControlSongSource = (TextView) findViewById(R.id.audio_control_song_source);
        dteValue = (TextView) findViewById(R.id.dte_value);
        afeValue = (TextView) findViewById(R.id.afe_value);
        btConnectText = (TextView) findViewById(R.id.bt_connect_text);
        ecosenseSymbolText = (TextView) findViewById(R.id.ecosense_symbol_text);
        volumeSymbolText = (TextView) findViewById(R.id.volume_symbol_text);
        warningSymbolText = (TextView) findViewById(R.id.warning_symbol_text);
        shareLocationSymbolText = (TextView) findViewById(R.id.share_location_symbol_text);
        climateSymbolText = (TextView) findViewById(R.id.climate_symbol_text);
        volumePercentage = (TextView) findViewById(R.id.volume_percentage);
        btSymbolText = (TextView) findViewById(R.id.bt_symbol_text);
        dteLayout = (RelativeLayout) findViewById(R.id.dte_layout);
        afeLayout = (RelativeLayout) findViewById(R.id.afe_layout);
        fuelStationLayout = (RelativeLayout) findViewById(R.id.fuelstation_layout);
        ecoSenseScoreDisplay = (RelativeLayout) findViewById(R.id.eco_sense_score_display);
        climateSymbolView = findViewById(R.id.climate_symbol_view);
        ecoSenseScoreDisplayView = findViewById(R.id.eco_sense_score_display_view);
        warningSymbolView = findViewById(R.id.warning_symbol_view);
        shareMyLocationSymbolView = findViewById(R.id.share_my_location_symbol_view);
        climateSymbolTextView = findViewById(R.id.climate_symbol_text_view);
        ecosenseSymbolTextView = findViewById(R.id.ecosense_symbol_text_view);
        shareLocationSymbolTextView = findViewById(R.id.share_location_symbol_text_view);
        warningSymbolTextView = findViewById(R.id.warning_symbol_text_view);
        volumeSymbolTextView = findViewById(R.id.volume_symbol_text_view);
        volumeSymbolTextViewAlter = findViewById(R.id.volume_symbol_text_view_alter);
        climateSymbolTextViewAlter = findViewById(R.id.climate_symbol_text_view_alter);
        ecoBeforeView = findViewById(R.id.eco_before_view);
        headerBackBtn = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
        headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        this.footerAudioControl = (ImageView) findViewById(R.id.footer_audio_control);
        footerClimateControl = (ImageView) findViewById(R.id.footer_climate_control);
        footerEcoSense = (ImageView) findViewById(R.id.footer_eco_sense);
        footerShareLocation = (ImageView) findViewById(R.id.footer_share_location);
        footerVehicleInfo = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerHome = (ImageView) findViewById(R.id.footer_home);
        footerSearch = (ImageView) findViewById(R.id.footer_search);
        this.footerAudioControl.setOnClickListener(this);
        footerClimateControl.setOnClickListener(this);
        footerEcoSense.setOnClickListener(this);
        footerShareLocation.setOnClickListener(this);
        footerVehicleInfo.setOnClickListener(this);
        footerSearch.setOnClickListener(this);
        homeAudioDashboard.setOnClickListener(this);
        // The short tap goes through onClick to toggleEcallDialog.
        headerSosIcon.setOnClickListener(this);
        // A long press on the SOS icon places the call directly; a short tap opens the SOS dialog
        // through onClick.
        headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppController.getInstance().makeCall("01234567890", HomeActivity.this);
                return true;
            }
        });
        // The watch icon is always shown; only its tint follows the connection status.
        headerWatchIcon.setVisibility(View.VISIBLE);
        climateSymbol.setOnClickListener(this);
        warningSymbol.setOnClickListener(this);
        shareMyLocationSymbol.setOnClickListener(this);
        btConnectSymbol.setOnClickListener(this);
        dsbVolume.setOnClickListener(this);
        ecoSenseScoreDisplay.setOnClickListener(this);
        fuelStationLayout.setOnClickListener(this);
        // Starting with an empty Dialog keeps the isShowing check in onDestroy from failing on
        // null.
        sosDialog = new Dialog(this);
        RelativeLayout followUsList = (RelativeLayout) findViewById(R.id.follow_us_list);
        fbFollowUs = (ImageView) findViewById(R.id.fb_follow_us);
        twitterFollowUs = (ImageView) findViewById(R.id.twitter_follow_us);
        youtubeFollowUs = (ImageView) findViewById(R.id.youtube_follow_us);
        fbFollowUsGrid = (ImageView) findViewById(R.id.fb_follow_us_grid);
        twitterFollowUsGrid = (ImageView) findViewById(R.id.twitter_follow_us_grid);
        youtubeFollowUsGrid = (ImageView) findViewById(R.id.youtube_follow_us_grid);
        fbFollowUs.setOnClickListener(this);
        twitterFollowUs.setOnClickListener(this);
        youtubeFollowUs.setOnClickListener(this);
        fbFollowUsGrid.setOnClickListener(this);
        twitterFollowUsGrid.setOnClickListener(this);
        youtubeFollowUsGrid.setOnClickListener(this);
        // Both units start empty, so a disconnected first redraw shows bare numbers until a
        // connected redraw fills them.
        economyUnit = "";
        distanceUnit = "";
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        dataListener = this;
        initDataWorker();
        aLog = new ALog(this);
        // connectHandler is created after initDataWorker but before any tap can post the connect
        // timeout.
        connectHandler = new Handler();
        // connectionStatus starts at 0. This class also sets it to 2 after a vehicle-side
        // disconnect or any RESULT_OK, and to -1 on exit.
        BluetoothConnection.connectionState = 0;
        Settings.Secure.getString(getContentResolver(), "android_id");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        // Manufacturer, model and serial are stored encoded by AppUtils.encode under device_ keys.
        AppController.saveGreenDriveString("device_manufacturer", AppUtils.encode(manufacturer));
        AppController.saveGreenDriveString("device_model", AppUtils.encode(model));
        AppController.saveGreenDriveString("device_id", AppUtils.encode(serial));
        // Loading the stored configuration here gives openVehicleInformation a value before any
        // identity packet arrives.
        HomeActivity.vehicleConfiguration = AppUtils.getPreference(this, "vehicleconfiguration", "0");
        Log.v("Vehicle IVI::::", "Vehicle values" + HomeActivity.vehicleConfiguration);
        ImageView watchIcon;
        Context applicationContext;
        int colorId;
        // Same watch tint rule as updateDashboard, applied before the first redraw.
        if ((AppUtils.getIntPref(this, "watch_connected_status", 0) == 0 ? 0 : 1) != 0) {
            watchIcon = headerWatchIcon;
            applicationContext = getApplicationContext();
            colorId = R.color.dash_board_blue;
        } else {
            watchIcon = headerWatchIcon;
            applicationContext = getApplicationContext();
            colorId = R.color.grey;
        }
        watchIcon.setColorFilter(applicationContext.getColor(colorId));
        // In this class the static bluetoothAdapter is set only by the enable dialog, so on a
        // fresh process this prompt is skipped. The check below uses the controller's adapter
        // directly.
        if (bluetoothAdapter != null) {
            BluetoothConnection.getInstance();
            if (BluetoothConnection.btAdapter != null) {
                BluetoothConnection.getInstance();
                if (!BluetoothConnection.btAdapter.isEnabled()) {
                    new Handler().postDelayed(new BluetoothPromptRunnable(this), 500);
                }
            }
        }
        // A live adapter runs the connection check once during creation. onResume repeats it when
        // it runs.
        BluetoothAdapter adapter = BluetoothConnection.btAdapter;
        if (adapter != null && adapter.isEnabled()) {
            Log.d("TAG", "onCreate: BTConnectionControler.mBtAdapter.isEnabled " + BluetoothConnection.btAdapter.isEnabled());
            checkConnectionStatus();
        }
        // The e-call dialog is sized from screenWidth, which must already be measured.
        eCallDialog = AppController.getInstance().createDialog(this, R.layout.dialog_e_call, screenWidth, false);
        // A non-empty "Show Text" extra shows a short notice when the activity is opened with it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Show Text"))) {
            Toast.makeText(getBaseContext(), "Communicated with wear", Toast.LENGTH_SHORT).show();
        }
        // After 4 s the other runtime permissions are requested with code 239, whose result
        // onRequestPermissionsResult ignores. Location permissions are requested through the
        // dialog if they are still missing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppController.saveGreenDriveBoolean("is_first_launch", true);
                shouldShowRequestPermissionRationale("android.permission.CAMERA");
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE",
                        "android.permission.SEND_SMS", "android.permission.GET_ACCOUNTS",
                        "android.permission.READ_PHONE_STATE", "android.permission.CAMERA"}, 239);
                if (HomeActivity.hasLocationPermissions(HomeActivity.this)) {
                    Log.i("VehicleConnect", "  checkPermissions 3");
                } else {
                    HomeActivity.requestLocationPermissions(HomeActivity.this);
                }
            }
        }, 4000L);
        // A swipe reveals the menu. When connected, the dashboard stays and the menu height
        // follows the screen diagonal. When disconnected, the dashboard hides and the list and
        // grid get taller heights with fixed margins. Diagonals above 6.8 inches keep the current
        // heights.
        parentLayout.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipe() {
                // swipe_state true records that the menu has been revealed. onDestroy and the exit
                // path reset it to false.
                AppUtils.saveBoolPref("swipe_state", true);
                AppUtils.saveBoolPref(HomeActivity.this, "swipe_state", true);
                // The same two connection tests as updateDashboard decide the layout, so the swipe
                // and the redraw agree on connected.
                if (AppUtils.isConnected() && AppState.connected) {
                    parentLayout.setBackgroundResource(R.drawable.app_bg);
                    s201Car.setVisibility(View.GONE);
                    btConnect.setVisibility(View.GONE);
                    homeDashBoard.setVisibility(View.VISIBLE);
                    homeDashBoardLabel.setVisibility(View.VISIBLE);
                    swipeUp.setVisibility(View.INVISIBLE);
                    selectMode.setVisibility(View.VISIBLE);
                    menuListScroll.setVisibility(View.VISIBLE);
                    audioControlLabel.setVisibility(View.GONE);
                    fuelStatisticsLabel.setVisibility(View.GONE);
                    // The dashboard is chained above its label, and the label above select_mode,
                    // so the menu sits directly under the dashboard.
                    RelativeLayout.LayoutParams dashBoardParams = (RelativeLayout.LayoutParams) homeDashBoard.getLayoutParams();
                    dashBoardParams.addRule(RelativeLayout.ABOVE, R.id.home_dash_board_label);
                    homeDashBoard.setLayoutParams(dashBoardParams);
                    RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) homeDashBoardLabel.getLayoutParams();
                    labelParams.addRule(RelativeLayout.ABOVE, R.id.select_mode);
                    homeDashBoardLabel.setLayoutParams(labelParams);
                    double screenSize = getScreenSizeInches();
                    menuHeight: {
                        int height;
                        // Example: a 5.65-inch screen falls in the 5.7 bucket, 350 dp, which is
                        // 1050 px at density 3.0. setListMenuHeight and setGridMenuHeight do the
                        // dp conversion themselves.
                        if (screenSize <= 5.5) {
                            height = 300;
                        } else if (screenSize <= 5.6) {
                            height = 330;
                        } else if (screenSize <= 5.7) {
                            height = 350;
                        } else if (screenSize <= 5.8) {
                            height = 370;
                        } else if (screenSize <= 5.9) {
                            height = 400;
                        } else if (screenSize <= 6.0) {
                            height = 420;
                        } else {
                            if (!(screenSize <= 6.8)) {
                                break menuHeight;
                            }
                            height = 450;
                        }
                        setListMenuHeight(height);
                        setGridMenuHeight(height);
                    }
                    // Heights are set first. applySelectionMode then shows the list or grid and
                    // fixes the select_mode margins.
                    applySelectionMode();
                } else {
                    parentLayout.setBackgroundResource(R.drawable.app_bg);
                    s201Car.setVisibility(View.GONE);
                    btConnect.setVisibility(View.GONE);
                    homeDashBoard.setVisibility(View.GONE);
                    homeDashBoardLabel.setVisibility(View.GONE);
                    swipeUp.setVisibility(View.INVISIBLE);
                    selectMode.setVisibility(View.VISIBLE);
                    audioControlLabel.setVisibility(View.GONE);
                    fuelStatisticsLabel.setVisibility(View.GONE);
                    // The diagonal is measured again on each swipe rather than cached.
                    double screenSize = getScreenSizeInches();
                    System.out.println("Screen Size:" + screenSize);
                    RelativeLayout.LayoutParams selectModeParams = (RelativeLayout.LayoutParams) selectMode.getLayoutParams();
                    // Margins are converted from dp, 100 dp on top and 30 dp on the right.
                    selectModeParams.setMargins(0, dpToPx(100), dpToPx(30), 0);
                    selectMode.setLayoutParams(selectModeParams);
                    RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) menuListScroll.getLayoutParams();
                    listParams.setMargins(0, dpToPx(20), 0, dpToPx(5));
                    listHeight: {
                        int height;
                        // These heights are already converted with dpToPx and are assigned to the
                        // params directly.
                        if (screenSize <= 5.5) {
                            height = dpToPx(360);
                        } else if (screenSize <= 5.6) {
                            height = dpToPx(380);
                        } else if (screenSize <= 5.7) {
                            height = dpToPx(400);
                        } else if (screenSize <= 5.8) {
                            height = dpToPx(420);
                        } else if (screenSize <= 5.9) {
                            height = dpToPx(460);
                        } else if (screenSize <= 6.0) {
                            height = dpToPx(480);
                        } else {
                            if (!(screenSize <= 6.8)) {
                                break listHeight;
                            }
                            height = dpToPx(490);
                        }
                        listParams.height = height;
                    }
                    menuListScroll.setLayoutParams(listParams);
                    RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) menuListGrid.getLayoutParams();
                    gridParams.setMargins(0, dpToPx(20), 0, dpToPx(5));
                    gridHeight: {
                        int height;
                        if (screenSize <= 5.5) {
                            height = dpToPx(360);
                        } else if (screenSize <= 5.6) {
                            height = dpToPx(380);
                        } else if (screenSize <= 5.7) {
                            height = dpToPx(400);
                        } else if (screenSize <= 5.8) {
                            height = dpToPx(420);
                        } else if (screenSize <= 5.9) {
                            height = dpToPx(460);
                        } else if (screenSize <= 6.0) {
                            height = dpToPx(480);
                        } else {
                            if (!(screenSize <= 6.8)) {
                                break gridHeight;
                            }
                            height = dpToPx(490);
                        }
                        gridParams.height = height;
                    }
                    menuListGrid.setLayoutParams(gridParams);
                    applySelectionMode();
                }
            }
        });
        // The initial layout follows the same two connection tests as onResume.
        if (AppUtils.isConnected() && AppState.connected) {
            showConnectedLayout();
        } else {
            showDisconnectedLayout();
        }
        // The variant icons are set first. The redraw after them rebuilds the grid, which adjusts
        // the eco-score and warning views again.
        configureDashboardIcons();
        updateDashboard();
        // Footer icons depend only on the variant, so setting them once at creation is enough.
        showHideFooterIcons();
        // On FM, a single tap tunes to station index + 1 through AppUtils.sendData, without the
        // connection test used for the other sources. Other sources send packet (17, 1, 3) through
        // sendRequest. A tap is ignored while a long press is active.
        audioNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                audioNext.startAnimation(fadeInAnimation);
                if (audioSource.equalsIgnoreCase("FM_BAND")) {
                    if (!longPressActive) {
                        // Station index 4, for example, sends 5 on next and 3 on previous.
                        byte[] packet = AppUtils.buildCommand(25, 1, fmStationIndex + 1);
                        if (packet != null) {
                            Log.d("SendData", Arrays.toString(packet));
                            AppUtils.sendBytes(packet, getApplicationContext());
                            initDataWorker();
                        }
                        // Setting clickHandled makes a long press later in the same gesture do
                        // nothing.
                        clickHandled = true;
                    }
                } else {
                    // Non-FM sources check the link here and show the connect message when it is
                    // down.
                    if (AppUtils.isConnected()) {
                        if (!longPressActive) {
                            Log.v("Vehicle IVI::::", "Audio click single next");
                            byte[] packet = AppUtils.buildCommand(17, 1, 3);
                            if (packet != null) {
                                sendRequest(appContext, packet);
                            }
                            clickHandled = true;
                        }
                    } else {
                        ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
                    }
                }
            }
        });
        // A long press fast-forwards only for IPOD and USB. It sets longPressActive so the
        // touch-up handler treats the gesture as a long press. Returning true consumes the event.
        audioNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!clickHandled) {
                    if (AppUtils.isConnected()) {
                        String source = audioSource;
                        // Any other source, including FM, shows the fast-forward notice instead of
                        // sending.
                        if (source != null && (source.equalsIgnoreCase("IPOD") || audioSource.equalsIgnoreCase("USB"))) {
                            byte[] packet = AppUtils.buildCommand(17, 1, 7);
                            if (packet != null) {
                                sendRequest(appContext, packet);
                            }
                        } else {
                            ToastHelper.show(HomeActivity.this, "Fast forward available for IPOD and USB only");
                        }
                    } else {
                        ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
                    }
                    // longPressActive is set even when nothing was sent, so touch-up still runs
                    // togglePlayback for this gesture.
                    longPressActive = true;
                }
                return true;
            }
        });
        // Touch-down clears both flags for a new gesture, and touch-up after a long press
        // toggles playback. Returning false lets the view still detect clicks and long clicks.
        audioNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the event to the view's own click and long-click
                // handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickHandled = false;
                    longPressActive = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressActive) {
                        HomeActivity.togglePlayback(HomeActivity.this);
                        clickHandled = true;
                        // Both flags stay set until the next ACTION_DOWN clears them.
                        longPressActive = true;
                    }
                }
                return false;
            }
        });
        // Same touch handling as the next button, sharing the same two flags.
        audioPrevious.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickHandled = false;
                    longPressActive = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressActive) {
                        HomeActivity.togglePlayback(HomeActivity.this);
                        clickHandled = true;
                        longPressActive = true;
                    }
                }
                return false;
            }
        });
        // Same as the next button's long press, with packet (17, 1, 8) for rewind.
        audioPrevious.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!clickHandled) {
                    if (AppUtils.isConnected()) {
                        String source = audioSource;
                        if (source != null && (source.equalsIgnoreCase("IPOD") || audioSource.equalsIgnoreCase("USB"))) {
                            byte[] packet = AppUtils.buildCommand(17, 1, 8);
                            if (packet != null) {
                                sendRequest(appContext, packet);
                            }
                        } else {
                            ToastHelper.show(HomeActivity.this, "Fast rewind available for IPOD and USB only");
                        }
                    } else {
                        ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
                    }
                    longPressActive = true;
                }
                return true;
            }
        });
        // Mirror of the next button: FM tunes to index − 1, and other sources send (17, 1, 4).
        audioPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                audioPrevious.startAnimation(fadeInAnimation);
                if (audioSource.equalsIgnoreCase("FM_BAND")) {
                    if (!longPressActive) {
                        // Index 0 sends −1. What buildCommand makes of that value decides whether
                        // a packet comes back.
                        byte[] packet = AppUtils.buildCommand(25, 1, fmStationIndex - 1);
                        if (packet != null) {
                            Log.d("SendData", Arrays.toString(packet));
                            AppUtils.sendBytes(packet, getApplicationContext());
                            initDataWorker();
                        }
                        clickHandled = true;
                    }
                } else {
                    if (AppUtils.isConnected()) {
                        if (!longPressActive) {
                            Log.v("Vehicle IVI::::", "Audio click Touch Previous single");
                            byte[] packet = AppUtils.buildCommand(17, 1, 4);
                            if (packet != null) {
                                sendRequest(appContext, packet);
                            }
                            clickHandled = true;
                        }
                    } else {
                        ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
                    }
                }
            }
        });
        // foreground_activity is cleared in onCreate, onResume and onDestroy.
        AppController.saveGreenDriveString("foreground_activity", "");
        gridView = (GridView) findViewById(R.id.gridView);
        // Grid taps go to GridItemClickListener, which is given this activity.
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        // Grid items depend on the variant flags as they stand now; updateDashboard rebuilds them
        // later.
        buildGridItems();
        setupGridAdapter();
    }

    /**
     * Tells the wear side the home screen is gone, drops the link, and resets the persisted
     * connection flags so the next start begins disconnected. The three receivers registered in
     * onResume are unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.saveGreenDriveString("foreground_activity", "");
        // "400" is posted on the home connection path. The bytes come from the platform default
        // charset.
        AppController.application.postData("/xuv_500_wear_home_connection_control", "400".getBytes());
        BluetoothConnection.getInstance().disconnect();
        sendRequest(appContext, CommandCodes.disconnectCommand);
        // All three receivers are unregistered here, matching the registration in onResume.
        unregisterReceiver(aclReceiver);
        unregisterReceiver(btConnectionStateReceiver);
        unregisterReceiver(btStateReceiver);
        // Cleared here and set again in the next onStart.
        AppState.isHomeActive = false;
        AppController.saveGreenDriveBoolean("ConnectionStatus", false);
        AppController.saveGreenDriveBoolean("is_bluetooth__sevice_started", false);
        AppController.saveGreenDriveBoolean("isdestroyed", true);
        AppUtils.savePreference("tiretronics", "0");
        AppController.saveGreenDriveBoolean("ecallStatus", false);
        // sosDialog is never null here because onCreate creates it.
        if (sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
        // Reset so the menu starts hidden on the next launch.
        AppUtils.saveBoolPref("swipe_state", false);
    }

    /**
     * Only request code 43, from showLocationPermissionDialog, is handled; codes 239 and 243 are
     * ignored. The first result alone decides.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result counts, which is the fine-location result in the array requested
        // with code 43.
        if (requestCode == 43) {
            if (grantResults.length <= 0) {
                Log.i("VehicleConnect", "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("VehicleConnect", "Permission granted.");
                displayLocationSettingsRequest();
            } else {
                Log.i("TAG", "onRequestPermissionsResult: deny ");
                // On denial, a message with a settings action opens this app's details page, where
                // the permission can be granted by hand.
                View.OnClickListener settingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", "com.torvirel.bluesense.s201", null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        HomeActivity.this.startActivity(intent);
                    }
                };
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.permission_denied_explanation), -2);
                snackbar.setAction(getString(R.string.settings), settingsListener);
                snackbar.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.saveGreenDriveString("foreground_activity", "");
        // initDataWorker runs before dataListener is set again below, so this worker gets whatever
        // the static held, which onCreate set to this instance.
        initDataWorker();
        updateDashboard();
        // Reassigned in case another instance took over the static listener meanwhile.
        dataListener = this;
        if (!ServiceUtils.isServiceRunning(this, GreenDriveService.class.getName())) {
            // From API 26, a service started while the app may count as background has to go
            // through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(AppController.getAppContext(), GreenDriveService.class);
                this.appContext.startForegroundService(intent);
            } else {
                Intent intent = new Intent(AppController.getAppContext(), GreenDriveService.class);
                this.appContext.startService(intent);
            }
            startService(new Intent(AppController.getAppContext(), GreenDriveService.class));
        }
        // STATE_CHANGED is in this filter and also in btStateReceiver's filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // The custom action goes to aclReceiver, where it matches neither ACL branch; only its
        // STATE extra can act.
        filter.addAction("serviceUpdateReceivedAction");
        registerReceiver(aclReceiver, filter);
        registerReceiver(btConnectionStateReceiver, new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"));
        registerReceiver(this.btStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        // BluetoothWorker.resume is static and runs on every resume.
        BluetoothWorker.resume();
        if (AppUtils.isConnected() && AppState.connected) {
            showConnectedLayout();
        } else {
            showDisconnectedLayout();
        }
        if (!AppUtils.isConnected() || !AppState.connected) {
            checkConnectionStatus();
        }
        // This is the deferred half of a vehicle-side disconnect. The login and every stored
        // preference are cleared on the next resume.
        if (clearLoginPending) {
            clearLoginPending = false;
            ApiClient.client = null;
            ApiClient.client = null;
            ApiClient.client = null;
            // The service is stopped directly when a binding is held, and then through stopService
            // whether or not one exists.
            if (locationService != null) {
                Log.i("VehicleConnect", " removeLocationUpdates 1");
                locationService.removeLocationUpdates();
                locationService.stopForeground(true);
                locationService.stopSelf();
            }
            // stopService runs whether or not locationService was set.
            stopService(new Intent(this, LocationUpdatesService.class));
            AppUtils loginPrefs = AppUtils.getInstance(this);
            loginPrefs.editor.putBoolean("login", false);
            loginPrefs.editor.commit();
            AppUtils allPrefs = AppUtils.getInstance(this);
            // clear() removes every key held by this editor's preferences, including the ids and
            // the api key that blueLogin stored.
            allPrefs.editor.clear();
            allPrefs.editor.commit();
        }
        // Rebinds only if locationService is already set from an earlier bind.
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED && locationService != null) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            locationService.requestLocationUpdates();
        }
        BluetoothAdapter adapter = BluetoothConnection.btAdapter;
        if (adapter != null && adapter.isEnabled()) {
            Log.d("TAG", "onResume: BTConnectionControler.mBtAdapter.isEnabled " + BluetoothConnection.btAdapter.isEnabled());
            checkConnectionStatus();
        }
    }

    /**
     * isHomeActive is set before super.onStart. The location service is bound only while the
     * controller state is 3 and AppState reports a connection.
     */
    @Override
    public void onStart() {
        AppState.isHomeActive = true;
        if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED && AppState.connected) {
            Log.i("VehicleConnect", " onbind bt connect");
            // Binding uses BIND_AUTO_CREATE, so the service is created if it is not already
            // running.
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        super.onStart();
    }

    /**
     * Base and mid variants show audio control and search; top shows climate and search; top-plus
     * shows climate and eco-sense. An unknown variant gets only the home tint.
     */
    public final void showHideFooterIcons() {
        ImageView homeIcon = footerHome;
        Context applicationContext = getApplicationContext();
        // The home icon is tinted white for every variant, before the variant checks.
        homeIcon.setColorFilter(applicationContext.getColor(R.color.white));
        ImageView secondIcon;
        ImageView lastIcon;
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            // INVISIBLE, so the back button keeps its space in the header.
            headerBackBtn.setVisibility(View.INVISIBLE);
            footerClimateControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            secondIcon = this.footerAudioControl;
        } else {
            if (!AppState.isClimateVariant()) {
                if (AppState.isEcoSenseVariant()) {
                    headerBackBtn.setVisibility(View.INVISIBLE);
                    this.footerAudioControl.setVisibility(View.GONE);
                    footerSearch.setVisibility(View.GONE);
                    footerVehicleInfo.setVisibility(View.VISIBLE);
                    footerClimateControl.setVisibility(View.VISIBLE);
                    footerHome.setVisibility(View.VISIBLE);
                    footerShareLocation.setVisibility(View.VISIBLE);
                    lastIcon = footerEcoSense;
                    lastIcon.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            headerBackBtn.setVisibility(View.INVISIBLE);
            this.footerAudioControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            secondIcon = footerClimateControl;
        }
        // secondIcon is audio control for base and mid and climate control for the climate
        // variant. Home, share location and search follow for both.
        secondIcon.setVisibility(View.VISIBLE);
        footerHome.setVisibility(View.VISIBLE);
        footerShareLocation.setVisibility(View.VISIBLE);
        lastIcon = footerSearch;
        lastIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Static forwarders such as this one let the runnable in onDataReceived reach instance members
     * through HomeActivity.this.
     */
    public static void applyDisconnectedLayout(HomeActivity activity) {
        activity.showDisconnectedLayout();
    }

    /**
     * The argument is returned unchanged.
     */
    public static boolean setClearLoginPending(HomeActivity activity, boolean pending) {
        activity.clearLoginPending = pending;
        return pending;
    }

    /**
     * Returns the handler the connect timeout was posted on.
     */
    public static Handler connectHandlerOf(HomeActivity activity) {
        return activity.connectHandler;
    }

    public static void applyDashboardUpdate(HomeActivity activity) {
        activity.updateDashboard();
    }

    public static void applyConnectedLayout(HomeActivity activity) {
        activity.showConnectedLayout();
    }

    // Each byte becomes 8 binary digits, unsigned; the digits are concatenated.
    public static String bytesToBinary(byte[] bytes) {
        return AppUtils.bytesToBinary(bytes);
    }

    public static synchronized HomeActivity getInstance() {
        HomeActivity activity = instance;
        if (activity == null) {
            return instance = new HomeActivity();
        }
        return activity;
    }

    public static String binaryToText(String binary) {
        // Each 8-digit group becomes one char. Groups for which ConnectivityUtils.binaryToInt returns 0
        // are skipped, so zero padding in a fixed-width field drops out; a 64-digit station field
        // gives at most 8 characters. The length should be a multiple of 8, or the last substring
        // throws.
        int[] codes = new int[binary.length() / 8];
        String text = "";
        int index = 0;
        int end;
        for (int start = 0; start < binary.length(); start = end) {
            end = start + 8;
            codes[index] = ConnectivityUtils.binaryToInt(binary.substring(start, end));
            if (codes[index] != 0) {
                // Example: "01000110 01001101 00000000" without spaces gives "FM"; the zero group
                // adds nothing.
                text = text + (char) codes[index];
            }
            index++;
        }
        return text;
    }

    /**
     * The data goes as the string's bytes in the platform default charset.
     */
    public final void sendToWear(String path, String data) {
        Log.i("pathaction", "pathaction" + path + data);
        // postData is given the path and the raw bytes. No acknowledgement reaches this method.
        AppController.getInstance().postData(path, data.getBytes());
    }

    /**
     * The payload is value and unit joined by "@"; for example "120" and "km" give "120@km".
     */
    public final void sendDistanceToEmpty(String value, String unit) {
        String payload = value + "@" + unit;
        Log.i("dataapp", "dataapp" + payload);
        AppController.getInstance().postData("/xuv_500_wear_fuel_distance_to_empty_data_change", payload.getBytes());
    }

    public final void sendFuelEconomy(String value, String unit) {
        String payload = value + "@" + unit;
        // Same "@" payload format as the distance message, on the economy path.
        AppController.getInstance().postData("/xuv_500_wear_fuel_economy_data_change", payload.getBytes());
    }

    /**
     * Mute, stop and unmute only write the command. Play and pause also rebuild the worker
     * afterwards.
     */
    public final void muteAudio() {
        if (AppUtils.isConnected()) {
            sendRequest(appContext, CommandCodes.muteCommand);
        } else {
            ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
        }
    }

    /**
     * Pause and play call initDataWorker after the write, so the reply is read by a fresh worker.
     */
    public final void pauseAudio() {
        if (AppUtils.isConnected()) {
            sendRequest(appContext, CommandCodes.pauseCommand);
            initDataWorker();
        } else {
            ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
        }
    }

    public final void playAudio() {
        if (AppUtils.isConnected()) {
            sendRequest(appContext, CommandCodes.playCommand);
            initDataWorker();
        } else {
            ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
        }
    }

    public final void stopAudio() {
        if (AppUtils.isConnected()) {
            sendRequest(appContext, CommandCodes.stopCommand);
        } else {
            ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
        }
    }

    public final void unmuteAudio() {
        if (AppUtils.isConnected()) {
            sendRequest(appContext, CommandCodes.unmuteCommand);
        } else {
            ToastHelper.show(appContext, getResources().getString(R.string.connectwithscorpio));
        }
    }

    /**
     * The delayed check runs after 1 s on a new Handler. That Handler needs a Looper on the
     * calling thread, which the receivers and UI callbacks here provide.
     */
    public void scheduleReconnect(Context context) {
        if (connectHandler == null) {
            // connectHandler is created here if needed, but the delayed check itself goes on a
            // separate new Handler.
            connectHandler = new Handler();
        }
        new Handler().postDelayed(new ConnectScheduler(this, context), 1000L);
    }

    /**
     * Rule 2 is RelativeLayout.ABOVE. From the bottom up, the chain stacks the fuel statistics
     * label, audio label, dashboard label, dashboard and car image.
     */
    public final void showConnectedLayout() {
        parentLayout.setBackgroundResource(R.drawable.app_bg);
        s201Car.setVisibility(View.VISIBLE);
        btConnect.setVisibility(View.GONE);
        homeDashBoard.setVisibility(View.VISIBLE);
        homeDashBoardLabel.setVisibility(View.VISIBLE);
        // Both menus are hidden while connected. The swipe reveals them again.
        menuListGrid.setVisibility(View.GONE);
        menuListScroll.setVisibility(View.GONE);
        // The swipe hint is shown and select_mode hidden until the user swipes.
        swipeUp.setVisibility(View.VISIBLE);
        selectMode.setVisibility(View.GONE);
        audioControlLabel.setVisibility(View.VISIBLE);
        fuelStatisticsLabel.setVisibility(View.VISIBLE);
        getScreenSizeInches();
        RelativeLayout.LayoutParams dashBoardParams = (RelativeLayout.LayoutParams) homeDashBoard.getLayoutParams();
        dashBoardParams.addRule(RelativeLayout.ABOVE, R.id.home_dash_board_label);
        homeDashBoard.setLayoutParams(dashBoardParams);
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) homeDashBoardLabel.getLayoutParams();
        labelParams.addRule(RelativeLayout.ABOVE, R.id.audio_control_label);
        homeDashBoardLabel.setLayoutParams(labelParams);
        RelativeLayout.LayoutParams audioLabelParams = (RelativeLayout.LayoutParams) audioControlLabel.getLayoutParams();
        audioLabelParams.addRule(RelativeLayout.ABOVE, R.id.fuel_statistics_label);
        audioControlLabel.setLayoutParams(audioLabelParams);
        RelativeLayout.LayoutParams carParams = (RelativeLayout.LayoutParams) s201Car.getLayoutParams();
        carParams.addRule(RelativeLayout.ABOVE, R.id.home_dash_board);
        s201Car.setLayoutParams(carParams);
    }

    public final void setupGridAdapter() {
        // A new adapter is built on the application context around the current gridItems list.
        HomeGridAdapter adapter = gridAdapter = new HomeGridAdapter(getApplicationContext(), R.layout.home_screen_grid, gridItems);
        GridView grid = gridView;
        // When no grid view exists, only the adapter field is updated.
        if (grid != null) {
            grid.setAdapter(adapter);
        }
    }

    /**
     * Takes dp; dpToPx converts it.
     */
    public final void setGridMenuHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuListGrid.getLayoutParams();
        layoutParams.height = dpToPx(height);
        menuListGrid.setLayoutParams(layoutParams);
    }

    public final void setListMenuHeight(int height) {
        // Same dp conversion as setGridMenuHeight, applied to the list.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuListScroll.getLayoutParams();
        layoutParams.height = dpToPx(height);
        menuListScroll.setLayoutParams(layoutParams);
    }

    /**
     * Two steps: enable the adapter, or decline and see a not-connected notice.
     */
    public final void showBluetoothEnableDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.bluetoothalert);
        TextView header = (TextView) dialog.findViewById(R.id.alertheader);
        header.setText(getString(R.string.bluetoothenable));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button okButton = (Button) dialog.findViewById(R.id.ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
        // OK enables the default adapter and runs the connection check at once, without waiting
        // for the adapter to report ON.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // connectionState is reset to 0 so that checkConnectionStatus can show its
                // connecting message after the adapter is enabled.
                AppState.connectionState = 0;
                // The static bluetoothAdapter is assigned here, which arms the delayed enable
                // prompt in later onCreate runs.
                HomeActivity.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                HomeActivity.bluetoothAdapter.enable();
                HomeActivity.this.checkConnectionStatus();
                // The dialog closes after the connection check is started.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining shows a second notice that the vehicle is not connected.
                dialog.dismiss();
                Dialog popup = new Dialog(HomeActivity.this);
                popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.setContentView(R.layout.scorpiopopup);
                TextView popupHeader = (TextView) popup.findViewById(R.id.alertheader);
                popupHeader.setText(HomeActivity.this.getResources().getString(R.string.scorpionotconnect));
                popupHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                Window popupWindow = popup.getWindow();
                popupWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setGravity(Gravity.CENTER);
                Button popupOk = (Button) popup.findViewById(R.id.ok);
                popupOk.setVisibility(View.VISIBLE);
                popupOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                });
                popup.show();
            }
        });
        dialog.show();
    }

    public void shareLocation(String lat, String lng) {
        // The coordinates are inserted as given; "12.9" and "77.6" end the text with
        // daddr=12.9,77.6.
        String text = "My Location:\nhttp://maps.google.com/maps?daddr=" + lat + "," + lng;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        // 603979776 is FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The chooser wraps the share intent under the title "Share Using".
        startActivity(Intent.createChooser(intent, "Share Using"));
    }

    public final void openInfo(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, Info.class);
        // 536870912 is FLAG_ACTIVITY_SINGLE_TOP; every screen opened from here uses it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void shareMyLocation(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        // A successful fix has already updated latitude and longitude when this status comes back.
        String status = getGpsStatus();
        // The comparison ignores case. Any other message, such as no fix or GPS disabled, goes to
        // the settings dialog.
        if (getResources().getString(R.string.gps_coordiantes_success).equalsIgnoreCase(status)) {
            shareLocation(String.valueOf(latitude), String.valueOf(longitude));
        } else {
            showLocationSettingsDialog(status);
        }
    }

    public final void openAudioControl(View view) {
        if (AppUtils.isConnected()) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
            Intent intent = new Intent(this, AudioControlNewUI.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 111 is shared by the audio, climate, warning, vehicle alert and vehicle
            // info screens. onActivityResult does not tell them apart.
            startActivityForResult(intent, 111);
        } else {
            ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
        }
    }

    public final void findFuelStation(View view) {
        // This follows shareMyLocation, but here the tap animation runs only on success.
        String status = getGpsStatus();
        if (getResources().getString(R.string.gps_coordiantes_success).equalsIgnoreCase(status)) {
            // The map is opened with the fix just taken, as text.
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
            openPetrolPumpMap(String.valueOf(latitude), String.valueOf(longitude));
        } else {
            showLocationSettingsDialog(status);
        }
    }

    /**
     * A connection, a top or top-plus variant and no accessory mode are all required; each failed
     * check shows its own message.
     */
    public final void openClimateControl(View view) {
        AppUtils.preventTwoClick(view);
        String message;
        if (AppUtils.isConnected()) {
            Resources resources;
            int messageId;
            // Only the climate and eco-sense variants pass this test.
            if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()) {
                resources = getResources();
                messageId = R.string.featurenotavailabe;
            } else {
                // Accessory mode, stored as "Accessmode" "1", blocks the climate screen.
                if (!isAccessoryMode()) {
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    Intent intent = new Intent(this, ClimateControlNewUI.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 111);
                    return;
                }
                resources = getResources();
                messageId = R.string.accessorymode;
            }
            message = resources.getString(messageId);
        } else {
            message = getString(R.string.bluetoothdisconnected);
        }
        ToastHelper.show(this, message);
    }

    public final void openDigitalFuelLog(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, DigitalFuelLog2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void openDisclaimer(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, Disclaimer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void openDocumentWallet(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, DocumentWallet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void openEmergencyAssist(View view) {
        String message;
        if (AppUtils.isConnected()) {
            // Emergency assist needs a connection and a non-base variant. Accessory mode is not
            // checked here.
            if (!AppState.isBaseVariant()) {
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent intent = new Intent(this, EcallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return;
            }
            message = getResources().getString(R.string.featurenotavailabe);
        } else {
            message = getString(R.string.bluetoothdisconnected);
        }
        ToastHelper.show(this, message);
    }

    public final void openExploreMahindra(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, ExploreMahindra.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void selectGridMode() {
        // "grid" is persisted so applySelectionMode restores grid mode later.
        AppUtils.savePreference("view_selection_mode", "grid");
        menuListGrid.setVisibility(View.VISIBLE);
        menuListScroll.setVisibility(View.GONE);
        homeListSelection.setImageResource(R.drawable.ic_icon_list_not_selected);
        homeGridSelection.setImageResource(R.drawable.ic_icon_grid_selected);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectMode.getLayoutParams();
        // select_mode is anchored above the grid, which is now the visible menu.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.menu_list_grid);
        layoutParams.setMargins(0, dpToPx(5), dpToPx(30), dpToPx(5));
        selectMode.setLayoutParams(layoutParams);
    }

    public final void applySelectionMode() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectMode.getLayoutParams();
        // Only a null or blank value, or "list", selects the list, and "grid" selects the grid.
        // Any other value, including the default "0" for an unset key, keeps the current mode and
        // only resets the margins.
        String mode = AppUtils.getPreference(appContext, "view_selection_mode", "0");
        if (mode != null && mode.trim().length() > 0 && !"list".equalsIgnoreCase(mode)) {
            if ("grid".equalsIgnoreCase(mode)) {
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.menu_list_grid);
                selectGridMode();
            }
        } else {
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.menu_list_scroll);
            selectListMode();
        }
        layoutParams.setMargins(0, dpToPx(5), dpToPx(30), dpToPx(5));
        selectMode.setLayoutParams(layoutParams);
    }

    public final void selectListMode() {
        // "list" is persisted, the value applySelectionMode also treats as list.
        AppUtils.savePreference("view_selection_mode", "list");
        menuListGrid.setVisibility(View.GONE);
        menuListScroll.setVisibility(View.VISIBLE);
        homeListSelection.setImageResource(R.drawable.ic_icon_list_selected);
        homeGridSelection.setImageResource(R.drawable.ic_icon_grid_not_selected);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectMode.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.menu_list_scroll);
        layoutParams.setMargins(0, dpToPx(5), dpToPx(30), dpToPx(5));
        selectMode.setLayoutParams(layoutParams);
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Both listeners only log; a failed task changes no state.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.e("VehicleConnect", " geofence onsuccess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("VehicleConnect", " geofence onfailure " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    public final void openCarFinder(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, CarFinderNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void openConnect(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        // Opens after 1 s, with request code 4: ConnectActivity if the stored login flag is true,
        // otherwise LoginActivity. The runnable is kept in loginRunnable.
        new Handler().postDelayed(loginRunnable = new Runnable() {
            @Override
            public void run() {
                // The double-tap guard runs when the delayed runnable fires, not at tap time.
                AppUtils.preventTwoClick(view);
                Log.i("VehicleConnect", " login click");
                AppUtils utils = AppUtils.getInstance(HomeActivity.this);
                Intent intent;
                // The "login" flag is the one blueLogin sets true and the clearLoginPending path
                // clears.
                if (utils.prefs.getBoolean("login", false)) {
                    intent = new Intent(HomeActivity.this, ConnectActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, LoginActivity.class);
                }
                HomeActivity.this.startActivityForResult(intent, 4);
            }
        }, 1000L);
    }

    public final void openPersonalInfo(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, PersonalInfo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void openReminders(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, Reminder.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void openVehicleAlerts(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        Intent intent = new Intent(this, VehicleAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Code 111 is shared with the other screens; onActivityResult does not look at it for
        // these.
        startActivityForResult(intent, 111);
    }

    // Decodes a vehicle response; the response type is chosen by its bit length and leading byte.
    @Override
    public void onDataReceived(byte[] data) {
        // Parsing runs on the UI thread because almost every branch stores preferences, shows a
        // message or touches views. The branches are separate ifs, not an else chain, so one
        // packet can match several. Each match is keyed on the total digit length and, for most,
        // on the first 8 digits compared with a numbered string resource.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from a malformed packet, such as a short substring or an
                // out-of-range parse, lands in this catch. It skips the remaining branches and the
                // dashboard refresh for that packet only.
                try {
                    HomeActivity.bytesToBinary(data);
                    byte[] bytes = data;
                    // An empty array skips everything, including the dashboard redraw.
                    if (bytes.length > 0) {
                        responseBinary = HomeActivity.bytesToBinary(bytes);
                        ALog.d("RESPONSE BYTE RECEIVED:: ", Arrays.toString(data));
                        String[] chunks = new String[responseBinary.length() / 8];
                        int index = 0;
                        int end;
                        for (int start = 0; start < responseBinary.length(); start = end) {
                            end = start + 8;
                            chunks[index] = responseBinary.substring(start, end);
                            index++;
                        }
                        // Identity packet of 384 digits. A VIN remembered from an earlier packet
                        // triggers blueLogin, and only after that does this packet's VIN replace
                        // it.
                        if (responseBinary.length() == 384 && responseBinary.substring(0, 8)
                                .equalsIgnoreCase(getResources().getString(R.string.five))) {
                            if (!AppController.getGreenDriveString("vinvalues").equals("")) {
                                ToastHelper.log("vin_id " + AppController.getGreenDriveString("vinvalues").equals(""));
                                ToastHelper.log("mode test in auto-connection igmition home blue login");
                                if (AppUtils.isNetworkAvailable(HomeActivity.this.appContext)) {
                                    HomeActivity.this.blueLogin(AppController.getGreenDriveString("vinvalues"));
                                }
                            }
                            // UUID digits 32..192 are 20 groups of 8; VIN digits 248..384 are 17
                            // groups of 8.
                            String uuidBits = responseBinary.substring(32, 192);
                            String vinBits = responseBinary.substring(248, 384);
                            HomeActivity.parseUuid(HomeActivity.this, uuidBits);
                            String vin = AppUtils.decodeVin(vinBits);
                            String savedChassis = AppUtils.getPreference(HomeActivity.this, "echasis", null);
                            if (!TextUtils.isEmpty(savedChassis) && !savedChassis.equals(vin)) {
                                DatabaseHelper.getInstance().clearAll();
                            }
                            if (!vin.isEmpty()) {
                                // Only the last 8 VIN characters are stored here. A non-empty VIN
                                // shorter than 8 characters makes substring throw, which ends this
                                // packet in the catch.
                                AppUtils.savePreference("echasis", vin.substring(vin.length() - 8, vin.length()));
                            }
                            // The full VIN is saved under vinvalues whether or not it is empty,
                            // replacing the one blueLogin used above.
                            AppController.saveGreenDriveString("vinvalues", vin);
                            ToastHelper.log("Receiving vin data get " + vin);
                        }
                        // 536-digit variant of the identity packet. It keeps the full VIN and the
                        // UUID. The configuration group (200..208) is stored only when the command
                        // group (192..200) equals the resource string one. The static
                        // vehicleConfiguration is then re-read, so it also reflects a value kept
                        // from an earlier packet.
                        if (responseBinary.length() == 536 && responseBinary.substring(0, 8)
                                .equalsIgnoreCase(getResources().getString(R.string.five))) {
                            String uuidBits = responseBinary.substring(32, 192);
                            String vinBits = responseBinary.substring(248, 384);
                            // parseUuid returns null only for empty input. Here the input is
                            // always 160 digits.
                            String uuid = HomeActivity.parseUuid(HomeActivity.this, uuidBits);
                            String vin = AppUtils.decodeVin(vinBits);
                            AppUtils.getPreference(HomeActivity.this, "echasis", null);
                            if (!vin.isEmpty()) {
                                // This branch stores the full VIN as "echasis", while the
                                // 384-digit branch stores only its last 8 characters.
                                AppUtils.savePreference("echasis", vin);
                            }
                            ToastHelper.log(" vinvalue " + vin);
                            AppController.saveGreenDriveString("vinvalues", vin);
                            // Stored as returned by parseUuid.
                            AppUtils.savePreference("uuid", uuid);
                            String commandData = responseBinary.substring(192, 200);
                            ToastHelper.log("Step 2: Vehicle command data " + commandData);
                            ToastHelper.log("Step 3: Vehicle configuration data " + responseBinary.substring(200, 208));
                            // Without the matching command group, "vehicleconfiguration" keeps its
                            // earlier value or its default.
                            if (commandData.equalsIgnoreCase(getResources().getString(R.string.one))) {
                                AppUtils.savePreference("vehicleconfiguration", responseBinary.substring(200, 208));
                            }
                            HomeActivity.vehicleConfiguration = AppUtils.getPreference(HomeActivity.this, "vehicleconfiguration", "0");
                        }
                        // Tire, station-list, lamp and climate packets are recognised by digit
                        // length alone and stored whole for other screens to read.
                        if (responseBinary.length() == HomeActivity.this.tireResponseLength) {
                            ToastHelper.log("Reached Tire" + Arrays.toString(data));
                            AppUtils.savePreference("tiretronics", responseBinary);
                        }
                        // The warning parser sees the packet only when both the leading group and
                        // the 512-digit length match.
                        if (responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.thirteen))
                                && responseBinary.length() == HomeActivity.this.warningResponseLength) {
                            ToastHelper.log("warning values" + Arrays.toString(data));
                            // The parser is given the whole digit string and this activity.
                            warningParser.parse(responseBinary, HomeActivity.this);
                        }
                        if (responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.six))) {
                            int length = responseBinary.length();
                            // Over-speed packet: 80 digits led by the resource string six. Digits
                            // 32..48 are read as a 16-bit base-2 value, so "0000000001010000" is
                            // stored as "80".
                            if (length == overSpeedResponseLength) {
                                warningParser.parse(responseBinary, HomeActivity.this);
                                AppUtils.savePreference("OverSpeedint", "" + Integer.parseInt(responseBinary.substring(32, 48), 2));
                            }
                        }
                        // Matched on length alone, with the same key and value as the branch at
                        // 3054.
                        if (responseBinary.length() == HomeActivity.this.stationListResponseLength) {
                            AppUtils.savePreference("ststionlist", responseBinary);
                        }
                        // Song-name packet: 512 digits led by the resource string twentythree. The
                        // name is parsed from the raw bytes, not from the digit string.
                        if (responseBinary.length() == HomeActivity.this.songNameLength && responseBinary.substring(0, 8)
                                .equals(getResources().getString(R.string.twentythree))) {
                            AppUtils.savePreference("SongName", SongNameDecoder.decode(data));
                        }
                        int length = responseBinary.length();
                        // Both the digit length and the byte count must match: a 17-byte packet.
                        if (length == fmFrequencyLength && data.length == fmFrequencyByteLength) {
                            AppUtils.savePreference("fmfreq", responseBinary);
                        }
                        // The station position is the last 8 digits of a 32-digit packet led by
                        // the resource string twentyone.
                        if (responseBinary.length() == HomeActivity.this.stationPositionLength && responseBinary.substring(0, 8)
                                .equalsIgnoreCase(getResources().getString(R.string.twentyone))) {
                            AppUtils.savePreference("StationPosition", (responseBinary = HomeActivity.bytesToBinary(data)).substring(24, 32));
                        }
                        if (responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))) {
                            int sourceLength = responseBinary.length();
                            // Per-source entries sit every 16 digits from 32: iPod 32..40, USB
                            // 48..56, AUX 64..72, BT audio 80..88, tuner 96..104, CD 112..120.
                            // Each is also kept in its static field.
                            if (sourceLength == mediaSourceLength && data.length == mediaSourceByteLength) {
                                // Each group is assigned to its static field inside the
                                // savePreference call, so the static and the preference get the
                                // same digits.
                                AppUtils.savePreference("IpodData", HomeActivity.ipodData = responseBinary.substring(32, 40));
                                AppUtils.savePreference("UsbData", HomeActivity.usbData = responseBinary.substring(48, 56));
                                AppUtils.savePreference("AuxData", HomeActivity.auxData = responseBinary.substring(64, 72));
                                AppUtils.savePreference("btAudioData", HomeActivity.btAudioData = responseBinary.substring(80, 88));
                                AppUtils.savePreference("TunerData", HomeActivity.tunerData = responseBinary.substring(96, 104));
                                AppUtils.savePreference("CdData", HomeActivity.cdData = responseBinary.substring(112, 120));
                                AppUtils.savePreference("firststatusmedia", responseBinary);
                            }
                        }
                        byte[] received = data;
                        // This matches on byte count alone. The digits are saved as the media
                        // status that updateDashboard reads, 72 digits for the 9 bytes.
                        if (received.length == HomeActivity.this.playStatusByteLength) {
                            AppUtils.savePreference("secondplayvolumestatusmedia", responseBinary = HomeActivity.bytesToBinary(received));
                        }
                        // The media source packet also matches here, and "firststatusmedia" is
                        // written again with the same digits.
                        if (responseBinary.length() == HomeActivity.this.mediaStatusLength) {
                            AppUtils.savePreference("firststatusmedia", responseBinary);
                        }
                        // Same length and key as the station-list branch above.
                        if (responseBinary.length() == HomeActivity.this.stationListLength) {
                            AppUtils.savePreference("ststionlist", responseBinary);
                        }
                        // Unit packet: an all-zero group at 32..40 sets the unit flags to "0", and
                        // anything else sets them to "1". The "unit" key is overwritten with the
                        // whole digit string right after, so only "unitt" and "unitcheck" keep the
                        // flag.
                        if (responseBinary.length() == HomeActivity.this.unitResponseLength) {
                            String unitBits = (responseBinary = HomeActivity.bytesToBinary(data)).substring(32, 40);
                            if (unitBits.equals("00000000")) {
                                ToastHelper.log("INSIDE UK" + unitBits);
                                AppUtils.savePreference("unit", "0");
                                AppUtils.savePreference("unitt", "0");
                                AppUtils.savePreference("unitcheck", "0");
                            } else {
                                ToastHelper.log("INSIDE US" + unitBits);
                                AppUtils.savePreference("unit", "1");
                                AppUtils.savePreference("unitt", "1");
                                AppUtils.savePreference("unitcheck", "1");
                            }
                            AppUtils.savePreference("unit", responseBinary);
                            ToastHelper.log("Exact 40 unit vlaues" + responseBinary);
                        }
                        // The "0" test compares the whole string. Any 192-digit string passes it.
                        if (!responseBinary.equals("0") && responseBinary.length() == HomeActivity.this.climateResponseLength) {
                            ToastHelper.log("inside climate");
                            AppUtils.savePreference("climate", responseBinary);
                        }
                        int volumeLength = responseBinary.length();
                        // A 9-byte packet led by twenty is saved here and already by the 9-byte
                        // branch above, both times with the same digits.
                        if (volumeLength == volumeResponseLength && data.length == volumeResponseByteLength
                                && responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.twenty))) {
                            AppUtils.savePreference("secondplayvolumestatusmedia", responseBinary);
                            ToastHelper.log("Exact 72 vlaues" + responseBinary);
                            responseBinary.substring(32, 40);
                            ToastHelper.log("Getting current Mode" + responseBinary.substring(48, 56));
                            responseBinary.substring(64, 72);
                        }
                        // Fuel packet: 20 bytes led by the resource string ten. The economy is
                        // built as text from two groups, not by arithmetic. An integer group
                        // (32..40) of 15 and a decimal group (48..56) of 5 give "15.5", while a
                        // decimal of 10 gives "15.10". Distance to empty is the 16-bit value at
                        // 64..80 and goes straight into the low-fuel check.
                        if (data.length == HomeActivity.this.fuelResponseByteLength && responseBinary.substring(0, 8)
                                .equalsIgnoreCase(getResources().getString(R.string.ten))) {
                            // "fuel" is saved before and after the parsing; both writes use the
                            // same value.
                            AppUtils.savePreference("fuel", responseBinary);
                            // The integer text is the first 8 of the 24 digits, which are packet
                            // digits 32..40.
                            HomeActivity.fuelEconomyInteger = (HomeActivity.fuelData = responseBinary.substring(32, 56)).substring(0, 8);
                            HomeActivity.fuelEconomyDecimal = HomeActivity.fuelData.substring(16, 24);
                            AppUtils.savePreference("mStrFinalaverageFuelEconomy",
                                    HomeActivity.averageFuelEconomy = Integer.parseInt(HomeActivity.fuelEconomyInteger, 2) + "."
                                    + Integer.parseInt(HomeActivity.fuelEconomyDecimal, 2));
                            // Example: 0000000001111000 gives 120 units of distance.
                            int distanceToEmpty = Integer.parseInt(responseBinary.substring(64, 80), 2);
                            AppUtils.savePreference("iDecimalDTE", "" + distanceToEmpty);
                            // "15.10" parses to 15.1, so the dashboard shows 15.1 while
                            // mStrFinalaverageFuelEconomy keeps "15.10".
                            AppUtils.putFloatPreference("bluesense_avg_fuel_economy", Float.parseFloat(HomeActivity.averageFuelEconomy));
                            AppUtils.saveInt("distance_to_empty", distanceToEmpty);
                            Integer.parseInt(AppUtils.getPreference(HomeActivity.this, "DTE", "50"));
                            AppUtils.savePreference("fuel", responseBinary);
                            // The low-fuel check runs on every fuel packet. With alert_fuel on,
                            // each packet at or below the threshold sends another notification.
                            HomeActivity.checkLowFuel(HomeActivity.this, distanceToEmpty);
                        }
                        // The lamp packet is matched on length alone and stored whole.
                        if (responseBinary.length() == HomeActivity.this.lampResponseLength) {
                            AppUtils.savePreference("lamp", responseBinary);
                        }
                        // Same 192-digit length and key as the climate branch above.
                        if (responseBinary.length() == HomeActivity.this.climateStatusLength) {
                            AppUtils.savePreference("climate", responseBinary);
                        }
                        // Accessory-mode packets are 32 digits led by the resource string seven,
                        // and the last group picks the mode. The resource string two sets
                        // Accessmode to "1", and one sets it to "0". isAccessoryMode and the
                        // climate and warning screens read this flag.
                        if (responseBinary.length() == 32 && responseBinary.substring(0, 8)
                                .equalsIgnoreCase(getResources().getString(R.string.seven))
                                && responseBinary.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
                            ToastHelper.log("mode test in auto-connection accessory home");
                            ToastHelper.show(HomeActivity.this, getString(R.string.accessorymode));
                            // This branch shows the accessory-mode message as well as storing the
                            // flag. The ignition branch below only stores "0".
                            AppUtils.savePreference("Accessmode", "1");
                        }
                        if (responseBinary.length() == 32 && responseBinary.substring(0, 8)
                                .equalsIgnoreCase(getResources().getString(R.string.seven))
                                && responseBinary.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
                            ToastHelper.log("mode test in auto-connection igmition home  activity page");
                            AppUtils.savePreference("Accessmode", "0");
                        }
                        // Disconnect reported by the vehicle: the resource string four in both the
                        // first and the last group of a 32-digit packet. The link is dropped and
                        // AppState is marked disconnected.
                        if (responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four))
                                && responseBinary.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four))
                                && responseBinary.length() == HomeActivity.this.connectionResponseLength) {
                            // connectionState 2 is set before disconnect, whether or not the
                            // socket was still up.
                            BluetoothConnection.connectionState = 2;
                            if (AppUtils.isConnected()) {
                                BluetoothConnection.getInstance().disconnect();
                            }
                            System.out.println("homedisconnect1");
                            ToastHelper.show(HomeActivity.this, getString(R.string.disconnestedscorpio));
                            // A vehicle-reported disconnect leaves the login in place, unlike the
                            // linked disconnect below.
                            HomeActivity.setClearLoginPending(HomeActivity.this, false);
                            // Clearing AppState.connected makes the redraw at the end of this
                            // packet take its disconnected branch.
                            AppState.connected = false;
                            AppUtils.notifyStateChange();
                        }
                        // Link confirmation is accepted only while vehicleLinked is false. A
                        // repeat of the same packet therefore does not re-run the connect steps or
                        // post the e-call check again.
                        if (!HomeActivity.vehicleLinked
                                && responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two))
                                && responseBinary.length() == HomeActivity.this.connectionResponseLength
                                && responseBinary.substring(16, 24).equals(getResources().getString(R.string.one))
                                && responseBinary.substring(24, 32).equals(getResources().getString(R.string.zero))) {
                            // ConnectionStatus true stops checkConnectionStatus from scheduling
                            // reconnects while the socket stays up.
                            AppController.saveGreenDriveBoolean("ConnectionStatus", true);
                            // This removes the timeout posted by a bt_connect_symbol tap. Removal
                            // needs the same handler and runnable instance that were used to post
                            // it.
                            HomeActivity.connectHandlerOf(HomeActivity.this).removeCallbacks(HomeActivity.this.connectTimeoutRunnable);
                            HomeActivity.setClearLoginPending(HomeActivity.this, false);
                            // The connected message is shown once per link because of the
                            // vehicleLinked guard.
                            ToastHelper.show(HomeActivity.this, getString(R.string.conncetedscorpio));
                            // vehicleLinked, connectionFlag and AppState.connected are set
                            // together here, and only here.
                            HomeActivity.vehicleLinked = true;
                            HomeActivity.connectionFlag = 1;
                            // AppState.connected must be set before the final redraw so the
                            // dashboard shows live values for this packet.
                            AppState.connected = true;
                            HomeActivity.applyConnectedLayout(HomeActivity.this);
                            // The e-call check waits 5 s and needs both the e-call setting and the
                            // ecallStatus flag. ecallLaunched makes it start EcallActivity at most
                            // once per activity instance, and never on the base variant.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AppUtils.isEcallEnabled(HomeActivity.this.appContext) && AppController.getGreenDriveBoolean("ecallStatus")) {
                                        if (!ecallLaunched) {
                                            ecallLaunched = true;
                                            if (!AppState.isBaseVariant()) {
                                                Intent intent = new Intent(HomeActivity.this, EcallActivity.class);
                                                HomeActivity.this.startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }, 5000L);
                            // notifyStateChange runs after the layout switch, so listeners see the
                            // connected state already applied.
                            AppUtils.notifyStateChange();
                        } else if (HomeActivity.vehicleLinked
                                && responseBinary.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two))
                                && responseBinary.length() == HomeActivity.this.connectionResponseLength
                                && responseBinary.substring(16, 24).equals(getResources().getString(R.string.one))
                                && responseBinary.substring(24, 32).equals(getResources().getString(R.string.two))) {
                            // Vehicle-side disconnect while linked: the last group equals the
                            // resource string two. vehicleLinked and connectionFlag are cleared
                            // only when the controller state is 3 at this moment.
                            ToastHelper.show(HomeActivity.this, getString(R.string.disconnestedscorpio));
                            System.out.println("homedisconnect2");
                            // Setting clearLoginPending true makes the next onResume clear the
                            // login and the stored preferences.
                            HomeActivity.setClearLoginPending(HomeActivity.this, true);
                            // Accessory mode is reset so the climate and warning screens are not
                            // blocked on the next link.
                            AppUtils.savePreference("Accessmode", "0");
                            // connectionState 2 is set whatever the socket state.
                            BluetoothConnection.connectionState = 2;
                            ToastHelper.log("Disconnected to vehicle");
                            AppController.saveGreenDriveBoolean("ConnectionStatus", false);
                            AppUtils.savePreference("tiretronics", "0");
                            // With the socket no longer at STATE_CONNECTED, vehicleLinked stays
                            // true and the next confirmation packet takes this else-if branch
                            // again.
                            if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
                                BluetoothConnection.getInstance().disconnect();
                                HomeActivity.vehicleLinked = false;
                                HomeActivity.connectionFlag = 0;
                            }
                            AppState.connected = false;
                            // The disconnected layout is applied now, before the full redraw below
                            // repeats it.
                            HomeActivity.applyDisconnectedLayout(HomeActivity.this);
                            // Listeners are notified after AppState.connected is false and the
                            // layout has changed.
                            AppUtils.notifyStateChange();
                        }
                        // Every packet, matched or not, ends with a full dashboard redraw, which
                        // also rebuilds the grid items and adapter.
                        HomeActivity.applyDashboardUpdate(HomeActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void openVehicleInformation(View view) {
        AppUtils.preventTwoClick(view);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        // A configuration of all-zero digits means no vehicle information. Any other value,
        // including the default "0", opens the screen.
        if (vehicleConfiguration.equalsIgnoreCase("00000000") && vehicleConfiguration != "0") {
            ToastHelper.show(this, getString(R.string.featurenotavailabe));
        } else {
            Intent intent = new Intent(this, VehicleInformation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 111);
        }
    }

    /**
     * Warnings need a connection and accessory mode off. The variant is not checked here.
     */
    public final void openWarningControls(View view) {
        int messageId;
        if (AppUtils.isConnected()) {
            if (!isAccessoryMode()) {
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                Intent intent = new Intent(this, WarningControls.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 111);
                return;
            }
            messageId = R.string.accessorymode;
        } else {
            messageId = R.string.bluetoothdisconnected;
        }
        ToastHelper.show(this, getString(messageId));
    }

    public final boolean isAccessoryMode() {
        // Only "1" counts. The default "0" and any other value mean accessory mode is off.
        if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
            return true;
        }
        return false;
    }

    /**
     * This LoadingListener callback does nothing with network changes.
     */
    @Override
    public void onNetworkStateChanged(boolean connected) {}

    public final int dpToPx(int dp) {
        // The result is truncated toward zero: 5 dp at density 2.625 is 13.125, giving 13 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Alpha and enabled are set together on all seven audio buttons.
     */
    public final void setAudioControlsState(float alpha, boolean enabled) {
        audioNext.setAlpha(alpha);
        audioPrevious.setAlpha(alpha);
        audioPlay.setAlpha(alpha);
        audioPause.setAlpha(alpha);
        audioStop.setAlpha(alpha);
        audioMute.setAlpha(alpha);
        audioUnmute.setAlpha(alpha);
        // A disabled view skips its OnTouchListener and click handling, so the long-press toggle
        // cannot fire while the controls are dimmed.
        audioNext.setEnabled(enabled);
        audioPrevious.setEnabled(enabled);
        audioPlay.setEnabled(enabled);
        audioPause.setEnabled(enabled);
        audioStop.setEnabled(enabled);
        audioMute.setEnabled(enabled);
        audioUnmute.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is used by both uninstallRequestCode and locationSettingsRequestCode, so
        // a location-settings result also takes this branch. Any RESULT_OK, whatever the request,
        // sets connectionStatus to 2 below.
        if (requestCode == uninstallRequestCode) {
            String message;
            if (resultCode == RESULT_OK) {
                message = "onActivityResult: user accepted the (un)install";
                Log.d("TAG", message);
            } else if (resultCode == RESULT_CANCELED) {
                message = "onActivityResult: user canceled the (un)install";
                Log.d("TAG", message);
            } else if (resultCode == 1) {
                message = "onActivityResult: failed to (un)install";
                Log.d("TAG", message);
            }
        }
        // This runs for every request code, including 4 from openConnect and 111.
        if (resultCode == RESULT_OK) {
            BluetoothConnection.connectionState = 2;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows an exit confirmation. super.onKeyDown still runs,
        // and the framework's back handling reaches the empty onBackPressed, so the activity stays
        // until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new dialog is built on every back press, so repeated presses can stack several.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.coustomalertdialog);
            ((TextView) dialog.findViewById(R.id.alertheader)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            Button okButton = (Button) dialog.findViewById(R.id.ok);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slidew));
                    // Confirming clears the link and the cached station list and song name, goes
                    // to the launcher home screen and finishes this activity.
                    AppController.saveGreenDriveBoolean("ConnectionStatus", false);
                    // vehicleLinked is cleared before the link drops, so a later start accepts a
                    // new confirmation packet.
                    HomeActivity.vehicleLinked = false;
                    AppUtils.savePreference("ststionlist", "0");
                    AppUtils.savePreference("SongName", "0");
                    BluetoothConnection.getInstance().disconnect();
                    dialog.dismiss();
                    AppUtils.saveBoolPref("swipe_state", false);
                    // The launcher home intent leaves the app in the background before finish()
                    // runs.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    HomeActivity.this.startActivity(intent);
                    // finish() leads to onDestroy, which sends the wear notice and resets the
                    // stored flags.
                    HomeActivity.this.finish();
                    // −1 is stored after finish(). In this class only the exit confirmation sets
                    // that value.
                    BluetoothConnection.connectionState = -1;
                    AppController.saveGreenDriveBoolean("tiretronicsstatus", false);
                }
            });
            // Cancel only closes the dialog and keeps the activity.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.slidew));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        // serviceBound is set in onServiceConnected, so a bind whose connection has not arrived
        // yet is not unbound here. Unbinding a connection that is not bound throws
        // IllegalArgumentException.
        if (serviceBound) {
            // unbindService is given the same connection object that every bind here used.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Entries are added in a fixed order. Climate control (top and top-plus), emergency assist
     * (not base) and eco-sense are optional, so the positions after them shift with the variant.
     */
    public final void buildGridItems() {
        (gridItems = new ArrayList<>())
                .add(new GridItem(getResources().getString(R.string.home_dsboard_grid_explore_connect),
                getResources().getDrawable(R.drawable.blusenseicon_grid)));
        // Example: a base variant with no trips and no GreenDrive flag gets 14 entries. A top-plus
        // variant that qualifies for eco-sense gets 17.
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_vehicle_info),
                getResources().getDrawable(R.drawable.icon_vehicle_info_grid)));
        // The climate row in the list view is hidden or shown together with the grid entry.
        if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()) {
            climateControlList.setVisibility(View.GONE);
        } else {
            gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_climate_control),
                    getResources().getDrawable(R.drawable.icon_climate_grid)));
            climateControlList.setVisibility(View.VISIBLE);
        }
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_audio_control),
                getResources().getDrawable(R.drawable.icon_audio_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_warnings),
                getResources().getDrawable(R.drawable.icon_warning_grid)));
        // Emergency assist is added for every variant except base, and its list row follows.
        if (!AppState.isBaseVariant()) {
            gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_emergency_assist),
                    getResources().getDrawable(R.drawable.icon_emergency_grid)));
            emergencyAssistList.setVisibility(View.VISIBLE);
        } else {
            emergencyAssistList.setVisibility(View.GONE);
        }
        // && binds before ||, so eco-sense shows for any variant once a trip exists, or for a
        // non-base variant with the GreenDrive flag.
        if (!AppState.isBaseVariant() && AppController.getGreenDriveBoolean("GreenDrive") || DatabaseHelper.getInstance().getTripCount() > 0) {
            gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_ecosense),
                    getResources().getDrawable(R.drawable.icon_ecosense_grid)));
            ecosenseList.setVisibility(View.VISIBLE);
            ecosenseScore.setVisibility(View.VISIBLE);
            ecoSenseScoreDisplay.setVisibility(View.VISIBLE);
            ecosenseSymbolText.setVisibility(View.VISIBLE);
            // In the mid variant the warning symbol stays next to the eco score. In the climate
            // and eco-sense variants it is hidden.
            if (!AppState.isMidVariant()) {
                if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                    warningSymbol.setVisibility(View.GONE);
                    ecosenseSymbolText.setVisibility(View.VISIBLE);
                    warningSymbolText.setVisibility(View.GONE);
                    ecoSenseScoreDisplayView.setVisibility(View.VISIBLE);
                    warningSymbolView.setVisibility(View.GONE);
                    ecosenseSymbolTextView.setVisibility(View.VISIBLE);
                    warningSymbolTextView.setVisibility(View.VISIBLE);
                }
            } else {
                warningSymbol.setVisibility(View.VISIBLE);
                ecosenseSymbolText.setVisibility(View.VISIBLE);
                warningSymbolText.setVisibility(View.VISIBLE);
                ecoSenseScoreDisplayView.setVisibility(View.VISIBLE);
                warningSymbolView.setVisibility(View.VISIBLE);
                ecosenseSymbolTextView.setVisibility(View.GONE);
                warningSymbolTextView.setVisibility(View.GONE);
            }
        } else {
            // Without eco-sense, every eco view is hidden and the warning views are shown,
            // whatever the variant.
            ecosenseList.setVisibility(View.GONE);
            ecosenseScore.setVisibility(View.GONE);
            ecoSenseScoreDisplay.setVisibility(View.GONE);
            warningSymbol.setVisibility(View.VISIBLE);
            ecosenseSymbolText.setVisibility(View.GONE);
            warningSymbolText.setVisibility(View.VISIBLE);
            ecoSenseScoreDisplayView.setVisibility(View.GONE);
            warningSymbolView.setVisibility(View.VISIBLE);
            ecosenseSymbolTextView.setVisibility(View.GONE);
            warningSymbolTextView.setVisibility(View.GONE);
        }
        // The last ten entries come in the same order for every variant.
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_wyh),
                getResources().getDrawable(R.drawable.icon_wyh_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_location_services),
                getResources().getDrawable(R.drawable.icon_loaction_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_explore_mahindra),
                getResources().getDrawable(R.drawable.icon_explore_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_settings),
                getResources().getDrawable(R.drawable.icon_settings_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_about),
                getResources().getDrawable(R.drawable.icon_about_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_reminders),
                getResources().getDrawable(R.drawable.icon_reminders_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_personal_info),
                getResources().getDrawable(R.drawable.icon_personal_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_document_wallet),
                getResources().getDrawable(R.drawable.icon_document_wallet_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_digital_fuel_log),
                getResources().getDrawable(R.drawable.icon_fuel_grid)));
        gridItems.add(new GridItem(getResources().getString(R.string.home_dsboard_grid_disclaimer),
                getResources().getDrawable(R.drawable.icon_disclaimer_grid)));
    }

    // Screen diagonal in inches.
    public final double getScreenSizeInches() {
        // Uses xdpi and ydpi, the physical densities, not the density bucket. Example: 1080 × 2340
        // px at 400 dpi each way is 2.7 × 5.85 in, a diagonal of about 6.44 in.
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics describe the default display, not the window size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Pixels divided by the physical dots per inch on each axis give inches.
        double widthInches = (double) widthPixels / metrics.xdpi;
        double heightInches = (double) heightPixels / metrics.ydpi;
        double widthSquared = Math.pow(widthInches, 2.0);
        return Math.sqrt(Math.pow(heightInches, 2.0) + widthSquared);
    }

    public void refresh() {}

    public final void showDisconnectedLayout() {
        // Menu heights by diagonal, in dp: up to 5.5 → 100, 5.6 → 110, 5.7 → 140, 5.9 → 150, 6.0 →
        // 160, 7.0 → 190. Larger screens keep whatever height was set before.
        parentLayout.setBackgroundResource(R.drawable.app_bg);
        // Disconnected: the car image and connect button show, and the dashboard and its label
        // hide.
        s201Car.setVisibility(View.VISIBLE);
        btConnect.setVisibility(View.VISIBLE);
        homeDashBoard.setVisibility(View.GONE);
        homeDashBoardLabel.setVisibility(View.GONE);
        swipeUp.setVisibility(View.VISIBLE);
        selectMode.setVisibility(View.VISIBLE);
        menuListScroll.setVisibility(View.VISIBLE);
        audioControlLabel.setVisibility(View.GONE);
        fuelStatisticsLabel.setVisibility(View.GONE);
        // The diagonal picks one of the fixed menu heights below.
        double screenSize = getScreenSizeInches();
        System.out.println("Screen Size:" + screenSize);
        // btConnect sits above select_mode and the car sits above btConnect, rule 2 being ABOVE.
        RelativeLayout.LayoutParams connectParams = (RelativeLayout.LayoutParams) btConnect.getLayoutParams();
        connectParams.addRule(RelativeLayout.ABOVE, R.id.select_mode);
        connectParams.setMargins(0, 0, 0, dpToPx(10));
        btConnect.setLayoutParams(connectParams);
        RelativeLayout.LayoutParams carParams = (RelativeLayout.LayoutParams) s201Car.getLayoutParams();
        carParams.addRule(RelativeLayout.ABOVE, R.id.bt_connect);
        s201Car.setLayoutParams(carParams);
        int height;
        if (screenSize <= 5.5) {
            height = 100;
            setGridMenuHeight(height);
            setListMenuHeight(height);
        } else if (screenSize <= 5.6) {
            height = 110;
            setGridMenuHeight(height);
            setListMenuHeight(height);
        } else if (screenSize <= 5.7) {
            height = 140;
            setGridMenuHeight(height);
            setListMenuHeight(height);
        } else if (screenSize <= 5.8 || screenSize <= 5.9) {
            setGridMenuHeight(150);
            setListMenuHeight(150);
        } else if (screenSize <= 6.0) {
            height = 160;
            setGridMenuHeight(height);
            setListMenuHeight(height);
        } else if (screenSize <= 7.0) {
            height = 190;
            setGridMenuHeight(height);
            setListMenuHeight(height);
        }
        // applySelectionMode runs after the heights so that the list or grid choice and the
        // margins apply to the resized menus.
        applySelectionMode();
    }

    public final void initDataWorker() {
        // A new worker is built on each call with the current dataListener, so dataListener must
        // be set before the first call.
        dataWorker = dataWorker == null
                ? new BluetoothWorker(BluetoothConnection.socket, dataListener, this)
                : new BluetoothWorker(BluetoothConnection.socket, dataListener, this);
    }

    public final boolean hasCurrentLocation() {
        // null, "0" or "0.0" in either coordinate counts as no stored location; "0" is also the
        // default when the key is missing.
        String lat = AppUtils.getPreference(this, "currentLat", "0");
        String lng = AppUtils.getPreference(this, "currentLong", "0");
        return lat != null && lng != null && !lat.equals("0") && !lng.equals("0") && !lat.equals("0.0") && !lng.equals("0.0");
    }

    /**
     * The explanation is shown full-window, with OK leading to the system permission request.
     */
    public final void showLocationPermissionDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.location_alert_box);
        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT, so this dialog fills the window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        Button okButton = (Button) dialog.findViewById(R.id.ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
        // The dialog is dismissed right after the request is sent. The answer arrives in
        // onRequestPermissionsResult.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 43 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"}, 43);
                dialog.dismiss();
            }
        });
        // Cancel makes no request, so no permission result follows.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The coordinates go into the search URL as text.
     */
    public final void openPetrolPumpMap(String lat, String lng) {
        String url = "https://www.google.co.in/maps/search/petrol+pump/@" + lat + "," + lng;
        // With the Maps app installed, its launch intent is turned into a VIEW intent aimed at its
        // map activity. Otherwise a plain VIEW intent lets any handler open the search URL.
        Intent launchIntentForPackage = appContext.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        if (launchIntentForPackage == null) {
            // Google Maps is not installed; let another app open the link.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            return;
        }
        // The launch intent is reused so it keeps the maps package, then turned into a VIEW of the
        // search URL.
        launchIntentForPackage.setAction("android.intent.action.VIEW");
        launchIntentForPackage.setData(Uri.parse(url));
        launchIntentForPackage.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(launchIntentForPackage);
    }
}
