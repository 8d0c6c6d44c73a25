package pl.selbevo.chopincompetition2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import app.cdn.player.VideoPlayer;
import app.drm.CdnPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends PlayerTestSupport {

    private VideoPlayer player;

    private VideoPlayerActivity play(String path, String mpd, String timeshift) throws Exception {
        files.put(path, mpd);
        VideoPlayerActivity activity = open(serve() + path, timeshift);
        player = field(activity, "player");
        return activity;
    }

    private void runUntilPlaying() {
        // The position moves only once the player is ready and playing.
        runUntil(() -> player.getMediaPlayer() != null && player.getMediaPlayer().getCurrentPosition() > 0);
    }

    @Test
    public void staticMpdPlaysTheRepresentationTheEvaluatorPicks() throws Exception {
        VideoPlayerActivity activity = play("/static.mpd", resource("static.mpd"), "");
        runUntilPlaying();
        run(500);

        PlayerMediaController controller = find(activity.getWindow().getDecorView(), PlayerMediaController.class);
        assertNotNull(controller.playerController);
        assertFalse(player.isLiveMode());
        // The adaptive track first, then one format per video Representation.
        assertEquals(4, player.getTracks().size());
        assertTrue(player.getTracks().get(0).adaptive);
        // The evaluator starts on the lowest bitrate: 400 kbps at 480x360.
        assertEquals("400 kbps", ((TextView) activity.findViewById(R.id.bitrate_view)).getText().toString());
        assertEquals(480f / 360f, (float) field(activity.findViewById(R.id.video_frame), "videoAspectRatio"), 0.001f);
    }

    @Test
    public void dynamicMpdPlaysLiveWithTheWindowFromTheAvailableRange() throws Exception {
        play("/live.mpd", liveMpd(), "30000");
        runUntilPlaying();

        assertTrue(player.isLiveMode());
        CdnPlayer cdnPlayer = field(player, "player");
        // With a timeshift the window starts where the available range does: one minute before its end.
        assertEquals(60000000L, cdnPlayer.windowEnd - cdnPlayer.windowStart);
    }

    private String errorShownAndClosed(VideoPlayerActivity activity) {
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(activity.isFinishing());
        return message;
    }

    @Test
    public void errorsEndInTheDialogWithCodeAndDescription() throws Exception {
        String base = serve();
        files.put("/drm.mpd", resource("static.mpd").replace("<Representation id=\"v1\"",
                "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>\n<Representation id=\"v1\""));
        // A manifest answering 404 reaches the dialog as a general error.
        assertEquals("Error: 99  /  Something went wrong during playback.", errorShownAndClosed(open(base + "/missing.mpd", "")));

        // ContentProtection on this host, which has no Widevine.
        ShadowAlertDialog.reset();
        assertEquals("Error: 4  /  This device does not support the stream's DRM.", errorShownAndClosed(open(base + "/drm.mpd", "")));
    }

    @Test
    public void lifecycleReleasesResumesAndFollowsTheNetwork() throws Exception {
        play("/static.mpd", resource("static.mpd"), "");
        runUntilPlaying();
        run(5000);
        Object firstPlayer = field(player, "player");

        screen.pause();
        assertNull(field(player, "player"));
        int kept = field(player, "resumePosition");
        assertTrue(kept >= 4000);

        screen.resume();
        runUntilPlaying();
        assertNotSame(firstPlayer, field(player, "player"));
        assertTrue(player.getMediaPlayer().getCurrentPosition() >= kept);

        // onStop unregisters: a lost connection is not heard.
        screen.pause().stop();
        setConnected(false);
        assertFalse((boolean) field(player, "needsPrepare"));
        // onStart registers again: losing the connection marks the player, regaining it prepares again.
        screen.start().resume();
        runUntilPlaying();
        setConnected(false);
        assertTrue((boolean) field(player, "needsPrepare"));
        setConnected(true);
        assertFalse((boolean) field(player, "needsPrepare"));
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(20);
    }
}
