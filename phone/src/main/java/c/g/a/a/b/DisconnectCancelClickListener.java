package c.g.a.a.b;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.HomeActivity;

/**
 * Cancel button of the disconnect question: keeps the link and closes the dialog.
 */
public class DisconnectCancelClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final Dialog dialog;

    public DisconnectCancelClickListener(HomeActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
