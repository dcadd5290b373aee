/*
 * Maps the reply to a public list of per-type entries, each with a type, name, latest message and
 * time, alongside the reply's success flag and message; entries are read only through getters.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * The getalertlist reply: one entry per alert type with its latest message. type is the value
 * NotificationActivity takes as its "addfence" extra.
 */
@Keep
public class NotificationAlerts {

    public ArrayList<alerts> alerts;
    private String success, message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public class alerts {
        private String type, name, message, time;

        public String getMessage() {
            return message;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }
    }
}
