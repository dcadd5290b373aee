/*
 * Lists vehicles in a RecyclerView, taking them from a serialized ArrayList stored under
 * "ARRAYLIST" inside the "veh_det" bundle extra. The header SOS icon gets separate tap and
 * long-press handlers, the footer icon opens VehicleInformation, and back logs out and returns to
 * LoginActivity. A logout receiver is registered in onResume and unregistered in onPause, so the
 * two must stay paired.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torvirel.bluesense.s201.databinding.ActivityVehicleAlertBinding;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.vehicle.connect.app.feature.adapter.VehicleAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.Menu;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.model.LoginResponse;

import java.util.ArrayList;
import com.torvirel.bluesense.s201.utils.ToastHelper;

public class VehicleActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "VehicleApp";

    public ActivityVehicleAlertBinding binding;
    public VehicleAdapter adapter;
    public String vehicleConfiguration = "";
    public String emergencyA = "";
    public String emergencyB = "";
    public String emergencyC = "";
    public ImageView sosIcon;

    public Dialog dialog;
    /**
     * Starts empty and is replaced by the deserialized list when the intent has extras. The
     * adapter is built from whichever list is current at that point.
     */
    public ArrayList<LoginResponse> vehicles;
    public Bundle extras;
    public IntentFilter logoutFilter;
    public BroadcastReceiver logoutReceiver;
    public String status = "";

    public ImageView footerVehicleInfo;

    public static final int DEFAULT_VALUE = 0;

    public Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_vehicle_alert);
        initViews();
        footerVehicleInfo = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerVehicleInfo.setOnClickListener(this);


        context = this;
        binding.title.setText(getResources().getString(R.string.connect_to_me));
        vehicles = new ArrayList<>();


        vehicleConfiguration = AppUtils.getPreference(this, "vehicleconfiguration","0");
        AppUtils.getPreference(this, "emergency","0");
        AppUtils.getPreference(this, "emergency2","0");

        // getExtras() is null when the intent carries no extras, as when SecondarySettingActivity
        // opens this screen for a vehicle choice; vehicles then stays empty.
        extras = getIntent().getExtras();
        if (extras != null) {
            Bundle bundle = getIntent().getBundleExtra("veh_det");
            vehicles = (ArrayList<LoginResponse>)bundle.getSerializable("ARRAYLIST");
            Log.i(TAG," size "+vehicles.size());
        }

        DividerItemDecoration itemDecor = new DividerItemDecoration(binding.recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(this, R.drawable.horizontal_divider);
        itemDecor.setDrawable(horizontalDivider);
        binding.recyclerView.addItemDecoration(itemDecor);
        // The listener passed here is an anonymous implementation with an empty body and adds no
        // handlers of its own.
        adapter = new VehicleAdapter(binding.recyclerView.getContext(), vehicles, new VehicleAdapter.ItemListener() {

        });

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        sosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        // The later setOnClickListener call replaces this one. Taps on the icon therefore go to
        // SosClickListener, and long presses go to SosLongClickListener.
        sosIcon.setOnClickListener(this);
        dialog = new Dialog(VehicleActivity.this);
        sosIcon.setOnLongClickListener(new SosLongClickListener(this));
        sosIcon.setOnClickListener(new SosClickListener(this));

        dialog = new Dialog(VehicleActivity.this);

        LinearLayout layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);


    }

    @Override
    public void onClick(View v) {

        AppUtils.preventTwoClick(v);
        int id = v.getId();

        if (id == R.id.settings) {
            AppUtils.preventTwoClick(v);
            // Blocked only when the configuration is exactly "00000000", ignoring case. The
            // default "0" and every other value open Menu with request code 111.
            if ("00000000".equalsIgnoreCase(vehicleConfiguration)&& !("0".equals(vehicleConfiguration))) {

                ToastHelper.showMessage("Feature Not Available");

            } else {

                startActivityForResult(new Intent(this, Menu.class), 111);


            }
        } else if (id == R.id.footer_vehicle_info) {

            // finish() only schedules teardown, so the animation and the VehicleInformation launch
            // below still run.
            finish();
            final Animation animSlide = AnimationUtils.loadAnimation(this,
                    R.anim.slidew);
            v.startAnimation(animSlide);
            startActivity(new Intent(this, VehicleInformation.class));




        }
    }

    @Override
    public void onBackPressed() {

        // Back does not call super. Instead it logs out, opens LoginActivity, finishes this
        // screen, and then calls ActivityTracker.reset().
        AppUtils.getInstance(this).logout();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        ActivityTracker.reset();
    }


    @Override
    public void onPause() {
        // Unregisters the receiver created in onResume; it must stay paired with that
        // registration, or unregisterReceiver throws.
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // A new filter and receiver are created on each resume, so onPause always removes the most
        // recently registered one.
        logoutFilter = new IntentFilter("android.intent.action.Logout");
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                Log.i(TAG, "receiver for logout ");
                // Whenever the logout action arrives while this screen is resumed, it logs out
                // through AppUtils and closes the screen.
                AppUtils.getInstance(VehicleActivity.this).logout();
                finish();

            }
        };
        AppUtils.registerAppReceiver(this, logoutReceiver, logoutFilter);
        status.equals("2");
        super.onResume();

    }
}
