/*
 * Receives Firebase data messages for a vehicle and turns each into a system notification, an
 * app-wide broadcast, stored per-vehicle preferences or geofence database work, chosen by the
 * message's "title" entry. onMessageReceived first builds one notification in the shared
 * notificationBuilder field, and only some branches post it. notifyAlert later reuses that
 * builder, the manager, the sound and the database from a background runnable, so it depends on
 * onMessageReceived having set them first. Per-vehicle settings are read and written through
 * AppController, keyed by the message's "vid" value. Geofence add, update and delete run as tasks
 * on the AsyncTask executor, and onComplete logs a Void Play Services task's outcome using the
 * title of the latest message.
 */
package com.torvirel.bluesense.s201.connect.receiver;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import app.vehicle.client.core.service.tasks.AddGeofenceTask;
import app.vehicle.client.core.service.tasks.AlertNotificationTask;
import app.vehicle.client.core.service.tasks.DeleteGeofenceTask;
import app.vehicle.client.core.service.tasks.UpdateGeofenceTask;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.GeoFenceListActivity;
import com.torvirel.bluesense.s201.connect.activity.NotificationAlertActivity;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.location.LocationUpdatesService;
import com.torvirel.bluesense.s201.connect.model.AlertModel;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.GeofenceSettings;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements OnCompleteListener<Void> {

    private static final String TAG = "AcmeCar";

    /**
     * Set on every data message in onMessageReceived and used by each branch that posts, including
     * notifyAlert's background runnable.
     */
    public NotificationManager notificationManager;
    /**
     * Rebuilt for each data message with that message's text and tap target; notifyAlert reads
     * this field rather than taking a builder as a parameter.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Fetched in onMessageReceived before any branch runs; notifyAlert's alert lookups and inserts
     * go through it, so it must be set before notifyAlert is called.
     */
    public MyDatabase database;
    /**
     * Replaced with a single-entry list each time an enabled geofence change arrives; onComplete
     * checks its size.
     */
    public ArrayList<GeofenceModel> geofenceList;
    /**
     * Holds the geo_id of the last "GeoFence" transition message; empty until one arrives, and it
     * can become null if that message has no geo_id entry.
     */
    public String geoId = "";
    /**
     * The default notification ringtone, looked up per message; only branches that call setSound
     * with it play a sound.
     */
    public Uri alertSoundUri;
    public LocationUpdatesService locationService = null;
    public String messageTitle = "";


    public MyFirebaseMessagingService() {
        new ArrayList<GeofenceModel>();
    }

    /**
     * Invoked when a Void Play Services task finishes; it logs the title of the most recent
     * message, because each data message overwrites messageTitle.
     */
    @Override
    public void onComplete(Task<Void> task) {
        Log.i(TAG, messageTitle + " onComplete");

        // The task is already complete here, so at most one of these two listeners fires, matching
        // whether it succeeded or failed.
        task.addOnSuccessListener(success -> {
            Log.e(TAG, " geofence onsuccess");
        });
        task.addOnFailureListener(exception -> {
            Log.e(TAG, " geofence onfailure " + exception.getMessage());
            exception.printStackTrace();
        });

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                if (messageTitle.equals("AddGeofence") && geofenceList.size() > 0) {

                }
            }
        });

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The sender is logged for every message, including those whose data map is empty.
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Messages with an empty data map are ignored entirely: no notification, broadcast or
        // stored change.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            LocationServices.getGeofencingClient(this);
            String geo_id = "";
            if (remoteMessage.getData().get("geo_id") != null)
                geo_id = remoteMessage.getData().get("geo_id");

            // "title" picks the branch below, and "message" is display text for some branches and
            // a JSON body for others. "type" is an alert code, "transition" a geofence transition
            // code, and "vid" scopes every AppController setting read or written. fid is the raw
            // geo_id entry and is null when that key is absent.
            String transition = remoteMessage.getData().get("transition");
            String messageBody = remoteMessage.getData().get("message");
            String topic_geo_id = remoteMessage.getData().get("title");
            String mType = remoteMessage.getData().get("type");
            String fid = remoteMessage.getData().get("geo_id");
            String vid = remoteMessage.getData().get("vid");

            // Assigned before any branch because notifyAlert and the geofence branches read this
            // field.
            database = MyDatabase.getInstance(this);

            String channelId = getString(R.string.default_notification_channel_id);

            // Kept in a field so the callback in onComplete() can log it later. Each new message overwrites
            // it.
            messageTitle = topic_geo_id;
            // For AddGeofence the notification shows fixed text instead of the body, which there
            // holds the geofence definition as JSON.
            String message = messageBody;
            if (topic_geo_id.equals("AddGeofence"))
                message = "New Geofence Added";

            Intent intent;
            // An AddGeofence notification opens the geofence list when tapped; every other title
            // opens the alert screen.
            if (topic_geo_id.equals("AddGeofence")) {
                intent = new Intent(this, GeoFenceListActivity.class);
            } else {
                intent = new Intent(this, NotificationAlertActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            alertSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Built for every message but posted only by branches that call notify; several
            // branches, such as the settings updates, never post it.
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.drawable.small_icon);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bluesenseappicon);
            notificationBuilder.setLargeIcon(icon);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(contentIntent);
            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "Acme",
                        importance);
                // Repeating this call for an existing channel id creates no duplicate channel, so
                // calling it for each message adds nothing new.
                notificationManager.createNotificationChannel(notificationChannel);

            }

            Log.e(TAG, "Message title " + topic_geo_id);


            SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMM yyyy h:mm a");
            Date now = new Date();
            // UpdateTrackAlert: the body is a JSON array of Track entries. The first entry's check
            // flag becomes alert_track_enable. Then every entry whose mobile equals the stored
            // "mob" writes alert_track, so with two matching entries the later one wins. An empty
            // array saves nothing, and this branch posts no notification.
            if (topic_geo_id.equals("UpdateTrackAlert")) {

                Gson gson = new Gson();
                ArrayList<Track> mTrackList = new ArrayList<>();
                Track[] tracks = gson.fromJson(messageBody, Track[].class);
                List<Track> listFiles1 = Arrays.asList(tracks);
                mTrackList.addAll(listFiles1);
                if (mTrackList.size() > 0) {
                    AppController.getInstance().saveBooleanForUser("alert_track_enable",
                            mTrackList.get(0).isIscheck(), vid);

                    for (int i = 0; i < mTrackList.size(); i++) {
                        String mob = mTrackList.get(i).getMobile();
                        if (mob.equals(AppController.getInstance().getStringForUser("mob", vid))) {
                            AppController.getInstance().saveBooleanForUser("alert_track", mTrackList.get(i).isIscheck(), vid);
                        }
                    }
                }
            } else if (topic_geo_id.equals("UpdateAlert")) {
                Gson gson = new Gson();
                ArrayList<Track> mTrackList = new ArrayList<>();
                Track[] tracks = gson.fromJson(messageBody, Track[].class);
                List<Track> listFiles1 = Arrays.asList(tracks);
                mTrackList.addAll(listFiles1);
                if (mTrackList.size() > 0) {
                    String[] freq = getResources().getStringArray(R.array.freq_array);
                    String[] freqSpeed = getResources().getStringArray(R.array.freq_speed);
                    String[] freqFuel = getResources().getStringArray(R.array.freq_fuel);
                    AppController.getInstance().saveBooleanForUser("alert_fence", mTrackList.get(2).isIscheck(), vid);
                    AppController.getInstance().saveStringForUser("freq_time", freq[mTrackList.get(2).getFreq()], vid);
                    AppController.getInstance().saveBooleanForUser("alert_tyre", mTrackList.get(3).isIscheck(), vid);
                    AppController.getInstance().saveStringForUser("freq_tyre", freq[mTrackList.get(3).getFreq()], vid);
                    AppController.getInstance().saveBooleanForUser("alert_speed", mTrackList.get(4).isIscheck(), vid);
                    AppController.getInstance().saveStringForUser("freq_speed", String.valueOf(mTrackList.get(4).getFreq()), vid);
                    AppController.getInstance().saveStringForUser("speed_km", String.valueOf(mTrackList.get(4).getSpeed()), vid);
                    AppController.getInstance().saveBooleanForUser("alert_fuel", mTrackList.get(5).isIscheck(), vid);
                    AppController.getInstance().saveStringForUser("freq_fuel", String.valueOf(mTrackList.get(5).getFreq()), vid);
                    AppController.getInstance().saveStringForUser("fuel_km", String.valueOf(mTrackList.get(5).getSpeed()), vid);
                    AppController.getInstance().saveBooleanForUser("alert_engine", mTrackList.get(6).isIscheck(), vid);
                    AppController.getInstance().saveStringForUser("freq_engine", freq[mTrackList.get(6).getFreq()], vid);
                }
            } else if (topic_geo_id.equals("Alert")) {

                // The broadcast goes out first, so receivers hear of every Alert message even when
                // its type code is not handled below.
                Intent intentAlert = new Intent("android.intent.action.ALERT");
                intentAlert.putExtra("addfence", mType);
                sendBroadcast(intentAlert);
                boolean isCheck = false;
                String freq = "";
                // Type codes map to per-vehicle enable keys: 2 speed, 7 engine, 8 tyre, 6 fuel, 0
                // service due. Any other code returns here, after the broadcast but with no
                // notification.
                if (mType.equals("2")) {
                    isCheck = AppController.getInstance().getBooleanForUser("alert_speed", vid);
                    freq = AppController.getInstance().getStringForUser("freq_speed", vid);
                } else if (mType.equals("7")) {
                    isCheck = AppController.getInstance().getBooleanForUser("alert_engine", vid);
                    freq = AppController.getInstance().getStringForUser("freq_engine", vid);
                } else if (mType.equals("8")) {
                    isCheck = AppController.getInstance().getBooleanForUser("alert_tyre", vid);
                } else if (mType.equals("6")) {
                    isCheck = AppController.getInstance().getBooleanForUser("alert_fuel", vid);
                    freq = AppController.getInstance().getStringForUser("freq_fuel", vid);
                } else if (mType.equals("0")) {
                    isCheck = AppController.getInstance().getBooleanForUser("alert_servicedue", vid);
                    freq = AppController.getInstance().getStringForUser("freq_service", vid);
                } else {
                    return;
                }

                // notifyAlert gets an empty frequency, which sends it straight to its
                // AlertNotificationTask path, with isCheck passed on as the enable flag.
                notifyAlert("", mType, isCheck, messageBody);

            } else if (topic_geo_id.equals("Logout")) {
                notificationBuilder.setSound(alertSoundUri);
                // The notification id comes from the current time cast to int, so notifications
                // posted at different milliseconds get separate ids and do not replace one
                // another.
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                // The Logout broadcast carries the type code under the same "addfence" extra that
                // alerts use.
                Intent intentAlert = new Intent("android.intent.action.Logout");
                intentAlert.putExtra("addfence", mType);
                sendBroadcast(intentAlert);

            } else if (topic_geo_id.equals("BT disconnect")) {

                // BT disconnect only posts the sounding notification; nothing is broadcast or
                // stored.
                notificationBuilder.setSound(alertSoundUri);
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

            } else {
                // Any exception in this section, such as malformed JSON, a missing time_fence key
                // or a missing transition, is printed and ends handling of the message.
                try {

                    String fid1 = AppController.getInstance().getStringForUser("geofence_time_id", vid);
                    boolean isFence = AppController.getInstance().getBooleanForUser("alert_fence", vid);
                    Log.i(TAG, isFence + " messageBody isFence " + fid1);
                    // GeoFence: transition codes 1, 2 and 3 each post the same sounding
                    // notification; any other value returns after the broadcast without one.
                    if (topic_geo_id.equals("GeoFence")) {
                        Intent intentAlert = new Intent("android.intent.action.ALERT");
                        intentAlert.putExtra("addfence", mType);
                        sendBroadcast(intentAlert);
                        geoId = fid;
                        Log.i(TAG, geoId + " messageBody " + topic_geo_id + " fid " + fid1);
                        if (transition.equals("1")) {
                            notificationBuilder.setSound(alertSoundUri);
                            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                        } else if (transition.equals("2")) {
                            notificationBuilder.setSound(alertSoundUri);
                            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                        } else if (transition.equals("3")) {
                            notificationBuilder.setSound(alertSoundUri);
                            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                        } else {
                            return;
                        }

                    } else {
                        // Every other title parses the body as a GeofenceModel after this
                        // broadcast, so titles other than the three checked below still reach the
                        // isEnabled handling.
                        Intent i = new Intent("android.intent.action.MAIN");
                        sendBroadcast(i);

                        Gson gson = new Gson();
                        GeofenceModel geofenceModel = gson.fromJson(messageBody, GeofenceModel.class);

                        GeofenceModel dbsetting = database.getGeofenceDao().getGeofence(geofenceModel.getName());
                        // Looked up by geo_id; the result is only logged.
                        GeofenceModel currentGeofence = database.getGeofenceDao().getGeofence(geofenceModel.getGeo_id());


                        Log.i(TAG, messageTitle + " geofence else " + (currentGeofence == null));

                        // The add, delete and update checks are separate ifs on the same title, so
                        // at most one matches, and only AddGeofence posts a notification.
                        if (topic_geo_id.equals("AddGeofence")) {
                            // AddGeofenceTask is queued on the AsyncTask executor, and the
                            // notification below is posted without waiting for it.
                            AsyncTask.execute(new AddGeofenceTask(this, geofenceModel));

                            notificationBuilder.setSound(alertSoundUri);
                            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                        }
                        if (topic_geo_id.equals("DeleteGeofence")) {
                            // The broadcast is sent before DeleteGeofenceTask is queued, so
                            // receivers hear of the deletion without waiting for the task.
                            Intent i1 = new Intent("android.intent.action.deleteGeofence");
                            i1.putExtra("fence_geoid", geofenceModel.getGeo_id());
                            sendBroadcast(i1);
                            AsyncTask.execute(new DeleteGeofenceTask(this, geofenceModel, vid));
                        }
                        if (topic_geo_id.equals("UpdateGeofence")) {
                            // The update broadcast carries the geo_id, the new radius and an
                            // "update" extra of "yes".
                            Intent i1 = new Intent("android.intent.action.update");
                            i1.putExtra("fence_geoid", geofenceModel.getGeo_id());
                            i1.putExtra("update", "yes");
                            i1.putExtra("radius", geofenceModel.getRadius());
                            sendBroadcast(i1);

                            AsyncTask.execute(new UpdateGeofenceTask(this, geofenceModel, vid));
                        }

                        // isEnabled is compared as the string "1"; any other value, including "0",
                        // skips the list and stored-id changes. A null isEnabled throws, and the
                        // catch above handles it.
                        if (geofenceModel.isEnabled.equals("1")) {
                            // A fresh single-entry list replaces the previous one. onComplete() reads this
                            // field when it runs.
                            geofenceList = new ArrayList<GeofenceModel>();
                            // The copy keeps the name, position, radius, transition, geo_id and
                            // enabled flag, fixes type at 2 and clears the create date.
                            GeofenceModel m = new GeofenceModel();
                            m.setName(geofenceModel.getName());
                            m.setLat(geofenceModel.getLat());
                            m.setLng(geofenceModel.getLng());
                            m.setRadius(geofenceModel.getRadius());
                            m.setTransition(geofenceModel.getTransition());
                            m.setType(2);
                            m.setGeo_id(geofenceModel.getGeo_id());
                            m.setCreateDate("");
                            m.setIsEnabled(geofenceModel.getIsEnabled());
                            geofenceList.add(m);

                            Log.i(TAG, AppController.getInstance().getStringForUser("userid", vid) + " userid mGeofenceList " + geofenceList.size());
                            // Transition 1 = enter, 2 = exit, 3 = time-based fence
                            if (geofenceModel.getTransition() == 1) {

                                // Each transition kind keeps one stored fence id per vehicle. If
                                // an enter id already exists, clearPreviousGeofence runs, and then
                                // the new geo_id overwrites the key, so stored A followed by new B
                                // leaves B.
                                if (!AppController.getInstance().getStringForUser("geofence_enter_id", vid).equals("")) {
                                    String geo_id1 = geofenceModel.getGeo_id();
                                    clearPreviousGeofence();
                                }
                                AppController.getInstance().saveStringForUser("geofence_enter_id", geofenceModel.getGeo_id(), vid);

                            } else if (geofenceModel.getTransition() == 2) {

                                // The same replacement rule applies to the exit fence id under
                                // geofence_exit_id.
                                if (!AppController.getInstance().getStringForUser("geofence_exit_id", vid).equals("")) {
                                    String geo_id1 = geofenceModel.getGeo_id();
                                    clearPreviousGeofence();
                                }
                                AppController.getInstance().saveStringForUser("geofence_exit_id", geofenceModel.getGeo_id(), vid);

                            } else if (geofenceModel.getTransition() == 3) {
                                // For time-based fences the raw body must also hold a "time_fence"
                                // string; getString throws when the key is absent, and the catch
                                // above handles it.
                                JSONObject obj = new JSONObject(messageBody);
                                String date = obj.getString("time_fence");
                                // An empty time_fence skips the schedule settings, but the time
                                // fence id below is still stored.
                                if (!date.equals("")) {
                                    Log.i(TAG, " date " + date);

                                    // time_fence is JSON text nested inside a string; the lenient
                                    // reader lets Gson accept it even when it departs from strict
                                    // JSON, and its start and end times and per-day flags are
                                    // stored for the vehicle.
                                    JsonReader reader = new JsonReader(new StringReader(date));
                                    reader.setLenient(true);
                                    GeofenceSettings geofenceSettings = (GeofenceSettings) gson.fromJson(reader, GeofenceSettings.class);
                                    AppController.getInstance().saveStringForUser("start_time", geofenceSettings.getAlert_start(), vid);
                                    AppController.getInstance().saveStringForUser("end_time", geofenceSettings.getAlert_end(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_all", geofenceSettings.isAlert_all(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_sun", geofenceSettings.isAlert_sun(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_mon", geofenceSettings.isAlert_mon(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_tue", geofenceSettings.isAlert_tue(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_wed", geofenceSettings.isAlert_wed(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_thu", geofenceSettings.isAlert_thu(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_fri", geofenceSettings.isAlert_fri(), vid);
                                    AppController.getInstance().saveBooleanForUser("alert_sat", geofenceSettings.isAlert_sat(), vid);


                                }

                                // The same replacement rule as for enter and exit applies here,
                                // under geofence_time_id.
                                if (!AppController.getInstance().getStringForUser("geofence_time_id", vid).equals("")) {
                                    String geo_id1 = geofenceModel.getGeo_id();
                                    clearPreviousGeofence();
                                }
                                AppController.getInstance().saveStringForUser("geofence_time_id", geofenceModel.getGeo_id(), vid);
                            }
                            Log.i(TAG, AppController.getInstance().getStringForUser("vid", vid) + " vid " + vid);
                            String checkPermissions = " else checkPermissions ";
                            // The granted text is logged only when both fine and coarse location
                            // are granted; the result is used for nothing else.
                            if (ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                checkPermissions = " checkPermissions ";
                            }
                            Log.i(TAG, checkPermissions);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // Only the event is logged; the token value itself is not written to the log.
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer();
    }

    public final void sendRegistrationToServer() {
    }

    public void clearPreviousGeofence() {
    }

    /**
     * Records an alert of the given type and sounds it when isChecked is set, with mFreq as the
     * minimum gap in minutes between stored alerts of that type. The work runs on the AsyncTask
     * executor and uses the notificationBuilder, notificationManager, alertSoundUri and database
     * fields that onMessageReceived set.
     */
    public void notifyAlert(String mFreq, String
            type, boolean isChecked, String message) {
        Log.i(TAG, mFreq + " check_freq " + type + " ischeck " + isChecked + " msg " + message);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Stored alert times use this minute-resolution pattern, so the parse below
                // matches the format written at insert.
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy MMM dd hh:mm a");
                Date d = new Date();
                // An empty mFreq skips the gap check and hands the alert to AlertNotificationTask;
                // onMessageReceived always passes an empty value.
                if (!mFreq.equals("")) {

                    // The stored alert for this type is the reference point for the gap; with none
                    // stored, the alert goes to AlertNotificationTask instead.
                    AlertModel alertModel = database.getGeofenceDao().getAlert(type);
                    if (alertModel != null) {

                        Log.i(TAG, d.getTime() + " time diff " + alertModel.getTime() + " mFreq " + mFreq);

                        Date riddateString = null;
                        try {
                            riddateString = simpleDate.parse(alertModel.getTime());
                            // Integer division truncates: a gap of 900000 ms is 900 seconds, or 15
                            // minutes, which passes an mFreq of "10" but not "30", and 599999 ms
                            // counts as 9 minutes.
                            long diff = d.getTime() - riddateString.getTime();
                            long seconds = diff / 1000;
                            long minutes = seconds / 60;
                            Log.i(TAG, message + " min " + minutes);
                            // mFreq must be decimal digits; a non-numeric value throws
                            // NumberFormatException, which the ParseException catch below does not
                            // handle.
                            if (minutes >= Long.parseLong(mFreq)) {
                                if (isChecked) {
                                    notificationBuilder.setSound(alertSoundUri);
                                    notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
                                }
                                // The alert is recorded even when isChecked is false; only the
                                // sound and the notification depend on it.
                                AlertModel alert = new AlertModel();
                                alert.setType(type);
                                alert.setTime(simpleDate.format(d));
                                alert.setMessage(message);
                                database.getGeofenceDao().insertAlert(alert);

                            }
                        } catch (ParseException e) {
                            // An unparsable stored time skips both the notification and the new
                            // record.
                            e.printStackTrace();
                        }

                    } else {
                        AsyncTask.execute(new AlertNotificationTask(MyFirebaseMessagingService.this, type, simpleDate.format(d), message, isChecked));

                    }

                } else {
                    AsyncTask.execute(new AlertNotificationTask(MyFirebaseMessagingService.this, type, simpleDate.format(d), message, isChecked));

                }
            }
        });
    }
}
