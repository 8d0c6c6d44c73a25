package app.player;

import app.cdn.player.error.PlayerError;

public interface PlayerEventListener {

    /**
     * Errors arrive as a general Exception, while track changes report a PlayerError instead.
     */
    void onError(Exception playerError);

    void onTrackChanged(PlayerError trackChangeError);

    void onVideoSizeChanged(int width, int height, float pixelRatio);

    void onStopped();

    void onPrepared();

    void onCompletion();

    void onBufferProgress(int percentage);

    void onSeek(int msTimeMs);

    void onMetadata(String ad_meta_type, int value, String ad_meta_link);

}
