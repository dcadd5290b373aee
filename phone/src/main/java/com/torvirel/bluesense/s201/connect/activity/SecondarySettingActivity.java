/*
 * Manages the account's secondary drivers. It fetches them from the API, mirrors them into the
 * local Room slave table, and falls back to that table through LiveData when there is no network
 * at startup. One dialog adds a driver (type 1) or edits one (type 2), a confirmation dialog
 * handles deletion, and assigning a driver opens VehicleActivity and handles its result. The users
 * list backs DriverAdapter; loadDrivers refills it and sets showAddButtons, which hides the add
 * controls at three or more drivers and is read again by the connectivity callback. A logout
 * receiver is registered in onResume and unregistered in onPause, so the two must stay paired.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.internal.FastSafeIterableMap;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.room.RoomSQLiteQuery;

import common.network.ConnectivityMonitor;
import common.network.LoadingListener;

import com.google.gson.Gson;
import com.torvirel.bluesense.s201.databinding.ActivitySecSettingBinding;
import com.torvirel.bluesense.s201.databinding.UserSettingAlertBinding;
import com.vehicle.connect.app.feature.activity.AddDriverCallback;
import com.vehicle.connect.app.feature.activity.DeleteDriverConfirmListener;
import com.vehicle.telematics.app.connect.listener.UpdateAlertCallback;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.vehicle.connect.app.feature.activity.SlaveObserver;
import com.vehicle.connect.app.feature.activity.UpdateDriverCallback;
import com.vehicle.connect.app.feature.activity.VehSettingsCallback;
import com.vehicle.connect.app.feature.adapter.DriverAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.connect.db.DatabaseDaoImpl;
import com.vehicle.connect.app.feature.db.SlaveLiveDataLoader;
import com.vehicle.connect.app.feature.listener.DriverItemListener;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.Menu;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.GeofenceModel;
import com.torvirel.bluesense.s201.connect.model.SlaveModel;
import com.torvirel.bluesense.s201.connect.model.Track;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


/**
 * Implements LoadingListener so that ConnectivityMonitor, registered in onCreate, can call
 * onNetworkStateChanged.
 */
public class SecondarySettingActivity extends BaseActivity implements View.OnClickListener, LoadingListener {
    private static final String TAG = "VehicleApp";

    /**
     * This is the same list object handed to DriverAdapter. loadDrivers clears and refills it in
     * place, and the dialogs and onActivityResult index into it by adapter position.
     */
    public List<Driver.user> users;
    public List<Track> tracks;
    public DriverAdapter adapter;
    /**
     * Read from preferences with a default of "0". onClick blocks the settings screen only when
     * the value equals "00000000".
     */
    public String vehicleConfiguration = "";
    public ActivitySecSettingBinding binding;
    public String userId = "";

    public String roleId = "";

    /**
     * Starts false and is set only by loadDrivers: true below three drivers, false at three or
     * more. onNetworkStateChanged reads it to decide whether to re-show the add controls after
     * reconnecting.
     */
    public boolean showAddButtons;
    public ImageView footerVehicleInfo;
    /**
     * Adapter position of the driver last edited or picked for assignment. onActivityResult reads
     * it to choose which driver id to send with the returned vehicle id.
     */
    public int selectedIndex;
    /**
     * Guards the OK button of the add/edit dialog. Once it is set, later taps only dismiss the
     * dialog and send no further request.
     */
    public boolean requestInProgress = false;

    public IntentFilter logoutFilter;
    public BroadcastReceiver logoutReceiver;
    public String status = "";
    public Context context;
    public LiveData<List<SlaveModel>> slaves;
    public MyDatabase database;

    public ConnectivityMonitor eventBus;

    private final AtomicReference<Object> pendingRequest = new AtomicReference<>();
    private final FastSafeIterableMap<Object, Object> observerMap = new FastSafeIterableMap<>();
    private final List<String> deviceList = new ArrayList<>();
    private final WeakReference<SecondarySettingActivity> activityReference = new WeakReference<>(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sec_setting);
        initViews();
        footerVehicleInfo = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerVehicleInfo.setOnClickListener(this);
        context = this;
        // The monitor is initialised before its singleton is fetched and this activity is added as
        // a listener, which is how onNetworkStateChanged gets called.
        ConnectivityMonitor.init(this);
        eventBus = ConnectivityMonitor.getInstance();
        eventBus.addListener(this);
        initViews();

