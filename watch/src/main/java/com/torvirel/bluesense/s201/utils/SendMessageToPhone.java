package com.torvirel.bluesense.s201.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.torvirel.bluesense.s201.WearApplication;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * SendMessageToPhone is a class that sends data in background to infotainment system via data layer API.
 */

public class SendMessageToPhone extends AsyncTask<Void, Void, Boolean> {

    public String controlPath;//app_commands path
    public byte[] controlPayload;//data that need to be send to infotainment system
    private IDataLayerInterface iDataLayerInterface;//interface object.


    /**
     * Parameterized Constructor
     *
     * @param controlPath      is path on which infotainment system is listening
     * @param controlPayload   is a data that need to be send to infotainment system
     * @param iDataLayerInterface interface object to be communicate back on acknowledgement receiving
     */
    public SendMessageToPhone(String controlPath, byte[] controlPayload, IDataLayerInterface iDataLayerInterface) {
        this.controlPath = controlPath;
        this.controlPayload = controlPayload;
        this.iDataLayerInterface = iDataLayerInterface;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        // getConnectedNodes is awaited below, and Tasks.await throws on the main thread, so this
        // must only run in the background.
        Task<List<Node>> nodeListTask = Wearable.getNodeClient(WearApplication.getWearApplication()).getConnectedNodes();
        try {
            // With no connected nodes the loop does nothing and neither callback runs.
            List<Node> nodes = Tasks.await(nodeListTask);
            // Send to each connected node; skip any that is not nearby
            for (Node node : nodes) {
                if (node.isNearby()) {
                    // Each send is awaited before the next node is tried, so nodes are sent to one
                    // at a time.
                    sendMessageToNodes(node);
                } else {
                    // No callback is made here; nodes after this one are still tried.
                    continue;
                }
            }
        } catch (ExecutionException exception) {
            Log.e("Wear", "Task failed: " + exception);
            iDataLayerInterface.messageSendFailure();
        } catch (InterruptedException exception) {
            Log.e("Wear", "Interrupt occurred: " + exception);
            iDataLayerInterface.messageSendFailure();
        }

        return false;
    }

    /**
     * Send the message to the given node
     **/
    private void sendMessageToNodes(Node node) {
        Task<Integer> sendMessageTask = Wearable.getMessageClient(WearApplication.getWearApplication())
                .sendMessage(node.getId(), controlPath, controlPayload);

        // Runs on the main thread when this node's send succeeds, apart from the await below.
        sendMessageTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                iDataLayerInterface.messageSendSuccess(controlPayload);
            }
        });

        try {
            // Blocks this worker thread until the send completes; the result is the request id
            // from the message client.
            Integer result = Tasks.await(sendMessageTask);
            Log.e("Wear", "Message sent: " + result);
        } catch (ExecutionException exception) {
            Log.e("Wear", "Task failed: " + exception);
            // A failure on one node is reported, and the loop still goes on to the next node.
            iDataLayerInterface.messageSendFailure();
        } catch (InterruptedException exception) {
            Log.e("Wear", "Interrupt occurred: " + exception);
            iDataLayerInterface.messageSendFailure();
        }
    }
}
