// Stand-in for ExoPlayer r1's DefaultBandwidthMeter (not served by any registry we reach): measures
// the bytes moved while any transfer is open, and reports each sample on the event handler.
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    private final Handler eventHandler;
    private final EventListener eventListener;
    private int openTransfers;
    private long sampleStartMs;
    private long sampleBytes;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart() {
        if (openTransfers++ == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(int bytes) {
        sampleBytes += bytes;
    }

    /**
     * Closes the sample: its bytes over the time since it began give the estimate. Open transfers
     * go on into a new sample.
     */
    @Override
    public synchronized void onTransferEnd() {
        long nowMs = SystemClock.elapsedRealtime();
        final int elapsedMs = (int) (nowMs - sampleStartMs);
        final long bytes = sampleBytes;
        if (elapsedMs > 0) {
            bitrateEstimate = bytes * 8000 / elapsedMs;
        }
        final long bitrate = bitrateEstimate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
        openTransfers--;
        sampleStartMs = nowMs;
        sampleBytes = 0;
    }
}
