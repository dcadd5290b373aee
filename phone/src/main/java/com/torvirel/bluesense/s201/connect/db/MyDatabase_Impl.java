package com.torvirel.bluesense.s201.connect.db;

import android.content.Context;

import b.v.d_2;

import app.shared.core.common.feature.db.DatabaseDao;
import app.shared.core.common.feature.db.DatabaseDaoImpl;

import java.util.Objects;

public final class MyDatabase_Impl extends MyDatabase {
    public volatile DatabaseDao _geofenceDao;
    @Override
    public b.x.a.c_2 d(b.v.a_2 configuration) {
        // The hash written into room_master_table below must equal the first hash passed with this
        // callback. Change both together when any table changes.
        final d_2 _openCallback = new d_2(configuration, new d_2.a_2(2) {
            @Override
            public void a(b.x.a.b_2 _db) {
                ((b.x.a.f.a_2)_db).b.execSQL("CREATE TABLE IF NOT EXISTS `tbgeofence` (`name` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `radius` INTEGER NOT NULL, `transition` INTEGER NOT NULL, `type` INTEGER NOT NULL, `geo_id` TEXT, `createDate` TEXT, `isEnabled` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                ((b.x.a.f.a_2)_db).b.execSQL("CREATE TABLE IF NOT EXISTS `notifygeofence` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gid` TEXT, `name` TEXT, `time` TEXT)");
                ((b.x.a.f.a_2)_db).b.execSQL("CREATE TABLE IF NOT EXISTS `alert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `message` TEXT, `time` TEXT)");
                ((b.x.a.f.a_2)_db).b.execSQL("CREATE TABLE IF NOT EXISTS `slave` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `mobile` TEXT, `sid` TEXT)");
                ((b.x.a.f.a_2)_db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((b.x.a.f.a_2)_db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f94698a44a56541c77dce9e4eb5d6bb8\")");
            }
        }, "f94698a44a56541c77dce9e4eb5d6bb8", "e3c16759a1074242b25e9bdae5e001a9");
        Context context = configuration.b;
        String name = configuration.c;
        // Fails early with a clear message instead of later, when the helper is built.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The open helper factory has to be set
        Objects.requireNonNull((b.x.a.f.c_2) configuration.a);
        return new b.x.a.f.b_2(context, name, _openCallback);
    }

    @Override
    public b.v.c_2 c() {
        // These names must match the four tables created in the open callback. Keep the two lists
        // in step.
        return new b.v.c_2(this, "tbgeofence","notifygeofence","alert","slave");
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
