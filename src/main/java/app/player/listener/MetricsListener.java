/*
 * Callback contract for playback metrics: bandwidth samples, buffer stalls and state, chunk load
 * start, completion and cancellation, downloads, and decoded and dropped frames. None of its
 * eleven methods has a default body, so each implementer defines all of them.
 */
package app.player.listener;

import com.google.android.exoplayer.SeekMap;
import com.google.android.exoplayer.chunk.Format;

public interface MetricsListener {
    void onBandwidthSample(int samplesTaken, int bitrateEstimate);

    void onBufferStalled(int droppedFrames, long elapsedMs);

    void onLoadCompleted(int priority, long streamStartPosition, int totalBytesTransferred, int type, Format trackFormat, long streamEndPosition, long loadTime);

    /**
     * Takes the same arguments as onLoadCompleted, in the same order, followed by content length
     * and request latency.
     */
    void onLoadCompletedDetailed(int priority, long streamStartPosition, int totalBytesTransferred, int type, Format trackFormat, long streamEndPosition, long loadTime, long contentLength, long requestLatency);

    void onDecodedFrames(int elapsedMs, long bytes, long bitrate);

    void onTrackChanged(int trackType, SeekMap format);

    void onDroppedFrames(long renderedFrames, int droppedFrames);

    void onLoadStarted(Format chunk, int audioVideo, long allFrames);

    void onDownloadCompleted(String bitrate, long width, long height);

    void onBufferStateChanged(int oneDce);

    void onLoadCancelled(Format eventListener, int chunk, long format);
}
