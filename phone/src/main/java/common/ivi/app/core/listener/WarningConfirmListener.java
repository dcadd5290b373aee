/*
 * Click handler for the yes button. The dialog is dismissed before AppController.openHome runs, so
 * it does not stay showing over the screen being left. Nothing entered on the screen is saved.
 */
package common.ivi.app.core.listener;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.EcallActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Yes of the emergency screen's back questions that leave without saving (no contact set, or the
 * edited numbers not updated): closes the dialog and goes home.
 */
public class WarningConfirmListener implements View.OnClickListener {
    public final EcallActivity activity;
    public final Dialog dialog;

    public WarningConfirmListener(EcallActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AppController.openHome(activity);
    }
}
