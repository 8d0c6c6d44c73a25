package pl.selbevo.chopincompetition2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cdn.player.VideoPlayer;
import app.drm.CdnPlayer;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control bar as VideoPlayerActivity makes it, driven by touches, clicks and keys. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest extends PlayerTestSupport {

    private String base;
    private VideoPlayerActivity activity;
    private VideoPlayer player;
    private CdnPlayer cdn;
    private PlayerMediaController controller;

    /** Plays mpd until READY, then touches the screen, which shows the bar. */
    private void play(String mpd, String timeshift) throws Exception {
        String path = "/" + files.size() + ".mpd";
        files.put(path, mpd);
        base = server == null ? serve() : base;
        activity = open(base + path, timeshift);
        player = field(activity, "player");
        controller = find(activity.getWindow().getDecorView(), PlayerMediaController.class);
        runUntil(() -> player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying());
        cdn = field(player, "player");
        runUntil(() -> cdn.getPlaybackState() == 4);
        touch();
    }

    /** A tap: its press and its release both reach the activity. */
    private void touch() {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private <T extends View> T view(int id) {
        return controller.findViewById(id);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    private int colour(View row) {
        return ((TextView) row.findViewById(R.id.text)).getCurrentTextColor();
    }

    private int position() {
        return player.getMediaPlayer().getCurrentPosition();
    }

    /** A user's drag: the bar's listener hears the start, a change from the user and the stop. */
    private void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** PlayerMediaController's own icons replace the base class's smp_ic_play_24 / smp_ic_pause_24. */
    private void assertPlaying(boolean playing) {
        assertEquals(playing, player.getMediaPlayer().isPlaying());
        assertEquals(playing ? R.drawable.playtv_btn_pause : R.drawable.playtv_btn_play, icon(R.id.pause));
    }

    private void press(int keyCode, int action, boolean playingAfter) {
        assertTrue(controller.dispatchKeyEvent(new KeyEvent(action, keyCode)));
        assertPlaying(playingAfter);
    }

    @Test
    public void playPauseFollowsTheButtonAndTheMediaKeys() throws Exception {
        play(resource("static.mpd"), "");
        assertTrue(controller.isShowing());
        assertPlaying(true);
        view(R.id.pause).performClick();
        assertPlaying(false);
        view(R.id.pause).performClick();
        assertPlaying(true);

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN, false);
        // Key-up is consumed but acts only once per press.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP, false);
        press(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN, true);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN, false);
    }

    @Test
    public void vodBarSeeksSkipsReplaysTogglesHidesAndGoesBack() throws Exception {
        play(resource("static.mpd"), "");
        SeekBar bar = view(R.id.mediacontroller_progress2);
        // Per-mille of the 60 s duration.
        drag(bar, 250);
        assertEquals(15000, position());
        assertEquals(250, bar.getProgress());
        assertEquals("00:15", ((TextView) view(R.id.time_current)).getText().toString());
        assertEquals("01:00", ((TextView) view(R.id.time)).getText().toString());
        view(R.id.backward).performClick();
        assertEquals(5000, position());
        view(R.id.forward).performClick();
        assertEquals(15000, position());

        // Touches toggle the bar; shown, it hides itself after 3 s.
        touch();
        assertFalse(controller.isShowing());
        touch();
        assertTrue(controller.isShowing());
        run(2900);
        assertTrue(controller.isShowing());
        run(200);
        assertFalse(controller.isShowing());

        // At the end hide() swaps pause and forward for replay, which starts again at 0.
        drag(bar, 995);
        runUntil(() -> view(R.id.replay_vod).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.pause).getVisibility());
        view(R.id.replay_vod).performClick();
        assertEquals(0, position());
        runUntil(() -> view(R.id.pause).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.replay_vod).getVisibility());

        // Anchored again, as after a layout change, the bar is rebuilt in the same place.
        ViewGroup anchor = (ViewGroup) controller.getParent();
        controller.setAnchorView(anchor);
        assertSame(anchor, controller.getParent());
        find(view(R.id.toolbar), ImageButton.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsListQualitiesAndATapSelectsTheTrack() throws Exception {
        play(resource("static.mpd"), "");
        view(R.id.settings).performClick();
        assertEquals(View.VISIBLE, view(R.id.quality_frame).getVisibility());
        RecyclerView list = view(R.id.quality_list_video);
        String[] rows = {"auto", "360p (400kbps)", "720p (1500kbps)", "1080p (3000kbps)"};
        assertEquals(rows.length, list.getChildCount());
        int selected = activity.getColor(R.color.smp_white);
        int other = activity.getColor(R.color.smp_video_quality_text_not_selected);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], text(list.getChildAt(i)));
            assertEquals(i == 0 ? selected : other, colour(list.getChildAt(i)));
        }

        list.getChildAt(2).performClick();
        assertEquals(2, player.getSelectedTrack());
        assertEquals(selected, colour(list.getChildAt(2)));
        assertEquals(other, colour(list.getChildAt(0)));
        // Pressed again, settings closes the list; the player goes on in the chosen quality.
        view(R.id.settings).performClick();
        assertEquals(View.GONE, view(R.id.quality_frame).getVisibility());
        runUntil(() -> Integer.valueOf(1500).equals(player.getBitrateKbps()));
    }

    @Test
    public void audioButtonListsLanguagesATapSwitchesAndOneSetHidesIt() throws Exception {
        String mpd = resource("static.mpd");
        String pl = mpd.substring(mpd.indexOf("    <AdaptationSet mimeType=\"audio"), mpd.indexOf("  </Period>"));
        play(mpd.replace(pl, pl + pl.replace("\"pl\"", "\"en\"").replace("a1", "a2")
                + pl.replace("\"pl\"", "\"de\"").replace("a1", "a3")), "");
        assertEquals(View.VISIBLE, view(R.id.audio_tracks).getVisibility());
        view(R.id.audio_tracks).performClick();
        assertEquals(View.VISIBLE, view(R.id.audio_tracks_frame).getVisibility());
        ListView list = view(R.id.audio_tracks_list);
        // Known codes by name, others by their index.
        String[] rows = {"Polish", "English", "2"};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], text(row));
            assertEquals(activity.getColor(i == 0 ? R.color.smp_subtitles_text_selected
                    : R.color.smp_subtitles_text_not_selected), colour(row));
        }

        list.performItemClick(null, 1, 1);
        assertTrue(player.getTrackSelector().getTracks().get(1).isCurrent());
        assertEquals(activity.getColor(R.color.smp_subtitles_text_selected), colour(list.getAdapter().getView(1, null, list)));

        play(mpd, "");
        assertEquals(View.GONE, view(R.id.audio_tracks).getVisibility());
    }

    @Test
    public void liveBarFollowsTheWindowTheLiveEdgeAndTheTimeOfDay() throws Exception {
        // No manifest refresh, so the window stays where it was first reported.
        String mpd = liveMpd().replace("minimumUpdatePeriod=\"PT10S\"", "minimumUpdatePeriod=\"PT1H\"");
        play(mpd, "30000");
        long start = Instant.parse(mpd.replaceAll("(?s).*availabilityStartTime=\"([^\"]+)\".*", "$1")).toEpochMilli();
        SeekBar bar = view(R.id.mediacontroller_progress2);
        TextView time = view(R.id.time_current);

        // Joining, the player starts 5 s behind the live edge: live, with the icon on.
        assertTrue(player.isLive());
        assertEquals(R.drawable.play_tv_live_on, icon(R.id.live));
        // A drag seeks to that fraction of the window; within 10 s of its end is the live edge,
        // where the icon is on and the bar is pinned at its end.
        drag(bar, 500);
        drag(bar, 900);
        assertTrue(player.isLive());
        assertEquals(R.drawable.play_tv_live_on, icon(R.id.live));
        assertEquals(1000, bar.getProgress());
        drag(bar, 500);
        assertEquals((cdn.windowStart + cdn.windowEnd) / 2000.0, position(), 1);
        assertFalse(player.isLive());
        assertEquals(R.drawable.play_tv_live_off, icon(R.id.live));
        // The bar reads the position back, in whole per-mille (the seek's float may lose a millisecond).
        assertEquals(500, bar.getProgress(), 1);
        // The current time is the time of day at the position.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(start + position())), time.getText().toString());

        // Playing on, the bar follows the position in the window when it shows again.
        int middle = position();
        runUntil(() -> position() > middle + 1000);
        controller.hideController();
        touch();
        assertEquals((int) (player.getLivePosition() * 1000), bar.getProgress());
        assertTrue(bar.getProgress() > 500);

        // With no SeekLiveListener set, the live button brings the player back to the live edge, playing.
        view(R.id.live).performClick();
        runUntil(() -> player.isLive());
        controller.hideController();
        touch();
        assertEquals(R.drawable.play_tv_live_on, icon(R.id.live));
        assertTrue(player.getMediaPlayer().isPlaying());

        // Without a timeshift, SPACE pauses and SPACE again plays again, at the live edge.
        play(mpd, "");
        press(KeyEvent.KEYCODE_SPACE, KeyEvent.ACTION_DOWN, false);
        press(KeyEvent.KEYCODE_SPACE, KeyEvent.ACTION_DOWN, true);
    }
}
