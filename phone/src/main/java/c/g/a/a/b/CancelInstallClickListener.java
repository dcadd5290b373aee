package c.g.a.a.b;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.HomeActivity;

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
