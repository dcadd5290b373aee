package com.torvirel.bluesense.s201.utils;

public class BluetoothWorker {
    public interface DataListener {
        void onDataReceived(byte[] data);
    }
}
