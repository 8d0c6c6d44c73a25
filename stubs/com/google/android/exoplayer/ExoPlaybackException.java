// Stand-in for ExoPlayer r1's ExoPlaybackException (not served by any registry we reach): the error
// the player reports through ExoPlayer.Listener.onPlayerError.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
