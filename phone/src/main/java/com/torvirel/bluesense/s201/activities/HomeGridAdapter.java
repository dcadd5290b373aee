/*
 * Binds GridItem objects to grid cells inflated from a caller-given layout resource.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;

import java.util.ArrayList;


/**
 * The home grid: one cell per item, its icon above its title, inflated from the given layout.
 */
public class HomeGridAdapter extends ArrayAdapter<GridItem> {
    /**
     * ArrayAdapter keeps its own resource id private, so the layout is kept here for getView's
     * inflation.
     */
    public final int layout;

    public HomeGridAdapter(Context context, int layout, ArrayList<GridItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and both of its views are overwritten below, so no old icon
        // or title stays. attachToRoot is false, which gives the parent's layout params without
        // adding the view to the parent.
        View cell = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        GridItem item = getItem(position);
        ((ImageView) cell.findViewById(R.id.grid_item_image)).setImageDrawable(item.image);
        ((TextView) cell.findViewById(R.id.grid_item_title)).setText(item.title);
        return cell;
    }
}
