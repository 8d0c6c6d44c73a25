/*
 * Checks the Flutter bridge of MainActivity from the Dart side: method calls sent on the
 * "flutterChannel/videoPlayer" channel through the engine's messenger. A "startPlayer" call must
 * open VideoPlayerActivity with the call's url and timeshift as intent extras, and a later
 * "stopPlayer" call must open nothing.
 */
package pl.selbevo.chopincompetition2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPlayerCallOpensThePlayerScreenWithUrlAndTimeshift() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Dart side's part: a method call on the channel, through the engine's messenger.
        BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", "http://127.0.0.1:8000/static.mpd");
        // The timeshift goes in as a string and is expected back as the same string extra.
        arguments.put("timeshift", "30000");

        // The reply callback is null, so the call's result is not checked.
        dart.send("flutterChannel/videoPlayer", "startPlayer", arguments, null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8000/static.mpd", started.getStringExtra("url"));
        assertEquals("30000", started.getStringExtra("timeshift"));

        // getNextStartedActivity has already consumed the startPlayer intent, so a null next means
        // stopPlayer started no activity.
        dart.send("flutterChannel/videoPlayer", "stopPlayer", arguments, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
