package media.control;

import android.view.View;

import app.media.player.Player;

/**
 * Playback controls bound to an anchor view and a Player.
 */
public interface MediaController2 {

  void setAnchorView(View view);

  void setMediaPlayer(Player player);

  void setEnabled(boolean enabled);

  void setLayout(boolean state, int value);

  void show();

  void hide();

  void pause();
}
