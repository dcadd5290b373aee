// A plain stand-in for the vehicle's eco-drive link, the program at the other end of the app's
// com.torvirel.greendrive.action.* broadcasts: a host run has no car. It sends the broadcasts the app's
// GreenDriveReceiver takes, each with its JSON message in the extra "msg", built from what it is given: the
// VIN, a trip's start (HEADER_PAYLOAD_RECEIVED1), its running figures (DATA_PAYLOAD_RECEIVED), its end
// (HISTORY_PAYLOAD_RECEIVED), a share request for it (SOCIAL_SHARE_REQUEST) and the vehicle's readings
// (VEHICLE_PARAMS_PAYLOAD_RECEIVED). It records the messages the app broadcasts to it: the active status
// (ACTION_ACTIVI_STATUS), share acknowledgements (ACTION_SOCIAL_SHARE_REQUEST_ACK) and reset requests
// (ACTION_RESET_REQUEST).
package ecodrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class EcoDriveLink {
    public static final String ACTION = "com.torvirel.greendrive.action.";
    /** Where a share request asks to post: the position of each network's flag in social_identifier. */
    public static final List<String> NETWORKS = List.of("WHATSAPP", "TWITTER", "FACEBOOK");

    /** A trip as the vehicle measured it. A location of "0.0" is unknown. */
    public static class Trip {
        public final String id;
        public final Calendar start;
        public int minutes, distance, score, avgSpeed, maxSpeed, idleMinutes, brakePresses, clutchPresses;
        /** Events: hard accelerations, hard braking, unwanted idling, clutch overrides, gear/rpm mismatches, over-speeding. */
        public int acceleration, braking, idling, clutchOverride, gearMismatch, overspeeding;
        public String fuelEconomy = "--", from = "0.0", to = "0.0";

        public Trip(String id, Calendar start, int minutes, int distance, int score) {
            this.id = id;
            this.start = start;
            this.minutes = minutes;
            this.distance = distance;
            this.score = score;
        }
    }

    private final Context context;
    /** The app's messages, in order: the action's name after ACTION, a space, and the JSON message. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public EcoDriveLink(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"ACTION_ACTIVI_STATUS", "ACTION_SOCIAL_SHARE_REQUEST_ACK", "ACTION_RESET_REQUEST"}) {
            filter.addAction(ACTION + action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction().substring(ACTION.length()) + " " + intent.getStringExtra("msg"));
            }
        }, filter);
    }

    /** The last message of this action the app sent, or null. */
    public JSONObject last(String action) throws JSONException {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).startsWith(action + " ")) {
                return new JSONObject(received.get(i).substring(action.length() + 1));
            }
        }
        return null;
    }

    public void vin(String vin) throws JSONException {
        send("ACTION_VIN_PAYLOAD_RECEIVED", new JSONObject().put("vin", vin));
    }

    public void tripStarted(Trip trip) throws JSONException {
        send("ACTION_HEADER_PAYLOAD_RECEIVED1", fields(trip));
    }

    public void driving(Trip trip) throws JSONException {
        send("ACTION_DATA_PAYLOAD_RECEIVED", fields(trip));
    }

    public void tripEnded(Trip trip) throws JSONException {
        send("ACTION_HISTORY_PAYLOAD_RECEIVED", fields(trip));
    }

    /** Asks the app to post the trip on one of NETWORKS; the flags are 8 digits, one set. */
    public void shareRequest(Trip trip, String network) throws JSONException {
        char[] flags = "00000000".toCharArray();
        flags[5 + NETWORKS.indexOf(network)] = '1';
        send("ACTION_SOCIAL_SHARE_REQUEST", fields(trip).put("social_identifier", new String(flags)));
    }

    public void vehicle(double pedal, double speed, int gear, int engineTemp, double injection, double kmpl, int odometer,
            int distance) throws JSONException {
        send("ACTION_VEHICLE_PARAMS_PAYLOAD_RECEIVED", new JSONObject().put("acc_pedal", pedal).put("vehicle_speed", speed)
                .put("current_gear_mt", gear).put("eng_temp", engineTemp).put("inj_qty", injection).put("avg_kmpl", kmpl)
                .put("odomtr_reading", odometer).put("odo_distance_abs", distance));
    }

    /** A trip's fields under the names the trip messages carry them; dates ddMMMyyyy, times HH:mm. */
    public static JSONObject fields(Trip trip) throws JSONException {
        Calendar end = (Calendar) trip.start.clone();
        end.add(Calendar.MINUTE, trip.minutes);
        SimpleDateFormat date = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH), time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        JSONObject json = new JSONObject().put("trip_id", trip.id).put("trip_score", trip.score)
                .put("start_date", date.format(trip.start.getTime()).toUpperCase(Locale.ENGLISH))
                .put("start_time", time.format(trip.start.getTime()))
                .put("end_date", date.format(end.getTime()).toUpperCase(Locale.ENGLISH)).put("end_time", time.format(end.getTime()))
                .put("trip_duration", trip.minutes).put("distance_covered", trip.distance).put("fuel_economy", trip.fuelEconomy)
                .put("avg_speed", trip.avgSpeed).put("max_speed", trip.maxSpeed).put("idling_duration", trip.idleMinutes)
                .put("source_location", trip.from).put("destination_location", trip.to).put("current_location", trip.to)
                .put("source_coordinates", "0.0").put("destination_coordinates", "0.0").put("currentlocationcoordinates", "0.0")
                .put("brakepress", perKm(trip.brakePresses, trip.distance)).put("clutchpress", perKm(trip.clutchPresses, trip.distance))
                .put("startstopduration", 0).put("location_tracking_info", 0);
        String[] counts = {"aggressive_acceleration", "aggressive_braking", "unwanted_idling", "clutch_override", "gear_rpm_mismatch",
                "overspeeding"};
        String[] violations = {"acceleration_violation", "braking_violation", "idling_violation", "clutch_override_violation",
                "gear_selection_violation", "speed_violation"};
        int[] events = {trip.acceleration, trip.braking, trip.idling, trip.clutchOverride, trip.gearMismatch, trip.overspeeding};
        for (int i = 0; i < events.length; i++) {
            json.put(counts[i], events[i]).put(violations[i], events[i]);
        }
        return json;
    }

    private static String perKm(int count, int distance) {
        return String.format(Locale.ENGLISH, "%.2f", distance == 0 ? 0 : count / (double) distance);
    }

    private void send(String action, JSONObject message) {
        context.sendBroadcast(new Intent(ACTION + action).putExtra("msg", message.toString()));
    }
}
