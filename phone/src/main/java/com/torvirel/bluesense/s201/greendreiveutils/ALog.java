/*
 * Keeps at most one visible toast per instance and logs debug text with a guard against null
 * messages.
 */
package com.torvirel.bluesense.s201.greendreiveutils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Messages of the eco-drive screens. Each screen's ALog shows one toast at a time: a new message
 * replaces the one still showing, and dismiss takes it away when the screen goes to the
 * background. The static d writes to the debug log.
 */
public class ALog {
    public final Context context;
    public Toast toast;

    public ALog(Context context) {
        this.context = context;
    }

    public void showMessage(String message) {
        // Cancels the current toast first, so a burst of messages does not queue long toasts one
        // after another.
        dismiss();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void dismiss() {
        // toast is null before the first message and after each dismiss, so repeated calls do
        // nothing.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    // The message may be null (an exception without one), which Log does not accept.
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * As above, with the throwable's stack trace added to the log entry.
     */
    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }
}
