/*
 * Starts an ACTION_VIEW intent for a fixed terms address and leaves the choice of app to the
 * system.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The link in the green drive terms dialog: opens the terms page in the browser.
 */
public class TermsLinkListener implements View.OnClickListener {
    public final Activity activity;

    public TermsLinkListener(Activity activity) {
        this.activity = activity;
    }

    public TermsLinkListener(Fragment fragment) {
        // The activity is read from the fragment when the listener is built, so the fragment
        // should be attached by then.
        this(fragment.getActivity());
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://eula.example/environment/EulaGreenDrive.html")));
    }
}
