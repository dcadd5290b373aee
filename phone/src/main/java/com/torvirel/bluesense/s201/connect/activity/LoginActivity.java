/*
 * Drives a login screen that checks the typed mobile number, password and terms checkbox, then
 * sends the credentials to the login API, with the reply handled by LoginCallback. If a saved
 * "login" preference is true, onCreate opens ConnectActivity and finishes this screen. A shared
 * footer and header route taps through onClick to other screens, depending on the vehicle variant
 * from AppState and on network or connection checks. updateFooterVisibility hides or shows those
 * footer icons per variant, and onCreate must assign the views before it runs. Long-pressing the
 * SOS icon sends an emergency SMS, while a tap toggles the emergency dialog held in popupDialog.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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

import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import app.main.core.shared.connect.activity.LoginCallback;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.connect.rest.ApiClient;
import com.torvirel.bluesense.s201.databinding.ActivityLoginBinding;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.connect.model.LoginResponse;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;

/**
 * Acts as the click listener for the login button, the footer icons and the header buttons, so
 * every such tap lands in onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Footer icons assigned in onCreate; updateFooterVisibility and onClick both expect them to be
     * set.
     */
    public ImageView footerAudioControl, footerClimateControl, footerHome, footerSearch, footerShareLocation, footerEcoSense, footerVehicleInfo;

    public ImageView headerBackButton, headerVehicleNameButton;
    public ImageView sosIcon;
    /**
     * Replaced by whatever toggleEcallDialog returns, so it always holds the dialog from the most
     * recent SOS tap.
     */
    public Dialog popupDialog;
    /**
     * The view on which the eco-sense loading runnable is posted when no trip data is available
     * yet.
     */
    public LinearLayout loadingLayout;
    /**
     * Set to this activity in onCreate; onClick uses it for network checks and intents, so it is
     * only valid after onCreate.
     */
    public Context context;
    
    public ArrayList<LoginResponse> loginResponses = new ArrayList<>();

    public ActivityLoginBinding binding;

    public String lastMobileNumber = "", lastUserId = "", lastUserId2 = "";


    /**
     * Routes the back press through the dispatcher, so any registered back callbacks handle it
     * before the default behaviour.
     */
    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }



    /**
     * Suppresses the lint warning about switching on resource ids, which need not be constant in
     * library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Runs before the switch for every tap, followed by the tap animation and a user-activity
        // notice, whatever branch is taken.
        AppUtils.preventTwoClick(v);
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        AppUtils.onUserAction();
        switch (v.getId()) {
            case R.id.btn_next:
                String username = binding.mobileNumberInput.getText().toString();
                String pwd = binding.passwordInput.getText().toString();
                // Checks run in order: empty number, then empty password, then the terms box, so
                // only the first problem is reported; for example, with both fields empty, only
                // the number field gets focus and an error.
                if (username.equals("")) {
                    binding.mobileNumberInput.requestFocus();
                    binding.mobileNumberInput.setError(getString(R.string.lbl_mob_num));
                } else if (pwd.equals("")) {
                    binding.passwordInput.requestFocus();
                    binding.passwordInput.setError(getString(R.string.lbl_pwd));
                } else if (!binding.termsCheckBox.isChecked()) {
                    ToastHelper.show(this, getString(R.string.lbl_terms));
                } else {
                    // When offline, nothing cached is cleared and no request is sent; only a toast
                    // appears.
                    if (AppUtils.isNetworkAvailable(context)) {
                        // Cached token, user id, session and API interface are cleared before the
                        // request, so the new login does not start from the previous values.
                        ApiClient.cachedToken = null;
                        ApiClient.cachedUserId = null;
                        AppUtils.userSession = null;
                        AppUtils.apiInterface = null;
                        // Progress is shown before the call is enqueued; LoginCallback, which
                        // receives this activity and the password, handles the reply.
                        ConnectivityUtils.showProgress(this);
                        AppUtils.getApiService()
                                .getlogin(username, pwd)
                                .enqueue(new LoginCallback(this, pwd));
                    } else {
                        ToastHelper.show(LoginActivity.this, getString(R.string.lbl_no_connection));
                    }
                }
                break;
            // These three ids share one branch, and each finishes this screen and opens
            // HomeActivity through openHome.
            case R.id.footer_home:
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                openHome(v);
                break;
            case R.id.footer_eco_sense:
                // Base variants only get a "not available" toast; other variants go on to the
                // network check.
                if (!AppState.isBaseVariant()) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        // GreenHomeActivity opens only when at least one trip exists and the total
                        // distance is above zero. Otherwise LoadingTimeoutRunnable is posted on the
                        // loading layout to run after 7000 ms, which is seven seconds.
                        if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getDistance() > 0) {
                            Intent intent = new Intent(LoginActivity.this, GreenHomeActivity.class);
                            intent.putExtra("history_filter", false);
                            startActivity(intent);
                        } else {
                            DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000);
                        }
                    } else {
                        // Offline, a terms dialog is built instead, with the accept and decline
                        // buttons each given this dialog through their listeners.
                        Dialog rateDialog = new Dialog(LoginActivity.this);
                        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        Button yes = (Button) DialogViewHelper.inflateDialogView(0, rateDialog.getWindow(), rateDialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
                        Button no = rateDialog.findViewById(R.id.btn_uninstall_no);
                        TextView textTermsLink = rateDialog.findViewById(R.id.text_terms_link);
                        // Passes View.GONE for the terms link and wrap-content sizing; the window
                        // returned by the helper is then centered.
                        DialogViewHelper.setupDialogWindow(textTermsLink, View.GONE, rateDialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);
                        textTermsLink.setOnClickListener(new TermsLinkListener(this));

                        yes.setOnClickListener(new TermsAcceptListener(this, rateDialog));
                        no.setOnClickListener(new TermsDeclineListener(this, rateDialog));

                        rateDialog.show();
                    }
                } else {
                    ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                }
                break;
            case R.id.footer_audio_control:
                // Opening audio control needs AppUtils.isConnected() to be true; otherwise a
                // disconnected toast appears and this screen stays open.
                if (AppUtils.isConnected()) {
                    // finish() only schedules closing, so the animation and startActivity below
                    // still run.
                    finish();
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    startActivity(new Intent(context, AudioControlNewUI.class));
                } else ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;
            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    // Only climate or eco-sense variants may open climate control, and only when
                    // not in accessory mode.
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                        // The "Accessmode" preference defaults to "0" when unset, so climate
                        // control is blocked only when it is stored as "1".
                        if ("1".equalsIgnoreCase(AppUtils.getPreference(LoginActivity.this, "Accessmode", "0"))) {
                            ToastHelper.show(this, getResources().getString(R.string.accessorymode));
                        } else {
                            finish();
                            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            startActivity(new Intent(LoginActivity.this, ClimateControlNewUI.class));
                        }
                    } else ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
                } else ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;
            // Share-location, vehicle-info and search open their screens with no connection or
            // variant check.
            case R.id.footer_share_location:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(context, CarFinderNew.class));
                break;
            case R.id.footer_vehicle_info:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(LoginActivity.this, VehicleInformation.class));
                break;
            case R.id.footer_search:
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(LoginActivity.this, ExploreMahindra.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data binding supplies the login fields, button and links, while the footer and
        // header views are looked up by id below.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        footerAudioControl = findViewById(R.id.footer_audio_control);
        footerClimateControl = findViewById(R.id.footer_climate_control);
        footerEcoSense = findViewById(R.id.footer_eco_sense);
        footerShareLocation = findViewById(R.id.footer_share_location);
        footerVehicleInfo = findViewById(R.id.footer_vehicle_info);
        footerHome = findViewById(R.id.footer_home);
        footerSearch = findViewById(R.id.footer_search);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerVehicleNameButton = findViewById(R.id.header_vehicle_name);
        popupDialog = new Dialog(this);
        context = this;
        // The login button goes to this activity's onClick, where the btn_next case does the
        // validation.
        binding.btnNext.setOnClickListener(this);
        // The terms link opens the Termspdf screen directly rather than going through onClick.
        binding.termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("trms", " termsandcond");
                v.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slidew));
                Intent mainIntent = new Intent(LoginActivity.this, Termspdf.class);
                startActivity(mainIntent);
            }
        });
        String userid = AppUtils.getInstance(LoginActivity.this).prefs.getString("userid", "");
        ApiInterface apiInterface = AppUtils.apiInterface;
        Log.i("MahindraXUV300", " userid " + userid);
        // The "login" preference defaults to false, so a fresh install stays on this screen.
        boolean login = AppUtils.getInstance(LoginActivity.this).prefs.getBoolean("login", false);
        if (login) {
            startActivity(new Intent(LoginActivity.this, ConnectActivity.class));
            // finish() does not return from onCreate, so the listener setup below still runs
            // before the activity closes.
            finish();
        }

        binding.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag", " help button clicked");
                v.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slidew));
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background and wrap-content size let the login_info layout
                // show as a centered card.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.login_info);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                Button ok = dialog.findViewById(R.id.ok);

                // The OK button reuses TermsDeclineListener with this help dialog.
                ok.setOnClickListener(new TermsDeclineListener(LoginActivity.this, dialog));
                dialog.show();
            }
        });
        footerAudioControl.setOnClickListener(this);
        footerHome.setOnClickListener(this);
        footerEcoSense.setOnClickListener(this);
        footerShareLocation.setOnClickListener(this);
        footerVehicleInfo.setOnClickListener(this);
        footerSearch.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        headerVehicleNameButton.setOnClickListener(this);
        footerClimateControl.setOnClickListener(this);
        // The SOS icon is first given this activity as its listener; the setOnClickListener call
        // further down replaces it, because a view keeps only one click listener.
        sosIcon = findViewById(R.id.header_sos_icon);
        sosIcon.setOnClickListener(this);
        // Returning true consumes the long press, so no click is delivered after it and the dialog
        // toggle does not also run.
        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("05550100000", LoginActivity.this);
                return true;
            }
        });
        sosIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned dialog is stored back so the next tap toggles the same dialog.
                popupDialog = AppController.getInstance().toggleEcallDialog(LoginActivity.this, popupDialog, view, null, false);
            }
        });
        popupDialog = new Dialog(this);
        loadingLayout = findViewById(R.id.layoutLoading);
        // Called last, after every footer view has been looked up, since it sets visibility on
        // each of them.
        updateFooterVisibility();
    }

    @Override
    public void updateFooterVisibility() {
        // This check comes first, so a variant that is both base or mid and climate is handled as
        // base or mid.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimateControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerAudioControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        } else if (!AppState.isClimateVariant()) {
            if (AppState.isEcoSenseVariant()) {
                footerAudioControl.setVisibility(View.GONE);
                footerSearch.setVisibility(View.GONE);
                footerVehicleInfo.setVisibility(View.VISIBLE);
                footerClimateControl.setVisibility(View.VISIBLE);
                footerHome.setVisibility(View.VISIBLE);
                footerShareLocation.setVisibility(View.VISIBLE);
                footerEcoSense.setVisibility(View.VISIBLE);
            }
        } else {
            footerAudioControl.setVisibility(View.GONE);
            footerEcoSense.setVisibility(View.GONE);
            footerVehicleInfo.setVisibility(View.VISIBLE);
            footerClimateControl.setVisibility(View.VISIBLE);
            footerHome.setVisibility(View.VISIBLE);
            footerShareLocation.setVisibility(View.VISIBLE);
            footerSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the footer home icon, the header back button and the header vehicle name; it
     * finishes this screen before starting HomeActivity.
     */
    private void openHome(View v) {
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        startActivity(new Intent(this, HomeActivity.class));
    }
}
