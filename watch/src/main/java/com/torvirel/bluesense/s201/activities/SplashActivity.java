/*
 * Shows a splash layout for two seconds, then sends the user to the next screen. onCreate
 * schedules a Runnable on the Handler built in the constructor. When the Runnable fires, it seeds
 * first-launch preferences, asks the phone to validate the connection, picks the next screen from
 * the launching intent's event_id extra and finishes. Pressing back before then removes that
 * Runnable, so nothing is sent or launched. onCreate also logs a digest of each app signing
 * certificate.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.activity.WearableActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.SharedPreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends WearableActivity implements IDataLayerInterface {

    /**
     * Delay in milliseconds between onCreate posting the Runnable and the Runnable running.
     */
    private static final long SPLASH_TIME = 2000; //This is 2 seconds
    private Handler handler;
    private Runnable runnable;

    public SplashActivity(){
        // Handler() binds to the looper of the thread that builds the activity, which is the main
        // thread, so the routing Runnable runs there too.
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        runnable = new Runnable() {
            public void run() {
                // Runs only while is_app_launched is still false, so vibration is switched on once
                // by default and a later choice is not reset on each start.
                if(!SharedPreferenceManager.instance.getBooleanFromPreference("is_app_launched")) {
                    SharedPreferenceManager.instance.storeBooleanInPreference("is_app_launched", true);
                    SharedPreferenceManager.instance.storeBooleanInPreference("is_vibration_enabled", true);
                }
                // checkNotificationIntent runs straight after this send, so it reads whatever
                // connection_status is already stored, not the answer to this request.
                WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), SplashActivity.this);
                // getIntent is the intent that started this activity; a warning notification
                // posted by ListenerServiceFromMobile fills its event_id extra.
                checkNotificationIntent(getIntent());
                // Finishing here keeps the splash from staying behind the screen just launched.
                finish();
            }
        };
        handler.postDelayed(runnable, SPLASH_TIME);
        // Logs the SHA hash of the app's signing certificates
        try {
            // GET_SIGNATURES fills info.signatures, and each certificate is digested with the
            // "SHA" algorithm and logged in Base64 under the tag "Splash:". Either failure only
            // prints a stack trace, and the splash still routes as scheduled.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("Splash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Removing the callback keeps the pending Runnable from sending the validation message or
        // starting a screen after the user left. All three calls run on the main thread, like the
        // Runnable, so it cannot run between them.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void messageSendSuccess(byte[] message) {

    }

    @Override
    public void messageSendFailure() {
    }

    /**
     * Picks the next screen from event_id. With connection_status true, 100 sends "7" and opens
     * DoorOpenActivity, and 200 sends "5" and opens ActivityTirePressure. Any other id, a false
     * status, or no extra opens MainActivity. If anything throws, the exception is logged and no
     * screen starts.
     */
    private void checkNotificationIntent(Intent intent){
        try {
            if (intent.hasExtra("event_id")) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                // ListenerServiceFromMobile posts each warning with its event id as the
                // notification id, so this removes the tapped warning. The default 100 never
                // applies because hasExtra was checked first.
                notificationManager.cancel(intent.getIntExtra("event_id", 100));
                int event_id = intent.getIntExtra("event_id", 0);
                if (event_id == 100 &&
                        SharedPreferenceManager.instance.getBooleanFromPreference("connection_status")) {
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_home_click_control", "7".getBytes(), this);
                    startActivity(new Intent(SplashActivity.this, DoorOpenActivity.class));
                }
                else if (event_id == 200 &&
                        SharedPreferenceManager.instance.getBooleanFromPreference("connection_status")) {
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_home_click_control", "5".getBytes(), this);
                    startActivity(new Intent(SplashActivity.this, ActivityTirePressure.class));
                }  else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        } catch (Exception e){
            LogMessage.e(e);
        }
    }
}
