/*
 * Call order matters: createTripPayloads fills the parallel tripPayloads and tripIds lists,
 * retryPayloads posts them as one trip_payload form, and PayloadPostTask reports back through
 * onResponse. The answer's payload_type tells onResponse which kind succeeded, so sentRowIds must
 * be set before a vehicle_params answer arrives.
 */
package com.greendrive.app.core.server;

import android.content.ContentValues;
import android.util.Log;

import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadEncoder;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadPostTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the stored trips and vehicle readings to the eco-drive service. Trips not yet synced are
 * encoded one by one into the pending payloads and posted; a post that fails is tried again on
 * the next retry, up to MAX_ATTEMPTS times until the payloads are rebuilt. The service's answer
 * marks the trips synced, or deletes the vehicle readings it took.
 */
public class PayloadSender implements PayloadPostTask.CommCallback {
    public static final int MAX_ATTEMPTS = 3;

    public DatabaseHelper dbHelper = DatabaseHelper.getInstance();
    public PayloadEncoder encryptor = new PayloadEncoder();
    public String vin;
    public String modelType = HomeActivity.vehicleConfiguration;
    /** The vehicle_params rows of the last vehicle-params post, in payload order. */
    public int[] sentRowIds;
    /**
     * Counts failed answers for the current batch; shared by both payload kinds.
     */
    public int attemptCount;
    /**
     * tripPayloads and tripIds grow together, one entry per unsynced trip, and index i of each
     * refers to the same trip.
     */
    public JSONArray tripPayloads = new JSONArray();
    public List<String> tripIds = new ArrayList<>();

    /**
     * Starts a fresh batch; zeroing the count lets retries go out again.
     */
    public void resetPayloads() {
        tripPayloads = new JSONArray();
        tripIds.clear();
        attemptCount = 0;
    }

    /**
     * Appends to the current batch rather than replacing it, so resetPayloads comes first when
     * starting over.
     */
    public void createTripPayloads() {
        try {
            for (ContentValues trip : dbHelper.getTrips()) {
                // Only rows whose server_sync is exactly "no" are sent; "yes", null or any other
                // value are skipped.
                if (!"no".equals(trip.getAsString("server_sync"))) {
                    continue;
                }
                JSONObject row = new JSONObject();
                for (String key : trip.keySet()) {
                    // Every column of the trip row is copied as is before vin and model_type are
                    // added.
                    row.put(key, trip.get(key));
                }
                row.put("vin", vin);
                row.put("model_type", modelType);
                // Each trip's JSON text is encrypted and then passed through
                // PayloadEncoder.encode, becoming one array element.
                tripPayloads.put(PayloadEncoder.encode(encryptor.encrypt(row.toString())));
                tripIds.add(trip.getAsString("trip_id"));
            }
        } catch (Exception e) {
            Log.e("PayloadSender", String.valueOf(e.getMessage()), e);
        }
    }

    public void retryPayloads() {
        // With MAX_ATTEMPTS at 3, posts go out while the count is 0, 1 or 2; after three failed
        // answers, calls return without posting.
        if (tripIds.isEmpty() || attemptCount >= MAX_ATTEMPTS) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("payload_type", "trip_payload");
            payload.put("payloads", tripPayloads);
            List<BasicNameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("mobile", payload.toString()));
            form.add(new BasicNameValuePair("mobile_type", "android"));
            // attemptCount is raised in onResponse on a failed answer, not when a post is made.
            new PayloadPostTask(this, PayloadPostTask.serviceUrl, false).execute(form);
        } catch (Exception e) {
            Log.e("PayloadSender", String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // A null answer or any message other than "success" counts as a failed attempt, whichever
        // payload was sent.
        if (response == null || !"success".equals(response.optString("message"))) {
            attemptCount++;
            return;
        }
        if ("vehicle_params_payload".equals(response.optString("payload_type"))) {
            // Rows are deleted one at a time by _id; if sentRowIds is null, this loop throws
            // NullPointerException.
            for (int rowId : sentRowIds) {
                dbHelper.getWritableDatabase().delete("vehicle_params", "_id=?", new String[]{String.valueOf(rowId)});
            }
        } else {
            // Any payload type other than vehicle_params_payload is taken as the trip answer, and
            // every queued trip is marked "yes".
            for (String tripId : tripIds) {
                ContentValues values = new ContentValues();
                values.put("trip_id", tripId);
                values.put("server_sync", "yes");
                dbHelper.updateTrip(values);
            }
            // Clearing after marking means the next createTripPayloads picks up only trips still
            // flagged "no".
            resetPayloads();
        }
    }
}
