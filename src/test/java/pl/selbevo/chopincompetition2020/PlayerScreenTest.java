package pl.selbevo.chopincompetition2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.cdn.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends PlayerTestSupport {

    @Test
    public void staticMpdPlaysTheRepresentationTheEvaluatorPicks() throws Exception {
        files.put("/static.mpd", resource("static.mpd"));
        VideoPlayerActivity activity = open(serve() + "/static.mpd", "");
        VideoPlayer player = field(activity, "player");

        runUntil(() -> player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying());
        run(500);

        PlayerMediaController controller = find(activity.getWindow().getDecorView(), PlayerMediaController.class);
        assertNotNull(controller.playerController);
        assertEquals("400 kbps", ((TextView) activity.findViewById(R.id.bitrate_view)).getText().toString());
        assertEquals(480f / 360f, (float) field(activity.findViewById(R.id.video_frame), "videoAspectRatio"), 0.001f);
        assertEquals(4, player.getTracks().size());
        assertTrue(player.getTracks().get(0).adaptive);
    }
}
