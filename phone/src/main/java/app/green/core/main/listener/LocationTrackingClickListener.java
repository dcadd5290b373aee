/*
 * Any view other than Ok only closes the dialog. Ok sets isLocationTrackingPending on the
 * activity, opens the system location settings screen, and then closes the dialog.
 */
package app.green.core.main.listener;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.SettingsActivity;

/**
 * The buttons of the dialog asking for location and mobile data. Ok opens the location settings
 * and leaves the check to the screen's next onResume; cancel just closes the dialog.
 */
public class LocationTrackingClickListener implements View.OnClickListener {
    public final SettingsActivity activity;

    public LocationTrackingClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtOk) {
            // Set before leaving the screen, so the activity can tell on its return that it sent
            // the user to the settings.
            activity.isLocationTrackingPending = true;
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        activity.dialogEnableLocationTracking.dismiss();
    }
}
