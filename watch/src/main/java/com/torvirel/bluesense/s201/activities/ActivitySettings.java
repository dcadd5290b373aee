/*
 * Settings screen with one toggle for vibration, stored through SharedPreferenceManager.instance
 * under the key "is_vibration_enabled". onCreate reads the stored flag to set the toggle, and each
 * click writes the toggle's new state back under the same key.
 */
package com.torvirel.bluesense.s201.activities;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ToggleButton;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.utils.SharedPreferenceManager;

public class ActivitySettings extends WearableActivity implements View.OnClickListener {
    private ToggleButton vibratorOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        vibratorOption = findViewById(R.id.switch_vibration);
        vibratorOption.setOnClickListener(this);
        // This key must match the one written in onClick, or the toggle would not reflect the
        // saved choice.
        boolean isVibrate = SharedPreferenceManager.instance.getBooleanFromPreference("is_vibration_enabled");
        if (isVibrate) {
            vibratorOption.setChecked(true);
        } else {
            vibratorOption.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_vibration:
                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked here is already the new value, and setChecked sets that same value
                // again.
                if (vibratorOption.isChecked()) {
                    vibratorOption.setChecked(true);
                    SharedPreferenceManager.instance.storeBooleanInPreference("is_vibration_enabled", true);
                } else {
                    vibratorOption.setChecked(false);
                    SharedPreferenceManager.instance.storeBooleanInPreference("is_vibration_enabled", false);
                }
                break;
        }
    }
}
