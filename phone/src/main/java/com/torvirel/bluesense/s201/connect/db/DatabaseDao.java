/*
 * Declares the local-database operations the connect code uses. Fences are stored, fetched and
 * deleted by geo_id, notifications and alerts are stored and fetched by fence id or type, and the
 * slave table is filled one row at a time or emptied.
 */
package com.torvirel.bluesense.s201.connect.db;

import com.torvirel.bluesense.s201.connect.model.AlertModel;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.NotifyModel;
import com.torvirel.bluesense.s201.connect.model.SlaveModel;

/**
 * Room access to MyDatabase's four tables: tbgeofence (GeofenceModel), notifygeofence
 * (NotifyModel), alert (AlertModel) and slave (SlaveModel).
 */
public interface DatabaseDao {

    /**
     * Varargs, so one call can store a single fence or a whole batch.
     */
    void insertAll(GeofenceModel... geofences);

    /**
     * The stored fence with this geo_id, or null.
     */
    GeofenceModel getGeofence(String geoId);

    /**
     * Removes the stored fence rows whose geo_id equals geoId.
     */
    void deleteByGeoId(String geoId);

    void insertNotify(NotifyModel notify);

    /**
     * The latest notification row of the fence gid, or null.
     */
    NotifyModel getNotifyModel(String gid);

    void insertAlert(AlertModel alert);

    /**
     * The latest stored alert of this type, or null.
     */
    AlertModel getAlert(String type);

    /**
     * Adds one row to the slave table; deleteAll empties it again.
     */
    void insert(SlaveModel slave);

    /**
     * Empties the slave table.
     */
    void deleteAll();
}
