package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.ICdetailActivity;
import com.torvirel.bluesense.s201.activities.ICmainActivity;
import com.torvirel.bluesense.s201.activities.Tiretronics;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.activities.WarningControls;
import com.torvirel.bluesense.s201.activities.Warninginfo;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;

import c.g.a.a.s.PostDataTask;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The vehicle screens, run as the app joins them: started from the screen that opens them, fed with frames
 * through the head-unit stand-in, and their buttons checked against the frames the unit receives. Messages
 * to the watch (AppController.postData) are recorded where they enter the data layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleJobsTest.ToWatch.class)
public class VehicleJobsTest {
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
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        BluetoothConnection.btAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothConnection.getInstance().disconnect();
        HomeActivity.vehicleLinked = false;
        AppState.connected = false;
        ToWatch.sent.clear();
        unit = new HeadUnit(BluetoothConnection.btAdapter, "00:11:22:33:44:55");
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

    /** Data bytes: the given ones at their frame offsets (from 3), the rest zero. */
    static int[] data(int frameLength, int... offsetValue) {
        int[] data = new int[frameLength - 3];
        for (int i = 0; i < offsetValue.length; i += 2) {
            data[offsetValue[i] - 3] = offsetValue[i + 1];
        }
        return data;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** Launcher to Home, linked to the unit. */
    private HomeActivity home() throws Exception {
        Activity splash = Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        HomeActivity home = (HomeActivity) Launch.start(shadowOf(splash).getNextStartedActivity());
        await(() -> HomeActivity.vehicleLinked);
        return home;
    }

    /** Clicks a view and starts the screen it opened. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        return (T) Launch.start(next);
    }

    /** Sends frames and runs the looper until the app has read and handled them. */
    private void send(String... frames) throws Exception {
        unit.send(String.join("\n", frames));
        await(() -> BluetoothConnection.socket.getInputStream().available() == 0);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the unit has received these frames, in this order among the others. */
    private void received(String... frames) throws Exception {
        List<String> expected = List.of(frames);
        for (int i = 0; i < 50 && !written(expected).equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, written(expected));
    }

    private List<String> written(List<String> among) {
        List<String> got = new ArrayList<>(unit.written);
        got.retainAll(among);
        return got;
    }

    @Test
    public void audioShowsSourcesPlaybackAndSongAndSendsButtons() throws Exception {
        HomeActivity home = home();
        // while Home is shown: sources iPod no, USB yes, AUX no, BT yes, tuner yes; playback state 0, USB, volume 20
        send(frame(0x13, data(15, 6, 1, 10, 1, 12, 1)), frame(0x14, data(9, 4, 0, 6, 1, 8, 20)));
        AudioControlNewUI audio = open(home, R.id.audio_control_list);
        assertEquals("Audio - USB", text(audio, R.id.audiotextdisplay));
        assertEquals(R.drawable.icon_usb_blue, image(audio, R.id.usb));
        assertEquals(R.drawable.icon_ipod_dark_grey, image(audio, R.id.ipod));
        assertEquals(R.drawable.icon_bluetooth_lightgrey, image(audio, R.id.bt_audio));
        assertEquals(View.VISIBLE, shown(audio, R.id.audio_pause_ctrl));
        assertEquals(R.drawable.volume_0010, image(audio, R.id.volume_control));
        // frames while it is shown: the song, then muted at volume 30
        send(frame(0x17, data(64, 3, 'H', 4, 'i', 5, '.', 6, 'm', 7, 'p', 8, '3')), frame(0x14, data(9, 4, 5, 6, 1, 8, 30)));
        await(() -> "Hi.mp3".equals(text(audio, R.id.songname)));
        assertEquals(View.VISIBLE, shown(audio, R.id.audio_mute_ctrl));
        assertEquals(View.GONE, shown(audio, R.id.audio_pause_ctrl));
        assertEquals(R.drawable.volume_015, image(audio, R.id.volume_control));
        assertTrue(ToWatch.sent.containsAll(List.of("/xuv_500_wear_audio_selection_control audio_usb_selection",
                "/xuv_500_wear_audio_actions_control audio_mute_action", "/xuv_500_wear_audio_volume_control 99",
                "/xuv_500_wear_audio_band_song_control Hi.mp3")));

        unit.written.clear();
        for (int id : new int[] {R.id.audio_mute_ctrl, R.id.volume_decrease, R.id.bt_audio, R.id.usb, R.id.aux, R.id.audio_nxt}) {
            audio.findViewById(id).performClick();
        }
        // mute, volume 28, select BT, (USB is playing), (AUX unavailable), next
        received("11 17 01 05", "15 32 01 1C", "12 16 01 03", "11 15 01 03");
        assertEquals(app.getString(R.string.source_not_available), ShadowToast.getTextOfLatestToast());
        // the watch's buttons reach the same controls (mute shown: unmute; volume clamped to 30)
        unit.written.clear();
        fromWatch("/xuv_500_wear_audio_request_control_data", "audio_pause_mute_unmute");
        fromWatch("/xuv_500_wear_audio_volume_control", "45");
        received("11 18 01 06", "15 34 01 1E");
    }

    /** Data bytes with text at the given frame offset, the rest as data() gives them. */
    static int[] text(int[] data, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            data[offset - 3 + i] = text.charAt(i);
        }
        return data;
    }

    @Test
    public void radioShowsPresetsAndFrequencyAndTunesPresets() throws Exception {
        HomeActivity home = home();
        // tuner available, playing from the tuner (source 4); six presets, band byte 0 (MHz) each; FM at
        // "98.3" on preset 2
        int[] stations = data(63);
        for (int k = 0; k < 6; k++) {
            text(stations, 5 + 10 * k, (91 + k) + ".5");
        }
        send(frame(0x13, data(15, 12, 1)), frame(0x14, data(9, 4, 0, 6, 4, 8, 10)), frame(0x1D, stations),
                frame(0x18, text(data(17, 4, 0, 16, 2), 7, "98.3")));
        AudioControlNewUI audio = open(home, R.id.audio_control_list);
        assertEquals(View.VISIBLE, shown(audio, R.id.radio_fm_background));
        assertEquals("Audio - FM", text(audio, R.id.audiotextdisplay));
        int[] presets = {R.id.fm_station1, R.id.fm_station2, R.id.fm_station3, R.id.fm_station4, R.id.fm_station5, R.id.fm_station6};
        for (int k = 0; k < 6; k++) {
            assertEquals((91 + k) + ".5 MHz", text(audio, presets[k]));
        }
        assertEquals(app.getColor(R.color.dash_board_blue), ((TextView) audio.findViewById(R.id.fm_station2)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.grey), ((TextView) audio.findViewById(R.id.fm_station3)).getCurrentTextColor());
        assertTrue(ToWatch.sent.containsAll(List.of("/xuv_500_wear_audio_selection_control audio_band_selection",
                "/xuv_500_wear_audio_band_song_control 98.3")));

        unit.written.clear();
        audio.findViewById(R.id.fm_station3).performClick();
        audio.findViewById(R.id.band).performClick();
        // preset 3; on the tuner the band button steps the band
        received("19 1D 01 03", "1A 1C 01 01");
    }

    @Test
    public void climateShowsStatusAndSendsSwitchesAndTemperature() throws Exception {
        HomeActivity home = home();
        // the identity reply names the climate variant (byte 24 = 1, configuration byte 25 = 2); lamps: 30.0 outside
        send(frame(0x05, data(67, 24, 1, 25, 2)), frame(0x0B, data(14, 11, 30, 12, '.', 13, 0)));
        await(AppState::isClimateVariant);
        ClimateControlNewUI climate = open(home, R.id.climate_control_list);
        // AC on, blower 4, driver 22.5, recirculation on, auto off, vent 2, passenger 24.0, dual on
        send(frame(0x1F, data(31, 4, 1, 8, 4, 11, 22, 12, '.', 13, 5, 15, 1, 21, 2, 26, 24, 27, '.', 30, 1)));
        await(() -> "22.5\u00b0C".equals(text(climate, R.id.driver_temperature_value)));
        assertEquals("24.0\u00b0C", text(climate, R.id.pass_temperature_value));
        assertEquals("30.0\u00b0C", text(climate, R.id.out_temp_text));
        assertEquals(50, ((SeekBar) climate.findViewById(R.id.fan_speed)).getProgress());
        assertEquals(R.drawable.icon_ac_on, image(climate, R.id.ac));
        assertEquals(R.drawable.icon_auto_off, image(climate, R.id.auto));
        assertEquals(R.drawable.icon_dual_on, image(climate, R.id.dualac));
        assertEquals(R.drawable.climate_control_icon_2_select, image(climate, R.id.vent_mode_second_img));
        assertEquals(View.VISIBLE, shown(climate, R.id.passenger_temp_layout));
        assertTrue(ToWatch.sent.containsAll(List.of("/xuv_500_wear_climate_actions_control 1",
                "/xuv_500_wear_climate_actions_control 2", "/xuv_500_wear_climate_actions_control 5",
                "/xuv_500_wear_climate_action_temp_change 22.5\u00b0C", "/xuv_500_wear_climate_action_out_temp_change 30.0\u00b0C")));

        unit.written.clear();
        for (int id : new int[] {R.id.ac, R.id.recirculation, R.id.vent_mode_fourth_img, R.id.driver_temp_plus, R.id.pass_temp_minus}) {
            climate.findViewById(id).performClick();
        }
        // AC off, recirculation off, vent 4, driver 23.0 and (dual) passenger 23.5 on their own
        received("24 26 02 00 00", "24 2A 02 04 00", "24 31 02 07 04", "26 6F 04 00 17 2E 00", "27 75 04 00 17 2E 05");
        assertEquals(5, unit.written.size());
        // the watch's switches: AC, dual zone
        unit.written.clear();
        fromWatch("/xuv_500_wear_climate_actions_control", "0");
        fromWatch("/xuv_500_wear_climate_actions_control", "4");
        received("24 26 02 00 00", "24 2F 02 09 00");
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

        info.findViewById(R.id.tiretronics_button).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Tiretronics tyres = (Tiretronics) Launch.start(shadowOf(info).getNextStartedActivityForResult().intent);
        assertEquals("--", text(tyres, R.id.front_left_pressure));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        received("03 0C 01 08");
        // pressure blocks [whole (15 bits)][.][tenths]: front left 30.5, front right 32.0, rear left 29.5, rear right 31.0
        send(frame(0x08, data(53, 5, 30, 6, '.', 7, 5, 15, 32, 16, '.', 25, 29, 26, '.', 27, 5, 35, 31, 36, '.')));
        await(() -> "P 30.5 psi".equals(text(tyres, R.id.front_left_pressure)));
        assertEquals("P 32.0 psi", text(tyres, R.id.front_right_pressure));
        assertEquals("P 29.5 psi", text(tyres, R.id.rear_left_pressure));
        assertEquals("P 31.0 psi", text(tyres, R.id.rear_right_pressure));
        assertTrue(ToWatch.sent.contains("/xuv_500_wear_tire_pressure_warning show_tire_pressure"));
    }

    @Test
    public void warningFrameReachesWarningScreen() throws Exception {
        HomeActivity home = home();
        send(frame(0x05, data(67, 24, 1, 25, 2)));
        await(AppState::isClimateVariant);
        WarningControls warnings = open(home, R.id.warnings_list);
        // door flags 00000100, service due, DTE level 50; tyre flags (spare, RL, RR, FR, FL): high pressure FL,
        // low pressure FR, high temperature spare
        send(frame(0x0D, data(64, 3, 0x04, 4, 1, 6, 50, 11, 0x01, 13, 0x02, 15, 0x10)));
        await(() -> View.VISIBLE == shown(warnings, R.id.servicestatus_withwarning));
        assertEquals(R.drawable.icon_service_due_warning, image(warnings, R.id.servicestatus_withwarning));
        assertEquals(R.drawable.warning_100000, image(warnings, R.id.car_door));
        assertEquals(R.drawable.icon_warning, image(warnings, R.id.front_left_tick));
        assertEquals(R.drawable.icon_warning, image(warnings, R.id.front_right_tick));
        assertEquals(R.drawable.icon_green_tick, image(warnings, R.id.rear_left_tick));
        assertEquals(R.drawable.icon_warning, image(warnings, R.id.spare_tick));
        assertEquals("50", AppUtils.getPreference(app, "DTE", ""));
        assertTrue(ToWatch.sent.containsAll(List.of("/xuv_500_wear_tire_pressure_warning front_left_tire_pressure",
                "/xuv_500_wear_tire_pressure_warning back_left_tire_pressure_green")));
    }

    @Test
    public void overSpeedAndWarningsReachWarningInfo() throws Exception {
        home();
        // speed 100 over the limit 80 (bytes 4-5, 6-7); doors 00000100, high tyre temperature front left
        send(frame(0x06, data(10, 5, 100, 7, 80)), frame(0x0D, data(64, 3, 0x04, 15, 0x01)));
        await(() -> "80".equals(AppUtils.getPreference(app, "OverSpeed", "")));
        assertEquals("100", AppUtils.getPreference(app, "OverSpeedint", ""));
        AppUtils.savePreference("setting", "0"); // warnings on
        Activity info = Launch.start(new Intent(app, Warninginfo.class));
        int[][] shows = {{R.id.tiredam, R.drawable.speedalert}, {R.id.wdooropen, R.drawable.dooropen},
                {R.id.wtiretemp, R.drawable.tiretemperature}, {R.id.wtpressure, R.drawable.pressurenormal}};
        for (int[] s : shows) {
            assertEquals(s[1], shadowOf(info.findViewById(s[0]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void clusterGuideShowsVariantIconsAndTheirDetail() throws Exception {
        VehicleInformation info = open(home(), R.id.vehicle_info_list);
        ICmainActivity cluster = open(info, R.id.cluster_info_linearlayouts);
        Spinner variant = cluster.findViewById(R.id.spinner_variant);
        assertEquals(View.VISIBLE, shown(cluster, R.id.ic_26));
        variant.setSelection(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, shown(cluster, R.id.ic_1));
        variant.setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, shown(cluster, R.id.ic_26));
        assertEquals(View.VISIBLE, shown(cluster, R.id.ic_1));

        cluster.findViewById(R.id.ic_1).performClick();
        ICdetailActivity detail = (ICdetailActivity) Launch.start(shadowOf(cluster).getNextStartedActivity());
        assertEquals("Cruise Control Lamp", text(detail, R.id.txtvwHeading));
        assertEquals(app.getString(R.string.notice), text(detail, R.id.txtvwNotice));
        detail.findViewById(R.id.contactHelpLine).performClick();
        assertEquals(View.VISIBLE, shown(detail, R.id.layout_contactHelpLine));
        detail.findViewById(R.id.imgVw_contact0).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18001027006", dial.getDataString());
    }

    // ---- the watch link (listeners/WearMessageListener, AppController.postData) ----

    /** A message from the watch, handed to the service the manifest names for its path. */
    private void fromWatch(String path, String data) throws Exception {
        Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://watch" + path));
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(WearableListenerService.class)).create().get()
                .onMessageReceived(new MessageEvent() {
                    public int getRequestId() { return 0; }
                    public String getPath() { return path; }
                    public byte[] getData() { return data.getBytes(); }
                    public String getSourceNodeId() { return "watch"; }
                });
        ShadowLooper.idleMainLooper();
    }

    /** The broadcasts so far, as "action extra" (its only extra), and forgets them. */
    private List<String> broadcasts() {
        List<String> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            list.add(i.getAction() + (i.getExtras() == null ? "" : " " + i.getExtras().getString(i.getExtras().keySet().iterator().next())));
        }
        shadowOf(app).clearBroadcastIntents();
        return list;
    }

    private String started() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().substring(12) + " " + next.getFlags();
    }

    @Test
    public void homeOptionsFromWatchOpenTheirScreens() throws Exception {
        int newTop = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // not linked: fuel (6) and location (4) open; the rest wait for the link
        Object[][] unlinked = {{"6", "", "HomeActivity " + newTop}, {"4", "", "CarFinderNew " + newTop},
                {"1", "", null}, {"5", "", null}, {"6", "fuel_statistics_activity", "recreate_fuel_activity"}};
        Object[][] linked = {{"1", "", "AudioControlNewUI " + newTop}, {"2", "", "ClimateControlNewUI " + newTop},
                {"3", "", "EcallActivity " + newTop}, {"7", "", "WarningControls " + newTop},
                {"5", "door_open_activity", "WarningControls " + Intent.FLAG_ACTIVITY_NEW_TASK},
                {"1", "audio_control_activity", "recreate_audio_activity"}, {"2", "climate_control_activity", "recreate_climate_activity"},
                {"7", "door_open_activity", "recreate_door_activity"}, {"9", "", null}};
        for (Object[][] rows : new Object[][][] {unlinked, linked}) {
            if (rows == linked) {
                home();
                shadowOf(app).clearNextStartedActivities();
            }
            String answer = "/xuv_500_wear_connection_validation " + (rows == linked ? "100" : "400");
            for (Object[] row : rows) {
                AppController.saveGreenDriveString("foreground_activity", (String) row[1]);
                ToWatch.sent.clear();
                broadcasts();
                fromWatch("/xuv_500_wear_home_click_control", (String) row[0]);
                String expected = (String) row[2];
                if (expected != null && expected.startsWith("recreate")) {
                    assertEquals(List.of(expected), broadcasts());
                    assertEquals(null, started());
                } else {
                    assertEquals(row[0] + " " + row[1], expected, started());
                }
                assertEquals(List.of(answer, answer), ToWatch.sent);
            }
        }
    }

    @Test
    public void watchActionsReachTheirScreen() throws Exception {
        int newTop = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // path, payload, the screen's foreground tag, the screen, the broadcast it takes them by
        String[][] rows = {
                {"/xuv_500_wear_audio_request_control_data", "audio_next", "audio_control_activity", "AudioControlNewUI", "audio_control_data"},
                {"/xuv_500_wear_audio_volume_control", "12", "audio_control_activity", "AudioControlNewUI", "audio_volume_control_data"},
                {"/xuv_500_wear_climate_actions_control", "1", "climate_control_activity", "ClimateControlNewUI", null},
                {"/xuv_500_wear_location_actions", "2", "location_service_activity", "CarFinderNew", null},
                {"/xuv_500_wear_emergency_call_sms", "emergency_sms_action", "emergency_assist_activity", "EcallActivity", null}};
        for (String[] row : rows) {
            String broadcast = (row[4] == null ? row[0] : row[4]) + " " + row[1];
            // the screen in front takes it at once
            AppController.saveGreenDriveString("foreground_activity", row[2]);
            fromWatch(row[0], row[1]);
            assertEquals(List.of(broadcast), broadcasts());
            assertEquals(null, started());
            // otherwise the others close, the screen opens and gets it a second later
            AppController.saveGreenDriveString("foreground_activity", "");
            fromWatch(row[0], row[1]);
            assertEquals(List.of("finish_activity"), broadcasts());
            assertEquals(row[3] + " " + newTop, started());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(List.of(broadcast), broadcasts());
        }
    }

    @Test
    public void emergencyCallAndSmsFromWatchAreMadeAndSmsAnswered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        fromWatch("/xuv_500_wear_emergency_call_sms", "emergency_call_action");
        Activity ecall = Launch.start(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent call = shadowOf(ecall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1800 555 0100", call.getDataString());

        ToWatch.sent.clear();
        fromWatch("/xuv_500_wear_emergency_call_sms", "emergency_sms_action");
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("05550100199", sms.getDestinationAddress());
        assertTrue(ToWatch.sent.contains("/xuv_500_wear_emergency_call_sms on_emergency_sms_sent"));
    }

    @Test
    public void stateToWatchEndsInTheDataLayerWithoutPlayServices() throws Exception {
        ShadowLog.clear();
        fromWatch("/xuv_500_wear_home_click_control", "9");
        // the data layer finds no Play services here: each send is logged as failed and dropped
        await(() -> ShadowLog.getLogsForTag("PostDataTask").size() == 2);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("PostDataTask")) {
            assertTrue(log.msg, log.msg.startsWith("Sending /xuv_500_wear_connection_validation failed: "
                    + "com.google.android.gms.common.api.ApiException: 17: API: Wearable.API is not available"));
        }
    }
}
