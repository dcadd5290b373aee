/*
 * Stores the fuel tank field as the user edits it.
 */
package com.torvirel.bluesense.s201.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * Saves the fuel tank size under "ftank" (the key the screen loads it from) as it is typed.
 */
public class TankSizeWatcher implements TextWatcher {
    public final PersonalInfo activity;

    public TankSizeWatcher(PersonalInfo activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs at each keystroke, so typing 45 saves "4" and then "45". The text is trimmed but
        // not parsed, so any input is stored as typed.
        AppUtils.savePreference("ftank", s.toString().trim());
    }
}
