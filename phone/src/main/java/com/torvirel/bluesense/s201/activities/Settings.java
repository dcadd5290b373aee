/*
 * Runs the vehicle settings screen: an alert-tone and vibration toggle, a volume-limit dialog, a
 * unit selection dialog, the green-drive and eco-sense entries, and header and footer navigation
 * whose visible icons depend on the app variant. The fragment registers itself as the data
 * listener of a BluetoothWorker built over the shared BluetoothConnection.socket, and rebuilds
 * that worker on view creation, after a delayed request packet and on every resume. Each incoming
 * byte frame is turned into a bit string, cut into 8-bit groups and passed through a fixed chain
 * of save methods, each matching frames by length and leading byte and storing slices in
 * preferences. Outgoing frames are bit strings of source byte, checksum byte, message type and
 * payload bytes, sent through AppUtils.sendBytes. The fields headerBits, checksumBits, checksum
 * and packet are scratch state that both the send and receive paths overwrite.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance serves as click listener for every header, footer and settings row, as the
 * BluetoothWorker data listener, and as checked-change listener for all five unit radio groups, so
 * each callback dispatches on the view or group id.
 */
public class Settings extends Fragment implements View.OnClickListener, BluetoothWorker.DataListener, RadioGroup.OnCheckedChangeListener {

    public static final int ZERO = 0;

    public RelativeLayout atoneLayout, volumeLayout, greenDriveLayout;
    public TextView atoneTitle, vibrationStatus, unitStatus;
    public ImageView backButton, vehicleNameIcon, watchIcon, sosIcon, metricDownIcon, vehicleInfoFooter, shareLocationFooter, climateFooter, audioFooter, homeFooter, searchFooter, ecoSenseFooter;
    public BluetoothWorker connection;
    public BluetoothWorker.DataListener listener;
    /**
     * Bytes of the last frame this fragment sent; replaced on each send by onViewCreated's delayed
     * request and by sendPacket.
     */
    public byte[] packet;
    public ToggleButton vibrationToggle;
    public ArrayList<String> listItems;
    /**
     * Length of a lamp status frame in bits as produced by AppUtils.bytesToBinary, 112 bits being
     * 14 bytes; onDataReceived stores such frames whole under "lamp".
     */
    public int lampStatusLength = 112;
    /**
     * Bit length of a 4-byte command frame, checked by verifyChecksum and matching the literal 32
     * in saveAccessMode.
     */
    public int commandFrameLength = 32;
    /**
     * Unlike the bit lengths around it, this is compared with the raw byte array length in
     * saveFuelEconomy, so it means a 20-byte (160-bit) frame.
     */
    public int frameByteLength = 20;
    /**
     * A 40-bit (5-byte) frame carries the unit setting in its fifth byte, read by saveUnitData.
     */
    public int unitInfoLength = 40;
    /**
     * A 120-bit (15-byte) media status frame, read by saveStatusData.
     */
    public int mediaLength = 120;
    public int firstState = 1;
    public int secondState = 2;
    public int thirdState = 3;
    public int fourthState = 4;

    /**
     * Each index is the position of the checked button within its radio group: 0 picks the first
     * option (UK, km, km/l, kPa, degrees C) and anything else the second. They are loaded from
     * preferences when the unit dialog opens and rewritten by onCheckedChanged.
     */
    public int unitIndex;
    public int distanceIndex;
    public int economyIndex;
    public int pressureIndex;
    public int temperatureIndex;
    public RadioGroup unitGroup;
    public RadioGroup distanceGroup;
    public RadioGroup economyGroup;
    public RadioGroup pressureGroup;
    public RadioGroup temperatureGroup;
    public Dialog unitDialog;
    /**
     * Bit-string slices taken from the most recent matching frames; headerBits and checksumBits
     * also hold the outgoing frame text while a packet is being built.
     */
    public String headerBits, checksumBits, fuelEconomy, fuelBits, fuelIntegerBits, fuelFractionBits, usbData, ipodData,
            auxData, btAudioData, cdData, tunerData;
    public Dialog alertDialog;
    public Context context;
    public LinearLayout loadingLayout;

