/*
 * Holds one alert entry as a name, a time kept as text and an on/off flag, read and written only
 * through its accessors; @Keep stops code shrinking from removing or renaming the class or its
 * members.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

@Keep
public class AlertSettings {

    /**
     * alert_time is plain text; nothing here parses it or checks its format, and both Strings stay
     * null until set.
     */
    private String alert_name,alert_time;
    private boolean alert_toggle;

    public String getAlert_name() {
        return alert_name;
    }

    public String getAlert_time() {
        return alert_time;
    }

    public boolean isAlert_toggle() {
        return alert_toggle;
    }

    public void setAlert_name(String alert_name) {
        this.alert_name = alert_name;
    }

    public void setAlert_time(String alert_time) {
        this.alert_time = alert_time;
    }

    public void setAlert_toggle(boolean alert_toggle) {
        this.alert_toggle = alert_toggle;
    }
}
