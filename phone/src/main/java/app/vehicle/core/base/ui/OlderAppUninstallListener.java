/*
 * A single click handler that records the uninstall step in preferences, closes the dialog, then
 * fires the system delete intent for the package named in Splash.olderAppPackage.
 */
package app.vehicle.core.base.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torvirel.bluesense.s201.activities.Splash;
import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * Uninstall button of the splash's dialog about the older app: asks the system to uninstall that
 * package and marks the step as done, so Splash.onResume goes on to the home screen.
 */
public class OlderAppUninstallListener implements View.OnClickListener {
    public final Splash splash;
    public final Dialog dialog;

    public OlderAppUninstallListener(Splash splash, Dialog dialog) {
        this.splash = splash;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The flag is saved before the uninstall intent is sent, so it is set even if the user
        // cancels the system prompt.
        AppUtils.savePreference("olderVersionApp", "1");
        dialog.dismiss();
        // ACTION_DELETE with a package: URI opens the system's uninstall confirmation; this code
        // itself removes nothing.
        splash.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + splash.olderAppPackage)));
    }
}
