/*
 * Groups alert rules for a geofence: eleven on/off flags and three text values. The flags cover a
 * time switch, each weekday, an all-days switch, exit and arrival, and the texts hold start, end
 * and frequency. Each accessor only reads or writes its own field, and no method links the flags.
 * Setting alert_all therefore leaves the seven day flags as they were, and callers decide which
 * one wins. The booleans default to false and the Strings to null.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

@Keep
public class GeofenceSettings {

   /**
    * No consistency check is made: alert_all true with alert_mon false is stored exactly as given.
    */
   private boolean alert_time,alert_sun,alert_mon,alert_tue,alert_wed,alert_thu,alert_fri,alert_sat,alert_all,alert_exit,alert_arrival;

   /**
    * These three are opaque text, and no method parses a time or a frequency, so any format check
    * belongs to the code that fills them.
    */
   private String alert_start, alert_end, alert_freq;

    public String getAlert_end() {
        return alert_end;
    }

    public String getAlert_freq() {
        return alert_freq;
    }

    public String getAlert_start() {
        return alert_start;
    }

    public boolean isAlert_all() {
        return alert_all;
    }

    public boolean isAlert_arrival() {
        return alert_arrival;
    }

    public boolean isAlert_exit() {
        return alert_exit;
    }

    public boolean isAlert_fri() {
        return alert_fri;
    }

    public boolean isAlert_mon() {
        return alert_mon;
    }

    public boolean isAlert_sat() {
        return alert_sat;
    }

    public boolean isAlert_sun() {
        return alert_sun;
    }

    public boolean isAlert_thu() {
        return alert_thu;
    }

    public boolean isAlert_time() {
        return alert_time;
    }

    public boolean isAlert_tue() {
        return alert_tue;
    }

    public boolean isAlert_wed() {
        return alert_wed;
    }

    public void setAlert_all(boolean alert_all) {
        this.alert_all = alert_all;
    }

    public void setAlert_arrival(boolean alert_arrival) {
        this.alert_arrival = alert_arrival;
    }

    public void setAlert_end(String alert_end) {
        this.alert_end = alert_end;
    }

    public void setAlert_exit(boolean alert_exit) {
        this.alert_exit = alert_exit;
    }

    public void setAlert_freq(String alert_freq) {
        this.alert_freq = alert_freq;
    }

    public void setAlert_fri(boolean alert_fri) {
        this.alert_fri = alert_fri;
    }

    public void setAlert_mon(boolean alert_mon) {
        this.alert_mon = alert_mon;
    }

    public void setAlert_sat(boolean alert_sat) {
        this.alert_sat = alert_sat;
    }

    public void setAlert_start(String alert_start) {
        this.alert_start = alert_start;
    }

    public void setAlert_sun(boolean alert_sun) {
        this.alert_sun = alert_sun;
    }

    public void setAlert_thu(boolean alert_thu) {
        this.alert_thu = alert_thu;
    }

    public void setAlert_time(boolean alert_time) {
        this.alert_time = alert_time;
    }

    public void setAlert_tue(boolean alert_tue) {
        this.alert_tue = alert_tue;
    }

    public void setAlert_wed(boolean alert_wed) {
        this.alert_wed = alert_wed;
    }
}
