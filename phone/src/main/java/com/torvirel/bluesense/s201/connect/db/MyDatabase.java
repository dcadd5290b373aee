package com.torvirel.bluesense.s201.connect.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.shared.core.common.feature.db.DatabaseDao;

public abstract class MyDatabase extends RoomDatabase {

    // For Singleton instantiation
    public static MyDatabase instance;

    public abstract DatabaseDao getGeofenceDao();

    /**
     * Creates the single shared instance under the class lock. The application context stops it
     * from holding a shorter-lived context.
     */
    public static MyDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MyDatabase.class) {
                if (instance == null) {
                    instance = new RoomDatabase.a_2<>(context.getApplicationContext(),
                            MyDatabase.class, "mahindra_db300")
                            .a();
                }
            }
        }
        return instance;
    }
}
