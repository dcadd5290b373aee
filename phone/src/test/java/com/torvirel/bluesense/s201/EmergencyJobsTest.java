/*
 * Robolectric tests that drive the emergency screen, the car finder, Firebase pushes and geofence
 * events through the app's own entry points. They then check toasts, preferences, started intents,
 * sent texts, notifications and database rows. setUp resets the shared statics before every test
 * so that no login, link or database carries over. Pushes and database reads go through offMain,
 * which runs the work on a new thread, waits for it, and then drains the main looper so UI work
 * posted by the worker is done before any assert. The helpers open, set, click, text, toast and
 * dialog come from the static import of OwnerJobsTest.
 */
package com.torvirel.bluesense.s201;

import static com.torvirel.bluesense.s201.OwnerJobsTest.*;
import static org.junit.Assert.*;
import static com.torvirel.bluesense.s201.Launch.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.location.Location;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;
import com.torvirel.bluesense.s201.activities.*;
import com.torvirel.bluesense.s201.connect.activity.*;
import com.torvirel.bluesense.s201.connect.db.MyDatabase;
import com.torvirel.bluesense.s201.connect.model.*;
import com.torvirel.bluesense.s201.connect.receiver.*;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;

import c.g.a.a.f.g.GeofenceJobService;
import headunit.HeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;

