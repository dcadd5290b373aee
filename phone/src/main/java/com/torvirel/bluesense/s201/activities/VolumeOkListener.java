/*
 * Saves the volume limit only when OK is pressed.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * OK button of the volume limit dialog: stores the slider's value under "progress", which the
 * dialog shows the next time it opens, and closes the dialog.
 */
public class VolumeOkListener implements View.OnClickListener {
    public final Settings settings;
    public final SeekBar seekBar;
    public final Dialog dialog;

    public VolumeOkListener(Settings settings, SeekBar seekBar, Dialog dialog) {
        this.settings = settings;
        this.seekBar = seekBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The progress is stored as a string; for example, 7 becomes "7". Closing the dialog by
        // any other means keeps the old stored value even though the label moved.
        AppUtils.savePreference("progress", String.valueOf(seekBar.getProgress()));
        dialog.dismiss();
    }
}
