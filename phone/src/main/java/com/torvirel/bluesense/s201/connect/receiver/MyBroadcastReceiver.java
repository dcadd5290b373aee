/*
 * Decides, on a geofence broadcast, whether an alert would be due and logs the outcome. onReceive
 * reads the alert settings from AppUtils preferences and the fence id and name from the intent. It
 * rebuilds the stored end time into a full date, then starts a background task. That task looks up
 * the fence's NotifyModel and compares days. The instance fields carry the fence data and
 * formatters from onReceive into that task, so they must all be set before it starts.
 */
package com.torvirel.bluesense.s201.connect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.model.NotifyModel;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Start as empty strings and are overwritten per broadcast; startDate and groupId are only
     * filled inside the background task.
     */
    public String fenceId = "", endDate = "", fenceName = "", groupId = "", startDate = "";
    public Context context;
    public SimpleDateFormat dateFormat;
    public DateFormat twelveHourFormat;
    public DateFormat dateTimeFormat;
    public MyDatabase database;

    public MyBroadcastReceiver() {
        new Date();


    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        this.context = context;

        // A broadcast without extras is ignored entirely.
        if (intent.getExtras() != null) {
            AppUtils appUtils = AppUtils.getInstance(this.context);
            ApiInterface apiInterface = AppUtils.apiInterface;
            boolean isFence = appUtils.prefs.getBoolean("alert_fence", false);

            Log.i("MahindraXUV300", AppUtils.getInstance(this.context).prefs.getString("geofence_time_id", "") + " isFence " + isFence);

            String roleId = AppUtils.getInstance(this.context).prefs.getString("roleid", "");
            // Work goes on only when the alert_fence preference is true and the stored roleid is
            // exactly "1"; missing preferences default to false and "", so nothing happens.
            if (isFence && roleId.equals("1")) {


                database = MyDatabase.getInstance(this.context);
                dateFormat = new SimpleDateFormat("dd MMM yyyy");

                fenceId = intent.getStringExtra("fenceid");
                fenceName = intent.getStringExtra("fencename");


                Log.i("MahindraXUV300", fenceId + " mFid mName " + fenceName);
                String time_notify = context.getString(R.string.time_notify);
                // An empty fence id stops processing, so no lookup or date work is done.
                if (!fenceId.equals("")) {

                    endDate = AppUtils.getInstance(this.context).prefs.getString("end_time", "");
                    boolean isAll = AppUtils.getInstance(this.context).prefs.getBoolean("alert_all", false),
                            isMon = AppUtils.getInstance(this.context).prefs.getBoolean("alert_mon", false),
                            isTue = AppUtils.getInstance(this.context).prefs.getBoolean("alert_tue", false),
                            isWed = AppUtils.getInstance(this.context).prefs.getBoolean("alert_wed", false),
                            isThur = AppUtils.getInstance(this.context).prefs.getBoolean("alert_thu", false),
                            isFri = AppUtils.getInstance(this.context).prefs.getBoolean("alert_fri", false),
                            isSat = AppUtils.getInstance(this.context).prefs.getBoolean("alert_sat", false),
                            isSun = AppUtils.getInstance(this.context).prefs.getBoolean("alert_sun", false);

                    twelveHourFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                    dateTimeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
                    // Prefixes the DialogViewHelper result for the "dd MMM yyyy" pattern, plus a
                    // space, to the stored end_time text. The combined string must fit
                    // twelveHourFormat, because the background parse otherwise throws
                    // ParseException.
                    endDate = DialogViewHelper.concatWith(DialogViewHelper.formatDate(new SimpleDateFormat("dd MMM yyyy")), " ").append(endDate).toString();

                    Log.i("MahindraXUV300", " mFid mEnd_date " + endDate);

                    // Runs the database lookup and date comparisons on AsyncTask's executor
                    // instead of the thread that called onReceive; the runnable reads the fields
                    // assigned above.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NotifyModel notifyList = database.getGeofenceDao().getNotifyModel(fenceId);

                                Log.i("MahindraXUV300", " notify list " + (notifyList == null));

                                if (notifyList != null) {
                                    // Replaces the name taken from the intent with the stored one
                                    // for this fence id.
                                    fenceName = notifyList.getName();
                                    groupId = notifyList.getGid();

                                    Log.i("MahindraXUV300", "id " + notifyList.getId() + " name " + notifyList.getName() + " gid " + notifyList.getGid() + " time " + notifyList.getTime());


                                    // A record without a name ends the task before any date is
                                    // parsed.
                                    if (notifyList.getName() == null) {
                                        return;
                                    }


                                    // Parses the 12-hour end time and reformats it as 24-hour text
                                    // with seconds, then parses that back; the round trip keeps
                                    // the same minute.
                                    Date date = twelveHourFormat.parse(endDate);
                                    startDate = dateTimeFormat.format(date);

                                    Date date1 = dateTimeFormat.parse(startDate);

                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date1);

                                    // The stored time must be in "dd MMM yyyy" form; any other
                                    // text throws ParseException, which ends the task.
                                    Date date3 = dateFormat.parse(notifyList.getTime());
                                    String newDate = dateFormat.format(new Date());

                                    Log.i("MahindraXUV300", notifyList.getTime() + " sdate " + startDate);
                                    // DateFormat.parse(String) stops once the pattern is matched
                                    // and ignores the text after it. Only the day part of
                                    // startDate is therefore compared, and the time part is
                                    // dropped.
                                    Log.i("MahindraXUV300", "compare " + dateFormat.parse(startDate).compareTo(dateFormat.parse(notifyList.getTime())));

                                    String print = "";
                                    // Date.compareTo returns only -1, 0 or 1, so ">= 1" holds only
                                    // when the end-time day is later than the stored day. A same
                                    // or earlier day gives "Notification". Neither result goes
                                    // beyond the log.
                                    if (dateFormat.parse(startDate).compareTo(dateFormat.parse(notifyList.getTime())) >= 1) {
                                        print = " No Notification";
                                    } else {
                                        print = "  Notification";
                                    }
                                    Log.i("MahindraXUV300", print);

                                } else {
                                    AppUtils appUtils = AppUtils.getInstance(MyBroadcastReceiver.this.context);
                                    ApiInterface apiInterface = AppUtils.apiInterface;
                                    // With no stored record for the fence, the last fence_notify
                                    // preference value is read; an empty value only logs.
                                    String oldDate = appUtils.prefs.getString("fence_notify", "");

                                    Log.i("MahindraXUV300", " olddate " + oldDate);

                                    if (!oldDate.equals("")) {
                                        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                                    } else {
                                        Log.i("MahindraXUV300", " olddate inside if condition " + oldDate);
                                    }


                                }


                            } catch (ParseException e) {
                                // A ParseException from any parse above ends the task after
                                // printing its stack trace; other exceptions are not caught here.
                                e.printStackTrace();
                            }
                        }
                    });


                }
            }
        }
    }
}
