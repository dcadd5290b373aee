/*
 * Callbacks from a driver-list row to its screen: edit and select pass the row's GeofenceModel,
 * while assign and delete pass only its temporalCreationDate.
 */
package com.vehicle.connect.app.feature.listener;

import com.torvirel.bluesense.s201.connect.model.GeofenceModel;

/**
 * What a row of the driver list asks for; position indexes the list the adapter shows.
 */
public interface DriverItemListener {
    void onEdit(int position, GeofenceModel item);

    void onAssign(int position, long temporalCreationDate);

    void onDelete(int position, long temporalCreationDate);

    void onSelect(int position, GeofenceModel item);
}
