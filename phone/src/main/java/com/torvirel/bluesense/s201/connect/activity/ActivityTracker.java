/*
 * Static registry of screens to close together at sign-out. register adds to it, and reset
 * finishes the listed screens and empties it.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The connect screens that must close when the user signs out. Screens are held weakly, so one
 * that closed on its own is skipped.
 */
public class ActivityTracker {
    /**
     * Shared static list with no synchronization. A registered screen is listed once per register
     * call.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static void register(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every registered screen that is still open and forgets them all.
     */
    public static void reset() {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            // Skips collected screens and screens already finishing. A screen registered twice is
            // finished once, because on its second entry isFinishing() is already true.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Everything is dropped after the pass, including dead references, so screens registered
        // later start a fresh list.
        activities.clear();
    }
}
