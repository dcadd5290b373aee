/*
 * Dismisses the given dialog only, saving no preference and starting no install.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Dialog;
import android.view.View;


/**
 * Cancel button of the install dialog: closes it without installing.
 */
public class CancelInstallClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final Dialog dialog;

    public CancelInstallClickListener(HomeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
