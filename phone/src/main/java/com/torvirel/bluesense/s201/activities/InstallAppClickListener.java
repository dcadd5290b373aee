/*
 * Sends the user to the store page of a missing companion app.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


/**
 * Install button of the dialog shown when the companion app is missing: opens its store page with
 * the install request code, whose result onActivityResult logs, and closes the dialog.
 */
public class InstallAppClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final Dialog dialog;

    public InstallAppClickListener(HomeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the store opens, so the dialog is not left on screen on return.
        dialog.dismiss();
        // The store URL ends with activity.withYouHameshaPackage, so that package decides which
        // page opens.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.withYouHameshaPackage));
        activity.startActivityForResult(intent, activity.uninstallRequestCode);
    }
}
