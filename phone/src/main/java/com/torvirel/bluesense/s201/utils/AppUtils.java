/*
 * Groups static helpers over one preference file (PREFS_NAME), bit-string and byte-frame
 * conversions for the head-unit link, and checks of the link, the network and the phone. Frames go
 * out through sendBytes, which checks the Polling preference and the link state before writing.
 * sendCommand feeds sendBytes from a bit string via binaryToBytes. A single instance created by
 * getInstance holds the session file and backs sendNotification and getApiService. Static fields
 * keep the times of the last tap and the last link change, set through the hook methods.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.Info;
import com.torvirel.bluesense.s201.connect.rest.ApiClient;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared helpers: its preferences, the frame and bit-string helpers of the head-unit
 * link, connection and network checks, the click hooks, and the connect service's session
 * (an instance per context, with its own preference file) and Retrofit service.
 */
public class AppUtils {
    /** The file every static preference helper reads and writes. */
    public static final String PREFS_NAME = "app_settings";
    /**
     * The connect service's session file (user id, role, api key, alert settings): the logged-in
     * user's file, where AppController reads the login flag and the user's vehicle and alerts.
     */
    public static final String SESSION_PREFS_NAME = "logged_in_user_XUV300";
    /** Where the eco-drive terms answer is kept, in PREFS_NAME. */
    public static final String TERMS_KEY = "greendrive_terms_accepted";
    /** Head-unit busy flag as the unit reports it; while set, frames are not sent. */
    public static final String BUSY = "00000001";

    /**
     * Built once by getApiService and reused after that.
     */
    public static ApiInterface apiInterface;
    /**
     * The single session instance that getInstance creates on first use.
     */
    public static AppUtils userSession;
    /** Uptime of the user's last tap and of the link's last state change, in ms. */
    public static long lastUserAction, lastStateChange;

    /**
     * Opened on SESSION_PREFS_NAME; editor is one shared editor whose changes are written by
     * commit.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public Context context;

    public AppUtils(Context context) {
        // Only the application context is kept, so the instance held in userSession does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Synchronized, so two first callers cannot create two instances; a context passed after the
     * first call is ignored.
     */
    public static synchronized AppUtils getInstance(Context context) {
        if (userSession == null) {
            userSession = new AppUtils(context);
        }
        return userSession;
    }

    /** Ends the connect session: every stored session value is removed. */
    public void logout() {
        // Removes every key of the session file, including the last-alert times used by
        // sendNotification.
        editor.clear();
        editor.commit();
    }

    /**
     * Shows an alert of the given type at most once per freq minutes (no limit when freq is
     * empty); the time of the last alert of each type is kept in the session file.
     */
    public void sendNotification(String freq, String type, String message) {
        long now = System.currentTimeMillis();
        long last = prefs.getLong("last_alert_" + type, 0L);
        // Skips when freq is set, a previous alert exists and fewer whole minutes than freq have
        // passed. With freq "10", an alert 9 min 59 s after the last gives 9 < 10 and is skipped,
        // while one at 10 min is shown. A first alert (last is 0) is always shown. freq must be
        // empty or numeric, and type numeric, or parsing throws.
        if (!freq.equals("") && last != 0L && (now - last) / 60000L < Long.parseLong(freq)) {
            return;
        }
        // The time is stored before the notification shows, so the limit counts from this alert.
        editor.putLong("last_alert_" + type, now);
        editor.commit();
        // Tapping the notification opens the app's launcher screen.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ConnectivityUtils.showNotification(context, Integer.parseInt(type), message, open);
    }

    public static synchronized ApiInterface getApiService() {
        if (apiInterface == null) {
            // The key and user id are read once, at the first call, and default to empty strings
            // when absent; later changes to them do not reach the cached service.
            SharedPreferences session = getInstance(AppController.getAppContext()).prefs;
            apiInterface = ApiClient.getClient(session.getString("apikey", ""), session.getString("userid", ""))
                    .create(ApiInterface.class);
        }
        return apiInterface;
    }

    /** The connect screens' info button opens the app's info screen. */
    public static void showInfo(Activity activity) {
        activity.startActivity(new Intent(activity, Info.class));
    }