        // Values come from the shared preferences held by AppUtils, with an empty string when a
        // key is missing. roleId is passed to DriverAdapter below.
        userId = AppUtils.getInstance(this).prefs.getString("userid", "");
        String apiKey = AppUtils.getInstance(this).prefs.getString("apikey", "");

        tracks = new ArrayList<>();
        users = new ArrayList<>();

        roleId = AppUtils.getInstance(this).prefs.getString("roleid", "");
        vehicleConfiguration = AppUtils.getPreference(this, "vehicleconfiguration", "0");
        String emergency = AppUtils.getPreference(this, "emergency", "0");
        String emergencyA = AppUtils.getPreference(this, "emergency2", "0");

        DividerItemDecoration itemDecor = new DividerItemDecoration(binding.driverList.getContext(), LinearLayoutManager.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(this, R.drawable.horizontal_divider);
        itemDecor.setDrawable(horizontalDivider);

        binding.driverList.addItemDecoration(itemDecor);
        adapter = new DriverAdapter(binding.driverList.getContext(), users,
                new DriverItemListener() {


                    @Override
                    public void onEdit(int position, GeofenceModel item) {
                        // Remembers the row, then opens the dialog in edit mode (type 2),
                        // prefilled from that driver. The driver id goes along so the update
                        // request can name it.
                        selectedIndex = position;
                        showDriverDialog(users.get(position).getName(), users.get(position).getMobile(), users.get(position).getOtp(), 2, users.get(position).getId());
                    }

                    @Override
                    public void onAssign(int position, long temporalCreationDate) {
                        selectedIndex = position;
                        // Uses request code 1. The chosen vehicle comes back through
                        // onActivityResult, which uses selectedIndex to find this driver.
                        startActivityForResult(new Intent(SecondarySettingActivity.this, VehicleActivity.class), 1);
                    }

                    @Override
                    public void onDelete(int position, long temporalCreationDate) {
                        final SecondarySettingActivity context = SecondarySettingActivity.this;

                        // Builds the delete confirmation by hand: no title bar, a transparent
                        // window background so only the custom layout shows, centred and sized to
                        // its content.
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.coustomalertdialog);

                        TextView header = (TextView) dialog.findViewById(R.id.alertheader);
                        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0F);

                        header.setText(getString(R.string.deldriver_title));

                        android.view.Window window = dialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                        Button ok = (Button) dialog.findViewById(R.id.ok);

                        Button cancel = (Button) dialog.findViewById(R.id.cancel);

                        // The row position goes to the confirm listener; the cancel button hands
                        // the dialog to TermsDeclineListener.
                        ok.setOnClickListener(new DeleteDriverConfirmListener(context, dialog, position));
                        cancel.setOnClickListener(new TermsDeclineListener(context, dialog));
                        dialog.show();
                    }

                    @Override
                    public void onSelect(int position, GeofenceModel item) {
                    }

                }, roleId);

        binding.driverList.setAdapter(adapter);
        binding.driverList.setHasFixedSize(true);
        binding.driverList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // users was created empty just above, so the else branch runs here and the add controls
        // start visible. loadDrivers sets the real state once drivers arrive.
        if (users.size() >= 3) {
            showAddButtons = false;
            binding.addUserLabel.setVisibility(View.GONE);
            binding.addUser.setVisibility(View.GONE);
        } else {
            binding.addUserLabel.setVisibility(View.VISIBLE);
            binding.addUser.setVisibility(View.VISIBLE);
        }
        binding.addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.preventTwoClick(v);
                // Type 1 opens the dialog blank for adding a driver.
                showDriverDialog("", "", "", 1, "");
            }
        });

        database = MyDatabase.getInstance(this);
        // When online, the API is the source and loadDrivers rewrites the cache. When offline, the
        // cached rows are shown instead.
        if (AppUtils.isNetworkAvailable(context)) {
            loadDrivers(1);
        } else {
            // Offline: show the drivers cached in the local database
            DatabaseDaoImpl dao = (DatabaseDaoImpl) database.getGeofenceDao();
            // Builds a query over every row of the slave table with no bind arguments (the 0). The
            // loader runs it on the DAO database's query executor and exposes the rows as
            // LiveData.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM slave", 0);
            SlaveLiveDataLoader listSource = new SlaveLiveDataLoader(dao, dao.__db.getQueryExecutor(), query);
            slaves = listSource.getLiveData();
            // Observing with this activity as the lifecycle owner ties updates to its lifecycle;
            // SlaveObserver receives each emitted list.
            slaves.observe(this, new SlaveObserver(this));
            ToastHelper.show(this, getString(R.string.lbl_no_connection));
        }

        new Dialog(this);
        LinearLayout layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Tests resultCode, not requestCode, so any result of 1 is treated as a vehicle choice
        // carrying a "veh_id" extra. The driver is the one at selectedIndex, set by onAssign.
        if (resultCode == 1) {
            if (AppUtils.isNetworkAvailable(context)) {
                final String vid = data.getStringExtra("veh_id");
                Log.e(TAG, "" + vid + " success " + users.get(selectedIndex).getId());
                ConnectivityUtils.showProgress(SecondarySettingActivity.this);
                // Progress is shown before the call and UpdateAlertCallback receives the outcome.
                // The driver id is turned into a string by concatenation.
                AppUtils.getApiService().assigndriver(vid, users.get(selectedIndex).getId() + "").enqueue(new UpdateAlertCallback(this));
            } else {
                ToastHelper.show(this, getString(R.string.lbl_no_connection));
            }
        }


    }

    /**
     * Shows the add/edit driver dialog. Type 1 starts blank and sends an add request. Type 2
     * prefills the name, the mobile and both OTP fields, locks the mobile field, and sends an
     * update carrying id. Inside this method the dialog's own binding shadows the activity's
     * binding field.
     */
    public void showDriverDialog(final String name, final String mobile, final String otp, final int type, final String id) {


        final Dialog dialog = new Dialog(SecondarySettingActivity.this);

        final UserSettingAlertBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.user_setting_alert, null, false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        android.view.Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);


        Button ok = (Button) dialog.findViewById(R.id.ok);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);


        if (type == 2) {
            binding.title.setText("Edit User Details");

            binding.userName.setText(name);
            binding.mobileNumber.setText(mobile);
            binding.otpText.setText(otp);
            binding.otpInput.setText(otp);
            // In edit mode the mobile field cannot take focus and is greyed, so only the name can
            // change. The update request sends an empty mobile.
            binding.mobileNumber.setFocusable(false);
            binding.mobileNumber.setTextColor(Color.GRAY);

        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = binding.userName.getText().toString();
                String mobile = binding.mobileNumber.getText().toString();


                // Checks run in order and stop at the first failure, putting the error on that
                // field: empty name, empty mobile, then a mobile shorter than 10 characters. For
                // example, a 9-character entry fails and a 10-character one passes; length is the
                // only format check.
                if (name.equals("")) {

                    binding.userName.setError(getString(R.string.enter_user));
                    binding.userName.requestFocus();
                } else if (mobile.equals("")) {
                    binding.mobileNumber.setError(getString(R.string.lbl_mob_num));
                    binding.mobileNumber.requestFocus();
                } else if (mobile.length() < 10) {
                    binding.mobileNumber.setError(getString(R.string.lbl_mob_digit));
                    binding.mobileNumber.requestFocus();
                } else {

                    // When offline the dialog stays open with a toast, so the typed input is kept.
                    if (AppUtils.isNetworkAvailable(context)) {
                        // Ignore repeated submissions while a request is running
                        if (!requestInProgress) {
                            requestInProgress = true;
                            if (type == 1) {
                                ConnectivityUtils.showProgress(SecondarySettingActivity.this);
                                // Passes name, mobile and the fixed "1234" as the third argument
                                // to both the add request and AddDriverCallback.
                                AppUtils.getApiService().adddriver(name, mobile, "1234").enqueue(new AddDriverCallback(SecondarySettingActivity.this, name, mobile, "1234"));
                            } else if (type == 2) {
                                // Edit sends the name, an empty string and the driver id as
                                // updateDriver's three arguments.
                                updateDriver(name, "", id);
                            }
                        }
                        // The dialog is dismissed whether or not a request was sent, so a tap
                        // while requestInProgress is set just closes it.
                        dialog.dismiss();
                    } else {
                        ToastHelper.show(SecondarySettingActivity.this, (getString(R.string.lbl_no_connection)));
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {

        AppUtils.preventTwoClick(view);
        int id = view.getId();

        if (id == R.id.settings) {
            AppUtils.preventTwoClick(view);
            // Blocked only when the configuration is exactly "00000000", ignoring case. The
            // default "0" and every other value open Menu with request code 111; the second test
            // cannot change the result once the first one matches.
            if ("00000000".equalsIgnoreCase(vehicleConfiguration) && !("0".equals(vehicleConfiguration))) {

                ToastHelper.showMessage("Feature Not Available");
            } else {
                startActivityForResult(new Intent(this, Menu.class), 111);
            }
        } else if (id == R.id.footer_vehicle_info) {

            // finish() only schedules teardown, so the animation and startActivity below still run
            // on this view and context.
            finish();
            final Animation animSlide = AnimationUtils.loadAnimation(this,
                    R.anim.slidew);
            view.startAnimation(animSlide);
            startActivity(new Intent(this, VehicleInformation.class));
        }
    }


    /**
     * Arguments are sent to updatedriver in order, and the third is also given to
     * UpdateDriverCallback. Progress is shown here and left for the callback to handle.
     */
    public void updateDriver(String name, String mobile, String otp) {
        ConnectivityUtils.showProgress(SecondarySettingActivity.this);
        AppUtils.getApiService().updatedriver(name, mobile, otp).enqueue(new UpdateDriverCallback(this, otp));
    }

    public void updateLiveTrack() {
        // Serialises the whole tracks list to JSON with Gson and posts it with the fixed vehicle
        // id "1". An empty list sends "[]".
        Gson gson = new Gson();

        String loginDetJson = gson.toJson(tracks);
        String vid = "1";


        Log.i(TAG, " time " + loginDetJson);
        if (AppUtils.isNetworkAvailable(context)) {
            ConnectivityUtils.showProgress(SecondarySettingActivity.this);
            AppUtils.getApiService().updatelivetrack(vid, loginDetJson).enqueue(new UpdateAlertCallback(this));
        } else {
            ToastHelper.show(this, getString(R.string.lbl_no_connection));
        }


    }


    /**
     * Fetches the drivers. On success code "1" it updates the cache, the list and the add
     * controls, then chains a vehicle-settings request; type is only passed through to
     * VehSettingsCallback. Code "-1" logs out, and an HTTP error or an empty body shows a
     * try-later toast.
     */
    public void loadDrivers(final int type) {
        ConnectivityUtils.showProgress(SecondarySettingActivity.this);
        AppUtils.getApiService().getdriver().enqueue(new Callback<Driver>() {
            @Override
            public void onResponse(@NonNull Call<Driver> call, @NonNull final Response<Driver> response) {
                // Progress is hidden on every response path before branching, and onFailure does
                // the same.
                ConnectivityUtils.hideProgress(SecondarySettingActivity.this);

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getSuccess().equals("1")) {


                            if (response.body().user != null) {
                                if (response.body().user.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {


                                            binding.noConnectionLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    // Replace the locally cached drivers with the fetched list
                                    AsyncTask.execute(new Runnable() {
                                        @Override
                                        public void run() {


                                            ((DatabaseDaoImpl) database.getGeofenceDao()).deleteAll();

                                            // Each driver maps to a SlaveModel that keeps the
                                            // mobile, the name, and the driver id as sid.
                                            // deleteAll runs first so the table holds only this
                                            // response. This work runs off the main thread because
                                            // Room rejects main-thread queries by default.
                                            for (int i = 0; i < response.body().user.size(); i++) {
                                                Driver.user slave = response.body().user.get(i);

                                                SlaveModel slaveModel = new SlaveModel();
                                                slaveModel.setMobile(slave.getMobile());

                                                slaveModel.setSid(slave.getId());
                                                slaveModel.setName(slave.getName());

                                                ((DatabaseDaoImpl) database.getGeofenceDao()).insert(slaveModel);
                                            }

                                        }
                                    });


                                    // The in-memory list is refilled right after the cache write
                                    // is queued, so the screen updates without waiting for the
                                    // database.
                                    users.clear();

                                    users.addAll(response.body().user);


                                    binding.emptyText.setVisibility(View.GONE);

                                    // Also records showAddButtons, which onNetworkStateChanged() reads when the
                                    // connection comes back.
                                    if (users.size() >= 3) {
                                        // For example, two drivers keep the add controls visible,
                                        // while a third hides them.
                                        showAddButtons = false;
                                        binding.addUser.setVisibility(View.GONE);
                                        binding.addUserLabel.setVisibility(View.GONE);
                                    } else {
                                        showAddButtons = true;
                                        binding.addUser.setVisibility(View.VISIBLE);
                                        binding.addUserLabel.setVisibility(View.VISIBLE);
                                    }
                                    if (adapter != null) {
                                        binding.driverList.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The settings request is chained only after a non-empty
                                    // driver list. VehSettingsCallback gets this activity and the
                                    // type given to loadDrivers.
                                    if (AppUtils.isNetworkAvailable(context)) {
                                        ConnectivityUtils.showProgress(SecondarySettingActivity.this);

                                        AppUtils.getApiService().getVehSettings().enqueue(new VehSettingsCallback(SecondarySettingActivity.this, type));
                                    }
                                } else {
                                    // An empty list (the last driver deleted) empties the
                                    // list and its cache and shows the add controls; it also
                                    // sets showAddButtons.
                                    users.clear();
                                    // Unlike the non-empty case, no settings request follows here.
                                    showAddButtons = true;
                                    binding.driverList.setAdapter(adapter);
                                    binding.emptyText.setVisibility(View.VISIBLE);
                                    AsyncTask.execute(() -> ((DatabaseDaoImpl) database.getGeofenceDao()).deleteAll());
                                    binding.addUserLabel.setVisibility(View.VISIBLE);
                                    binding.addUser.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {

                            // getSuccess() is reused as the message. Only "-1" has an effect,
                            // logging the user out; any other code is passed over with no
                            // feedback.
                            String message = response.body().getSuccess();


                            if (message.equals("-1")) {

                                AppUtils.getInstance(SecondarySettingActivity.this).logout();


                            }


                        }
                    } else {

                        ToastHelper.show(SecondarySettingActivity.this, SecondarySettingActivity.this.getString(R.string.lbl_try_later));

                    }
                } else {

                    ToastHelper.show(SecondarySettingActivity.this, SecondarySettingActivity.this.getString(R.string.lbl_try_later));
                }


            }

            @Override
            public void onFailure(@NonNull Call<Driver> call, @NonNull Throwable t) {
                // A transport failure logs the throwable, toasts, and hides the progress shown at
                // the start of loadDrivers.
                Log.e(TAG, "" + t + "failure ");
                ToastHelper.show(SecondarySettingActivity.this, SecondarySettingActivity.this.getString(R.string.lbl_try_later));
                ConnectivityUtils.hideProgress(SecondarySettingActivity.this);


            }
        }

        );
    }

    // Connectivity callback: shows the offline view and hides the add controls while disconnected
    @Override
    public void onNetworkStateChanged(boolean isLoading) {
        // Here false means disconnected. For example, with three drivers showAddButtons is false,
        // so reconnecting leaves the add controls hidden.
        if (!isLoading) {
            binding.noConnectionLayout.setVisibility(View.VISIBLE);

            binding.addUser.setVisibility(View.GONE);
            binding.addUserLabel.setVisibility(View.GONE);

        } else {
            binding.noConnectionLayout.setVisibility(View.GONE);
            if (showAddButtons) {
                binding.addUser.setVisibility(View.VISIBLE);
                binding.addUserLabel.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume. The calls must stay balanced, because
        // unregistering a receiver that is not registered throws.
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A fresh filter and receiver are created on each resume, so onPause always unregisters
        // the most recently registered instance.
        logoutFilter = new IntentFilter("android.intent.action.Logout");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                Log.i(TAG, "receiver for logout ");
                // Whenever the logout action is broadcast while this screen is resumed, it logs
                // out through AppUtils and closes the screen.
                AppUtils.getInstance(SecondarySettingActivity.this).logout();
                finish();

            }
        };
        AppUtils.registerAppReceiver(this, logoutReceiver, logoutFilter);
        status.equals("2");
        super.onResume();

    }
}
