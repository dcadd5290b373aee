/*
 * Drives a watch screen that remote-controls an audio system: taps on the transport, volume and
 * source controls become short byte commands sent through the application's sendMessage, and the
 * screen changes only when replies arrive as local broadcasts. The receiver is registered in
 * onStart and removed in onStop, so replies are handled only while the screen is started.
 * handleBroadcastActions routes each reply by action to handlers for volume, play state, track
 * name, selected source and source availability. Source labels keep their state in their text
 * color: white means available, available_source means selected and audio_unselected_color means
 * unavailable. resetAudioBackground relies on that encoding.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.WearApplication;
import com.torvirel.bluesense.s201.customviews.CustomTextView;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.LogMessage;
import com.torvirel.bluesense.s201.utils.Utils;

/**
 * Implements IDataLayerInterface so that it can pass itself to sendMessage and receive the success
 * or failure callbacks at the end of the file.
 */
public class AudioControlActivity extends WearableActivity implements View.OnClickListener, IDataLayerInterface {


    /**
     * Transport and volume buttons. audioNext, audioPrevious and btPlayPause are enabled and
     * disabled together by handleSelectionControl.
     */
    private ImageView btPlayPause, imgVolumeUp, imgVolumeDown, audioNext, audioPrevious;
    /**
     * Shows the volume only. It is disabled in onCreate and again in onResume, so the user cannot
     * drag it, and only volume broadcasts move it. Its progress is the base for the up and down
     * steps in onClick.
     */
    private SeekBar audioVolume;
    /**
     * Eight source labels plus the track title. Each label's text color is its only record of
     * whether that source is available, selected or unavailable.
     */
    private CustomTextView audioName, btAudio, band, usb, aux, ipod, usb2, sd, ipod2;
    /**
     * Shown in onPostCreate and hidden when the first broadcast of any action arrives, so it spans
     * the wait for the first reply.
     */
    private ProgressBar progressBar;
    /**
     * Built in code rather than taken from the layout. It is used only to show toasts and as the
     * argument to the connection status helper.
     */
    private CustomTextView customTextView;
    /**
     * Created in onCreate but registered only between onStart and onStop, so every broadcast is
     * handled while the activity is started.
     */
    private BroadcastReceiver broadcastReceiver;
    private Utils utils;


