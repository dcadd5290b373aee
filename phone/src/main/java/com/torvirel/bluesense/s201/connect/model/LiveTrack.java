/*
 * Holds the reply's settings and position as public nested objects next to success and message;
 * callers reach the position through details and must test it for null first.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

/**
 * The getlivetrack reply: the vehicle's last reported position and the live-track permissions.
 * details is null while the vehicle has reported nothing.
 */
@Keep
public class LiveTrack {

    /**
     * These fields have the same names as their nested types, which Java allows because fields and
     * types live in separate namespaces; geo_settings here is the field.
     */
    public geo_settings geo_settings;
    public details details;
    private String success, message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * livetrack is the JSON array of Track entries saying which user may follow the vehicle.
     */
    public class geo_settings {
        public String livetrack;
    }

    /**
     * driverStatusTime is the server's UTC time of the position, "yyyy-MM-dd HH:mm:ss".
     */
    public class details {
        /**
         * The coordinates are doubles but speed is kept as text, so any arithmetic on it must
         * parse it first.
         */
        private double latitude, longitude;
        private String speed, driverStatusTime;

        public String getDriverStatusTime() {
            return driverStatusTime;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getSpeed() {
            return speed;
        }
    }
}
