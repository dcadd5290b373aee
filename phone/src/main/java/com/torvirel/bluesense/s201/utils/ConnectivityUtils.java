/*
 * Static helpers that share only a context. The two bit-string parsers turn field text into ints.
 * showNotification builds on notificationBuilder, which makes sure the channel exists before every
 * notification. The progress dialog is a single static instance that showProgress replaces and
 * hideProgress clears.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Reading bit-string fields of the head unit's replies, the app's status-bar notifications and the
 * progress dialog of the connect screens.
 */
public class ConnectivityUtils {
    public static final String CHANNEL_ID = "app_notifications";
    public static ProgressDialog progressDialog;

    /** An unsigned field, e.g. "00101100" gives 44. */
    public static int binaryToInt(String bits) {
        // parseInt throws NumberFormatException on an empty string, on characters other than 0 and
        // 1, and on values too large for an int.
        return Integer.parseInt(bits, 2);
    }

    /** A two's-complement field of the string's width, e.g. "11111110" gives -2. */
    public static int parseSignedBinary(String bits) {
        int value = Integer.parseInt(bits, 2);
        // A leading 1 means negative, so 2 to the power of the string's width is subtracted. For
        // example, "1000" is 8 - 16 = -8. The width must stay below 32 for the parse and the shift
        // to hold.
        return bits.charAt(0) == '1' ? value - (1 << bits.length()) : value;
    }

    /** Shows (or replaces) notification id; tapping it starts the given intent. */
    public static void showNotification(Context context, int id, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = notificationBuilder(context, text).setAutoCancel(true);
        if (intent != null) {
            // The notification id doubles as the PendingIntent request code, so notifications with
            // different ids keep separate intents.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    /** The app's notification (its channel created first): title, text and small icon. */
    public static NotificationCompat.Builder notificationBuilder(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this again with the same id adds no second channel, so it runs on every
            // call. Before Android O there are no channels, and the channel id is not used.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    }

    public static void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) AppController.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void showProgress(Activity activity) {
        // Any dialog still showing is dismissed first, so an earlier dialog is never left on
        // screen without a reference.
        hideProgress(activity);
        progressDialog = new ProgressDialog(activity);
        // Not cancelable, so the back key cannot close it. Only hideProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so no dialog, or the activity behind it,
        // stays referenced.
        progressDialog = null;
    }
}
