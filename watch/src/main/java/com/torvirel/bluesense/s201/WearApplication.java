/*
 * Starts the watch app's Wearable connection: onCreate publishes this instance and a new
 * Wearable-API GoogleApiClient in static fields, then starts connecting. When the connection
 * succeeds, onConnected asks for the connected nodes and keeps one in mNode. Activities reach this
 * class through the static getters, use sendMessage to hand a path, payload and listener to
 * SendMessageToPhone, and call isWearPairedWithMobile to check the link. The getters return null
 * until onCreate has run.
 */
package com.torvirel.bluesense.s201;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.torvirel.bluesense.s201.utils.IDataLayerInterface;
import com.torvirel.bluesense.s201.utils.SendMessageToPhone;

public class WearApplication extends Application implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Shared by every caller through the static getter; ActivityTirePressure calls connect on it
     * again each time it starts.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Holds the node from the most recent node query; stays null until that asynchronous callback
     * arrives.
     */
    private Node mNode;
    private static WearApplication wearApplication;

    public static WearApplication getWearApplication() {
        return wearApplication;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    private static void setWearApplication(WearApplication wearApplication) {
        WearApplication.wearApplication = wearApplication;
    }

    public static void setGoogleApiClient(GoogleApiClient googleApiClient) {
        WearApplication.mGoogleApiClient = googleApiClient;
    }

    public interface ConnectionCallback {
        void onConnectionFailure();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shared preference initialization
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.title_app_name), MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.apply();
        // The instance is published before the client is built, so getWearApplication already
        // works once onCreate returns.
        setWearApplication(WearApplication.this);
        // Initialise Google API client
        setGoogleApiClient(new GoogleApiClient.Builder(this).addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build());
        // connect returns at once; the result arrives later through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    // Resolve the connected node
    private void resolveNode() {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                // Each node overwrites mNode, so with several nodes the last one in the result is
                // kept, and with none mNode keeps its earlier value.
                for (Node node : result.getNodes()) {
                    mNode = node;
                    node.isNearby();
                }
            }
        });
    }

    public void sendMessage(String path, byte[] data, IDataLayerInterface listener) {
        // Sends the message to the phone off the main thread
        new SendMessageToPhone(path, data, listener).execute();
    }

    /**
     * True only while the client exists and is connected; it does not look at mNode.
     */
    public boolean isWearPairedWithMobile() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Triggered when the connection is established
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every connection, including reconnects, so mNode is refreshed each time.
        resolveNode();
    }

    @Override
    public void onConnectionSuspended(int i) {
    // No Implementation
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // No Implementation
    }
}
