/*
 * Persists the dob field's text after each change.
 */
package com.torvirel.bluesense.s201.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * The date of birth field is not focusable, so its focus-loss save never runs: whatever the date
 * picker (or a clear) writes into it is saved under "dob" here.
 */
public class DobTextWatcher implements TextWatcher {
    public final PersonalInfo activity;

    public DobTextWatcher(PersonalInfo activity) {
        this.activity = activity;
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, so clearing the field stores an empty string. Surrounding spaces
        // are trimmed before saving.
        AppUtils.savePreference("dob", s.toString().trim());
    }
}
