/*
 * One instance serves every row of DigitalFuelLog2: the row view's tag is the only per-row data,
 * and it is read fresh on each click.
 */
package app.vehicle.core.common.screens;

import android.content.Intent;
import android.view.View;

import com.torvirel.bluesense.s201.activities.DigitalFuelLog2;
import com.torvirel.bluesense.s201.activities.DigitalFuelLogNewEntry;

/**
 * Tap on a fuel log row (tagged with its _id): opens the entry screen to edit that fill.
 */
public class FuelLogItemClickListener implements View.OnClickListener {
    public final DigitalFuelLog2 activity;

    public FuelLogItemClickListener(DigitalFuelLog2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, DigitalFuelLogNewEntry.class);
        intent.putExtra("edit", true);
        // String.valueOf turns the tag into the id string; a row without a tag sends the text
        // "null".
        intent.putExtra("id", String.valueOf(view.getTag()));
        activity.startActivity(intent);
    }
}
