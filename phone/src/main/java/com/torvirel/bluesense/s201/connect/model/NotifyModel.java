/*
 * Holds one notifygeofence row for the DAO. insertNotify writes all four fields and stores an id
 * of 0 as NULL, and getNotifyModel returns the row with the highest id for a gid, so gid is the
 * lookup key.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

/**
 * A row of the notifygeofence table: when the fence gid last raised a notification. time is
 * "dd MMM yyyy hh:mm aa".
 */
@Keep
public class NotifyModel {

    private int id;
    private String gid, name, time;

    public String getGid() {
        return gid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
