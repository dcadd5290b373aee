/*
 * Reads the static HomeActivity.vehicleLinked flag when it runs, not when it is posted, and sends
 * one message through AppController.
 */
package com.carconnect.app.core.ui;

import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Posted 2 s after the home screen sent the connection request: tells the watch whether the
 * vehicle has confirmed the link by then ("100") or not ("400"), the counterpart of the "400" the
 * home screen sends when it closes.
 */
public class HomeConnectFollowUp implements Runnable {
    public final HomeActivity activity;

    public HomeConnectFollowUp(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // String.getBytes uses the platform default charset; the digits encode the same in any
        // ASCII-compatible one.
        AppController.getInstance().postData("/xuv_500_wear_home_connection_control",
                (HomeActivity.vehicleLinked ? "100" : "400").getBytes());
    }
}
