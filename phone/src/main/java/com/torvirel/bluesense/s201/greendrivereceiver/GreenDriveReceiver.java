/*
 * Turns vehicle frames, delivered as JSON text in the "msg" extra of broadcasts, into local
 * database rows, preference values, UI broadcasts and server uploads. onReceive first handles boot
 * and connectivity changes for every broadcast. Then, only when the "prefAutoSync" preference is
 * on, it sends the VIN, history, trip-start header, current-trip data, social-share and
 * vehicle-parameter actions to the matching handler. handleTripStartPayload stores the current
 * trip ID and a trip summary in "prefJson"; handleCurrentTripPayload does nothing without that ID,
 * and handleSocialSharePayload stops early without the summary. Static fields keep the database
 * helper, payload sender, delay handler and ack JSON across instances, while instance fields carry
 * the current broadcast's context and message into the helper methods.
 */
package com.torvirel.bluesense.s201.greendrivereceiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadEncoder;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadPostTask;
import com.greendrive.app.core.server.PayloadSender;
import com.torvirel.bluesense.s201.config.AppState;
import com.greendrive.app.core.tasks.TripEndTask;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendriveservice.GreenDriveService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold the state of the broadcast being handled and are read by the helper
 * methods; static fields keep their values across broadcasts and instances for the life of the
 * process.
 */