    // The location-updates request flag, in the default preferences as the location service reads it.
    public static boolean isTracking(Context context) {
        // The read and the write below use the same key spelling, so it must stay identical in
        // both.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("requesting_locaction_updates", false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requesting) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("requesting_locaction_updates", requesting).apply();
    }

    // ---- preferences ----

    private static SharedPreferences settings(Context context) {
        // Every static helper below shares this file, which is separate from the session file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return settings(context).getString(key, defaultValue);
    }

    /**
     * The overloads without a context use the application context, so they work where no activity
     * is at hand.
     */
    public static void savePreference(String key, String value) {
        savePreference(AppController.getAppContext(), key, value);
    }

    public static void savePreference(Context context, String key, String value) {
        // commit writes to disk before returning.
        settings(context).edit().putString(key, value).commit();
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return settings(context).getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        settings(AppController.getAppContext()).edit().putInt(key, value).commit();
    }

    public static float getFloatPref(Context context, String key, float defaultValue) {
        return settings(context).getFloat(key, defaultValue);
    }

    public static void putFloatPreference(String key, float value) {
        settings(AppController.getAppContext()).edit().putFloat(key, value).commit();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return settings(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolPref(String key, boolean value) {
        saveBoolPref(AppController.getAppContext(), key, value);
    }

    public static void saveBoolPref(Context context, String key, boolean value) {
        settings(context).edit().putBoolean(key, value).commit();
    }

    // ---- bits and frames: a byte is 8 characters of '0'/'1', most significant bit first ----

    /** The low 8 bits of value, e.g. 5 gives "00000101" and 300 gives "00101100". */
    public static String toBinaryString(int value) {
        // The mask keeps a negative byte to 8 bits, so -1 gives 255. The prefix pads to 8
        // characters: "101" takes substring(3), which is five zeros.
        String bits = Integer.toBinaryString(value & 0xFF);
        return "00000000".substring(bits.length()) + bits;
    }

    public static String bytesToBinary(byte[] data) {
        // Eight characters per byte, so n bytes give 8n characters.
        StringBuilder bits = new StringBuilder(data.length * 8);
        for (byte b : data) {
            bits.append(toBinaryString(b));
        }
        return bits.toString();
    }

    /** Each full group of 8 characters becomes one byte. */
    public static byte[] binaryToBytes(String bits) {
        // A trailing group shorter than 8 is dropped, so 12 characters give 1 byte; a group
        // containing anything other than 0 and 1 throws NumberFormatException.
        byte[] data = new byte[bits.length() / 8];
        for (int i = 0; i < data.length; i++) {
            // "11111111" parses as 255, and the cast makes it -1.
            data[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return data;
    }

    /** Two upper-case hex digits, e.g. 0x0A gives "0A". */
    public static String byteToHex(byte value) {
        // Masking keeps a negative byte to two digits, so -1 gives FF.
        return String.format("%02X", value & 0xFF);
    }

    public static byte[] intToBytes(int value) {
        // Only the low 8 bits survive, so 300 becomes 44.
        return new byte[]{(byte) value};
    }

    /**
     * A command frame [type][checksum][length][data...], the checksum being the low 8 bits of the
     * sum of all other bytes: buildCommand(3, 1, 8) gives 03 0C 01 08.
     */
    public static byte[] buildCommand(int type, int length, int... data) {
        byte[] frame = new byte[3 + data.length];
        // The full ints are summed, and the byte cast at the end keeps the low 8 bits. With type
        // 3, length 2 and data 200, 100, the sum 305 gives 0x31.
        int sum = type + length;
        frame[0] = (byte) type;
        // length is stored as given, not counted from data, so the caller must keep the two
        // consistent.
        frame[2] = (byte) length;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
            sum += data[i];
        }
        // Written last, once the sum is known; the checksum byte is not part of its own sum.
        frame[1] = (byte) sum;
        return frame;
    }

    /**
     * Writes a frame to the head unit. While the unit reports itself busy ("Polling") a busy
     * message is shown instead; without a link nothing is sent.
     */
    public static void sendBytes(byte[] frame, Context context) {
        // An absent Polling value defaults to "0", which is not BUSY, so sending goes ahead. The
        // busy check comes first, so the busy message shows even without a link.
        if (BUSY.equalsIgnoreCase(getPreference(context, "Polling", "0"))) {
            ToastHelper.show(context, context.getString(R.string.ivibusy));
        } else if (isConnected()) {
            // There is no else branch, so without a link the frame is dropped with no message.
            BluetoothConnection.getInstance().write(frame);
        }
    }

    /** Sends a frame given as a bit string. */
    public static void sendCommand(String bits) {
        // Bits past the last full group of 8 are lost in binaryToBytes.
        sendBytes(binaryToBytes(bits), AppController.getAppContext());
    }

    /** ASCII text of 8-bit groups, e.g. the VIN of the vehicle-identity reply; NUL bytes are skipped. */
    public static String decodeVin(String bits) {
        StringBuilder text = new StringBuilder();
        // Stops at the last full group; NUL groups are skipped wherever they occur, not only at
        // the end.
        for (int i = 0; i + 8 <= bits.length(); i += 8) {
            int c = Integer.parseInt(bits.substring(i, i + 8), 2);
            if (c != 0) {
                // Each byte becomes the char with the same code, from 1 to 255.
                text.append((char) c);
            }
        }
        return text.toString();
    }

    /** A value made safe for a form post (UTF-8 URL encoding). */
    public static String encode(String value) {
        try {
            // Every Java platform supports UTF-8, so the catch is there because the signature
            // requires it.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** "HH:mm" as "hh:mm AM/PM", e.g. "18:05" gives "06:05 PM"; text that is no time is kept. */
    public static String formatTime(String time) {
        try {
            // parse reads only the leading time, so "18:05:30" also gives "06:05 PM". Parsing is
            // lenient by default, so "25:00" rolls over to "01:00 AM".
            Date date = new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(time);
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** The unit label of a unit setting (index "0" metric, "1" imperial), as the screens show it. */
    public static String getUnitLabel(String key, String index) {
        // Any index other than "1", null included, counts as metric.
        boolean metric = !"1".equals(index);
        if ("PREF_DISTANCE_CHECK".equals(key)) {
            return metric ? "km" : "mile";
        }
        if ("PREF_ECONOMY_CHECK".equals(key)) {
            return metric ? "kmpl" : "mpg";
        }
        // Any other key gets a temperature label.
        return AppController.getAppContext().getString(metric ? R.string.degree_celcius : R.string.degree_faren);
    }

    // ---- links and checks ----

    /** True while the RFCOMM link to the head unit is up. */
    public static boolean isConnected() {
        // Only compares the shared connection's state; no I/O is done.
        return BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as unavailable.
        return network != null && network.isConnected();
    }

    /** Whether the eco-drive terms have been accepted. */
    /**
     * Registers a receiver for this app's own broadcasts. The export flag exists from Android 13;
     * NOT_EXPORTED keeps other apps' broadcasts out.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static boolean isTermsAccepted(Context context) {
        // False until setGreenDriveTermsAccepted stores true.
        return getBooleanPref(AppController.getAppContext(), TERMS_KEY, false);
    }

    public static void setGreenDriveTermsAccepted(Context context, boolean accepted) {
        saveBoolPref(context, TERMS_KEY, accepted);
    }

    /** E-call needs a phone that can place calls. */
    public static boolean isEcallEnabled(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or PHONE_TYPE_NONE, as on a device without a phone radio,
        // disables e-call.
        return telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // ---- hooks ----

    /** Click hook: records the time of the user's last tap. */
    public static void onUserAction() {
        // elapsedRealtime counts from boot, including deep sleep, and is not moved by wall-clock
        // changes, so intervals computed from it stay correct.
        lastUserAction = SystemClock.elapsedRealtime();
    }

    /** Link hook: records the time the link last came up or went down. */
    public static void notifyStateChange() {
        lastStateChange = SystemClock.elapsedRealtime();
    }

    /** Disables a tapped view for half a second, so a double tap acts once. */
    public static void preventTwoClick(final View view) {
        // Disabled at once; the re-enable is posted to the view's own queue and runs on the main
        // thread after 500 ms.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500L);
    }
}
