/*
 * Shows a screen where the signed-in driver types a new password twice and saves it, framed by a
 * header and footer that jump to other vehicle screens. onCreate binds the layout, finds the
 * header and footer icons, reads the driver's name and id from the AppUtils preferences, routes
 * clicks to onClick, and finally hides footer icons by vehicle variant. onClick dispatches on the
 * tapped view's id. Most footer targets finish this activity before starting the next one. The
 * save button validates both fields and sends userName, the new password and driverId through the
 * API service, and PasswordUpdateCallback handles the reply.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.torvirel.bluesense.s201.utils.SosClickListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.app.main.core.ui.activity.PasswordUpdateCallback;
import com.torvirel.bluesense.s201.databinding.ActivityPasswordBinding;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;

import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

/**
 * Registers itself as the click listener for the save button and the header and footer icons, so
 * one onClick handles them all by view id.
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    public ActivityPasswordBinding binding;
    /**
     * userName and driverId stay empty strings if the preferences "name" or "id" are missing, and
     * are sent to updatedriver in that state.
     */
    public String userName = "";
    public String driverId = "";
    /**
     * Created in onCreate; the terms prompt in onClick builds its own separate Dialog instead of
     * using this one.
     */
    public Dialog popupDialog;
    /**
     * Set to this activity in onCreate and passed to isTermsAccepted and isNetworkAvailable in
     * onClick, so it is null until onCreate has run.
     */
    public Context context;
    /**
     * Loading overlay found in onCreate; onClick makes it visible when the eco sense data counts
     * are not both above zero.
     */
    public LinearLayout layoutLoading;
    public static final int CLICK_COUNT = 0;
    public ImageView headerBackButton;
    public ImageView headerVehicleName;
    public ImageView sosIcon;
    public ImageView footerVehicleInfo;
    public ImageView footerClimateControl;
    public ImageView footerHome;
    public ImageView footerShareLocation;
    public ImageView footerEcoSense;
    public ImageView footerSearch;
    public ImageView footerAudioControl;

    /**
     * Each variant branch sets all seven footer icons, so the result depends only on the current
     * variant and not on an earlier call. The checks run in order, so a variant reported as base
     * or mid and also as another type gets the base layout. If no check returns true, the layout's
     * own visibility is left as it is.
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

        }else if (AppState.isClimateVariant()){
            footerAudioControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);

        }else if (AppState.isEcoSenseVariant()){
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
     * Back does not return to the previous screen: it logs out through AppUtils, opens
     * LoginActivity, finishes this activity and then resets ActivityTracker.
     */
    @Override
    public void onBackPressed() {

        AppUtils.getInstance(this).logout();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        ActivityTracker.reset();

    }

    @Override
    public void onClick(View view) {
        // preventTwoClick and the slide animation are applied to the tapped view before any branch
        // runs, the save button included.
        AppUtils.preventTwoClick(view);
        view.startAnimation(AnimationUtils
                .loadAnimation(this, R.anim.slidew));

        switch (view.getId()) {

            // The footer home icon, the header back arrow and the header vehicle name all lead to
            // the same navigateHome call.
            case R.id.footer_home:
                navigateHome(view);
                break;
            case R.id.header_back_btn:
                navigateHome(view);
                break;

            case R.id.header_vehicle_name:
                navigateHome(view);
                break;
            case R.id.footer_audio_control:

                // Audio control needs a live connection as reported by AppUtils.isConnected;
                // otherwise only the disconnected message is shown and this screen stays open.
                if (AppUtils.isConnected()) {

                    finish();
                    view.startAnimation(AnimationUtils
                            .loadAnimation(this, R.anim.slidew));

                    startActivity(new Intent(this, AudioControlNewUI.class));
                } else {
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {

                    // Climate control opens only when connected, on a climate or eco sense
                    // variant, and when the Accessmode preference is not "1" (ignoring case). A
                    // missing preference defaults to "0", which lets the screen open. A stored "1"
                    // shows the accessory mode message instead.
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {

                        if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                            ToastHelper.show(this, getResources().getString(R.string.accessorymode));
                        } else {
                            finish();
                            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            startActivity(new Intent(this, ClimateControlNewUI.class));

                        }

                    } else {
                        ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));

                    }

                } else {

                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }

                break;

            // Search, share location and vehicle info open without any connection or variant
            // check, each finishing this screen first.
            case R.id.footer_search:
                finish();
                view.startAnimation(AnimationUtils
                        .loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, ExploreMahindra.class));
                break;

            case R.id.footer_share_location:

                finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(PasswordActivity.this, CarFinderNew.class));

                break;

            case R.id.footer_eco_sense:
                // Every variant except base passes this check. The terms must then be accepted
                // before the stored data counts are looked at.
                if (!AppState.isBaseVariant()) {

                    if (AppUtils.isTermsAccepted(context)) {
                        // GreenHomeActivity opens only when at least one driver and at least one
                        // vehicle are stored. If either count is zero, the loading layout is used
                        // and LoadingTimeoutRunnable is posted to run after 7000 ms.
                        if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                            Intent intent = new Intent(PasswordActivity.this, GreenHomeActivity.class);
                            intent.putExtra("history_filter", false);
                            startActivity(intent);
                        } else {
                            DialogViewHelper.withVisibility(layoutLoading, View.VISIBLE)
                                    .postDelayed(new LoadingTimeoutRunnable(this), 7000);
                        }
                    } else {
                        // Terms of the green drive feature have not been accepted yet
                        final Dialog dialog = new Dialog(PasswordActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // The view returned for R.id.btn_uninstall_yes is cast to Button. The next
                        // two lookups search the dialog for the other two views.
                        Button yes = (Button) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
                        Button no = (Button) dialog.findViewById(R.id.btn_uninstall_no);
                        TextView tvTerms = (TextView) dialog.findViewById(R.id.text_terms_link);

                        // The object returned by setupDialogWindow is centred with Gravity.CENTER,
                        // with WRAP_CONTENT passed for both size arguments.
                        DialogViewHelper.setupDialogWindow(tvTerms, View.GONE, dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);

                        // Accept and decline are given the dialog as well as the activity; the
                        // link listener gets only the activity.
                        tvTerms.setOnClickListener(new TermsLinkListener(this));

                        yes.setOnClickListener(new TermsAcceptListener(this, dialog));

                        no.setOnClickListener(new TermsDeclineListener(this, dialog));
                        dialog.show();
                    }
                } else {
                    ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));

                }

                break;

            case R.id.footer_vehicle_info:
                finish();
                view.startAnimation(AnimationUtils
                        .loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, VehicleInformation.class));
                break;

            case R.id.btn_save:
                // Checks run in a fixed order: empty password, empty confirmation, mismatch, then
                // network, and only the first failing check shows a message. Example: "abc" and
                // "abd" are both non-empty but differ under the case-sensitive String.equals, so
                // pwd_mismatch is shown and focus moves back to the first field.
                String strPassword = DialogViewHelper.textOf(binding.etPassword);
                String strwithcPassword = DialogViewHelper.textOf(binding.etConfirmPassword);
                if (!strPassword.equals("")) {
                    if (!strwithcPassword.equals("")) {
                        if (strPassword.equals(strwithcPassword)) {
                            if (AppUtils.isNetworkAvailable(context)) {
                                // Progress is shown before the request is queued. enqueue does not
                                // wait for the reply, so onClick returns while the request is in
                                // flight and PasswordUpdateCallback receives the outcome later.
                                ConnectivityUtils.showProgress(PasswordActivity.this);
                                AppUtils.getApiService().updatedriver(userName, strPassword, driverId).enqueue(new PasswordUpdateCallback(this));
                            } else {
                                ToastHelper.show(this, getString(R.string.lbl_no_connection));
                            }
                        } else {
                            ToastHelper.show(this, getString(R.string.pwd_mismatch));
                            binding.etPassword.requestFocus();
                        }

                    } else {
                        ToastHelper.show(this, getString(R.string.lbl_conf_pwd));
                    }
                } else {
                    ToastHelper.show(this, getString(R.string.lbl_pwd));
                    binding.etPassword.requestFocus();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DataBindingUtil.setContentView inflates the layout and returns the binding that supplies
        // etPassword, etConfirmPassword and btnSave. The findViewById lookups below depend on this
        // layout already being set.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_password);
        footerAudioControl = findViewById(R.id.footer_audio_control);

        footerClimateControl = findViewById(R.id.footer_climate_control);
        footerEcoSense = findViewById(R.id.footer_eco_sense);
        footerShareLocation = findViewById(R.id.footer_share_location);
        footerVehicleInfo = findViewById(R.id.footer_vehicle_info);
        footerHome = findViewById(R.id.footer_home);
        footerSearch = findViewById(R.id.footer_search);

        headerBackButton = findViewById(R.id.header_back_btn);
        headerVehicleName = findViewById(R.id.header_vehicle_name);

        AppUtils appUtils = AppUtils.getInstance(this);
        ApiInterface apiInterface = AppUtils.apiInterface;
        appUtils.prefs.getString("userid", "");
        AppUtils.getInstance(this).prefs.getString("apikey", "");
        AppUtils.getInstance(this).prefs.getString("roleid", "");
        // Only these two preference values are kept in fields; both are later passed to
        // updatedriver with the new password.
        userName = AppUtils.getInstance(this).prefs.getString("name", "");
        AppUtils.getInstance(this).prefs.getString("mob", "");
        driverId = AppUtils.getInstance(this).prefs.getString("id", "");
        // Must be assigned before any click arrives, since onClick reads context for the terms and
        // network checks.
        context = this;
        binding.btnSave.setOnClickListener(this);
        footerAudioControl.setOnClickListener(this);
        footerHome.setOnClickListener(this);
        footerEcoSense.setOnClickListener(this);
        footerShareLocation.setOnClickListener(this);
        footerVehicleInfo.setOnClickListener(this);

        footerSearch.setOnClickListener(this);

        headerBackButton.setOnClickListener(this);
        headerVehicleName.setOnClickListener(this);
        footerClimateControl.setOnClickListener(this);

        sosIcon = findViewById(R.id.header_sos_icon);
        sosIcon.setOnClickListener(this);
        popupDialog = new Dialog(this);

        // The long-press listener is separate from the click listener, so replacing the click
        // listener below leaves it in place.
        sosIcon.setOnLongClickListener(new SosLongClickListener(this));

        // A view keeps only its last click listener, so this replaces the earlier
        // setOnClickListener(this). A short tap on the SOS icon reaches SosClickListener,
        // not onClick.
        sosIcon.setOnClickListener(new SosClickListener(this));
        popupDialog = new Dialog(PasswordActivity.this);
        layoutLoading = findViewById(R.id.layoutLoading);


        // This call comes last because updateFooterVisibility dereferences the footer fields assigned
        // above.
        updateFooterVisibility();
    }

    /**
     * Finishes this activity before starting HomeActivity, so the password screen is not kept on
     * the back stack. The slide animation is started on the view that was tapped.
     */
    private void navigateHome(View view) {
        finish();
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        startActivity(new Intent(this, HomeActivity.class));
    }

}
