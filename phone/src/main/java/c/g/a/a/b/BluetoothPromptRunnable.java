package c.g.a.a.b;

import com.torvirel.bluesense.s201.activities.HomeActivity;

/**
 * Posted 500 ms after the home screen finds the Bluetooth adapter off: asks the user to switch it
 * on.
 */
public class BluetoothPromptRunnable implements Runnable {
    public final HomeActivity activity;

    public BluetoothPromptRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showBluetoothEnableDialog();
    }
}
