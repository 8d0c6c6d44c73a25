/*
 * Base for components that render one track, with a lifecycle held in state: 0 until prepare
 * succeeds, then 1; select enables a track (2), start moves to 3, and stop and deselect step back
 * down. release is allowed from 0 or 1 and sets -1. The other final methods check the current
 * state with Assertions.checkState, set the new state, and only then call the matching hook, so
 * subclasses see the state already changed.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.util.Assertions;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    private int state;

    protected abstract int getTrackCount();

    protected abstract MediaFormat getTrack(int index);

    /**
     * Returns null unless a subclass supplies its own MediaClock.
     */
    protected MediaClock getMediaClock() {
        return null;
    }

    protected final int getState() {
        return this.state;
    }

    protected abstract boolean isReady();

    protected abstract boolean isEnded();

    protected abstract long getBufferedPositionUs();

    protected abstract long getLatestTimeUs();

    protected abstract void seekTo(long positionUs);

    protected abstract void ensureStreamsReady() throws ExoPlaybackException;

    protected abstract boolean doPrepare(long positionUs) throws ExoPlaybackException;

    final int prepare(long positionUs) throws ExoPlaybackException {
        Assertions.checkState(this.state == 0);
        // Stays 0 when doPrepare returns false, so prepare can be called again.
        this.state = this.doPrepare(positionUs)?1:0;
        return this.state;
    }

    protected void onEnable(int trackIndex, long positionUs, boolean joining) {
    }

    protected abstract void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onDisable() {
    }

    protected void onRelease() {
    }

    final void release() {
        // Only states 0 and 1 pass, since state only takes 0, 1, 2, 3 or -1; an enabled or started
        // renderer must be stopped and deselected first, and release cannot run twice.
        Assertions.checkState(this.state != 2 && this.state != 3 && this.state != -1);
        this.state = -1;
        this.onRelease();
    }

    final void select(int track, long positionUs, boolean joining) {
        Assertions.checkState(this.state == 1);
        this.state = 2;
        this.onEnable(track, positionUs, joining);
    }

    final void deselect() {
        Assertions.checkState(this.state == 2);
        this.state = 1;
        this.onDisable();
    }

    final void start() {
        Assertions.checkState(this.state == 2);
        this.state = 3;
        this.onStart();
    }

    final void stop() {
        Assertions.checkState(this.state == 3);
        this.state = 2;
        this.onStop();
    }

    /**
     * Ignores every message unless a subclass overrides it.
     */
    @Override
    public void handleMessage(int messageType, Object message) {

    }

}
