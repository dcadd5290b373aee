/*
 * Shows a geofence screen that puts a new GeoFenceFragment into R.id.container each time it
 * resumes, and surrounds it with header and footer icons that lead to other screens. onCreate
 * sends users who are not logged in to LoginActivity, binds the views and listeners, and then sets
 * which footer icons are visible for the vehicle variant in AppState. onClick decides where each
 * icon leads: some targets need a live connection, a matching variant or accepted terms, and a
 * blocked target shows a toast instead. A BroadcastReceiver is created in onResume and
 * unregistered in onPause, so the two calls must stay paired; it swaps in a fresh fragment or logs
 * the user out. The options menu opens MainActivity to add a fence, up to five fences.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import core.shared.app.main.connect.fragments.GeoFenceFragment;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;


public class GeoFenceListActivity extends BaseActivity implements View.OnClickListener{

    public static final int DEFAULT_FILTER = 0;
    public Dialog dialog;
    /**
     * Hidden by default in the layout and made visible by the eco sense footer branch when there
     * is no trip or history data yet.
     */
    public LinearLayout loadingLayout;
    /**
     * Replaced by a new instance on every onResume and unregistered in onPause, so it always
     * refers to the receiver that is registered at that moment.
     */
    public BroadcastReceiver receiver;
    /**
     * Read from the "roleid" preference in onCreate; the value "2" hides the add-places menu item.
     */
    public String roleId= "";
    public String filterState = "";
    public ImageView audioControlFooter,climateControlFooter,homeFooter,searchFooter,ecoSenseFooter,shareLocationFooter,vehicleInfoFooter;
    public ImageView sosIcon;
    public ImageView backButton;
    public ImageView vehicleName;
    public IntentFilter intentFilter;


    /**
     * Replaces whatever fragment is in R.id.container instead of adding one, so repeated calls
     * never stack fragments. commit() only schedules the transaction, and calling it after the
     * activity state is saved throws IllegalStateException.
     */
    public void showFragment(Fragment fraName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ftTrans = fragmentManager.beginTransaction();
        ftTrans.replace(R.id.container, fraName);
        ftTrans.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        AppUtils.preventTwoClick(v);
        // The clicked view runs the slide animation here, before any branch runs; the navigation
        // branches start it again after finish().
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));

         String toastMessage;
    switch (v.getId()) {
        case R.id.info:
            AppUtils.showInfo(this);
        break;

            // The home footer, the header back button and the header vehicle name all go to the
            // same goHome path.
            case R.id.footer_home:
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                goHome(v);
                break;
            case R.id.footer_share_location:
                // Finishing before starting the target keeps this screen off the back stack, so
                // Back from the new screen does not return here.
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                Intent shareLoc = new Intent(this, CarFinderNew.class);
                startActivity(shareLoc);
                break;
            case R.id.footer_vehicle_info:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                Intent vehicleItent = new Intent(this, VehicleInformation.class);
                startActivity(vehicleItent);
                break;
            case R.id.footer_search:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
                Intent explroreMahindraScreen=new Intent(this, ExploreMahindra.class);
                startActivity(explroreMahindraScreen);
                break;
             // Three checks run in order: connection, then a climate or eco sense variant, then
             // the "Accessmode" preference. Example: connected, climate variant, Accessmode "1"
             // gives the accessory-mode toast and no navigation. A missing preference reads as "0"
             // and lets the user through.
             case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                        if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                            toastMessage = getResources().getString(R.string.accessorymode);
                            ToastHelper.show(this, toastMessage);
                        } else {
                            finish();
                            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            Intent climateIntent1 = new Intent(this, ClimateControlNewUI.class);
                            startActivity(climateIntent1);
                        }
                    }else {
                        toastMessage = getResources().getString(R.string.featurenotavailabe);
                        ToastHelper.show(this, toastMessage);
                    }
                }
                else {
                    toastMessage=getString(R.string.bluetoothdisconnected);
                    ToastHelper.show(this, toastMessage);
                }
                break;

             // Audio control checks only the connection, not the variant.
             case R.id.footer_audio_control:

                 if (AppUtils.isConnected()) {
                     finish();
                     v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                     Intent audioControlIntnt = new Intent(this, AudioControlNewUI.class);
                     startActivity(audioControlIntnt);
                 }
                     else {
                         toastMessage = getString(R.string.bluetoothdisconnected);
                         ToastHelper.show(this, toastMessage);
                     }
                 break;

             case R.id.footer_eco_sense:
                 // Base variants get the not-available toast. Other variants go on to the terms
                 // check, and only after that to the data check.
                 if (!AppState.isBaseVariant()) {
                     if (AppUtils.isTermsAccepted(null))
                     {
                         // Green drive opens only when both trips and samples exist. Otherwise the
                         // loading view is shown and LoadingTimeoutRunnable runs after 7000 ms (7
                         // s). Unlike the other footer targets, this path does not finish the
                         // current activity.
                         if (DatabaseHelper.getInstance().getTripCount()> 0 && DatabaseHelper.getInstance().getHistoryCount() > 0)
                         {
                             Intent greenhomeScreenIntent = new Intent(this, GreenHomeActivity.class);
                             boolean isSwitchHistory = false;
                             greenhomeScreenIntent.putExtra("history_filter", isSwitchHistory);
                             startActivity(greenhomeScreenIntent);
                         }
                         else {
                             // Show the loading view and retry opening green drive after a delay
                             DialogViewHelper.withVisibility(loadingLayout,View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000L);
                         }
                     }
                     else {
                         // A new dialog is built on every tap without accepted terms. This local
                         // variable shadows the dialog field, so the field is not used for this
                         // dialog.
                         Dialog dialog = new Dialog(this);
                         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                         // The helper inflates dialog_terms_green_drive into the dialog and
                         // returns the yes button. The findViewById calls below depend on that
                         // layout already being in the dialog, so this call must come first.
                         Button uninstallYesBtn = (Button) DialogViewHelper.inflateDialogView(View.VISIBLE, dialog.getWindow(),dialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
                         Button uninstallNoBtn = (Button) dialog.findViewById(R.id.btn_uninstall_no);

                         TextView link = (TextView) dialog.findViewById(R.id.text_terms_link);

                         // The window is sized to wrap its content, and the value the helper
                         // returns is centred with Gravity.CENTER.
                         DialogViewHelper.setupDialogWindow(link, View.GONE, dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);

                         link.setOnClickListener( new TermsLinkListener(this));

                         // Both answer listeners receive the dialog as well as the activity, so
                         // each can act on this dialog instance.
                         uninstallYesBtn.setOnClickListener(new TermsAcceptListener(this,dialog));

                         uninstallNoBtn.setOnClickListener(new TermsDeclineListener(this,dialog));

                         dialog.show();
                     }
                 } else {
                     String message=getResources().getString(R.string.featurenotavailabe);
                     ToastHelper.show(this, message);
                 }
             break;

        }


    }

    /**
     * finish() is called early when the user is not logged in. An activity finished inside
     * onCreate goes straight to onDestroy without onResume or onPause, so onPause never
     * unregisters a receiver that was never created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.register(this);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.geofence_activity);
        this.audioControlFooter=(ImageView)findViewById(R.id.footer_audio_control);
        this.climateControlFooter=(ImageView)findViewById(R.id.footer_climate_control);
        this.ecoSenseFooter=(ImageView)findViewById(R.id.footer_eco_sense);
        this.shareLocationFooter=(ImageView)findViewById(R.id.footer_share_location);
        this.vehicleInfoFooter=(ImageView)findViewById(R.id.footer_vehicle_info);
        this.homeFooter=(ImageView)findViewById(R.id.footer_home);
        this.searchFooter=(ImageView)findViewById(R.id.footer_search);
        this.backButton=(ImageView)findViewById(R.id.header_back_btn);
        this.vehicleName=(ImageView)findViewById(R.id.header_vehicle_name);
        AppController controller = AppController.getInstance();
        ApiInterface apiInterface = AppUtils.apiInterface;
        if(!controller.getLoggedInBoolean("login"))
        {
            // FLAG_ACTIVITY_NEW_TASK starts the login screen in a new task, and return skips
            // wiring listeners on an activity that is closing.
            startActivity(new Intent(this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
            return;
        }
        this.audioControlFooter.setOnClickListener(this);
        this.homeFooter.setOnClickListener(this);
        this.ecoSenseFooter.setOnClickListener(this);
        this.shareLocationFooter.setOnClickListener(this);
        this.vehicleInfoFooter.setOnClickListener(this);
        this.searchFooter.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.vehicleName.setOnClickListener(this);
        this.climateControlFooter.setOnClickListener(this);
        Button info =(Button)findViewById(R.id.info);
        this.initViews();
        MyDatabase.getInstance(this);
        // An empty default means a missing role shows the add-places item in onCreateOptionsMenu.
        roleId= AppUtils.getInstance(this).prefs.getString("roleid", "");
        sosIcon=findViewById(R.id.header_sos_icon);
        dialog = new Dialog(this);
        // Long press and short press on the SOS icon are handled by separate listeners, each given
        // this activity.
        sosIcon.setOnLongClickListener(new SosLongClickListener(this) );
        sosIcon.setOnClickListener(new SosClickListener(this));
        dialog = new Dialog(this);
        loadingLayout=this.findViewById(R.id.layoutLoading);
        // Runs last because it sets visibility on footer fields that must already be bound above.
        updateFooterVisibility();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_places:
                AppUtils appUtils = AppUtils.getInstance(this);
                ApiInterface apiInterface = AppUtils.apiInterface;
                // "fencesize" defaults to 0 when unset. Example: 4 opens MainActivity with
                // "addfence" 1, while 5 or more shows msg_no_items and opens nothing.
                int sizef = appUtils.prefs.getInt("fencesize", 0);
                Log.i("MahindraXUV300", "" + (sizef >= 5) + "  sizef " + sizef);
                if (sizef >= 5) {
                    Toast.makeText(this, getString(R.string.msg_no_items), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    this.startActivity(new Intent(this, MainActivity.class).putExtra("addfence", 1));
                    break;
                }
            // The toolbar up/home button acts the same as the system Back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Uses the same finish-then-start order as the footer branches, so the home screen replaces
     * this one instead of sitting above it.
     */
    private void goHome(View v) {
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slidew));
        Intent homeIntent=new Intent(this, com.torvirel.bluesense.s201.activities.HomeActivity.class);
        startActivity(homeIntent);

    }


    @Override
    public void updateFooterVisibility() {
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            climateControlFooter.setVisibility(View.GONE);
            ecoSenseFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            audioControlFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareLocationFooter.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            audioControlFooter.setVisibility(View.GONE);
            ecoSenseFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            climateControlFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareLocationFooter.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            audioControlFooter.setVisibility(View.GONE);
            searchFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            climateControlFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareLocationFooter.setVisibility(View.VISIBLE);
            ecoSenseFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_places);
        // Only the exact string "2" hides the item; any other role, including the empty default,
        // shows it.
        if (roleId.equals("2")) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call depends on onResume having registered receiver first.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        // The filter and receiver are rebuilt on each resume, so no receiver stays registered
        // while the activity is paused.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction("android.intent.action.MAIN300");
        this.intentFilter.addAction("android.intent.action.MAIN");
        this.intentFilter.addAction("android.intent.action.Logout");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("MahindraXUV300", DialogViewHelper.newBuilder("fregment demo ").append(intent.getAction()).toString());

                // "MAIN" rebuilds the fragment and "Logout" logs out and closes the screen.
                // "MAIN300" matches the filter but only reaches the log lines.
                if (intent.getAction().equals("android.intent.action.MAIN")) {
                    GeoFenceFragment details = new GeoFenceFragment();
                    GeoFenceListActivity.this.showFragment(details);
                } else if (intent.getAction().equals("android.intent.action.Logout")) {
                    AppUtils.getInstance(GeoFenceListActivity.this).logout();
                    GeoFenceListActivity.this.finish();
                }
                Log.i("MahindraXUV300", "receiver");
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app's own process or
        // package, not from other apps.
        registerReceiver(this.receiver, this.intentFilter, Context.RECEIVER_NOT_EXPORTED);
        GeoFenceFragment mainArgs = new GeoFenceFragment();
        // A new fragment replaces the old one on every resume, so the list is rebuilt from scratch
        // each time the user returns.
        showFragment(mainArgs);
        this.filterState.equals("2");
        super.onResume();
    }



}
