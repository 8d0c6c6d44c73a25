/*
 * Holds a class-wide enabled flag, which starts false and is read through getEnabled, and the
 * stream format names.
 */
package app.player.stream;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamConfig {

    static {
        new AtomicInteger();
    }


    private static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public enum StreamFormat {DASH, SS, HLS}
}
