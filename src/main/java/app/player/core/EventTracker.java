/*
 * Contract for reporting a named event together with string key-value parameters.
 */
package app.player.core;

import java.util.HashMap;

public interface EventTracker {

    void track(String event, HashMap<String, String> params);

}
