/*
 * Shows a reminder's alarm as a dialog that cannot be cancelled, with the title extra, the default
 * alarm ringtone and, when the selected preference is "0", a repeating vibration. The OK button
 * stops sound and vibration, opens the Reminder screen and finishes. onDestroy stops both as well,
 * for when the activity ends some other way.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;

import com.torvirel.bluesense.s201.R;

public class Alertdialog extends Activity {

    /**
     * Only set when vibration is enabled, so it may stay null; both stop paths check it first.
     */
    public Vibrator v;
    public Ringtone r;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Dialog dialog = new Dialog(Alertdialog.this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        TextView titlestr = (TextView) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog, R.layout.alarampoupup,
                R.id.alertitle);
        titlestr.setText(getIntent().getStringExtra("title"));
        // Not cancelable, so back presses and taps outside leave it open and the OK button is the
        // only way to close it.
        dialog.setCancelable(false);
        titlestr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button dismiss_btn = (Button) dialog.findViewById(R.id.ok);
        dismiss_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // if alarm is still playing then stop alarm sound
                if (r != null && r.isPlaying()) {
                    r.stop();
                }
                if ((v) != null && v.hasVibrator()) {
                    v.cancel();
                }
                dialog.dismiss();

                // The reminder list is opened before this activity finishes.
                Intent i = new Intent(Alertdialog.this, Reminder.class);
                startActivity(i);
                Alertdialog.this.finish();

            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // start alarm sound
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Vibration runs only when the selected preference is "0", which is also its default.
        if ("0".equals(AppUtils.getPreference(this, "selected", "0"))) {
            v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            // Start without a delay
            // Vibrate for 700 milliseconds
            // Pause for 350 milliseconds
            // The pattern then repeats from the start

            long[] pattern = {0, 700, 350, 700};
            // One cycle is 0 + 700 + 350 + 700 = 1750 ms. The repeat index 0 loops it until
            // v.cancel() in the OK handler or in onDestroy().
            if (v != null && v.hasVibrator())
                v.vibrate(pattern, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops sound and vibration if the activity ends without the OK button.
        if (r != null && r.isPlaying()) {
            r.stop();
        }
        if (v != null && v.hasVibrator()) {
            v.cancel();
        }
        super.onDestroy();
    }
}
