// Stand-in for ConnectionBuddy (not served by any registry we reach): answers whether the device has a
// network connection from ConnectivityManager, and tells each registered object's listener of every
// connectivity broadcast through a receiver registered for that object.
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports whether the active network is connected, and gives each registered object one
 * connectivity receiver that calls its listener on every broadcast; the event passed here carries
 * no state, unlike the library's, which reports the new connection state.
 */
public class ConnectionBuddy {

    private static ConnectionBuddy instance;

    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();
    private ConnectionBuddyConfiguration configuration;

    public static synchronized ConnectionBuddy getInstance() {
        if (instance == null) {
            instance = new ConnectionBuddy();
        }
        return instance;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
    }

    @SuppressWarnings("deprecation")
    public boolean hasNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) configuration.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // An object already registered keeps its first listener.
    @SuppressWarnings("deprecation")
    public void registerForConnectivityEvents(Object object, final ConnectivityChangeListener listener) {
        if (receivers.containsKey(object)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onConnectionChange(new ConnectivityEvent());
            }
        };
        receivers.put(object, receiver);
        configuration.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterFromConnectivityEvents(Object object) {
        BroadcastReceiver receiver = receivers.remove(object);
        if (receiver != null) {
            configuration.getContext().unregisterReceiver(receiver);
        }
    }
}
