package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvirel.bluesense.s201.Launch.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.PostDataTask;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.DigitalFuelLog2;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.FuelLevelStatistics;
import com.torvirel.bluesense.s201.activities.Info;
import com.torvirel.bluesense.s201.connect.activity.DoorWarnings;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.ICmainActivity;
import com.torvirel.bluesense.s201.activities.TirePressure;
import com.torvirel.bluesense.s201.activities.Tiretronics;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.activities.WarningControls;
import com.torvirel.bluesense.s201.activities.Warninginfo;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The vehicle screens, opened as the app opens them and fed frames through the head-unit stand-in (their
 * buttons checked by the frames it receives), and the watch link: messages handed to the service the
 * manifest names; messages to the watch recorded where they enter the data layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleJobsTest.ToWatch.class)
public class VehicleJobsTest {
    static final String W = "/xuv_500_wear_";
    private Application app;
    private HeadUnit unit;

    /** Records each message to the watch as "path payload" when its task is executed. */
    @Implements(AsyncTask.class)
    public static class ToWatch<P, G, R> extends ShadowPausedAsyncTask<P, G, R> {
        static final List<String> sent = new ArrayList<>();
        @RealObject private AsyncTask<P, G, R> task;

        @Implementation
        @Override
        protected AsyncTask<P, G, R> executeOnExecutor(Executor executor, P... params) {
            if (task instanceof PostDataTask) {
                sent.add(((PostDataTask) task).path + " " + new String(((PostDataTask) task).data));
            }
            return super.executeOnExecutor(executor, params);
        }
    }

    @Before
    public void setUp() throws Exception {
        Launch.freshBackgroundExecutor();
        app = RuntimeEnvironment.getApplication();
        ToWatch.sent.clear();
        unit = Launch.pairedHeadUnit(app);
    }

    /** A frame [type][checksum][length][data...] as hex. */
    static String frame(int type, int... data) {
        StringBuilder hex = new StringBuilder();
        int sum = type + data.length;
        for (int b : data) {
            hex.append(String.format(" %02X", b & 0xFF));
            sum += b;
        }
        return String.format("%02X %02X %02X", type, sum & 0xFF, data.length) + hex;
    }

    /** The data bytes of a frame this long: the given (offset, value) pairs, offsets from the frame start. */
    static int[] data(int frameLength, int... offsetValue) {
        int[] data = new int[frameLength - 3];
        for (int i = 0; i < offsetValue.length; i += 2) {
            data[offsetValue[i] - 3] = offsetValue[i + 1];
        }
        return data;
    }

