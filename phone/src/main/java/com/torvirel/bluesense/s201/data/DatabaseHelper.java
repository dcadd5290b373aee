/*
 * Opens greendrive.db through SQLiteOpenHelper as a process-wide singleton and offers helpers over
 * its ten tables. Rows move in and out as ContentValues: writers pass a filled set to insert or
 * update, and readers get arrays built by the private rows helper, which copies every cursor it
 * opens and closes it. The four trip tables are created from one shared column string, and a
 * version change drops every table and creates them again.
 */
package com.torvirel.bluesense.s201.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;
import java.util.List;

/**
 * The eco-drive trip database. Finished and ongoing trips (current_trip "no"/"yes") are in
 * TRIPS, each history frame is also kept in history_alone_payload, the trip being started is in
 * CURRENT_TRIP and every live data frame of it in LIVE_TRIPS. The green-drive screens open once
 * both trips and history rows exist.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "greendrive.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TRIPS = "trip_payload", HISTORY = "history_alone_payload",
            CURRENT_TRIP = "current_trip_payload", LIVE_TRIPS = "live_trip_payload";

    /** The columns of the four trip tables; the tables share them, so one row set fits them all. */
    public static final String TRIP_COLUMNS = "trip_id, start_time, start_date, end_date, end_time, distance_covered,"
            + " trip_score, trip_duration, currentlocationcoordinates, destination_coordinates, fuel_economy,"
            + " avg_speed, max_speed, aggressive_acceleration, aggressive_braking, unwanted_idling,"
            + " idling_duration, clutch_override, gear_rpm_mismatch, overspeeding, server_sync,"
            + " location_tracking, vin, current_trip, source_location, destination_location, clutchpress,"
            + " brakepress, startstopduration, location_tracking_info, field_unit_distance, field_unit_fuel,"
            + " driver_name, tyre_pressure_front_left, tyre_temperature_front_left,"
            + " tyre_pressure_front_right, tyre_temperature_front_right, tyre_pressure_rear_left,"
            + " tyre_temperature_rear_left, tyre_pressure_rear_right, tyre_temperature_rear_right,"
            + " tyre_pressure_spare, tyre_temperature_spare, bluesense_avg_fuel_economy, distance_to_empty,"
            + " auto_wiper, auto_lamp, park_lamp_status, out_temp, source_information, ac_status,"
            + " econ_status, blower_speed, set_temp, air_circulation, auto_status, vent_mode, rear_ac_status,"
            + " acceleration_violation, braking_violation, clutch_override_violation, idling_violation,"
            + " gear_selection_violation, speed_violation, ";
    /**
     * TRIP_COLUMNS ends with a comma and a space so this list can be appended to it directly. The
     * columns are declared without types, which SQLite accepts, so each value keeps the type it
     * was inserted with.
     */
    public static final String GEAR_COLUMNS = "neutral_gear_distance, first_gear_distance,"
            + " second_gear_distance, third_gear_distance, fourth_gear_distance, fifth_gear_distance,"
            + " sixth_gear_distance, reverse_gear_distance, neutral_gear_utilization,"
            + " first_gear_utilization, second_gear_utilization, third_gear_utilization,"
            + " fourth_gear_utilization, fifth_gear_utilization, sixth_gear_utilization,"
            + " reverse_gear_utilization";

    /**
     * onUpgrade and clearAll both walk this list, so a new table must be added here as well, or it
     * will survive an upgrade's drop and every clearAll.
     */
    public static final String[] TABLES = {TRIPS, HISTORY, CURRENT_TRIP, LIVE_TRIPS, "gear_utilization_table",
            "vehicle_params", "vin_payload", "driver_name", "summary_payload", "header_payload"};

    /**
     * Created lazily in getInstance; the public constructor still allows other helpers on the same
     * file.
     */
    private static DatabaseHelper instance;
    /** The last cursor a caller opened on this helper; the caller closes it before replacing it. */
    public Cursor cursor;
    /** Scratch row a caller fills before an insert. */
    public ContentValues contentValues;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(AppController.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Opens the column list with the _id key; each CREATE below appends its own columns and
        // the closing parenthesis.
        String id = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        // All four tables use the same column string, so any change to TRIP_COLUMNS or
        // GEAR_COLUMNS changes every one of them at once.
        for (String table : new String[]{TRIPS, HISTORY, CURRENT_TRIP, LIVE_TRIPS}) {
            db.execSQL("CREATE TABLE " + table + " " + id + TRIP_COLUMNS + GEAR_COLUMNS + ")");
        }
        // The gear table reuses GEAR_COLUMNS with a trip_id column that ties each row to a trip.
        db.execSQL("CREATE TABLE gear_utilization_table " + id + "trip_id, " + GEAR_COLUMNS + ")");
        db.execSQL("CREATE TABLE vehicle_params " + id + "acc_pedal, vehicle_speed, current_gear_mt, eng_temp,"
                + " inj_qty, avg_kmpl, odomtr_reading, odo_distance_abs, batt_volt)");
        db.execSQL("CREATE TABLE vin_payload " + id + "vin)");
        db.execSQL("CREATE TABLE driver_name " + id + "driver_name)");
        db.execSQL("CREATE TABLE summary_payload " + id + "payload)");
        db.execSQL("CREATE TABLE header_payload " + id + "payload)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored trips: every listed table is dropped and recreated empty,
        // and no rows are migrated.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // ---- counts ----

    public int getTripCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TRIPS);
    }

    public int getHistoryCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), HISTORY);
    }

    public int getDriverNameCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "driver_name");
    }

    /** Total distance of the stored trips; rows without a number count as 0. */
    public float getDistance() {
        // TOTAL yields 0.0 on an empty table, where SUM would yield NULL, so the single result row
        // always holds a number.
        Cursor sum = getReadableDatabase().rawQuery("SELECT TOTAL(distance_covered) FROM " + TRIPS, null);
        try {
            return sum.moveToFirst() ? sum.getFloat(0) : 0f;
        } finally {
            sum.close();
        }
    }

    // ---- trips ----

    public boolean tripExists(String tripId) {
        return exists(TRIPS, "trip_id", tripId);
    }

    public boolean currentTripExists(String tripId) {
        return exists(CURRENT_TRIP, "trip_id", tripId);
    }

    public boolean vinExists(String vin) {
        return exists("vin_payload", "vin", vin);
    }

    private boolean exists(String table, String column, String value) {
        // The column name is concatenated into the selection while the value is bound. The value
        // must not be null, because Android rejects null bind arguments.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, column + "=?", new String[]{value}) > 0;
    }

    public void insertTrip(ContentValues values) {
        getWritableDatabase().insert(TRIPS, null, values);
    }

    /** Updates the trip row whose trip_id the values carry. */
    public void updateTrip(ContentValues values) {
        // values must carry trip_id, since its string form selects the row and a missing key
        // leaves a null bind argument. If no row has that trip_id, nothing is updated and nothing
        // is thrown.
        getWritableDatabase().update(TRIPS, values, "trip_id=?", new String[]{values.getAsString("trip_id")});
    }

    public void insertCurrentTrip(ContentValues values) {
        getWritableDatabase().insert(CURRENT_TRIP, null, values);
    }

    public void updateCurrentTrip(ContentValues values) {
        getWritableDatabase().update(CURRENT_TRIP, values, "trip_id=?", new String[]{values.getAsString("trip_id")});
    }

    /**
     * Removes every current-trip row with this trip_id; an unknown id deletes nothing.
     */
    public void clearCurrentTrip(String tripId) {
        getWritableDatabase().delete(CURRENT_TRIP, "trip_id=?", new String[]{tripId});
    }

    public void insertLiveTrip(ContentValues values) {
        getWritableDatabase().insert(LIVE_TRIPS, null, values);
    }

    /** All trips, newest first. */
    public ContentValues[] getTrips() {
        return rows("SELECT * FROM " + TRIPS + " ORDER BY _id DESC", null);
    }

    /** The trip being started, if any, followed by all trips. */
    public ContentValues[] getTripsWithCurrent() {
        List<ContentValues> all = new ArrayList<>();
        // Current-trip rows come first, newest first, followed by the rows of getTrips, so a trip
        // present in both tables appears twice.
        for (ContentValues row : rows("SELECT * FROM " + CURRENT_TRIP + " ORDER BY _id DESC", null)) {
            all.add(row);
        }
        for (ContentValues row : getTrips()) {
            all.add(row);
        }
        return all.toArray(new ContentValues[0]);
    }

    /** The gear row of a trip, empty when there is none. */
    public ContentValues getGearUtilization(String tripId) {
        ContentValues[] gear = rows("SELECT * FROM gear_utilization_table WHERE trip_id=?", new String[]{tripId});
        // If several gear rows share the trip_id, only the first returned is used. Callers get an
        // empty set rather than null, and getAsString on it returns null for every key.
        return gear.length > 0 ? gear[0] : new ContentValues();
    }

    public ContentValues[] getVehicleParams() {
        return rows("SELECT * FROM vehicle_params ORDER BY _id", null);
    }

    public String[] getVinNumbers() {
        ContentValues[] vins = rows("SELECT vin FROM vin_payload ORDER BY _id", null);
        String[] result = new String[vins.length];
        for (int i = 0; i < vins.length; i++) {
            result[i] = vins[i].getAsString("vin");
        }
        return result;
    }

    /** Empties every table, e.g. when another vehicle is connected. */
    public void clearAll() {
        // This deletes rows but keeps the tables; DELETE does not reset AUTOINCREMENT counters, so
        // new _id values continue after the highest one ever used.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    private ContentValues[] rows(String sql, String[] args) {
        Cursor result = getReadableDatabase().rawQuery(sql, args);
        try {
            // The array is sized from getCount before iterating, and moveToNext starts before the
            // first row, so i runs from 0 to count minus 1. cursorRowToContentValues copies each
            // column under its name, so callers read values back with keys such as trip_id.
            ContentValues[] rows = new ContentValues[result.getCount()];
            for (int i = 0; result.moveToNext(); i++) {
                rows[i] = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(result, rows[i]);
            }
            return rows;
        } finally {
            // Because the cursor is closed here, the returned array holds copies and no cursor
            // outlives the call.
            result.close();
        }
    }
}
