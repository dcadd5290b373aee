/*
 * Shows a driving-score ranking screen with the user's rank, average score, best score, month
 * title, top scorer's name and last-update time. On creation the views are filled at once from
 * values cached through AppController. When a network is available, an encrypted request carrying
 * the stored VIN is then posted through PayloadPostTask. onResponse fills the views from the reply
 * and overwrites the cache, so a later visit, or an offline one, shows the same numbers.
 * Navigation icons set leaving before finishing, which lets onDestroy tell moving between screens
 * apart from the app being closed; in the latter case it drops the Bluetooth link.
 */
package com.torvirel.bluesense.s201.greendriveactivities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadPostTask;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadEncoder;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the network callback for PayloadPostTask, and as the listener
 * of the fade-out animation, whose callbacks do nothing.
 */
public class RankActivity extends BaseActivity implements View.OnClickListener,
        PayloadPostTask.CommCallback,
        Animation.AnimationListener {

    /**
     * Score views, written both by loadCachedData from the local cache and by onResponse from the
     * server reply.
     */
    public TextView avgScoreText, bestScoreText, rankText, rankTitleText, topScorerName, lastUpdateText;

    /**
     * Header and footer icons; onCreate shows or hides the footer ones according to the vehicle
     * variant.
     */
    public ImageView backButton, vehicleNameButton, watchIcon, sosIcon,
            audioControlButton, climateControlButton, ecoSenseButton, shareLocationButton, vehicleInfoButton,
            homeButton, searchButton, menuOptionButton;

    /**
     * Loading indicator, shown only while the first fetch is pending, that is while no month has
     * been cached yet.
     */
    public LinearLayout loadingLayout;
    /**
     * Created empty in onCreate and then replaced by whatever toggleEcallDialog returns; onDestroy
     * calls isShowing on it, so it must never be null.
     */
    public Dialog sosDialog;
    /**
     * Same pattern as sosDialog: created in onCreate, replaced by the result of togglePopupMenu,
     * and checked in onDestroy.
     */
    public PopupWindow menuPopup;
    /**
     * Encrypts the request JSON before it is encoded into the POST field.
     */
    public PayloadEncoder payloadEncoder = new PayloadEncoder();
    /**
     * The request in flight, kept so that a new request can cancel the previous one.
     */
    public PayloadPostTask dataTask;
    /**
     * Played on the three score views only when the first reply fills an empty screen.
     */
    public Animation fadeOutAnimation;
    public ALog log;
    /**
     * Set to true by every path that finishes this screen on purpose and by back press; onDestroy
     * reads it to decide whether the app is being closed.
     */
    public boolean leaving = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        menuOptionButton = (ImageView) findViewById(R.id.menu_option);
        menuOptionButton.setOnClickListener(this);
        avgScoreText = (TextView) findViewById(R.id.txtvalavgscre);
        bestScoreText = (TextView) findViewById(R.id.txtvaluebestscore);
        rankText = (TextView) findViewById(R.id.txtvaluerank);
        rankTitleText = (TextView) findViewById(R.id.txtranktitle);
        topScorerName = (TextView) findViewById(R.id.topscorername);
        lastUpdateText = (TextView) findViewById(R.id.lastupdate);


        // The listener is this activity, but its three callbacks are empty, so the animation only
        // affects the views it runs on.
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

        menuPopup = new PopupWindow(this);
        sosDialog = new Dialog(this);

        backButton = (ImageView) findViewById(R.id.header_back_btn);
        vehicleNameButton = (ImageView) findViewById(R.id.header_vehicle_name);
        watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        sosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        audioControlButton = (ImageView) findViewById(R.id.footer_audio_control);
        climateControlButton = (ImageView) findViewById(R.id.footer_climate_control);
        ecoSenseButton = (ImageView) findViewById(R.id.footer_eco_sense);
        shareLocationButton = (ImageView) findViewById(R.id.footer_share_location);
        vehicleInfoButton = (ImageView) findViewById(R.id.footer_vehicle_info);
        homeButton = (ImageView) findViewById(R.id.footer_home);
        searchButton = (ImageView) findViewById(R.id.footer_search);
        audioControlButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        ecoSenseButton.setOnClickListener(this);
        shareLocationButton.setOnClickListener(this);
        vehicleInfoButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        vehicleNameButton.setOnClickListener(this);
        sosIcon.setOnClickListener(this);
        ecoSenseButton.setColorFilter(getApplicationContext().getColor(R.color.white));

        // The variant decides which footer icons appear. Base and mid variants hide climate and
        // eco-sense, the climate variant hides audio and eco-sense, and the eco-sense variant
        // hides audio and search. If no variant matches, the visibilities from the layout stay as
        // they are.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {

            climateControlButton.setVisibility(View.GONE);
            ecoSenseButton.setVisibility(View.GONE);
            vehicleInfoButton.setVisibility(View.VISIBLE);
            audioControlButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);

        } else if (AppState.isClimateVariant()) {

            audioControlButton.setVisibility(View.GONE);
            ecoSenseButton.setVisibility(View.GONE);
            vehicleInfoButton.setVisibility(View.VISIBLE);
            climateControlButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);

        } else if (AppState.isEcoSenseVariant()) {

            audioControlButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            vehicleInfoButton.setVisibility(View.VISIBLE);
            climateControlButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            ecoSenseButton.setVisibility(View.VISIBLE);
        }
        log = new ALog(this);

        // Hidden by default; it is shown below only for a first load with no cached data.
        loadingLayout.setVisibility(View.GONE);
        if (AppUtils.isNetworkAvailable(this)) {
            // The month is cached only by a successful onResponse, so an empty value means nothing
            // has been loaded yet and the screen would otherwise sit blank until the reply
            // arrives.
            if (TextUtils.isEmpty(AppController.getGreenDriveString("month"))) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // Cached values are shown right away, so the screen is filled while the request runs.
            loadCachedData();

            try {
                // The request body is {"payload_type":"rank_payload_filter","vin":<stored vin>},
                // built from the VIN kept in the same store as the cached scores.
                String vinString = AppController.getGreenDriveString("vinvalues");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("payload_type", "rank_payload_filter");
                jsonObject.put("vin", vinString);
                // The JSON is first encrypted and then encoded to a string, which becomes the
                // value of the form field "mobile".
                byte[] encryptedBytes = payloadEncoder.encrypt(jsonObject.toString());
                String postBody = PayloadEncoder.encode(encryptedBytes);
                NameValuePair nameValuePair = new BasicNameValuePair(
                        "mobile", postBody);
                byte[] postBodyBytes = payloadEncoder.decrypt(postBody);
                // Decodes the payload again; the result is not used.
                URLDecoder.decode(new String(postBodyBytes,
                        "UTF-8"), "UTF-8");
                String urls = null;
                nameValuePairs.add(nameValuePair);
                urls = PayloadPostTask.serviceUrl;
                // Passing true lets a running request be interrupted, so an earlier request cannot
                // deliver its reply after the new one.
                if (dataTask != null)
                    dataTask.cancel(true);
                dataTask = new PayloadPostTask(this, urls, true);
                dataTask.execute(nameValuePairs);

            } catch (Exception e) {
                // Any failure while building or starting the request is only logged; the cached
                // values are already on screen.
                Log.e("SummaryActivity", e.getMessage(), e);
            }
        } else {

            // Offline path: after the toast, only the cached values are shown and no request is
            // made.
            loadingLayout.setVisibility(View.GONE);
            log.showMessage(getString(R.string.toast_please_enable_internet));
            loadCachedData();

        }

    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        // A null object from the task is treated as a failed request, so the cached values are
        // shown again.
        loadingLayout.setVisibility(View.GONE);
        if (jsonObject == null) {
            log.showMessage(getString(R.string.toast_failed_to_load_data));
            loadCachedData();
            return;
        }

        try {

            // The expected shape is {"data":{"rank","avg_score","topscore","month","name"}}.
            // getString throws JSONException when a key is missing, and all five reads happen
            // before any view is touched. A reply with a missing key therefore leaves both the
            // screen and the cache unchanged.
            jsonObject = jsonObject.getJSONObject("data");
            String rank = jsonObject.getString("rank");
            String mavbscore = jsonObject.getString("avg_score");
            String inbestscore = jsonObject.getString("topscore");
            String month = jsonObject.getString("month");
            String topScorer = jsonObject.getString("name");
            // A JSON null comes back from getString as the text "null", which is shown as "--".
            // For example avg_score null displays "--"; the text "null" is still cached, and
            // loadCachedData maps it to "--" again.
            if (!"null".equals(mavbscore)) {
                avgScoreText.setText(mavbscore);
            } else {
                avgScoreText.setText("--");
            }
            if (!"null".equals(rank)) {
                rankText.setText(rank);
            } else {
                rankText.setText("--");
            }

            rankTitleText.setText(month);
            bestScoreText.setText(inbestscore);

            // The month is saved only further below, so this check is still true on the first
            // successful reply, and the fade runs just that once.
            if (TextUtils.isEmpty(AppController.getGreenDriveString("month"))) {
                avgScoreText.startAnimation(fadeOutAnimation);
                rankText.startAnimation(fadeOutAnimation);
                bestScoreText.startAnimation(fadeOutAnimation);
            }
            topScorerName.setText(topScorer);

            // The timestamp is the device's local time when the reply is handled, formatted in the
            // default locale's date-time style.
            DateFormat df = DateFormat.getDateTimeInstance();
            String lastUpdateTime = df.format(Calendar.getInstance().getTime());
            lastUpdateText.setText("Last updated at " + lastUpdateTime);

            // These keys match the ones loadCachedData reads, so the next visit, online or
            // offline, starts from this reply.
            AppController.saveGreenDriveString("rank", rank);
            AppController.saveGreenDriveString("avg_score", mavbscore);
            AppController.saveGreenDriveString("topscore", inbestscore);
            AppController.saveGreenDriveString("month", month);
            AppController.saveGreenDriveString("name", topScorer);
            AppController.saveGreenDriveString("lastupdate", lastUpdateTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Called for every click, including clicks that match no case below.
        AppUtils.onUserAction();

        switch (view.getId()) {
            // The vehicle name in the header and the home icon in the footer lead to the same
            // screen.
            case R.id.header_vehicle_name:
            case R.id.footer_home: {
                openHome(view);
                break;
            }
            case R.id.footer_audio_control: {
                // Audio control needs a live Bluetooth connection; otherwise the user only gets a
                // toast and stays here.
                if (AppUtils.isConnected() == true) {
                    // leaving must be set before finish, so that onDestroy treats this as
                    // navigation and does not disconnect.
                    leaving = true;
                    finish();
                    view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
                    startActivity(new Intent(RankActivity.this, AudioControlNewUI.class));
                } else {

                    ToastHelper.show(RankActivity.this, getString(R.string.bluetoothdisconnected));
                }
                break;
            }

            case R.id.footer_share_location: {
                leaving = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
                startActivity(new Intent(RankActivity.this, CarFinderNew.class));
                break;
            }

            case R.id.footer_search: {
                leaving = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
                startActivity(new Intent(RankActivity.this, ExploreMahindra.class));
                break;
            }
            case R.id.header_back_btn: {
                leaving = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
                startActivity(new Intent(RankActivity.this, GreenHomeActivity.class));
                break;
            }
            case R.id.footer_vehicle_info: {
                leaving = true;
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
                startActivity(new Intent(RankActivity.this, VehicleInformation.class));
                break;
            }

            case R.id.footer_climate_control: {
                // Three checks must all pass before opening climate control: Bluetooth connected,
                // a variant with climate control, and the stored "Accessmode" preference not equal
                // to "1". The preference defaults to "0", so an unset value allows opening. Each
                // failed check shows its own toast.
                if (AppUtils.isConnected()) {

                    if (AppState.isEcoSenseVariant() || AppState.isClimateVariant()) {
                        if (!"1".equalsIgnoreCase(AppUtils.getPreference(RankActivity.this,
                                "Accessmode", "0"))) {
                            leaving = true;
                            finish();
                            view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
                            startActivity(new Intent(RankActivity.this, ClimateControlNewUI.class));
                        } else {
                            ToastHelper.show(RankActivity.this, getResources()
                                    .getString(R.string.accessorymode));
                        }

                    } else {
                        ToastHelper.show(RankActivity.this, getResources()
                                .getString(R.string.featurenotavailabe));
                    }
                } else {
                    ToastHelper.show(RankActivity.this, getString(R.string.bluetoothdisconnected));
                }

                break;
            }

            case R.id.menu_option: {
                leaving = true;
                // The toggle returns the popup to keep, which replaces the field so later toggles
                // and onDestroy use the same window.
                menuPopup = AppController.getInstance().togglePopupMenu(this, menuPopup, menuOptionButton, log, true);
                break;

            }
        }
        // SOS is handled outside the switch and does not set leaving, because the dialog opens
        // over this screen without finishing it.
        if (view.getId() == R.id.header_sos_icon) {
            sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view, log, false);
        }
    }

    /**
     * Shared by the header vehicle name and the footer home icon; it follows the same order as the
     * other navigation cases: set leaving, finish, animate, start.
     */
    public final void openHome(View view) {
        leaving = true;
        finish();
        view.startAnimation(AnimationUtils.loadAnimation(RankActivity.this, R.anim.slidew));
        startActivity(new Intent(RankActivity.this, HomeActivity.class));
    }

    /**
     * The three animation callbacks are empty and exist only to satisfy
     * Animation.AnimationListener.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Fills the views from the last cached reply. On a first run the values may be empty, and the
     * month title is written only when a month exists, so the layout's own title is kept. Rank and
     * average score map the text "null" to "--", as onResponse does.
     */
    public final void loadCachedData() {
        String prevRank = AppController.getGreenDriveString("rank");
        String prevAvgScore = AppController.getGreenDriveString("avg_score");
        String prevBestscore = AppController.getGreenDriveString("topscore");
        String prevMonth = AppController.getGreenDriveString("month");
        String prevTopscorerName = AppController.getGreenDriveString("name");
        String prevLastUpdate = AppController.getGreenDriveString("lastupdate");
        lastUpdateText.setText(prevLastUpdate);
        topScorerName.setText(prevTopscorerName);
        if (!"null".equals(prevAvgScore)) {
            avgScoreText.setText(prevAvgScore);
        } else {
            avgScoreText.setText("--");
        }
        if (!"null".equals(prevRank)) {
            rankText.setText(prevRank);
        } else {
            rankText.setText("--");
        }
        bestScoreText.setText(prevBestscore);
        if (!TextUtils.isEmpty(prevMonth)) {
            rankTitleText.setText(prevMonth);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // leaving is false only when the activity is destroyed without one of the navigation paths
        // or back press. That case counts as closing the app, so the Bluetooth link is dropped and
        // AppState.connected cleared.
        if (!leaving && !isChangingConfigurations()) {
            if (AppUtils.isConnected() == true) {
                BluetoothConnection.getInstance().disconnect();
            }
            ToastHelper.show(RankActivity.this, getString(R.string.disconnestedscorpio));
            setResult(RESULT_OK);
            finish();
            AppState.connected = false;
        }

        // Open windows are dismissed here so they do not outlive the activity that owns them.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press counts as navigation, so onDestroy will not drop the Bluetooth link.
        leaving = true;
        super.onBackPressed();
    }
}
