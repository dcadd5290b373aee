/*
 * Either constructor resolves to one Activity. onClick dismisses first and stores the flag before
 * trying to open green drive. When openGreenHome returns false, it shows the loading layout and
 * posts a delayed LoadingTimeoutRunnable.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torvirel.bluesense.s201.R;

/**
 * The Yes button of the green drive terms dialog: saves the acceptance and goes on to green drive
 * the way an accepted tap does, at once when trips are stored, otherwise after the loading wait.
 */
public class TermsAcceptListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public TermsAcceptListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public TermsAcceptListener(Fragment fragment, Dialog dialog) {
        this(fragment.getActivity(), dialog);
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AppUtils.setGreenDriveTermsAccepted(activity, true);
        if (!LoadingTimeoutRunnable.openGreenHome(activity)) {
            // The activity's layout must contain layoutLoading; the Fragment constructor resolves
            // to the hosting activity, so the view is looked up there.
            View loadingLayout = activity.findViewById(R.id.layoutLoading);
            loadingLayout.setVisibility(View.VISIBLE);
            // 7000L is in milliseconds, and the runnable posted on the loading view runs on the
            // main thread.
            loadingLayout.postDelayed(new LoadingTimeoutRunnable(activity), 7000L);
        }
    }
}
