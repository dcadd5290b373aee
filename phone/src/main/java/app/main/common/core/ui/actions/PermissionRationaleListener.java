/*
 * Requests fine and coarse location together from the snackbar action; the activity's permission
 * result callback must match request code 34.
 */
package app.main.common.core.ui.actions;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * The action of the snackbar that explains why location is needed: asks for the location
 * permissions again, under request code 34.
 */
public class PermissionRationaleListener implements View.OnClickListener {
    public final Activity activity;

    public PermissionRationaleListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 34);
    }
}
