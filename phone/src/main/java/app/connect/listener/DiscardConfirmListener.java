/*
 * Dismisses the dialog and commits isToggle as false, clearing the flag that TrackAdapter sets on
 * an edit, then finishes the activity.
 */
package app.connect.listener;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * OK in the "Discard changes?" dialog: the unsaved edits are dropped and the screen closes.
 */
public class DiscardConfirmListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public DiscardConfirmListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AppUtils appUtils = AppUtils.getInstance(activity);
        // Committed before finish, so the flag is already cleared when the activity closes.
        appUtils.editor.putBoolean("isToggle", false);
        appUtils.editor.commit();
        activity.finish();
    }
}
