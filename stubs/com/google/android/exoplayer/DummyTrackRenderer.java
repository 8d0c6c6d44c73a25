// Stand-in for ExoPlayer r1's DummyTrackRenderer (not served by any registry we reach): fills an
// unused renderer slot. It prepares at once with no tracks, so the player never selects it.
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {

    @Override
    protected int getTrackCount() {
        return 0;
    }

    @Override
    protected MediaFormat getTrack(int index) {
        throw new IllegalStateException();
    }

    @Override
    protected boolean isReady() {
        throw new IllegalStateException();
    }

    @Override
    protected boolean isEnded() {
        throw new IllegalStateException();
    }

    @Override
    protected long getBufferedPositionUs() {
        throw new IllegalStateException();
    }

    @Override
    protected long getLatestTimeUs() {
        throw new IllegalStateException();
    }

    @Override
    protected void seekTo(long positionUs) {
        throw new IllegalStateException();
    }

    @Override
    protected void ensureStreamsReady() {
    }

    @Override
    protected boolean doPrepare(long positionUs) {
        return true;
    }

    @Override
    protected void render(long positionUs, long elapsedRealtimeUs) {
        throw new IllegalStateException();
    }
}
