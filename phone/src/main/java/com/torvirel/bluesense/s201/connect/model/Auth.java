/*
 * Carries a three-part reply of success, message and apikey, all as Strings. Because success is
 * text, callers compare its value rather than test a boolean, and any field stays null until set.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

@Keep
public class Auth {

    private String success, message, apikey;

    public String getApikey() {
        return apikey;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
