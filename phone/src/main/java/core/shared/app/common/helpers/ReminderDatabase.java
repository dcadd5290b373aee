/*
 * Wraps a SQLiteOpenHelper for the database "DATABASEREMINDER", version 1, with a REMINDER table
 * whose columns besides _id are all TEXT. Ids and states are therefore passed and compared as
 * strings. openReadable or openWritable must be called before any query, delete or update, since
 * these use the database field that those calls set.
 */
package core.shared.app.common.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders: one REMINDER row per reminder, its date and time as entered (month 1-based), the
 * "remind" label of the spinner and state "1" while it is active. helper is the open helper and
 * database the handle of the last open call; callers close through helper.
 */
public class ReminderDatabase {
    // Indexed by the stored 1-based month, so index 0 is unused.
    public static final String[] MONTH_NAMES = {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};

    public final Context context;
    public SQLiteOpenHelper helper;
    public SQLiteDatabase database;

    public ReminderDatabase(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "DATABASEREMINDER", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE REMINDER (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, day TEXT,"
                        + " month TEXT, year TEXT, hour TEXT, mins TEXT, remind TEXT, state TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops the table and recreates it, so every stored reminder is lost on
                // a version change.
                db.execSQL("DROP TABLE IF EXISTS REMINDER");
                onCreate(db);
            }
        };
    }

    public ReminderDatabase openReadable() {
        // Returns this for chaining, e.g. new ReminderDatabase(context).openReadable().query().
        database = helper.getReadableDatabase();
        return this;
    }

    public ReminderDatabase openWritable() {
        database = helper.getWritableDatabase();
        return this;
    }

    /** Every reminder, oldest first. */
    public Cursor query() {
        // The caller owns the returned cursor and must close it.
        return database.query("REMINDER", null, null, null, null, null, "_id");
    }

    public Cursor getReminder(String id) {
        // Gives zero rows when no reminder has that id.
        return database.query("REMINDER", null, "_id=?", new String[]{id}, null, null, null);
    }

    public boolean nameExists(String name) {
        // Only _id is selected, since only the count matters. The name must match exactly.
        Cursor cursor = database.query("REMINDER", new String[]{"_id"}, "name=?", new String[]{name}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void deleteReminder(String id) {
        // An unknown id deletes nothing and raises no error.
        database.delete("REMINDER", "_id=?", new String[]{id});
    }

    /** Switches a reminder on ("1") or off ("0"); the alarm of a switched-off reminder shows nothing. */
    public void setState(String id, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        database.update("REMINDER", values, "_id=?", new String[]{id});
    }
}
