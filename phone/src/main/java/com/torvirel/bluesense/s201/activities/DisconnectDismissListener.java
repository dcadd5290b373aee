/*
 * Redraws the home dashboard whenever the disconnect dialog goes away.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.DialogInterface;


/**
 * Runs when the disconnect question closes, by either button: redraws the dashboard from the
 * connection state as it now stands.
 */
public class DisconnectDismissListener implements DialogInterface.OnDismissListener {
    public final HomeActivity activity;

    public DisconnectDismissListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After OK this shows the cleared flags; after Cancel it redraws the unchanged connected
        // state.
        activity.updateDashboard();
    }
}
