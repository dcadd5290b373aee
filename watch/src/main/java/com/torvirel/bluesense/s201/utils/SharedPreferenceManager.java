package com.torvirel.bluesense.s201.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;

/**
 * SharedPreferenceManager manages the data with shared preferences.This is a singleton class.
 */

public class SharedPreferenceManager {
    /*In this class, we're using the Singleton pattern where in all activites we will be instatiating
    the same object and thus ensuring that the storage is done at a single place. Global shared
    preference classs to timstore key value parirs in shared preferences*/
    public static final SharedPreferenceManager instance = new SharedPreferenceManager();
    public static final String CD_DATA = "cd_data";
    public static final String TUNER_DATA = "tuner_data";
    public static final String AUX_DATA = "aux_data";
    public static final String USB_DATA = "usb_data";
    public static final String IPOD_DATA = "ipod_data";
    public static final String BT_AUDIO_DATA = "bt_audio";
    public static final String SECOND_PLAY_VOLUME_STATUS_MEDIA = "second_play_volume_status_media";
    public static final String FIRST_MEDIA_STATUS = "firststatusmedia";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    //Private constructor
    private SharedPreferenceManager() {
        // Runs when the class is first loaded, so WearApplication must already be set up by then.
        // The file name comes from the app-name string, so changing that string points at a new
        // file and leaves stored values behind.
        mPreferences = WearApplication.getWearApplication().getSharedPreferences(WearApplication.getWearApplication().getString(R.string.title_app_name), Context.MODE_PRIVATE);
        // One editor serves every write; each store commits at once, so no edit stays pending
        // between calls.
        mEditor = mPreferences.edit();
        //flushing the editor object to ensure new editing session
        mEditor.apply();
    }

    /**
     * Generic interface to get values from shared preferences.
     *
     * @param key : Key value to be retrieved
     * @return Value of type boolean
     */
    public boolean getBooleanFromPreference(String key) {
        // A key never stored reads as false.
        return mPreferences.getBoolean(key, false);
    }

    /**
     * Generic interface to set values to shared preferences.
     *
     * @param key           : Key value under which data to be stored
     * @param booleanValue: boolean value to be stored
     */
    public void storeBooleanInPreference(String key, boolean booleanValue) {
        //Put boolean values to shared preferences
        mEditor.putBoolean(key, booleanValue);
        // commit writes synchronously, blocking the caller until the value is saved.
        mEditor.commit();

    }

    /**
     * Generic interface to get values from shared preferences.
     *
     * @param key : Key value to be retrieved
     * @return Value of type string
     */
    public String getStringFromPreference(String key) {

        // A key never stored returns an empty string rather than null.
        return mPreferences.getString(key, "");
    }

    /**
     * Generic interface to set values to shared preferences.
     *
     * @param key         : Key value under which data to be stored
     * @param stringValue: String value to be stored
     */
    public void storeStringInPreference(String key, String stringValue) {
        mEditor.putString(key, stringValue);
        mEditor.commit();

    }

    public void clearAllPreference() {
        // Removes every key in this file, including the connection and vibration flags read by
        // Utils.
        mEditor.clear();
        mEditor.commit();
    }
}
