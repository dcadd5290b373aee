package common.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the network connection for the screens that added themselves: each is told the state
 * once after it is added, and again on every change. Screens are held weakly, and a closed one
 * drops out at the next change.
 */
public class ConnectivityMonitor extends BroadcastReceiver {
    private static ConnectivityMonitor instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WeakReference<LoadingListener>> listeners = new ArrayList<>();

    private ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor(context.getApplicationContext());
            instance.context.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static ConnectivityMonitor getInstance() {
        return instance;
    }

    public void addListener(final LoadingListener listener) {
        listeners.add(new WeakReference<>(listener));
        final boolean connected = isConnected();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNetworkStateChanged(connected);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registering repeats the state addListener reported.
        if (isInitialStickyBroadcast()) {
            return;
        }
        boolean connected = isConnected();
        for (WeakReference<LoadingListener> reference : new ArrayList<>(listeners)) {
            LoadingListener listener = reference.get();
            if (listener == null || (listener instanceof Activity && ((Activity) listener).isDestroyed())) {
                listeners.remove(reference);
            } else {
                listener.onNetworkStateChanged(connected);
            }
        }
    }

    private boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
