/*
 * Takes a one-time snapshot of the last known position, preferring the GPS provider and falling
 * back to the network provider. It never requests updates, so the values do not change after
 * construction.
 */
package com.torvirel.bluesense.s201.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known position, read once when created. canGetLocation tells whether GPS or
 * network location is switched on; without a fix, latitude and longitude read 0.
 */
public class GpsTracker {
    public boolean canGetLocation;
    public Location location;

    public GpsTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the providers' switches are checked here. A switched-on provider can still have no
        // stored position, which leaves location null.
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (canGetLocation) {
            try {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                // No location permission granted yet: no fix.
            }
        }
    }

    public double getLatitude() {
        // Zero means no stored position, so canGetLocation alone does not show that a position
        // exists.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
