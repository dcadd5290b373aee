/*
 * Keeps one process-wide RFCOMM link to a bonded device. getInstance hands out the single object,
 * and connect marks it connecting and starts a background thread whose open() walks the bonded
 * devices and publishes the first socket that connects. The socket and the state are written under
 * the object's lock, so getState sees them change together. write and disconnect work on the
 * published static socket. A failed write tears the link down and returns the state to none, so
 * connect can be called again.
 */
package com.torvirel.bluesense.s201.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * The RFCOMM link to the paired head unit. connect() tries the bonded devices in turn on the
 * serial-port service and keeps the first that answers; the open link is the static socket that
 * the readers (BluetoothWorker) are built on. State 3 means connected.
 */
public class BluetoothConnection {
    public static final String TAG = "BluetoothConnection";
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0, STATE_CONNECTING = 2, STATE_CONNECTED = 3;

    public static BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    /** The open link, null while there is none. */
    public static BluetoothSocket socket;
    /** The screens' note of the last connection outcome (-1 dropped, 0 requested, 2 closed by the vehicle). */
    public static int connectionState;

    private static BluetoothConnection instance;
    private int state = STATE_NONE;

    public static synchronized BluetoothConnection getInstance() {
        if (instance == null) {
            instance = new BluetoothConnection();
        }
        return instance;
    }

    public synchronized int getState() {
        return state;
    }

    /** Opens the link in the background; a call while connecting or connected does nothing. */
    public synchronized void connect(Context context) {
        // Only one connect attempt runs at a time. Without a default adapter nothing starts and
        // the state stays none.
        if (state != STATE_NONE || btAdapter == null) {
            return;
        }
        // Set under the lock before the thread starts, so a second call made in the meantime
        // already returns at the guard.
        state = STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                open();
            }
        }, "BluetoothConnect").start();
    }

    void open() {
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            BluetoothSocket candidate = null;
            try {
                candidate = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                // connect() blocks until the link opens or fails, which is why open runs off the
                // calling thread.
                candidate.connect();
                // Socket and state change together under the same lock that getState and
                // disconnect take.
                synchronized (this) {
                    socket = candidate;
                    state = STATE_CONNECTED;
                }
                return;
            } catch (IOException e) {
                Log.d(TAG, "no link to " + device.getAddress() + ": " + e.getMessage());
                // A socket that failed is closed before the next device is tried. candidate is
                // still null if creating the socket threw, and close skips null.
                close(candidate);
            }
        }
        // No bonded device answered, or none are bonded: back to none so a later connect can try
        // again.
        synchronized (this) {
            state = STATE_NONE;
        }
    }

    public void write(byte[] frame) {
        // Read once into a local, so a concurrent disconnect that nulls the field cannot change
        // the link between the check and the write.
        BluetoothSocket link = socket;
        if (link == null) {
            return;
        }
        try {
            link.getOutputStream().write(frame);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            // A failed write is treated as a lost link.
            disconnect();
        }
    }

    public synchronized void disconnect() {
        close(socket);
        socket = null;
        state = STATE_NONE;
    }

    private static void close(BluetoothSocket link) {
        if (link != null) {
            try {
                link.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
        }
    }
}
