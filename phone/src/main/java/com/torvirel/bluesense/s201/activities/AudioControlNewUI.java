/*
 * Drives a remote audio unit over the Bluetooth link. Button taps become command byte arrays built
 * by AppUtils.buildCommand and sent with AppUtils.sendBytes, and replies come back through
 * onDataReceived as raw byte frames. Each reply is turned into a bit string, sorted by its length
 * and header, and cached in preferences under firststatusmedia, secondplayvolumestatusmedia,
 * SongName, ststionlist or fmfreq. The renderers read only those cached strings, and each one
 * schedules a delayed request when its string is missing or the wrong length, so the screen fills
 * in as frames arrive. The currentSource field, set while rendering, steers what later taps, long
 * presses and broadcasts send, and most rendered state is also posted through sendPathAction.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.SongNameDecoder;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for every wired control and as the BluetoothWorker.DataListener
 * that receives reply frames. The static dataListener field points at this instance so that
 * requestAudioStatus can hand it to each new worker it creates.
 */
public class AudioControlNewUI extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
    public TextView audioTextView;
    public ImageView nextButton, previousButton, playButton, pauseButton, stopButton, muteButton, unmuteButton;
    public Button fmStation1Button, fmStation2Button, fmStation3Button, fmStation4Button, fmStation5Button, fmStation6Button;
    public ImageView usbIcon, ipodIcon, auxIcon, sdIcon, usb2Icon, ipod2Icon, fastForwardIcon, fastRewindIcon, volumeControlIcon, volumeUpButton, volumeDownButton;
    public ImageView btAudioIcon, bandIcon;
    public TextView songNameView;
    public RelativeLayout fmBackground, audioTextBackground;
    public LinearLayout options2Layout, option2TextLayout, loadingLayout;
    public Animation fadeInAnimation;
    public List<String> stationNames;
    public BroadcastReceiver receiver;
    public TextView valueText1, valueText2, bandTextView;
    /**
     * Bit pattern that a source's 8-bit slot must equal, ignoring case, for that source to count
     * as available. updateSourceIcons compares the cached availability slots against it, and
     * onClick compares each source's stored preference string against it before sending a select
     * command.
     */
    public String availableValue = "00000001";
    /**
     * presetIndex holds the preset number that loadFrequency parses from the last frequency frame;
     * it drives the preset highlight and the preset stepping done by broadcasts. retryDelay is the
     * wait in milliseconds before loadStationList asks again for a missing station list.
     */
    public int presetIndex, retryDelay = 1000;
    /**
     * Static so that requestAudioStatus, which passes this value to every new BluetoothWorker,
     * reaches the instance that last ran onCreate or onResume; both of those methods reassign it.
     */
    public static BluetoothWorker.DataListener dataListener;
    public Context context;
    /**
     * Unit suffix chosen by loadFrequency from the band byte. loadStationList reads it to label
     * the preset buttons, so preset labels built before a frequency frame has been parsed use the
     * " MHz" default.
     */
    public String frequencyUnit = " MHz";
    /**
     * Gesture flags shared by the next and previous buttons. The touch listeners clear both on
     * ACTION_DOWN, and a long press sets seeking. onClick sends a skip only while seeking is
     * false, and a long press sends a seek command only while skipDone is false, so one gesture
     * sends either a skip or a seek, not both.
     */
    public boolean seeking, skipDone = false;
    /**
     * Holds "", "IPOD", "USB", "AUX", "BT_AUDIO" or "FM_BAND". It is written by
     * applyPlaybackStatus and loadSongName, and taps, long presses and broadcasts compare it
     * case-insensitively to choose which command to send.
     */
    public String currentSource = "";
    /**
     * Bit-string length of the reply that onDataReceived treats as a disconnect notice: 32
     * characters, which is a 4-byte frame.
     */
    public int disconnectLength = 32;
    /**
     * Created in onCreate and then replaced by whatever toggleEcallDialog returns. onDestroy calls
     * isShowing on it, so it has to hold a dialog object by then.
     */
    public Dialog sosDialog;

    /**
     * Header and footer navigation icons. onCreate chooses footer visibility per vehicle variant,
     * and their taps go through onClick to open other screens.
     */
    public ImageView headerBackIcon, headerVehicleIcon, headerSosIcon, watchIcon, footerAudioControlIcon,
            footerClimateControlIcon, footerEcoSenseIcon, footerShareLocationIcon, footerVehicleInfoIcon,
            footerHomeIcon, footerSearchIcon;

    /**
     * Builds the screen, wires every control to onClick, renders whatever status is already
     * cached, installs the seek gestures and registers the broadcast receiver. The renderers post
     * their own retries, so the first live frames can arrive after this method returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audiocontrolnew);

        audioTextView = (TextView) findViewById(R.id.audiotextdisplay);
        songNameView = (TextView) findViewById(R.id.songname);

        valueText1 = (TextView) findViewById(R.id.val_disp1);
        valueText2 = (TextView) findViewById(R.id.val_disp2);

        // The two value displays start dimmed to 0.2 alpha and disabled, and nothing else in this
        // class changes them.
        valueText1.setAlpha(0.2f);
        valueText1.setEnabled(false);
        valueText2.setAlpha(0.2f);
        valueText2.setEnabled(false);

        fmBackground = (RelativeLayout) findViewById(R.id.radio_fm_background);
        audioTextBackground = (RelativeLayout) findViewById(R.id.audio_textplay_background);

        LinearLayout options1Layout = (LinearLayout) findViewById(R.id.options1);
        options2Layout = (LinearLayout) findViewById(R.id.options2);

        LinearLayout option1TextLayout = (LinearLayout) findViewById(R.id.option1_txt);
        option2TextLayout = (LinearLayout) findViewById(R.id.option2_txt);

        RecyclerView fmListView = (RecyclerView) findViewById(R.id.fm_list_view);

        nextButton = (ImageView) findViewById(R.id.audio_nxt);
        previousButton = (ImageView) findViewById(R.id.audio_previous);
        playButton = (ImageView) findViewById(R.id.audio_play_ctrl);
        pauseButton = (ImageView) findViewById(R.id.audio_pause_ctrl);
        stopButton = (ImageView) findViewById(R.id.audio_stop_ctrl);
        muteButton = (ImageView) findViewById(R.id.audio_mute_ctrl);
        unmuteButton = (ImageView) findViewById(R.id.audio_unmute_ctrl);
        fastForwardIcon = (ImageView) findViewById(R.id.audio_fastforward);
        fastRewindIcon = (ImageView) findViewById(R.id.audio_fastbackward);
        volumeControlIcon = (ImageView) findViewById(R.id.volume_control);
        volumeUpButton = (ImageView) findViewById(R.id.volume_increase);
        volumeDownButton = (ImageView) findViewById(R.id.volume_decrease);
        btAudioIcon = (ImageView) findViewById(R.id.bt_audio);
        bandIcon = (ImageView) findViewById(R.id.band);


        // The six preset buttons share onClick with the other controls. loadStationList fills in
        // their labels and loadFrequency sets their colours.
        fmStation1Button = (Button) findViewById(R.id.fm_station1);
        fmStation2Button = (Button) findViewById(R.id.fm_station2);
        fmStation3Button = (Button) findViewById(R.id.fm_station3);
        fmStation4Button = (Button) findViewById(R.id.fm_station4);
        fmStation5Button = (Button) findViewById(R.id.fm_station5);
        fmStation6Button = (Button) findViewById(R.id.fm_station6);

        fmStation1Button.setOnClickListener(this);
        fmStation2Button.setOnClickListener(this);
        fmStation3Button.setOnClickListener(this);
        fmStation4Button.setOnClickListener(this);
        fmStation5Button.setOnClickListener(this);
        fmStation6Button.setOnClickListener(this);

        usbIcon = (ImageView) findViewById(R.id.usb);
        ipodIcon = (ImageView) findViewById(R.id.ipod);
        auxIcon = (ImageView) findViewById(R.id.aux);
        sdIcon = (ImageView) findViewById(R.id.sd);
        usb2Icon = (ImageView) findViewById(R.id.usb2);
        ipod2Icon = (ImageView) findViewById(R.id.ipod2);
        bandTextView = (TextView) findViewById(R.id.textview_band);

        volumeControlIcon.setOnClickListener(this);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton.setOnClickListener(this);
        btAudioIcon.setOnClickListener(this);
        bandIcon.setOnClickListener(this);
        usbIcon.setOnClickListener(this);
        ipodIcon.setOnClickListener(this);
        auxIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        unmuteButton.setOnClickListener(this);
        sdIcon.setOnClickListener(this);
        usb2Icon.setOnClickListener(this);
        ipod2Icon.setOnClickListener(this);
        fastForwardIcon.setOnClickListener(this);
        fastRewindIcon.setOnClickListener(this);

        // Registers this instance as the listener before the renderers below run. Their retry
        // runnables call requestAudioStatus, which passes dataListener to a new BluetoothWorker.
        dataListener = this;

        context = this;
        stationNames = new ArrayList<>();
        // Cleared before rendering so that the source comes only from the cached status frame that
        // applyPlaybackStatus decodes next.
        currentSource = "";

        option2TextLayout.setVisibility(View.GONE);
        options2Layout.setVisibility(View.GONE);
        // Order matters. updateSourceIcons first paints each source's availability in grey, then
        // applyPlaybackStatus repaints the active source in blue and sets currentSource, which the
        // branch below reads.
        updateSourceIcons();
        applyPlaybackStatus();

        // Chooses the radio panel or the text panel from the source just decoded. The AUX source
        // shows the text panel and skips loadSongName, so no song-name retry is scheduled for it.
        if (currentSource.equalsIgnoreCase("FM_BAND")) {
            loadStationList();
            fmBackground.setVisibility(View.VISIBLE);
            audioTextBackground.setVisibility(View.GONE);
            loadFrequency();
        } else {
            fmBackground.setVisibility(View.GONE);
            audioTextBackground.setVisibility(View.VISIBLE);
            if (!currentSource.equalsIgnoreCase("AUX")) {
                loadSongName();
            }
        }

        headerBackIcon = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleIcon = (ImageView) findViewById(R.id.header_vehicle_name);
        watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);

        footerAudioControlIcon = (ImageView) findViewById(R.id.footer_audio_control);
        footerClimateControlIcon = (ImageView) findViewById(R.id.footer_climate_control);
        footerEcoSenseIcon = (ImageView) findViewById(R.id.footer_eco_sense);
        footerShareLocationIcon = (ImageView) findViewById(R.id.footer_share_location);
        footerVehicleInfoIcon = (ImageView) findViewById(R.id.footer_vehicle_info);
        footerHomeIcon = (ImageView) findViewById(R.id.footer_home);
        footerSearchIcon = (ImageView) findViewById(R.id.footer_search);

        footerHomeIcon.setOnClickListener(this);
        footerEcoSenseIcon.setOnClickListener(this);
        footerShareLocationIcon.setOnClickListener(this);
        footerVehicleInfoIcon.setOnClickListener(this);
        footerSearchIcon.setOnClickListener(this);
        headerBackIcon.setOnClickListener(this);
        headerVehicleIcon.setOnClickListener(this);
        footerClimateControlIcon.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        // Tints the audio footer icon white to mark the screen that is currently open.
        footerAudioControlIcon.setColorFilter(getApplicationContext().getColor(R.color.white));

        // At most one branch runs, tested in this order. Base and mid variants keep the audio icon
        // and hide climate and eco; the climate variant hides audio and eco; the eco-sense variant
        // hides audio and search. If no variant check holds, every footer icon keeps the
        // visibility set in the layout.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerClimateControlIcon.setVisibility(View.GONE);
            footerEcoSenseIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerAudioControlIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareLocationIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            footerAudioControlIcon.setVisibility(View.GONE);
            footerEcoSenseIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerClimateControlIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareLocationIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);

        } else if (AppState.isEcoSenseVariant()) {
            footerAudioControlIcon.setVisibility(View.GONE);
            footerSearchIcon.setVisibility(View.GONE);
            footerVehicleInfoIcon.setVisibility(View.VISIBLE);
            footerClimateControlIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareLocationIcon.setVisibility(View.VISIBLE);
            footerEcoSenseIcon.setVisibility(View.VISIBLE);
        }

        headerSosIcon.setOnClickListener(this);
        // A long press on the SOS icon places a call through AppController straight away. A short
        // press goes through onClick, which toggles the SOS dialog instead.
        headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().makeCall("00000000000", AudioControlNewUI.this);
                return true;
            }
        });

        // Starts with an empty dialog so that onDestroy's isShowing check has an object to call
        // even when SOS was never tapped.
        sosDialog = new Dialog(this);

        // A long press on next sends command 17/1/7 only when currentSource is "IPOD", "USB" or
        // "FM_BAND", and shows a toast for any other source. In both cases it sets seeking, so the
        // matching ACTION_UP calls sendPlaybackState. Returning true consumes the press, so no
        // click follows it.
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!skipDone) {
                    if (currentSource != null && (currentSource.equalsIgnoreCase("IPOD") || currentSource.equalsIgnoreCase("USB") || currentSource.equalsIgnoreCase("FM_BAND"))) {
                        byte[] commandBytes = AppUtils.buildCommand(17, 1, 7);
                        if (commandBytes != null)
                            sendCommand(commandBytes);
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, "Fast forward available for IPOD and USB only");
                    }
                    seeking = true;
                }

                return true;
            }
        });

        // ACTION_DOWN clears both flags so that every new press starts fresh. On ACTION_UP after a
        // long press, sendPlaybackState resends the state of the control that is showing, and both
        // flags stay true until the next ACTION_DOWN. Returning false leaves the view's own click
        // and long-click detection running.
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    skipDone = false;
                    seeking = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (seeking) {
                        sendPlaybackState(AudioControlNewUI.this);
                        skipDone = true;
                        seeking = true;
                    }
                }
                return false;
            }
        });

        // Same gesture handling as the next button, applied to the previous button.
        previousButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    skipDone = false;
                    seeking = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (seeking) {
                        sendPlaybackState(AudioControlNewUI.this);
                        skipDone = true;
                        seeking = true;
                    }
                }
                return false;
            }
        });

        // Mirror of the long press on next, sending argument 8 instead of 7. It gates and sets
        // seeking in the same way.
        previousButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!skipDone) {
                    if (currentSource != null && (currentSource.equalsIgnoreCase("IPOD") || currentSource.equalsIgnoreCase("USB") || currentSource.equalsIgnoreCase("FM_BAND"))) {
                        byte[] commandBytes = AppUtils.buildCommand(17, 1, 8);
                        if (commandBytes != null)
                            sendCommand(commandBytes);
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, "Fast rewind available for IPOD and USB only");
                    }
                    seeking = true;
                }
                return true;
            }
        });

        // Lets other parts of the app operate this screen. An audio_control_data broadcast names a
        // control, and that control is pressed with performClick, so it goes through the same
        // onClick checks as a finger tap.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {

                    case "audio_control_data":
                        try {
                            String commandString = intent.getStringExtra("audio_control_data");
                            ImageView imageViewToPerform;

                            // Each case either chooses an ImageView to click or returns early, and
                            // an unrecognised name returns without doing anything. A missing extra
                            // makes the string switch throw, and that error lands in the catch
                            // below.
                            switch (commandString) {
                                case "audio_band_selection":
                                    imageViewToPerform = bandIcon;
                                    break;
                                case "audio_ipod_selection":
                                    imageViewToPerform = ipodIcon;
                                    break;
                                case "audio_usb_selection":
                                    imageViewToPerform = usbIcon;
                                    break;
                                case "audio_usb2_selection":
                                    imageViewToPerform = usb2Icon;
                                    break;
                                case "audio_bt_selection":
                                    imageViewToPerform = btAudioIcon;
                                    break;
                                case "audio_aux_selection":
                                    imageViewToPerform = auxIcon;
                                    break;
                                // While the radio is current, next and previous step through the
                                // presets instead of pressing a button. They send command 25/1
                                // with presetIndex plus or minus one, so with presetIndex 3, next
                                // sends 25/1/4 and previous sends 25/1/2. The early return skips
                                // performClick.
                                case "audio_next":
                                    if (currentSource.equalsIgnoreCase("FM_BAND")) {
                                        byte[] seekDownCommand = AppUtils.buildCommand(25, 1, presetIndex + 1);
                                        if (seekDownCommand != null) {
                                            sendCommand(seekDownCommand);
                                        }
                                        return;
                                    } else {
                                        imageViewToPerform = nextButton;
                                        break;
                                    }
                                case "audio_previous":

                                    if (currentSource.equalsIgnoreCase("FM_BAND")) {
                                        byte[] seekUpCommand = AppUtils.buildCommand(25, 1, presetIndex - 1);
                                        if (seekUpCommand != null) {
                                            sendCommand(seekUpCommand);
                                        }
                                        return;
                                    } else {
                                        imageViewToPerform = previousButton;
                                        break;
                                    }
                                case "audio_sd_selection":
                                    imageViewToPerform = sdIcon;
                                    break;
                                case "audio_ipod2_selection":
                                    imageViewToPerform = ipod2Icon;
                                    break;
                                // Presses whichever transport control is showing. A visible play
                                // or pause icon is clicked as it is, but a visible mute icon
                                // clicks unmute and a visible unmute icon clicks mute. When none
                                // of the four is visible it returns.
                                case "audio_pause_mute_unmute":
                                    if (playButton.getVisibility() == View.VISIBLE) {
                                        imageViewToPerform = playButton;
                                    } else if (pauseButton.getVisibility() == View.VISIBLE) {
                                        imageViewToPerform = pauseButton;
                                    } else if (muteButton.getVisibility() == View.VISIBLE) {
                                        imageViewToPerform = unmuteButton;
                                    } else if (unmuteButton.getVisibility() == View.VISIBLE) {
                                        imageViewToPerform = muteButton;
                                    } else
                                        return;
                                    break;
                                default:
                                    return;
                            }
                            // performClick runs onClick right here, on the main thread, because
                            // the receiver is registered without a handler and so receives on that
                            // thread.
                            imageViewToPerform.performClick();

                        } catch (Exception e) {

                            Log.e("Mahindra IVI::::", e.getMessage());
                        }
                        break;
                    case "audio_volume_control_data":
                        try {
                            // Clamps the requested volume to 0..30 before calling setVolume: 45
                            // becomes 30, -3 becomes 0 and 12 is sent as 12. An extra that is not
                            // numeric throws NumberFormatException, which the catch logs.
                            int vol = Integer.parseInt(intent.getStringExtra("audio_volume_control_data"));
                            System.out.println("incrasevolume" + vol);
                            if (vol >= 0 && vol <= 30) {
                                setVolume(vol);
                            } else if (vol >= 0) {

                                if (vol > 30) {
                                    setVolume(30);
                                }
                            } else {
                                setVolume(0);
                            }
                            // Starts a status read so that the volume icon follows the new level
                            // once the next status frame arrives.
                            requestAudioStatus();
                            fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        } catch (Exception e) {

                            Log.e("Mahindra IVI::::", e.getMessage());
                        }
                        break;
                    // recreate rebuilds the activity, which runs onDestroy, unregistering this
                    // receiver, and then onCreate, which registers a new one.
                    case "recreate_audio_activity":
                        recreate();
                        break;
                    case "finish_activity":
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        // Only these four actions are delivered. With RECEIVER_NOT_EXPORTED, only broadcasts sent
        // from within this app reach the receiver.
        IntentFilter filter = new IntentFilter("finish_activity");
        filter.addAction("audio_control_data");
        filter.addAction("audio_volume_control_data");
        filter.addAction("recreate_audio_activity");

        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Records this screen as the foreground activity. onDestroy writes an empty string back to
        // the same key.
        AppController.saveGreenDriveString("foreground_activity", "audio_control_activity");
    }

    /**
     * Shared by the home footer icon, the header back button and the vehicle name. It finishes
     * this screen before starting HomeActivity, so pressing back from home does not return here.
     */
    public final void goHome(View v) {
        finish();
        v.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Gate for the eco screen. The base variant only gets a toast. For other variants, terms that
     * have not been accepted open a terms dialog, and accepted terms lead to either
     * GreenHomeActivity or the loading layout.
     */
    public final void openEcoSense() {
        if (!AppState.isBaseVariant()) {

            if (AppUtils.isTermsAccepted(context)) {
                // The green drive screen opens only when both trip and history counts are above
                // zero. Otherwise the loading layout is shown and LoadingTimeoutRunnable runs after
                // 7000 ms.
                if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                    finish();

                    Intent intent = new Intent(this, GreenHomeActivity.class);
                    intent.putExtra("history_filter", false);
                    startActivity(intent);
                } else {
                    // The Handler returned by DialogViewHelper.withVisibility posts
                    // LoadingTimeoutRunnable, which receives this activity.
                    Handler handler = DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE);
                    handler.postDelayed(new LoadingTimeoutRunnable(this), 7000);
                }


            } else {

                // The title bar is removed before inflateDialogView sets the dialog's content,
                // because a window feature must be requested before content is added. The accept
                // and decline listeners each receive the dialog itself.
                final Dialog dialog = new Dialog(this);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                Button btnUninstallYes = (Button) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog, R.layout
                                .dialog_terms_green_drive,
                        R.id.btn_uninstall_yes);

                Button btnUninstallNo = (Button) dialog.findViewById(R.id.btn_uninstall_no);
                TextView termsLink = (TextView) dialog.findViewById(R.id.text_terms_link);
                DialogViewHelper.setupDialogWindow(termsLink, View.GONE, dialog, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);

                // The terms link, accept and decline actions are handled by separate listener
                // classes that each receive this activity.
                termsLink.setOnClickListener(new TermsLinkListener(this));

                btnUninstallYes.setOnClickListener(new TermsAcceptListener(this, dialog));
                btnUninstallNo.setOnClickListener(new TermsDeclineListener(this, dialog));
                dialog.show();
            }
        } else {
            ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.featurenotavailabe));

        }
    }

    /**
     * Single handler for every wired control, and AppUtils.onUserAction runs first on each tap.
     * Navigation cases finish this screen before starting the next one. Playback cases send
     * command group 17, and source cases send group 18 only when that source's stored availability
     * string equals availableValue.
     */
    @Override
    public void onClick(View view) {
        AppUtils.onUserAction();
        byte[] out;
        switch (view.getId()) {
            case R.id.footer_home:
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:

                goHome(view);
                break;
            case R.id.footer_eco_sense:
                openEcoSense();
                break;
            case R.id.footer_climate_control:
                // Climate control needs a live connection, a climate or eco-sense variant, and an
                // Accessmode preference other than "1". Each failed check shows its own toast, and
                // only when all three pass is this screen finished and the climate screen opened.
                if (AppUtils.isConnected()) {
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {

                        if ("1".equalsIgnoreCase(AppUtils.getPreference(AudioControlNewUI.this, "Accessmode", "0"))) {
                            ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.accessorymode));
                        } else {
                            finish();
                            view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                            Intent ctIntent = new Intent(this, ClimateControlNewUI.class);
                            startActivity(ctIntent);
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.featurenotavailabe));
                    }
                } else {
                    ToastHelper.show(AudioControlNewUI.this, getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.footer_share_location:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                Intent carFinderIntent = new Intent(this, CarFinderNew.class);
                startActivity(carFinderIntent);
                break;

            case R.id.footer_vehicle_info:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                Intent vehInfoIntent = new Intent(this, VehicleInformation.class);
                startActivity(vehInfoIntent);
                break;

            case R.id.footer_search:
                finish();
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                Intent exploreMahindra = new Intent(this, ExploreMahindra.class);
                startActivity(exploreMahindra);
                break;

            // Volume up adds 2 to the cached level and tops out at 30. A cached 10 sends 12, and a
            // cached 40 sends 30. Afterwards a status read is started and a fade is played on the
            // up icon.
            case R.id.volume_increase:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                // The cached level is audio_volume, which applyPlaybackStatus writes from the last
                // status frame. Two taps made before a new frame arrives therefore both start from
                // the same value.
                int incresevalue = AppUtils.getIntPref(this, "audio_volume", 0);
                System.out.println("incrasevolume" + incresevalue);
                if (incresevalue >= 0 && incresevalue <= 29) {
                    setVolume(incresevalue + 2);
                } else {
                    setVolume(30);
                }
                requestAudioStatus();
                fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                volumeUpButton.startAnimation(fadeInAnimation);
                break;
            // Volume down subtracts 2 with a floor of 0. A cached 7 sends 5, and a cached 1 sends
            // 0.
            case R.id.volume_decrease:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                int decreasevalue = AppUtils.getIntPref(AudioControlNewUI.this, "audio_volume", 0);
                System.out.println("decreasevolume" + decreasevalue);
                if (decreasevalue >= 2) {
                    setVolume(decreasevalue - 2);
                } else {

                    setVolume(0);

                }
                requestAudioStatus();
                fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                volumeDownButton.startAnimation(fadeInAnimation);
                break;

            // Play and pause send command 17/1 with arguments 0 and 1. Which of the two icons is
            // visible is not changed here; it is redrawn from the next status frame.
            case R.id.audio_play_ctrl:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                out = AppUtils.buildCommand(17, 1, 0);
                if (out != null)
                    sendCommand(out);
                break;

            case R.id.audio_pause_ctrl:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                out = AppUtils.buildCommand(17, 1, 1);
                if (out != null)
                    sendCommand(out);
                break;

            // A plain tap skips with argument 3 only when no long-press seek is under way. Setting
            // skipDone then blocks a seek until the next ACTION_DOWN clears it.
            case R.id.audio_nxt:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                if (!seeking) {
                    out = AppUtils.buildCommand(17, 1, 3);
                    if (out != null)
                        sendCommand(out);
                    skipDone = true;
                }


                break;

            // Previous works the same way as next, with argument 4.
            case R.id.audio_previous:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                if (!seeking) {

                    out = AppUtils.buildCommand(17, 1, 4);
                    if (out != null) {
                        sendCommand(out);
                    }
                    skipDone = true;
                }

                break;

            // Mute and unmute send arguments 5 and 6. The next status frame decides which of the
            // two icons shows.
            case R.id.audio_mute_ctrl:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                out = AppUtils.buildCommand(17, 1, 5);
                if (out != null) {
                    sendCommand(out);
                }
                break;

            case R.id.audio_unmute_ctrl:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                out = AppUtils.buildCommand(17, 1, 6);
                if (out != null) {
                    sendCommand(out);
                }
                break;

            // Each source button reads its own availability preference, which defaults to "0" and
            // so fails the comparison with availableValue, giving the not-available toast. A blank
            // stored value does nothing at all. The select command is skipped when that source is
            // already current.
            case R.id.bt_audio:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String btDataSource = AppUtils.getPreference(AudioControlNewUI.this, "btAudioData", "0");
                if (btDataSource != null && btDataSource.trim().length() != 0) {

                    if (btDataSource.equalsIgnoreCase(availableValue)) {
                        if (!currentSource.equalsIgnoreCase("BT_AUDIO")) {
                            out = AppUtils.buildCommand(18, 1, 3);
                            if (out != null) {
                                sendCommand(out);
                            }
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;

            // The band button differs from the other sources. When the radio is already current it
            // sends command 26/1/1 instead of selecting the source again; otherwise it selects the
            // radio with 18/1/4.
            case R.id.band:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String tunerDataSource = AppUtils.getPreference(AudioControlNewUI.this, "TunerData", "0");
                if (tunerDataSource != null && tunerDataSource.trim().length() != 0) {

                    if (tunerDataSource.equalsIgnoreCase(availableValue)) {
                        if (!currentSource.equalsIgnoreCase("FM_BAND")) {
                            out = AppUtils.buildCommand(18, 1, 4);
                        } else {
                            out = AppUtils.buildCommand(26, 1, 0x01);
                        }
                        if (out != null) {
                            sendCommand(out);
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;

            case R.id.usb:
                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String usbDataSource = AppUtils.getPreference(AudioControlNewUI.this, "UsbData", "0");
                if (usbDataSource != null && usbDataSource.trim().length() != 0) {

                    if (usbDataSource.equalsIgnoreCase(availableValue)) {
                        if (!currentSource.equalsIgnoreCase("USB")) {
                            out = AppUtils.buildCommand(18, 1, 1);
                            if (out != null) {
                                sendCommand(out);
                            }
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;

            case R.id.ipod:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String ipodDataSource = AppUtils.getPreference(AudioControlNewUI.this, "IpodData", "0");
                if (ipodDataSource != null && ipodDataSource.trim().length() != 0) {

                    if (ipodDataSource.equalsIgnoreCase(availableValue)) {
                        if (!currentSource.equalsIgnoreCase("IPOD")) {
                            out = AppUtils.buildCommand(18, 1, 0);
                            if (out != null) {
                                sendCommand(out);
                            }
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;

            // The usb2, ipod2 and sd buttons send their select commands (arguments 6, 8 and 7)
            // without checking currentSource, so tapping one while it is current sends the
            // selection again.
            case R.id.usb2:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String usb2DataSource = AppUtils.getPreference(AudioControlNewUI.this, "Usb2Data", "0");
                if (usb2DataSource != null && usb2DataSource.trim().length() != 0) {

                    if (usb2DataSource.equalsIgnoreCase(availableValue)) {
                        out = AppUtils.buildCommand(18, 1, 6);
                        if (out != null) {
                            sendCommand(out);
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;

            case R.id.ipod2:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String ipod2DataSource = AppUtils.getPreference(AudioControlNewUI.this, "Ipod2Data", "0");
                if (ipod2DataSource != null && ipod2DataSource.trim().length() != 0) {
                    if (ipod2DataSource.equalsIgnoreCase(availableValue)) {
                        out = AppUtils.buildCommand(18, 1, 8);
                        if (out != null) {
                            sendCommand(out);
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;
            case R.id.sd:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String sdDataSouce = AppUtils.getPreference(AudioControlNewUI.this, "SdData", "0");
                if (sdDataSouce != null && sdDataSouce.trim().length() != 0) {

                    if (sdDataSouce.equalsIgnoreCase(availableValue)) {
                        out = AppUtils.buildCommand(18, 1, 7);
                        if (out != null) {
                            sendCommand(out);
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;

            case R.id.aux:

                view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
                String auxSource = AppUtils.getPreference(AudioControlNewUI.this, "AuxData", "0");
                if (auxSource != null && auxSource.trim().length() != 0) {

                    if (auxSource.equalsIgnoreCase(availableValue)) {
                        if (!currentSource.equalsIgnoreCase("AUX")) {
                            out = AppUtils.buildCommand(18, 1, 2);
                            if (out != null) {
                                sendCommand(out);
                            }
                        }
                    } else {
                        ToastHelper.show(AudioControlNewUI.this, getResources().getString(R.string.source_not_available));
                    }
                }
                break;
            // Preset buttons pass the numbers 1 to 6 to selectPreset. These are the same
            // presetIndex values that loadFrequency highlights.
            case R.id.fm_station1:
                selectPreset(1, view);
                break;
            case R.id.fm_station2:
                selectPreset(2, view);
                break;
            case R.id.fm_station3:
                selectPreset(3, view);
                break;
            case R.id.fm_station4:
                selectPreset(4, view);
                break;
            case R.id.fm_station5:
                selectPreset(5, view);
                break;
            case R.id.fm_station6:
                selectPreset(6, view);
                break;
        }

        // The SOS icon is checked after the switch, not as a case. The dialog that comes back
        // replaces sosDialog, so onDestroy dismisses whichever dialog is current.
        if (view.getId() == R.id.header_sos_icon) {
            sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view, HomeActivity.aLog, false);
        }
    }


    // Decodes each 8-bit group of the bit string into a character, skipping zero bytes.
    public static String binaryToText(String bitString) {
        // Input length must be a multiple of 8, otherwise the last substring throws. For example,
        // the 16 bits 01000001 00000000 produce "A", because the zero byte is dropped.
        int byteSize = bitString.length() / 8;
        int[] decimals = new int[byteSize];
        String txt = "";
        for (int i = 0, j = 0; i < bitString.length(); i += 8, j++) {
            decimals[j] = ConnectivityUtils.binaryToInt(bitString.substring(i, i + 8));
            // Zero bytes are dropped wherever they occur, not only at the end, so zero padding
            // inside a field disappears as well.
            if (decimals[j] != 0) {
                txt = txt + (char) decimals[j];
            }

        }
        return txt;
    }


    /**
     * The worker calls this with a raw reply, and the work is moved to the UI thread because it
     * updates views. Frames are told apart by bit-string length, at 8 characters per byte: 120 is
     * source availability, 9 bytes is playback status, 512 is a song name, 504 is the station
     * list, 136 is frequency and 32 is a disconnect notice. These lengths are all different, so a
     * frame matches at most one branch.
     */
    @Override
    public void onDataReceived(byte[] data) {
        // Process received data here
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty array is ignored, and a bit string equal to "0" is skipped as well.
                    if (data.length > 0) {
                        String value = AppUtils.bytesToBinary(data);
                        if (!"0".equalsIgnoreCase(value)) {
                            // 120 characters is a 15-byte frame. It is cached only when its first
                            // byte matches the resource string nineteen, and then the availability
                            // icons and playback state are redrawn.
                            if (value.trim().length() == 120) {

                                if (value.substring(0, 8).equalsIgnoreCase(context.getResources().getString(R.string.nineteen))) {
                                    AppUtils.savePreference("firststatusmedia", value);
                                    updateSourceIcons();
                                    applyPlaybackStatus();
                                }
                            }

                            // This test counts raw bytes, not bit-string characters, and checks no
                            // header. Any 9-byte frame (72 characters) replaces the cached
                            // playback status.
                            if (data.length == 9) {
                                AppUtils.savePreference("secondplayvolumestatusmedia", value);
                                updateSourceIcons();
                                applyPlaybackStatus();
                            }


                            // 512 characters is a 64-byte frame, and it is accepted only when its
                            // first byte matches the resource string twentythree.
                            if (value.length() == 512) {
                                if (value.substring(0, 8).equals(context.getResources().getString(R.string.twentythree))) {
                                    // The song name is decoded from the raw bytes with
                                    // SongNameDecoder, not with binaryToText.
                                    String str = SongNameDecoder.decode(data);
                                    AppUtils.savePreference("SongName", str);
                                    loadSongName();

                                }
                            }

                            // 504 characters is the 63-byte station list. It is always cached, but
                            // the preset buttons are relabelled only while the radio is the
                            // current source.
                            if (value.trim().length() == 504) {
                                AppUtils.savePreference("ststionlist", value);
                                if (currentSource.equalsIgnoreCase("FM_BAND")) {
                                    fmBackground.setVisibility(View.VISIBLE);
                                    audioTextBackground.setVisibility(View.GONE);
                                    loadStationList();
                                }

                            }
                            // 136 characters is the 17-byte frequency frame. loadFrequency runs
                            // before loadStationList, so the unit it sets is the one used in the
                            // preset labels.
                            if (value.length() == 136) {
                                AppUtils.savePreference("fmfreq", value);
                                if (currentSource.equalsIgnoreCase("FM_BAND")) {
                                    fmBackground.setVisibility(View.VISIBLE);
                                    audioTextBackground.setVisibility(View.GONE);
                                    loadFrequency();
                                    loadStationList();
                                }
                            }

                            // Disconnect notice: bytes 0 and 3 both match the resource string
                            // four, and the frame is exactly 4 bytes long. The socket is closed
                            // only if it is still connected. Then the screen finishes with
                            // RESULT_OK, observers are notified and AppState.connected is cleared.
                            if (value.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four))) {
                                if (value.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four))) {
                                    if (value.length() == disconnectLength) {
                                        if (AppUtils.isConnected()) {
                                            BluetoothConnection.getInstance().disconnect();
                                        }
                                        ToastHelper.show(AudioControlNewUI.this, getString(R.string.disconnestedscorpio));
                                        setResult(RESULT_OK);
                                        finish();
                                        AppUtils.notifyStateChange();
                                        AppState.connected = false;
                                    }
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    // A failure while parsing a frame is printed and the rest of that frame is
                    // dropped. Any preference already saved before the failure stays written.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sets alpha and enabled state together on the nine transport controls and leaves the source,
     * volume and preset buttons alone. Callers pass 0.9 with true to enable and 0.2 with false to
     * grey out, as for AUX or for a song name with a video extension.
     */
    public final void setControlsEnabled(float alpha, boolean enabled) {
        nextButton.setAlpha(alpha);
        previousButton.setAlpha(alpha);
        playButton.setAlpha(alpha);
        pauseButton.setAlpha(alpha);
        stopButton.setAlpha(alpha);
        muteButton.setAlpha(alpha);
        unmuteButton.setAlpha(alpha);
        fastForwardIcon.setAlpha(alpha);
        fastRewindIcon.setAlpha(alpha);
        nextButton.setEnabled(enabled);
        previousButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
        muteButton.setEnabled(enabled);
        unmuteButton.setEnabled(enabled);
        fastForwardIcon.setEnabled(enabled);
        fastRewindIcon.setEnabled(enabled);
    }

    /**
     * Marks a back-button exit with RESULT_CANCELED, unlike the disconnect path in onDataReceived,
     * which uses RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }


    /**
     * Reverses what onCreate set up: it clears the foreground marker, notifies of the state
     * change, unregisters the receiver and dismisses the SOS dialog if it is showing. The receiver
     * registered in onCreate must still be registered here, or unregisterReceiver throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.saveGreenDriveString("foreground_activity", "");

        AppUtils.notifyStateChange();
        unregisterReceiver(receiver);
        if (sosDialog.isShowing()) {
            sosDialog.dismiss();
        }
    }

    /**
     * Each time the screen comes back to the front, this points the static listener at this
     * instance again and starts a status read. A failure is only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            dataListener = this;
            requestAudioStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All playback, seek, band and preset commands pass through here. A null array is ignored, and
     * each array that is sent is logged under SendData with its byte values.
     */
    public final void sendCommand(byte[] out) {
        if (out != null) {
            Log.d("SendData", Arrays.toString(out));
            AppUtils.sendBytes(out, getApplicationContext());
        }
    }

    public final void setVolume(int volume) {
        byte[] out;

        // Sends only when both the link and AppState.connected are up. While connected, a
        // negative volume is dropped silently. While disconnected, the toast shows for any value.
        // This path does not log through sendCommand.
        if (AppUtils.isConnected() && AppState.connected) {
            if (volume >= 0) {
                // Callers clamp the level before calling; this method only drops negative values
                // and sends the level as the third argument of command 21/1.
                out = AppUtils.buildCommand(21, 1, volume);
                System.out.println("volumerequest" + Arrays.toString(out));
                AppUtils.sendBytes(out, getApplicationContext());
            }
        } else {
            ToastHelper.show(getApplicationContext(), getResources().getString(R.string.connectwithscorpio));
        }
    }

    /**
     * Renders the cached 9-byte status frame: byte 4 is the playback state, byte 6 the source and
     * byte 8 the volume. Without a valid frame it posts a request after 400 ms instead.
     */
    public final void applyPlaybackStatus() {
        String data = AppUtils.getPreference(AudioControlNewUI.this, "secondplayvolumestatusmedia", "0");

        if (!"0".equals(data) && data.length() == 72) {
            String playBackState = data.substring(32, 40);
            String source = data.substring(48, 56);
            String volume = data.substring(64, 72);
            // Saving the volume byte as audio_volume gives the volume buttons their starting
            // value.
            AppUtils.saveInt("audio_volume", ConnectivityUtils.binaryToInt(volume));
            audioTextBackground.setVisibility(View.VISIBLE);
            fmBackground.setVisibility(View.GONE);
            // Cleared before matching, so an unrecognised source byte leaves it empty. It also
            // means the radio branch below always finds a source other than "FM_BAND".
            currentSource = "";


            // The title shown before this call decides whether the song line is reset. If the same
            // source is already shown, for example "Audio - USB", the song name stays; otherwise a
            // "Playing from" placeholder replaces it.
            String tempSong = "";
            if (audioTextView != null && audioTextView.getText() != null) {
                tempSong = audioTextView.getText().toString();
            }
            // The controls are enabled first, and only the AUX branch here, or a video extension
            // in loadSongName, greys them out again.
            setControlsEnabled(.9f, true);
            // The source byte is matched against the resource strings zero to five. Each match
            // paints that source's icon blue, reports the selection through sendPathAction and
            // sets currentSource. Source five changes nothing, and any other value leaves
            // currentSource empty.
            if (source.equalsIgnoreCase(getResources().getString(R.string.zero))) {
                sendPathAction("/xuv_500_wear_audio_selection_control", "audio_ipod_selection");
                ipodIcon.setImageResource(R.drawable.icon_ipod_blue);
                if (!"Audio - iPOD".equalsIgnoreCase(tempSong))
                    songNameView.setText("Playing from iPOD");
                audioTextView.setText("Audio - iPOD");
                currentSource = "IPOD";

            } else if (source.equalsIgnoreCase(getResources().getString(R.string.one))) {
                usbIcon.setImageResource(R.drawable.icon_usb_blue);
                if (!"Audio - USB".equalsIgnoreCase(tempSong))
                    songNameView.setText("Playing from USB");
                audioTextView.setText("Audio - USB");
                currentSource = "USB";
                sendPathAction("/xuv_500_wear_audio_selection_control", "audio_usb_selection");
                // USB also reloads the cached song name, which can grey out the controls again
                // when the name has a video extension.
                loadSongName();

            } else if (source.equalsIgnoreCase(getResources().getString(R.string.two))) {

                auxIcon.setImageResource(R.drawable.icon_aux_blue);
                sendPathAction("/xuv_500_wear_audio_selection_control", "audio_aux_selection");
                songNameView.setText("Playing from AUX");
                audioTextView.setText("Audio - AUX");
                currentSource = "AUX";
                // AUX greys out the transport controls right after they were enabled above.
                setControlsEnabled(0.2f, false);

            } else if (source.equalsIgnoreCase(getResources().getString(R.string.three))) {
                btAudioIcon.setImageResource(R.drawable.icon_bluetooth_blue);
                sendPathAction("/xuv_500_wear_audio_selection_control", "audio_bt_selection");
                if (!"Audio - BT".equalsIgnoreCase(tempSong))
                    songNameView.setText("Playing from BT AUDIO");
                audioTextView.setText("Audio - BT");
                currentSource = "BT_AUDIO";
            } else if (source.equalsIgnoreCase(getResources().getString(R.string.four))) {
                // Because currentSource was cleared above, both checks here pass on every radio
                // frame. The title is reset to "Audio - FM" and the band label to "Band", and
                // loadFrequency then sets the exact band title when a frequency frame is cached.
                bandIcon.setImageResource(R.drawable.icon_radio_blue);
                sendPathAction("/xuv_500_wear_audio_selection_control", "audio_band_selection");
                if (currentSource != null && !currentSource.equalsIgnoreCase("FM_BAND"))
                    audioTextView.setText("Audio - FM");
                if (!currentSource.equalsIgnoreCase("FM_BAND")) {
                    bandTextView.setText("Band");
                    currentSource = "FM_BAND";
                }
                fmBackground.setVisibility(View.VISIBLE);
                audioTextBackground.setVisibility(View.GONE);
                loadStationList();
                loadFrequency();

            } else if (source.equalsIgnoreCase(getResources().getString(R.string.five))) {

            } else {
                currentSource = "";
            }

            // Hides every transport icon except next and previous, then shows one icon for the
            // state. States 0, 3, 4, 7 and 8 show pause, 1 and any unlisted value show play, 2
            // shows stop, 5 shows mute and 6 shows unmute. Every state except stop also posts the
            // matching action.
            if (playBackState != null) {
                int state = ConnectivityUtils.binaryToInt(playBackState);
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                muteButton.setVisibility(View.GONE);
                unmuteButton.setVisibility(View.GONE);

                switch (state) {
                    case 0:
                        pauseButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_pause_action");
                        break;
                    case 1:
                        playButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_play_action");
                        break;
                    case 2:
                        stopButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                        pauseButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_pause_action");
                        break;
                    case 5:
                        muteButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_mute_action");
                        break;
                    case 6:
                        unmuteButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_unmute_action");
                        break;
                    case 7:
                    case 8:
                        pauseButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_pause_action");
                        break;
                    default:
                        playButton.setVisibility(View.VISIBLE);
                        sendPathAction("/xuv_500_wear_audio_actions_control", "audio_play_action");
                        break;
                }
            }
            // The volume byte is read again from the same cached preference and mapped to icons
            // two levels at a time. For example, 13 shows volume_006, 30 shows volume_015, and
            // anything above 30 falls to the default empty icon.
            if (volume != null) {
                int volumeLevel = 0;
                String swDataFirstStatus = AppUtils.getPreference(getApplicationContext(), "secondplayvolumestatusmedia", "0");
                if (!"0".equals(swDataFirstStatus) && swDataFirstStatus.length() == 72) {
                    String volumeStatus = swDataFirstStatus.substring(64, 72);
                    volumeLevel = ConnectivityUtils.binaryToInt(volumeStatus);
                    if (volumeLevel >= 0) {

                        int volumeLevelImage = volumeLevel / 1;
                        switch (volumeLevelImage) {
                            case 0:
                            case 1:
                            default:
                                volumeControlIcon.setImageResource(R.drawable.volumeemptygrey_00);


                                break;
                            case 2:
                            case 3:
                                volumeControlIcon.setImageResource(R.drawable.volume_001);
                                break;
                            case 4:
                            case 5:
                                volumeControlIcon.setImageResource(R.drawable.volume_002);
                                break;
                            case 6:
                            case 7:
                                volumeControlIcon.setImageResource(R.drawable.volume_003);
                                break;
                            case 8:
                            case 9:
                                volumeControlIcon.setImageResource(R.drawable.volume_004);
                                break;
                            case 10:
                            case 11:
                                volumeControlIcon.setImageResource(R.drawable.volume_005);
                                break;
                            case 12:
                            case 13:
                                volumeControlIcon.setImageResource(R.drawable.volume_006);
                                break;
                            case 14:
                            case 15:
                                volumeControlIcon.setImageResource(R.drawable.volume_007);
                                break;
                            case 16:
                            case 17:
                                volumeControlIcon.setImageResource(R.drawable.volume_008);
                                break;
                            case 18:
                            case 19:
                                volumeControlIcon.setImageResource(R.drawable.volume_009);
                                break;
                            case 20:
                            case 21:
                                volumeControlIcon.setImageResource(R.drawable.volume_0010);
                                break;
                            case 22:
                            case 23:
                                volumeControlIcon.setImageResource(R.drawable.volume_011);
                                break;
                            case 24:
                            case 25:
                                volumeControlIcon.setImageResource(R.drawable.volume_012);
                                break;
                            case 26:
                            case 27:
                                volumeControlIcon.setImageResource(R.drawable.volume_013);
                                break;
                            case 28:
                            case 29:
                                volumeControlIcon.setImageResource(R.drawable.volume_014);
                                break;
                            case 30:
                                volumeControlIcon.setImageResource(R.drawable.volume_015);
                                break;
                        }
                        // The level is posted multiplied by 3.3 and truncated, so 13 becomes 42
                        // and 30 becomes 99.
                        sendPathAction("/xuv_500_wear_audio_volume_control", String.valueOf(Double.valueOf(volumeLevel * 3.3).intValue()));

                    }
                }
            }
        } else {
            // With no valid status frame, this waits 400 ms, sends 3/1/20 and starts a worker to
            // read the reply. The reply comes back through onDataReceived and calls this method
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] out = AppUtils.buildCommand(3, 1, 20);
                    if (out != null) {
                        AppUtils.sendBytes(out, AudioControlNewUI.this);
                    }
                    requestAudioStatus();
                }
            }, 400);
        }
    }

    /**
     * Logs the message, then posts its bytes in the platform default charset to AppController
     * under the given path. Every renderer reports its state this way.
     */
    public final void sendPathAction(String path, String message) {

        Log.i("pathaction", "pathaction" + path + message);
        AppController.getInstance().postData(path, message.getBytes());

    }

    // Sends the command matching the currently shown playback control once a long-press seek ends.
    public static void sendPlaybackState(AudioControlNewUI ui) {

        // FM_BAND and BT_AUDIO send nothing. For other sources, the first visible icon in the
        // order play, pause, stop, mute, unmute decides the argument to command 17/1: play sends
        // 1, pause 0, stop 2, mute 6 and unmute 5.
        if (!(ui.currentSource.equalsIgnoreCase("FM_BAND") || ui.currentSource.equalsIgnoreCase("BT_AUDIO"))) {
            byte[] out = null;
            if (ui.playButton.getVisibility() == View.VISIBLE) {
                out = AppUtils.buildCommand(17, 1, 1);
                if (out != null) {
                    ui.sendCommand(out);
                }
            } else if (ui.pauseButton.getVisibility() == View.VISIBLE) {
                out = AppUtils.buildCommand(17, 1, 0);
                if (out != null) {
                    ui.sendCommand(out);
                }
            } else if (ui.stopButton.getVisibility() == View.VISIBLE) {
                out = AppUtils.buildCommand(17, 1, 2);
                if (out != null) {
                    ui.sendCommand(out);
                }
            } else if (ui.muteButton.getVisibility() == View.VISIBLE) {
                out = AppUtils.buildCommand(17, 1, 6);
                if (out != null) {
                    ui.sendCommand(out);
                }
            } else if (ui.unmuteButton.getVisibility() == View.VISIBLE) {
                out = AppUtils.buildCommand(17, 1, 5);
                if (out != null) {
                    ui.sendCommand(out);
                }
            }
        }
    }

    /**
     * Builds a new BluetoothWorker from the shared socket, the static listener and this activity,
     * and keeps no reference to it; the constructor call is all that happens here.
     */
    public final void requestAudioStatus() {
        new BluetoothWorker(BluetoothConnection.socket, dataListener, AudioControlNewUI.this);
    }

    /**
     * Reads the cached 15-byte availability frame. Bytes 4, 6, 8, 10, 12 and 14 go into the ipod,
     * usb, aux, bt, tuner and spare slots. Each of the first five is compared with availableValue:
     * an available source gets a light grey icon, an unavailable one dark grey, and each result is
     * posted through sendPathAction. The sd, usb2 and ipod2 icons are not touched here.
     */
    public final void updateSourceIcons() {
        String data = AppUtils.getPreference(AudioControlNewUI.this, "firststatusmedia", "0");
        if (data != null && data.trim().length() == 120) {

            String ipodDataSource = data.substring(32, 40);
            String usbDataSource = data.substring(48, 56);
            String auxSource = data.substring(64, 72);
            String btDataSource = data.substring(80, 88);
            String tunerDataSource = data.substring(96, 104);
            String spare = data.substring(112, 120);

            if (ipodDataSource != null) {

                if (ipodDataSource.equalsIgnoreCase(availableValue)) {
                    sendPathAction("/xuv_500_audio_avail", "/xuv_500_ipod_avail");
                    ipodIcon.setImageResource(R.drawable.icon_ipod_light_grey);
                } else {
                    sendPathAction("/xuv_500_audio_unavail", "/xuv_500_ipod_avail");
                    ipodIcon.setImageResource(R.drawable.icon_ipod_dark_grey);
                }

            }
            if (usbDataSource != null) {

                if (usbDataSource.equalsIgnoreCase(availableValue)) {
                    sendPathAction("/xuv_500_audio_avail", "/xuv_500_usb_avail");
                    usbIcon.setImageResource(R.drawable.icon_usb_light_grey);
                } else {
                    usbIcon.setImageResource(R.drawable.icon_usb_dark_grey);
                    sendPathAction("/xuv_500_audio_unavail", "/xuv_500_usb_avail");
                }
            }
            if (auxSource != null) {

                if (auxSource.equalsIgnoreCase(availableValue)) {
                    sendPathAction("/xuv_500_audio_avail", "/xuv_500_aux_avail");
                    auxIcon.setImageResource(R.drawable.icon_aux_light_grey);
                } else {
                    auxIcon.setImageResource(R.drawable.icon_aux_dark_grey);
                    sendPathAction("/xuv_500_audio_unavail", "/xuv_500_aux_avail");
                }

            }
            if (tunerDataSource != null) {

                if (tunerDataSource.equalsIgnoreCase(availableValue)) {
                    sendPathAction("/xuv_500_audio_avail", "/xuv_500_band_avail");
                    bandIcon.setImageResource(R.drawable.icon_radio_light_grey);
                } else {
                    bandIcon.setImageResource(R.drawable.icon_radio_dark_grey);
                    sendPathAction("/xuv_500_audio_unavail", "/xuv_500_band_avail");
                }

                // Sets the band label to "Radio" each time a frame is rendered.
                // applyPlaybackStatus sets it to "Band" when the radio is current, so the order of
                // the two calls decides which text stays.
                bandTextView.setText("Radio");
            }
            if (spare != null) {
                spare.equalsIgnoreCase(availableValue);
            }


            if (btDataSource != null) {
                if (btDataSource.equalsIgnoreCase(availableValue)) {
                    sendPathAction("/xuv_500_audio_avail", "/xuv_500_bt_avail");
                    btAudioIcon.setImageResource(R.drawable.icon_bluetooth_lightgrey);
                } else {
                    btAudioIcon.setImageResource(R.drawable.icon_bluetooth_dark_grey);
                    sendPathAction("/xuv_500_audio_unavail", "/xuv_500_bt_avail");
                }

            }
        } else {
            // With no cached availability frame, this waits 200 ms, sends 3/1/19 and starts a
            // worker to read the reply.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] out = AppUtils.buildCommand(3, 1, 19);
                    if (out != null) {
                        AppUtils.sendBytes(out, AudioControlNewUI.this);
                    }
                    requestAudioStatus();

                }
            }, 200);
        }
    }

    /**
     * Shows the cached song name and then posts whatever the song view is displaying. If the text
     * after the last dot is one of the listed video extensions, compared case-insensitively (for
     * example "clip.mkv"), the transport controls are greyed out and currentSource becomes "USB".
     * When no name is cached, it requests one with 3/1/23 after 1500 ms.
     */
    public final void loadSongName() {
        String temp = "0";

        String songName = AppUtils.getPreference(this, "SongName", "0");

        if (songName != temp && songName.trim().length() != 0) {
            // A stored "0" is not displayed, but the text already in the song view, often a
            // placeholder set by applyPlaybackStatus, is still posted below.
            if (!"0".equals(songName)) {
                songNameView.setText(songName);
                // A name with no dot splits into one element, so the whole name is tested as the
                // extension.
                String[] separated = songName.split("\\.");
                String extension = separated[separated.length - 1];
                if ("MP4".equalsIgnoreCase(extension) || "3GP".equalsIgnoreCase(extension) || "FLV".equalsIgnoreCase(extension) || "M4V".equalsIgnoreCase(extension) || "MOV".equalsIgnoreCase(extension) || "ASF".equalsIgnoreCase(extension) || "AVI".equalsIgnoreCase(extension) || "MPEG".equalsIgnoreCase(extension) || "RM".equalsIgnoreCase(extension) || "MKV".equalsIgnoreCase(extension) || "DIVX".equalsIgnoreCase(extension) || "MPG".equalsIgnoreCase(extension) || "WMV".equalsIgnoreCase(extension) || "DV".equalsIgnoreCase(extension)) {
                    setControlsEnabled(0.2f, false);
                    currentSource = "USB";
                }
            }

            sendPathAction("/xuv_500_wear_audio_band_song_control", songNameView.getText().toString());

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] out = AppUtils.buildCommand(3, 1, 23);
                    if (out != null) {
                        AppUtils.sendBytes(out, AudioControlNewUI.this);
                    }
                    requestAudioStatus();
                }
            }, 1500);
        }
    }

    /**
     * Sends command 25/1 with the preset number. Only when a command was built does it start a
     * status read, so that the next frequency frame can move the highlight.
     */
    public final void selectPreset(int value, View view) {
        byte out[];
        view.startAnimation(AnimationUtils.loadAnimation(AudioControlNewUI.this, R.anim.slidew));
        out = AppUtils.buildCommand(25, 1, value);
        if (out != null) {
            sendCommand(out);
            requestAudioStatus();
        }
    }

    /**
     * Parses the 63-byte cached station list as six entries that start every 10 bytes from byte 4,
     * at bit offsets 32, 112 and so on up to 432. Each entry has a one-byte band flag followed by
     * 8 text bytes, which binaryToText decodes into the station label.
     */
    public final void loadStationList() {
        int bandList1, bandList2, bandList3, bandList4, bandList5, bandList6;
        String frequencyList1, frequencyList2, frequencyList3, frequencyList4, frequencyList5, frequencyList6;

        String temp = "0";
        String stringstationlist = AppUtils.getPreference(this, "ststionlist", "0");

        if (!temp.equals(stringstationlist) && stringstationlist.length() == 504) {

            frequencyList1 = stringstationlist.substring(32, 40);
            frequencyList2 = stringstationlist.substring(112, 120);
            frequencyList3 = stringstationlist.substring(192, 200);
            frequencyList4 = stringstationlist.substring(272, 280);
            frequencyList5 = stringstationlist.substring(352, 360);
            frequencyList6 = stringstationlist.substring(432, 440);
            System.out.println("stringstationlist" + stringstationlist);
            String frequencyKhz1 = binaryToText(stringstationlist.substring(40, 104));
            String frequencyKhz2 = binaryToText(stringstationlist.substring(120, 184));
            String frequencyKhz3 = binaryToText(stringstationlist.substring(200, 264));
            String frequencyKhz4 = binaryToText(stringstationlist.substring(280, 344));
            String frequencyKhz5 = binaryToText(stringstationlist.substring(360, 424));
            String frequencyKhz6 = binaryToText(stringstationlist.substring(440, 504));
            stationNames.clear();
            stationNames.add(frequencyKhz1);
            stationNames.add(frequencyKhz2);
            stationNames.add(frequencyKhz3);
            stationNames.add(frequencyKhz4);
            stationNames.add(frequencyKhz5);
            stationNames.add(frequencyKhz6);

            // The flags are parsed in base 2 and used as indexes into the two-element unit array,
            // so a flag of 0 appends the unit and a flag of 1 appends nothing.
            bandList1 = Integer.parseInt(frequencyList1, 2);
            bandList2 = Integer.parseInt(frequencyList2, 2);
            bandList3 = Integer.parseInt(frequencyList3, 2);
            bandList4 = Integer.parseInt(frequencyList4, 2);
            bandList5 = Integer.parseInt(frequencyList5, 2);
            bandList6 = Integer.parseInt(frequencyList6, 2);

            int bandArray[] = new int[6];
            bandArray[0] = bandList1;
            bandArray[1] = bandList3;
            bandArray[2] = bandList5;
            bandArray[3] = bandList2;
            bandArray[4] = bandList4;
            bandArray[5] = bandList6;

            System.out.println("fmstationlist" + stationNames);

            String unit[] = new String[2];
            // The unit follows frequencyUnit as last set by loadFrequency: " MHz" gives MHz, and
            // any other value gives KHz.
            if (" MHz".equalsIgnoreCase(frequencyUnit)) {
                unit[0] = " MHz";
                unit[1] = "";
            } else {
                unit[0] = " KHz";
                unit[1] = "";
            }

            List<String> descriptionList = new ArrayList<String>();
            for (int k = 0; k < stationNames.size(); k++) {
                // For example, label text "98.3" with flag 0 while frequencyUnit is " MHz"
                // produces "98.3 MHz".
                String desc = stationNames.get(k) + unit[bandArray[k]];
                descriptionList.add(desc);
            }
            if (!descriptionList.isEmpty() && descriptionList.size() == 6) {

                fmStation1Button.setText(descriptionList.get(0));
                fmStation2Button.setText(descriptionList.get(1));
                fmStation3Button.setText(descriptionList.get(2));
                fmStation4Button.setText(descriptionList.get(3));
                fmStation5Button.setText(descriptionList.get(4));
                fmStation6Button.setText(descriptionList.get(5));

            }
        } else {
            // With no valid station list, this waits retryDelay milliseconds, sends 3/1/29 and
            // starts a reader only if the command was built.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] out = AppUtils.buildCommand(3, 1, 29);
                    if (out != null) {
                        sendCommand(out);
                        requestAudioStatus();
                    }

                }
            }, retryDelay);

        }
    }

    /**
     * Parses the cached 17-byte frequency frame. Byte 4 selects the band title and unit, byte 6 is
     * saved as flag, bytes 7 to 14 hold the frequency text that is posted, and byte 16 is the
     * current preset number. All preset buttons are then greyed and only the one matching
     * presetIndex is coloured; 0 or any value above 6 leaves them all grey.
     */
    public final void loadFrequency() {
        String stringFrequency;
        int bandMarkerIndex = 32;
        stringFrequency = AppUtils.getPreference(this, "fmfreq", "0");

        if (stringFrequency != null && !"0".equalsIgnoreCase(stringFrequency) && stringFrequency.trim().length() == 136) {
            String source = stringFrequency.substring(bandMarkerIndex, bandMarkerIndex + 8);
            String flag = stringFrequency.substring(bandMarkerIndex + 8 * 2, bandMarkerIndex + 8 * 3);
            AppUtils.savePreference("flag", flag);
            String frequencyone = stringFrequency.substring(48 + 8, 48 + 8 + 64);
            String frequencyValue = binaryToText(frequencyone);
            String choiceone = frequencyone.substring(8, 16);
            String choicetwo = frequencyone.substring(24, 32);
            String bandvalue = stringFrequency.substring(96 + 32, 8 + 96 + 32);
            // Updating presetIndex here means broadcast preset steps and the button highlight both
            // follow the most recent frame.
            presetIndex = Integer.parseInt(bandvalue, 2);
            AppUtils.savePreference("bandvalue", bandvalue);
            sendPathAction("/xuv_500_wear_audio_band_song_control", frequencyValue);
            // Sources zero to three are FM bands shown in MHz, and four to seven are AM bands
            // shown in KHz. Eight and nine change only the title and keep whatever unit was set
            // before.
            if (source.equals(getResources().getString(R.string.zero))) {
                audioTextView.setText("Audio - FM");
                frequencyUnit = " MHz";
            } else if (source.equals(getResources().getString(R.string.one))) {
                audioTextView.setText("Audio - FM1");
                frequencyUnit = " MHz";
            } else if (source.equals(getResources().getString(R.string.two))) {
                audioTextView.setText("Audio - FM2");
                frequencyUnit = " MHz";
            } else if (source.equals(getResources().getString(R.string.three))) {
                audioTextView.setText("Audio - AUTO FM");
                frequencyUnit = " MHz";
            } else if (source.equals(getResources().getString(R.string.four))) {
                audioTextView.setText("Audio - AM");
                frequencyUnit = " KHz";
            } else if (source.equals(getResources().getString(R.string.five))) {
                audioTextView.setText("Audio - AM1");
                frequencyUnit = " KHz";
            } else if (source.equals(getResources().getString(R.string.six))) {
                audioTextView.setText("Audio - AM2");
                frequencyUnit = " KHz";
            } else if (source.equals(getResources().getString(R.string.seven))) {
                audioTextView.setText("Audio - AUTO AM");
                frequencyUnit = " KHz";
            } else if (source.equals(getResources().getString(R.string.eight))) {
                audioTextView.setText("Audio - DRM");
            } else if (source.equals(getResources().getString(R.string.nine))) {
                audioTextView.setText("Audio - DAB");
            }


            fmStation1Button.setTextColor(getResources().getColor(R.color.grey));
            fmStation2Button.setTextColor(getResources().getColor(R.color.grey));
            fmStation3Button.setTextColor(getResources().getColor(R.color.grey));
            fmStation4Button.setTextColor(getResources().getColor(R.color.grey));
            fmStation5Button.setTextColor(getResources().getColor(R.color.grey));
            fmStation6Button.setTextColor(getResources().getColor(R.color.grey));

            if (presetIndex == 1) {
                fmStation1Button.setTextColor(getResources().getColor(R.color.dash_board_blue));
            } else if (presetIndex == 2) {
                fmStation2Button.setTextColor(getResources().getColor(R.color.dash_board_blue));
            } else if (presetIndex == 3) {
                fmStation3Button.setTextColor(getResources().getColor(R.color.dash_board_blue));
            } else if (presetIndex == 4) {
                fmStation4Button.setTextColor(getResources().getColor(R.color.dash_board_blue));
            } else if (presetIndex == 5) {
                fmStation5Button.setTextColor(getResources().getColor(R.color.dash_board_blue));
            } else if (presetIndex == 6) {
                fmStation6Button.setTextColor(getResources().getColor(R.color.dash_board_blue));
            }


        } else {
            // With no valid frequency frame, this waits 1200 ms and sends 3/1/24. This retry sends
            // the command without calling requestAudioStatus.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    byte[] out = AppUtils.buildCommand(3, 1, 24);
                    if (out != null) {
                        sendCommand(out);

                    }
                }
            }, 1200);
        }
    }

}
