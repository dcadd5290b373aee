/*
 * Drives the connect screens under Robolectric against a StandInServer created fresh for each
 * test. setUp clears the static sessions, clients and the network monitor left over from earlier
 * tests, then seeds one owner and one vehicle. Each test clicks widgets, then uses await to run
 * the looper until the server's maps, the shared preferences, the local database, the adapters or
 * the latest toast show the result. signIn must run before any screen that needs a session, and
 * tearDown stops the server and takes the link statics down.
 */
package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvirel.bluesense.s201.Launch.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.vehicle.client.common.feature.activity.LastLocationSuccessListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.Splash;
import com.torvirel.bluesense.s201.config.AppState;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torvirel.bluesense.s201.connect.activity.ConnectActivity;
import com.torvirel.bluesense.s201.connect.activity.GeoFenceListActivity;
import com.torvirel.bluesense.s201.connect.activity.LoginActivity;
import com.torvirel.bluesense.s201.connect.activity.MainActivity;
import com.torvirel.bluesense.s201.connect.activity.PasswordActivity;
import com.torvirel.bluesense.s201.connect.activity.SecondarySettingActivity;
import com.torvirel.bluesense.s201.connect.activity.VehicleActivity;
import com.torvirel.bluesense.s201.connect.activity.VehicleAlertActivity;
import com.torvirel.bluesense.s201.connect.location.LocationUpdatesService;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.rest.ApiClient;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import common.network.ConnectivityMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import headunit.HeadUnit;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The connect service's jobs, run through the connect screens against the stand-in server (stubs/server):
 * the screens are clicked as a user would and the looper is run until Retrofit's callbacks have run.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
    /**
     * CHASSIS must stay exactly 17 characters, because the identity frame copies 17 of its bytes
     * into the VIN slot. A shorter value would make arraycopy throw. MOBILE and PASSWORD are the
     * seeded owner's credentials.
     */
    private static final String MOBILE = "9876500001", PASSWORD = "secret", CHASSIS = "MA8N000EJCD238878";
    private Application app;
    private StandInServer server;
    /**
     * Ids that the server hands out when seeding. The tests compare them with what the app saves
     * in its preferences and sends back to the server.
     */
    private String owner, vid;

    @Before
    public void setUp() throws Exception {
        Launch.freshBackgroundExecutor();
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        ApiClient.baseUrl = server.baseUrl();
        // each test is a new process: the session statics kept in the sandbox from an earlier test start afresh
        ApiClient.client = null;
        AppUtils.apiInterface = null;
        AppUtils.userSession = null;
        ConnectivityUtils.progressDialog = null;
        // ConnectivityMonitor.init builds a monitor only while instance is null. Without this
        // reset, the monitor registered with an earlier test's application would stay in place,
        // and this test's connectivity broadcasts would never reach it.
        Field monitor = ConnectivityMonitor.class.getDeclaredField("instance"); // registered with an earlier test's application
        monitor.setAccessible(true);
        monitor.set(null, null);
        // The vehicle is added under the owner's id, so logging in as the owner lists exactly one
        // vehicle.
        owner = server.addOwner("Asha", MOBILE, PASSWORD);
        vid = server.addVehicle(owner, CHASSIS, "S201 W8");
    }

    @After
    public void tearDown() {
        server.stop();
        // the link statics outlive the test in the sandbox: leave the link down for the next one
        BluetoothConnection.getInstance().disconnect();
        HomeActivity.vehicleLinked = false;
        AppState.connected = false;
    }

    /**
     * setup() takes the screen through create, start and resume. The main looper is then idled so
     * that work the screen posted runs before the caller asserts, such as the first state that
     * ConnectivityMonitor.addListener posts.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Fills both inputs, ticks the terms box and taps next, but does not wait for anything. The
     * server's reply arrives through Retrofit callbacks, so callers await the outcome themselves.
     */
    private LoginActivity logIn(String mobile, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.mobile_number_input)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        ((CheckBox) login.findViewById(R.id.terms_check_box)).setChecked(true);
        login.findViewById(R.id.btn_next).performClick();
        return login;
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity login = logIn(MOBILE, "wrong");
        // A refused login shows this toast, starts no other screen and leaves the login screen
        // open.
        await(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginListsTheVehiclesAndChoosingOneOpensTheHub() throws Exception {
        LoginActivity login = logIn(MOBILE, PASSWORD);
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VehicleActivity.class.getName(), next.getComponent().getClassName());
        // The saved userid must be the owner id that the server assigned while seeding.
        assertEquals(owner, AppUtils.getInstance(app).prefs.getString("userid", ""));

        VehicleActivity vehicles = start(VehicleActivity.class, next);
        // The list is laid out by hand so that its first row exists as a child view and can be
        // clicked.
        RecyclerView list = laidOut(vehicles, R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        await(vehicles::isFinishing);
        assertEquals(ConnectActivity.class.getName(), shadowOf(vehicles).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppUtils.getInstance(app).prefs.getBoolean("login", false));
        assertEquals(vid, AppUtils.getInstance(app).prefs.getString("vid", ""));
        // The server's session, keyed by the saved apikey, has to record the vehicle that was
        // chosen. This shows the choice was sent to the server as well as saved locally.
        assertEquals(vid, server.sessions.get(AppUtils.getInstance(app).prefs.getString("apikey", "")).get("vid"));
    }

    @Test
    public void newDriversFirstLoginAsksForAPasswordOfTheirOwn() throws Exception {
        // a driver the owner added, still with the password given to them
        server.users.put("7", StandInServer.rec("id", "7", "name", "Ravi", "mobile", "9876500002",
                "password", "1234", "roleid", "2", "master_id", owner, "isverified", "0"));
        // Logs in as the seeded driver, whose isverified value is 0.
        LoginActivity login = logIn("9876500002", "1234");
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        PasswordActivity password = start(PasswordActivity.class, next);
        ((EditText) password.findViewById(R.id.et_password)).setText("ravi-own");
        ((EditText) password.findViewById(R.id.et_confirm_password)).setText("ravi-own");
        password.findViewById(R.id.btn_save).performClick();
        await(password::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        // Saving the new password changes the stored password on the server and sets isverified to
        // 1.
        assertEquals("ravi-own", server.users.get("7").get("password"));
        assertEquals("1", server.users.get("7").get("isverified"));
    }

    /** Logs the owner in and picks the vehicle, as the login and vehicle screens do. */
    private void signIn() throws Exception {
        LoginActivity login = logIn(MOBILE, PASSWORD);
        await(login::isFinishing);
        VehicleActivity vehicles = start(VehicleActivity.class, shadowOf(login).getNextStartedActivity());
        laidOut(vehicles, R.id.recycler_view).getChildAt(0).performClick();
        await(vehicles::isFinishing);
    }

    /**
     * RecyclerView creates row views only during layout. measure(0, 0) is unspecified in both
     * directions, and layout then gives the list a 1000 by 2000 box, large enough that
     * getChildAt(0) is not null.
     */
    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Counts the rows a query returns through the Room open helper. The cursor is closed each time
     * so repeated awaits do not leak cursors.
     */
    private int rows(String sql) {
        Cursor c = MyDatabase.getInstance(app).getOpenHelper().getReadableDatabase().query(sql);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void ownerAddsAndRemovesADriver() throws Exception {
        signIn();
        SecondarySettingActivity screen = start(SecondarySettingActivity.class, new Intent(app, SecondarySettingActivity.class));
        // The settings screen shows a progress dialog while its first load runs. Waiting until the
        // dialog is cleared keeps the add click from racing that load.
        await(() -> ConnectivityUtils.progressDialog == null);
        screen.findViewById(R.id.add_user).performClick();
        // The add button opens a dialog, and the latest dialog is that add form.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.user_name)).setText("Ravi");
        ((EditText) form.findViewById(R.id.mobile_number)).setText("9876500002");
        form.findViewById(R.id.ok).performClick();
        // the new driver is listed, cached and put on the vehicle's live-track list, switched off
        await(() -> String.valueOf(server.settings.get(vid).get("livetrack")).contains("9876500002"));
        // The server assigns the driver's id, so the record is found by its mobile number.
        Map<String, String> driver = server.users.values().stream().filter(u -> u.get("mobile").equals("9876500002")).findFirst().get();
        assertEquals("2", driver.get("roleid"));
        // The driver is stored with role 2 and password 1234, the same role and password the
        // first-login test seeds by hand.
        assertEquals("1234", driver.get("password"));
        // This is an exact string match, so the field order and the zero speed and freq values in
        // the saved live-track JSON all matter.
        assertEquals("[{\"name\":\"Ravi\",\"mobile\":\"9876500002\",\"speed\":0,\"freq\":0,\"ischeck\":false}]",
                server.settings.get(vid).get("livetrack"));
        RecyclerView list = laidOut(screen, R.id.driver_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The driver is also cached in the local slave table, where sid is the server's user id.
        await(() -> rows("SELECT * FROM slave WHERE sid = " + driver.get("id")) == 1);

        // The delete icon opens a confirmation dialog, and its ok button sends the delete.
        list.getChildAt(0).findViewById(R.id.delete_driver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(() -> !server.users.containsKey(driver.get("id")) && ConnectivityUtils.progressDialog == null);
        // Deleting removes the row from the list and also empties the local slave table.
        await(() -> list.getAdapter().getItemCount() == 0 && rows("SELECT * FROM slave") == 0);

        // a closed screen no longer follows the network
        ActivityController<SecondarySettingActivity> closed = Robolectric.buildActivity(SecondarySettingActivity.class).setup();
        await(() -> ConnectivityUtils.progressDialog == null);
        // Once the screen is destroyed, isDestroyed returns true. ConnectivityMonitor then drops
        // that screen at the next change instead of notifying it.
        closed.pause().stop().destroy();
        // A null active network makes the monitor report the state as not connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The open screen shows its no-connection layout. The destroyed screen keeps it GONE
        // because it was removed from the listeners without being told.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_connection_layout).getVisibility());
        assertEquals(View.GONE, closed.get().findViewById(R.id.no_connection_layout).getVisibility());
    }

    @Test
    public void ownerAddsAGeofenceOnTheMapAndDeletesItFromTheList() throws Exception {
        signIn();
        MainActivity map = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("addfence", 1));
        // what Play services hand the screen: the map (centred on the spot to fence) and the last location
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class},
                (proxy, method, args) -> method.getName().equals("getCameraPosition") ? new CameraPosition(new LatLng(18.52, 73.85), 14, 0, 0) : null);
        map.onMapReady(new GoogleMap(delegate));
        Location here = new Location("fused");
        here.setLatitude(18.5);
        here.setLongitude(73.8);
        // The last location, 18.5 and 73.8, differs from the camera centre. The latitude check
        // below therefore shows that the fence is placed at the camera centre.
        new LastLocationSuccessListener(map).onSuccess(here);
        // the form shows once "Add geofence" is tapped; its time fence only with Time chosen
        assertFalse(map.findViewById(R.id.et_geofence_name).isShown());
        map.findViewById(R.id.add_geofences_button).performClick();
        assertTrue(map.findViewById(R.id.et_geofence_name).isShown());
        assertFalse(map.findViewById(R.id.add_geofences_button).isShown());
        map.findViewById(R.id.btn_time).performClick();
        assertTrue(map.findViewById(R.id.et_start_time).isShown());
        // a time not in "hh:mm aa" is refused, the spinner put away
        ((EditText) map.findViewById(R.id.et_geofence_name)).setText("Office");
        ((EditText) map.findViewById(R.id.et_start_time)).setText("21:30");
        ((EditText) map.findViewById(R.id.et_end_time)).setText("22:30");
        map.findViewById(R.id.btn_save).performClick();
        // 21:30 does not fit "hh:mm aa", so saving is refused with this toast. No progress dialog
        // is left and no fence reaches the server.
        assertEquals("Enter Start Time", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        assertNull(ConnectivityUtils.progressDialog);
        assertTrue(server.fences.isEmpty());
        // Choosing arrival hides the time fields again, so the second save uses no time fence.
        map.findViewById(R.id.btn_arrival).performClick();
        assertFalse(map.findViewById(R.id.et_start_time).isShown());
        ((EditText) map.findViewById(R.id.et_geofence_name)).setText("Office");
        map.findViewById(R.id.btn_save).performClick();
        await(map::isFinishing);
        Map<String, String> fence = server.fences.values().iterator().next();
        assertEquals("Office", fence.get("name"));
        assertEquals(18.52, Double.parseDouble(fence.get("lat")), 1e-9);
        // These are the radius and transition that the saved fence carries.
        assertEquals("1000", fence.get("radius"));
        assertEquals("1", fence.get("transition"));
        // The local tbgeofence row must hold the same geo_id that the server gave the fence.
        await(() -> rows("SELECT * FROM tbgeofence WHERE name = 'Office' AND geo_id = '" + fence.get("geo_id") + "'") == 1);

        GeoFenceListActivity list = start(GeoFenceListActivity.class, new Intent(app, GeoFenceListActivity.class));
        assertFalse(list.isFinishing()); // the list is for logged-in users only
        await(() -> ConnectivityUtils.progressDialog == null);
        RecyclerView fences = laidOut(list, R.id.fence_list);
        assertEquals(1, fences.getAdapter().getItemCount());
        fences.getChildAt(0).findViewById(R.id.delete_fence).performClick();
        // Deleting from the list removes the fence from the server and from the adapter. The empty
        // text then becomes visible.
        await(() -> server.fences.isEmpty() && fences.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void aDriverGetsNoControlsThatAddOrChangeFences() throws Exception {
        signIn();
        // Role 2 is the role the driver records in these tests carry. It is written after signIn
        // so that it replaces the owner's saved role.
        AppUtils.getInstance(app).editor.putString("roleid", "2").commit();
        MainActivity map = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("addfence", 1));
        assertFalse(map.findViewById(R.id.add_geofences_button).isShown());
        assertFalse(map.findViewById(R.id.save_fence).isShown());
    }

    @Test
    public void ownerSwitchesOnTheGeofenceAlertAndSavesIt() throws Exception {
        signIn();
        VehicleAlertActivity alerts = start(VehicleAlertActivity.class, new Intent(app, VehicleAlertActivity.class));
        RecyclerView rows = laidOut(alerts, R.id.recycler_view);
        // a vehicle without saved alerts gets a switched-off row per alert
        await(() -> rows.getAdapter().getItemCount() == 8);
        // The list is laid out again because the earlier layout ran while the adapter was still
        // empty.
        laidOut(alerts, R.id.recycler_view);
        ((CompoundButton) rows.getChildAt(2).findViewById(R.id.alert_toggle)).setChecked(true);
        alerts.findViewById(R.id.add_button).performClick();
        await(() -> server.settings.get(vid).get("alert") != null);
        Track[] saved = new Gson().fromJson(server.settings.get(vid).get("alert"), Track[].class);
        assertEquals(8, saved.length);
        assertEquals("Geofence Alert", saved[2].getName());
        assertTrue(saved[2].isIscheck());
        assertFalse(saved[3].isIscheck());
        // Saving with that row switched on also sets the local alert_fence flag.
        assertTrue(AppUtils.getInstance(app).prefs.getBoolean("alert_fence", false));
        await(() -> "Settings updated".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A frame [type][checksum][length][data] with the given data bytes, as hex. */
    private static String frame(int type, byte[] data) {
        // The checksum is the sum of type, length and every data byte, masked to the low 8 bits.
        // For example, frame(0x11, {0x00}) gives 17 + 1 + 0 = 18, so the result is "11 12 01 00".
        // That is the same frame as CommandCodes.playCommand.
        int sum = type + data.length;
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            sum += b & 0xFF;
            hex.append(String.format(" %02X", b & 0xFF));
        }
        return String.format("%02X %02X %02X", type, sum & 0xFF, data.length) + hex;
    }

    @Test
    public void linkedCarLogsInByItsChassisAndPostsItsPosition() throws Exception {
        HeadUnit unit = Launch.pairedHeadUnit(app);
        // the location service as the host binds it
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class).create().get();
        // Binding to LocationUpdatesService hands back this service's binder. The test can then
        // feed positions through the same service instance that the home screen is using.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class), service.binder);
        Activity splash = start(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Advances the main looper by two seconds, so work the splash screen posted with a delay
        // runs before its next activity is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        start(HomeActivity.class, shadowOf(splash).getNextStartedActivity());
        await(() -> HomeActivity.vehicleLinked);
        // the identity frame (45 bytes: UUID at 1-20, VIN at 28-44), once to learn the VIN and once to log in with it
        byte[] identity = new byte[45];
        // The chassis bytes fill positions 28 to 44, and every other byte stays zero.
        System.arraycopy(CHASSIS.getBytes(), 0, identity, 28, 17);
        // Both frames go out in a single write, separated by a newline.
        unit.send(frame(5, identity) + "\n" + frame(5, identity));
        await(() -> AppUtils.getInstance(app).prefs.getBoolean("login", false));
        // A car that logs in by its chassis is saved with userid "0" and the seeded vehicle's id.
        assertEquals("0", AppUtils.getInstance(app).prefs.getString("userid", ""));
        assertEquals(vid, AppUtils.getInstance(app).prefs.getString("vid", ""));

        // the position the fused location provider reports to the service Home bound, 25 m/s
        Location here = new Location("fused");
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        here.setSpeed(25);
        service.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        await(() -> !server.track.isEmpty());
        Map<String, String> point = server.track.get(0);
        assertEquals(vid, point.get("vid"));
        assertEquals("18.52", point.get("latitude"));
        // The speed is reported in km/h: 25 m/s × 3.6 = 90, posted as "90.0".
        assertEquals("90.0", point.get("speed"));
    }
}
