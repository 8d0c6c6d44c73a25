/*
 * Counts media time in microseconds from SystemClock.elapsedRealtime, advancing while started and
 * frozen while stopped. startTimeUs stores the elapsed time at which position zero would have
 * been. Example: starting at position 2 s when elapsed time is 10 s gives 8 s, so at 13 s the
 * position reads 5 s.
 */
package com.google.android.exoplayer;

import android.os.SystemClock;

final class ElapsedRealtimeClock implements MediaClock {

    private long startTimeUs;
    private long positionUs;
    private boolean started;

    private long elapsedSince(long timeUs) {
        return SystemClock.elapsedRealtime() * 1000L - timeUs;
    }

    public void start() {
        if (!this.started) {
            this.started = true;
            this.startTimeUs = this.elapsedSince(this.positionUs);
        }

    }

    public void setPosition(long positionUs) {
        this.positionUs = positionUs;
        this.startTimeUs = this.elapsedSince(positionUs);
    }

    public void stop() {
        if (this.started) {
            this.positionUs = this.elapsedSince(this.startTimeUs);
            this.started = false;
        }

    }

    @Override
    public long getPositionUs() {
        return this.started ? this.elapsedSince(this.startTimeUs) : this.positionUs;
    }
}
