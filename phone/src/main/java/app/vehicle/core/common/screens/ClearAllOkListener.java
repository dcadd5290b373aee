/*
 * Opens its own DatabaseHelper for one delete and closes it before touching the UI. Because of the
 * instanceof check, any activity can show this dialog, but only DigitalFuelLog2 gets its list
 * refreshed.
 */
package app.vehicle.core.common.screens;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.activities.DigitalFuelLog2;

import lib.connect.app.base.db.DatabaseHelper;

/**
 * OK button of the "delete all records" question of the fuel log: empties table DFL, closes the
 * dialog and, on the log screen, rebuilds the now empty list.
 */
public class ClearAllOkListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public ClearAllOkListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DatabaseHelper helper = new DatabaseHelper(activity).open();
        // A null where clause and null arguments delete every row of DFL.
        helper.db.delete("DFL", null, null);
        helper.openHelper.close();
        dialog.dismiss();
        // Other activities get only the delete and the dismissal.
        if (activity instanceof DigitalFuelLog2) {
            ((DigitalFuelLog2) activity).refreshFuelLog();
        }
    }
}
