// Stand-in for ExoPlayer r1's ExoPlayer (not served by any registry we reach): the player the app
// drives. It prepares, selects, starts and stops the fork's TrackRenderers; see ExoPlayerImpl.
package com.google.android.exoplayer;

import android.os.Looper;

public interface ExoPlayer {

    final class Factory {

        private Factory() {
        }

        /**
         * A player for rendererCount renderers that runs on the Looper of the calling thread. It
         * leaves buffering once minBufferMs (after a rebuffer, minRebufferMs) is buffered ahead.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A time or duration that is not known. */
    long UNKNOWN_TIME = -1;

    Looper getPlaybackLooper();

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    /** 0 until the renderer is prepared. */
    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    int getSelectedTrack(int rendererIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
