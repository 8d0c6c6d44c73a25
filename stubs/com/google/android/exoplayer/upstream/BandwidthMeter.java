// Stand-in for ExoPlayer r1's BandwidthMeter (not served by any registry we reach): estimates the
// download bitrate from the transfers it is told about.
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter extends TransferListener {

    long NO_ESTIMATE = -1;

    /** Bits per second, or NO_ESTIMATE before the first transfer has ended. */
    long getBitrateEstimate();

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
