/*
 * Passes the trip by position rather than by data: SummaryActivity gets the index and the loaded
 * count and looks the trip up itself.
 */
package com.greendrive.app.core.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;
import com.torvirel.bluesense.s201.greendriveactivities.SummaryActivity;

/**
 * A tapped history row opens the summary in history mode on that trip; the summary reads the
 * list from HistoryActivity.historyRecords.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final HistoryActivity activity;

    public ItemClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer below the rows is no trip.
        if (position >= activity.loadedCount) {
            // Positions start at zero, so with 10 trips loaded, positions 0 to 9 are trips and 10
            // is the footer.
            return;
        }
        // The flag is set on HistoryActivity before the summary is started.
        activity.leavingScreen = true;
        Intent intent = new Intent(activity, SummaryActivity.class);
        intent.putExtra("history_filter", true);
        // The position goes as a string extra and extraLength as an int extra, so the reader must
        // use the matching getters.
        intent.putExtra("tripposition", String.valueOf(position));
        intent.putExtra("extraLength", activity.loadedCount);
        activity.startActivity(intent);
    }
}
