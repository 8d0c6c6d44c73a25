package app.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.player.core.PlayOptions;
import app.player.model.VideoFile;

import com.google.android.exoplayer.SeekMap;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The available range arrives as the DASH chunk source delivers it. The video file's type 7 has no
 * renderer builder, so nothing is loaded and the position only moves by seeking.
 */
@RunWith(RobolectricTestRunner.class)
public class CdnPlayerTest {

    private static CdnPlayer player(Long timeshiftStart) {
        CdnPlayer player = new CdnPlayer(RuntimeEnvironment.getApplication(), 1000, 5000);
        PlayOptions.Builder options = PlayOptions.builder();
        options.setVideoFile(new VideoFile(Uri.parse("http://127.0.0.1/none"), 7));
        options.setTimeshiftStart(timeshiftStart);
        player.setPlayOptions(options.build());
        return player;
    }

    private static AdaptationSet set(int type, String language) {
        return new AdaptationSet(0, type, language, Collections.emptyList(), Collections.emptyList());
    }

    @Test
    public void progressLiveFlagAndLivePositionFollowTheWindow() {
        CdnPlayer player = player(0L);
        player.seekTo(50000);
        player.onAvailableRangeChanged(0, new SeekMap.FixedSeekMap(10000000, 70000000));
        // Positions are ms, the window is us; the distance from the end is recorded once.
        assertEquals(60000, player.getWindowDuration());
        assertEquals(20000, (long) player.timeshiftOffset);
        assertEquals(2f / 3, player.getLivePosition(), 0.0001f);
        assertFalse(player.isLive());

        player.seek(0.25f);
        assertEquals(25000, player.getCurrentPosition());
        assertEquals(0.25f, player.getLivePosition(), 0.0001f);
        player.seek(0.9f);
        assertEquals(64000, player.getCurrentPosition());
        assertTrue(player.isLive());
        // From 0.99 on: live, 5 s before the end for a player without a DASH builder.
        player.seek(0.99f);
        assertEquals(65000, player.getCurrentPosition());

        player.onAvailableRangeChanged(0, new SeekMap.FixedSeekMap(20000000, 80000000));
        assertEquals(20000, (long) player.timeshiftOffset);
        player.seek(0.5f);
        assertEquals(50000, player.getCurrentPosition());

        // Without a timeshift start the window is the end minus the (zero) timeshift duration, and
        // no offset is recorded at position 0.
        CdnPlayer noTimeshift = player(null);
        noTimeshift.onAvailableRangeChanged(0, new SeekMap.FixedSeekMap(10000000, 70000000));
        assertEquals(0, noTimeshift.getWindowDuration());
        assertNull(noTimeshift.timeshiftOffset);
    }

    @Test
    public void dynamicManifestStartsFiveSecondsBeforeTheEndOnceUntilSeekingToLive() {
        CdnPlayer player = player(0L);
        player.onSingleManifest(new MediaPresentationDescription(0, -1, 2000, true, 2000, 60000, -1, null, null,
                Collections.singletonList(new Period("0", 0, Arrays.asList(set(0, null), set(1, "pl"), set(1, null), set(2, "en"))))));
        assertTrue(player.isLiveMode());
        assertEquals(Arrays.asList("pl", ""), player.getTrackNames());

        player.onAvailableRangeChanged(0, new SeekMap.FixedSeekMap(0, 120000000));
        assertEquals(115000, player.getCurrentPosition());
        player.seekTo(30000);
        player.onAvailableRangeChanged(0, new SeekMap.FixedSeekMap(0, 122000000));
        assertEquals(30000, player.getCurrentPosition());
        player.seekToLive();
        player.seekTo(30000);
        player.onAvailableRangeChanged(0, new SeekMap.FixedSeekMap(0, 124000000));
        assertEquals(119000, player.getCurrentPosition());
    }
}
