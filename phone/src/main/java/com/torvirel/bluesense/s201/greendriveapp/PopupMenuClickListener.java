/*
 * Handles a tap on any popup-menu row. The window closes first, then the row id picks summary,
 * history, rank or settings. Only summary and history go through the controller, so any waiting
 * for stored trips stays there.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveactivities.RankActivity;
import com.torvirel.bluesense.s201.greendriveactivities.SettingsActivity;

/**
 * The four rows of the eco-drive popup menu. Summary and history go through AppController, which
 * waits for trips when none are stored yet; settings and rank open directly, and a screen other
 * than the eco-drive home (isSummaryActivity) then closes, so the menu's screens do not pile up.
 */
public class PopupMenuClickListener implements View.OnClickListener {
    public final AppController controller;
    public final PopupWindow window;
    public final Activity activity;
    public final ALog log;
    public final boolean isSummaryActivity;

    public PopupMenuClickListener(AppController controller, PopupWindow window, Activity activity, ALog log,
            boolean isSummaryActivity) {
        this.controller = controller;
        this.window = window;
        this.activity = activity;
        this.log = log;
        this.isSummaryActivity = isSummaryActivity;
    }

    @Override
    public void onClick(View view) {
        // Dismissed before any branch, so the menu is gone even while the next screen is still
        // delayed by loading.
        window.dismiss();
        int id = view.getId();
        // Only summary needs the logger, which is passed on to openSummary.
        if (id == R.id.txtOptionSummary) {
            controller.openSummary(activity, log);
        } else if (id == R.id.txtOptionHistory) {
            controller.openHistory(activity);
        } else {
            // Any row other than summary, history and rank opens settings.
            Intent intent = new Intent(activity, id == R.id.txtRank ? RankActivity.class : SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            // Finishing after startActivity lets the new screen replace this one in the back
            // stack.
            if (isSummaryActivity) {
                activity.finish();
            }
        }
    }
}
