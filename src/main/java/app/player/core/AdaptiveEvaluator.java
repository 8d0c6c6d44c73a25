package app.player.core;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.chunk.MediaChunk;
import log.Logger;

import java.util.List;

/**
 * Picks the lowest-bitrate format for the first second after the first evaluation. After that, it picks
 * by bandwidth estimate, with buffer thresholds that delay switching up and switching down.
 */
public final class AdaptiveEvaluator implements FormatEvaluator {

    private final com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter;
    private final long minDurationForQualityIncrease;
    private final long minDurationForDecrease;
    private final long minBufferForHigherQuality;
    private final float bandwidthFraction;

    private final Long maxBitrate;
    private long startTime;
    private static int defaultBitrate = 4800 * 1000;

    public AdaptiveEvaluator(
            com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter,
            int initialBitrate,
            int minDurationForQualityIncreaseMs,
            int minDurationForDecreaseMs,
            int minBufferForHigherQualityMs,
            float bandwidthFraction,
            Long maxBitrate
    ) {
        this.bandwidthMeter = bandwidthMeter;

        // Converts the milliseconds to microseconds as a long, so large inputs do not overflow
        // int. For example, 6000 ms becomes 6,000,000 µs. initialBitrate is never stored.
        this.minDurationForQualityIncrease = minDurationForQualityIncreaseMs * 1000L;
        this.minDurationForDecrease = minDurationForDecreaseMs * 1000L;
        this.minBufferForHigherQuality = minBufferForHigherQualityMs * 1000L;
        this.bandwidthFraction = bandwidthFraction;
        this.maxBitrate = maxBitrate;

        log("created, maxBitrate=" + maxBitrate);
    }

    public AdaptiveEvaluator(
            com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter, Long maxBitrate
    ) {
        // Defaults: switch up only with at least 6 s buffered, hold quality while at least 25 s is
        // buffered, and use 80% of the estimate.
        this(
                bandwidthMeter,
                defaultBitrate,
                6000,
                25000,
                25000,
                0.8F,
                maxBitrate
        );
    }

    @Override
    public void enable() {
    }

    @Override
    public void disable() {
    }

    @Override
    public void evaluate(
            List<? extends MediaChunk> queue,
            long playbackPositionUs,
            Format[] formats,
            FormatEvaluator.Evaluation output
    ) {
        // A startTime of 0 means no evaluation has happened yet. It uses wall-clock time, so
        // changing the device clock moves the one-second window.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (startTime + 1000L > System.currentTimeMillis()) {
            // W pierwszej sekundzie bierzemy najniższy możliwy bitrate
            Format forceFormat = null;
            for (int i = 0; i < formats.length; i++) {
                if (forceFormat == null) {
                    forceFormat = formats[i];
                } else if (formats[i].bitrate < forceFormat.bitrate) {
                    forceFormat = formats[i];
                }
            }
            log("effectiveBitrate=" + forceFormat.bitrate + ", lowest possible till " + (startTime + 1000L) + " at " + System.currentTimeMillis());


            output.format = forceFormat;
            log("evaluation format lowest as possible");
            return;
        }
        // An empty queue gives 0. That is below the 6 s default, so any upswitch is deferred.
        long bufferedDurationUs = queue.isEmpty()
                ? 0
                : queue.get(queue.size() - 1).endTimeUs - playbackPositionUs;

        // Estimate the bitrate.
        long bitrateEstimate = bandwidthMeter.getBitrateEstimate();
        // Select the first format that fits the estimated bitrate.
        Format idealFormat = selectIdealFormat(formats, bitrateEstimate);

        // On the first evaluation this is null, so isHigher and isLower are false and the ideal
        // format is taken directly.
        Format currentFormat = output.format;

        boolean isHigher = idealFormat != null && currentFormat != null && idealFormat.bitrate > currentFormat.bitrate;
        boolean isLower = idealFormat != null && currentFormat != null && idealFormat.bitrate < currentFormat.bitrate;

