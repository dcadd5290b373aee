/*
 * Click handler for the dialog's yes button. The dialog is dismissed first, so it is gone before
 * saveEmergencyContacts either leaves the screen or shows its error on the screen. No other state
 * is touched here.
 */
package common.ivi.app.core.listener;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.EcallActivity;

/**
 * Yes of the "update the edited emergency numbers?" question on back: closes the dialog and saves
 * the numbers as the update button does (valid numbers are saved and the screen goes home;
 * otherwise the error shows and the screen stays).
 */
public class UpdateConfirmListener implements View.OnClickListener {
    public final EcallActivity activity;
    public final Dialog dialog;

    public UpdateConfirmListener(EcallActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.saveEmergencyContacts();
    }
}
