/*
 * Opens the fuel log's SQLite database on demand: open() builds the inner OpenHelper for
 * DATABASENEWDFL at version 2 and keeps the writable handle in db, so db stays null until open()
 * has run. OpenHelper creates table DFL on first open, and on an upgrade drops and recreates it,
 * so every stored fill is lost.
 */
package lib.connect.app.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The digital fuel log's database DATABASENEWDFL (version 2), table DFL: one row per fuel fill,
 * every value stored as text ("-" for a value left out, partialFill "TRUE" or "FALSE", the date as
 * yyyy-MM-dd). The log screen reads the file by its path, so open() must have created it first.
 */
public class DatabaseHelper {
    public final Context context;
    public OpenHelper openHelper;
    public SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    public DatabaseHelper open() {
        openHelper = new OpenHelper(context, "DATABASENEWDFL", null, 2);
        // This first getWritableDatabase() call for the name is what makes SQLite run onCreate or
        // onUpgrade, before the handle is returned.
        db = openHelper.getWritableDatabase();
        return this;
    }

    public class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE DFL (_id INTEGER PRIMARY KEY AUTOINCREMENT, filledliters TEXT, fuelprice TEXT,"
                    + " fuelfilleddate TEXT, odometerreading TEXT, nooflitersbeforefillng TEXT, partialFill TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // No rows are carried over from the old table, so raising the version number empties
            // the log.
            database.execSQL("DROP TABLE IF EXISTS DFL");
            onCreate(database);
        }
    }
}
