/*
 * Handles a click by closing its dialog first and then, when the menu's vehicleKey is non-null,
 * sending that key as plain text through an ACTION_SEND chooser started from the menu. A null key
 * just closes the dialog.
 */
package lib.vehicle.app.core.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.torvirel.bluesense.s201.activities.Menu;

/**
 * OK button of the menu's UUID dialog: closes it and, once a UUID is stored, offers the vehicle
 * key the menu built from it (for the map update) to a sharing app.
 */
public class UuidOkClickListener implements View.OnClickListener {
    public final Menu menu;
    public final Dialog dialog;

    public UuidOkClickListener(Menu menu, Dialog dialog) {
        this.menu = menu;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (menu.vehicleKey != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, menu.vehicleKey);
            // createChooser makes the system show the app picker each time rather than a
            // remembered default.
            menu.startActivity(Intent.createChooser(intent, "Share Using"));
        }
    }
}
