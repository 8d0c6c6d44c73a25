/*
 * A playback overlay for a video player, built on FrameLayout, that inflates the layout given to
 * its constructor, binds its buttons, seek bar, time labels and submenus, and drives the player
 * through a VideoPlayer and its MediaPlayerControl. setAnchorView must run first: it builds the
 * view tree and adds the overlay to the anchor. setMediaPlayer supplies the player that most
 * handlers then read without null checks. Showing goes through showFor, which needs the attached
 * flag set by markAttached, schedules a hide and posts a refresh message. The handler repeats that
 * refresh each whole second while the overlay is visible and playing, and the seek bar uses a
 * 0..1000 scale for both on-demand and live positions.
 */
package pl.selbevo.chopincompetition2020;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import app.cdn.player.VideoPlayer;
import app.player.TrackSelector.AudioTrack;
import media.control.MediaController2;
import app.drm.TrackLabels;
import log.Logger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The overlay lives inside the anchor view and holds the inflated layout as its only child; the
 * view fields below stay null until setAnchorView binds them, and the player fields stay null
 * until setMediaPlayer fills them.
 */
public abstract class StyledMediaController extends FrameLayout implements MediaController2 {
    /**
     * Handler message codes: HIDE hides the overlay, while SHOW refreshes volume, progress and
     * controls and may reschedule itself.
     */
    protected static final int ACTION_HIDE_PLAYER_CONTROLS = 1;
    protected static final int ACTION_SHOW_PLAYER_CONTROLS = 2;

    protected AudioManager audioManager;
    private int layoutId;
    protected Toolbar toolbar;
    protected View rootView;
    protected View bottomBar;
    protected ViewGroup anchorView;
    protected TextView totalTimeView;
    protected TextView currentTimeView;
    protected SeekBar seekBar;
    protected View audioTracksFrame;
    protected ListView audioTracksList;
    protected View subtitlesFrame;
    protected ImageView pauseButton;
    protected ImageView settingsButton;
    protected View qualityFrame;
    protected RecyclerView qualityList;
    protected ImageView liveButton;
    protected ImageView hdButton;
    protected ImageView audioTracksButton;
    protected VideoPlayer playerController;
    protected StringBuilder formatBuilder;
    protected Formatter formatter;
    /**
     * True while the user drags the seek bar; updateProgress then leaves the bar alone, and the
     * refresh loop stops rescheduling.
     */
    protected boolean isSeeking;
    protected SeekBar volumeBar;
    protected ImageView volumeIcon;
    protected MediaController.MediaPlayerControl mediaPlayerControl;
    protected Context context;
    /**
     * Default listener, so actionListener is never null; setActionListener falls back to it when
     * given null.
     */
    final protected ActionListener emptyActionListener = new ActionListener() {
        @Override public void onBackPressed() { }
    };
    /**
     * Used by formatTime for live times; SimpleDateFormat formats in the device's default time
     * zone unless one is set.
     */
    protected final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    protected ActionListener actionListener = emptyActionListener;
    protected ReplayLiveCallback replayLiveCallback;
    protected Handler handler = new ControllerHandler(this);
    /**
     * The resource ids from here on are protected fields, so subclasses can swap colours, icons
     * and item layouts before the views are bound.
     */
    protected int subtitleSelectedColor = R.color.smp_subtitles_text_selected;
    protected int subtitleNotSelectedColor = R.color.smp_subtitles_text_not_selected;
    protected int liveOffIcon = R.drawable.smp_ic_live_off_24;
    protected int liveOnIcon = R.drawable.smp_ic_live_on_24;
    /**
     * Cleared by onStateChanged the first time the bottom bar ends up visible; after that,
     * playback state changes no longer touch the bar.
     */
    protected boolean initialVisibilityPending = true;
    protected int playIcon = R.drawable.smp_ic_play_24;
    protected int pauseIcon = R.drawable.smp_ic_pause_24;
    protected int qualityItemLayout = R.layout.smp_item_video_quality;
    protected int qualityTextSelectedColor = R.color.smp_video_quality_text_selected;
    protected int qualityTextNotSelectedColor = R.color.smp_video_quality_text_not_selected;
    protected SeekLiveListener seekLiveListener;
    /**
     * Gate for showFor and isShowing; in this class only markAttached sets it, and nothing clears
     * it.
     */
    boolean attached;
    /**
     * Set by updateLiveButton and setLive, cleared by reset; while it is true, updateProgress pins
     * a live seek bar at 1000.
     */
    protected boolean atLiveEdge = false;
    protected boolean mIsReplaying;

