// Stand-in for ExoPlayer r1's util.PlayerControl (not served by any registry we reach): an
// ExoPlayer seen as a MediaController.MediaPlayerControl.
package com.google.android.exoplayer.util;

import android.widget.MediaController.MediaPlayerControl;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl implements MediaPlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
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
        // This stub returns 0, where ExoPlayer's PlayerControl throws
        // UnsupportedOperationException.
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return (int) exoPlayer.getCurrentPosition();
    }

    /** 0 while the duration is unknown. */
    @Override
    public int getDuration() {
        long duration = exoPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /** Kept within the duration when it is known. */
    @Override
    public void seekTo(int timeMillis) {
        long duration = exoPlayer.getDuration();
        long position = Math.max(0, timeMillis);
        // When the duration is unknown, this stub seeks to the requested position, where
        // ExoPlayer's class seeks to 0.
        exoPlayer.seekTo(duration == ExoPlayer.UNKNOWN_TIME ? position : Math.min(position, duration));
    }
}