    /** The data bytes with text written from a frame offset. */
    static int[] text(int[] data, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            data[offset - 3 + i] = text.charAt(i);
        }
        return data;
    }

    /** Launcher to Home, linked to the unit. */
    private HomeActivity home() throws Exception {
        return Launch.linkedHome(app);
    }

    /** Clicks a view and starts the screen it opened for a result. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return (T) Launch.start(Launch.nextScreen(() -> shadowOf(from).getNextStartedActivityForResult().intent));
    }

    /** Sends frames and runs the looper until the app has read and handled them. */
    private void send(String... frames) throws Exception {
        unit.send(String.join("\n", frames));
        await(() -> BluetoothConnection.socket.getInputStream().available() == 0);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the unit has received these frames, in this order among the others. */
    private void received(String... frames) throws Exception {
        List<String> expected = List.of(frames), got = null;
        for (int i = 0; i < 50 && !expected.equals(got); i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            got = new ArrayList<>(unit.written);
            got.retainAll(expected);
        }
        assertEquals(expected, got);
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The watch was sent these (path after W, payload). */
    private static void toWatch(String... messages) {
        for (String m : messages) {
            assertTrue(m, ToWatch.sent.contains(W + m));
        }
    }

    @Test
    public void audioShowsSourcesPlaybackAndSongAndSendsButtons() throws Exception {
        HomeActivity home = home();
        // Home's stop button (playback state 2) sends stop
        send(frame(0x13, data(15, 6, 1, 10, 1, 12, 1)), frame(0x14, data(9, 4, 2, 6, 1, 8, 20)));
        click(home, R.id.audio_stop);
        received("11 14 01 02");
        // to Home: sources iPod no, USB yes, AUX no, BT yes, tuner yes; playback state 0 (pause), USB, volume 20
        send(frame(0x13, data(15, 6, 1, 10, 1, 12, 1)), frame(0x14, data(9, 4, 0, 6, 1, 8, 20)));
        AudioControlNewUI audio = open(home, R.id.audio_control_list);
        assertEquals("Audio - USB", text(audio, R.id.audiotextdisplay));
        assertEquals(R.drawable.icon_usb_blue, image(audio, R.id.usb));
        assertEquals(R.drawable.icon_ipod_dark_grey, image(audio, R.id.ipod));
        assertEquals(R.drawable.icon_bluetooth_lightgrey, image(audio, R.id.bt_audio));
        assertEquals(View.VISIBLE, shown(audio, R.id.audio_pause_ctrl));
        assertEquals(R.drawable.volume_0010, image(audio, R.id.volume_control));
        // off the radio the song line shows and the presets don't
        assertTrue(audio.findViewById(R.id.songname).isShown());
        assertFalse(audio.findViewById(R.id.fm_station1).isShown());
        // to the screen: the song, then muted (5) at volume 30
        send(frame(0x17, text(data(64), 3, "Hi.mp3")), frame(0x14, data(9, 4, 5, 6, 1, 8, 30)));
        await(() -> "Hi.mp3".equals(text(audio, R.id.songname)));
        assertEquals(View.VISIBLE, shown(audio, R.id.audio_mute_ctrl));
        assertEquals(View.GONE, shown(audio, R.id.audio_pause_ctrl));
        assertEquals(R.drawable.volume_015, image(audio, R.id.volume_control));
        toWatch("audio_selection_control audio_usb_selection", "audio_actions_control audio_mute_action",
                "audio_volume_control 99", "audio_band_song_control Hi.mp3");

        click(audio, R.id.audio_mute_ctrl, R.id.volume_decrease, R.id.bt_audio, R.id.usb, R.id.aux, R.id.audio_nxt);
        // mute, volume 28, BT, (USB playing already), (AUX not available), next
        received("11 17 01 05", "15 32 01 1C", "12 16 01 03", "11 15 01 03");
        assertEquals(app.getString(R.string.source_not_available), ShadowToast.getTextOfLatestToast());
        // the watch's buttons reach the same controls: unmute (mute shown), volume held to 30
        unit.written.clear();
        fromWatch("audio_request_control_data", "audio_pause_mute_unmute");
        fromWatch("audio_volume_control", "45");
        received("11 18 01 06", "15 34 01 1E");
    }

    @Test
    public void radioShowsPresetsAndFrequencyAndTunesPresets() throws Exception {
        HomeActivity home = home();
        // tuner available and playing (source 4); six presets, band byte 0 (MHz); "98.3" on preset 2
        int[] stations = data(63);
        for (int k = 0; k < 6; k++) {
            text(stations, 5 + 10 * k, (91 + k) + ".5");
        }
        send(frame(0x13, data(15, 12, 1)), frame(0x14, data(9, 4, 0, 6, 4, 8, 10)), frame(0x1D, stations),
                frame(0x18, text(data(17, 4, 0, 16, 2), 7, "98.3")));
        AudioControlNewUI audio = open(home, R.id.audio_control_list);
        assertTrue(audio.findViewById(R.id.fm_station1).isShown());
        assertFalse(audio.findViewById(R.id.songname).isShown());
        assertEquals("Audio - FM", text(audio, R.id.audiotextdisplay));
        int[] presets = {R.id.fm_station1, R.id.fm_station2, R.id.fm_station3, R.id.fm_station4, R.id.fm_station5, R.id.fm_station6};
        for (int k = 0; k < 6; k++) {
            assertEquals((91 + k) + ".5 MHz", text(audio, presets[k]));
            assertEquals(app.getColor(k == 1 ? R.color.dash_board_blue : R.color.grey),
                    ((TextView) audio.findViewById(presets[k])).getCurrentTextColor());
        }
        toWatch("audio_selection_control audio_band_selection", "audio_band_song_control 98.3");

        // preset 3; on the tuner the band button steps the band
        click(audio, R.id.fm_station3, R.id.band);
        received("19 1D 01 03", "1A 1C 01 01");
    }

    @Test
    public void climateShowsStatusAndSendsSwitchesAndTemperature() throws Exception {
        HomeActivity home = home();
        // the identity reply names the climate variant (byte 24 = 1, configuration 25 = 2); lamps: 30.0 outside
        send(frame(0x05, data(67, 24, 1, 25, 2)), frame(0x0B, data(14, 11, 30, 12, '.', 13, 0)));
        await(AppState::isClimateVariant);
        ClimateControlNewUI climate = open(home, R.id.climate_control_list);
        // AC on, blower 4, driver 22.5 ([whole][.][tenths]), recirculation, auto on, vent 2, passenger 24.0, dual on
        send(frame(0x1F, data(31, 4, 1, 8, 4, 11, 22, 12, '.', 13, 5, 15, 1, 19, 1, 21, 2, 26, 24, 27, '.', 30, 1)));
        await(() -> "22.5\u00b0C".equals(text(climate, R.id.driver_temperature_value)));
        assertEquals("24.0\u00b0C", text(climate, R.id.pass_temperature_value));
        assertEquals("30.0\u00b0C", text(climate, R.id.out_temp_text));
        assertEquals(50, ((SeekBar) climate.findViewById(R.id.fan_speed)).getProgress());
        assertEquals(R.drawable.icon_ac_on, image(climate, R.id.ac));
        assertEquals(R.drawable.icon_auto_on, image(climate, R.id.auto));
        assertEquals(R.drawable.icon_dual_on, image(climate, R.id.dualac));
        assertEquals(R.drawable.climate_control_icon_2_select, image(climate, R.id.vent_mode_second_img));
        assertTrue(climate.findViewById(R.id.pass_temp_plus).isShown());
        toWatch("climate_actions_control 1", "climate_actions_control 3", "climate_actions_control 5",
                "climate_action_temp_change 22.5\u00b0C", "climate_action_out_temp_change 30.0\u00b0C");
        // the fan bar let go at 50 asks for blower 4
        unit.written.clear();
        climate.onStopTrackingTouch(climate.findViewById(R.id.fan_speed));
        received("24 2C 02 02 04");

        // the vent choices show once the vent-mode button is tapped
        assertFalse(climate.findViewById(R.id.vent_mode_fourth_img).isShown());
        click(climate, R.id.vent_mode);
        assertTrue(climate.findViewById(R.id.vent_mode_fourth_img).isShown());
        unit.written.clear();
        click(climate, R.id.ac, R.id.auto, R.id.recirculation, R.id.vent_mode_fourth_img, R.id.driver_temp_plus, R.id.pass_temp_minus);
        // AC, auto, recirculation off, vent 4, driver 23.0 and (dual) passenger 23.5 each on its own
        received("24 26 02 00 00", "24 2C 02 06 00", "24 2A 02 04 00", "24 31 02 07 04", "26 6F 04 00 17 2E 00", "27 75 04 00 17 2E 05");
        assertEquals(6, unit.written.size());
        // the watch's switches: AC, dual zone
        unit.written.clear();
        fromWatch("climate_actions_control", "0");
        fromWatch("climate_actions_control", "4");
        received("24 26 02 00 00", "24 2F 02 09 00");
        // single zone: the passenger's row is gone, the driver's stays
        send(frame(0x1F, data(31, 4, 1, 8, 4, 11, 22, 12, '.', 13, 5, 15, 1, 19, 1, 21, 2, 26, 24, 27, '.', 30, 0)));
        await(() -> !climate.findViewById(R.id.pass_temp_plus).isShown());
        assertTrue(climate.findViewById(R.id.driver_temp_plus).isShown());
    }

    @Test
    public void vehicleInformationShowsLampsAndOpensTyrePressures() throws Exception {
        VehicleInformation info = open(home(), R.id.vehicle_info_list);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        received("03 0F 01 0B");
        assertEquals("OFF", text(info, R.id.autowiper_status));
        // wiper on, auto lamp off, park lamp on
        send(frame(0x0B, data(14, 4, 1, 6, 0, 8, 1, 11, 30, 12, '.')));
        await(() -> "ON".equals(text(info, R.id.autowiper_status)));
        assertEquals("OFF", text(info, R.id.autolamp_status));
        assertEquals("ON", text(info, R.id.parklamp_status));
        assertEquals(View.VISIBLE, shown(info, R.id.lamp_status));
        // an FM frame (17 bytes) stays the stored frequency when a 24-byte frame follows
        send(frame(0x18, data(17, 4, 0, 16, 2)), frame(0x1F, data(24)));
        await(() -> AppUtils.getPreference(app, "climate", "").length() == 192);
        assertEquals(136, AppUtils.getPreference(app, "fmfreq", "").length());

        Tiretronics tyres = open(info, R.id.tiretronics_button);
        assertEquals("--", text(tyres, R.id.front_left_pressure));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        received("03 0C 01 08");
        // blocks [whole (15 bits)][.][tenths]: front left 30.5, front right 32.0, rear left 29.5, rear right 31.0
        String pressures = frame(0x08, data(53, 5, 30, 6, '.', 7, 5, 15, 32, 16, '.', 25, 29, 26, '.', 27, 5, 35, 31, 36, '.'));
        send(pressures);
        await(() -> "P 30.5 psi".equals(text(tyres, R.id.front_left_pressure)));
        assertEquals("P 32.0 psi", text(tyres, R.id.front_right_pressure));
        assertEquals("P 29.5 psi", text(tyres, R.id.rear_left_pressure));
        assertEquals("P 31.0 psi", text(tyres, R.id.rear_right_pressure));
        toWatch("tire_pressure_warning show_tire_pressure");
        // a set sign bit (front right pressure, rear right temperature) shows as a minus; temperatures front left 25.0, rear right -5.5
        String signed = frame(0x08, data(53, 5, 30, 6, '.', 7, 5, 10, 25, 11, '.', 14, 0x80, 15, 32, 16, '.', 39, 0x80, 40, 5, 41, '.', 42, 5));
        send(signed);
        await(() -> "P -32.0 psi".equals(text(tyres, R.id.front_right_pressure)));
        // a warning frame (high pressure, front left) marks that tyre
        send(frame(0x0D, data(64, 11, 0x01)));
        await(() -> R.drawable.tyretronicswarning == image(tyres, R.id.front_left_tick));
        assertEquals(R.drawable.tiretonics_tick, image(tyres, R.id.front_right_tick));
        // the unit comes from the 5-byte unit frame; an over-speed frame (10 bytes) leaves it
        send(frame(0x21, data(5, 4, 1)), frame(0x06, data(10, 5, 100, 7, 80)));
        await(() -> "80".equals(AppUtils.getPreference(app, "OverSpeed", "")));
        assertEquals("1", AppUtils.getPreference(app, "unitt", ""));
        AppUtils.savePreference("unitt", "0");
        // the tyre-pressure screen shows them as numbers too, with the temperatures
        Activity pressure = Launch.start(new Intent(app, TirePressure.class));
        send(pressures);
        await(() -> "P 30.5 psi".equals(text(pressure, R.id.front_left_pressure)));
        send(signed);
        await(() -> "T 25.0 \u00b0C".equals(text(pressure, R.id.front_left_temperature)));
        assertEquals("T -5.5 \u00b0C", text(pressure, R.id.rear_right_temperature));
        assertEquals("P -32.0 psi", text(pressure, R.id.front_right_pressure));
        // closed, the tyre screen takes no more broadcasts
        int receivers = shadowOf(app).getReceiversForIntent(new Intent("finish_activity")).size();
        Robolectric.buildActivity(Tiretronics.class).setup().destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(new Intent("finish_activity")).size());
    }

    @Test
    public void warningFrameReachesWarningScreen() throws Exception {
        HomeActivity home = home();
        // to Home: the climate variant; tyres: front left pressure 30.5, temperature 25.0
        send(frame(0x05, data(67, 24, 1, 25, 2)), frame(0x08, data(53, 5, 30, 6, '.', 7, 5, 10, 25, 11, '.')));
        await(AppState::isClimateVariant);
        AppUtils.savePreference("setting", "0"); // warnings on, no warning frame stored yet
        WarningControls warnings = open(home, R.id.warnings_list);
        assertEquals("Warnings On", text(warnings, R.id.warning_settingstatus));
        assertEquals("P 30.5 kPa", text(warnings, R.id.front_left_pressure));
        assertEquals("T 25.0 \u00b0C", text(warnings, R.id.front_left_temperature));
        // doors 00000100, service due, DTE level 50; tyre flags (spare, RL, RR, FR, FL): high pressure FL,
        // low pressure FR, high temperature spare
        send(frame(0x0D, data(64, 3, 0x04, 4, 1, 6, 50, 11, 0x01, 13, 0x02, 15, 0x10)));
        await(() -> View.VISIBLE == shown(warnings, R.id.servicestatus_withwarning));
        assertEquals(R.drawable.icon_service_due_warning, image(warnings, R.id.servicestatus_withwarning));
        assertEquals(R.drawable.warning_100000, image(warnings, R.id.car_door));
        int[][] ticks = {{R.id.front_left_tick, R.drawable.icon_warning}, {R.id.front_right_tick, R.drawable.icon_warning},
                {R.id.rear_left_tick, R.drawable.icon_green_tick}, {R.id.spare_tick, R.drawable.icon_warning}};
        for (int[] t : ticks) {
            assertEquals(t[1], image(warnings, t[0]));
        }
        assertEquals("50", AppUtils.getPreference(app, "DTE", ""));
        toWatch("tire_pressure_warning front_left_tire_pressure", "tire_pressure_warning back_left_tire_pressure_green");
        // door and service off with the tyre warning on: the master stays on
        click(warnings, R.id.doorstatus, R.id.servicestatus_withwarning);
        assertEquals("Warnings On", text(warnings, R.id.warning_settingstatus));
    }

    @Test
    public void overSpeedAndWarningsReachWarningInfo() throws Exception {
        home();
        AppUtils.savePreference("setting", "0"); // warnings on
        // to Home: doors 00000100, high tyre temperature FL; speed 100 (bytes 4-5) over the limit 80 (6-7)
        send(frame(0x0D, data(64, 3, 0x04, 15, 0x01)), frame(0x06, data(10, 5, 100, 7, 80)));
        await(() -> "100".equals(AppUtils.getPreference(app, "OverSpeedint", "")));
        Activity info = Launch.start(new Intent(app, Warninginfo.class));
        assertEquals(R.drawable.speedalert, background(info, R.id.tiredam));
        assertEquals(R.drawable.dooropen, background(info, R.id.wdooropen));
        assertEquals(R.drawable.tiretemperature, background(info, R.id.wtiretemp));
        // to the screen: 60 under the limit; 100 over it; 100 under a new limit 120
        for (int[] f : new int[][] {{60, 80, R.drawable.speednormal}, {100, 80, R.drawable.speedalert}, {100, 120, R.drawable.speednormal}}) {
            send(frame(0x06, data(10, 5, f[0], 7, f[1])));
            await(() -> f[2] == background(info, R.id.tiredam));
        }
        // the fuel statistics screen takes the unit from the unit frame (5 bytes), not from an over-speed frame
        Launch.start(new Intent(app, FuelLevelStatistics.class));
        send(frame(0x21, data(5, 4, 1)), frame(0x06, data(10, 5, 100, 7, 80)));
        assertEquals("1", AppUtils.getPreference(app, "unitt", ""));
    }

    @Test
    public void fuelLogEcoFooterKeepsTheLink() throws Exception {
        HomeActivity home = home();
        AppUtils.setGreenDriveTermsAccepted(app, true);
        click(home, R.id.digital_fuel_log_list);
        ActivityController<DigitalFuelLog2> log = Robolectric.buildActivity(DigitalFuelLog2.class,
                Launch.nextScreen(shadowOf(home)::getNextStartedActivity)).setup();
        // with the terms accepted the eco footer leaves the fuel log, not the link
        click(log.get(), R.id.footer_eco_sense);
        log.pause().stop().destroy();
        assertTrue(AppUtils.isConnected());
        assertTrue(unit.linked());
        // with no trips yet the screen stays open, showing its loading layout until green drive opens
        for (Class<? extends Activity> screen : List.of(Info.class, ExploreMahindra.class)) {
            Activity open = Launch.start(new Intent(app, screen));
            click(open, R.id.footer_eco_sense);
            assertFalse(open.isFinishing());
            assertTrue(open.findViewById(R.id.layoutLoading).isShown());
        }
        // a screen left before the wait is over shows no failure dialog
        Activity doors = Launch.start(new Intent(app, DoorWarnings.class));
        Dialog shown = ShadowDialog.getLatestDialog();
        click(doors, R.id.footer_eco_sense, R.id.header_back_btn);
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // a rotated screen keeps the link
        Robolectric.buildActivity(Info.class).setup().recreate();
        assertTrue(AppUtils.isConnected());
    }

    @Test
    public void clusterGuideShowsVariantIconsAndTheirDetail() throws Exception {
        ICmainActivity cluster = open(open(home(), R.id.vehicle_info_list), R.id.cluster_info_linearlayouts);
        Spinner variant = cluster.findViewById(R.id.spinner_variant);
        variant.setSelection(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, shown(cluster, R.id.ic_1));
        variant.setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, shown(cluster, R.id.ic_26));
        assertEquals(View.VISIBLE, shown(cluster, R.id.ic_1));

        click(cluster, R.id.ic_1);
        Activity detail = Launch.start(Launch.nextScreen(shadowOf(cluster)::getNextStartedActivity));
        assertEquals("Cruise Control Lamp", text(detail, R.id.txtvwHeading));
        assertEquals(app.getString(R.string.notice), text(detail, R.id.txtvwNotice));
        assertEquals(View.GONE, shown(detail, R.id.layout_contactHelpLine));
        click(detail, R.id.contactHelpLine);
        assertEquals(View.VISIBLE, shown(detail, R.id.layout_contactHelpLine));
        click(detail, R.id.imgVw_contact0);
        Intent dial = Launch.nextScreen(shadowOf(detail)::getNextStartedActivity);
        assertEquals(Intent.ACTION_DIAL + " tel:18001027006", dial.getAction() + " " + dial.getDataString());
    }

    // ---- the watch link: listeners/WearMessageListener, AppController.postData ----

    /** A message from the watch (path after W), handed to the service the manifest names for its path. */
    private void fromWatch(String path, String data) throws Exception {
        Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://watch" + W + path));
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(WearableListenerService.class)).create().get()
                .onMessageReceived(new MessageEvent() {
                    public int getRequestId() { return 0; }
                    public String getPath() { return W + path; }
                    public byte[] getData() { return data.getBytes(); }
                    public String getSourceNodeId() { return "watch"; }
                });
        ShadowLooper.idleMainLooper();
    }

    /** The broadcasts so far, as "action extra" (the value of its only extra), and forgets them. */
    private List<String> broadcasts() {
        List<String> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            list.add(i.getAction() + (i.getExtras() == null ? "" : " " + i.getExtras().getString(i.getExtras().keySet().iterator().next())));
        }
        shadowOf(app).clearBroadcastIntents();
        return list;
    }

    /** The next screen started, as "class flags", or null. */
    private String started() {
        Intent next = Launch.nextScreen(shadowOf(app)::getNextStartedActivity);
        return next == null ? null : next.getComponent().getShortClassName().substring(12) + " " + next.getFlags();
    }

    @Test
    public void homeOptionsFromWatchOpenTheirScreens() throws Exception {
        int top = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // option, foreground screen, then the screen started or the broadcast sent; not linked: only 6 and 4
        String[][] unlinked = {{"6", "", "HomeActivity " + top}, {"4", "", "CarFinderNew " + top}, {"1", "", null},
                {"5", "", null}, {"6", "fuel_statistics_activity", "recreate_fuel_activity"}};
        String[][] linked = {{"1", "", "AudioControlNewUI " + top}, {"2", "", "ClimateControlNewUI " + top},
                {"3", "", "EcallActivity " + top}, {"7", "", "WarningControls " + top},
                {"5", "door_open_activity", "WarningControls " + Intent.FLAG_ACTIVITY_NEW_TASK},
                {"1", "audio_control_activity", "recreate_audio_activity"}, {"2", "climate_control_activity", "recreate_climate_activity"},
                {"7", "door_open_activity", "recreate_door_activity"}, {"9", "", null}};
        for (String[][] rows : new String[][][] {unlinked, linked}) {
            if (rows == linked) {
                home();
                shadowOf(app).clearNextStartedActivities();
            }
            // the phone answers with its link state before and after
            String answer = W + "connection_validation " + (rows == linked ? "100" : "400");
            for (String[] row : rows) {
                AppController.saveGreenDriveString("foreground_activity", row[1]);
                ToWatch.sent.clear();
                broadcasts();
                fromWatch("home_click_control", row[0]);
                boolean recreate = row[2] != null && row[2].startsWith("recreate");
                assertEquals(recreate ? List.of(row[2]) : List.of(), broadcasts());
                assertEquals(row[0] + " " + row[1], recreate ? null : row[2], started());
                assertEquals(List.of(answer, answer), ToWatch.sent);
            }
        }
    }

    @Test
    public void watchActionsReachTheirScreen() throws Exception {
        int top = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // path, payload, the screen's foreground tag, the screen, the broadcast it takes them by (else the path)
        String[][] rows = {
                {"audio_request_control_data", "audio_next", "audio_control_activity", "AudioControlNewUI", "audio_control_data"},
                {"audio_volume_control", "12", "audio_control_activity", "AudioControlNewUI", "audio_volume_control_data"},
                {"climate_actions_control", "1", "climate_control_activity", "ClimateControlNewUI", W + "climate_actions_control"},
                {"location_actions", "2", "location_service_activity", "CarFinderNew", W + "location_actions"},
                {"emergency_call_sms", "emergency_sms_action", "emergency_assist_activity", "EcallActivity", W + "emergency_call_sms"}};
        for (String[] row : rows) {
            // the screen in front takes it at once
            AppController.saveGreenDriveString("foreground_activity", row[2]);
            fromWatch(row[0], row[1]);
            assertEquals(List.of(row[4] + " " + row[1]), broadcasts());
            assertNull(started());
            // otherwise the others close, the screen opens and gets it a second later
            AppController.saveGreenDriveString("foreground_activity", "");
            fromWatch(row[0], row[1]);
            assertEquals(List.of("finish_activity"), broadcasts());
            assertEquals(row[3] + " " + top, started());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(List.of(row[4] + " " + row[1]), broadcasts());
        }
    }

    @Test
    public void emergencyCallAndSmsFromWatchAreMadeAndSmsAnswered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        fromWatch("emergency_call_sms", "emergency_call_action");
        Activity ecall = Launch.start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent call = shadowOf(ecall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:1800 555 0100", call.getAction() + " " + call.getDataString());

        ToWatch.sent.clear();
        fromWatch("emergency_call_sms", "emergency_sms_action");
        assertEquals("05550100199", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        toWatch("emergency_call_sms on_emergency_sms_sent");
    }

    @Test
    public void stateToWatchEndsInTheDataLayerWithoutPlayServices() throws Exception {
        ShadowLog.clear();
        fromWatch("home_click_control", "9");
        // the data layer finds no Play services here: each send is logged as failed and dropped
        await(() -> ShadowLog.getLogsForTag("PostDataTask").size() == 2);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PostDataTask")) {
            assertTrue(log.msg, log.msg.startsWith("Sending " + W + "connection_validation failed: "
                    + "com.google.android.gms.common.api.ApiException: 17: API: Wearable.API is not available"));
        }
    }
}
