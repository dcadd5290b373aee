/*
 * Keeps a label in step with the volume slider.
 */
package com.torvirel.bluesense.s201.activities;

import android.widget.SeekBar;
import android.widget.TextView;


/**
 * Volume limit slider: shows the value as it moves.
 */
public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final Settings settings;
    public final TextView valueText;

    public VolumeSeekListener(Settings settings, TextView valueText) {
        this.settings = settings;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a value set from code when the dialog opens is shown too.
        valueText.setText(String.valueOf(progress));
    }

    /**
     * Nothing needs to happen when a drag starts or stops.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
