/*
 * Adapts an array of trip records to two-line list rows. The array reference is final, so the
 * owner controls how many rows appear only through visibleCount; positions at or beyond
 * visibleCount are never requested.
 */
package com.greendrive.app.core.adapter;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;

/**
 * The trips of a history search, one row each: date and times with the trip score, then the
 * route. Only the first visibleCount records are shown, so later pages show up as they arrive.
 */
public class HistoryAdapter extends BaseAdapter {
    public final HistoryActivity activity;
    public final ContentValues[] records;
    /**
     * Must stay at or below records.length, or getItem and getView would index past the array.
     */
    public int visibleCount;

    public HistoryAdapter(HistoryActivity activity) {
        // An empty adapter: no records and a count of zero, so the list shows no rows.
        this(activity, new ContentValues[0], 0);
    }

    public HistoryAdapter(HistoryActivity activity, ContentValues[] records, int visibleCount) {
        this.activity = activity;
        this.records = records;
        this.visibleCount = visibleCount;
    }

    @Override
    public int getCount() {
        return visibleCount;
    }

    @Override
    public ContentValues getItem(int position) {
        return records[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // Uses the platform's simple_list_item_2 layout; recycled rows have both text views
            // rewritten below.
            row = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // getAsString returns null for a missing key, which the concatenation shows as "null".
        // start_time 08:10, end_time 08:40 and trip_score 82 give "… 08:10 - 08:40    82", with
        // four spaces before the score.
        ContentValues trip = records[position];
        ((TextView) row.findViewById(android.R.id.text1)).setText(trip.getAsString("start_date") + " "
                + trip.getAsString("start_time") + " - " + trip.getAsString("end_time") + "    " + trip.getAsString("trip_score"));
        ((TextView) row.findViewById(android.R.id.text2)).setText(trip.getAsString("source_location") + " - "
                + trip.getAsString("destination_location"));
        return row;
    }
}
