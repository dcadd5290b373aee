/*
 * Closes the terms dialog and does nothing else; it is the counterpart of TermsAcceptListener and
 * holds only the dialog it dismisses.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Dialog;
import android.view.View;

/**
 * The No button of the green drive terms dialog. Declining only closes the dialog, so the terms
 * stay unaccepted and the next try shows it again. The screen (an Activity or a Fragment) is not
 * needed for that.
 */
public class TermsDeclineListener implements View.OnClickListener {
    public final Dialog dialog;

    public TermsDeclineListener(Object screen, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
