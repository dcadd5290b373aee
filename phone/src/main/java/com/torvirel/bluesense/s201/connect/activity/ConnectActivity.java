/*
 * Main menu of the connected-vehicle section. Data binding inflates the layout, and the track,
 * geofence, alert, settings, logout and footer vehicle-info controls all dispatch through onClick.
 * On create, and again on every resume, it checks the network. When online, it clears the shared
 * API client and re-sends the Firebase token through updategcm on a background executor. Users
 * with role "2" get a greyed, unclickable settings button and a different tracking path. A logout
 * broadcast receiver is registered in onResume and unregistered in onPause, so logout broadcasts
 * close this screen only while it is in the foreground.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.location.LocationUpdatesService;
import com.torvirel.bluesense.s201.connect.model.GeoFence;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.rest.ApiClient;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.databinding.ActivityConnectBinding;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.utils.AppExecutors;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;

import java.util.ArrayList;
import java.util.List;

public class ConnectActivity extends BaseActivity implements View.OnClickListener, OnCompleteListener<Void> {
    public static final int DEFAULT_REQUEST_CODE = 0;
    public ImageView sosIcon, vehicleInfoIcon;
    public Dialog sosDialog;
    /**
     * Firebase instance token read in onCreate and sent with each updategcm request; it starts as
     * an empty string.
     */
    public String gcmId = "";
    public List<Track> tracks;
    public com.torvirel.bluesense.s201.connect.db.MyDatabase database;

    public ActivityConnectBinding binding;
    public com.torvirel.bluesense.s201.connect.model.GeofenceModel geofenceModel;
    public ArrayList<com.torvirel.bluesense.s201.connect.model.GeoFence.geofences> geofences;
    public ArrayList<com.torvirel.bluesense.s201.connect.model.GeofenceModel> geofenceModels;
    /**
     * Role from preferences; the value "2" disables the settings button and routes tracking
     * through the user-id check in onClick.
     */
    public String roleId = "";
    public Context context;
    public LocationUpdatesService locationService = null;
    /**
     * Filter and receiver are rebuilt on every onResume and unregistered in onPause.
     */
    public IntentFilter logoutFilter;
    public BroadcastReceiver logoutReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding gives direct access to the menu buttons and the settings label used below.
        binding = (ActivityConnectBinding) DataBindingUtil.setContentView(ConnectActivity.this, R.layout.activity_connect);
        context = ConnectActivity.this;
        initViews();
        vehicleInfoIcon = findViewById(R.id.footer_vehicle_info);
        vehicleInfoIcon.setOnClickListener(this);
        binding.btnTrack.setOnClickListener(this);
        binding.btnFence.setOnClickListener(this);
        binding.btnAlert.setOnClickListener(this);
        binding.btnSettng.setOnClickListener(this);
        binding.btnLogout.setOnClickListener(this);

        Button btnPairedDevices = findViewById(R.id.bluetooth_settings);
        database = MyDatabase.getInstance(this);

        LocationServices.getGeofencingClient(this);

        AppUtils appUtils = AppUtils.getInstance(ConnectActivity.this);
        ApiInterface apiInterface = AppUtils.apiInterface;
        String userId = appUtils.prefs.getString("userid", "");
        String userKey = AppUtils.getInstance(ConnectActivity.this).prefs.getString("apikey", "");
        roleId = AppUtils.getInstance(ConnectActivity.this).prefs.getString("roleid", "");

        // Firebase must be initialised before FirebaseInstanceId is asked for the token.
        FirebaseApp.initializeApp(this);
        gcmId = FirebaseInstanceId.getInstance().getToken();

        AppUtils appSettings = AppUtils.getInstance(ConnectActivity.this);
        // Resets the isToggle flag on entry; commit writes it synchronously, and onResume clears
        // it again.
        appSettings.editor.putBoolean("isToggle", false);
        appSettings.editor.commit();
        List<GeoFence.geofences> nameList = new ArrayList<>();
        geofences = new ArrayList<>();
        geofenceModels = new ArrayList<>();

        Log.e("VehicleApp", AppUtils.getInstance(ConnectActivity.this).prefs.getString("freq_time", "") + " gcm_id " + gcmId);

        // For role "2", the settings entry stays visible but is greyed and ignores clicks.
        if (roleId.equals("2")) {
            binding.settingsLabel.setTextColor(getResources().getColor(R.color.dark_grey));
            binding.btnSettng.setClickable(false);
        }

        if (AppUtils.isNetworkAvailable(context)) {
            // The token update runs on the shared executor, off the main thread, and its reply is
            // handled by GcmUpdateCallback.
            AppExecutors.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Both cached references are cleared before getApiService is called, so the
                    // request does not start from the previously cached client.
                    ApiClient.client = null;
                    AppUtils.apiInterface = null;
                    AppUtils.getApiService().updategcm(gcmId, "A").enqueue(new GcmUpdateCallback(ConnectActivity.this));
                }
            });


        }

        sosIcon = findViewById(R.id.header_sos_icon);
        sosIcon.setOnClickListener(this);

        sosDialog = new Dialog(ConnectActivity.this);

        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("05550100100", ConnectActivity.this);
                return true;
            }
        });


        // This listener replaces the activity-level listener set just above. SOS taps therefore go
        // straight to the dialog toggle, not through onClick.
        sosIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sosDialog = AppController.getInstance().toggleEcallDialog(ConnectActivity.this, sosDialog, view, HomeActivity.aLog, false);
            }
        });

        sosDialog = new Dialog(ConnectActivity.this);
        LinearLayout mLayout = findViewById(R.id.layoutLoading);
    }

    @Override
    public void onResume() {
        // Each resume re-registers the logout receiver, clears isToggle, re-sends the token and
        // calls refresh when online. The super call comes last.
        AppUtils appUtils = AppUtils.getInstance(ConnectActivity.this);
        appUtils.editor.putBoolean("isToggle", false);
        appUtils.editor.commit();

        logoutFilter = new IntentFilter("android.intent.action.Logout");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("VehicleApp", "receiver for logout ");
                // On the logout broadcast, AppUtils.logout clears the session and this screen
                // finishes.
                AppUtils.getInstance(ConnectActivity.this).logout();
                ConnectActivity.this.finish();
            }
        };
        AppUtils.registerAppReceiver(this, logoutReceiver, logoutFilter);
        if (roleId.equals("2")) {

        }


        if (AppUtils.isNetworkAvailable(context)) {
            AppExecutors.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    ApiClient.client = null;
                    AppUtils.apiInterface = null;

                    AppUtils.getApiService().updategcm(gcmId, "A").enqueue(new GcmUpdateCallback(ConnectActivity.this));
                }

            });
        }


        if (AppUtils.isNetworkAvailable(context)) {
            refresh();
        }


        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Every click first passes through preventTwoClick and plays the slidew animation before
        // dispatch.
        AppUtils.preventTwoClick(view);
        view.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slidew));
        switch (view.getId()) {
            case R.id.btn_track:
                AppUtils.onUserAction();
                // Role "2" with stored user id "0" goes straight to live tracking. Any other id
                // shows progress and fetches vehicle settings, leaving the next step to
                // VehicleSettingsCallback. Other roles open LiveTrackingActivity with CLEAR_TOP,
                // which closes activities above an existing instance in the task.
                if (roleId.equals("2")) {
                    ApiInterface apiInterface = AppUtils.apiInterface;
                    String userId = AppUtils.getInstance(ConnectActivity.this).prefs.getString("userid", "");
                    if (userId.equals("0")) {
                        startActivity(new Intent(ConnectActivity.this,
                                LiveTrackingActivity.class));
                    } else {
                        tracks = new ArrayList<>();
                        ConnectivityUtils.showProgress(this);
                        AppUtils.getApiService().getVehSettings().enqueue(new VehicleSettingsCallback(ConnectActivity.this));
                    }


                    Log.d("tag", " livetracking enable status " + AppUtils.getInstance(ConnectActivity.this).prefs.getBoolean("alert_track", false));
                } else {
                    startActivity(new Intent(ConnectActivity.this,
                            LiveTrackingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            case R.id.btn_fence:
                startActivity(new Intent(ConnectActivity.this,
                        GeoFenceListActivity.class));
                break;
            case R.id.btn_alert:

                startActivity(new Intent(ConnectActivity.this,
                        NotificationAlertActivity.class));
                break;
            case R.id.btn_settng:
                AppUtils.preventTwoClick(view);
                startActivity(new Intent(ConnectActivity.this,
                        VehicleAlertActivity.class));
                break;
            case R.id.btn_logout:
                // Builds a title-less confirmation dialog with a transparent background from the
                // shared alert layout. The title is set to 19 sp and the window wraps its content,
                // centred.
                final Dialog dialog = new Dialog(ConnectActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.coustomalertdialog);

                TextView dialogueTitle = dialog.findViewById(R.id.alertheader);
                dialogueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                dialogueTitle.setText(getString(R.string.logout_title));

                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                Button btnYes = dialog.findViewById(R.id.ok);
                Button btnNo = dialog.findViewById(R.id.cancel);
                // Yes goes to LogoutConfirmClickListener and No to TermsDeclineListener, and both
                // receive this dialog instance.
                btnYes.setOnClickListener(new LogoutConfirmClickListener(this, dialog));

                btnNo.setOnClickListener(new TermsDeclineListener(this, dialog));
                dialog.show();

                break;

            case R.id.footer_vehicle_info:
                // This screen finishes before VehicleInformation starts, so it is not left on the
                // back stack.
                ConnectActivity.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slidew));
                startActivity(new Intent(ConnectActivity.this, VehicleInformation.class));
                break;

        }
    }

    /**
     * Completion callback for a Task<Void>. It sets is_first_time to true whether or not the task
     * succeeded.
     */
    @Override
    public void onComplete(Task<Void> task) {
        AppUtils appUtils = AppUtils.getInstance(this);
        ApiInterface apiInterface = AppUtils.apiInterface;
        appUtils.editor.putBoolean("is_first_time", true);
        appUtils.editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void refresh() {
    }

}