/**
 * Emergency assist, the car finder, and the connect service's pushes and geofence events, handed to
 * the app as the host hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobsTest {
    /**
     * The sandbox application; strings, preferences, permissions and started or broadcast intents
     * are all read through it or its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // each test is a new process: the sandbox's statics start afresh, the background executor too
        MyDatabase.instance = null;
        AppUtils.userSession = null;
        // Points the link at this sandbox's default adapter before disconnecting, so the
        // disconnect acts on the current adapter.
        BluetoothConnection.btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Starts every test unlinked; the SOS long click relies on this to show the connect toast
        // first.
        BluetoothConnection.getInstance().disconnect();
        HomeActivity.vehicleLinked = false;
        Launch.freshBackgroundExecutor();
    }

    /** Runs work on a worker thread, as Firebase, the job scheduler and the app's database users do. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // A FutureTask lets get() hand back either the result or, wrapped in an
        // ExecutionException, whatever the work threw, so a failure off the main thread still
        // fails the test.
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        T result = task.get();
        // Idling only after get() returns means every message the worker posted to the main thread
        // has been queued and now runs.
        ShadowLooper.idleMainLooper();
        return result;
    }

    // ---- emergency assist ----

    @Test
    public void emergencyContactsAreSavedOnlyAsMobileNumbers() throws Exception {
        // The first number has 10 digits and the second has 11, so the second is rejected with
        // second_mobile_error and nothing is saved; "emergency" still reads its default "0".
        Activity ecall = open(EcallActivity.class);
        set(ecall, R.id.emergency_number, "9876543210");
        set(ecall, R.id.emergency_number_2, "91234567890");
        click(ecall, R.id.btn_emergency_update);
        assertEquals(app.getString(R.string.second_mobile_error), toast());
        assertEquals("0", AppUtils.getPreference(app, "emergency", "0"));
        set(ecall, R.id.emergency_number_2, "");
        // Once the second field is emptied the update succeeds, and the empty second contact is
        // stored as "0" rather than left unset.
        click(ecall, R.id.btn_emergency_update);
        assertEquals(app.getString(R.string.contact_updated), toast());
        assertEquals("9876543210", AppUtils.getPreference(app, "emergency", ""));
        assertEquals("0", AppUtils.getPreference(app, "emergency2", ""));
        assertEquals(HomeActivity.class.getName(), shadowOf(ecall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSosDialogCallsTheSavedEmergencyNumber() throws Exception {
        // Saved before the screen opens so that the SOS dialog reads it when it is built.
        AppUtils.savePreference("emergency", "9876543210");
        Activity ecall = open(EcallActivity.class);
        // a call icon tapped before the call permission is granted calls its number once it is
        set(ecall, R.id.call108, "108");
        ecall.findViewById(R.id.call_108icon).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Feeds the grant back through the screen's own result handler with request code 240, as
        // the system would, so the pending 108 call is placed.
        ecall.onRequestPermissionsResult(240, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:108", shadowOf(app).getNextStartedActivity().getDataString());
        click(ecall, R.id.header_sos_icon);
        // The SOS icon opens the latest dialog, and its decor view holds the saved number and the
        // call row.
        View sos = dialog().getWindow().getDecorView();
        assertEquals("9876543210", text(sos, R.id.ecall_dlg_emergency_number1));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        sos.findViewById(R.id.ecall_emergency_number).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());
    }

    @Test
    public void holdingSosTextsForHelpWhileTheVehicleIsLinked() throws Exception {
        // Granted up front so that the only thing keeping a text back is the hold being cancelled
        // or the vehicle being unlinked.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Activity ecall = open(EcallActivity.class);
        // a hold on the SOS button that the system cancels (the finger slid off) texts no one
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        View hold = ecall.findViewById(R.id.soscall_relativelayout);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The down and cancel come at the same point and time, so the hold ends without a lift.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        Thread.sleep(2000); // the hold's timer runs on its own thread
        // Runs four seconds of looper time for anything the timer thread posted, well past the two
        // seconds of real sleep.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(sms.getLastSentTextMessageParams());
        // Still unlinked here, so the long click only shows the connect toast.
        ecall.findViewById(R.id.header_sos_icon).performLongClick();
        assertEquals(app.getString(R.string.connectwithscorpio), toast());
        new HeadUnit(BluetoothConnection.btAdapter, "00:11:22:33:44:55");
        BluetoothConnection.getInstance().connect(app);
        // The connect finishes asynchronously; await polls until AppUtils reports the link.
        await(AppUtils::isConnected);
        // the watch's request to redraw the screen keeps the link
        app.sendBroadcast(new Intent("recreate_ecall_activity"));
        ShadowLooper.idleMainLooper();
        assertTrue(AppUtils.isConnected());
        // With VIN "MA1XY2ABCD1234567" the text ends with its last eight characters, "D1234567",
        // followed by " NA NA".
        AppController.saveGreenDriveString("vinvalues", "MA1XY2ABCD1234567");
        ecall.findViewById(R.id.header_sos_icon).performLongClick();
        assertEquals("05550100199", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(app.getString(R.string.accidentmessage_to_mea) + " D1234567 NA NA",
                sms.getLastSentTextMessageParams().getText());
    }

    // ---- car finder ----

    @Test
    public void theCarFinderSavesThePhonesPlaceAsAFavouriteAndSharesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The finder takes its place from the GPS provider's last known fix, 12.5 and 77.25, which
        // the list and the share link both repeat.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity finder = open(CarFinderNew.class);
        // the favourites panel opens from its row
        assertFalse(finder.findViewById(R.id.fav_nameedittext).isShown());
        click(finder, R.id.cf_myfavplace_button);
        assertTrue(finder.findViewById(R.id.fav_nameedittext).isShown());
        set(finder, R.id.fav_nameedittext, "Office parking");
        click(finder, R.id.add_fav_button);
        // the list reads the saved places back
        View listed = ((ViewGroup) finder.findViewById(R.id.fav_listlayout)).getChildAt(0);
        assertEquals("Office parking", text(listed, R.id.fav_locationname));
        // The saved place is listed as "latitude, longitude".
        assertEquals("12.5, 77.25", text(listed, R.id.fav_loccoord));

        click(finder, R.id.cf_sharemyloc_button);
        // The share goes out through a chooser, which carries the real share intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(finder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text puts the same coordinates, comma-joined, into a maps link as daddr.
        assertEquals("My Location:\nhttp://maps.google.com/maps?daddr=12.5,77.25", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- connect pushes and geofences ----

    /** A push for the vehicle v1, the one the connect login stored; pushes come a second apart. */
    private void push(String... data) throws Exception {
        // Advances the main clock by a second before each push.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Rewrites "vid" on each call so that the stored vehicle matches the "vid" that every push
        // carries.
        AppUtils.getInstance(app).editor.putString("vid", "v1").commit();
        RemoteMessage.Builder message = new RemoteMessage.Builder("connect@gcm.googleapis.com").addData("vid", "v1");
        // The data arrive as key, value pairs; an odd count would make data[i + 1] run past the
        // end of the array.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // onMessageReceived is called off the main thread, as Firebase calls it.
        offMain(() -> {
            service.onMessageReceived(message.build());
            return null;
        });
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification that reads text and returns the screen it opens. */
    private String tap(String text) throws Exception {
        Notification notification = null;
        for (Notification shown : notifications()) {
            // Keeps the last notification whose text matches; if none matches it stays null and
            // the send below throws.
            notification = text.equals(shown.extras.getString(Notification.EXTRA_TEXT)) ? shown : notification;
        }
        // Fires the notification's own pending intent, and the idle lets the activity start be
        // recorded.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The fence the server pushed, once the app's background task has stored it. */
    private GeofenceModel stored(String geoId) throws Exception {
        // Polls until the background task has written the row, with each read done off the main
        // thread, then reads it once more to return it.
        await(() -> offMain(() -> MyDatabase.getInstance(app).getGeofenceDao().getGeofence(geoId)) != null);
        return offMain(() -> MyDatabase.getInstance(app).getGeofenceDao().getGeofence(geoId));
    }

    @Test
    public void pushesAreNotifiedAndOpenTheirScreensAndAnAddedFenceIsStored() throws Exception {
        push("title", "GeoFence", "transition", "1", "geo_id", "g1", "type", "3", "message", "Car left Office");
        // A transition-1 GeoFence push first broadcasts the alert action, then notifies.
        assertEquals("android.intent.action.ALERT", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(NotificationAlertActivity.class.getName(), tap("Car left Office"));
        push("title", "GeoFence", "transition", "7", "geo_id", "g1", "type", "3", "message", "?"); // no such transition
        // The transition-7 push added no notification; the count is still the one from the first
        // push.
        assertEquals(1, notifications().size());

        push("title", "AddGeofence", "message",
                "{\"name\":\"Office\",\"geo_id\":\"g7\",\"lat\":12.9,\"lng\":77.6,\"radius\":200,\"transition\":1,\"isEnabled\":\"1\"}");
        assertEquals(GeoFenceListActivity.class.getName(), tap("New Geofence Added"));
        GeofenceModel fence = stored("g7");
        assertEquals("Office", fence.getName());
        assertEquals(200, fence.getRadius());
        // Transition 1 in the pushed JSON is stored as type 2.
        assertEquals(2, fence.getType());
        // The added fence's id is also kept per user under "geofence_enter_id" for vehicle v1.
        assertEquals("g7", AppController.getInstance().getStringForUser("geofence_enter_id", "v1"));
    }

    @Test
    public void aCrossedTimeFenceIsQueuedRecordedAndHandedToTheFenceReceiver() throws Exception {
        push("title", "AddGeofence", "message", "{\"name\":\"School\",\"geo_id\":\"g9\",\"lat\":12.9,\"lng\":77.6,"
                + "\"radius\":300,\"transition\":3,\"isEnabled\":\"1\",\"time_fence\":\"\"}");
        stored("g9");
        // what location services send for a crossed fence: the extras GeofencingEvent.fromIntent reads
        Geofence crossed = new Geofence.Builder().setRequestId("g9").setCircularRegion(12.9, 77.6, 300)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build();
        ArrayList<byte[]> fences = new ArrayList<>();
        // Each fence goes into the list as its SafeParcelable bytes, and the event's transition is
        // the EXIT the fence was built with.
        fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) crossed));
        String extra = "com.google.android.location.intent.extra.";
        Intent event = new Intent().putExtra(extra + "transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra(extra + "geofence_list", fences).putExtra(extra + "triggering_location", new Location("fused"));

        // The receiver is called directly with the event and only queues a job; nothing is
        // recorded until that job runs.
        new GeofenceBroadcastReceiver().onReceive(app, event);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job under the service's jobId names GeofenceJobService, which shows the
        // receiver queued it.
        assertEquals(GeofenceJobService.class.getName(), jobs.getPendingJob(GeofenceJobService.jobId).getService().getClassName());
        // the queued work, as the scheduler hands it to the service on its worker thread
        GeofenceJobService job = Robolectric.setupService(GeofenceJobService.class);
        // onHandleWork is not reachable from here, so it is called through reflection with the
        // same event intent, off the main thread.
        Method work = GeofenceJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        offMain(() -> work.invoke(job, event));
        // The handled event leaves a notify row keyed by the fence id, carrying the fence's name.
        NotifyModel noted = offMain(() -> MyDatabase.getInstance(app).getGeofenceDao().getNotifyModel("g9"));
        assertEquals("School", noted.getName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent handed = sent.get(sent.size() - 1); // to the fence receiver, which checks the fence's hours
        assertEquals(MyBroadcastReceiver.class.getName(), handed.getComponent().getClassName());
        // The hand-off names the crossed fence through the "fenceid" extra.
        assertEquals("g9", handed.getStringExtra("fenceid"));
    }
}
