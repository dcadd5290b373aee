/*
 * Shows each name as one built-in simple list row, in the order of the array.
 */
package com.torvirel.bluesense.s201.greendriveview;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row per driver name, for the driver lists of the eco-drive settings and summary.
 */
public class DriverNameAdapter extends ArrayAdapter<String> {

    public DriverNameAdapter(Context context, String[] names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
