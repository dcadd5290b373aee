/*
 * Keeps one Room database per process, built on first request under a class lock; callers reach
 * the geofence DAO through it.
 */
package com.torvirel.bluesense.s201.connect.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class MyDatabase extends RoomDatabase {

    // For Singleton instantiation
    public static MyDatabase instance;

    public abstract DatabaseDao getGeofenceDao();

    public static MyDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyDatabase.class) {
                if (instance == null) {
                    // Built from the application context so the stored instance does not hold on
                    // to an activity or service that asked for it.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            MyDatabase.class, "mahindra_db300")
                            .build();
                }
            }
        }
        return instance;
    }
}
