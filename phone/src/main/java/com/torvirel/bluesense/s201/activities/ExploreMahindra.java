/*
 * Runs the explore screen. Two tiles open web content when the network is up, the header and
 * footer icons move to other screens, and which footer icons appear depends on the vehicle
 * variant. In onCreate and onResume the screen registers itself as the Bluetooth data listener.
 * Each packet is converted to a binary string on the UI thread and passed to three handlers, which
 * recognise packets by length and leading byte and either store them as preferences or disconnect.
 * The navigations in this class set leavingScreen first, so onDestroy can tell moving to another
 * screen apart from the screen being closed, which disconnects Bluetooth.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.Arrays;

public class ExploreMahindra extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {

    /**
     * Static so it outlives the instance. It is reassigned to the current screen in both onCreate
     * and onResume before being passed to a new BluetoothWorker.
     */
    public static BluetoothWorker.DataListener dataListener;
    /**
     * Measured in binary characters, 8 per byte, so a disconnect packet is 4 bytes.
     */
    public int disconnectLength = 32;
    public Context appContext;
    public ImageView backButton;
    public ImageView headerVehicleName;
    public ImageView sosIcon;
    public ImageView watchIcon;
    public ImageView audioControlIcon;
    public ImageView vehicleInfoIcon;
    public ImageView climateIcon;
    public ImageView homeIcon;
    public ImageView shareLocationIcon;
    public ImageView searchIcon;
    public ImageView ecoSenseIcon;
    /**
     * Each of these six fields holds the 8 binary characters of one byte from the 120-character
     * media status packet, and each is also saved as a preference.
     */
    public String ipodData;
    public String usbData;
    public String auxData;
    public String btAudioData;
    public String tunerData;
    public String cdData;
    /**
     * These lengths count binary characters, not bytes. For example, 192 is a 24-byte climate
     * packet and 504 is a 63-byte station list. volumeByteLength is the exception: it is compared
     * with the raw byte array length.
     */
    public int climateLength;
    public int fmFreqByteLength;
    public int fmFreqLength;
    public int mediaStatusLength;
    public int stationListLength;
    public int firstStatusLength;
    public int volumeByteLength;
    public Dialog sosDialog;
    /**
     * Set before this screen starts another activity or handles back. While it stays false,
     * onDestroy treats the destruction as the screen being closed and disconnects.
     */
    public boolean leavingScreen;
    public RelativeLayout knowAboutLayout;
    public RelativeLayout mbuzzLayout;
    public LinearLayout loadingLayout;

    public ExploreMahindra() {
        // expected lengths of the incoming bit strings and byte packets
        climateLength = 192;
        fmFreqByteLength = 24;
        fmFreqLength = 136;
        mediaStatusLength = 120;
        stationListLength = 504;
        firstStatusLength = 120;
        volumeByteLength = 18;
        leavingScreen = false;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_mahindra);
        appContext = this;
        dataListener = this;
        // No reference to the worker is kept here. Only the shared socket and this listener are
        // handed to it.
        new BluetoothWorker(BluetoothConnection.socket, dataListener, this);
        knowAboutLayout = (RelativeLayout) findViewById(R.id.knowabout_linearlayouts);
        knowAboutLayout.setOnClickListener(this);

        mbuzzLayout = (RelativeLayout) findViewById(R.id.mbuzz_linearlayout);
        mbuzzLayout.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
        watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        sosIcon = (ImageView) findViewById(R.id.header_sos_icon);

        audioControlIcon = (ImageView) findViewById(R.id.footer_audio_control);
        climateIcon = (ImageView) findViewById(R.id.footer_climate_control);
        ecoSenseIcon = (ImageView) findViewById(R.id.footer_eco_sense);
        shareLocationIcon = (ImageView) findViewById(R.id.footer_share_location);
        vehicleInfoIcon = (ImageView) findViewById(R.id.footer_vehicle_info);
        homeIcon = (ImageView) findViewById(R.id.footer_home);
        searchIcon = (ImageView) findViewById(R.id.footer_search);

        audioControlIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        ecoSenseIcon.setOnClickListener(this);
        shareLocationIcon.setOnClickListener(this);
        vehicleInfoIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        headerVehicleName.setOnClickListener(this);
        climateIcon.setOnClickListener(this);
        searchIcon.setColorFilter(getApplicationContext().getColor(R.color.white));
        // Base and mid variants hide climate and eco; the climate variant hides audio and eco; the
        // eco variant hides audio and search. Any other variant keeps the visibility set in the
        // layout.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            climateIcon.setVisibility(View.GONE);
            ecoSenseIcon.setVisibility(View.GONE);
            vehicleInfoIcon.setVisibility(View.VISIBLE);
            audioControlIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.VISIBLE);
            shareLocationIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            audioControlIcon.setVisibility(View.GONE);
            ecoSenseIcon.setVisibility(View.GONE);
            vehicleInfoIcon.setVisibility(View.VISIBLE);
            climateIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.VISIBLE);
            shareLocationIcon.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            audioControlIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.GONE);
            vehicleInfoIcon.setVisibility(View.VISIBLE);
            climateIcon.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.VISIBLE);
            shareLocationIcon.setVisibility(View.VISIBLE);
            ecoSenseIcon.setVisibility(View.VISIBLE);
        }
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        sosIcon.setOnClickListener(this);
        // A long press sends the eCall SMS directly through AppController. Returning true consumes
        // the press, so the short-click SOS dialog does not also open.
        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("00000000000", ExploreMahindra.this);
                return true;
            }
        });
        // Created up front so that onDestroy's isShowing check and the first toggleEcallDialog
        // call always have a dialog object.
        sosDialog = new Dialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after returning from another screen. Any failure, for example from the
        // socket, is printed and the screen stays open.
        try {
            dataListener = this;
            new BluetoothWorker(BluetoothConnection.socket, dataListener, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openHome(View v) {
        // Marked before finish() so that the resulting onDestroy does not disconnect Bluetooth.
        leavingScreen = true;
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Not offered on the audio variant. A logged-in user with both trips and history goes straight
     * to GreenHomeActivity. Otherwise the loading view shows and LoadingTimeoutRunnable runs
     * after 7000 ms. A user who is not logged in gets the terms dialog, and this screen stays
     * open.
     */
    public final void openGreenDrive() {
        if (!AppState.isBaseVariant()) {
            if (AppUtils.isTermsAccepted(appContext)) {
                leavingScreen = true;

                // Both counts must be above zero. For example, 3 trips with 0 history entries
                // takes the loading branch instead.
                if (DatabaseHelper.getInstance().getTripCount() > 0
                        && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                    finish();
                    Intent intent = new Intent(ExploreMahindra.this,
                            GreenHomeActivity.class);
                    intent.putExtra("history_filter", false);
                    startActivity(intent);
                } else {
                    // leavingScreen is already true here even though this screen stays open. A
                    // later destroy therefore will not disconnect.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.postDelayed(new LoadingTimeoutRunnable(this), 7000);
                }
            } else {
                final Dialog termsDialog = new Dialog(
                        ExploreMahindra.this);
                termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                termsDialog.setContentView(R.layout.dialog_terms_green_drive);
                Button yes = (Button) termsDialog.findViewById(R.id.btn_uninstall_yes);
                Button no = (Button) termsDialog.findViewById(R.id.btn_uninstall_no);
                TextView termsLink = (TextView) termsDialog.findViewById(R.id.text_terms_link);
                // The link is hidden but still gets a listener, so making it visible in the layout
                // is enough to enable it.
                termsLink.setVisibility(View.GONE);
                termsDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                termsDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                termsLink.setOnClickListener(new TermsLinkListener(this));
                yes.setOnClickListener(new TermsAcceptListener(this, termsDialog));
                no.setOnClickListener(new TermsDeclineListener(this, termsDialog));
                termsDialog.show();
            }
        } else {
            ToastHelper.show(ExploreMahindra.this, getResources().getString(R.string.featurenotavailabe));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Network-backed tiles open with request code 111, and onActivityResult closes this screen
        // when they return RESULT_OK. The footer screens replace this one by calling finish()
        // before startActivity.
        switch (v.getId()) {
            case R.id.knowabout_linearlayouts:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                if (AppUtils.isNetworkAvailable(this)) {
                    leavingScreen = true;
                    intent = new Intent(ExploreMahindra.this, KnowMahindraActivity.class);
                    startActivityForResult(intent, 111);
                } else {
                    ToastHelper.show(ExploreMahindra.this, getResources().getString(R.string.toast_please_enable_internet));
                }
                break;
            case R.id.mbuzz_linearlayout:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                if (AppUtils.isNetworkAvailable(this)) {
                    leavingScreen = true;
                    intent = new Intent(ExploreMahindra.this, MbuzzWebview.class);
                    startActivityForResult(intent, 111);
                } else {
                    ToastHelper.show(ExploreMahindra.this, getResources().getString(R.string.toast_please_enable_internet));
                }
                break;
            case R.id.footer_audio_control:
                if (AppUtils.isConnected()) {
                    leavingScreen = true;
                    finish();
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    startActivity(new Intent(this, AudioControlNewUI.class));
                } else {
                    ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.footer_climate_control:
                // Traced outcomes: if not connected, the disconnected toast. If connected on a
                // variant other than climate or eco, feature-not-available. If connected on
                // climate or eco with the Accessmode preference "1", the accessory-mode toast.
                // Otherwise ClimateControlNewUI opens, and the break inside the branch skips the
                // toast.
                String climateMessage = "";
                if (AppUtils.isConnected()) {
                    if (AppState.isClimateVariant() || (AppState.isEcoSenseVariant())) {
                        if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                            climateMessage = getResources().getString(R.string.accessorymode);
                        } else {
                            leavingScreen = true;
                            finish();
                            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            startActivity(new Intent(this, ClimateControlNewUI.class));
                            break;
                        }
                    } else {
                        climateMessage = getResources().getString(R.string.featurenotavailabe);
                    }
                } else {
                    climateMessage = getString(R.string.bluetoothdisconnected);
                }
                ToastHelper.show(this, climateMessage);
                break;
            // The vehicle name in the header and the home footer icon both fall through to
            // openHome.
            case R.id.header_vehicle_name:
            case R.id.footer_home:
                openHome(v);
                break;
            case R.id.footer_share_location:
                leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, CarFinderNew.class));
                break;
            case R.id.footer_vehicle_info:
                leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, VehicleInformation.class));
                break;
            case R.id.header_back_btn:
                leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.footer_eco_sense:
                openGreenDrive();

                break;
        }
        // Handled outside the switch. toggleEcallDialog returns the dialog to keep, and storing it
        // back lets the next tap and onDestroy act on the same instance.
        if (v.getId() == R.id.header_sos_icon) {
            sosDialog = AppController.getInstance().toggleEcallDialog(ExploreMahindra.this, sosDialog, v, null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked, so any child returning RESULT_OK passes RESULT_OK on to
        // this screen's caller and closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            try {
                setResult(Activity.RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marked so that backing out does not count as closing the screen in onDestroy.
        leavingScreen = true;
        super.onBackPressed();

    }

    /**
     * Disconnects when the vehicle reports a disconnect packet.
     */
    public final void handleDisconnectPacket(String data) {
        // Matches when both the first and fourth bytes equal the string resource four (ignoring
        // case) and the packet is exactly 32 characters. Because the length test comes last, a
        // string whose first byte matches but is shorter than 32 characters throws from
        // substring(24, 32). The catch in onDataReceived absorbs this.
        String substrString = data.substring(0, 8);
        if (substrString.equalsIgnoreCase(getResources().getString(R.string.four)) && data.substring(24, 32).
                equalsIgnoreCase(getResources().getString(R.string.four)) && data.length() == disconnectLength) {
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            }
            ToastHelper.show(ExploreMahindra.this, getString(R.string.disconnestedscorpio));
            // Sets RESULT_OK and clears AppState.connected. The screen itself stays open.
            setResult(Activity.RESULT_OK);
            System.out.println("exploremahindradisocnne");
            AppState.connected = false;
        }
    }

    /**
     * Stores the media source states and the volume status.
     */
    public final void saveMediaStatus(String binaryStr, byte[] data) {
        // Header byte and length must both match. The six source states are bytes 4, 6, 8, 10, 12
        // and 14 (counting from 0): substring(32, 40) is byte 4, and each later source is 16
        // characters further on.
        String substrString = binaryStr.substring(0, 8);
        if (substrString.equalsIgnoreCase(getResources().getString(R.string.nineteen))
                && binaryStr.length() == mediaStatusLength) {
            ipodData = binaryStr.substring(32, 40);
            AppUtils.savePreference("IpodData", ipodData);
            usbData = binaryStr.substring(48, 56);
            AppUtils.savePreference("UsbData", usbData);
            auxData = binaryStr.substring(64, 72);
            AppUtils.savePreference("AuxData", auxData);
            btAudioData = binaryStr.substring(80, 88);
            AppUtils.savePreference("btAudioData", btAudioData);
            tunerData = binaryStr.substring(96, 104);
            AppUtils.savePreference("TunerData", tunerData);
            cdData = binaryStr.substring(112, 120);
            AppUtils.savePreference("CdData", cdData);
            AppUtils.savePreference("firststatusmedia", binaryStr);
        }
        // Checked on the raw bytes and independent of the header test above, so any 18-byte packet
        // is stored as the volume status.
        if (data.length == volumeByteLength) {
            String binary = AppUtils.bytesToBinary(data);
            AppUtils.savePreference("secondplayvolumestatusmedia", binary);
        }
    }

    /**
     * Stores climate, tuner and media packets, recognised by their length.
     */
    public final void saveClimateAndTunerData(String binaryStr, byte[] data) {

        // Uses length alone, with no header check. A 120-character packet is therefore saved as
        // firststatusmedia here whatever its first byte is, and saveMediaStatus saves it again if
        // the header matches.
        if (binaryStr.length() == climateLength) {
            AppUtils.savePreference("climate", binaryStr);
        }
        // Accepted if 136 characters match.
        if (binaryStr.length() == fmFreqLength) {
            AppUtils.savePreference("fmfreq", binaryStr);
        }
        if (data.length == volumeByteLength) {
            // binaryStr is replaced by the conversion of the 18-byte packet, so the 120 and 504
            // checks below compare against that string. Its length is 144 at 8 characters per
            // byte, which matches neither.
            binaryStr = AppUtils.bytesToBinary(data);
            AppUtils.savePreference("secondplayvolumestatusmedia", binaryStr);
        }
        if (binaryStr.length() == firstStatusLength) {
            AppUtils.savePreference("firststatusmedia", binaryStr);
        }
        if (binaryStr.length() == stationListLength) {
            AppUtils.savePreference("ststionlist", binaryStr);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking isChangingConfigurations keeps a rotation from disconnecting. Only a destroy
        // with no navigation flagged ends the Bluetooth session.
        if (!leavingScreen && !isChangingConfigurations()) {

            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            }
            ToastHelper.show(ExploreMahindra.this, getString(R.string.disconnestedscorpio));
            setResult(Activity.RESULT_OK);
            finish();
            System.out.println("exploremahindradisocnne4");
            AppState.connected = false;
        }
        // Dismissed so that a visible SOS dialog is not left attached to the destroyed activity's
        // window.
        if (sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
    }

    @Override
    public void onDataReceived(final byte[] data) {

        // Posted to the UI thread because the handlers read resources and show toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sData = "";
                System.out.println(new StringBuilder("exploregetdata").append(Arrays.toString(data)).toString());
                try {
                    if (data.length > 0) {
                        sData = AppUtils.bytesToBinary(data);
                        // Splits the string into 8-character groups. For example, 16 characters
                        // give two entries, covering 0–8 and 8–16. A length that is not a multiple
                        // of 8 makes the last substring throw, which the catch absorbs.
                        String[] individualBits = new String[sData.length() / 8];
                        int i = 0;
                        for (int ptr = 0; ptr < sData.length(); ptr += 8) {
                            String bit = sData.substring(ptr, ptr + 8);
                            individualBits[i++] = bit;
                        }
                        // All three handlers see every packet and each filters for itself. Because
                        // they share one try block, an exception in an earlier handler skips the
                        // disconnect check for that packet.
                        saveClimateAndTunerData(sData, data);
                        saveMediaStatus(sData, data);
                        handleDisconnectPacket(sData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }
}
