package media.control;

import android.view.View;

import app.cdn.player.VideoPlayer;

/**
 * Playback controls bound to an anchor view and a VideoPlayer.
 */
public interface MediaController2 {

  void setAnchorView(View view);

  void setMediaPlayer(VideoPlayer player);

  void setEnabled(boolean enabled);

  void onStateChanged(boolean playWhenReady, int playbackState);

  void show();

  void hide();

  void pause();
}
