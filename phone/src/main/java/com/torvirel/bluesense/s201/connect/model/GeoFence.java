/*
 * Carries the reply's fence list together with its success flag and message, all read through
 * getters; an entry can change only its name, radius and transition.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The getallgeofence reply: the master's geofences. Serializable, as is geofences, because a
 * single fence is handed to MainActivity as an intent extra.
 */
@Keep
public class GeoFence implements Serializable {

    public ArrayList<geofences> geofences;
    private String success, message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * One fence as the server keeps it; time_fence is the GeofenceSettings JSON of a time fence
     * (transition 3), isEnabled is "1" or "0".
     */
    public class geofences implements Serializable {
        /**
         * The entry class is non-static, so each entry holds a reference to its enclosing
         * GeoFence. Serializing one fence therefore also writes the whole reply with its list,
         * which is why GeoFence itself must stay Serializable.
         */
        private String name, geo_id, isEnabled, time_fence;
        private double lat, lng;
        private int radius, transition;

        public String getGeo_id() {
            return geo_id;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getName() {
            return name;
        }

        public int getRadius() {
            return radius;
        }

        public String getTime_fence() {
            return time_fence;
        }

        public int getTransition() {
            return transition;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public void setTransition(int transition) {
            this.transition = transition;
        }
    }
}
