/*
 * Commits the unit dialog's choices to preferences and to the head unit, then refreshes the screen
 * and closes the dialog.
 */
package com.torvirel.bluesense.s201.activities;

import android.view.View;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * OK button of the unit dialog. The chosen positions are stored under the keys the dialog and the
 * screens read back, and each is sent to the head unit as a unit frame: on the audio variant the
 * one unit setting, otherwise distance, economy, pressure and temperature as settings 1 to 4.
 */
public class UnitOkListener implements View.OnClickListener {
    public final Settings settings;

    public UnitOkListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        Settings s = settings;
        // The variant is read from the stored configuration at the moment of the tap.
        if (AppState.isBaseVariant()) {
            // Positions are stored as strings, so index 1 is saved as "1".
            AppUtils.savePreference("unitcheck", String.valueOf(s.unitIndex));
            Settings.sendPacket(s, s.firstState, s.unitIndex);
        } else {
            AppUtils.savePreference("PREF_DISTANCE_CHECK", String.valueOf(s.distanceIndex));
            AppUtils.savePreference("PREF_ECONOMY_CHECK", String.valueOf(s.economyIndex));
            AppUtils.savePreference("PREF_PRESSURE_CHECK", String.valueOf(s.pressureIndex));
            AppUtils.savePreference("PREF_TEMPERATURE_CHECK", String.valueOf(s.temperatureIndex));
            // Each frame pairs a state field with its index. The four calls keep the fixed order
            // of distance, economy, pressure and temperature.
            Settings.sendPacket(s, s.firstState, s.distanceIndex);
            Settings.sendPacket(s, s.secondState, s.economyIndex);
            Settings.sendPacket(s, s.thirdState, s.pressureIndex);
            Settings.sendPacket(s, s.fourthState, s.temperatureIndex);
        }
        // The refresh runs after the saves and sends, so the screen reflects the new choices
        // before the dialog closes.
        s.refreshSettingsUi();
        s.unitDialog.dismiss();
    }
}
