package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.List;

/**
 * Keeps LocalPlay at the bitrate the files were stored with: every evaluation picks the highest
 * format whose bitrate does not exceed that bitrate, or the lowest format if none does. The
 * bandwidth estimate is not consulted, since nothing is downloaded.
 */
public final class FixedBitrateEvaluator implements FormatEvaluator {

    private final int bitrate;

    public FixedBitrateEvaluator(BandwidthMeter bandwidthMeter, int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public void enable() {
    }

    @Override
    public void disable() {
    }

    @Override
    public void evaluate(List<? extends MediaChunk> queue, long playbackPositionUs, Format[] formats,
            Evaluation evaluation) {
        Format fitting = null;
        Format lowest = null;
        for (Format format : formats) {
            if (format.bitrate <= bitrate && (fitting == null || format.bitrate > fitting.bitrate)) {
                fitting = format;
            }
            if (lowest == null || format.bitrate < lowest.bitrate) {
                lowest = format;
            }
        }
        evaluation.format = fitting != null ? fitting : lowest;
    }
}
