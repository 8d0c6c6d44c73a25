// Stand-in for ConnectionBuddy's listener interface (not served by any registry we reach).
package com.zplesac.connectionbuddy.interfaces;

import com.zplesac.connectionbuddy.models.ConnectivityEvent;

public interface ConnectivityChangeListener {

    void onConnectionChange(ConnectivityEvent event);
}
