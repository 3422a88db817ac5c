package com.dranotia.skitracker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when the device loses its network connection and when it gets it back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public interface Listener {
        void onNetworkDisconnected();

        void onConnectivityRestored();
    }

    private Listener listener;
    private Boolean connected;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean now = info != null && info.isConnected();
        // The sticky broadcast at registration only records the state.
        if (listener != null && connected != null && now != connected) {
            if (now) {
                listener.onConnectivityRestored();
            } else {
                listener.onNetworkDisconnected();
            }
        }
        connected = now;
    }
}