        log("ideal=" + (idealFormat == null ? "NULL" : idealFormat.bitrate / 1000) + ", current=" + (currentFormat == null ? "NULL" : (currentFormat.bitrate / 1000)) + ", isHigher=" + isHigher + ", isLower=" + isLower);
        log("bufferedDurationUs=" + (bufferedDurationUs / 1000) + ", minDurationForQualityIncreaseUs=" + (minDurationForQualityIncrease / 1000));

        if (isHigher) {
            // With the defaults, a buffer between 6 s and 25 s switches up without discarding
            // anything. A buffer of 25 s or more also allows discarding.
            if (bufferedDurationUs < minDurationForQualityIncrease) {
                log("case 1");
                // The ideal format is a higher quality, but we have insufficient buffer to
                // safely switch up. Defer switching up for now.
                idealFormat = currentFormat;
            } else if (bufferedDurationUs >= minBufferForHigherQuality) {
                log("case 2");
                // The ideal format is a higher quality, and we have plenty of buffer. Discard
                // buffered chunks from the first one far enough ahead that has a lower bitrate
                // and a resolution below 720p.
                for (int i = 1; i < queue.size(); i++) {
                    // The scan starts at index 1, so the first queued entry is never chosen as the
                    // discard point.
                    MediaChunk thisChunk = queue.get(i);
                    long duration = thisChunk.startTimeUs - playbackPositionUs;
                    if (duration >= minBufferForHigherQuality
                            && thisChunk.format.bitrate < idealFormat.bitrate
                            && thisChunk.format.height < idealFormat.height
                            && (thisChunk.format.height < 720 && thisChunk.format.width < 1280)) {
                        output.queueSize = i;
                        break;
                    }
                }
            }
        } else if (isLower && currentFormat != null
                && bufferedDurationUs >= minDurationForDecrease) {
            // With the defaults, a downswitch waits while at least 25 s is buffered.
            log("case 3");
            // The ideal format is a lower quality, but we have sufficient buffer to safely
            // defer switching down for now to improve the user experience.
            idealFormat = currentFormat;
        } else {
            log("case 4");
            // The ideal format is the same quality, or a lower quality with insufficient
            // buffer. Allow the switch.
        }

        // This compares references, so an equal but distinct format object counts as a change. The trigger
        // is left alone on the first selection.
        if (currentFormat != null && idealFormat != currentFormat) {
            output.trigger = 3;
        }
        output.format = idealFormat;
        log("ideal=" + (idealFormat == null ? "NULL" : idealFormat.bitrate / 1000) + ", current=" + (currentFormat == null ? "NULL" : (currentFormat.bitrate / 1000)));
    }

    /**
     * Given an estimated bitrate, returns the first format whose bitrate does not exceed the
     * effective bitrate, or the last format if none does.
     *
     * @param formats The formats to select from.
     * @return The selected format.
     */
    private Format selectIdealFormat(Format[] formats, long bitrateEstimate) {
        long effectiveBitrate;
        // An estimate of -1 falls back to 4,800,000. Otherwise 80% is used, for example 2,000,000
        // becomes 1,600,000.
        if (bitrateEstimate == com.google.android.exoplayer.upstream.BandwidthMeter.NO_ESTIMATE) {
            effectiveBitrate = defaultBitrate;
        } else {
            effectiveBitrate = (long) (bitrateEstimate * bandwidthFraction);
        }

        // A non-null cap lowers the estimate to the cap; an estimate below the cap is kept.
        if (maxBitrate != null && maxBitrate < effectiveBitrate) {
            effectiveBitrate = maxBitrate;
        }
        log("effectiveBitrate=" + (effectiveBitrate / 1000));
        // The first fitting entry is the highest fitting one only if formats are ordered from
        // highest bitrate to lowest.
        for (int i = 0; i < formats.length; i++) {
            Format format = formats[i];
            if (format.bitrate <= effectiveBitrate) {
                return format;
            }
        }

        return formats[formats.length - 1];
    }

    private void log(String message) {
        Logger.verbose("AdaptiveEvaluator " + message, new Object[0]);
    }

}
