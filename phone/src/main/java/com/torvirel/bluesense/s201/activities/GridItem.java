/*
 * Immutable pair of a title and an icon, read by HomeGridAdapter to draw a cell.
 */
package com.torvirel.bluesense.s201.activities;

import android.graphics.drawable.Drawable;

/**
 * One cell of the home grid: its title and icon.
 */
public class GridItem {
    public final String title;
    public final Drawable image;

    public GridItem(String title, Drawable image) {
        this.title = title;
        this.image = image;
    }
}
