/*
 * Runs one form POST off the main thread. doInBackground builds the body from name/value pairs,
 * sends it, reads the whole reply, optionally unwraps it and parses it. onPostExecute passes the
 * result to the callback. Any exception is logged and becomes a null result.
 */
package com.torvirel.bluesense.s201.greendreiveutils;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts a form (the "mobile" field and its companions) to the eco-drive service and hands the
 * reply, as JSON, to the callback on the main thread; null when the post or the reply failed. A
 * cancelled task reports nothing.
 */
public class PayloadPostTask extends AsyncTask<List, Void, JSONObject> {

    /** The eco-drive service's address, the one setting for it; runs and tests point it at this machine. */
    public static String serviceUrl = "http://127.0.0.1:8080/mobileapi/mobileservice";

    public interface CommCallback {
        void onResponse(JSONObject response);
    }

    public final CommCallback callback;
    public final String url;
    /** Replies to encoded requests come back encoded the same way (PayloadEncoder). */
    public final boolean encodedReply;

    public PayloadPostTask(CommCallback callback, String url, boolean encodedReply) {
        this.callback = callback;
        this.url = url;
        this.encodedReply = encodedReply;
    }

    @Override
    public JSONObject doInBackground(List... forms) {
        try {
            StringBuilder form = new StringBuilder();
            // Only the first list passed to execute is used. Passing none throws inside the try
            // and yields null. Example: the pairs (mobile, 98) and (name, a b) give the body
            // mobile=98&name=a+b.
            for (Object field : forms[0]) {
                // Every element must be a NameValuePair; anything else throws ClassCastException,
                // caught below. A null value makes the encoder throw as well.
                NameValuePair pair = (NameValuePair) field;
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // 15000 ms each for connecting and for every read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes this throw, so error replies also end as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            // Trimmed before decoding and parsing.
            String reply = body.toString("UTF-8").trim();
            if (encodedReply) {
                // Undoes both layers: Base64 back to the URL-encoded bytes, then URL decoding back
                // to the JSON text.
                reply = URLDecoder.decode(new String(new PayloadEncoder().decrypt(reply), "UTF-8"), "UTF-8");
            }
            // A reply that is not a JSON object throws JSONException, caught below.
            return new JSONObject(reply);
        } catch (Exception e) {
            Log.e("PayloadPostTask", String.valueOf(e.getMessage()), e);
            return null;
        }
    }

    @Override
    public void onPostExecute(JSONObject response) {
        // Runs on the main thread, and the callback must handle a null response.
        callback.onResponse(response);
    }
}
