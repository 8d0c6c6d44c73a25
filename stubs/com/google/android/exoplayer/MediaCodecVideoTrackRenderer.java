// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer (not served by any registry we reach):
// reports the video size of each format its source hands over, the first frame shown on the
// surface and the rendered/dropped frame counts. Nothing is decoded or drawn.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.util.MimeTypes;

/**
 * Unlike ExoPlayer's renderer, this stub never builds a decoder, so the codec selector, scaling
 * mode, allowed joining time, DRM clear-sample flag and any DRM session keys have no effect on
 * what it does.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        /** The frames rendered and dropped so far; sent whenever rendering stops. */
        void onFramesRendered(long renderedFrames, int droppedFrames);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    /** Message type of ExoPlayer.sendMessage whose payload is the output Surface. */
    public static final int MSG_SET_SURFACE = 1;

    private final EventListener eventListener;
    private final int maxDroppedFrameCountToNotify;
    private Surface surface;
    private boolean drawnToSurface;
    private int reportedWidth = -1;
    private int reportedHeight = -1;
    private float reportedPixelWidthHeightRatio = -1;
    private int droppedFramesReported;
    private long droppedFrameAccumulationStartMs;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        this(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, null, false,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, DrmSessionManager drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source, drmSessionManager, eventHandler);
        this.eventListener = eventListener;
        this.maxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
    }

    @Override
    protected boolean isTrackSupported(MediaFormat format) {
        return MimeTypes.isVideo(format.mimeType);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            // ExoPlayer also hands a new surface to the running decoder; this stub only stores it
            // and re-arms the first-draw report.
            surface = (Surface) message;
            drawnToSurface = false;
        }
    }

    @Override
    protected void onFormatChanged(MediaFormat format) {
        final int width = format.width;
        final int height = format.height;
        final float ratio = format.pixelWidthHeightRatio == MediaFormat.NO_VALUE ? 1 : format.pixelWidthHeightRatio;
        if (width == MediaFormat.NO_VALUE || height == MediaFormat.NO_VALUE
                || (width == reportedWidth && height == reportedHeight && ratio == reportedPixelWidthHeightRatio)) {
            return;
        }
        reportedWidth = width;
        reportedHeight = height;
        reportedPixelWidthHeightRatio = ratio;
        if (eventHandler != null && eventListener != null) {
            // Unapplied rotation is always 0 here, whereas ExoPlayer passes the format's rotation
            // on platforms before API 21; this stub's MediaFormat carries no rotation.
            eventHandler.post(() -> eventListener.onVideoSizeChanged(width, height, 0, ratio));
        }
    }

    @Override
    protected void doRender(long positionUs, long elapsedRealtimeUs, boolean sourceIsReady) {
        super.doRender(positionUs, elapsedRealtimeUs, sourceIsReady);
        if (surface != null && !drawnToSurface && codecCounters.renderedOutputBufferCount > 0) {
            drawnToSurface = true;
            final Surface drawnSurface = surface;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onDrawnToSurface(drawnSurface));
            }
        }
        if (codecCounters.droppedOutputBufferCount - droppedFramesReported >= maxDroppedFrameCountToNotify) {
            notifyDroppedFrames();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        droppedFrameAccumulationStartMs = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStop() {
        notifyDroppedFrames();
        final long rendered = codecCounters.renderedOutputBufferCount;
        final int dropped = codecCounters.droppedOutputBufferCount;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onFramesRendered(rendered, dropped));
        }
        super.onStop();
    }

    private void notifyDroppedFrames() {
        final int count = codecCounters.droppedOutputBufferCount - droppedFramesReported;
        if (count <= 0) {
            return;
        }
        long nowMs = SystemClock.elapsedRealtime();
        final long elapsedMs = nowMs - droppedFrameAccumulationStartMs;
        droppedFramesReported = codecCounters.droppedOutputBufferCount;
        droppedFrameAccumulationStartMs = nowMs;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onDroppedFrames(count, elapsedMs));
        }
    }
}
