/*
 * Maps the reply to a public list of message and time pairs plus the success flag and message;
 * entries are read only through getters.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * The getallalerts reply: the notifications of one alert type, oldest first.
 */
@Keep
public class Notification {

    /**
     * This list is public and read directly, holding the entries in the order the reply lists
     * them.
     */
    public ArrayList<alerts> alerts;
    private String success, message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public class alerts {
        private String message, time;

        public String getMessage() {
            return message;
        }

        public String getTime() {
            return time;
        }
    }
}
