/*
 * Holds one slave row for the DAO. insert writes name, mobile and sid and stores an id of 0 as
 * NULL; deleteAll is the DAO's only way to remove rows and clears the whole table at once.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

/**
 * A row of the slave table: a driver cached for the offline list; sid is the driver's server id.
 */
@Keep
public class SlaveModel {

    private int id;
    private String name, mobile, sid;

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
