/*
 * Receives true when an active network is connected, false otherwise.
 */
package common.network;

/**
 * Told by ConnectivityMonitor whether the device is online.
 */
public interface LoadingListener {
    void onNetworkStateChanged(boolean isInternetAvailable);
}
