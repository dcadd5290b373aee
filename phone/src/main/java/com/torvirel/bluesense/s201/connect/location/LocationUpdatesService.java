/*
 * Tracks the phone's location with the fused provider and, while the Bluetooth link and the app's
 * connected flag are both up, turns each fix into a speed check, a stored bearing, delayed
 * follow-up work and a local broadcast. Activities bind through LocalBinder and call
 * requestLocationUpdates, which also starts the service so it keeps running after they unbind.
 * When the last client unbinds while updates are still wanted, the service promotes itself to the
 * foreground with an ongoing notification, and drops back when a client binds again. Updates end,
 * and the service stops itself, when the link drops, the stored API key is empty, or
 * removeLocationUpdates is called.
 */
package com.torvirel.bluesense.s201.connect.location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.torvirel.bluesense.s201.config.AppState;
import app.shared.core.common.feature.location.DelayedLocationRunnable;
import app.shared.core.common.feature.location.LastLocationListener;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.LiveTrackingActivity;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationUpdatesService extends Service {

    private static final String TAG = "VehicleTracker";
    private static final String CHANNEL_ID = "channel_01";
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Local broadcast action; receivers find the latest Location under EXTRA_LOCATION.
     */
    public static final String ACTION_BROADCAST = " com.torvirel.bluesense.s201.connect.location.broadcast";
    public static final String EXTRA_LOCATION = " com.torvirel.bluesense.s201.connect.location.location";
    /**
     * Marks an intent as coming from the notification; onStartCommand then stops updates and the
     * service.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = " com.torvirel.bluesense.s201.connect.location." +
            "started_from_notification";

    /**
     * Returned from both onBind and onRebind so bound clients can call the service's methods
     * directly.
     */
    public final IBinder binder = new LocalBinder();


    /**
     * Set by a configuration change and cleared on bind, so an unbind caused by an activity being
     * recreated does not push the service into the foreground.
     */
    public boolean configurationChanging = false;
    public NotificationManager notificationManager;

    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public Handler handler;
    /**
     * Most recent fix from the callback, read by buildNotification; null until the first result
     * arrives.
     */
    public Location lastLocation;
    public DateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd hh:mm a");
    public Date date = new Date();
    public boolean hasFix = false;
    public DecimalFormat speedFormat = new DecimalFormat("0.0");
    /**
     * Last computed speed in km/h, left at zero when the provider reports no positive speed.
     */
    public float speedKmph = 0.0F;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanging = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind()");
        // A client is in view again, so the foreground notification is removed, and the flag reset
        // means the next unbind counts as the client really leaving.
        stopForeground(true);
        configurationChanging = false;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        configurationChanging = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        if (!configurationChanging) {
            ApiInterface apiInterface = AppUtils.apiInterface;
            // Promotes itself only when the stored preference says updates are still wanted;
            // otherwise it stays in the background.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("requesting_locaction_updates", false)) {
                Log.i(TAG, "Starting foreground service");
                startForeground(NOTIFICATION_ID, buildNotification());
            }
        }
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true;
    }

    @Override
    public void onCreate() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                lastLocation = location;
                // Fixes are handled only while the Bluetooth link reports connected and the app's
                // connected flag is set; any other state ends updates in the else branch.
                if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED && AppState.connected) {
                    lastLocation = location;
                    if (location != null) {
                        AppUtils appUtils = AppUtils.getInstance(LocationUpdatesService.this);
                        ApiInterface apiInterface = AppUtils.apiInterface;
                        // An empty stored API key ends tracking: the service stops and the
                        // callback is unregistered.
                        if (appUtils.prefs.getString("apikey", "").equals("")) {
                            stopSelf();
                            removeLocationUpdates();
                        } else {
                            float spedin = 0;
                            // m/s to km/h
                            if (location.getSpeed() > 0)
                                spedin = (float) (location.getSpeed() * 3.6);
                            speedKmph = spedin;
                            String kmSetting = AppUtils.getInstance(LocationUpdatesService.this).prefs.getString("speed_km", "");
                            // The threshold comes from the speed_km preference and defaults to 80
                            // km/h when unset. For example, 25 m/s converts to 90 km/h, which is
                            // at or above 80, so the over-speed branch runs.
                            float spdSettingNum = (!kmSetting.equals("")) ? Float.parseFloat(kmSetting) : 80;
                            Log.d("tag", (spedin >= spdSettingNum) + " locationservicepage 1 " + spedin + " " + spdSettingNum);
                            if (spedin >= spdSettingNum) {
                                Log.d("tag", " locationservicepage 2 " + spedin + " " + spdSettingNum);
                                AppUtils speedUtils = AppUtils.getInstance(LocationUpdatesService.this);
                                // Each over-speed fix records the speed and its time in
                                // preferences, even when speed alerts are switched off.
                                speedUtils.editor.putFloat("get_speed", spedin);
                                speedUtils.editor.commit();
                                boolean speedalert = AppUtils.getInstance(LocationUpdatesService.this).prefs.getBoolean("alert_speed", false);
                                String freqSpeed = AppUtils.getInstance(LocationUpdatesService.this).prefs.getString("freq_speed", "");
                                AppUtils timeUtils = AppUtils.getInstance(LocationUpdatesService.this);
                                timeUtils.editor.putString("speed_time", dateFormat.format(new Date()));
                                timeUtils.editor.commit();
                                if (speedalert) {
                                    // The alert text carries the rounded speed, so 90.4 km/h is
                                    // shown as 90.
                                    int round = Math.round(spedin);
                                    Log.d("tag", " locationservicepage 2 " + spedin + " " + spdSettingNum);
                                    AppUtils.getInstance(LocationUpdatesService.this).sendNotification(freqSpeed, "2", getString(R.string.over_speed) + round + " kmph, please check.");
                                }
                            }
                            AppUtils bearingUtils = AppUtils.getInstance(LocationUpdatesService.this);
                            // The bearing is stored for every accepted fix, not only over-speed
                            // ones. Here lastLocation is the same object as location, so it is
                            // non-null.
                            bearingUtils.editor.putFloat("bearing", lastLocation.getBearing());
                            bearingUtils.editor.commit();
                            if (AppUtils.isTracking(LocationUpdatesService.this) && !hasFix) {
                                hasFix = true;
                            }
                            // Posts the follow-up work 3 seconds later on a Handler tied to the
                            // thread delivering this callback, which is the looper passed in
                            // requestLocationUpdates.
                            new Handler().postDelayed(new DelayedLocationRunnable(LocationUpdatesService.this), 3000);
                        }
                    }
                    // Sent for every result while connected, including a null location or one
                    // skipped because of a missing API key.
                    Intent intent = new Intent(ACTION_BROADCAST);
                    intent.putExtra(EXTRA_LOCATION, location);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    boolean runningService = false;
                    // Scans running services for this class, and refreshes the notification only
                    // when the service is in the foreground, so nothing is posted while a client
                    // is bound.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (LocationUpdatesService.this.getClass().getName().equals(service.service.getClassName())) {
                            if (service.foreground) {
                                runningService = true;
                                break;
                            }
                        }
                    }

                    if (runningService) {
                        notificationManager.notify(NOTIFICATION_ID, buildNotification());
                    }

                } else {
                    // With the link down, the callback is unregistered and the service stops, so a
                    // later connection needs a fresh requestLocationUpdates call.
                    removeLocationUpdates();


                }

            }

        };

        // Asks for high-accuracy fixes about every 10 seconds, and accepts them as often as every
        // 5 seconds when they are available.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            // Seeds state from the provider's last known location; the listener receives this
            // service.
            fusedLocationClient.getLastLocation().addOnCompleteListener(new LastLocationListener(this));
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }

        // Background looper for handler; onDestroy clears its pending messages.
        HandlerThread handlerThread = new HandlerThread("LocationUpdatesService1.class.getSimpleName()");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel has no sound, so the ongoing notification stays silent; its id matches
            // the one set in buildNotification on Android O and later.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");
        // A start without the notification extra leaves tracking untouched. START_NOT_STICKY tells
        // the system not to recreate the service after killing it unless new starts are pending.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);
        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            // Unregisters the callback, clears the stored request flag and stops the service. If
            // permission is gone, the flag is set back to true because the updates could not be
            // removed.
            fusedLocationClient.removeLocationUpdates(locationCallback);
            AppUtils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            AppUtils.setRequestingLocationUpdates(this, true);
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        // The flag is set before requesting so that onUnbind sees it, and startService keeps the
        // service alive after clients unbind, which is what makes the foreground promotion
        // possible.
        AppUtils.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {

            // Callbacks arrive on the calling thread's looper; a SecurityException caused by
            // missing permission resets the flag to false.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.myLooper());
        } catch (SecurityException unlikely) {
            AppUtils.setRequestingLocationUpdates(this, false);
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    public final Notification buildNotification() {
        // Builds the ongoing, silent tracking notification whose tap opens LiveTrackingActivity;
        // the same builder serves startForeground in onUnbind and the per-fix refresh in the
        // callback.
        Intent intent = new Intent(getBaseContext(), LiveTrackingActivity.class);

        String text = null;
        Location location = lastLocation;
        ApiInterface apiInterface = AppUtils.apiInterface;
        DecimalFormat df = new DecimalFormat("0.0000");
        if (location != null) {
            text = df.format(location.getLatitude()) + "/" +
                    df.format(location.getLongitude());
        }

        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent permanantPendingIntent = PendingIntent.getActivity(getBaseContext(),
                0, new Intent(this, LiveTrackingActivity.class), 0);
        String disableId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, disableId);
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bluesenseappicon));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.live_track_prgrs));
        builder.setAutoCancel(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setOngoing(true);
        builder.setSound(null);
        builder.setContentIntent(permanantPendingIntent);
        builder.setSound(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android O on
            builder.setChannelId("channel_01");
        }
        return builder.build();
    }

    /**
     * Lets clients in the same process reach the service object directly after binding.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }


}
