package com.torvirel.bluesense.s201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.greendrive.app.core.adapter.HistoryAdapter;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.HistoryActivity;
import com.torvirel.bluesense.s201.greendriveactivities.RankActivity;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadPostTask;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendrivereceiver.GreenDriveReceiver;
import com.torvirel.bluesense.s201.greendriveservice.GreenDriveService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The eco-drive score service's jobs against the stand-in server (stubs/server): a finished trip the head
 * unit reports is stored and synced, and the history and rank screens show what the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class EcoDriveJobsTest {
    private static final String VIN = "MA1S201TEST000001";
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        PayloadPostTask.serviceUrl = server.ecoUrl();
        // each test is a new process: the trip store and the receiver's statics start afresh
        DatabaseHelper.getInstance().clearAll();
        GreenDriveReceiver.delayHandler = null;
        GreenDriveReceiver.payloadSender = null;
        HistoryActivity.historyRecords = null;
        // the VIN the head unit's identity frame gave
        AppController.saveGreenDriveString("vinvalues", VIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }

    /** A finished trip as the head unit reports it (its history frame's fields). */
    private static JSONObject trip(String id, Calendar day, int score) throws Exception {
        JSONObject trip = new JSONObject();
        for (String key : new String[]{"source_coordinates", "destination_coordinates", "clutchpress", "brakepress",
                "startstopduration", "location_tracking_info", "aggressive_acceleration", "aggressive_braking",
                "unwanted_idling", "clutch_override", "gear_rpm_mismatch", "overspeeding", "idling_duration"}) {
            trip.put(key, "0");
        }
        String date = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH).format(day.getTime()).toUpperCase();
        return trip.put("trip_id", id).put("trip_score", "" + score).put("start_date", date).put("end_date", date)
                .put("start_time", "09:00").put("end_time", "09:40").put("distance_covered", "24").put("trip_duration", "40")
                .put("fuel_economy", "18").put("avg_speed", "36").put("max_speed", "80").put("source_location", "Pune")
                .put("destination_location", "Wakad");
    }

    /** A trip in the server's store, as an earlier sync of the given vehicle left it. */
    private void stored(String vin, JSONObject trip) throws Exception {
        StandInServer.Rec row = StandInServer.rec("vin", vin);
        for (java.util.Iterator<String> keys = trip.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, trip.getString(key));
        }
        server.trips.put(trip.getString("trip_id"), row);
    }

    @Test
    public void finishedTripIsStoredAndSyncedToTheServer() throws Exception {
        // the service's first start switches sync and server updates on
        Robolectric.buildService(GreenDriveService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.torvirel.greendrive.action.ACTION_HISTORY_PAYLOAD_RECEIVED")
                .putExtra("msg", trip("T1", Calendar.getInstance(), 82).toString()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, DatabaseHelper.getInstance().getTripCount());
        assertEquals(1, DatabaseHelper.getInstance().getHistoryCount());
        // the batch is sent seven seconds after the trip's first history frame
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        await(() -> "yes".equals(DatabaseHelper.getInstance().getTrips()[0].getAsString("server_sync")));
        Map<String, String> synced = server.trips.get("T1");
        assertEquals(VIN, synced.get("vin"));
        assertEquals("82", synced.get("trip_score"));
        assertEquals("Pune", synced.get("source_location"));
    }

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
        for (int i = 0; i < 12; i++) {
            stored(VIN, trip("T" + i, day, 60 + i));
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        stored("OTHERVIN000000000", trip("X", Calendar.getInstance(), 99));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -30);
        pick(history, R.id.txtFromDateSelector, from);
        pick(history, R.id.txtToDateSelector, Calendar.getInstance());
        history.findViewById(R.id.imgSearch).performClick();
        ListView list = history.findViewById(R.id.historyListView);
        await(() -> list.getAdapter() instanceof HistoryAdapter && list.getAdapter().getCount() == 10);
        assertEquals(12, history.totalCount);
        assertEquals("T0", ((ContentValues) list.getAdapter().getItem(0)).getAsString("trip_id"));
        // scrolling to the end of the first page asks for the second
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals("T11", ((ContentValues) list.getAdapter().getItem(11)).getAsString("trip_id"));
        assertEquals(71, (int) ((ContentValues) list.getAdapter().getItem(11)).getAsInteger("trip_score"));
    }

    @Test
    public void rankIsComputedFromTheStoredTripScores() throws Exception {
        stored(VIN, trip("A1", Calendar.getInstance(), 70));
        stored(VIN, trip("A2", Calendar.getInstance(), 80));
        stored("OTHERVIN000000000", trip("B1", Calendar.getInstance(), 90).put("driver_name", "Meera"));
        stored("THIRDVIN000000000", trip("C1", Calendar.getInstance(), 60));
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        TextView rankText = rank.findViewById(R.id.txtvaluerank);
        await(() -> "2".equals(rankText.getText().toString()));
        assertEquals("75", ((TextView) rank.findViewById(R.id.txtvalavgscre)).getText().toString());
        assertEquals("90", ((TextView) rank.findViewById(R.id.txtvaluebestscore)).getText().toString());
        assertEquals("Meera", ((TextView) rank.findViewById(R.id.topscorername)).getText().toString());
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()),
                ((TextView) rank.findViewById(R.id.txtranktitle)).getText().toString());
    }
}
