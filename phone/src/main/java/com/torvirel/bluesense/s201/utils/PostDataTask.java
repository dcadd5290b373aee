/*
 * An AsyncTask whose background step finds the connected Wearable nodes and sends the same path
 * and payload to each in turn, blocking on every Task.
 */
package com.torvirel.bluesense.s201.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Sends one message (path and payload) to every watch connected through the Wearable data layer,
 * off the main thread. A failure is logged and the message dropped.
 */
public class PostDataTask extends AsyncTask<Void, Void, Void> {
    public final String path;
    public final byte[] data;

    public PostDataTask(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    @Override
    public Void doInBackground(Void... params) {
        Context context = AppController.getAppContext();
        try {
            // Tasks.await blocks, which is acceptable here because doInBackground runs off the
            // main thread. With no connected watch, the loop sends nothing.
            for (Node node : Tasks.await(Wearable.getNodeClient(context).getConnectedNodes())) {
                Tasks.await(Wearable.getMessageClient(context).sendMessage(node.getId(), path, data));
            }
        } catch (Exception e) {
            Log.e("PostDataTask", "Sending " + path + " failed: " + e.getMessage());
        }
        return null;
    }
}
