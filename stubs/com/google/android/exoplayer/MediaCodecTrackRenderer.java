// Stand-in for ExoPlayer r1's MediaCodecTrackRenderer (not served by any registry we reach): the
// base of the video and audio renderers over the fork's CompositeTrackRenderer. Nothing is
// decoded: each sample read from the source is held until the playback position reaches it, then
// counted as rendered (or skipped before a seek position, or dropped when over 30 ms late).
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.drm.DrmSessionManager;

public abstract class MediaCodecTrackRenderer extends CompositeTrackRenderer {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {

        public DecoderInitializationException(MediaFormat format, Throwable cause) {
            super("Decoder init failed: " + format, cause);
        }
    }

    private static final long MAX_LATENESS_US = 30000;

    /** The hardware-decoding switch: when off, MediaCodecUtil looks among software decoders only. */
    public static boolean hardwareDecodingEnabled = true;

    public final CodecCounters codecCounters = new CodecCounters();
    protected final Handler eventHandler;
    private final DrmSessionManager drmSessionManager;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();
    private final SampleHolder sampleHolder = new SampleHolder(1);
    private MediaFormat format;
    private boolean sourceIsReady;
    private boolean inputEnded;
    private boolean samplePending;
    private long pendingSampleTimeUs;
    private long seekPositionUs;

    public MediaCodecTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager, Handler eventHandler) {
        super(source);
        this.drmSessionManager = drmSessionManager;
        this.eventHandler = eventHandler;
    }

    /** Called on the format the source hands over before the samples that use it. */
    protected void onFormatChanged(MediaFormat format) {
    }

    @Override
    protected void doRender(long positionUs, long elapsedRealtimeUs, boolean sourceIsReady) {
        this.sourceIsReady = sourceIsReady;
        while (true) {
            if (samplePending) {
                if (pendingSampleTimeUs > positionUs) {
                    return;
                }
                samplePending = false;
                if (pendingSampleTimeUs < seekPositionUs) {
                    codecCounters.skippedOutputBufferCount++;
                } else if (positionUs - pendingSampleTimeUs > MAX_LATENESS_US) {
                    codecCounters.droppedOutputBufferCount++;
                } else {
                    codecCounters.renderedOutputBufferCount++;
                }
            }
            if (inputEnded) {
                return;
            }
            sampleHolder.clear();
            int result = readSource(positionUs, formatHolder, sampleHolder);
            if (result == -4) {
                format = formatHolder.format;
                onFormatChanged(format);
            } else if (result == -3) {
                codecCounters.inputBufferCount++;
                samplePending = true;
                pendingSampleTimeUs = sampleHolder.timeUs;
            } else if (result == -1) {
                inputEnded = true;
            } else {
                return;
            }
        }
    }

    @Override
    protected boolean isReady() {
        return format != null && (sourceIsReady || samplePending);
    }

    @Override
    protected boolean isEnded() {
        return inputEnded && !samplePending;
    }

    @Override
    protected void onSeekPosition(long positionUs) {
        seekPositionUs = positionUs;
        samplePending = false;
        inputEnded = false;
    }

    @Override
    protected void onDisable() {
        super.onDisable();
        format = null;
        samplePending = false;
        inputEnded = false;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (drmSessionManager != null) {
            drmSessionManager.close();
        }
    }
}
