package app.player.listener;

import com.google.android.exoplayer.h0;
import com.google.android.exoplayer.l0.j_2;

/**
 * Receives bandwidth, buffering, frame and chunk-load measurements. onLoadCompletedDetailed takes
 * every onLoadCompleted parameter plus contentLength and requestLatency.
 */
public interface MetricsListener {
    void onBandwidthSample(int samplesTaken, int bitrateEstimate);

    void onBufferStalled(int droppedFrames, long elapsedMs);

    void onLoadCompleted(int priority, long streamStartPosition, int totalBytesTransferred, int type, j_2 trackFormat, long streamEndPosition, long loadTime);

    void onLoadCompletedDetailed(int priority, long streamStartPosition, int totalBytesTransferred, int type, j_2 trackFormat, long streamEndPosition, long loadTime, long contentLength, long requestLatency);

    void onDecodedFrames(int totalFrames, long droppedFrames, long regainedFrames);

    void onTrackChanged(int trackType, h0 format);

    void onDroppedFrames(long audioVideo, int allFrames);

    void onLoadStarted(j_2 chunk, int audioVideo, long allFrames);

    void onDownloadCompleted(String bitrate, long width, long height);

    void onBufferStateChanged(int oneDce);

    void onLoadCancelled(j_2 eventListener, int chunk, long format);
}
