/*
 * Stateless static helpers, each wrapping two or three calls that the screens would otherwise
 * repeat. Most return the builder, string, window or view they touched, so the caller can chain on
 * it. The logging helpers append to the caller's message builder, so reusing one builder across
 * calls keeps the earlier text in it. The dialog helpers only set up a given dialog and its
 * window; none of them shows or dismisses it.
 */
package com.torvirel.bluesense.s201.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.torvirel.bluesense.s201.activities.ICdetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Small steps that many screens repeat: string building, checksum logging, bit fields, and
 * setting up the app's dialogs.
 */
public class DialogViewHelper {

    // ---- strings ----

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static String concat(String text, Object value) {
        return text + value;
    }

    public static StringBuilder concatWith(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static String appendAndBuild(String text, StringBuilder builder) {
        return builder.append(text).toString();
    }

    public static void appendPart(String text, StringBuilder builder, String separator) {
        builder.append(text).append(separator);
    }

    public static String buildFileName(String first, String second, String third) {
        return first + second + third;
    }

    public static String textOf(EditText field) {
        // Trimmed, so a field holding only spaces gives an empty string.
        return field.getText().toString().trim();
    }

    public static String formatDate(SimpleDateFormat format) {
        // Formats the time of the call, in the format's own pattern and time zone.
        return format.format(new Date());
    }

    public static void putColumn(Cursor cursor, String column, HashMap<String, String> row, String key) {
        // The cursor must already be on a row. getColumnIndex gives -1 for a column the cursor
        // lacks.
        row.put(key, cursor.getString(cursor.getColumnIndex(column)));
    }

    public static boolean matchesString(Context context, int resId, String text) {
        // Compares ignoring case, so a resource text "Warning" matches "WARNING".
        return context.getResources().getString(resId).equalsIgnoreCase(text);
    }

    // ---- bit fields and checksums ----

    /** Adds value, taken through its 8-bit string, to sum, e.g. (300, 2, 1) gives 45. */
    public static int addParsedBinary(int value, int radix, int sum) {
        // With radix 2 the parse returns the value reduced to its low eight bits, so summing frame
        // bytes through this keeps each term in 0-255.
        return Integer.parseInt(AppUtils.toBinaryString(value), radix) + sum;
    }

    /** The frame so far with value's 8-bit string appended. */
    public static String appendBinary(int value, StringBuilder frame) {
        return frame.append(AppUtils.toBinaryString(value)).toString();
    }

    /** The decimal value of a bit field, appended to builder. */
    public static String extractBits(String bits, StringBuilder builder) {
        // parseInt throws on an empty or non-binary field. Earlier text stays in the builder:
        // "DTE: " with "1010" gives "DTE: 10".
        return builder.append(Integer.parseInt(bits, 2)).toString();
    }

    public static void logValue(StringBuilder message, int value, String tag) {
        // Logged at verbose level. The value stays appended to message afterwards.
        Log.v(tag, message.append(value).toString());
    }

    /** Logs value and returns the next loop index. */
    public static int logAndAdd(StringBuilder message, int value, String tag, int index, int step) {
        logValue(message, value, tag);
        // For example, index 4 with step 2 returns 6.
        return index + step;
    }

    public static void logPair(StringBuilder message, String first, String label, String second, String tag) {
        Log.v(tag, message.append(first).append(label).append(second).toString());
    }

    /** Logs received and returns the length of calculated. */
    public static int logLength(String received, StringBuilder message, String tag, String calculated) {
        Log.v(tag, message.append(received).toString());
        // The return does not depend on what was logged: it is only the length of calculated.
        return calculated.length();
    }

    // ---- dialogs and views ----

    /** Gives the dialog a background colour and a layout, and returns the view id of it. */
    public static View inflateDialogView(int color, Window window, Dialog dialog, int layout, int id) {
        // The id is looked up in the layout just set, so the result is null if that layout has no
        // such view.
        window.setBackgroundDrawable(new ColorDrawable(color));
        dialog.setContentView(layout);
        return dialog.findViewById(id);
    }

    public static Window styleDialogTitle(TextView title, String text, int unit, float size, Dialog dialog) {
        title.setText(text);
        title.setTextSize(unit, size);
        // Returns the dialog's window so the caller can go on to size or style it.
        return dialog.getWindow();
    }

    /** Sets a view's visibility and the dialog window's size, and returns the window. */
    public static Window setupDialogWindow(View view, int visibility, Dialog dialog, int width, int height) {
        view.setVisibility(visibility);
        Window window = dialog.getWindow();
        // Width and height take pixel sizes or LayoutParams constants such as MATCH_PARENT.
        window.setLayout(width, height);
        return window;
    }

    /** Shows or hides a view and returns a handler for what follows, e.g. a delayed step. */
    public static Handler withVisibility(View view, int visibility) {
        view.setVisibility(visibility);
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, normally the main thread.
        return new Handler();
    }

    public static View setVisibilityOf(View view, int visibility) {
        view.setVisibility(visibility);
        return view;
    }

    /** A cluster-guide entry's heading and its notice banner (notice, warning, danger, information). */
    public static void setHeading(TextView heading, String text, ICdetailActivity activity, int type) {
        heading.setText(text);
        // type is a string resource id, and its text is what setNoticeStyle receives.
        activity.setNoticeStyle(activity.getResources().getString(type));
    }
}