    /**
     * The overlay starts GONE, and the layout is not inflated here: createRootView runs later from
     * setAnchorView.
     */
    public StyledMediaController(Context ctx, int layoutId) {
        super(ctx);
        setVisibility(GONE);
        context = ctx;
        this.layoutId = layoutId;
        audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The return type is inferred from the assignment target, so binding an id to the wrong view
     * type fails with ClassCastException at the caller.
     */
    protected <T extends View> T findView(View container, int id) {
        return container.findViewById(id);
    }

    /**
     * Maps two- and three-letter Polish and English codes to localized names; an empty or null
     * code, or any other code, falls back to the track index as text, e.g. (2, "de") gives "2".
     * The isEmpty check also keeps a null code out of the switch, which would throw on null.
     */
    protected String languageName(int trackIndex, String codeName) {
        if (TextUtils.isEmpty(codeName)) {
            return trackIndex + "";
        }
        switch (codeName) {
            case "pl":
            case "pol":
                return getResources().getString(R.string.smc_lang_pl);
            case "en":
            case "eng":
                return getResources().getString(R.string.smc_lang_en);
        }

        return trackIndex + "";
    }

    protected String formatTime(long millis){
        long secs = millis / 1000;
        return timeFormat.format(new Date(secs));
    }

    /**
     * Toggles playback, then keeps the controls up for 3 seconds; showFor also refreshes the
     * play/pause icon.
     */
    protected View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showFor(3000);
        }
    };

    /**
     * The bar runs from 0 to 1000, as set in bindViews and updateControls, so progress is a
     * per-mille fraction of the duration or of the live window.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the overlay from hiding mid-drag, and removing the SHOW
            // messages stops the refresh loop from moving the thumb under the finger.
            showFor(3600000);
            isSeeking = true;
            handler.removeMessages(ACTION_SHOW_PLAYER_CONTROLS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mediaPlayerControl == null) {
                return;
            }

            // updateProgress also calls setProgress; skipping non-user changes keeps those
            // refreshes from pausing the player.
            if (!fromuser) {
                return;
            }

            playerController.pauseWindow();

            if (isLiveStream()) {
                logMessage("live seek");
                updateLiveButton();
                updateLiveTime();
            } else {
                logMessage("vod seek");

                long duration = mediaPlayerControl.getDuration();
                // duration is a long here, so the product cannot overflow int; e.g. a 600000 ms
                // duration at progress 250 gives 150000 ms, shown as "02:30".
                long newposition = (duration * progress) / 1000L;
                if (currentTimeView != null) {
                    currentTimeView.setText(stringForTime((int) newposition));
                }
            }
            onSeekProgress(progress);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            isSeeking = false;
            if (isLiveStream()) {
                logMessage("live seek");
                // Live seeks take the fraction 0..1, e.g. progress 900 becomes 0.9f.
                playerController.seekTo(bar.getProgress() / 1000f);
                updateLiveButton();
                updateLiveTime();
            } else {
                logMessage("vod seek");

                long duration = mediaPlayerControl.getDuration();
                long newposition = (duration * bar.getProgress()) / 1000L;
                mediaPlayerControl.seekTo((int) newposition);
                if (currentTimeView != null)
                    currentTimeView.setText(stringForTime((int) newposition));
            }
            // Refreshes the bar and icon, and restarts the refresh loop whose messages
            // onStartTrackingTouch removed.
            updateProgress();
            updatePlayPauseIcon();
            showFor(3000);
            handler.sendEmptyMessage(ACTION_SHOW_PLAYER_CONTROLS);
        }
    };

    /**
     * A click while the quality list is open closes all submenus; otherwise it closes the other
     * submenus and opens the quality list, filled from the player's current tracks.
     */
    protected View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (qualityFrame.getVisibility() == VISIBLE) {
                hideSubmenus();
                return;
            }

            hideSubmenus();
            if (qualityFrame.getVisibility() == View.VISIBLE) {
                qualityFrame.setVisibility(View.GONE);
            } else {
                qualityFrame.setVisibility(View.VISIBLE);


                // Each pair holds a display label and the format's position in getTracks, which is
                // the id later passed to selectTrack.
                List<MediaFormat> videoFormats = playerController.getTracks();
                final List<Pair<String, Integer>> qualityValues = new ArrayList<>();
                // Null means no cap. Otherwise formats whose fmt.bitrate / 1000 is above it are left out
                // of the list.
                Long maxBitrate = playerController.getMaxBitrate();
                if (maxBitrate != null) {
                    for (MediaFormat fmt : videoFormats) {
                        Logger.tag("MediaFormat").debug("bitrate %s", fmt.bitrate / 1000);
                        // The bitrate is compared in whole kbps after integer division, e.g.
                        // 2000999 becomes 2000, which is not above a cap of 2000 and so is kept.
                        if (fmt.bitrate / 1000 > maxBitrate) {
                            continue;
                        }
                        String str = TrackLabels.describeTrack(fmt);
                        // An "Auto" entry keeps its label unchanged; every other label is rebuilt
                        // from part of the describeTrack text plus the bitrate.
                        if ("Auto".equalsIgnoreCase(str)) {
                            qualityValues.add(new Pair<>(str, videoFormats.indexOf(fmt)));
                        } else {
                            // Takes the text between the first "x" and the first ","; for
                            // "1280x720, ..." at 2500000 bps this yields "720p (2500kbps)". A
                            // label with no "," makes substring throw.
                            int wstart = str.indexOf("x");
                            int wend = str.indexOf(",");
                            qualityValues.add(
                                    new Pair<>(
                                            str.substring(wstart + 1, wend) + "p (" + fmt.bitrate / 1000 + "kbps)",
                                            videoFormats.indexOf(fmt)
                                    ));
                        }
                    }
                } else {
                    // With no cap, every format is listed, using the same labelling as above.
                    for (MediaFormat fmt : videoFormats) {
                        String str = TrackLabels.describeTrack(fmt);
                        if ("Auto".equalsIgnoreCase(str)) {
                            qualityValues.add(new Pair<>(str, videoFormats.indexOf(fmt)));
                        } else {
                            int wstart = str.indexOf("x");
                            int wend = str.indexOf(",");
                            qualityValues.add(
                                    new Pair<>(
                                            str.substring(wstart + 1, wend) + "p (" + fmt.bitrate / 1000 + "kbps)",
                                            videoFormats.indexOf(fmt)
                                    ));
                        }
                    }
                }

                // The click handler expects the clicked item's tag to be an Integer track index;
                // any other tag makes the cast fail.
                QualityAdapter adapter = new QualityAdapter(
                        getContext(),
                        qualityValues,
                        playerController.getSelectedTrack(),
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                int trackId = (int)v.getTag();
                                playerController.selectTrack(trackId);
                            }
                        },
                        playerController.isLocalPlay()
                );
                // The adapter takes colour ints, so the resource ids are resolved here with the
                // current context.
                adapter.selectedColor = ContextCompat.getColor(getContext(), qualityTextSelectedColor);
                adapter.unselectedColor = ContextCompat.getColor(getContext(), qualityTextNotSelectedColor);
                adapter.layoutResId = qualityItemLayout;
                qualityList.setAdapter(adapter);
                // The quality list gets 5 seconds, longer than the 3 seconds used by the other
                // controls.
                showFor(5000);
            }
        }
    };

    /**
     * Closes the other submenus and shows the track list only when there are at least two audio
     * tracks; with one or none it just renews the timeout.
     */
    protected final View.OnClickListener audioTracksClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSubmenus();

            if (playerController.getTrackSelector().getTracks().size() > 1) {
                audioTracksFrame.setVisibility(
                        audioTracksFrame.getVisibility() == VISIBLE ? GONE : VISIBLE
                );
            }

            showFor(3000);
        }
    };
    protected int subtitlesItemLayout = R.layout.smp_subtitles_item;

    /**
     * Needs setMediaPlayer to have run, because playerController is read without a null check.
     */
    protected boolean isLiveStream() {
        return playerController.isLiveMode();
    }

    /**
     * Only ever disables the pause button; setEnabled is the path that enables it again.
     */
    protected void updatePauseButtonState() {
        if (mediaPlayerControl == null) {
            return;
        }
        try {
            if (pauseButton != null && !mediaPlayerControl.canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // implementations without canPause() leave the button enabled
        }
    }

    /**
     * Timeout is in ms. With 0, no new hide is scheduled and any pending hide is kept, so the
     * overlay may still hide on an earlier timer.
     */
    public void showFor(int timeout) {
        if (!attached) {
            return;
        }

        // On the first show, progress and the pause state are set before the overlay becomes
        // visible, so it doesn't appear with stale values.
        if (!isShowing() && anchorView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            updatePauseButtonState();
            setVisibility(VISIBLE);
        }

        updatePlayPauseIcon();
        // Starts a refresh pass, which reschedules itself while the overlay is visible and
        // playing.
        handler.sendEmptyMessage(ACTION_SHOW_PLAYER_CONTROLS);
        Message msg = handler.obtainMessage(ACTION_HIDE_PLAYER_CONTROLS);
        if (timeout != 0) {
            // Dropping the earlier hide makes the newest timeout win, e.g. showFor(5000) followed
            // by showFor(3000) hides 3 seconds after the second call.
            handler.removeMessages(ACTION_HIDE_PLAYER_CONTROLS);
            handler.sendMessageDelayed(msg, timeout);
        }

        updateAudioTracksButton();
    }

    /**
     * Example: 3725000 ms is 3725 s, giving "1:02:05", while 65000 ms gives "01:05". The Formatter
     * appends to formatBuilder, so the builder is cleared first; both are created in bindViews,
     * which must run before this.
     */
    protected String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Drops messages once the controller is gone or has no player, so a delayed message that
     * arrives before setMediaPlayer does nothing.
     */
    protected class ControllerHandler extends Handler {
        final WeakReference<StyledMediaController> controller;

        ControllerHandler(StyledMediaController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            StyledMediaController controller = this.controller.get();
            if (controller == null || controller.mediaPlayerControl == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case ACTION_HIDE_PLAYER_CONTROLS:
                    controller.hideController();
                    break;
                case ACTION_SHOW_PLAYER_CONTROLS:
                    controller.updateVolume();
                    pos = controller.updateProgress();
                    // Being an inner class, this runs updateControls on the enclosing controller.
                    updateControls();
                    // Reschedules itself for the next whole second of playback, e.g. pos 12345
                    // gives a 655 ms delay. The loop stops by itself while dragging, when hidden
                    // or when paused.
                    if (!controller.isSeeking && controller.isShowing() && controller.mediaPlayerControl.isPlaying()) {
                        msg = obtainMessage(ACTION_SHOW_PLAYER_CONTROLS);
                        sendMessageDelayed(msg, (1000 - (pos % 1000)));
                    }
                    break;
                }
        }
    }

    /**
     * Does nothing; hideController is the method that actually hides the overlay.
     */
    @Override
    public void hide() {

    }

    /**
     * Pauses only when playing, but refreshes the icon in both cases.
     */
    protected void doPause() {
        if (mediaPlayerControl == null) {
            return;
        }
        if (mediaPlayerControl.isPlaying()) {
            mediaPlayerControl.pause();
        }
        updatePlayPauseIcon();
    }

    /**
     * With no player, every key is consumed. uniqueDown means only the first press acts: repeats
     * from a held key are still consumed but ignored.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mediaPlayerControl == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                showFor(3000);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mediaPlayerControl.isPlaying()) {
                mediaPlayerControl.start();
                updatePlayPauseIcon();
                showFor(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayerControl.isPlaying()) {
                mediaPlayerControl.pause();
                updatePlayPauseIcon();
                showFor(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hideController();
            }
            return true;
        }

        // Any other key keeps the controls up, then goes through normal view dispatch.
        showFor(3000);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only refreshes the controls' states; visibility is left unchanged.
     */
    @Override
    public void show() {
        updateControls();
    }

    /**
     * A live stream that is not prepared is started and then moved to the live edge. On pause, the
     * icon is left to the caller, whose showFor updates it.
     */
    protected void togglePlayPause() {
        if (mediaPlayerControl == null) {
            return;
        }
        if (mediaPlayerControl.isPlaying()) {
            mediaPlayerControl.pause();
        } else {
            if (isLiveStream() && !isPlayerPrepared()) {
                mediaPlayerControl.start();
                playerController.seekToLive();
            } else {
                mediaPlayerControl.start();
            }
            updatePlayPauseIcon();
        }
    }

    /**
     * Without an anchor the overlay was never set up, so nothing happens. Only the refresh
     * messages are removed; a pending hide message stays queued.
     */
    public void hideController() {
        if (anchorView == null) {
            return;
        }
        try {
            setVisibility(GONE);
            hideSubmenus();
            handler.removeMessages(ACTION_SHOW_PLAYER_CONTROLS);
        } catch (IllegalArgumentException ex) {
            Logger.tag("MediaController").error("already removed");
        }
    }

    // Every touch on the player screen lands here. Showing marks the controller attached, since
    // nothing else does, and waits for a player: showFor reads its tracks.
    public void toggle() {
        if (isShowing()) {
            hideController();
        } else if (playerController != null) {
            markAttached();
            showFor(3000);
        }
    }

    // Called when a new stream starts rendering: the bar starts empty and away from the live edge.
    public void reset() {
        mIsReplaying = false;
        atLiveEdge = false;
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
    }

    public TextView getCurrentTime() {
        return currentTimeView;
    }

    /**
     * Returns the music stream volume as a fraction, e.g. 7 of 15 gives about 0.467.
     */
    protected float getVolume() {
        int stream = AudioManager.STREAM_MUSIC;
        int volume = audioManager.getStreamVolume(stream);
        int maxVol = audioManager.getStreamMaxVolume(stream);
        return (float)volume/maxVol;
    }

    /**
     * Each frame may be absent from a layout, hence the null checks.
     */
    protected void hideSubmenus() {
        if (subtitlesFrame != null)
            subtitlesFrame.setVisibility(GONE);
        if (audioTracksFrame != null)
            audioTracksFrame.setVisibility(GONE);
        if (qualityFrame != null)
            qualityFrame.setVisibility(GONE);
    }

    protected void logMessage(String msg) {
        Logger.warn("SMC " + msg);
    }

    /**
     * Below 3% the mute icon is shown, below 50% the low icon, otherwise the high icon; e.g. 0.467
     * on a bar with max 100 sets progress 46 and the low icon.
     */
    protected void updateVolume() {
        if (volumeIcon == null) {
            return;
        }

        if (volumeBar != null) {
            float vol = getVolume();
            int progress = (int)(vol * volumeBar.getMax());
            volumeBar.setProgress(progress);
            if (vol < 0.03f) {
                volumeIcon.setImageResource(R.drawable.smp_ic_vol0_24);
            } else if (vol < 0.5f) {
                volumeIcon.setImageResource(R.drawable.smp_ic_vol1_24);
            } else {
                volumeIcon.setImageResource(R.drawable.smp_ic_vol2_24);
            }
        }
    }

    /**
     * Returns the position in ms, which the handler uses to time the next refresh, or 0 while
     * seeking or without a player. Live: the bar is pinned at 1000 at the edge, otherwise set from
     * getLivePosition×1000 unless that is above 900 (0.95 leaves it unchanged). On demand: 150000
     * of 600000 ms gives 250, and a 40% buffer gives secondary progress 400.
     */
    protected int updateProgress() {
        if (mediaPlayerControl == null || isSeeking) {
            return 0;
        }
        int position = mediaPlayerControl.getCurrentPosition();
        int duration = mediaPlayerControl.getDuration();
        if (seekBar != null) {
            if (isLiveStream()) {
                logMessage("isWindowEndOnLive="+ atLiveEdge);
                if (atLiveEdge) {
                    seekBar.setProgress(1000);
                } else {
                    if (!(playerController.getLivePosition() * 1000 > 900))
                        seekBar.setProgress((int)(playerController.getLivePosition() * 1000));
                }
            } else {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int)pos);
                }
                int percent = mediaPlayerControl.getBufferPercentage();
                seekBar.setSecondaryProgress(percent * 10);
            }
        }

        // Total time is set even for live streams, where updateControls hides the view.
        if (totalTimeView != null) {
            totalTimeView.setText(stringForTime(duration));
        }
        if (currentTimeView != null) {
            if (isLiveStream())
                updateLiveTime();
            else
                currentTimeView.setText(stringForTime(position));
        }

        return position;
    }

    protected boolean isPlayerPrepared() {
        return playerController.isPrepared();
    }

    /**
     * Reads the time views, seek bar, live button and pause button without null checks, so the
     * layout must contain them all. Live and not prepared: seek bar invisible, current time and
     * live button gone. Prepared: bar and live button shown. The pause button copies the bar's
     * visibility.
     */
    protected void updateControls() {
        boolean isLive = isLiveStream();
        boolean isPrepared = isPlayerPrepared();

        totalTimeView.setVisibility(isLive ? GONE : VISIBLE);
        // Current time is only ever hidden here, never made visible again.
        if (isLive && !isPrepared) {
            currentTimeView.setVisibility(GONE);
        }

        seekBar.setVisibility(isLive ? INVISIBLE : VISIBLE);
        liveButton.setVisibility(GONE);
        if (isPrepared) {
            seekBar.setVisibility(VISIBLE);
            liveButton.setVisibility(VISIBLE);
        }

        pauseButton.setVisibility(seekBar.getVisibility());

        if (isLive && isPrepared) {
            updateLiveButton();
            seekBar.setMax(1000);
            // A new click listener replaces the old one on every update while live and prepared.
            liveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A registered SeekLiveListener replaces the default seekToLive call.
                    if (seekLiveListener != null)
                        seekLiveListener.onSeekLive();
                    else
                        playerController.seekToLive();
                    updateLiveButton();
                }
            });
        }

        updateLiveTime();
        updateLiveControls();
    }

    // Subclasses adjust their live-only controls here; it runs each time the controls are updated.
    protected void updateLiveControls() {
    }

    /**
     * Runs only for live streams; on-demand times are written by updateProgress with
     * stringForTime.
     */
    protected void updateLiveTime() {
        if (!isLiveStream()) {
            return;
        }
        long posTime = playerController.getCurrentPosition() * 1000L;
        currentTimeView.setText(formatTime(posTime));
    }

    /**
     * Hides the button when there are fewer than two tracks and never shows it again here.
     * bindViews sets audioTracksList whenever the button exists, and the refresh redraws the
     * current-track colours.
     */
    protected void updateAudioTracksButton() {
        if (audioTracksButton == null)
            return;

        if (!playerController.getTrackSelector().hasTracks() || playerController.getTrackSelector().getTracks().size() < 2) {
            logMessage("AUTRC una");
            audioTracksButton.setVisibility(View.GONE);
        }
        ((BaseAdapter)audioTracksList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Needs attached as well, so a visible overlay that was never attached counts as hidden.
     */
    public boolean isShowing() {
        return attached && getVisibility() == VISIBLE;
    }

    /**
     * Inflating with a null parent drops the root's layout parameters; setAnchorView supplies
     * MATCH_PARENT params when adding the view.
     */
    protected View createRootView() {
        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflate.inflate(layoutId, null);
        bindViews(rootView);

        return rootView;
    }

    public void markAttached() {
        attached = true;
    }

    /**
     * This guard lets the method be called before setAnchorView or setMediaPlayer.
     */
    public void updatePlayPauseIcon() {
        if (rootView == null || pauseButton == null || mediaPlayerControl == null) {
            return;
        }
        pauseButton.setImageResource(mediaPlayerControl.isPlaying() ? pauseIcon : playIcon);
    }

    /**
     * Hook for subclasses, called with the 0..1000 progress after each user move on the bar.
     */
    protected void onSeekProgress(int p) {

    }

    /**
     * rootView is set only by createRootView, so this rebinds only a layout that was already
     * inflated.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if (rootView != null)
            bindViews(rootView);
    }

    /**
     * The settings button, quality frame and list, and toolbar are required; the pause button,
     * seek bar and audio-track views are optional. The formatter used by stringForTime is created
     * here. The toolbar is looked up in rootView, not in root.
     */
    protected void bindViews(View root) {
        bottomBar = findView(root, R.id.bottom_bar);
        pauseButton = findView(root, R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseClickListener);
        }

        settingsButton = findView(root, R.id.settings);
        settingsButton.setOnClickListener(settingsClickListener);

        qualityFrame = findView(root, R.id.quality_frame);
        qualityList = findView(root, R.id.quality_list_video);
        qualityList.setLayoutManager(new LinearLayoutManager(getContext()));
        qualityList.addItemDecoration(new SpacingItemDecoration((int)DisplayUtils.pixelsToDp(getContext(),20)));

        seekBar = findView(root, R.id.mediacontroller_progress2);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            seekBar.setMax(1000);
        }

        totalTimeView = findView(root, R.id.time);
        currentTimeView = findView(root, R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        liveButton = root.findViewById(R.id.live);
        hdButton = root.findViewById(R.id.hd);
        toolbar = rootView.findViewById(R.id.toolbar);

        audioTracksButton = findView(root, R.id.audio_tracks);
        if (audioTracksButton != null) {
            logMessage("AUTRC button found - configure");
            audioTracksButton.setOnClickListener(audioTracksClickListener);
            audioTracksList = findView(root, R.id.audio_tracks_list);
            audioTracksFrame = findView(root, R.id.audio_tracks_frame);

            // The list position is the track index passed to selectTrack, because the adapter
            // lists tracks in getTracks order.
            audioTracksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    logMessage("AUTRC set track " + position);
                    playerController.getTrackSelector().selectTrack(position);
                    showFor(3000);
                }
            });
            audioTracksList.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Reports zero rows before a player is set, so the list can be bound early.
                    if (playerController == null)
                        return 0;

                    return playerController.getTrackSelector().getTracks().size();
                }

                @Override
                public Object getItem(int position) {
                    // Rows read tracks straight from the selector in getView, so this returns
                    // null.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses recycled rows and inflates only when none is given.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(subtitlesItemLayout, parent, false);
                    }
                    TextView tv = convertView.findViewById(R.id.text);
                    AudioTrack track = playerController.getTrackSelector().getTracks().get(position);
                    tv.setText(languageName(position, track.getId()));
                    tv.setTextColor(
                            ContextCompat.getColor(getContext(),
                                    track.isCurrent() ? subtitleSelectedColor : subtitleNotSelectedColor
                                    )
                            );

                    return convertView;
                }
            });
        }

    }

    /**
     * Any touch on the overlay renews the 3-second timeout and is consumed, so it doesn't reach
     * views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        showFor(3000);
        return true;
    }

    /**
     * Returns false, so trackball events keep travelling after renewing the timeout.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showFor(3000);
        return false;
    }

    /**
     * Syncs the icon and atLiveEdge from the player, and updateProgress relies on that flag.
     */
    protected void updateLiveButton() {
        liveButton.setImageResource(playerController.isLive() ? liveOnIcon : liveOffIcon);
        atLiveEdge = playerController.isLive();
    }

    @Override
    public void pause() {
        doPause();
    }

    /**
     * Passing null restores the empty listener, so the toolbar back button needs no null check.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener != null ? actionListener : emptyActionListener;
    }

    /**
     * Also makes the HD button visible, choosing the icon by the hd flag.
     */
    public void setHd(boolean hd) {
        setHdButtonVisible(true);
        hdButton.setImageResource(hd ? R.drawable.smp_ic_hd_24 : R.drawable.smp_ic_hd_off_24);
    }

    public void setHdButtonVisible(boolean visible) {
        hdButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Forces the live button visible and sets both its icon and atLiveEdge, as updateLiveButton
     * does.
     */
    public void setLive(boolean live) {
        setLiveButtonVisible(true);
        liveButton.setImageResource(live ? liveOnIcon : liveOffIcon);
        atLiveEdge = live;
    }

    public void setLiveButtonVisible(boolean visible) {
        liveButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Runs only until the bottom bar is first shown: buffering keeps the bar INVISIBLE and the
     * flag set, while any other state shows it and clears the flag. Without a bottom bar the flag
     * is never cleared.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (initialVisibilityPending) {
            Logger.tag("StyledMediaController").info("onStateChanged %s", playbackState);
            // the bottom bar stays invisible in state 3 until it has been shown once
            boolean hideControls = playbackState == ExoPlayer.STATE_BUFFERING;
            if (bottomBar != null) {
                bottomBar.setVisibility(hideControls ? INVISIBLE : VISIBLE);
                if (bottomBar.getVisibility() == VISIBLE)
                    initialVisibilityPending = false;
            }
        }
    }

    /**
     * The player must be non-null, because getMediaPlayer is called on it at once.
     */
    @Override
    public void setMediaPlayer(VideoPlayer mediaPlayer) {
        playerController = mediaPlayer;
        this.mediaPlayerControl = playerController.getMediaPlayer();
        updatePlayPauseIcon();
    }

    public void setOnReplayLiveCallback(ReplayLiveCallback callback) {
        replayLiveCallback = callback;
    }

    public void setOnSeekLive(SeekLiveListener seekLiveListener) {
        this.seekLiveListener = seekLiveListener;
    }

    /**
     * Rebuilds the content on each call. The overlay leaves any old parent first, since a view can
     * have only one parent, then joins the anchor at the bottom with wrap-content height, starts
     * hidden and is shown again only if attached.
     */
    @Override
    public void setAnchorView(View view) {
        anchorView = (ViewGroup) view;
        LayoutParams frameParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = createRootView();
        addView(v, frameParams);

        // The back arrow forwards to actionListener, which is never null.
        toolbar.setNavigationIcon(R.drawable.smp_ic_arrow_back_white_36dp);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onBackPressed();
            }
        });

        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchorView.addView(this, tlp);
        setVisibility(GONE);
        showIfAttached();
    }

    public void showIfAttached() {
        if (!attached) {
            return;
        }
        showFor(3000);
    }

    /**
     * The pause state is rechecked after enabling, so a player that cannot pause keeps the button
     * disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        updatePauseButtonState();
        super.setEnabled(enabled);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public interface ActionListener {
        void onBackPressed();
    }

    public interface ReplayLiveCallback {
        void onReplayLive();
    }

    /**
     * Lets the live button run onSeekLive in place of the player's seekToLive.
     */
    public interface SeekLiveListener {
        void onSeekLive();
    }
}
