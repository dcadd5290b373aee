/*
 * Each test drives the watch screens as the phone and the user would, then checks views, toasts,
 * notifications and started intents. setUp must run first: it marks the package signed, routes
 * every AsyncTask's background work into held, and resets the preferences and the listener's
 * static fields so no test sees another's state. receive feeds phone messages in, sent drains the
 * sends recorded since its last call, and phoneUnreachable releases the held sends. Every check
 * follows an idle of the main looper, because the screens update through posted work.
 */
package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.torvirel.bluesense.s201.activities.ActivitySettings;
import com.torvirel.bluesense.s201.activities.ActivityTirePressure;
import com.torvirel.bluesense.s201.activities.AudioControlActivity;
import com.torvirel.bluesense.s201.activities.ClimateControlActivity;
import com.torvirel.bluesense.s201.activities.DoorOpenActivity;
import com.torvirel.bluesense.s201.activities.EmergencyAssistActivity;
import com.torvirel.bluesense.s201.activities.FuelStatisticsActivity;
import com.torvirel.bluesense.s201.activities.LocationServiceActivity;
import com.torvirel.bluesense.s201.activities.MainActivity;
import com.torvirel.bluesense.s201.activities.SplashActivity;
import com.torvirel.bluesense.s201.listeners.ListenerServiceFromMobile;
import com.torvirel.bluesense.s201.utils.SendMessageToPhone;
import com.torvirel.bluesense.s201.utils.SharedPreferenceManager;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The watch's jobs, run through its own classes as the manifest joins them. Messages from the phone are
 * handed to the service the manifest names for them, as a MessageEvent. Messages to the phone stop at the
 * data layer: without the Play services app it answers every send with an ApiException, so the sends are
 * recorded and held, and {@link #phoneUnreachable()} lets them run into the library to show the screen's answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchJobsTest.SentToPhone.class)
public class WatchJobsTest {
    private Application app;
    /**
     * Created by the first receive of a test and reused, so the service keeps what it stored
     * across that test's messages; JUnit makes a new instance per test, so it starts null.
     */
    private WearableListenerService listener;
    /**
     * Background runnables of every AsyncTask, queued by the executor override in setUp instead of
     * run; only phoneUnreachable runs and empties them.
     */
    private final List<Runnable> held = new ArrayList<>();

    /** Records each SendMessageToPhone as it is executed. */
    @Implements(AsyncTask.class)
    public static class SentToPhone<P, G, R> extends ShadowPausedAsyncTask<P, G, R> {
        /**
         * The Config annotation installs this shadow for the whole class, so every AsyncTask
         * passes through it and only sends are recorded; the list is static, so setUp and sent()
         * both clear it.
         */
        static final List<SendMessageToPhone> sent = new ArrayList<>();
        @RealObject private AsyncTask<P, G, R> task;

        @Implementation
        @Override
        protected AsyncTask<P, G, R> executeOnExecutor(Executor executor, P... params) {
            // AsyncTask.execute goes through executeOnExecutor, so tasks started either way are
            // recorded here in start order.
            if (task instanceof SendMessageToPhone) {
                sent.add((SendMessageToPhone) task);
            }
            // The parent hands the background work to the executor set by overrideExecutor, which
            // in these tests is held::add.
            return super.executeOnExecutor(executor, params);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // an installed app is signed (the splash logs its certificate hashes); Robolectric's package has none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        // Holds each task's background work so a test can assert on its sends before the data
        // layer answers them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SentToPhone.sent.clear();
        // the process-wide state the app keeps between runs
        SharedPreferenceManager.instance.clearAllPreference();
        ListenerServiceFromMobile.model = null;
        ListenerServiceFromMobile.accessmode = null;
        ListenerServiceFromMobile.atVehicle = null;
    }

    /** A message from the phone, delivered to the service whose MESSAGE_RECEIVED filter takes its path. */
    private void receive(String path, String data) throws Exception {
        // The manifest's filter matches on this URI's path, so a path no service declares makes
        // resolveService return null and the next line throw.
        Intent intent = new Intent("com.google.android.gms.wearable.MESSAGE_RECEIVED", Uri.parse("wear://phone" + path));
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        if (listener == null) {
            // create() runs the service's onCreate before its first message, as the system would.
            listener = (WearableListenerService) Robolectric.buildService(Class.forName(service).asSubclass(WearableListenerService.class)).create().get();
        }
        listener.onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 0; }
            public String getPath() { return path; }
            // Payload encoded with the platform default charset.
            public byte[] getData() { return data.getBytes(); }
            public String getSourceNodeId() { return "phone"; }
        });
        // Runs what the service posted to the main thread, so open screens have updated before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Messages to the phone so far, as "path payload", and forgets them. */
    private List<String> sent() {
        List<String> list = new ArrayList<>();
        for (SendMessageToPhone m : SentToPhone.sent) {
            // An empty payload leaves a trailing space, as in the expected connection-validation
            // entries.
            list.add(m.controlPath + " " + new String(m.controlPayload));
        }
        // Clearing means each assertion sees only sends since the previous call, which is why
        // tests call sent() once just to discard earlier ones.
        SentToPhone.sent.clear();
        return list;
    }

    /** Runs the held sends into the data layer, which fails them here, and lets the screens answer. */
    private void phoneUnreachable() throws Exception {
        // Each held task runs on a new thread, one after another, and gets up to 10 seconds; the
        // loop moves on even if one is still running.
        for (Runnable r : new ArrayList<>(held)) {
            Thread t = new Thread(r);
            t.start();
            t.join(10000);
        }
        held.clear();
        // AsyncTask results are posted back to the main looper, so a screen's answer, such as a
        // toast and finish, shows only after this idle.
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Intent nextStarted() {
        // Returns and removes the oldest started intent not yet read, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private String toast() {
        // Reads the message view of the latest toast's custom layout, so it throws if no toast was
        // shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    private int background(View view) {
        // The resource id the background drawable was loaded from, so backgrounds are compared by
        // R.drawable id rather than by pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashRoutesPlainStartAndNotificationTaps() throws Exception {
        // event_id, connection payload, screen, click code sent with it
        Object[][] rows = {
                {null, "100", MainActivity.class, null},
                {100, "100", DoorOpenActivity.class, "7"},
                {200, "100", ActivityTirePressure.class, "5"},
                {100, "400", MainActivity.class, null},
                {200, "400", MainActivity.class, null},
        };
        // Example: in the second row the phone reports connection code 100, the splash gets
        // event_id 100, and after the delay it opens DoorOpenActivity and sends validation, then
        // click code 7; with code 400 every start opens MainActivity and sends no click code.
        for (Object[] row : rows) {
            receive("/xuv_500_wear_connection_validation", (String) row[1]);
            Intent intent = new Intent(app, SplashActivity.class);
            if (row[0] != null) {
                intent.putExtra("event_id", (Integer) row[0]);
            }
            SplashActivity splash = start(SplashActivity.class, intent);
            // The splash opens nothing until its delay has run on the looper clock.
            assertNull(nextStarted());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(splash.isFinishing());
            assertEquals(((Class<?>) row[2]).getName(), nextStarted().getComponent().getClassName());
            // Every start sends a connection validation with an empty payload before any click
            // code.
            List<String> expected = new ArrayList<>(List.of("/xuv_500_wear_connection_validation "));
            if (row[3] != null) {
                expected.add("/xuv_500_wear_home_click_control " + row[3]);
            }
            assertEquals(expected, sent());
        }
        // the first start turned vibration on
        assertTrue(SharedPreferenceManager.instance.getBooleanFromPreference("is_vibration_enabled"));
    }

    @Test
    public void tilesFollowModelAndAccessoryMode() throws Exception {
        // payload, then climate, door, emergency, tyres visible
        Object[][] rows = {
                {"High Optional,0", true, false, true, true},
                {"High Optional,1", false, false, true, false},
                {"High,0", true, false, true, false},
                {"High,1", false, false, true, false},
                {"Mid,0", false, false, true, false},
                {"Mid,1", false, false, false, false},
                {"Base,0", false, false, false, false},
                {"Base,1", false, false, false, false},
        };
        MainActivity shown = start(MainActivity.class);
        // Example: "High Optional,0" shows climate, emergency and tyres; the same model with ",1"
        // hides climate and tyres and shows the accessory-mode toast; the door tile stays hidden
        // in every row.
        for (Object[] row : rows) {
            // the screen on show, and one opened afterwards
            ShadowToast.reset();
            receive("/xuv_321_wear_home_page_control", (String) row[0]);
            tilesAre(shown, row);
            ShadowToast.reset();
            tilesAre(start(MainActivity.class), row);
        }
    }

    private void tilesAre(MainActivity main, Object[] row) {
        int[] ids = {R.id.bt_climate_control, R.id.bt_dooropen, R.id.bt_emergency_assist, R.id.bt_tiretronics};
        for (int i = 0; i < ids.length; i++) {
            // The message names the payload and tile index, so a failure tells which row and tile
            // differ.
            assertEquals(row[0] + " tile " + i, row[i + 1], main.findViewById(ids[i]).getVisibility() == View.VISIBLE);
        }
        // The accessory-mode toast must appear exactly when the payload ends with ",1".
        assertEquals(((String) row[0]).endsWith(",1"), ShadowToast.shownToastCount() > 0
                && toast().equals(app.getString(R.string.accesory_mode)));
    }

    @Test
    public void audioRemoteShowsPhoneStateAndSendsButtons() throws Exception {
        AudioControlActivity audio = start(AudioControlActivity.class);
        // The spinner shows until the phone's first state arrives.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.progress_bar).getVisibility());
        receive("/xuv_500_wear_audio_volume_control", "33");
        receive("/xuv_500_wear_audio_band_song_control", "Track 7");
        // Availability messages carry a source path as payload; bt marked available and then
        // unavailable ends in the unselected colour, while usb shows as available.
        receive("/xuv_500_audio_avail", "/xuv_500_usb_avail");
        receive("/xuv_500_audio_avail", "/xuv_500_bt_avail");
        receive("/xuv_500_audio_unavail", "/xuv_500_bt_avail");
        receive("/xuv_500_wear_audio_selection_control", "audio_usb_selection");
        receive("/xuv_500_wear_audio_actions_control", "audio_pause_action");
        assertEquals(View.GONE, audio.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(33, ((SeekBar) audio.findViewById(R.id.audio_volume)).getProgress());
        assertEquals("Track 7", ((TextView) audio.findViewById(R.id.audio_name)).getText().toString());
        assertEquals(color(R.color.available_source), ((TextView) audio.findViewById(R.id.tv_usb)).getCurrentTextColor());
        assertEquals(color(R.color.audio_unselected_color), ((TextView) audio.findViewById(R.id.tv_bt_audio)).getCurrentTextColor());
        // After the pause action the control shows the pause drawable.
        assertEquals(R.drawable.ic_pausebut_144, background(audio.findViewById(R.id.img_audio_control)));
        // Switching to aux disables the next button and turns the usb label white again.
        receive("/xuv_500_wear_audio_selection_control", "audio_aux_selection");
        assertFalse(audio.findViewById(R.id.bt_next).isEnabled());
        assertEquals(color(R.color.white), ((TextView) audio.findViewById(R.id.tv_usb)).getCurrentTextColor());

        // Discards the sends made so far, so the list below holds only the four clicks.
        sent();
        for (int id : new int[] {R.id.bt_prev, R.id.img_volume_up, R.id.img_volume_down, R.id.tv_sd}) {
            audio.findViewById(id).performClick();
        }
        // Previous and the SD source go as requests; the volume buttons send values on the volume
        // path.
        assertEquals(Arrays.asList("/xuv_500_wear_audio_request_control_data audio_previous",
                "/xuv_500_wear_audio_volume_control 12", "/xuv_500_wear_audio_volume_control 8",
                "/xuv_500_wear_audio_request_control_data audio_sd_selection"), sent());

        // The released sends fail, and the screen answers by asking to pair the phone and closing.
        phoneUnreachable();
        assertEquals(app.getString(R.string.msg_pair_mobile), toast());
        assertTrue(audio.isFinishing());
    }

    @Test
    public void climateRemoteShowsPhoneStateAndSendsSwitches() throws Exception {
        ClimateControlActivity climate = start(ClimateControlActivity.class);
        // Opening the screen sends two requests before any message arrives.
        assertEquals(Arrays.asList("bt_connection bt_connection_data", "/xuv_500_wear_connection_validation "), sent());
        ToggleButton ac = climate.findViewById(R.id.switchac);
        ToggleButton auto = climate.findViewById(R.id.switchauto);
        ToggleButton rear = climate.findViewById(R.id.switchrearac);
        // Three action codes in turn; after them the checks below require ac and auto on, rear off
        // and auto disabled.
        for (String code : new String[] {"1", "3", "7"}) {
            receive("/xuv_500_wear_climate_actions_control", code);
        }
        receive("/xuv_500_wear_climate_action_temp_change", "22");
        receive("/xuv_500_wear_climate_action_out_temp_change", "31");
        receive("/xuv_500_wear_climate_action_alert", "Close the windows");
        assertEquals(View.GONE, climate.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(ac.isChecked() && auto.isChecked() && !rear.isChecked() && !auto.isEnabled());
        assertEquals("22", ((TextView) climate.findViewById(R.id.inside_temp)).getText().toString());
        assertEquals("31", ((TextView) climate.findViewById(R.id.out_temp)).getText().toString());
        // An alert payload is shown as the toast text unchanged.
        assertEquals("Close the windows", toast());

        ac.performClick();
        rear.performClick();
        // Each toggle click sends one action code: 0 for the ac switch, 5 for rear.
        assertEquals(Arrays.asList("/xuv_500_wear_climate_actions_control 0", "/xuv_500_wear_climate_actions_control 5"), sent());

        // Accessory mode reported by the phone closes the screen with the accessory-mode toast.
        receive("/xuv_321_wear_home_page_control", "High,1");
        assertTrue(climate.isFinishing());
        assertEquals(app.getString(R.string.accesory_mode), toast());
    }

    @Test
    public void emergencyCallAndSmsRequestsAndSmsSentAnswer() throws Exception {
        EmergencyAssistActivity emergency = start(EmergencyAssistActivity.class);
        ViewSwitcher button = emergency.findViewById(R.id.img_emergency_call_sms);
        // Discards the sends made when the screen opened.
        sent();
        button.performClick();
        // A plain click shows the call toast.
        assertEquals(app.getString(R.string.msg_emergency_call), toast());
        button.performLongClick();
        // Between them, the click and the long click send the call request and then the SMS
        // request.
        assertEquals(Arrays.asList("/xuv_500_wear_emergency_call_sms emergency_call_action",
                "/xuv_500_wear_emergency_call_sms emergency_sms_action"), sent());
        // The switcher stays on its first child until the phone confirms the SMS was sent.
        assertEquals(0, button.getDisplayedChild());
        receive("/xuv_500_wear_emergency_call_sms", "on_emergency_sms_sent");
        assertEquals(1, button.getDisplayedChild());
        assertEquals(app.getString(R.string.msg_sms_sent), toast());
    }

    @Test
    public void tyreAndDoorWarningsShown() throws Exception {
        ActivityTirePressure tyres = start(ActivityTirePressure.class);
        // Before any warning the spinner shows and the spare is hidden.
        assertEquals(View.VISIBLE, tyres.findViewById(R.id.progress_bar_tire_pressure).getVisibility());
        assertEquals(View.INVISIBLE, tyres.findViewById(R.id.spare_tire).getVisibility());
        receive("/xuv_500_wear_tire_pressure_warning", "front_left_tire_pressure");
        // back_right_tire turns visible though neither message names it.
        receive("/xuv_500_wear_tire_pressure_warning", "spare_tire_pressure_green");
        assertEquals(View.GONE, tyres.findViewById(R.id.progress_bar_tire_pressure).getVisibility());
        assertEquals(View.VISIBLE, tyres.findViewById(R.id.back_right_tire).getVisibility());
        // front_left gets the red drawable and the green-suffixed spare gets the green one.
        assertEquals(R.drawable.red_tick45, background(tyres.findViewById(R.id.front_left_tire)));
        assertEquals(R.drawable.green_tick90, background(tyres.findViewById(R.id.spare_tire)));

        DoorOpenActivity doors = start(DoorOpenActivity.class);
        receive("/xuv_500_wear_door_open_warning", "front_right_door_open");
        receive("/xuv_500_wear_door_open_warning", "banet_door_open");
        assertEquals(View.VISIBLE, doors.findViewById(R.id.front_right).getVisibility());
        assertEquals(View.VISIBLE, doors.findViewById(R.id.door_bonnet).getVisibility());
        assertEquals(View.INVISIBLE, doors.findViewById(R.id.back_left).getVisibility());
        // This payload, with its space as written, hides every door shown so far.
        receive("/xuv_500_wear_door_open_warning", "door_open _change");
        assertEquals(View.INVISIBLE, doors.findViewById(R.id.front_right).getVisibility());
        assertEquals(View.INVISIBLE, doors.findViewById(R.id.door_bonnet).getVisibility());
    }

    @Test
    public void fuelStatisticsShownAndClosedWhenDisconnected() throws Exception {
        receive("/xuv_321_wear_home_page_control", "Base,0");
        // With a Base model the average-fuel line is hidden; Mid shows it.
        assertEquals(View.GONE, start(FuelStatisticsActivity.class).findViewById(R.id.avgfuel_tv).getVisibility());
        receive("/xuv_321_wear_home_page_control", "Mid,0");
        FuelStatisticsActivity fuel = start(FuelStatisticsActivity.class);
        assertEquals(View.VISIBLE, fuel.findViewById(R.id.avgfuel_tv).getVisibility());
        // Payloads split at "@": "15.2@km/l" puts "15.2 " in the value and "km/l" in the unit, and
        // "320@km" becomes "320  km" with two spaces.
        receive("/xuv_500_wear_fuel_economy_data_change", "15.2@km/l");
        receive("/xuv_500_wear_fuel_distance_to_empty_data_change", "320@km");
        assertEquals(View.GONE, fuel.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("15.2 ", ((TextView) fuel.findViewById(R.id.fuel_data)).getText().toString());
        assertEquals("km/l", ((TextView) fuel.findViewById(R.id.fuel_data_unit)).getText().toString());
        assertEquals("320  km", ((TextView) fuel.findViewById(R.id.fuel_distance_to_empty)).getText().toString());
        // Connection code 400 on the home path closes the screen with the disconnected toast.
        receive("/xuv_500_wear_home_connection_control", "400");
        assertEquals(app.getString(R.string.msg_infotainment_disconnected), toast());
        assertTrue(fuel.isFinishing());
    }

    @Test
    public void locationActionsSendTheirCodes() throws Exception {
        receive("/xuv_321_wear_home_page_control", "Base,0");
        // Base hides Locate vehicle; after High and a green-drive status of 1, a newly started
        // screen shows it.
        assertEquals(View.GONE, start(LocationServiceActivity.class).findViewById(R.id.locate_vehicle).getVisibility());
        receive("/xuv_321_wear_home_page_control", "High,0");
        receive("/xuv300_green_drive_status", "1");
        LocationServiceActivity location = start(LocationServiceActivity.class);
        assertEquals(View.VISIBLE, location.findViewById(R.id.locate_vehicle).getVisibility());
        sent();
        for (int id : new int[] {R.id.locate_vehicle, R.id.share_location, R.id.fuel_stations}) {
            location.findViewById(id).performClick();
        }
        // The three actions send codes 1 to 3 in click order, followed by the check-mobile toast.
        assertEquals(Arrays.asList("/xuv_500_wear_location_actions 1", "/xuv_500_wear_location_actions 2",
                "/xuv_500_wear_location_actions 3"), sent());
        assertEquals(app.getString(R.string.msg_check_mobile), toast());
    }

    @Test
    public void vibrationSettingGovernsClickVibration() throws Exception {
        // Stored before the screen starts, so MainActivity reads vibration as on.
        SharedPreferenceManager.instance.storeBooleanInPreference("is_vibration_enabled", true);
        MainActivity main = start(MainActivity.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        main.findViewById(R.id.bt_settings).performClick();
        // With the setting on, the click vibrates and also starts the settings screen.
        assertTrue(shadowOf(vibrator).isVibrating());
        Intent settingsIntent = nextStarted();
        assertEquals(ActivitySettings.class.getName(), settingsIntent.getComponent().getClassName());
        ActivitySettings settings = start(ActivitySettings.class, settingsIntent);
        ToggleButton toggle = settings.findViewById(R.id.switch_vibration);
        assertTrue(toggle.isChecked());
        // Clicking the toggle writes the setting at once.
        toggle.performClick();
        assertFalse(SharedPreferenceManager.instance.getBooleanFromPreference("is_vibration_enabled"));

        // Lets the earlier vibration run out on the clock, so the next check sees only a new one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shadowOf(vibrator).isVibrating());
        main.findViewById(R.id.bt_settings).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        // A fresh settings screen reads the stored off value.
        assertFalse(start(ActivitySettings.class).<ToggleButton>findViewById(R.id.switch_vibration).isChecked());
    }

    @Test
    public void warningNotificationOpensItsScreen() throws Exception {
        // Connection code 100 first, as in the splash rows where it lets an event_id reach its
        // screen.
        receive("/xuv_500_wear_connection_validation", "100");
        receive("/xuv_500_wear_tire_pressure_warning_notification", "/xuv_500_wear_tire_pressure_warning_notification");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Posted with id 200, the same number the splash rows use as event_id for the tyre screen.
        Notification notification = shadowOf(manager).getNotification(200);
        assertEquals(app.getString(R.string.msg_tire_pressure_warning), shadowOf(notification).getContentText());
        assertEquals(app.getString(R.string.title_warning_alert), shadowOf(notification).getContentTitle());

        // Sending the content intent starts the splash, which after its delay opens the tyre
        // screen.
        notification.contentIntent.send();
        Intent tap = nextStarted();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        start(SplashActivity.class, tap);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ActivityTirePressure.class.getName(), nextStarted().getComponent().getClassName());
        // After the tap reaches its screen, notification 200 is gone.
        assertNull(shadowOf(manager).getNotification(200));
    }
}