    /**
     * Reading the static field makes sure PacketParser's class is initialized before the fragment
     * is used; the value itself is thrown away.
     */
    public Settings() {
        Object parser = PacketParser.instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so openEcoSense can check the terms acceptance against it later.
        context = getActivity();
        listener = this;
        listItems = new ArrayList<>();
        Vibrator vibrate = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        Handler mHandler = new Handler();
        listener = this;
        // createConnection hands the listener field to the new worker, so the listener has to be
        // assigned above before this call.
        createConnection();

        atoneLayout = (RelativeLayout) view.findViewById(R.id.atone);
        atoneTitle = (TextView) view.findViewById(R.id.atonetitle);
        atoneLayout.setOnClickListener(this);
        volumeLayout = (RelativeLayout) view.findViewById(R.id.avolume);
        volumeLayout.setOnClickListener(this);
        vibrationToggle = (ToggleButton) view.findViewById(R.id.vibrationstatus);
        vibrationToggle.setOnClickListener(this);
        greenDriveLayout = view.findViewById(R.id.greendrive);
        greenDriveLayout.setOnClickListener(this);
        metricDownIcon = (ImageView) view.findViewById(R.id.setting_metric_down);
        metricDownIcon.setOnClickListener(this);
        TextView atoneStatus = (TextView) view.findViewById(R.id.atonestatus);
        TextView volumeStautus = (TextView) view.findViewById(R.id.avolumestatus);
        // Looked up by the same id as vibrationToggle, so both fields refer to the same view.
        vibrationStatus = (TextView) view.findViewById(R.id.vibrationstatus);
        unitStatus = (TextView) view.findViewById(R.id.unitstatus);

        //HEADER AND FOOTER ICONS
        backButton = view.findViewById(R.id.header_back_btn);
        vehicleNameIcon = view.findViewById(R.id.header_vehicle_name);
        watchIcon = view.findViewById(R.id.header_watch_icon);
        sosIcon = view.findViewById(R.id.header_sos_icon);
        audioFooter = (ImageView) view.findViewById(R.id.footer_audio_control);
        climateFooter = (ImageView) view.findViewById(R.id.footer_climate_control);
        ecoSenseFooter = (ImageView) view.findViewById(R.id.footer_eco_sense);
        shareLocationFooter = (ImageView) view.findViewById(R.id.footer_share_location);
        vehicleInfoFooter = (ImageView) view.findViewById(R.id.footer_vehicle_info);
        homeFooter = (ImageView) view.findViewById(R.id.footer_home);
        searchFooter = view.findViewById(R.id.footer_search);

        //HEADER AND FOOTER BUTTON ON CLICK
        audioFooter.setOnClickListener(this);
        homeFooter.setOnClickListener(this);
        ecoSenseFooter.setOnClickListener(this);
        shareLocationFooter.setOnClickListener(this);
        vehicleInfoFooter.setOnClickListener(this);
        searchFooter.setOnClickListener(this);
        backButton.setOnClickListener(this);
        vehicleNameIcon.setOnClickListener(this);
        climateFooter.setOnClickListener(this);

        // Base and mid variants hide the climate and eco-sense footers, the climate variant hides
        // audio and eco-sense, and the eco-sense variant hides audio and search; if none of these
        // variants matches, the icons keep the visibility set in the layout.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {

            climateFooter.setVisibility(View.GONE);
            ecoSenseFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            audioFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareLocationFooter.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            audioFooter.setVisibility(View.GONE);
            ecoSenseFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            climateFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareLocationFooter.setVisibility(View.VISIBLE);
            searchFooter.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {

            audioFooter.setVisibility(View.GONE);
            searchFooter.setVisibility(View.GONE);
            vehicleInfoFooter.setVisibility(View.VISIBLE);
            climateFooter.setVisibility(View.VISIBLE);
            homeFooter.setVisibility(View.VISIBLE);
            shareLocationFooter.setVisibility(View.VISIBLE);
            ecoSenseFooter.setVisibility(View.VISIBLE);
        }

        sosIcon.setOnClickListener(this);
        // A long press on SOS sends the emergency SMS straight away through AppController, while a
        // short press reaches onClick, which toggles the emergency-call dialog instead.
        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("01234567890", getActivity());
                return true;
            }
        });
        // Created up front so that onDestroy always has a dialog to check; toggleEcallDialog may
        // later hand back a different one, which replaces it.
        alertDialog = new Dialog(getActivity());
        loadingLayout=(LinearLayout)view.findViewById(R.id.layoutLoading);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.coustomalert, R.id.text1, listItems);
        // A failure while drawing the initial toggle state is printed and does not stop the
        // delayed request below from being scheduled.
        try {
            refreshSettingsUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler handler = new Handler();
        // After refreshDelay ms this sends one request frame and then rebuilds the worker so the
        // reply reaches this fragment.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The byte values 3, 0, 1 and 31 are summed through their binary strings: 3 + 0 +
                // 1 + 31 = 35, which becomes the checksum byte.
                String bit9 = AppUtils.toBinaryString(3);
                String bit8 = AppUtils.toBinaryString(0);
                String bit7 = AppUtils.toBinaryString(1);
                String bit6 = AppUtils.toBinaryString(31);

                int decimal0 = Integer.parseInt(bit9, 2);
                int decimal1 = Integer.parseInt(bit8, 2);
                int decimal2 = Integer.parseInt(bit7, 2);
                int decimal3 = Integer.parseInt(bit6, 2);

                int sum = decimal0 + decimal1 + decimal2 + decimal3;
                String checksumBinary = Integer.toBinaryString(sum); // binary checksum value
                checksumBits = AppUtils.toBinaryString(sum);
                // The frame is source 3, checksum 35, type 1, payload 31; the 0 counted in the sum
                // is not itself placed in the frame, so the result still meets verifyChecksum's
                // rule that byte 1 equals byte 0 plus bytes 2 onward (3 + 1 + 31 = 35).
                headerBits = AppUtils.toBinaryString(3) + checksumBits + AppUtils.toBinaryString(1) +
                        AppUtils.toBinaryString(31);
                packet = AppUtils.binaryToBytes( headerBits);
                // Sending is skipped when AppUtils.binaryToBytes yields null.
                if (packet != null) {
                    AppUtils.sendBytes(packet, getActivity());
                }
                createConnection();
            }
        }, refreshDelay);
    }

    /**
     * Delay in milliseconds before the request frame is sent from onViewCreated; it is read only
     * when that method runs, long after the field is set.
     */
    public int refreshDelay = 1000;

    @Override
    public void onClick(View view) {
        // Reported to AppUtils for every click before the id-specific handling runs, including
        // clicks that later fail or show a toast.
        AppUtils.onUserAction();
        switch (view.getId()) {
            case R.id.header_back_btn:
                goHome(view);


                break;

            case R.id.header_vehicle_name:
                goHome(view);
                break;

            // The unit dialog opens only while connected. The five saved indices default to "0",
            // and a stored value that is not a number makes parseInt throw, which the catch below
            // prints before the dialog is ever shown.
            case R.id.setting_metric_down:
                try {
                    if (AppUtils.isConnected()) {
                        unitIndex = Integer.parseInt(AppUtils.getPreference(getActivity(), "unitcheck", "0"));
                        distanceIndex = Integer.parseInt(AppUtils.getPreference(getActivity(), "PREF_DISTANCE_CHECK", "0"));
                        economyIndex = Integer.parseInt(AppUtils.getPreference(getActivity(), "PREF_ECONOMY_CHECK", "0"));
                        pressureIndex = Integer.parseInt(AppUtils.getPreference(getActivity(), "PREF_PRESSURE_CHECK", "0"));
                        temperatureIndex = Integer.parseInt(AppUtils.getPreference(getActivity(), "PREF_TEMPERATURE_CHECK", "0"));
                        unitDialog = new Dialog(getActivity());
                        unitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        unitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        unitDialog.setContentView(R.layout.unit_settings);
                        Window window = unitDialog.getWindow();
                        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                        unitGroup = (RadioGroup) unitDialog.findViewById(R.id.radioUnit);
                        distanceGroup = (RadioGroup) unitDialog.findViewById(R.id.radioDistance);
                        economyGroup = (RadioGroup) unitDialog.findViewById(R.id.radioEconomy);
                        pressureGroup = (RadioGroup) unitDialog.findViewById(R.id.radioPressure);
                        temperatureGroup = (RadioGroup) unitDialog.findViewById(R.id.radioTemperature);

                        LinearLayout layoutUnit = (LinearLayout) unitDialog.findViewById(R.id.layoutUnit);
                        LinearLayout layoutDistance = (LinearLayout) unitDialog.findViewById(R.id.layoutDistance);
                        LinearLayout layoutEconomy = (LinearLayout) unitDialog.findViewById(R.id.layoutEconomy);
                        LinearLayout layoutPressure = (LinearLayout) unitDialog.findViewById(R.id.layoutPressure);
                        LinearLayout layoutTemperature = (LinearLayout) unitDialog.findViewById(R.id.layoutTemperature);

                        // Listeners are attached before the check calls, so each programmatic
                        // check fires onCheckedChanged and writes the same index back into its
                        // field.
                        unitGroup.setOnCheckedChangeListener(this);
                        distanceGroup.setOnCheckedChangeListener(this);
                        economyGroup.setOnCheckedChangeListener(this);
                        pressureGroup.setOnCheckedChangeListener(this);
                        temperatureGroup.setOnCheckedChangeListener(this);

                        // The base variant shows only the combined UK/US choice; every other
                        // variant hides it and offers separate distance, economy, pressure and
                        // temperature choices.
                        if (AppState.isBaseVariant()) {
                            layoutUnit.setVisibility(View.VISIBLE);
                            if (unitIndex == 0) {
                                unitGroup.check(R.id.radioUk);
                            } else {
                                unitGroup.check(R.id.radioUs);
                            }
                        } else {
                            layoutUnit.setVisibility(View.GONE);
                            layoutDistance.setVisibility(View.VISIBLE);
                            layoutEconomy.setVisibility(View.VISIBLE);
                            layoutPressure.setVisibility(View.VISIBLE);
                            layoutTemperature.setVisibility(View.VISIBLE);

                            if (distanceIndex == 0) {
                                distanceGroup.check(R.id.radioKm);
                            } else {
                                distanceGroup.check(R.id.radioMile);
                            }

                            if (economyIndex == 0) {
                                economyGroup.check(R.id.radioKmpl);
                            } else {
                                economyGroup.check(R.id.radioMph);
                            }

                            if (pressureIndex == 0) {
                                pressureGroup.check(R.id.radioKpa);
                            } else {
                                pressureGroup.check(R.id.radioPsi);
                            }

                            if (temperatureIndex == 0) {
                                temperatureGroup.check(R.id.radioDegC);
                            } else {
                                temperatureGroup.check(R.id.radioDegF);
                            }
                        }
                        Button ok = (Button) unitDialog.findViewById(R.id.ok);
                        // The OK button is handled by UnitOkListener, which is given this fragment
                        // and so can read the indices the radio groups have updated.
                        ok.setOnClickListener(new UnitOkListener(this));
                        unitDialog.show();
                    } else {
                        ToastHelper.show(getActivity(), "Please connect With XUV300");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.avolume:
                // Volume limit dialog: the bar runs from 0 to 15, starts from the saved "progress"
                // value (default 5), and mirrors its position into the text view.
                Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.coustomseekbar);
                Window window = dialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                final TextView mTv = (TextView) dialog.findViewById(R.id.alertheader2);
                TextView dialogHeading = (TextView) dialog.findViewById(R.id.alertheader1);
                dialogHeading.setText("Volume Limit:");
                final SeekBar mSeekBar = (SeekBar) dialog.findViewById(R.id.your_dialog_seekbar);
                int value = Integer.parseInt(AppUtils.getPreference(getActivity(), "progress", "5"));
                mTv.setText(String.valueOf(value));
                dialog.show();
                ImageView ok = (ImageView) dialog.findViewById(R.id.ok);
                // Because the maximum is set before the progress, a saved value above 15 is
                // clamped to 15 by the bar.
                mSeekBar.setMax(15);
                mSeekBar.setProgress(value);
                SeekBar.OnSeekBarChangeListener seekBarChangeListener = new VolumeSeekListener(this, mTv);
                // VolumeOkListener receives the bar and the dialog, so it can read the final
                // position and close the dialog.
                ok.setOnClickListener(new VolumeOkListener(this, mSeekBar, dialog));
                mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

                break;

            case R.id.vibrationstatus:
                // The ToggleButton has already flipped its checked state when this click arrives,
                // so toggleVibration sees the new state.
                toggleVibration();
                break;

            case R.id.greendrive:

                Intent greenDriveIntent = new Intent(getActivity(), GreenHomeActivity.class);
                startActivity(greenDriveIntent);

                break;

            case R.id.footer_audio_control:
                // The audio screen opens only while connected; otherwise a disconnected toast is
                // shown and the icon is not animated.
                if (AppUtils.isConnected()) {
                    //HEADERLABEL FOOTER BUTTON LISTENERS
                    Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slidew);
                    view.startAnimation(slideUp);
                    Intent audioControl = new Intent(getActivity(), AudioControlNewUI.class);
                    startActivity(audioControl);
                } else {
                    ToastHelper.show(getActivity(), getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.footer_home:
                goHome(view);
                break;

            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    // The climate screen needs a connection, the climate or eco-sense variant, and
                    // an Accessmode preference other than "1"; saveAccessMode writes that
                    // preference from vehicle frames.
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                        //HEADERLABEL FOOTER BUTTON LISTENERS
                        if ("1".equalsIgnoreCase(AppUtils.getPreference(getActivity(), "Accessmode", "0"))) {
                            ToastHelper.show(getActivity(), getResources().getString(R.string.accessorymode));
                        } else {
                            Animation slideUp1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slidew);
                            view.startAnimation(slideUp1);
                            startActivity(new Intent(getActivity(), ClimateControlNewUI.class));
                        }
                    } else {
                        ToastHelper.show(getActivity(), getResources().getString(R.string.featurenotavailabe));
                    }
                } else {
                    ToastHelper.show(getActivity(), getString(R.string.bluetoothdisconnected));
                }
                break;

            case R.id.footer_eco_sense:
                openEcoSense();
                break;


            case R.id.footer_search:


                // Unlike audio and climate, the explore screen opens with no connection check.
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slidew);
                view.startAnimation(slideUp);
                Intent explore = new Intent(getActivity(), ExploreMahindra.class);
                startActivity(explore);
                break;

            case R.id.footer_share_location:
                Animation slideUpw = AnimationUtils.loadAnimation(getActivity(), R.anim.slidew);
                view.startAnimation(slideUpw);

                Intent shareLocation = new Intent(Settings.this.getActivity(), CarFinderNew.class);
                startActivity(shareLocation);

                break;

            case R.id.footer_vehicle_info:
                Animation slideUpf = AnimationUtils.loadAnimation(getActivity(), R.anim.slidew);
                view.startAnimation(slideUpf);

                Intent vehicleDisgnostic = new Intent(Settings.this.getActivity(), VehicleInformation.class);
                startActivity(vehicleDisgnostic);

                break;

        }
        // SOS is handled outside the switch; toggleEcallDialog returns the dialog to keep, which
        // is stored so onDestroy can dismiss it.
        if (view.getId() == R.id.header_sos_icon) {
            alertDialog = AppController.getInstance().toggleEcallDialog(getActivity(), alertDialog, view, HomeActivity.aLog, false);

        }


    }

    /**
     * Shared by the back button, the vehicle name and the home footer: animates the tapped view
     * and starts HomeActivity.
     */
    public final void goHome(View view) {
        Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slidew);
        view.startAnimation(slideUp);

        Intent explore = new Intent(getActivity(), HomeActivity.class);
        startActivity(explore);
    }

    /**
     * Eco-sense is refused on the base variant. With the terms accepted, the history screen opens
     * only when both the trip and history counts are above zero; without acceptance, a terms
     * dialog is shown instead.
     */
    public final void openEcoSense() {
        if (!AppState.isBaseVariant()) {
            if (AppUtils.isTermsAccepted(context)) {
                if (DatabaseHelper.getInstance().getTripCount() > 0
                        && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                    Intent greenDriveIntent = new Intent(getActivity(), GreenHomeActivity.class);
                    // Passing false for history_filter opens the green-drive home without a
                    // history filter.
                    greenDriveIntent.putExtra("history_filter", false);
                    startActivity(greenDriveIntent);
                } else {
                    // Without both fuel-economy and driving-event rows stored, the loading view is
                    // shown and LoadingTimeoutRunnable runs after 7000 ms.
                    DialogViewHelper.withVisibility(loadingLayout,View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000);
                }

            } else {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                final Button btnYes = (Button) DialogViewHelper.inflateDialogView(Color.TRANSPARENT, dialog.getWindow(), dialog,
                        R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
                final Button btnNo = (Button) dialog.findViewById(R.id.btn_uninstall_no);
                TextView linkText = (TextView) dialog.findViewById(R.id.text_terms_link);
                DialogViewHelper.setupDialogWindow(linkText,View.GONE,dialog,ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);
                // The link, accept and decline handlers each receive this fragment, and the two
                // buttons also receive the dialog so they can act on it.
                linkText.setOnClickListener(new TermsLinkListener(this));
                btnYes.setOnClickListener(new TermsAcceptListener(this, dialog));
                btnNo.setOnClickListener(new TermsDeclineListener(this, dialog));

                dialog.show();
            }
        } else {

            ToastHelper.show(getActivity(), getResources().getString(R.string.featurenotavailabe));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The new index comes from the checked button's position among the group's children, so
        // the stored value matches the preference only while the buttons appear in option order.
        // If no button is found for checkedId, as with -1 after a clear, indexOfChild returns -1.
        int id = group.getId();
        switch (id) {

            case R.id.radioUnit:
                RadioButton radioButton = (RadioButton) unitGroup.findViewById(checkedId);
                unitIndex = unitGroup.indexOfChild(radioButton);
                break;

            case R.id.radioDistance:
                RadioButton radioButton1 = (RadioButton) distanceGroup.findViewById(checkedId);
                distanceIndex = distanceGroup.indexOfChild(radioButton1);
                break;

            case R.id.radioEconomy:
                RadioButton radioButton2 = (RadioButton) economyGroup.findViewById(checkedId);
                economyIndex = economyGroup.indexOfChild(radioButton2);
                break;

            case R.id.radioPressure:
                RadioButton radioButton3 = (RadioButton) pressureGroup.findViewById(checkedId);
                pressureIndex = pressureGroup.indexOfChild(radioButton3);
                break;

            case R.id.radioTemperature:
                RadioButton radioButton4 = (RadioButton) temperatureGroup.findViewById(checkedId);
                temperatureIndex = temperatureGroup.indexOfChild(radioButton4);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // This rebinds this fragment as listener and builds a new worker; failures are only logged.
        super.onResume();
        try {
            listener = this;
            createConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the emergency-call dialog so it is not left showing once the fragment is
        // destroyed.
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Does two things with a frame. First, a 32-bit frame whose first and fourth bytes match
     * R.string.four is treated as a disconnect notice. Second, it checks the checksum, and a
     * matching acknowledgement frame ends processing by throwing. The first-byte test runs before
     * the length test, so a shorter frame starting with that byte throws
     * StringIndexOutOfBoundsException at the substring(24, 32) call.
     */
    public final void verifyChecksum(String[] readMessage, String mConversationArrayAdapter) {
        String checksumFinal = "";
        if (mConversationArrayAdapter.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four))
                && mConversationArrayAdapter.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four))
                && mConversationArrayAdapter.length() == commandFrameLength) {
            // The state is set to -1 on both paths, and the activity result and AppState.connected
            // are updated whether or not a live connection existed.
            BluetoothConnection.connectionState = -1;
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            } else {
                BluetoothConnection.connectionState = -1;
            }

            ToastHelper.show(getActivity(), getString(R.string.disconnestedscorpio));
            getActivity().setResult(Activity.RESULT_OK);
            AppState.connected = false;
        }
        // The checksum rule is that byte 1 equals the sum of byte 0 and bytes 2 onward, with byte
        // 1 itself left out. For example, the request 3, 35, 1, 31 gives 1 + 31 + 3 = 35. A frame
        // with fewer than two bytes throws ArrayIndexOutOfBoundsException here.
        headerBits = readMessage[0];
        checksumBits = readMessage[1];
        // Reset for every frame, since the field also keeps the last value sendPacket computed.
        checksum = 0x00;
        for (int i = 2; i < readMessage.length; i++) {
            checksum += Integer.parseInt(readMessage[i], 2);
        }
        checksum += Integer.parseInt(headerBits, 2);
        String data = AppUtils.toBinaryString(checksum);
        int maxChecksum = 8;
        // Only the low 8 bits are compared. A sum of 300 gives the binary string 100101100 (9
        // characters), and its last 8, 00101100, are 44, which is 300 mod 256.
        int lastMaxChecksum = data.length() - 8;
        if (data.length() > maxChecksum) {
            checksumFinal = data.substring(lastMaxChecksum, data.length());
        } else {
            checksumFinal = data;
        }
        // The acknowledgement needs a matching checksum, a 32-bit length, and bytes 0, 2 and 3
        // matching R.string.two, one and zero.
        if (checksumBits.equalsIgnoreCase(checksumFinal) && mConversationArrayAdapter.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && mConversationArrayAdapter.length() == commandFrameLength
                && mConversationArrayAdapter.substring(24, 32).equals(getResources().getString(R.string.zero))
                && mConversationArrayAdapter.substring(16, 24).equals(getResources().getString(R.string.one))) {
            // Reported through the caller's exception handler
            throw new NullPointerException();
        }
    }

    public final void resetFrame() {

    }

    /**
     * Running byte sum used by verifyChecksum, also set by sendPacket to the checksum of the frame
     * it builds.
     */
    public int checksum;

    public final void saveFuelEconomy(String mConversationArrayAdapter, byte[] completeFrame) {
        // Only a 20-byte frame whose first byte matches R.string.ten is read. The economy's
        // integer part is byte 4 and its fraction is byte 6, with byte 5 skipped.
        if (completeFrame.length == frameByteLength && (mConversationArrayAdapter.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten)))) {
            fuelBits = mConversationArrayAdapter.substring(32, 56);
            fuelIntegerBits = fuelBits.substring(0, 8);
            fuelFractionBits = fuelBits.substring(16, 24);
            // The fraction is printed as a plain decimal number, so bytes 12 and 5 give "12.5"
            // while bytes 12 and 50 give "12.50".
            fuelEconomy = ConnectivityUtils.binaryToInt(fuelIntegerBits) + "." + ConnectivityUtils.binaryToInt(fuelFractionBits);
            // Bits 64 to 80 are bytes 8 and 9, read as one 16-bit value and stored as iDecimalDTE.
            int timeInterval = ConnectivityUtils.binaryToInt(mConversationArrayAdapter.substring(64, 80));
            String mRingtone = AppUtils.getPreference(getActivity(), "ringtone", null);
            String seletedbutton = AppUtils.getPreference(getActivity(), "selected", "0");
            int progress = Integer.parseInt(AppUtils.getPreference(getActivity(), "progress", "5"));
            AppUtils.savePreference("iDecimalDTE", Integer.toString(timeInterval));
            AppUtils.savePreference("mStrFinalaverageFuelEconomy", fuelEconomy);
            AppUtils.savePreference( "fuel", mConversationArrayAdapter);
        }
    }

    /**
     * Apart from fmFreqByteLength and shortPacketLength, these are bit lengths of the string form:
     * 120 is 15 bytes, 504 is 63, 136 is 17, 192 is 24 and 112 is 14. Because lampLength equals
     * lampStatusLength and statusLength equals mediaLength, one frame can be stored by more than
     * one saver.
     */
    public int fmFreqByteLength = 24;
    public int shortPacketLength = 18;
    public int statusLength = 30 * 4;
    public int stationListLength = 126 * 4;
    public int fmFreqLength = 34 * 4;
    public int climateLength = 48 * 4;
    public int lampLength = 28 * 4;

    /**
     * Each length check runs on its own, so a frame matching several lengths is saved under each
     * matching key. Only the 18-byte check looks at the byte array instead of the string.
     */
    public final void saveMediaData(byte[] completeFrame, String reversedPacket) {
        // The string test accepts 136-bit (17-byte) frames.
        if (reversedPacket.length() == fmFreqLength) {
            AppUtils.savePreference( "fmfreq", reversedPacket);
        }
        if (completeFrame.length == shortPacketLength) {
            // For an 18-byte frame the string is rebuilt from the bytes, giving 144 bits; the
            // checks after this use that string.
            reversedPacket = AppUtils.bytesToBinary(completeFrame);
            AppUtils.savePreference( "secondplayvolumestatusmedia", reversedPacket);
        }
        if (reversedPacket.length() == statusLength) {
            AppUtils.savePreference( "firststatusmedia", reversedPacket);
        }
        if (reversedPacket.length() == stationListLength) {
            AppUtils.savePreference( "ststionlist", reversedPacket);


        }
        if (reversedPacket.length() == climateLength) {
            AppUtils.savePreference( "climate", reversedPacket);
        }
        if (reversedPacket.length() == lampLength) {
            // Bits 80 to 112 are bytes 10 to 13 of the 14-byte lamp frame, stored on their own as
            // the outside temperature.
            String outTemp = reversedPacket.substring(80, 112);
            AppUtils.savePreference( "outtemp", outTemp);
            AppUtils.savePreference( "lamp", reversedPacket);
        }
    }

    /**
     * Source and message type bytes for the frames built by sendPacket: 0x21 is 33 and 0x02 is 2.
     */
    public int sourceId = 0x21;
    public int messageType = 0x02;

    /**
     * Static, so callers such as dialog listeners pass the fragment in explicitly. It builds a
     * 5-byte frame of source, checksum, message type, firstState and fourthState, writing
     * checksum, checksumBits, headerBits and packet on that fragment along the way.
     */
    public static void sendPacket(Settings settings, int firstState, int fourthState) {

        // The checksum is folded through DialogViewHelper.addParsedBinary, starting from 0, over
        // the source, the message type, firstState and fourthState in turn; the result becomes the
        // second byte of the frame.
        int source = DialogViewHelper.addParsedBinary(0, 2, Integer.parseInt(AppUtils.toBinaryString(settings.sourceId), 2));
        int checksumValue = DialogViewHelper.addParsedBinary(fourthState, 2,
                DialogViewHelper.addParsedBinary(firstState, 2, DialogViewHelper.addParsedBinary(settings.messageType, 2, source)));
        settings.checksum = checksumValue;
        String checksumBinary = Integer.toBinaryString(checksumValue);
        settings.checksumBits = AppUtils.toBinaryString(settings.checksum);
        settings.headerBits = AppUtils.toBinaryString(settings.sourceId) + settings.checksumBits + AppUtils.toBinaryString(settings.messageType) +
                AppUtils.toBinaryString(firstState) + AppUtils.toBinaryString(fourthState);

        settings.packet = AppUtils.binaryToBytes(settings.headerBits);
        System.out.println("Unit Info:" + Arrays.toString(settings.packet));
        AppUtils.sendBytes(settings.packet, settings.getActivity());
    }

    /**
     * Any 40-bit frame is accepted, whatever its first byte. Byte 4 matching R.string.zero stores
     * "0" and any other value stores "1", under three keys, including "unitcheck", which the unit
     * dialog reads as unitIndex.
     */
    public final void saveUnitData(String mConversationArrayAdapter) {
        if (mConversationArrayAdapter.length() == unitInfoLength) {
            String unit = mConversationArrayAdapter.substring(32, 40);
            String value = unit.equals(getResources().getString(R.string.zero)) ? "0" : "1";
            AppUtils.savePreference("unit", value);
            AppUtils.savePreference("unitcheck", value);
            AppUtils.savePreference( "unitt", value);
            refreshSettingsUi();
        }
    }

    public final void saveStatusData(String mConversationArrayAdapter) {
        // Needs a 120-bit frame whose first byte matches R.string.nineteen. The six source states
        // are the even-numbered bytes 4 to 14, and the odd bytes between them are skipped.
        if (mConversationArrayAdapter.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen)) && mConversationArrayAdapter.length() == mediaLength) {
            ipodData = mConversationArrayAdapter.substring(32, 40);
            AppUtils.savePreference("IpodData", ipodData);
            usbData = mConversationArrayAdapter.substring(48, 56);
            AppUtils.savePreference("UsbData", usbData);
            auxData = mConversationArrayAdapter.substring(64, 72);
            AppUtils.savePreference("AuxData", auxData);
            btAudioData = mConversationArrayAdapter.substring(80, 88);
            AppUtils.savePreference("btAudioData", btAudioData);
            tunerData = mConversationArrayAdapter.substring(96, 104);
            AppUtils.savePreference("TunerData", tunerData);
            cdData = mConversationArrayAdapter.substring(112, 120);
            AppUtils.savePreference( "CdData", cdData);
            AppUtils.savePreference("firststatusmedia", mConversationArrayAdapter);
        }
    }


    /**
     * Only 32-bit frames whose first byte matches R.string.seven are read. A fourth byte matching
     * two sets Accessmode to "1", one sets it to "0", and any other value leaves the stored mode
     * as it was.
     */
    public final void saveAccessMode(String mConversationArrayAdapter) {
        if (mConversationArrayAdapter.length() == 32 && (mConversationArrayAdapter.substring
                (0, 8).equalsIgnoreCase
                (getResources().getString(R.string.seven)))) {
            if (mConversationArrayAdapter.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
                AppUtils.savePreference("Accessmode", "1");
            }
        }
        if (mConversationArrayAdapter.length() == 32 && (mConversationArrayAdapter.substring
                (0, 8).equalsIgnoreCase
                (getResources().getString(R.string.seven)))) {
            if (mConversationArrayAdapter.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
                AppUtils.savePreference( "Accessmode", "0");
            }
        }
    }

    /**
     * Stores "0" in "selected" when the toggle is now checked and "1" when it is unchecked, then
     * redraws the row from that stored value.
     */
    public final void toggleVibration() {
        boolean isChecked = vibrationToggle.isChecked();
        Log.d("tag", "is checked " + isChecked);
        if (isChecked) {
            AppUtils.savePreference("selected", "0");
            Log.d("tag", "is checked on " + isChecked);
            vibrationToggle.setChecked(true);
        } else {
            if (!isChecked) {
                Log.d("tag", "is checked off " + isChecked);
                AppUtils.savePreference("selected", "1");
                vibrationToggle.setChecked(false);
            }
        }
        refreshSettingsUi();
    }

    @Override
    public void onDataReceived(final byte[] data) {
        Activity activity = getActivity();
        // Everything below touches views, resources and preferences through the activity, so it is
        // posted to the UI thread. getActivity is called outside the try block.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {

                    if (data.length > ZERO) {
                        String mConversationArrayAdapter = AppUtils.bytesToBinary(data);

                        // The frame is split into 8-character groups, one per byte, and these
                        // groups feed verifyChecksum. A bit string whose length is not a multiple
                        // of 8 makes the final substring throw, which the catch below prints.
                        String[] isMessagePorcessed = new String[mConversationArrayAdapter.length() / 8];
                        int i = 0;
                        byte[] byteData = data;
                        for (int index = 0; index < mConversationArrayAdapter.length(); index = index + 8) {
                            isMessagePorcessed[i] = mConversationArrayAdapter.substring(index, index + 8);
                            i++;
                        }


                        // Every saver sees every frame and filters for itself by length and
                        // leading byte, so one frame can update several preferences.
                        saveFuelEconomy(mConversationArrayAdapter, byteData);

                        if (mConversationArrayAdapter.length() == lampStatusLength) {
                            AppUtils.savePreference("lamp", mConversationArrayAdapter);
                        }
                        resetFrame();

                        saveMediaData(byteData, mConversationArrayAdapter);

                        saveUnitData(mConversationArrayAdapter);

                        saveAccessMode(mConversationArrayAdapter);

                        saveStatusData(mConversationArrayAdapter);
                        // Placed last because it ends an acknowledgement frame by throwing; if it
                        // ran earlier, the savers after it would be skipped for that frame.
                        verifyChecksum(isMessagePorcessed, mConversationArrayAdapter);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Printed for every frame, including empty ones and frames whose handling threw.
                System.out.println("settingsdestroy" + Arrays.toString(data));
            }
        });
    }

    /**
     * Every call replaces the worker with a new one over the shared socket, bound to the current
     * listener. It is called from onViewCreated, from the delayed request and from onResume, so
     * listener must already point at this fragment.
     */
    public final void createConnection() {
        if (connection == null) {
             connection = new BluetoothWorker(BluetoothConnection.socket, listener, getActivity());
        } else {
            connection = new BluetoothWorker(BluetoothConnection.socket, listener, getActivity());
        }
    }

    public void refreshSettingsUi() {
        // When "selected" matches R.string.zeroClimateInfo, the alert-tone row is disabled with
        // its title dimmed to half-transparent white and the toggle is shown checked. Otherwise
        // the row is enabled, its title is turned teal and the toggle is shown unchecked.
        if (AppUtils.getPreference(getActivity(), "selected", "0").equalsIgnoreCase(getResources().getString(R.string.zeroClimateInfo))) {
            atoneLayout.setEnabled(false);
            atoneTitle.setTextColor(Color.parseColor("#80FFFFFF"));
            vibrationStatus.setText("");
            vibrationToggle.setChecked(true);
            vibrationToggle.setBackground(getResources().getDrawable(R.drawable.climate_control_on_btn));
        } else {
            atoneTitle.setTextColor(Color.parseColor("#32cadb"));
            atoneLayout.setEnabled(true);
            vibrationToggle.setBackground(getResources().getDrawable(R.drawable.button_on_off));
            vibrationToggle.setChecked(false);
            vibrationStatus.setText("");

        }
        // The unit label is cleared on every refresh, including the one saveUnitData triggers
        // after storing a new unit.
        unitStatus.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        int RINGTONE_REQUEST_CODE = 1;
        Activity activity = getActivity();
        // Only a successful result with request code 1 is handled; the picked ringtone's URI
        // string is stored under "ringtone" and the toggle row is redrawn.
        if (resultCode == activity.RESULT_OK && requestCode == RINGTONE_REQUEST_CODE) {
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String uriString = pickedUri.toString();
            AppUtils.savePreference("ringtone", uriString);
            refreshSettingsUi();
        }
    }

}
