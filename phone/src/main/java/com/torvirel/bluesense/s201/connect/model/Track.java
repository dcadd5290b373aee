/*
 * Holds one tracking entry: a name and an on/off flag, plus optional mobile, speed and freq. The
 * four constructors each fill a different subset and leave the rest at Java defaults.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

@Keep
public class Track {

    private String name, mobile;
    private int speed, freq;
    private boolean ischeck;


    public Track() {
    }

    /**
     * Leaves speed and freq at 0 and mobile null, so new Track("a", true) reports getSpeed() as 0,
     * which cannot be told apart from an explicit zero.
     */
    public Track(String name, boolean ischeck) {
        this.name = name;
        this.ischeck = ischeck;
    }

    public Track(String name, boolean ischeck, int freq, int speed) {
        this.name = name;
        this.ischeck = ischeck;
        this.freq = freq;
        this.speed = speed;
    }

    /**
     * Sets mobile but leaves speed and freq at 0.
     */
    public Track(String name, boolean ischeck, String mobile) {
        this.name = name;
        this.ischeck = ischeck;
        this.mobile = mobile;
    }

    public int getFreq() {
        return freq;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
