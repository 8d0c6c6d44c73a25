/*
 * Wraps one android.media.MediaPlayer behind the BasePlayer contract and the MediaPlayerControl a
 * media controller uses. prepare builds a fresh MediaPlayer and starts asynchronous loading; the
 * framework callbacks then set the prepared flag and report states to the action listener. The
 * prepared flag guards every call into the MediaPlayer, and playWhenReady remembers a play or
 * pause request made before loading finishes. Track, bitrate and live-window methods return empty
 * or zero values.
 */
package app.cdn.player.engine;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.player.model.VideoFile;

/**
 * The player below API 16: one android.media.MediaPlayer playing the video file's URI, without
 * track choice or live window. States reported: buffering while it prepares, ready, ended.
 */
public class LegacyPlayer extends BasePlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Non-null from a successful setDataSource in prepare until release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared, cleared in release.
     */
    private boolean prepared;
    /**
     * Survives release, so a new prepare starts playing at once if playback was last requested.
     */
    private boolean playWhenReady;
    /**
     * Last percentage from onBufferingUpdate, 0 to 100; not reset on release.
     */
    private int bufferPercentage;

    /**
     * The control the rest of the app drives; calls made before onPrepared are recorded or ignored
     * rather than sent to the MediaPlayer.
     */
    private final MediaController.MediaPlayerControl control = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            // Recorded even before preparation so that onPrepared can start playback.
            playWhenReady = true;
            if (prepared) {
                mediaPlayer.start();
                // Reported as READY with playWhenReady true, which the listener reads as playing.
                notifyState(ExoPlayer.STATE_READY);
            }
        }

        @Override
        public void pause() {
            playWhenReady = false;
            if (prepared) {
                mediaPlayer.pause();
                notifyState(ExoPlayer.STATE_READY);
            }
        }

        @Override
        public int getDuration() {
            // Zero before preparation, so no MediaPlayer call is made while loading.
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int pos) {
            // A seek before preparation is dropped, not queued.
            if (prepared) {
                mediaPlayer.seekTo(pos);
            }
        }

        @Override
        public boolean isPlaying() {
            return prepared && mediaPlayer.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercentage;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            // Checks mediaPlayer rather than prepared, since the session id exists once the
            // MediaPlayer is created.
            return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
        }
    };

    /**
     * Every state goes out with the current playWhenReady, as ExoPlayer listeners expect.
     */
    private void notifyState(int state) {
        if (actionListener != null) {
            actionListener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    protected void onVideoFile(VideoFile videoFile) {
        prepare();
    }

    /**
     * Starts loading the video file in a new MediaPlayer; without a video file only the old one is
     * released.
     */
    @Override
    public void prepare() {
        // Release first so a second prepare never leaves an old MediaPlayer running, and prepared
        // is false again.
        release();
        if (playOptions == null || playOptions.getVideoFile() == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            // On failure the error goes to the listener and the new MediaPlayer stays allocated
            // but unprepared.
            mediaPlayer.setDataSource(playOptions.getVideoFile().getUri().toString());
        } catch (IOException e) {
            if (actionListener != null) {
                actionListener.onError(e);
            }
            return;
        }
        // Without a surface yet, setSurface attaches it later.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        // Returns at once; onPrepared or onError follows from the framework.
        mediaPlayer.prepareAsync();
        notifyState(ExoPlayer.STATE_BUFFERING);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (refreshListener != null) {
            // Lets the UI reread duration and position, which were zero until now.
            refreshListener.onRefresh();
        }
        if (playWhenReady) {
            mediaPlayer.start();
        }
        notifyState(ExoPlayer.STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (actionListener != null) {
            actionListener.onError(new IOException("MediaPlayer error " + what + ", " + extra));
        }
        // Returning true marks the error as handled, so the MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (actionListener != null) {
            // MediaPlayer gives no pixel ratio, so square pixels are assumed.
            actionListener.onVideoSizeChanged(width, height, 1f);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void setSurface(SurfaceHolder holder, boolean init) {
        super.setSurface(holder, init);
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void seek(float progress) {
        // For example, progress 0.5 of a 120000 ms video seeks to 60000 ms; before preparation the
        // duration is 0 and the seek is dropped anyway.
        control.seekTo((int) (progress * control.getDuration()));
    }

    @Override
    public void seekTo(long positionMs) {
        control.seekTo((int) positionMs);
    }

    @Override
    public void setSelectedTrack(int index) {
    }

    @Override
    public void selectTrack(int index) {
    }

    @Override
    public int getSelectedTrackIndex() {
        return 0;
    }

    @Override
    public List<String> getTrackNames() {
        return new ArrayList<>();
    }

    @Override
    public long getWindowStart() {
        return 0;
    }

    @Override
    public Integer getBitrate() {
        return null;
    }

    /**
     * The fraction of the video already played.
     */
    @Override
    public float getLivePosition() {
        // For example, 30000 ms into a 120000 ms video gives 0.25; zero duration gives 0 instead
        // of dividing by zero.
        return control.getDuration() > 0 ? control.getCurrentPosition() / (float) control.getDuration() : 0;
    }

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return control;
    }

    /**
     * As in CdnPlayer, the current position in milliseconds.
     */
    @Override
    public long getTimeshiftOffset() {
        return control.getCurrentPosition();
    }

    @Override
    public int getCurrentTrackIndex() {
        return 0;
    }

    @Override
    public List<MediaFormat> getFormats() {
        return new ArrayList<>();
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isLiveMode() {
        return false;
    }

    @Override
    public void play() {
        control.start();
    }

    @Override
    public void release() {
        // Cleared first so control calls stop reaching the MediaPlayer being released.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so getAudioSessionId returns 0 and a later prepare starts from scratch.
            mediaPlayer = null;
        }
    }

    @Override
    public void seekToLive() {
    }
}
