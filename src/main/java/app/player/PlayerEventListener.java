package app.player;

import app.cdn.player.error.PlayerError;

public interface PlayerEventListener {

    /**
     * Errors arrive as a general Exception, while onPlayerError reports a PlayerError instead.
     */
    void onError(Exception e);

    void onPlayerError(PlayerError error);

    void onVideoSizeChanged(int width, int height, float pixelRatio);

    void onStopped();

    void onPrepared();

    void onCompletion();

    void onBitrateChanged(int bitrate);

    void onPlaybackStateChanged(int playbackState);

    void onMetadata(String url, int type, String metadata);

}
