/*
 * Runs the eco-drive side of the app against an EcoDriveLink and a StandInServer reached through
 * PayloadPostTask. The link both reports trips and records what the app sends back. Each test
 * starts with a cleared trip store, reset receiver statics and the VIN already saved. It then
 * either links Home to a head unit and runs GreenDriveService by hand, or builds one eco-drive
 * screen directly. Results are read from the screens' text views, the server's trip records and
 * the link's received messages, using Launch.await where requests or delayed sends are involved.
 */
package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static com.torvirel.bluesense.s201.Launch.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.greendrive.app.core.adapter.HistoryAdapter;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;
import com.torvirel.bluesense.s201.greendriveactivities.RankActivity;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadPostTask;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendrivereceiver.GreenDriveReceiver;
import com.torvirel.bluesense.s201.greendriveservice.GreenDriveService;
import com.torvirel.bluesense.s201.utils.AppUtils;

import org.json.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ecodrive.EcoDriveLink;
import ecodrive.EcoDriveLink.Trip;
import headunit.HeadUnit;
import server.StandInServer;

/**
 * The eco-drive jobs: trips the vehicle's eco-drive link stand-in (stubs/ecodrive) reports reach the eco-drive
 * screens and the stand-in server (stubs/server), a share it asks for ends in its ack, the eco-drive service
 * hears the head-unit stand-in, and the history and rank screens show what the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class EcoDriveJobsTest {
    /**
     * Trips stored under any other VIN must stay out of this vehicle's history count and average
     * score.
     */
    private static final String VIN = "MA1S201TEST000001";
    private Application app;
    private StandInServer server;
    private EcoDriveLink link;
    private HeadUnit unit;

    @Before
    public void setUp() throws Exception {
        Launch.freshBackgroundExecutor();
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        // Points the payload sender at this test's server before anything can post.
        PayloadPostTask.serviceUrl = server.ecoUrl();
        // each test is a new process: the trip store and the receiver's statics start afresh
        DatabaseHelper.getInstance().clearAll();
        GreenDriveReceiver.delayHandler = null;
        GreenDriveReceiver.payloadSender = null;
        HistoryActivity.historyRecords = null;
        // the VIN the head unit's identity frame gave
        AppController.saveGreenDriveString("vinvalues", VIN);
        // link.last and link.received later read back what the app sent to it.
        link = new EcoDriveLink(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launcher to Home, linked to the head-unit stand-in; then the eco-drive service Home asks for runs, as the host runs it. */
    private HomeActivity linkedHome() throws Exception {
        unit = Launch.pairedHeadUnit(app);
        HomeActivity home = Launch.linkedHome(app);
        // Robolectric only records a started service, so the intent Home sent is checked first and
        // then run here by building the service from it and delivering one start command.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GreenDriveService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GreenDriveService.class, service).create().startCommand(0, 1);
        return home;
    }

    private static Trip trip(String id, Calendar day, int score) {
        // Every test trip shares the same speeds, fuel economy and route; only id, day and score
        // differ unless a test changes them.
        Trip trip = new Trip(id, day, 40, 24, score);
        trip.avgSpeed = 36;
        trip.maxSpeed = 80;
        trip.fuelEconomy = "18";
        trip.from = "Pune";
        trip.to = "Wakad";
        return trip;
    }

    /** A trip in the server's store, as an earlier sync of the given vehicle left it. */
    private StandInServer.Rec stored(String vin, Trip trip) throws Exception {
        // The row holds the vin plus the fields the link builds for the trip, all as strings,
        // keyed by trip id so a later trip with the same id replaces it.
        StandInServer.Rec row = StandInServer.rec("vin", vin);
        JSONObject fields = EcoDriveLink.fields(trip);
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, fields.getString(key));
        }
        server.trips.put(trip.id, row);
        // Returned so a test can add fields such as driver_name.
        return row;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void carsTripsShowOnTheEcoDriveScreensAndAreSynced() throws Exception {
        HomeActivity home = linkedHome();
        // T1 ends with score 70 and T2 is running with 82, which is why the home shows 82 as the
        // trip score and 70 as the previous one.
        Trip earlier = trip("T1", Calendar.getInstance(), 70), now = trip("T2", Calendar.getInstance(), 82);
        now.from = "Wakad";
        link.vin(VIN);
        // the car's log of finished trips, then the trip it is on
        link.tripEnded(earlier);
        link.tripStarted(now);
        link.driving(now);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.findViewById(R.id.ecosense_list).performClick();
        // Opening eco-drive from Home goes through a confirmation dialog, whose yes button starts
        // GreenHomeActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_uninstall_yes).performClick();
        GreenHomeActivity eco = (GreenHomeActivity) Launch.start(Launch.nextScreen(shadowOf(home)::getNextStartedActivity));
        assertEquals("T2", text(eco, R.id.txtTripId));
        assertEquals("82", text(eco, R.id.txtTripScore));
        assertEquals("70", text(eco, R.id.txtPreviousScore));
        eco.findViewById(R.id.menu_option).performClick();
        // The summary entry is in the popup menu, so it is reached through popupWindow's content
        // view.
        eco.popupWindow.getContentView().findViewById(R.id.txtOptionSummary).performClick();
        Activity summary = Launch.start(shadowOf(eco).getNextStartedActivity());
        assertEquals("T2", text(summary, R.id.txtTripId));
        assertEquals("82", text(summary, R.id.txtTripScore));
        // The summary is of the running trip, so its source is the changed from value.
        assertEquals("Wakad", text(summary, R.id.txtSourceLocation));
        // the finished trip's batch is sent seven seconds after its history frame
        await(() -> server.trips.containsKey("T1") && server.trips.containsKey("T2"));
        // Both trips reach the server under the saved VIN, with score and source stored as text.
        assertEquals(VIN, server.trips.get("T1").get("vin"));
        assertEquals("70", server.trips.get("T1").get("trip_score"));
        assertEquals("Pune", server.trips.get("T1").get("source_location"));
    }

    @Test
    public void shareRequestFromTheCarEndsInTheAckItRecords() throws Exception {
        // the service's first start switches the eco-drive payloads on
        Robolectric.buildService(GreenDriveService.class).create().startCommand(0, 1);
        Trip trip = trip("T1", Calendar.getInstance(), 82);
        link.tripStarted(trip);
        // The eco-drive home exists before the share request, so the receiver's start intent is
        // delivered to it as a new intent.
        ActivityController<GreenHomeActivity> eco = Robolectric.buildActivity(GreenHomeActivity.class).setup();
        link.shareRequest(trip, "WHATSAPP");
        ShadowLooper.idleMainLooper();
        // the receiver brings the eco-drive home back to share
        eco.newIntent(shadowOf(app).getNextStartedActivity());
        // The share is started for a result and aimed at a package that follows from the requested
        // share target.
        Intent share = shadowOf(eco.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", share.getPackage());
        // The screen sends the ack to the link once it gets RESULT_OK, and idling lets that send
        // run.
        shadowOf(eco.get()).receiveResult(share, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        JSONObject ack = link.last("ACTION_SOCIAL_SHARE_REQUEST_ACK");
        assertEquals("0x09", ack.getString("functionID"));
        assertEquals("1000", ack.getJSONObject("data").getString("payload_identifier"));
    }

    @Test
    public void serviceHandlesTheCarsFramesOnceStarted() throws Exception {
        linkedHome();
        // The first active status sent after Home starts the service is 00.
        assertEquals("00", link.last("ACTION_ACTIVI_STATUS").getJSONObject("data").getString("active_status"));
        unit.send(VehicleJobsTest.frame(0x08, VehicleJobsTest.data(53, 5, 30, 6, '.', 7, 5)));
        // The wait is on the stored prefix, and the length check then confirms that the whole
        // value was written.
        await(() -> AppUtils.getPreference(app, "tiretronics", "").startsWith("00001000"));
        assertEquals(424, AppUtils.getPreference(app, "tiretronics", "").length());
    }

    @Test
    public void aSecondStartKeepsOneActiveStatusAMinute() throws Exception {
        Robolectric.buildService(GreenDriveService.class).create().startCommand(0, 1).startCommand(0, 2);
        // each start polls at once, then one poll a minute: 00, 01, then 11 and 10
        ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
        // Four messages in 150 seconds are two immediate polls plus minute polls at 60 and 120
        // seconds, which adds up only if one minute schedule is left after the second start; two
        // schedules would give six.
        assertEquals(4, link.received.stream().filter(m -> m.startsWith("ACTION_ACTIVI_STATUS ")).count());
    }

    /**
     * Opens the date picker behind the given selector, sets the day and confirms; the idle lets
     * the date listener update the screen.
     */
    private void pick(HistoryActivity history, int selector, Calendar day) {
        history.findViewById(selector).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void historySearchShowsTheServersTripsPageByPage() throws Exception {
        Calendar day = Calendar.getInstance();
        // Twelve trips, one per day going back from today: T0 to T11 with scores 60 to 71.
        for (int i = 0; i < 12; i++) {
            stored(VIN, trip("T" + i, day, 60 + i));
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        // This trip from another vehicle must be left out, so the count below is 12, not 13.
        stored("OTHERVIN000000000", trip("X", Calendar.getInstance(), 99));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -30);
        // A 30-day window covers all twelve days.
        pick(history, R.id.txtFromDateSelector, from);
        pick(history, R.id.txtToDateSelector, Calendar.getInstance());
        history.findViewById(R.id.imgSearch).performClick();
        ListView list = history.findViewById(R.id.historyListView);
        // The first page holds 10 of the 12 trips, newest first, so item 0 is T0.
        await(() -> list.getAdapter() instanceof HistoryAdapter && list.getAdapter().getCount() == 10);
        assertEquals(12, history.totalCount);
        assertEquals("T0", ((ContentValues) list.getAdapter().getItem(0)).getAsString("trip_id"));
        // scrolling to the end of the first page asks for the second
        list.measure(0, 0);
        // A 4000-pixel tall layout shows every row of the first page, which reaches its end and
        // loads the remaining two.
        list.layout(0, 0, 1000, 4000);
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals("T11", ((ContentValues) list.getAdapter().getItem(11)).getAsString("trip_id"));
        // The last item is T11, the oldest, with score 60 + 11 = 71.
        assertEquals(71, (int) ((ContentValues) list.getAdapter().getItem(11)).getAsInteger("trip_score"));
        // a trip's summary opens its eco-drive home on the trip score
        list.performItemClick(list.getChildAt(3), 3, 3);
        Activity summary = Launch.start(shadowOf(history).getNextStartedActivity());
        summary.findViewById(R.id.layoutTripScore).performClick();
        Intent eco = shadowOf(summary).getNextStartedActivity();
        assertEquals(GreenHomeActivity.class.getName(), eco.getComponent().getClassName());
        assertEquals("T3", eco.getStringExtra("trip_id"));
    }

    @Test
    public void rankIsComputedFromTheStoredTripScores() throws Exception {
        // This VIN averages (70 + 80) / 2 = 75; the other vehicles score 90 and 60, so only 90 is
        // higher and the rank is 2.
        stored(VIN, trip("A1", Calendar.getInstance(), 70));
        stored(VIN, trip("A2", Calendar.getInstance(), 80));
        // The best score, 90, belongs to this row, so its driver_name becomes the top scorer's
        // name.
        stored("OTHERVIN000000000", trip("B1", Calendar.getInstance(), 90)).put("driver_name", "Meera");
        stored("THIRDVIN000000000", trip("C1", Calendar.getInstance(), 60));
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        TextView rankText = rank.findViewById(R.id.txtvaluerank);
        await(() -> "2".equals(rankText.getText().toString()));
        assertEquals("75", ((TextView) rank.findViewById(R.id.txtvalavgscre)).getText().toString());
        assertEquals("90", ((TextView) rank.findViewById(R.id.txtvaluebestscore)).getText().toString());
        assertEquals("Meera", ((TextView) rank.findViewById(R.id.topscorername)).getText().toString());
        // The title is the current month and year, written in English.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                ((TextView) rank.findViewById(R.id.txtranktitle)).getText().toString());
    }
}
