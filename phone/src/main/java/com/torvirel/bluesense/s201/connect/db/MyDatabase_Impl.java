/*
 * Room's database implementation for MyDatabase. createOpenHelper defines a schema-version-2
 * callback that creates or drops the four app tables and records the identity hash, then hands
 * that callback to the configuration's SQLite helper factory. The invalidation tracker watches the
 * same four tables, clearAllTables empties them, and getGeofenceDao lazily creates one DAO shared
 * by all callers.
 */
package com.torvirel.bluesense.s201.connect.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class MyDatabase_Impl extends MyDatabase {
    /**
     * Stays null until the first getGeofenceDao call, then holds the one DAO that all callers
     * share.
     */
    public volatile DatabaseDao _geofenceDao;
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The hash written into room_master_table below must equal the first hash passed with this
        // callback. Change both together when any table changes.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The id column is declared last but is still the autoincrement primary key. lat,
                // lng, radius, transition and type are NOT NULL, and the text columns may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tbgeofence` (`name` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `radius` INTEGER NOT NULL, `transition` INTEGER NOT NULL, `type` INTEGER NOT NULL, `geo_id` TEXT, `createDate` TEXT, `isEnabled` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notifygeofence` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` TEXT, `name` TEXT, `time` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `message` TEXT, `time` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `slave` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `mobile` TEXT, `sid` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 with INSERT OR REPLACE keeps exactly one hash row, however
                // often this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f94698a44a56541c77dce9e4eb5d6bb8\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the four app tables are dropped. room_master_table stays.
                _db.execSQL("DROP TABLE IF EXISTS `tbgeofence`");
                _db.execSQL("DROP TABLE IF EXISTS `notifygeofence`");
                _db.execSQL("DROP TABLE IF EXISTS `alert`");
                _db.execSQL("DROP TABLE IF EXISTS `slave`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Callbacks added on the database builder run after the tables exist. The null
                // check covers a builder that added none.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored first so that invalidation tracking and the user
                // callbacks that follow can use it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }
        }, "f94698a44a56541c77dce9e4eb5d6bb8", "e3c16759a1074242b25e9bdae5e001a9");
        // The helper is built by the factory from the configuration, under the configuration's
        // file name.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the four tables created in the open callback. Keep the two lists
        // in step.
        return new InvalidationTracker(this, "tbgeofence","notifygeofence","alert","slave");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // If a DELETE throws, endTransaction in the finally block runs without
        // setTransactionSuccessful, so all four deletes roll back. Emptying the tables does not
        // reset the AUTOINCREMENT counters, so new ids continue from the old maximum.
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tbgeofence`");
            _db.execSQL("DELETE FROM `notifygeofence`");
            _db.execSQL("DELETE FROM `alert`");
            _db.execSQL("DELETE FROM `slave`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public DatabaseDao getGeofenceDao() {
        // Lazy creation with double-checked locking. The volatile field makes the unlocked first
        // read see a fully built DAO.
        if (_geofenceDao != null) {
            return _geofenceDao;
        } else {
            synchronized(this) {
                if(_geofenceDao == null) {
                    _geofenceDao = new DatabaseDaoImpl(this);
                }
                return _geofenceDao;
            }
        }
    }
}