    /**
     * All views must be bound and their listeners set here, before onStart registers the receiver
     * whose handlers write to these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_control);
        btPlayPause = (ImageView) findViewById(R.id.img_audio_control);
        audioName = (CustomTextView) findViewById(R.id.audio_name);
        audioVolume = (SeekBar) findViewById(R.id.audio_volume);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        imgVolumeUp = (ImageView) findViewById(R.id.img_volume_up);
        imgVolumeDown = (ImageView) findViewById(R.id.img_volume_down);
        audioNext = (ImageView) findViewById(R.id.bt_next);
        audioPrevious = (ImageView) findViewById(R.id.bt_prev);
        btAudio = (CustomTextView) findViewById(R.id.tv_bt_audio);
        band = (CustomTextView) findViewById(R.id.tv_band);
        usb = (CustomTextView) findViewById(R.id.tv_usb);
        aux = (CustomTextView) findViewById(R.id.tv_aux);
        ipod = (CustomTextView) findViewById(R.id.tv_ipod);
        usb2 = (CustomTextView) findViewById(R.id.tv_usb2);
        sd = (CustomTextView) findViewById(R.id.tv_sd);
        ipod2 = (CustomTextView) findViewById(R.id.tv_ipod2);
        customTextView = new CustomTextView(AudioControlActivity.this);
        utils = new Utils();
        // Disabling the bar here and in onResume keeps it a read-only display of the value
        // reported by the other device.
        audioVolume.setEnabled(false);
        audioNext.setOnClickListener(this);
        audioPrevious.setOnClickListener(this);
        btPlayPause.setOnClickListener(this);
        btAudio.setOnClickListener(this);
        band.setOnClickListener(this);
        usb.setOnClickListener(this);
        usb2.setOnClickListener(this);
        aux.setOnClickListener(this);
        ipod.setOnClickListener(this);
        ipod2.setOnClickListener(this);
        sd.setOnClickListener(this);
        imgVolumeUp.setOnClickListener(this);
        imgVolumeDown.setOnClickListener(this);
        // The anonymous receiver only forwards the intent, so all parsing and its error handling
        // stay in handleBroadcastActions.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcastActions(intent);
            }
        };

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner on every broadcast, even one whose action matches no case. A null action
     * makes the string switch throw; that exception, like a non-numeric volume string, is caught
     * and logged, and the spinner stays hidden.
     */
    private void handleBroadcastActions(Intent intent) {
        try {
            progressBar.setVisibility(View.GONE);
            switch (intent.getAction()) {

                case "/xuv_500_wear_audio_volume_control":
                    String audioVolumeString = intent.getStringExtra("audio_volume");
                    // The extra must be a decimal integer string. For example "50" sets progress
                    // to 50, which onClick later turns into a step value.
                    audioVolume.setProgress(Integer.parseInt(audioVolumeString));
                    break;

                case "/xuv_500_wear_audio_actions_control":
                    handleAudioActionControl(intent);
                    break;

                case "/xuv_500_wear_audio_band_song_control":
                    String audioSong = intent.getStringExtra("audio_band_song");
                    // The title is cleared before the new song is set. A missing extra therefore
                    // leaves the title empty.
                    audioName.setText("");
                    audioName.setText(audioSong);
                    break;

                case "/xuv_500_wear_audio_selection_control":
                    handleSelectionControl(intent);
                    break;

                case "connection_status":
                    utils.handleConnectionStatus(this, customTextView);
                    break;

                case "/xuv_500_audio_avail":
                    handleAvailableResource(intent);
                    break;

                case "/xuv_500_audio_unavail":
                    handleUnAvailableResource(intent);
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }


    }

    /**
     * The transport buttons are re-enabled at full alpha before the switch. Every selection
     * message, even an unknown one or the feature-not-available reply, undoes an earlier Aux
     * disable.
     */
    private void handleSelectionControl(Intent intent) {
        try {
            String audioSource = intent.getStringExtra("audio_selection");
            audioNext.setEnabled(true);
            audioPrevious.setEnabled(true);
            btPlayPause.setEnabled(true);
            audioNext.setAlpha(0.9f);
            audioPrevious.setAlpha(0.9f);
            btPlayPause.setAlpha(0.9f);

            // A missing extra gives a null switch key. The exception is caught below, but by then
            // the buttons have already been re-enabled.
            switch (audioSource) {
                case "audio_bt_selection":
                    // Each source case first whites out the old highlight through
                    // resetAudioBackground and then marks its own label in available_source and
                    // bold. That way at most one label holds the selected color.
                    resetAudioBackground();
                    btAudio.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    btAudio.setTypeface(btAudio.getTypeface(), Typeface.BOLD);
                    break;

                case "audio_band_selection":
                    resetAudioBackground();
                    band.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    band.setTypeface(band.getTypeface(), Typeface.BOLD);
                    break;

                case "audio_sd_selection":
                    resetAudioBackground();
                    sd.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    sd.setTypeface(sd.getTypeface(), Typeface.BOLD);
                    break;

                case "audio_usb_selection":
                    resetAudioBackground();
                    usb.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    usb.setTypeface(usb.getTypeface(), Typeface.BOLD);
                    break;

                case "audio_usb2_selection":
                    resetAudioBackground();
                    usb2.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    usb2.setTypeface(usb2.getTypeface(), Typeface.BOLD);
                    break;

                case "audio_ipod_selection":
                    resetAudioBackground();
                    ipod.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    ipod.setTypeface(ipod.getTypeface(), Typeface.BOLD);
                    break;

                case "audio_ipod2_selection":
                    resetAudioBackground();
                    ipod2.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    ipod2.setTypeface(ipod2.getTypeface(), Typeface.BOLD);
                    break;

                // Aux is the only source that turns off next, previous and play or pause. Those
                // buttons drop to 0.2 alpha and the title gets a fixed text until another
                // selection re-enables them.
                case "audio_aux_selection":
                    resetAudioBackground();
                    aux.setTextColor(ContextCompat.getColor(this, R.color.available_source));
                    aux.setTypeface(aux.getTypeface(), Typeface.BOLD);
                    audioNext.setEnabled(false);
                    audioPrevious.setEnabled(false);
                    btPlayPause.setEnabled(false);
                    audioNext.setAlpha(0.2f);
                    audioPrevious.setAlpha(0.2f);
                    btPlayPause.setAlpha(0.2f);

                    audioName.setText("Playing from Aux");
                    break;

                // Shows a toast and changes no label. The buttons have already been re-enabled
                // above.
                case "audio_feature not available":
                    customTextView.toastMessage(this, getString(R.string.msg_feature_not_available));
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }

    }

    /**
     * Only the play/pause button's background changes. The image shows the reported state, and the
     * same button sends a single toggle command in onClick. Unknown actions leave it unchanged,
     * and a missing extra is caught and logged.
     */
    private void handleAudioActionControl(Intent intent) {
        try {
            String audioAction = intent.getStringExtra("audio_action");

            switch (audioAction) {
                case "audio_play_action":
                    btPlayPause.setBackgroundResource(R.drawable.ic_playbut_144);
                    break;

                case "audio_pause_action":
                    btPlayPause.setBackgroundResource(R.drawable.ic_pausebut_144);
                    break;

                case "audio_mute_action":
                    btPlayPause.setBackgroundResource(R.drawable.ic_mutebut_144);
                    break;

                case "audio_unmute_action":
                    btPlayPause.setBackgroundResource(R.drawable.ic_unmutebut_144);
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Makes a source label white to mark it as available. The extra key repeats the broadcast
     * action name, and an unmatched value changes nothing.
     */
    private void handleAvailableResource(Intent intent) {

        try {
            // A null extra throws in the switch, and that exception is caught and logged below.
            String availableResource = intent.getStringExtra("/xuv_500_audio_avail_action");
            switch (availableResource) {

                case "/xuv_500_ipod_avail":
                    ipod.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_ipod2_avail":
                    ipod2.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_band_avail":
                    band.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_usb_avail":
                    usb.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_usb2_avail":
                    usb2.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_bt_avail":
                    btAudio.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_sd_avail":
                    sd.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;

                case "/xuv_500_aux_avail":
                    aux.setTextColor(ContextCompat.getColor(this, R.color.white));
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * The reverse of handleAvailableResource. It reads a different extra key but matches the same
     * source values and paints the label in audio_unselected_color. resetAudioBackground then
     * leaves that label alone.
     */
    private void handleUnAvailableResource(Intent intent) {
        try {
            String availableResource = intent.getStringExtra("/xuv_500_audio_unavail_action");
            switch (availableResource) {

                case "/xuv_500_ipod_avail":
                    ipod.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_ipod2_avail":
                    ipod2.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_band_avail":
                    band.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_usb_avail":
                    usb.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_usb2_avail":
                    usb2.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_bt_avail":
                    btAudio.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_sd_avail":
                    sd.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;

                case "/xuv_500_aux_avail":
                    aux.setTextColor(ContextCompat.getColor(this, R.color.audio_unselected_color));
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * The filter lists every action handled in handleBroadcastActions. An action is only
     * dispatched if it is both listed here and matched by a case there.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter("/xuv_500_wear_audio_actions_control");
        intentFilter.addAction("/xuv_500_wear_audio_selection_control");
        intentFilter.addAction("/xuv_500_wear_audio_volume_control");
        intentFilter.addAction("/xuv_500_wear_audio_band_song_control");
        intentFilter.addAction("connection_status");
        intentFilter.addAction("/xuv_321_wear_home_actions_control");
        intentFilter.addAction("/xuv_500_audio_avail");
        intentFilter.addAction("/xuv_500_audio_unavail");
        // Registered here and unregistered in onStop, so the two calls stay paired across each
        // start and stop cycle.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws, so this depends on onStart
        // always having run first.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        // Every branch vibrates first and then sends. A send failure comes back through
        // messageSendFailure, not as an exception here. Exceptions from the switch are caught and
        // logged.
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            switch (view.getId()) {
                case R.id.bt_prev:
                    utils.vibratorOnClick(vibrator);
                    // Transport commands share one path. Only the payload bytes tell previous,
                    // next and the play or pause toggle apart.
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_previous".getBytes(), AudioControlActivity.this);
                    break;
                case R.id.bt_next:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_next".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.img_audio_control:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_pause_mute_unmute".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.img_volume_up:
                    utils.vibratorOnClick(vibrator);
                    // Seek bar progress is divided by 3.3 and rounded, then moved up by two
                    int incrementVolume = (int) (Math.round((double) audioVolume.getProgress() / 3.3)) + 2;
                    // With progress 50: 50 / 3.3 is about 15.15, which rounds to 15, and adding 2
                    // sends "17". The value goes out on the volume path, and the bar moves only
                    // when the reply broadcast comes back.
                    String volumeValueUp = String.valueOf(incrementVolume);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_volume_control", volumeValueUp.getBytes(), AudioControlActivity.this);
                    break;

                case R.id.img_volume_down:
                    utils.vibratorOnClick(vibrator);
                    // Seek bar progress is divided by 3.3 and rounded, then moved down by two
                    int decrementVolume = (int) (Math.round((double) audioVolume.getProgress() / 3.3)) - 2;
                    // With progress 50 this sends "13". With progress 0 it sends "-2", since no
                    // lower bound is applied here.
                    String volumeDownValue = String.valueOf(decrementVolume);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_volume_control", volumeDownValue.getBytes(), AudioControlActivity.this);
                    break;

                // All eight source labels fall through to one handler that picks the payload from
                // the view id.
                case R.id.tv_aux:
                case R.id.tv_band:
                case R.id.tv_bt_audio:
                case R.id.tv_ipod:
                case R.id.tv_ipod2:
                case R.id.tv_sd:
                case R.id.tv_usb:
                case R.id.tv_usb2:
                    handleAudioOptionSelection(view, vibrator);
                    break;
            }
        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Sends the same selection tokens that handleSelectionControl later receives back. The label
     * is highlighted only when that confirmation arrives, not at the tap.
     */
    private void handleAudioOptionSelection(View view, Vibrator vibrator) {
        try {
            switch (view.getId()) {
                case R.id.tv_bt_audio:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_bt_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_band:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_band_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_usb:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_usb_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_usb2:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_usb2_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_ipod:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_ipod_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_ipod2:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_ipod2_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_sd:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_sd_selection".getBytes(), AudioControlActivity.this);
                    break;

                case R.id.tv_aux:
                    utils.vibratorOnClick(vibrator);
                    WearApplication.getWearApplication().sendMessage("/xuv_500_wear_audio_request_control_data", "audio_aux_selection".getBytes(), AudioControlActivity.this);
                    break;
            }

        } catch (Exception e) {
            LogMessage.e(e);
        }
    }

    /**
     * Labels that are selected or available are set to white. A label in any other color, such as
     * audio_unselected_color from handleUnAvailableResource, keeps it, so clearing a selection
     * never marks an unavailable source as available. For example, if usb is selected and sd is
     * unavailable, usb turns white and sd stays as it is.
     */
    private void resetAudioBackground() {

        // Colors are compared as resolved ARGB ints from ContextCompat.getColor, so the check
        // works for each resource however it is defined.
        if (btAudio.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || btAudio.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            btAudio.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

        if (band.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || band.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            band.setTextColor(ContextCompat.getColor(this, R.color.white));

        }

        if (sd.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || sd.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            sd.setTextColor(ContextCompat.getColor(this, R.color.white));

        }
        if (usb.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || usb.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            usb.setTextColor(ContextCompat.getColor(this, R.color.white));

        }
        if (usb2.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || usb2.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            usb2.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        if (ipod.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || ipod.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            ipod.setTextColor(ContextCompat.getColor(this, R.color.white));

        }
        if (ipod2.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || ipod2.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            ipod2.setTextColor(ContextCompat.getColor(this, R.color.white));

        }
        if (ipod2.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || ipod2.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            ipod2.setTextColor(ContextCompat.getColor(this, R.color.white));

        }
        if (aux.getCurrentTextColor() == ContextCompat.getColor(this, R.color.available_source)
                || aux.getCurrentTextColor() == ContextCompat.getColor(this, R.color.white)) {
            aux.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WearApplication.getWearApplication().sendMessage("/xuv_500_wear_connection_validation", "".getBytes(), AudioControlActivity.this);
        audioVolume.setEnabled(false);
    }


    @Override
    public void messageSendSuccess(byte[] messageData) {
    }

    /**
     * The work is posted to the UI thread because it touches views and finishes the activity.
     * Going back closes this screen after the toast asks the user to pair the phone.
     */
    @Override
    public void messageSendFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customTextView.toastMessage(AudioControlActivity.this, getString(R.string.msg_pair_mobile));
                onBackPressed();
            }
        });
    }
}