public class GreenDriveReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive. sendBroadcastMessage, the unit lookups, the network
     * checks and the social-share launch all read it, so none of them may run before onReceive has
     * stored it.
     */
    public Context context;
    /**
     * Reused for every UI update: sendBroadcastMessage overwrites its "msg" extra before each
     * send, so listeners see only the payload text of that send.
     */
    public Intent currentTripIntent = new Intent("com.torvirel.greendrive.action.ACTION_CURRENT_TRIP_UI_UPDATE");
    /**
     * Rebroadcast from onReceive with a fixed "msg" text when a communication error arrives.
     */
    public Intent commErrorIntent = new Intent("com.torvirel.greendrive.action.ACTION_COMMUNICATION_ERROR");
    /**
     * Holds the ack JSON built by handleSocialSharePayload in its "msg" extra; it is only
     * broadcast from the offline path, after buildAckPayload has replaced that ack.
     */
    public Intent socialShareAckIntent = new Intent("com.torvirel.greendrive.action.ACTION_SOCIAL_SHARE_REQUEST_ACK");
    /**
     * Raw "msg" extra of the current broadcast, overwritten on every onReceive; it can be null
     * when the extra is missing, and the JSON handlers parse it inside their try blocks.
     */
    public String message = "";
    /**
     * Working values filled from the current payload and preferences; currentLocation falls back
     * to "0.0", which the share-message code treats as an unknown location.
     */
    public String sourceLocation, currentLocation, tripId;
    public int tripScore;
    /**
     * Read from the last known coordinates at trip start and only logged there.
     */
    public double latitude, longitude;
    /**
     * The parsed payload of the current broadcast; each handler replaces it before reading any
     * field.
     */
    public JSONObject tripJson;
    /**
     * The trip summary that handleTripStartPayload writes to the "prefJson" preference and
     * handleSocialSharePayload reads back.
     */
    public JSONObject tripSummaryJson;
    /**
     * Static, so an ack can outlive the call that built it; onReceive nulls it on every broadcast,
     * and handleSocialSharePayload or buildAckPayload rebuild it with dataPayload nested under
     * "data".
     */
    public static JSONObject ackPayload;
    public static JSONObject dataPayload;
    /**
     * Column values for the row being written; each handler creates a fresh instance before
     * filling it.
     */
    public ContentValues tripValues;
    /**
     * Created on the first history payload and used to run TripEndTask seven seconds later; while
     * it is non-null, further history payloads schedule no new task.
     */
    public static Handler delayHandler;
    /**
     * Shared by every handler, so helper methods called from outside onReceive depend on an
     * earlier onReceive having set it.
     */
    public static DatabaseHelper databaseHelper;
    public static PayloadSender payloadSender;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared first so an ack left from an earlier broadcast is not carried into the handling
        // of this one.
        ackPayload = null;
        this.context = context;
        String action = intent.getAction();
        message = intent.getStringExtra("msg");
        // These helpers are created lazily and live for the whole process.
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance();
        }
        if (payloadSender == null) {
            payloadSender = new PayloadSender();
        }
        // Restarts the background service after reboot; from API 26 an app in the background must
        // use startForegroundService, and the service then has to move itself to the foreground
        // within the platform's time limit.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.context.startForegroundService(new Intent(AppController.getAppContext(), GreenDriveService.class));
            } else {
                this.context.startService(new Intent(AppController.getAppContext(), GreenDriveService.class));
            }
        }
        // Runs only when a connectivity change arrives and AppUtils.isConnected reports a
        // connection; this branch and the boot branch sit before the auto-sync check, so they run
        // whatever that preference holds.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && AppUtils.isConnected()) {
            // The same notification id is used to show and to cancel, so at most one such
            // notification exists. The notification is only shown when
            // HomeActivity.connectionFlag is 1. In any other network state it is cancelled, and a
            // sync follows if the device is online.
            if (!AppUtils.isNetworkAvailable(this.context) && HomeActivity.connectionFlag == 1) {
                Intent wifiSettings = new Intent(Settings.ACTION_SETTINGS);
                ConnectivityUtils.showNotification(AppController.getAppContext(), 4375, this.context.getString(R.string.notification_to_enable_internet), wifiSettings);
            } else {
                ConnectivityUtils.cancelNotification(4375);
                if (AppUtils.isNetworkAvailable(this.context)) {
                    // A reconnect is used as the moment to push pending trip data to the server.
                    syncServerData();
                }
            }
        }
        // Everything below, including the communication-error relay at the end, is skipped while
        // auto sync is off, so vehicle frames arriving then are dropped rather than stored.
        if (!AppController.getGreenDriveBoolean("prefAutoSync")) {
            return;
        }
        // The VIN is written to "prefVIN" before the database step, so later trip rows get it even
        // if the insert fails; vinExists keeps a VIN seen before from being stored twice. A
        // payload without "vin" throws JSONException and nothing is saved.
        if (action.equals("com.torvirel.greendrive.action.ACTION_VIN_PAYLOAD_RECEIVED")) {
            try {
                tripJson = new JSONObject(message);
                AppController.saveGreenDriveString("prefVIN", tripJson.getString("vin"));
                String vin = tripJson.getString("vin");
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                try {
                    if (!databaseHelper.vinExists(vin)) {
                        // The row is built in the helper's shared contentValues field, replacing
                        // whatever it held before.
                        databaseHelper.contentValues = new ContentValues();
                        databaseHelper.contentValues.put("vin", vin);
                        // SQLiteDatabase.insert reports a failed insert by returning -1 rather
                        // than throwing, so the catch mainly sees errors from vinExists or from
                        // opening the database.
                        database.insert("vin_payload", null, databaseHelper.contentValues);
                    }
                } catch (Exception ex) {
                    Log.e("DBHelper", ex.getMessage(), ex);
                }
            } catch (JSONException ex) {
                Log.e("GreenDriveReceiver", ex.getMessage(), ex);
            }
        } else if (action.equals("com.torvirel.greendrive.action.ACTION_HISTORY_PAYLOAD_RECEIVED")) {
            try {
                // History reset when the backend sends multiple frames for history
                if (AppState.historyPending) {
                    // The first frame of a pending multi-frame history (count 0) empties both
                    // tables and later frames only append. Example: three frames arrive; the first
                    // deletes and sets the count to 1, the next two just add rows and leave it at
                    // 3. handleTripStartPayload resets both the count and the pending flag.
                    if (AppState.historyCount == 0) {
                        SQLiteDatabase database = databaseHelper.getWritableDatabase();
                        try {
                            // Both deletes share one try, so a failure in the first skips the
                            // second, and the frame is still stored afterwards.
                            database.execSQL("DELETE FROM history_alone_payload");
                            database.execSQL("DELETE FROM summary_payload");
                        } catch (Exception ex) {
                            Log.e("DBHelper", ex.getMessage(), ex);
                        }
                    }
                    AppState.historyCount += 1;
                }
                // The location is kept in the field only; the rows below take their locations from
                // the payload.
                if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
                    currentLocation = AppController.getGreenDriveStringOrDefault("prefLastKnownLocation", "0.0");
                } else {
                    currentLocation = "0.0";
                }
                tripJson = new JSONObject(message);
                tripId = tripJson.getString("trip_id");
                // Integer.parseInt throws NumberFormatException for text such as "--"; the
                // catch-all at the end of this branch logs it and the whole frame is dropped,
                // including the score saved next.
                tripScore = Integer.parseInt(tripJson.getString("trip_score"));
                AppController.saveGreenDriveInt("prefPreviousTripScore", tripScore);
                tripValues = new ContentValues();
                tripValues.put("trip_id", tripId);
                tripValues.put("start_time", tripJson.getString("start_time"));
                tripValues.put("start_date", tripJson.getString("start_date"));
                tripValues.put("end_date", tripJson.getString("end_date"));
                tripValues.put("end_time", tripJson.getString("end_time"));
                tripValues.put("distance_covered", tripJson.getString("distance_covered"));
                tripValues.put("trip_score", tripScore);
                tripValues.put("trip_duration", tripJson.getString("trip_duration"));
                tripValues.put("currentlocationcoordinates", tripJson.getString("source_coordinates"));
                tripValues.put("destination_coordinates", tripJson.getString("destination_coordinates"));
                // The fuel economy is stored as text in both cases, "--" when the frame carries no
                // value.
                if (!"--".equalsIgnoreCase(tripJson.getString("fuel_economy"))) {
                    tripValues.put("fuel_economy", tripJson.getString("fuel_economy"));
                } else {
                    tripValues.put("fuel_economy", "--");
                }
                // A numeric average speed is stored as an integer and "--" as text, so the column
                // can hold either type; for example "42" becomes 42 while "--" stays "--".
                if (!"--".equalsIgnoreCase(tripJson.getString("avg_speed"))) {
                    tripValues.put("avg_speed", Integer.parseInt(tripJson.getString("avg_speed")));
                } else {
                    tripValues.put("avg_speed", "--");
                }
                // Unlike avg_speed, these counters have no "--" case: any value that is not an
                // integer aborts the frame through the outer catch.
                tripValues.put("max_speed", Integer.parseInt(tripJson.getString("max_speed")));
                tripValues.put("aggressive_acceleration", Integer.parseInt(tripJson.getString("aggressive_acceleration")));
                tripValues.put("aggressive_braking", Integer.parseInt(tripJson.getString("aggressive_braking")));
                tripValues.put("unwanted_idling", Integer.parseInt(tripJson.getString("unwanted_idling")));
                tripValues.put("idling_duration", tripJson.getString("idling_duration"));
                tripValues.put("clutch_override", Integer.parseInt(tripJson.getString("clutch_override")));
                tripValues.put("gear_rpm_mismatch", Integer.parseInt(tripJson.getString("gear_rpm_mismatch")));
                tripValues.put("overspeeding", Integer.parseInt(tripJson.getString("overspeeding")));
                // ContentValues.put replaces an earlier value for the same key, so
                // location_tracking ends up "yes" after the later puts.
                tripValues.put("server_sync", "no");
                tripValues.put("location_tracking", "no");
                // The VIN comes from the preference written by the VIN branch, not from this
                // payload.
                tripValues.put("vin", AppController.getGreenDriveString("prefVIN"));
                tripValues.put("current_trip", "no");
                tripValues.put("location_tracking", "yes");
                tripValues.put("source_location", tripJson.getString("source_location"));
                tripValues.put("destination_location", tripJson.getString("destination_location"));
                tripValues.put("clutchpress", tripJson.getString("clutchpress"));
                tripValues.put("brakepress", tripJson.getString("brakepress"));
                tripValues.put("startstopduration", tripJson.getString("startstopduration"));
                tripValues.put("location_tracking_info", tripJson.getString("location_tracking_info"));
                // An existing trip is updated without unit columns, while a new trip gets the unit
                // labels in force now.
                if (databaseHelper.tripExists(tripId)) {
                    tripValues.put("location_tracking", "yes");
                    databaseHelper.updateTrip(tripValues);
                } else {
                    tripValues.put("field_unit_distance", getDistanceUnitPref());
                    tripValues.put("field_unit_fuel", getFuelUnitPref());
                    databaseHelper.insertTrip(tripValues);

                }
                // Saving data to the history table
                tripValues.put("field_unit_distance", getDistanceUnitPref());
                // The history row gets unit labels whichever branch ran above; tripValues is
                // reused, so the history row holds the same trip columns plus the units.
                tripValues.put("field_unit_fuel", getFuelUnitPref());
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                try {
                    Log.v("Acme IVI::::", "History Alone Values" + tripValues);
                    // Each history frame adds a row here; this method does not check for an
                    // earlier row with the same trip_id.
                    database.insert("history_alone_payload", null, tripValues);
                } catch (Exception ex) {
                    Log.e("DBHelper", ex.getMessage(), ex);
                }
                // The ongoing flag is cleared before the UI broadcast, so anything reading that
                // flag while handling the update sees the trip as finished. It is also the flag
                // handleTripStartPayload checks before clearing an old current trip.
                AppController.saveGreenDriveBoolean("prefIsTripOngoing", false);
                sendBroadcastMessage(currentTripIntent, message);
                // new Handler() binds to the looper of the thread running onReceive; the task is
                // given this receiver instance and runs after 7000 ms.
                if (delayHandler == null) {
                    delayHandler = new Handler();
                    delayHandler.postDelayed(new TripEndTask(this), 7000);
                }
            } catch (Exception ex) {
                Log.e("GreenDriveReceiver", ex.getMessage(), ex);
            }
        } else if (action.equals("com.torvirel.greendrive.action.ACTION_HEADER_PAYLOAD_RECEIVED1")) {
            try {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                try {
                    database.execSQL("DELETE FROM header_payload");
                } catch (Exception ex) {
                    Log.e("DBHelper", ex.getMessage(), ex);
                }
                handleTripStartPayload();
            } catch (Exception ex) {
                Log.e("GreenDriveReceiver", ex.getMessage(), ex);
            }
        } else if (action.equals("com.torvirel.greendrive.action.ACTION_DATA_PAYLOAD_RECEIVED")) {
            // The data frame is handled 2000 ms later on the main thread; the runnable reads the
            // message and context fields when it runs, not when it is posted, and onReceive has
            // already returned by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleCurrentTripPayload();
                }
            }, 2000);

        } else if (action.equals("com.torvirel.greendrive.action.ACTION_SOCIAL_SHARE_REQUEST")) {
            handleSocialSharePayload();
        }else if(action.equals("com.torvirel.greendrive.action.ACTION_VEHICLE_PARAMS_PAYLOAD_RECEIVED")) {
            try {
                tripJson = new JSONObject(message);
                tripValues = new ContentValues();
                tripValues.put("acc_pedal", tripJson.getDouble("acc_pedal"));
                tripValues.put("vehicle_speed", tripJson.getDouble("vehicle_speed"));
                tripValues.put("current_gear_mt", tripJson.getInt("current_gear_mt"));
                tripValues.put("eng_temp", tripJson.getInt("eng_temp"));
                tripValues.put("inj_qty", tripJson.getDouble("inj_qty"));
                tripValues.put("avg_kmpl", tripJson.getDouble("avg_kmpl"));
                tripValues.put("odomtr_reading", tripJson.getInt("odomtr_reading"));
                tripValues.put("odo_distance_abs", tripJson.getInt("odo_distance_abs"));
                tripValues.put("batt_volt", (double) 0);
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                try {
                    database.insert("vehicle_params", null, tripValues);
                } catch (Exception ex) {
                    Log.e("DBHelper", ex.getMessage(), ex);
                }
                postVehicleParams();
            } catch (JSONException ex) {
                Log.e("GreenDriveReceiver", ex.getMessage(), ex);
            }
        }
        // Relays the error under the same action with a fixed "msg"; the equality check stops the
        // relayed broadcast from being relayed again if this receiver gets it back.
        if (action.equals("com.torvirel.greendrive.action.ACTION_COMMUNICATION_ERROR") && !"Communication Error".equals(message)) {
            commErrorIntent.putExtra("msg", "Communication Error");
            this.context.sendBroadcast(commErrorIntent);
        }
    }

    /**
     * Works on a shared Intent, so the extra set here replaces the one from any earlier send of
     * the same Intent.
     */
    public final void sendBroadcastMessage(Intent intent, String message) {
        intent.putExtra("msg", message);
        context.sendBroadcast(intent);
    }

    /**
     * Plain message used when no usable location is known; the start time goes in as given.
     * Example: "09:30", 80, "12.5" and "40" give "Driving since 09:30 in ... #Ecoscore of 80
     * across 12.5 kms averaging 40 kmph. #GoGreen".
     */
    public final String buildDrivingShareMessage(String startTime, int tripScore, String distance, String avgSpeed) {
        String shareMessage = "Driving since " + startTime + " in #XUV300. #Ecoscore of " + tripScore + " across " + distance + " kms averaging " + avgSpeed + " kmph. #GoGreen";
        Log.d("Shared Message", shareMessage);
        return shareMessage;
    }

    /**
     * Location message; unlike buildDrivingShareMessage, the start time is passed through
     * AppUtils.formatTime, the score is written out of 100 and the locations are used at full
     * length.
     */
    public final String buildAtShareMessage(String currentLoca, String sourceLoc, String startTime, int tripScore, String distance, String avgSpeed) {
        String startTimeUpdated = AppUtils.formatTime(startTime);
        return "At " + currentLoca + ", driving from " + sourceLoc + " in #XUV300 since " + startTimeUpdated + " #Ecoscore of " + tripScore + "/100 across " + distance + " kms averaging " + avgSpeed + " kmph. #GoGreen";
    }

    /**
     * Cuts each location to max characters, rebuilds the start time as hour and minute, and
     * returns the location message with a different closing tag; every caller passes max 15.
     */
    public final String buildEcosenseShareMessage(String currentLoc, String sourceLoc, String startTime, int tripScore, String distance, String avgSpeed, int max) {
        if (currentLoc.length() > max) {
            currentLoc = currentLoc.substring(0, max);
        }
        if (sourceLoc.length() > max) {
            sourceLoc = sourceLoc.substring(0, max);
        }
        // Normalise the start time to HH:mm, or "NA" when it is too short
        if (startTime.length() > 3) {
            String hourInStartTime = startTime.substring(0, 2);
            // A one-digit hour read as "9:" keeps only the digit.
            if (hourInStartTime.contains(":")) {
                hourInStartTime = hourInStartTime.replace(":", "");
            }
            String minuteInStartTime;
            if (startTime.length() >= 5) {
                minuteInStartTime = startTime.substring(3, 5);
            } else {
                String minute = startTime.substring(3, 4);
                minuteInStartTime = "0" + minute;
            }
            if (minuteInStartTime.contains(":")) {
                minuteInStartTime = minuteInStartTime.replace(":", "");
            }
            startTime = hourInStartTime + ":" + minuteInStartTime;
        } else {
            startTime = "NA";
        }
        String startTimeUpdated = AppUtils.formatTime(startTime);
        String ecoshareMessage = "At " + currentLoc + ", driving from " + sourceLoc + " in #XUV300 since " + startTimeUpdated + " #Ecoscore of " + tripScore + "/100 across " + distance + " kms averaging " + avgSpeed + " kmph#Ecosense";
        Log.d("Shared Message", ecoshareMessage);
        return ecoshareMessage;
    }

    /**
     * The unit choice is a string preference with default "0", turned into a label by
     * AppUtils.getUnitLabel; writing it into each row keeps the unit that was in force when that
     * row was written.
     */
    public final String getDistanceUnitPref() {
        String key = "PREF_DISTANCE_CHECK";
        String pref = AppUtils.getPreference(context, key, "0");
        return AppUtils.getUnitLabel(key, pref);
    }

    /**
     * Same lookup as getDistanceUnitPref, for the fuel-economy unit.
     */
    public final String getFuelUnitPref() {
        String key = "PREF_ECONOMY_CHECK";
        String pref = AppUtils.getPreference(context, key, "0");
        return AppUtils.getUnitLabel(key, pref);
    }

    /**
     * Marks the row as the current trip, upserts it into the trip table, then upserts its gear
     * columns into gear_utilization_table. The lookup uses the tripId argument while the update
     * and insert take trip_id from values, so callers pass values whose trip_id equals tripId.
     */
    public final void saveGearUtilization(String tripId, ContentValues values) {
        Log.d("Current Insert Trip Id", tripId);
        values.put("current_trip", "yes");
        if (databaseHelper.tripExists(tripId)) {
            databaseHelper.updateTrip(values);
        } else {
            databaseHelper.insertTrip(values);
        }
        // The query's cursor is kept in the helper's shared cursor field: any cursor still open
        // there is closed first, and the new one stays open there after this method returns.
        DatabaseHelper helper = databaseHelper;
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        boolean gearRowExists;
        try {
            Cursor previousCursor = helper.cursor;
            if (previousCursor != null && !previousCursor.isClosed()) {
                helper.cursor.close();
            }
            Cursor cursor = readableDatabase.rawQuery("SELECT * FROM gear_utilization_table WHERE trip_id=?",
                    new String[]{String.valueOf(tripId)});
            helper.cursor = cursor;
            if (cursor != null) {
                cursor.moveToFirst();
                gearRowExists = helper.cursor.getCount() > 0;
            } else {
                gearRowExists = false;
            }
        } catch (Exception e) {
            Log.e("DBHelper", e.getMessage(), e);
            // Any query error counts as no row, so the gear values are inserted as a new row.
            gearRowExists = false;
        }
        // ContentValues.getAsInteger returns null for a missing or unconvertible value, and that
        // null is written to the column; both callers in this class put all sixteen gear keys from
        // preferences first.
        if (gearRowExists) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            try {
                ContentValues gearValues = new ContentValues();
                gearValues.put("neutral_gear_distance", values.getAsInteger("neutral_gear_distance"));
                gearValues.put("first_gear_distance", values.getAsInteger("first_gear_distance"));
                gearValues.put("second_gear_distance", values.getAsInteger("second_gear_distance"));
                gearValues.put("third_gear_distance", values.getAsInteger("third_gear_distance"));
                gearValues.put("fourth_gear_distance", values.getAsInteger("fourth_gear_distance"));
                gearValues.put("fifth_gear_distance", values.getAsInteger("fifth_gear_distance"));
                gearValues.put("sixth_gear_distance", values.getAsInteger("sixth_gear_distance"));
                gearValues.put("reverse_gear_distance", values.getAsInteger("reverse_gear_distance"));
                gearValues.put("neutral_gear_utilization", values.getAsInteger("neutral_gear_utilization"));
                gearValues.put("first_gear_utilization", values.getAsInteger("first_gear_utilization"));
                gearValues.put("second_gear_utilization", values.getAsInteger("second_gear_utilization"));
                gearValues.put("third_gear_utilization", values.getAsInteger("third_gear_utilization"));
                gearValues.put("fourth_gear_utilization", values.getAsInteger("fourth_gear_utilization"));
                gearValues.put("fifth_gear_utilization", values.getAsInteger("fifth_gear_utilization"));
                gearValues.put("sixth_gear_utilization", values.getAsInteger("sixth_gear_utilization"));
                gearValues.put("reverse_gear_utilization", values.getAsInteger("reverse_gear_utilization"));
                // Only the gear columns change; trip_id selects the row to update.
                database.update("gear_utilization_table", gearValues, "trip_id=?",
                        new String[]{String.valueOf(values.getAsString("trip_id"))});
            } catch (Exception e) {
                Log.e("DBHelper", e.getMessage(), e);
                Log.e("DBHelper", e.getLocalizedMessage());
            }
        } else {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            try {
                ContentValues gearValues = new ContentValues();
                // A new row needs the trip_id in addition to the sixteen gear columns.
                gearValues.put("trip_id", values.getAsString("trip_id"));
                gearValues.put("neutral_gear_distance", values.getAsInteger("neutral_gear_distance"));
                gearValues.put("first_gear_distance", values.getAsInteger("first_gear_distance"));
                gearValues.put("second_gear_distance", values.getAsInteger("second_gear_distance"));
                gearValues.put("third_gear_distance", values.getAsInteger("third_gear_distance"));
                gearValues.put("fourth_gear_distance", values.getAsInteger("fourth_gear_distance"));
                gearValues.put("fifth_gear_distance", values.getAsInteger("fifth_gear_distance"));
                gearValues.put("sixth_gear_distance", values.getAsInteger("sixth_gear_distance"));
                gearValues.put("reverse_gear_distance", values.getAsInteger("reverse_gear_distance"));
                gearValues.put("neutral_gear_utilization", values.getAsInteger("neutral_gear_utilization"));
                gearValues.put("first_gear_utilization", values.getAsInteger("first_gear_utilization"));
                gearValues.put("second_gear_utilization", values.getAsInteger("second_gear_utilization"));
                gearValues.put("third_gear_utilization", values.getAsInteger("third_gear_utilization"));
                gearValues.put("fourth_gear_utilization", values.getAsInteger("fourth_gear_utilization"));
                gearValues.put("fifth_gear_utilization", values.getAsInteger("fifth_gear_utilization"));
                gearValues.put("sixth_gear_utilization", values.getAsInteger("sixth_gear_utilization"));
                gearValues.put("reverse_gear_utilization", values.getAsInteger("reverse_gear_utilization"));
                database.insert("gear_utilization_table", null, gearValues);
            } catch (Exception e) {
                Log.e("DBHelper", e.getMessage(), e);
                Log.e("DBHelper", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Sends the vehicle-parameter rows from getVehicleParams only when "prefServerUpdate" is on
     * and the network is available. Each row becomes an encrypted, encoded JSON entry in
     * "payloads" beside "payload_type" "vehicle_params_payload", posted as the "mobile" form field
     * with "mobile_type" "android".
     */
    public final void postVehicleParams() {
        if(AppController.getGreenDriveBoolean("prefServerUpdate") && AppUtils.isNetworkAvailable(context) && AppUtils.isNetworkAvailable(context)) {
            PayloadSender sender = payloadSender;
            // The VIN here comes from the "vinvalues" preference, not from the "prefVIN" key
            // written by onReceive.
            sender.vin = AppController.getGreenDriveString("vinvalues");
            try {
                ContentValues[] rows = sender.dbHelper.getVehicleParams();
                int length = rows.length;
                if (length > 0) {
                    // sentRowIds[i] holds the _id of the row sent as payloads entry i, so the ID
                    // array and the payload array stay index-aligned.
                    sender.sentRowIds = new int[length];
                    JSONObject payload = new JSONObject();
                    payload.put("payload_type", "vehicle_params_payload");
                    JSONArray payloads = new JSONArray();
                    for (int index = 0; index < length; index++) {
                        JSONObject row = new JSONObject();
                        sender.sentRowIds[index] = rows[index].getAsInteger("_id");
                        row.put("acc_pedal", rows[index].getAsFloat("acc_pedal"));
                        row.put("vehicle_speed", rows[index].getAsFloat("vehicle_speed"));
                        row.put("current_gear_mt", rows[index].getAsInteger("current_gear_mt"));
                        row.put("eng_temp", rows[index].getAsInteger("eng_temp"));
                        row.put("inj_qty", rows[index].getAsFloat("inj_qty"));
                        row.put("avg_kmpl", rows[index].getAsFloat("avg_kmpl"));
                        row.put("odomtr_reading", rows[index].getAsInteger("odomtr_reading"));
                        row.put("odo_distance_abs", rows[index].getAsInteger("odo_distance_abs"));
                        row.put("batt_volt", rows[index].getAsFloat("batt_volt"));
                        row.put("vin", sender.vin);
                        row.put("model_type", sender.modelType);
                        row.put("payload_identifier", "100");
                        // Each row's JSON text is encrypted, then encoded, and every whitespace
                        // run is removed so each entry is one unbroken string.
                        payloads.put(PayloadEncoder.encode(sender.encryptor.encrypt(row.toString())).replaceAll("\\s+", "")
                                .replaceAll("\\s+", ""));
                    }
                    payload.put("payloads", payloads);
                    ArrayList list = new ArrayList<>();
                    list.add(new BasicNameValuePair("mobile", payload.toString()));
                    list.add(new BasicNameValuePair("mobile_type", "android"));
                    // The form fields go to PayloadPostTask as a one-element array holding the
                    // list.
                    new PayloadPostTask(sender, PayloadPostTask.serviceUrl, false)
                            .execute(new List[]{list});
                } else {
                    // With no rows to send, the sender's attempt counter is raised and its pending
                    // payloads are retried instead.
                    sender.attemptCount++;
                    sender.retryPayloads();
                }
            } catch (Exception e) {
                Log.e("PayloadPostExecutor", e.getMessage(), e);
            }
        }
    }

    /* Handles a social share request using the flags carried in social_identifier. */
    public final void handleSocialSharePayload() {
        // Builds a share message and an ack from the trip JSON, then opens GreenHomeActivity for
        // the target picked by social_identifier; after parsing it stops when no trip summary is
        // stored in "prefJson".
        Log.i("GreenDriveReceiver", "synchronizeSocialSharePayload: get executed");
        // Uses the last known location only when location tracking is on; "0.0" marks it as
        // unknown.
        if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
            currentLocation = AppController.getGreenDriveStringOrDefault("prefLastKnownLocation", "0.0");
        } else {
            currentLocation = "0.0";
        }
        try {
            tripJson = new JSONObject(message);
            String startTime = "";
            startTime = (tripJson.getString("start_time"));
            // A non-numeric score throws NumberFormatException, which the final catch logs, ending
            // the request.
            int tripScore = Integer.parseInt(tripJson.getString("trip_score"));
            String distance = tripJson.getString("distance_covered");
            String avgSpeed = tripJson.getString("avg_speed");
            // A string of flags: the whole value "1" picks the short-location message builder, and
            // single characters checked further down pick the share target.
            String checkFlagsForSocialShare = tripJson.getString("social_identifier");
            sourceLocation = tripJson.getString("source_location");
            if (checkFlagsForSocialShare.equals("1")) {
                buildEcosenseShareMessage(currentLocation, sourceLocation, startTime, tripScore, distance, avgSpeed, 15);
            } else {
                buildAtShareMessage(currentLocation, sourceLocation, startTime, tripScore, distance, avgSpeed);
            }
            if (!TextUtils.isEmpty(AppController.getGreenDriveString("prefJson"))) {
                // The source location is replaced by the one saved in the trip summary; a summary
                // written by handleTripStartPayload holds that method's currentLocation, which it
                // sets to "0.0", so the plain message and short ack follow.
                tripSummaryJson = new JSONObject(AppController.getGreenDriveString("prefJson"));
                sourceLocation = tripSummaryJson.getString("source_location");
                String shareMsgForPayload = "";
                // With both locations known, the ack uses functionID "0x08" and identifier "0111"
                // and carries both locations; otherwise it uses "0x09" with only identifier
                // "1000". In both cases the ack is only stored in socialShareAckIntent here, not
                // sent.
                if (!currentLocation.equals("0.0") && !sourceLocation.equals("0.0")) {
                    String shareMsg = "";
                    if (checkFlagsForSocialShare.equals("1")) {
                        shareMsg = buildEcosenseShareMessage(currentLocation, sourceLocation, startTime, tripScore, distance, avgSpeed, 15);
                        shareMsgForPayload = shareMsg;
                    } else {
                        shareMsg = buildAtShareMessage(currentLocation, sourceLocation, startTime, tripScore, distance, avgSpeed);
                        shareMsgForPayload = shareMsg;
                    }
                    ackPayload = new JSONObject();
                    dataPayload = new JSONObject();
                    ackPayload.put("message_number", "0x00");
                    ackPayload.put("type", "0x11");
                    ackPayload.put("featureID", "0x06");
                    ackPayload.put("functionID", "0x08");
                    ackPayload.put("length", "0x03");
                    // Example: a 25-character location keeps its first 20 characters, while one of
                    // 20 or fewer passes unchanged.
                    dataPayload.put("source_location", ((sourceLocation.length() > 20) ? sourceLocation.substring(0, 20) : sourceLocation));
                    if (currentLocation.length() > 20) {
                        dataPayload.put("current_location", currentLocation.substring(0, 20));
                    } else {
                        dataPayload.put("current_location", currentLocation);
                    }
                    dataPayload.put("payload_identifier", "0111");
                    ackPayload.put("data", dataPayload);
                    socialShareAckIntent.putExtra("msg", ackPayload.toString());
                } else {
                    shareMsgForPayload = buildDrivingShareMessage(startTime, tripScore, distance, avgSpeed);
                    ackPayload = new JSONObject();
                    dataPayload = new JSONObject();
                    ackPayload.put("message_number", "0x00");
                    ackPayload.put("type", "0x11");
                    ackPayload.put("featureID", "0x06");
                    ackPayload.put("functionID", "0x09");
                    ackPayload.put("length", "0x01");
                    dataPayload.put("payload_identifier", "1000");
                    ackPayload.put("data", dataPayload);
                    socialShareAckIntent.putExtra("msg", ackPayload.toString());
                }
                // Offline, the user is asked to enable the internet and the ack is replaced by
                // buildAckPayload's "0x0A" ack, which is then broadcast and is also what any
                // activity launched below receives.
                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(AppController.getAppContext(), AppController.getAppContext().getString(R.string.toast_please_enable_internet), Toast.LENGTH_LONG).show();
                    buildAckPayload();
                    sendBroadcastMessage(socialShareAckIntent, ackPayload.toString());
                }
                // Flags are checked at index 5, then 7, then 6, and the first "1" picks the
                // target: "00000100" picks the first, "00000001" the second. An identifier too
                // short for the index being read throws StringIndexOutOfBoundsException, which the
                // final catch logs.
                if ((String.valueOf(checkFlagsForSocialShare.charAt(5)).equals("1"))) {
                    // leavingScreen is set before the launch; FLAG_ACTIVITY_NEW_TASK is needed to
                    // start an activity from a non-activity context, and CLEAR_TOP reuses an
                    // existing GreenHomeActivity by finishing activities above it.
                    GreenHomeActivity.leavingScreen = true;
                    Intent greenDriveIntent = new Intent(AppController.getAppContext(), GreenHomeActivity.class);
                    greenDriveIntent.putExtra("extraShareMessage", shareMsgForPayload);
                    greenDriveIntent.putExtra("extraAckJson", ackPayload.toString());
                    greenDriveIntent.putExtra("extraNeedToShare", true);
                    greenDriveIntent.putExtra("NWCHECK", "WHATSAPP");
                    greenDriveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    greenDriveIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(greenDriveIntent);
                } else if ((String.valueOf(checkFlagsForSocialShare.charAt(7)).equals("1"))) {
                    GreenHomeActivity.leavingScreen = true;
                    Intent greenDriveIntent = new Intent(AppController.getAppContext(), GreenHomeActivity.class);
                    greenDriveIntent.putExtra("extraShareMessage", shareMsgForPayload);
                    greenDriveIntent.putExtra("extraAckJson", ackPayload.toString());
                    greenDriveIntent.putExtra("extraNeedToShare", true);
                    greenDriveIntent.putExtra("NWCHECK", "FACEBOOK");
                    greenDriveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    greenDriveIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(greenDriveIntent);
                } else if ((String.valueOf(checkFlagsForSocialShare.charAt(6)).equals("1"))) {
                    GreenHomeActivity.leavingScreen = true;
                    Intent greenDriveIntent = new Intent(AppController.getAppContext(), GreenHomeActivity.class);
                    // This target gets no share text or ack: extraNeedToShare is false and
                    // extraShareMessage is the literal text "true".
                    greenDriveIntent.putExtra("extraNeedToShare", false);
                    greenDriveIntent.putExtra("extraShareMessage", "true");
                    greenDriveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    greenDriveIntent.putExtra("NWCHECK", "TWITTER");
                    greenDriveIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(greenDriveIntent);
                } else {
                    // With none of the three flags set, nothing is launched and dataSendToFalse
                    // keeps its value.
                    return;
                }
                // Reached only after one of the three launches above.
                GreenHomeActivity.dataSendToFalse = true;
            }
        } catch (Exception ex) {
            Log.e("GreenDriveReceiver", ex.getMessage(), ex);
        }
    }

    /**
     * Applies a data frame to the current trip started by handleTripStartPayload: writes a
     * live-trip row, upserts the current trip and its gear row, refreshes the current-trip
     * preferences and share messages, tells the UI, then syncs if online. Without a stored current
     * trip ID it does nothing at all, not even the sync.
     */
    public final void handleCurrentTripPayload() {

        if (!TextUtils.isEmpty(AppController.getGreenDriveString("prefCurrentTripID"))) {
            if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
                currentLocation = AppController.getGreenDriveStringOrDefault("prefLastKnownLocation", "0.0");
            } else {
                currentLocation = "0.0";
            }
            try {
                // An empty or blank message skips all storage and the UI broadcast, but the sync
                // at the end still runs.
                if (message != null && message.trim().length() != 0) {
                    tripJson = new JSONObject(message);
                    // The frame's current location is saved first; the share-message code further
                    // down reads it back from this preference.
                    AppController.saveGreenDriveString("prefCurrentlocation", tripJson.getString("current_location"));
                    tripValues = new ContentValues();
                    // The trip ID comes from the preference set at trip start, not from the frame.
                    tripValues.put("trip_id", AppController.getGreenDriveString("prefCurrentTripID"));
                    tripValues.put("end_date", tripJson.getString("end_date"));
                    tripValues.put("end_time", tripJson.getString("end_time"));
                    tripValues.put("distance_covered", tripJson.getString("distance_covered"));
                    // Here the counters are stored as their JSON text, without integer parsing.
                    tripValues.put("trip_score", tripJson.getString("trip_score"));
                    tripValues.put("trip_duration", tripJson.getString("trip_duration"));
                    tripValues.put("fuel_economy", tripJson.getString("fuel_economy"));
                    tripValues.put("max_speed", tripJson.getString("max_speed"));
                    tripValues.put("avg_speed", tripJson.getString("avg_speed"));
                    tripValues.put("aggressive_acceleration", tripJson.getString("aggressive_acceleration"));
                    tripValues.put("unwanted_idling", tripJson.getString("unwanted_idling"));
                    tripValues.put("clutch_override", tripJson.getString("clutch_override"));
                    tripValues.put("gear_rpm_mismatch", tripJson.getString("gear_rpm_mismatch"));
                    tripValues.put("overspeeding", tripJson.getString("overspeeding"));
                    tripValues.put("idling_duration", tripJson.getString("idling_duration"));
                    tripValues.put("aggressive_braking", tripJson.getString("aggressive_braking"));
                    tripValues.put("vin", AppController.getGreenDriveString("prefVIN"));
                    // The destination is the frame's current location, so each frame replaces it
                    // with the latest position.
                    tripValues.put("destination_location", tripJson.getString("current_location"));
                    ToastHelper.log("Location receiving in  data payload: " + tripJson.getString("unwanted_idling"));
                    AppController.saveGreenDriveString("current_location_ecall", tripJson.getString("current_location"));
                    tripValues.put("currentlocationcoordinates", tripJson.getString("currentlocationcoordinates"));
                    tripValues.put("clutchpress", tripJson.getString("clutchpress"));
                    tripValues.put("brakepress", tripJson.getString("brakepress"));
                    tripValues.put("startstopduration", tripJson.getString("startstopduration"));
                    tripValues.put("location_tracking", "yes");
                    // Vehicle parameters stored with the live and current trip
                    tripValues.put("tyre_pressure_front_left", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_pressure_front_left", (float) 0));
                    tripValues.put("tyre_temperature_front_left", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_temperature_front_left", (float) 0));
                    tripValues.put("tyre_pressure_front_right", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_pressure_front_right", (float) 0));
                    tripValues.put("tyre_temperature_front_right", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_temperature_front_right", (float) 0));
                    tripValues.put("tyre_pressure_rear_left", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_pressure_rear_left", (float) 0));
                    tripValues.put("tyre_temperature_rear_left", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_temperature_rear_left", (float) 0));
                    tripValues.put("tyre_pressure_rear_right", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_pressure_rear_right", (float) 0));
                    tripValues.put("tyre_temperature_rear_right", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_temperature_rear_right", (float) 0));
                    tripValues.put("tyre_pressure_spare", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_pressure_spare", (float) 0));
                    tripValues.put("tyre_temperature_spare", AppUtils.getFloatPref(AppController.getAppContext(), "tyre_temperature_spare", (float) 0));
                    tripValues.put("bluesense_avg_fuel_economy", AppUtils.getFloatPref(AppController.getAppContext(), "bluesense_avg_fuel_economy", (float) 0));
                    tripValues.put("distance_to_empty", AppUtils.getIntPref(AppController.getAppContext(), "distance_to_empty", 0));
                    tripValues.put("auto_wiper", AppUtils.getIntPref(AppController.getAppContext(), "auto_wiper", 0));
                    tripValues.put("auto_lamp", AppUtils.getIntPref(AppController.getAppContext(), "auto_lamp", 0));
                    tripValues.put("park_lamp_status", AppUtils.getIntPref(AppController.getAppContext(), "park_lamp_status", 0));


                    tripValues.put("out_temp", AppUtils.getFloatPref(AppController.getAppContext(), "out_temp", (float) 0));
                    tripValues.put("source_information", AppUtils.getPreference(AppController.getAppContext(), "source_information", ""));
                    tripValues.put("ac_status", AppUtils.getIntPref(AppController.getAppContext(), "ac_status", 0));
                    tripValues.put("econ_status", AppUtils.getIntPref(AppController.getAppContext(), "econ_status", 0));
                    tripValues.put("blower_speed", AppUtils.getIntPref(AppController.getAppContext(), "blower_speed", 0));
                    tripValues.put("set_temp", AppUtils.getFloatPref(AppController.getAppContext(), "set_temp", (float) 0));
                    tripValues.put("air_circulation", AppUtils.getIntPref(AppController.getAppContext(), "air_circulation", 0));
                    tripValues.put("auto_status", AppUtils.getIntPref(AppController.getAppContext(), "auto_status", 0));
                    tripValues.put("vent_mode", AppUtils.getPreference(AppController.getAppContext(), "vent_mode", ""));
                    tripValues.put("rear_ac_status", AppUtils.getIntPref(AppController.getAppContext(), "rear_ac_status", 0));
                    // Gear distance and utilization come from preferences; saveGearUtilization
                    // later copies them to gear_utilization_table.
                    tripValues.put("neutral_gear_distance", AppController.getGreenDriveInt("neutral_gear_distance"));
                    tripValues.put("neutral_gear_utilization", AppController.getGreenDriveInt("neutral_gear_utilization"));
                    tripValues.put("first_gear_distance", AppController.getGreenDriveInt("first_gear_distance"));
                    tripValues.put("first_gear_utilization", AppController.getGreenDriveInt("first_gear_utilization"));
                    tripValues.put("second_gear_distance", AppController.getGreenDriveInt("second_gear_distance"));
                    tripValues.put("second_gear_utilization", AppController.getGreenDriveInt("second_gear_utilization"));
                    tripValues.put("third_gear_distance", AppController.getGreenDriveInt("third_gear_distance"));
                    tripValues.put("third_gear_utilization", AppController.getGreenDriveInt("third_gear_utilization"));
                    tripValues.put("fourth_gear_distance", AppController.getGreenDriveInt("fourth_gear_distance"));
                    tripValues.put("fourth_gear_utilization", AppController.getGreenDriveInt("fourth_gear_utilization"));
                    tripValues.put("fifth_gear_distance", AppController.getGreenDriveInt("fifth_gear_distance"));
                    tripValues.put("fifth_gear_utilization", AppController.getGreenDriveInt("fifth_gear_utilization"));
                    tripValues.put("sixth_gear_distance", AppController.getGreenDriveInt("sixth_gear_distance"));
                    tripValues.put("sixth_gear_utilization", AppController.getGreenDriveInt("sixth_gear_utilization"));
                    tripValues.put("reverse_gear_distance", AppController.getGreenDriveInt("reverse_gear_distance"));
                    tripValues.put("reverse_gear_utilization", AppController.getGreenDriveInt("reverse_gear_utilization"));
                    // Violation counts
                    tripValues.put("acceleration_violation", tripJson.getInt("acceleration_violation"));
                    tripValues.put("braking_violation", tripJson.getInt("braking_violation"));
                    tripValues.put("clutch_override_violation", tripJson.getInt("clutch_override_violation"));
                    tripValues.put("idling_violation", tripJson.getInt("idling_violation"));
                    tripValues.put("gear_selection_violation", tripJson.getInt("gear_selection_violation"));
                    tripValues.put("speed_violation", tripJson.getInt("speed_violation"));
                    tripValues.put("field_unit_distance", getDistanceUnitPref());
                    tripValues.put("field_unit_fuel", getFuelUnitPref());
                    //Live Table insertion
                    databaseHelper.insertLiveTrip(tripValues);

                    // None of the removed keys is put earlier in this method; end_time is removed
                    // and put again from the frame, so the current-trip row gets the frame's end
                    // time.
                    tripValues.remove("current_latitude");
                    tripValues.remove("end_time");
                    tripValues.remove("current_longitude");
                    tripValues.put("end_time", tripJson.getString("end_time"));
                    // location_tracking_info goes only into the current-trip row.
                    tripValues.put("location_tracking_info", tripJson.getString("location_tracking_info"));
                    tripValues.put("field_unit_distance", getDistanceUnitPref());
                    tripValues.put("field_unit_fuel", getFuelUnitPref());
                    //current trip table insertion
                    saveGearUtilization(AppController.getGreenDriveString("prefCurrentTripID"), tripValues);
                    // The same current-trip preferences are first written at trip start; each data
                    // frame overwrites them with its newer values.
                    AppController.saveGreenDriveBoolean("prefIsTripOngoing", true);
                    AppController.saveGreenDriveInt("prefCurrentTripScore", Integer.parseInt(tripJson.getString("trip_score")));
                    AppController.saveGreenDriveInt("prefCurrentTripBraking", Integer.parseInt(tripJson.getString("aggressive_braking")));
                    AppController.saveGreenDriveInt("prefCurrentTripAcceleration", Integer.parseInt(tripJson.getString("aggressive_acceleration")));
                    AppController.saveGreenDriveInt("prefCurrentTripGearSelection", Integer.parseInt(tripJson.getString("gear_rpm_mismatch")));
                    AppController.saveGreenDriveInt("prefCurrentTripClutchOverride", Integer.parseInt(tripJson.getString("clutch_override")));
                    AppController.saveGreenDriveString("prefCurrentTripFuel", tripJson.getString("fuel_economy"));
                    AppController.saveGreenDriveInt("prefCurrentTripIdling", Integer.parseInt(tripJson.getString("unwanted_idling")));
                    AppController.saveGreenDriveInt("prefCurrentOverspeed", Integer.parseInt(tripJson.getString("overspeeding")));
                    String atShareMessage = "";
                    // Share messages are refreshed only while a trip summary exists; the start
                    // time is the one saved at trip start, and both locations are read from
                    // preferences.
                    if (!TextUtils.isEmpty(AppController.getGreenDriveString("prefJson"))) {
                        String startTime = AppController.getGreenDriveString("prefCurrentTripShareTime");
                        int tripScore = Integer.parseInt(tripJson.getString("trip_score"));
                        String distance = tripJson.getString("distance_covered");
                        String avgSpeed = tripJson.getString("avg_speed");
                        String ecoShareMessage = "";
                        String currentLoc = AppController.getGreenDriveString("prefCurrentlocation");
                        String sourceLoc = AppController.getGreenDriveString("prefSourceLocation");
                        if (!currentLoc.equals("0.0") && !sourceLoc.equals("0.0")) {
                            atShareMessage = buildAtShareMessage(currentLoc, sourceLoc, startTime, tripScore, distance, avgSpeed);
                            // Shorten the locations for the Ecosense message
                            String currentLocSplitted;
                            // Example: "Northgate Junction" (18 characters) becomes "Northgate.."
                            // (11 characters), which then stays under the 15-character cut in
                            // buildEcosenseShareMessage.
                            if (currentLoc.length() > 10) {
                                currentLocSplitted = currentLoc.substring(0, 9) + "..";
                            } else {
                                currentLocSplitted = currentLoc;
                            }
                            String sourceLocSplitted;
                            if (sourceLoc.length() > 10) {
                                sourceLocSplitted = sourceLoc.substring(0, 9) + "..";
                            } else {
                                sourceLocSplitted = sourceLoc;
                            }
                            ecoShareMessage = buildEcosenseShareMessage(currentLocSplitted, sourceLocSplitted, startTime, tripScore, distance, avgSpeed, 15);
                        } else {
                            // With either location unknown, the plain message serves as both the
                            // full and the short variant.
                            atShareMessage = buildDrivingShareMessage(startTime, tripScore, distance, avgSpeed);
                            ecoShareMessage = atShareMessage;
                        }
                        // The full message and the short variant are stored under separate
                        // preference keys.
                        AppController.saveGreenDriveString("prefCurrentTripShareMessage", atShareMessage);
                        AppController.saveGreenDriveString("prefCurrentTripTwitterShareMessage", ecoShareMessage);
                    }
                    sendBroadcastMessage(currentTripIntent, message);
                }
            } catch (JSONException ex) {
                ALog.d("GreenDriveReceiver", ex.getMessage(), ex);
            }
            // Runs after the frame is handled or skipped, including after a parse failure, as long
            // as the network is available.
            if (AppUtils.isNetworkAvailable(context)) {
                syncServerData();
            }
        }
    }

    /**
     * Starts a new current trip from a header frame: clears history-frame state, removes the old
     * current trip if one is still marked ongoing, builds share messages, saves current-trip
     * preferences, upserts the current-trip row and its gear row, stores a trip summary in
     * "prefJson" and notifies the UI. The UI broadcast is sent even when parsing fails.
     */
    public final void handleTripStartPayload() {
        AppState.historyCount = 0;
        AppState.historyPending = false;
        // The old trip is cleared by the ID still stored in "prefCurrentTripID"; the new ID only
        // replaces it after the new current-trip row is written.
        if (AppController.getGreenDriveBoolean("prefIsTripOngoing")) {
            databaseHelper.clearCurrentTrip(AppController.getGreenDriveString("prefCurrentTripID"));
        }
        // The current location is not used at trip start
        if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
            currentLocation = "0.0";
        } else {
            currentLocation = "0.0";
        }

        // Last known coordinates are read and logged here; the trip summary below reads them again
        // from preferences.
        latitude = AppController.getGreenDriveDouble("prefLastKnownLatitude");

        longitude = AppController.getGreenDriveDouble("prefLastKnownLongitude");
        Log.e("SOUCRE_LAT", String.valueOf(latitude));
        Log.e("SOUCRE_LON", String.valueOf(longitude));
        try {
            String atShareMessage = "";
            String ecoShareMessage = "";
            String currentLocationSplitted = "";
            tripJson = new JSONObject(message);
            String startTime = (tripJson.getString("start_time"));
            // Saved so handleCurrentTripPayload can rebuild share messages with this trip's start
            // time.
            AppController.saveGreenDriveString("prefCurrentTripShareTime", startTime);
            int tripScore = Integer.parseInt(tripJson.getString("trip_score"));
            String distance = tripJson.getString("distance_covered");
            String avgSpeed = tripJson.getString("avg_speed");
            String currentLoca = currentLocation;
            String srcLoc = tripJson.getString("source_location");
            Log.e("SOUCRE_LOC", srcLoc);
            // Coordinates of "0.0" are treated as no position, so only the plain message is built;
            // otherwise the location message uses currentLoca, which holds "0.0" as set above.
            if (tripJson.getString("currentlocationcoordinates").equals("0.0")) {
                atShareMessage = buildDrivingShareMessage(startTime, tripScore, distance, avgSpeed);
                ecoShareMessage = atShareMessage;
            } else {
                atShareMessage = buildAtShareMessage(currentLoca, srcLoc, startTime, tripScore, distance, avgSpeed);
                // Shorten the locations for the Ecosense message
                if (currentLoca.length() > 10) {
                    currentLocationSplitted = currentLoca.substring(0, 9) + "..";
                } else {
                    currentLocationSplitted = currentLoca;
                }
                String sourceLocationSplitted;
                if (srcLoc.length() > 10) {
                    sourceLocationSplitted = srcLoc.substring(0, 9) + "..";
                } else {
                    sourceLocationSplitted = srcLoc;
                }
                ecoShareMessage = buildEcosenseShareMessage(currentLocationSplitted, sourceLocationSplitted, startTime, tripScore, distance, avgSpeed, 15);
            }
            AppController.saveGreenDriveString("prefCurrentTripShareMessage", atShareMessage);
            AppController.saveGreenDriveString("prefCurrentTripTwitterShareMessage", ecoShareMessage);
            // Marks the trip as ongoing, so the next header clears this trip's current row unless
            // a history frame has cleared the flag first.
            AppController.saveGreenDriveBoolean("prefIsTripOngoing", true);
            AppController.saveGreenDriveInt("prefCurrentTripScore", Integer.parseInt(tripJson.getString("trip_score")));
            AppController.saveGreenDriveInt("prefCurrentTripBraking", Integer.parseInt(tripJson.getString("aggressive_braking")));
            AppController.saveGreenDriveInt("prefCurrentTripAcceleration", Integer.parseInt(tripJson.getString("aggressive_acceleration")));
            AppController.saveGreenDriveInt("prefCurrentTripGearSelection", Integer.parseInt(tripJson.getString("gear_rpm_mismatch")));
            AppController.saveGreenDriveInt("prefCurrentTripClutchOverride", Integer.parseInt(tripJson.getString("clutch_override")));
            AppController.saveGreenDriveString("prefCurrentTripFuel", tripJson.getString("fuel_economy"));
            AppController.saveGreenDriveInt("prefCurrentTripIdling", Integer.parseInt(tripJson.getString("unwanted_idling")));
            AppController.saveGreenDriveInt("prefCurrentOverspeed", Integer.parseInt(tripJson.getString("overspeeding")));
            // Save the source location to the preferences
            AppController.saveGreenDriveString("prefSourceLocation", tripJson.getString("source_location"));
            // Read back from the preference just written; an empty source location leaves that
            // column out of the row.
            String sourceLoc = AppController.getGreenDriveString("prefSourceLocation");
            tripId = tripJson.getString("trip_id");
            AppController.saveGreenDriveString("prefCurrentTripStartTime", tripJson.getString("start_time"));
            AppController.saveGreenDriveBoolean("prefCurrentTripLocationTracking", true);
            tripValues = new ContentValues();
            tripValues.put("start_time", tripJson.getString("start_time"));
            // "0" and "--" mean no date and are stored as "--". Other values are parsed and
            // formatted with the same "ddMMMyyyy" pattern in the default locale and upper-cased,
            // so the month abbreviation ends up in capitals; text that does not parse throws
            // ParseException, skipping the rest up to the UI broadcast.
            if (!"0".equals(tripJson.getString("start_date")) && !"--".equals(tripJson.getString("start_date"))) {
                SimpleDateFormat spf = new SimpleDateFormat("ddMMMyyyy");
                Date date = spf.parse(tripJson.getString("start_date"));
                spf = new SimpleDateFormat("ddMMMyyyy");
                String newDateString = spf.format(date);
                tripValues.put("start_date", newDateString.toUpperCase());
                AppController.saveGreenDriveString("start_date", newDateString.toUpperCase());
            } else {
                tripValues.put("start_date", "--");
                AppController.saveGreenDriveString("start_date", "--");
            }
            tripValues.put("distance_covered", tripJson.getString("distance_covered"));
            tripValues.put("trip_score", tripJson.getString("trip_score"));
            tripValues.put("trip_duration", tripJson.getString("trip_duration"));
            tripValues.put("fuel_economy", tripJson.getString("fuel_economy"));
            tripValues.put("max_speed", tripJson.getString("max_speed"));
            tripValues.put("avg_speed", tripJson.getString("avg_speed"));
            tripValues.put("aggressive_acceleration", tripJson.getString("aggressive_acceleration"));
            tripValues.put("aggressive_braking", tripJson.getString("aggressive_braking"));
            tripValues.put("clutch_override", tripJson.getString("clutch_override"));
            tripValues.put("gear_rpm_mismatch", tripJson.getString("gear_rpm_mismatch"));
            tripValues.put("overspeeding", tripJson.getString("overspeeding"));
            tripValues.put("unwanted_idling", tripJson.getString("unwanted_idling"));
            tripValues.put("idling_duration", tripJson.getString("idling_duration"));
            tripValues.put("location_tracking_info", tripJson.getString("location_tracking_info"));
            if (!TextUtils.isEmpty(sourceLoc)) {
                tripValues.put("source_location", sourceLoc);
            }
            tripValues.put("currentlocationcoordinates", tripJson.getString("currentlocationcoordinates"));
            // put replaces earlier values for the key, so location_tracking ends as "yes".
            tripValues.put("location_tracking", "yes");
            tripValues.put("server_sync", "no");
            tripValues.put("location_tracking", "no");
            tripValues.put("vin", AppController.getGreenDriveString("prefVIN"));
            tripValues.put("clutchpress", tripJson.getString("clutchpress"));
            tripValues.put("brakepress", tripJson.getString("brakepress"));
            tripValues.put("startstopduration", tripJson.getString("startstopduration"));
            tripValues.put("location_tracking", "yes");
            // An existing current-trip row is updated and keeps its unit columns; a new one gets
            // the current unit labels.
            if (databaseHelper.currentTripExists(tripId)) {
                tripValues.put("trip_id", tripId);
                databaseHelper.updateCurrentTrip(tripValues);
            } else {
                tripValues.put("trip_id", tripId);
                tripValues.put("field_unit_distance", getDistanceUnitPref());
                tripValues.put("field_unit_fuel", getFuelUnitPref());
                databaseHelper.insertCurrentTrip(tripValues);

            }
            // handleCurrentTripPayload ignores data frames while this preference is empty, so they
            // are only applied from this point on.
            AppController.saveGreenDriveString("prefCurrentTripID", tripId);
            // The gear values are added after the current-trip write, so they only reach
            // saveGearUtilization.
            tripValues.put("neutral_gear_distance", AppController.getGreenDriveInt("neutral_gear_distance"));
            tripValues.put("neutral_gear_utilization", AppController.getGreenDriveInt("neutral_gear_utilization"));
            tripValues.put("first_gear_distance", AppController.getGreenDriveInt("first_gear_distance"));
            tripValues.put("first_gear_utilization", AppController.getGreenDriveInt("first_gear_utilization"));
            tripValues.put("second_gear_distance", AppController.getGreenDriveInt("second_gear_distance"));
            tripValues.put("second_gear_utilization", AppController.getGreenDriveInt("second_gear_utilization"));
            tripValues.put("third_gear_distance", AppController.getGreenDriveInt("third_gear_distance"));
            tripValues.put("third_gear_utilization", AppController.getGreenDriveInt("third_gear_utilization"));
            tripValues.put("fourth_gear_distance", AppController.getGreenDriveInt("fourth_gear_distance"));
            tripValues.put("fourth_gear_utilization", AppController.getGreenDriveInt("fourth_gear_utilization"));
            tripValues.put("fifth_gear_distance", AppController.getGreenDriveInt("fifth_gear_distance"));
            tripValues.put("fifth_gear_utilization", AppController.getGreenDriveInt("fifth_gear_utilization"));
            tripValues.put("sixth_gear_distance", AppController.getGreenDriveInt("sixth_gear_distance"));
            tripValues.put("sixth_gear_utilization", AppController.getGreenDriveInt("sixth_gear_utilization"));
            tripValues.put("reverse_gear_distance", AppController.getGreenDriveInt("reverse_gear_distance"));
            tripValues.put("reverse_gear_utilization", AppController.getGreenDriveInt("reverse_gear_utilization"));

            // If the current-trip row now exists, saveGearUtilization also upserts it through the
            // trip-table methods, marks it as the current trip and writes its gear row.
            if (databaseHelper.currentTripExists(tripId)) {
                tripValues.put("field_unit_distance", getDistanceUnitPref());
                tripValues.put("field_unit_fuel", getFuelUnitPref());
                saveGearUtilization(tripId,
                        tripValues);
            }
            // The summary's source_location is currentLocation, which is "0.0" here; coordinates
            // stay 0.0 and location_tracking "no" unless location tracking is on.
            // handleSocialSharePayload needs this summary to go on, and handleCurrentTripPayload
            // needs it to refresh share messages.
            tripSummaryJson = new JSONObject();
            tripSummaryJson.put("trip_id", tripId);
            tripSummaryJson.put("start_time", startTime);
            tripSummaryJson.put("start_date", tripJson.getString("start_date"));
            tripSummaryJson.put("source_location", currentLocation);
            tripSummaryJson.put("source_latitude", 0.0);
            tripSummaryJson.put("source_longitude", 0.0);
            tripSummaryJson.put("location_tracking", "no");
            if (AppController.getGreenDriveBoolean("prefLocationTracking")) {
                tripSummaryJson.put("source_latitude", AppController.getGreenDriveDouble("prefLastKnownLatitude"));
                tripSummaryJson.put("source_longitude", AppController.getGreenDriveDouble("prefLastKnownLongitude"));
                tripSummaryJson.put("location_tracking", "yes");
            }
            AppController.saveGreenDriveString("prefJson", tripSummaryJson.toString());
        } catch (JSONException ex) {
            ALog.d("GreenDriveReceiver", ex.getMessage(), ex);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure and sends the raw frame text; the stored first header
        // frame is then reset to an empty string.
        sendBroadcastMessage(currentTripIntent, message);
        AppController.saveGreenDriveString("prefHeaderFrameOneJson", "");
    }

    /**
     * Only when "prefServerUpdate" is on and the network is available: clears the sender's
     * payloads, sets its VIN from "vinvalues", creates trip payloads, then retries pending ones.
     * Each step checks the network again, so a connection lost in between skips the later step.
     */
    public final void syncServerData() {
        if (AppController.getGreenDriveBoolean("prefServerUpdate") && AppUtils.isNetworkAvailable(context)) {
            if (AppUtils.isNetworkAvailable(context)) {
                payloadSender.resetPayloads();
                payloadSender.vin = AppController.getGreenDriveString("vinvalues");
                payloadSender.createTripPayloads();
            }
            if (AppUtils.isNetworkAvailable(context)) {
                payloadSender.retryPayloads();
            }
        }
    }

    /**
     * Replaces both static ack objects with the offline ack: functionID "0x0A", length "0x01" and
     * identifier "1001". handleSocialSharePayload calls it just before its offline broadcast, so
     * the ack it built earlier is discarded.
     */
    public final void buildAckPayload() {
        ackPayload = new JSONObject();
        dataPayload = new JSONObject();
        try {
            ackPayload.put("message_number", "0x00");
            ackPayload.put("type", "0x11");
            ackPayload.put("featureID", "0x06");
            ackPayload.put("functionID", "0x0A");
            ackPayload.put("length", "0x01");
            dataPayload.put("payload_identifier", "1001");
            ackPayload.put("data", dataPayload);
        } catch (JSONException e) {
            Log.e("GreenDriveReceiver", e.getMessage(), e);
        }
    }
}
