/*
 * Holds one alert row as the DAO writes and reads it; insertAlert stores an id of 0 as NULL so the
 * row gets a new key, and getAlert fills all four fields.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

/**
 * A row of the alert table: an alert of one type that was received, kept to space out repeats.
 * time is "yyyy MMM dd hh:mm a".
 */
@Keep
public class AlertModel {

    /**
     * id is an int, so the DAO reads it with getInt; it stays 0 on a model not yet read back.
     */
    private int id;
    private String type, message, time;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
