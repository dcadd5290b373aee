/*
 * One listener serves the dialog's Ok, Reset and Cancel views, telling them apart by view id or by
 * identity. The name is trimmed first. An empty name makes every button except Cancel do nothing,
 * leaving the dialog open. Names are saved to the drive preferences through AppController or, for
 * extra drivers, as a row in the driver_name table. After any action other than Cancel, the
 * activity is flagged and its driver text refreshed before the dialog closes.
 */
package app.green.core.main.listener;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.SettingsActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * The buttons of the change-driver dialog. Ok stores the typed name: as the initial (and default)
 * driver when there is none yet, otherwise as one more driver of the trip. Reset makes the name
 * the only driver and asks for the trip to be reset. Cancel just closes the dialog.
 */
public class ChangeDriverClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final TextView txtReset;
    public final EditText txtDriverName;

    public ChangeDriverClickListener(SettingsActivity activity, TextView txtReset, EditText txtDriverName) {
        this.activity = activity;
        this.txtReset = txtReset;
        this.txtDriverName = txtDriverName;
    }

    @Override
    public void onClick(View view) {
        String name = txtDriverName.getText().toString().trim();
        // For example, "  " trims to empty, so Ok or Reset returns here and the dialog stays open
        // for another try.
        if (view.getId() != R.id.txtCancel && TextUtils.isEmpty(name)) {
            return;
        }
        // Reset is matched by identity with the view passed in; Ok and Cancel are matched by id.
        if (view == txtReset) {
            AppController.saveGreenDriveString("prefResetDriverName", name);
            ResetTripClickListener.requestReset(activity);
        } else if (view.getId() == R.id.txtOk) {
            if (TextUtils.isEmpty(AppController.getGreenDriveString("prefInitialDriverName"))) {
                AppController.saveGreenDriveString("prefInitialDriverName", name);
                AppController.saveGreenDriveString("prefDefaultDriverName", name);
            } else {
                ContentValues values = new ContentValues();
                values.put("driver_name", name);
                DatabaseHelper.getInstance().getWritableDatabase().insert("driver_name", null, values);
            }
        }
        if (view.getId() != R.id.txtCancel) {
            activity.changeDriverFlag = true;
            activity.updateDriverNameText();
        }
        activity.dialogChangeDriver.dismiss();
    }
}
