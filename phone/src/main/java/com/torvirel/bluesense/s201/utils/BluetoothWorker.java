/*
 * Runs one background reader per socket, which cuts the input stream into frames using the length
 * byte of each three-byte header and posts each frame to the main thread for whichever worker was
 * built last. Building a worker makes it current and calls execute. execute and the reader's exit
 * share the class lock over readerSocket and active, so a second worker on the same socket only
 * swaps the listener, while a worker on another socket starts another reader. resume restarts
 * reading once a reader has ended.
 */
package com.torvirel.bluesense.s201.utils;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole frames [type][checksum][length][data...] from the head-unit link and hands each, on
 * the main thread, to the listener of the newest worker. A screen builds a new worker whenever it
 * needs frames and drops the old one; all workers on one link share a single reader thread, so no
 * frame is split between them.
 */
public class BluetoothWorker {
    public static final String TAG = "BluetoothWorker";

    public interface DataListener {
        void onDataReceived(byte[] data);
    }

    /** True while a reader thread is reading the link. */
    public static volatile boolean active;
    private static volatile BluetoothWorker current;
    private static BluetoothSocket readerSocket;

    public final BluetoothSocket socket;
    public final DataListener listener;
    public final Handler handler;

    public BluetoothWorker(BluetoothSocket socket, DataListener listener, Context context) {
        this.socket = socket;
        this.listener = listener;
        this.handler = new Handler(context.getMainLooper());
        // Set before execute, so frames from a reader that is already running go to this listener
        // from now on.
        current = this;
        execute();
    }

    /** Starts a reader on this worker's link unless one is reading it already. */
    public void execute() {
        synchronized (BluetoothWorker.class) {
            // A null socket starts nothing. When the same socket already has a live reader, only
            // current needed updating, and the constructor has done that.
            if (socket == null || (active && readerSocket == socket)) {
                return;
            }
            readerSocket = socket;
            active = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(socket);
            }
        }, TAG).start();
    }

    /** Restarts reading for the newest worker, e.g. when a screen comes back. */
    public static void resume() {
        BluetoothWorker worker = current;
        if (worker != null) {
            worker.execute();
        }
    }

    static void read(BluetoothSocket link) {
        try {
            InputStream in = link.getInputStream();
            byte[] frame;
            while ((frame = readFrame(in)) != null) {
                deliver(frame);
            }
        } catch (IOException e) {
            Log.d(TAG, "link closed: " + e.getMessage());
        } finally {
            synchronized (BluetoothWorker.class) {
                // Only the reader of the socket last registered clears the flags, so an older
                // reader ending late cannot mark a newer one inactive.
                if (readerSocket == link) {
                    readerSocket = null;
                    active = false;
                }
            }
        }
    }

    /** One whole frame, or null at the end of the stream. */
    public static byte[] readFrame(InputStream in) throws IOException {
        byte[] header = new byte[3];
        if (!readFully(in, header, 0, 3)) {
            return null;
        }
        // The length is the unsigned third header byte, so the data is 0 to 255 bytes. For
        // example, header 11 12 01 gives a 4-byte frame.
        int length = header[2] & 0xFF;
        byte[] frame = new byte[3 + length];
        System.arraycopy(header, 0, frame, 0, 3);
        // A stream that ends mid-frame yields null, which ends the read loop the same way a clean
        // end of stream does.
        return readFully(in, frame, 3, length) ? frame : null;
    }

    private static boolean readFully(InputStream in, byte[] buffer, int offset, int count) throws IOException {
        while (count > 0) {
            int n = in.read(buffer, offset, count);
            // read returns -1 at end of stream. A partial read just advances offset and asks for
            // the rest.
            if (n < 0) {
                return false;
            }
            offset += n;
            count -= n;
        }
        return true;
    }

    private static void deliver(final byte[] frame) {
        // The worker is chosen when the frame is delivered, not when reading started. With no
        // current worker or a null listener, the frame is dropped.
        final BluetoothWorker worker = current;
        if (worker == null || worker.listener == null) {
            return;
        }
        worker.handler.post(new Runnable() {
            @Override
            public void run() {
                worker.listener.onDataReceived(frame);
            }
        });
    }
}
