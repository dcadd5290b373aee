/*
 * Fetches vehicle alerts from a remote API for the notification type given in the launching
 * intent's "addfence" extra, and sends footer and header taps on to other screens. onCreate binds
 * the layout, reads the type, calls loadNotifications when the network is up, and wires every
 * click to this activity's single onClick switch. onResume registers a receiver that reloads the
 * list when an alert broadcast carries the same type, and onPause unregisters it.
 * loadNotifications replaces the shared alerts list on each successful response and switches
 * between the list and an empty-state text. The eco-sense footer path checks terms acceptance and
 * stored trip and history counts before it opens the green drive home screen or shows a loading
 * overlay.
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
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import app.vehicle.base.common.connect.adapter.NotificationAdapter;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.databinding.ActivityNotificationBinding;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.model.Notification;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing View.OnClickListener lets one switch in onClick handle every footer and header view
 * that onCreate registers with this activity.
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    public ImageView headerBackButton, headerVehicleName, headerSosIcon;
    public ImageView footerAudioControl,footerClimateControl, footerEcoSense, footerShareLocation, footerVehicleInfo, footerHome, footerSearch;

    public static final int sosRequestCode = 0;

    /**
     * Holds the ecall dialog. setupSosButton replaces it, and each SOS tap stores whatever
     * toggleEcallDialog returns, so the next tap passes in the current dialog.
     */
    public Dialog dialog;
    /**
     * Overlay used on the eco-sense path when no trip history exists. It is assigned near the end
     * of onCreate and stays null until then.
     */
    public LinearLayout loadingLayout;


    public Context context;
    public Bundle extras;
    /**
     * notificationType is sent to getallNotify and compared with alert broadcasts. It keeps its ""
     * start value unless the intent has extras.
     */
    public String notificationType = "", filterValue = "";
    /**
     * Backing list shared with NotificationAdapter. It is cleared and refilled in place on each
     * non-empty successful response.
     */
    public List<Notification.alerts> alerts = new ArrayList<>();
    public NotificationAdapter adapter;
    public ActivityNotificationBinding binding;

    public BroadcastReceiver receiver;
    public IntentFilter receiverFilter;
    /**
     * Type carried by the latest ALERT broadcast. It persists across broadcasts, so a broadcast
     * without extras is compared using the previous value.
     */
    public String pendingFence = "";

    /**
     * Shows the progress indicator, then queues an asynchronous request for alerts of
     * notificationType. The callback runs after this method returns and hides the progress on both
     * success and failure.
     */
    public void loadNotifications() {

        Log.i("VehicleApp", " type " + notificationType);
        ConnectivityUtils.showProgress(NotificationActivity.this);
        // Show the progress bar


        Call<Notification> call = AppUtils.getApiService().getallNotify(notificationType);
        call.enqueue(new Callback<Notification>() {
            @Override
            public void onResponse(Call<Notification> call, Response<Notification> response) {
                ConnectivityUtils.hideProgress((NotificationActivity.this));

                // Only an HTTP success with a body and a success code of "1" updates the screen.
                // Other codes change nothing on screen, except "-1".
                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        if (response.body().getSuccess().equals("1")) {

                            // A null alerts field leaves the previous rows and visibility as they
                            // were, while an empty list shows the empty-state text instead.
                            if (response.body().alerts != null) {
                                if (response.body().alerts.size() > 0) {

                                    // Clearing before addAll replaces the rows instead of
                                    // appending them, so repeated reloads from broadcasts don't
                                    // duplicate entries.
                                    alerts.clear();
                                    alerts.addAll(response.body().alerts);

                                    binding.emptyText.setVisibility(View.GONE);
                                    binding.alertsList.setVisibility(View.VISIBLE);
                                    // Every non-empty response builds a new adapter and layout
                                    // manager instead of notifying the existing adapter.
                                    adapter = new NotificationAdapter(binding.alertsList.getContext(), alerts, notificationType);
                                    binding.alertsList.setAdapter(adapter);
                                    binding.alertsList.setHasFixedSize(true);
                                    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NotificationActivity.this);
                                    // Reverse layout draws position 0 at the bottom, so the last
                                    // alert in the response appears at the top of the list.
                                    linearLayoutManager.setReverseLayout(true);
                                    linearLayoutManager.setStackFromEnd(true);
                                    binding.alertsList.setLayoutManager(linearLayoutManager);



                                } else {
                                    binding.emptyText.setVisibility(View.VISIBLE);
                                    binding.alertsList.setVisibility(View.GONE);
                                }


                            }

                        } else {
                            // A success code of "-1" ends the session through AppUtils. The user
                            // stays on this screen until another action moves them.
                            if (response.body().getSuccess().equals("-1")) {
                                AppUtils.getInstance(NotificationActivity.this).logout();
                            }

                        }
                    } else
                        ToastHelper.show(NotificationActivity.this, getString(R.string.lbl_try_later));
                } else
                    ToastHelper.show(NotificationActivity.this, getString(R.string.lbl_try_later));
            }

            @Override
            public void onFailure(Call<Notification> call, Throwable t) {
                // Network and conversion failures land here. The list keeps whatever it last
                // showed, and the progress indicator is hidden after the toast.
                Log.i("failure ", "" + t.getMessage());
                ToastHelper.show(NotificationActivity.this, getString(R.string.lbl_try_later));
                ConnectivityUtils.hideProgress(NotificationActivity.this);
            }
        });

    }


    /**
     * Back only cancels a pending toast and does not call super, so the system back key leaves
     * this screen open. The header back button reaches home through openHome.
     */
    @Override
    public void onBackPressed() {
        ToastHelper.cancel();
    }

    @Override
    public void onClick(View view) {
        // Every tap first goes through preventTwoClick and onUserAction and plays the slide
        // animation. The switch on the view id then picks the destination.
        AppUtils.preventTwoClick(view);
        AppUtils.onUserAction();
        Animation anim = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
        view.startAnimation(anim);

        switch (view.getId()) {


            case R.id.footer_audio_control:
                // finish comes before startActivity, so this screen leaves the back stack while
                // the audio screen opens.
                if(AppUtils.isConnected()) { // Check if Bluetooth is connected
                    finish(); // Finish the current activity
                    Animation audioAnim = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
                    view.startAnimation(audioAnim);
                    Intent audioIntent = new Intent(NotificationActivity.this, AudioControlNewUI.class);
                    startActivity(audioIntent);
                }else{
                    ToastHelper.show(NotificationActivity.this,getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {  // check the bluetooth connectivity
                    // Climate control is offered only on climate or eco-sense variants. It also
                    // requires the stored "Accessmode" preference, which defaults to "0", to be
                    // anything other than "1".
                    if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()) {
                        ToastHelper.show(NotificationActivity.this, getResources().getString(R.string.featurenotavailabe));
                    } else {
                        String access = AppUtils.getPreference(NotificationActivity.this, "Accessmode", "0"); // check if the access is enabled or not
                        if (!"1".equalsIgnoreCase(access)) { // if the access monitor is disabled then go to climate control
                            finish();
                            Animation anim4 = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
                            view.startAnimation(anim4);
                            Intent i4 = new Intent(NotificationActivity.this, ClimateControlNewUI.class);
                            startActivity(i4);

                        }else{
                            ToastHelper.show(NotificationActivity.this,getResources().getString(R.string.accessorymode));
                        }
                    }
                }else{
                    ToastHelper.show(NotificationActivity.this,getString(R.string.bluetoothdisconnected));
                }

                break;

            case R.id.footer_home:
                openHome(view);
                break;
            case R.id.footer_eco_sense:

                // Base variants get a not-available toast. Every other variant continues to the
                // terms check.
                if (AppState.isBaseVariant()) {

                    ToastHelper.show(NotificationActivity.this, getResources().getString(R.string.featurenotavailabe));

                } else {

                    boolean flag = false;

                    // Until terms are accepted, a borderless, centered terms dialog is shown. The
                    // accept and decline listeners receive the dialog so they can act on it, and
                    // nothing navigates from this branch.
                    if (!AppUtils.isTermsAccepted(context)) {
                        final Dialog dialog = new Dialog(NotificationActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_terms_green_drive);
                        Button ok = dialog.findViewById(R.id.btn_uninstall_yes);
                        Button cancel = dialog.findViewById(R.id.btn_uninstall_no);
                        TextView textView = dialog.findViewById(R.id.text_terms_link);
                        textView.setVisibility(View.GONE);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        textView.setOnClickListener(new TermsLinkListener(this));

                        ok.setOnClickListener(new TermsAcceptListener(this, dialog));


                        cancel.setOnClickListener(new TermsDeclineListener(this, dialog));

                        dialog.show();

                    } else {


                        // Example: with 3 trips and 2 history entries, flag becomes true and
                        // GreenHomeActivity opens with history_filter false. With 3 trips but 0
                        // history entries, or with 0 trips, flag stays false.
                        int count = DatabaseHelper.getInstance().getTripCount();

                        if (count > 0) {
                            int historyCount = DatabaseHelper.getInstance().getHistoryCount();
                            if (historyCount > 0) {
                                flag = true;

                                Intent intentHome = new Intent(NotificationActivity.this, GreenHomeActivity.class);
                                intentHome.putExtra("history_filter", false);
                                startActivity(intentHome);
                            }
                        }
                        // With no history, the overlay becomes visible and LoadingTimeoutRunnable
                        // is posted to run 7000 ms later on the overlay view's handler.
                        if (!flag) {
                            // show the loading overlay before starting green drive
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.postDelayed(new LoadingTimeoutRunnable(this), 7000L);
                        }
                    }
                }
                break;

            // Share location, vehicle info and search need no connection or variant check. Each
            // one finishes this screen before starting its target.
            case R.id.footer_share_location:

                finish();
                Animation shareAnim = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
                view.startAnimation(shareAnim);
                Intent i = new Intent(NotificationActivity.this, CarFinderNew.class);
                startActivity(i);

                break;

            case R.id.footer_vehicle_info:
                finish();
                Animation anim2 = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
                view.startAnimation(anim2);
                Intent i2 = new Intent(NotificationActivity.this, VehicleInformation.class);
                startActivity(i2);
                break;

            case R.id.footer_search:
                finish();
                Animation anim3 = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
                view.startAnimation(anim3);
                Intent i3 = new Intent(NotificationActivity.this, ExploreMahindra.class);
                startActivity(i3);
                break;
            // The back button and the vehicle name share the home route with the home footer icon.
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                openHome(view);
                break;
            case R.id.info:
                AppUtils.showInfo(NotificationActivity.this);
                break;
        }
    }

    /**
     * Finishes this screen and starts HomeActivity. The animation started on the tapped view just
     * before is only visual.
     */
    private void openHome(View view) {
        finish();
        Animation anim1 = AnimationUtils.loadAnimation(NotificationActivity.this, R.anim.slidew);
        view.startAnimation(anim1);
        Intent i1 = new Intent(NotificationActivity.this, HomeActivity.class);
        startActivity(i1);
    }

    /**
     * Order matters here. The binding must exist before loadNotifications, because its callback
     * writes to binding views. The footer views must be found before updateFooterVisibility and
     * the click wiring use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // DataBindingUtil sets the content view and returns the binding that later holds the list
        // and the empty-state text.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notification);

        footerAudioControl = findViewById(R.id.footer_audio_control);
        footerClimateControl = findViewById(R.id.footer_climate_control);
        footerEcoSense = findViewById(R.id.footer_eco_sense);
        footerShareLocation = findViewById(R.id.footer_share_location);
        footerVehicleInfo = findViewById(R.id.footer_vehicle_info);
        footerHome = findViewById(R.id.footer_home);
        footerSearch = findViewById(R.id.footer_search);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerVehicleName = findViewById(R.id.header_vehicle_name);
        Button infoButton = findViewById(R.id.info);


        String useridget = AppUtils.getInstance(NotificationActivity.this).prefs.getString("userid", "");
        String key = AppUtils.getInstance(NotificationActivity.this).prefs.getString("apikey", "");


        extras = this.getIntent().getExtras();
        // Without extras no request is made, so the list stays as the layout declares it.
        if (extras != null) {

            notificationType = extras.getString("addfence");

            if (AppUtils.isNetworkAvailable(context)) {
                loadNotifications();
            } else {
                ToastHelper.show(NotificationActivity.this, getString(R.string.lbl_no_connection));
            }

        }

        // This layout manager only supplies the vertical orientation for the divider.
        // loadNotifications installs its own manager on the list later.
        final LinearLayoutManager llm = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration itemDecor = new DividerItemDecoration(binding.alertsList.getContext(), llm.getOrientation());
        Drawable divider = getDrawable(R.drawable.horizontal_divider);
        itemDecor.setDrawable(divider);
        binding.alertsList.addItemDecoration(itemDecor);


        footerAudioControl.setOnClickListener(this);
        footerHome.setOnClickListener(this);
        footerEcoSense.setOnClickListener(this);
        footerShareLocation.setOnClickListener(this);
        footerVehicleInfo.setOnClickListener(this);
        footerSearch.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        headerVehicleName.setOnClickListener(this);
        footerClimateControl.setOnClickListener(this);


        setupSosButton();
        dialog = new Dialog(NotificationActivity.this);
        loadingLayout=findViewById(R.id.layoutLoading);
        updateFooterVisibility();
        setupSosButton();
    }

    /**
     * Picks footer icons by variant in priority order: base or mid first, then climate, then
     * eco-sense. Each branch hides two icons and shows five. If no variant matches, the layout's
     * own visibility stays.
     */
    @Override
    public void updateFooterVisibility() {
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimateControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerAudioControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);

        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControl.setVisibility(View.GONE);
            footerSearch.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerEcoSense.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A long press sends the ecall SMS at once through AppController. A short press toggles the
     * ecall dialog and keeps the returned dialog in the field for the next toggle.
     */
    public void setupSosButton() {
        headerSosIcon = findViewById(R.id.header_sos_icon);
        dialog = new Dialog(NotificationActivity.this);
        headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("09000000000", NotificationActivity.this);
                return true;
            }
        });

        headerSosIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = AppController.getInstance().toggleEcallDialog(NotificationActivity.this, dialog, v, null, false);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Returns true for every item, including ones not matched. The places action opens
     * MainActivity with an int "addfence" extra of 1. The home item routes to onBackPressed, which
     * here only cancels a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        switch (id) {
            case R.id.action_places:

                startActivity(new Intent(NotificationActivity.this, MainActivity.class).putExtra("addfence", 1));

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }


    /**
     * Unregisters the receiver built in the matching onResume. Together the pair keeps one
     * registration while the screen is in the foreground.
     */
    @Override
    public void onPause() {

        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * A fresh filter and receiver are built on each resume, so the field always holds the instance
     * registered last, and that is the one onPause removes.
     */
    @Override
    public void onResume() {

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.intent.action.ALERT");

        receiverFilter.addAction("android.intent.action.Logout");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // An ALERT reloads only when its type is non-empty, equals notificationType and
                // the network is available. For example, type "2" on a screen showing "2" reloads,
                // while "3" is ignored.
                if (intent.getAction().equals("android.intent.action.ALERT")) {

                    if (intent.getExtras() != null)
                        pendingFence = intent.getExtras().getString("addfence");
                    if (!pendingFence.equals("")) {
                        if (notificationType.equals(pendingFence)) {
                            if (AppUtils.isNetworkAvailable(context)) {
                                loadNotifications();
                            }
                            Log.i("VehicleApp", "receiver");
                        }
                    }
                } else if (intent.getAction().equals("android.intent.action.Logout")) {
                    // A Logout broadcast ends the session and closes this screen.
                    Log.i("VehicleApp", "receiver for logout ");
                    AppUtils.getInstance(NotificationActivity.this).logout();
                    finish();
                }


            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        registerReceiver(receiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);


        filterValue.equals("2");


        super.onResume();
    }


}
