/*
 * Turns a PlayerError into a map of code, description and details and sends it to the event
 * tracker as one player_error event.
 */
package app.cdn.player.report;

import java.util.HashMap;

import app.cdn.player.error.PlayerError;
import app.player.core.EventTracker;

/**
 * Sends player errors to the app's event tracker.
 */
public class ErrorReporter {

    private final EventTracker tracker;

    public ErrorReporter(EventTracker tracker) {
        this.tracker = tracker;
    }

    public void report(PlayerError error) {
        // A new map per report; details carry the full stack trace of the cause.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(error.getCode()));
        params.put("description", error.getDescription());
        params.put("details", error.getDetails());
        tracker.track("player_error", params);
    }
}
