/*
 * Routes a grid tap by looking up the tapped item's title in a fixed table of title and row-view
 * pairs. It then hands the matching row view to the home screen's own click handler, so list and
 * grid share one set of actions.
 */
package com.torvirel.bluesense.s201.activities;

import android.view.View;
import android.widget.AdapterView;

import com.torvirel.bluesense.s201.R;

/**
 * Taps on the home grid. The grid's items shift with the variant, so an item is matched by its
 * title and handled as a tap on the list row of the same title.
 */
public class GridItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Each entry holds a string resource id and the view id of the list row. The table is scanned
     * in order and the first title that matches wins.
     */
    public static final int[][] TITLE_ROWS = {
            {R.string.home_dsboard_grid_explore_connect, R.id.vehicle_connect},
            {R.string.home_dsboard_grid_vehicle_info, R.id.vehicle_info_list},
            {R.string.home_dsboard_grid_climate_control, R.id.climate_control_list},
            {R.string.home_dsboard_grid_audio_control, R.id.audio_control_list},
            {R.string.home_dsboard_grid_warnings, R.id.warnings_list},
            {R.string.home_dsboard_grid_emergency_assist, R.id.emergency_assist_list},
            {R.string.home_dsboard_grid_ecosense, R.id.ecosense_list},
            {R.string.home_dsboard_grid_wyh, R.id.withyouhamesha_list},
            {R.string.home_dsboard_grid_location_services, R.id.locationservice_list},
            {R.string.home_dsboard_grid_explore_mahindra, R.id.exploremahindra_list},
            {R.string.home_dsboard_grid_settings, R.id.settings_list},
            {R.string.home_dsboard_grid_about, R.id.about_list},
            {R.string.home_dsboard_grid_reminders, R.id.reminder_list},
            {R.string.home_dsboard_grid_personal_info, R.id.personal_info_list},
            {R.string.home_dsboard_grid_document_wallet, R.id.document_wallet_list},
            {R.string.home_dsboard_grid_digital_fuel_log, R.id.digital_fuel_log_list},
            {R.string.home_dsboard_grid_disclaimer, R.id.disclaimer_list}};

    public final HomeActivity activity;

    public GridItemClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes activity.gridItems, so the grid must be filled from that same list in
        // the same order.
        String title = activity.gridItems.get(position).title;
        for (int[] row : TITLE_ROWS) {
            // The stored title is compared with the string resolved in the current locale. For
            // example, if the tapped cell's title equals the text of home_dsboard_grid_ecosense,
            // the ecosense_list row is used.
            if (activity.getString(row[0]).equals(title)) {
                // A title that matches no entry falls out of the loop, and the tap does nothing.
                activity.onClick(activity.findViewById(row[1]));
                return;
            }
        }
    }
}
