/*
 * Exposes the reply's settings as a public nested object whose fields are all strings, next to the
 * success flag and message, which are read through getters.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

/**
 * The getsettings reply. Each settings value is text: geofence a flag, alert and livetrack JSON
 * arrays of Track entries, null when the vehicle has none saved.
 */
@Keep
public class VehGeofenceSettings {

    public settings settings;
    private String success, message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public class settings {
        public String id, vid, geofence, alert, livetrack;
    }
}
