/*
 * Closes the dialog it was built with when its view is clicked, and does nothing else.
 */
package lib.vehicle.app.core.listeners;

import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.Menu;

/**
 * Cancel button of the menu's UUID dialog: closes it.
 */
public class UuidCancelClickListener implements View.OnClickListener {
    public final Menu menu;
    public final Dialog dialog;

    public UuidCancelClickListener(Menu menu, Dialog dialog) {
        this.menu = menu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
