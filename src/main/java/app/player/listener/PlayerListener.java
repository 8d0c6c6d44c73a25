/*
 * Callback contract for player-level events: bitrate and video size changes, track changes,
 * manifest loading, state changes, the first rendered frame, and errors.
 */
package app.player.listener;

import com.google.android.exoplayer.SeekMap;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

import java.io.IOException;

public interface PlayerListener {
    void onBitrateChanged(int bitrate);

    void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio);

    void onTrackChanged(int trackType, SeekMap seekMap);

    void onManifestLoaded(MediaPresentationDescription manifest);

    void onError(Exception e);

    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onRenderedFirstFrame();

    /**
     * Load failures come as IOException, separate from general and playback errors.
     */
    void onLoadError(IOException e);

    void onPlaybackError(Exception e);
}
