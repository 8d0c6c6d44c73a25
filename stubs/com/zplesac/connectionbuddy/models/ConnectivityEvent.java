// Stand-in for ConnectionBuddy's ConnectivityEvent (not served by any registry we reach): one change of
// the network connection; listeners ask ConnectionBuddy.hasNetworkConnection() for the new state.
package com.zplesac.connectionbuddy.models;

public class ConnectivityEvent {
}
