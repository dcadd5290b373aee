/*
 * Searches the running-service list for an entry whose class name equals the given name.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Service checks.
 */
public class ServiceUtils {

    /** Whether a service of the given class name is running in this app's process. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry without a cap.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The comparison is exact on the full class name, and a null className throws here.
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
