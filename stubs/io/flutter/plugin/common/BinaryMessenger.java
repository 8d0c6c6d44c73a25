// Stand-in for Flutter's BinaryMessenger (not served by any registry we reach): it carries method calls
// instead of encoded messages.
package io.flutter.plugin.common;

import java.util.Map;

public interface BinaryMessenger {

    /** Registers the handler for calls on a channel name; null removes it. MethodChannel uses this. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * The Dart side: sends a method call with its arguments on a channel name to the handler registered
     * for it, on the calling thread. With no handler the result (if any) is told notImplemented.
     */
    void send(String channel, String method, Map<String, ?> arguments, MethodChannel.Result result);
}
