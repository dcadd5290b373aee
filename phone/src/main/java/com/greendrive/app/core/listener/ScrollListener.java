/*
 * Paging is driven from onScroll, which the list calls many times while scrolling. The
 * adapterReady and loadingInProgress flags on HistoryActivity keep it from firing a request on
 * every call.
 */
package com.greendrive.app.core.listener;

import android.widget.AbsListView;

import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Loads the next page of the history search, ten trips, once the list is scrolled to its end and
 * the server has more than it has sent.
 */
public class ScrollListener implements AbsListView.OnScrollListener {
    public final HistoryActivity activity;

    public ScrollListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging follows the scroll position alone (onScroll).
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // All four conditions must hold. With 10 of 25 trips loaded and the list at first 3,
        // visible 8, total 11, the end is reached and a page is requested; at 25 of 25, none is.
        if (activity.adapterReady && !activity.loadingInProgress && firstVisibleItem + visibleItemCount >= totalItemCount
                && activity.loadedCount < activity.totalCount) {
            // This listener neither advances pageNumber nor sets loadingInProgress; it only reads
            // them from the activity, along with the saved filter dates.
            activity.fetchHistory(AppController.getGreenDriveString("prefHistoryFilterFromDate"),
                    AppController.getGreenDriveString("prefHistoryFilterToDate"), activity.pageNumber, 10);
        }
    }
}
