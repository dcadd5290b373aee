/*
 * Holds the activity and the tapped row view until the delayed post fires, then plays the slide
 * animation on that view and starts Tiretronics.
 */
package app.vehicle.core.base.listeners;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.Tiretronics;
import com.torvirel.bluesense.s201.activities.VehicleInformation;

/**
 * Posted 300 ms after a tap on the tyre pressure row of the vehicle information screen: opens the
 * tyre pressure screen for a result, like the screen's other rows (request 111).
 */
public class DelayedClickRunnable implements Runnable {
    public final VehicleInformation activity;
    public final View view;

    public DelayedClickRunnable(VehicleInformation activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // R.anim.slidew is loaded from the activity's resources on every run and started on the
        // row just before the new screen opens.
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slidew));
        // The result comes back to VehicleInformation's onActivityResult under request code 111.
        activity.startActivityForResult(new Intent(activity, Tiretronics.class), 111);
    }
}
