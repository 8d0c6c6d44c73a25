// Stand-in for ExoPlayer r1's ChunkSampleSource (not served by any registry we reach): a
// SampleSource (the fork's) over a ChunkSource. It keeps a queue of MediaChunks from the playback
// position on, topped up while the LoadControl allows. No media is loaded or decoded: readData
// gives FORMAT_READ with a chunk's MediaFormat when playback reaches a new Format, then one empty
// key-frame sample per chunk; chunks leave the queue once the position has passed their end.
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChunkSampleSource implements SampleSource, SampleSource.SampleStream {

    public interface EventListener extends BaseChunkSampleSourceEventListener {
    }

    private final ChunkSource chunkSource;
    private final LoadControl loadControl;
    private final int bufferSizeContribution;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;
    private final LinkedList<MediaChunk> mediaChunks = new LinkedList<>();
    private final List<MediaChunk> readOnlyMediaChunks = Collections.unmodifiableList(mediaChunks);
    private final ChunkOperationHolder operation = new ChunkOperationHolder();

    private boolean prepared;
    private boolean enabled;
    private boolean endOfStream;
    private boolean sampleRead;
    private Format downstreamFormat;
    private long positionUs;
    private long pendingSeekPositionUs = Long.MIN_VALUE;

    public ChunkSampleSource(ChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.bufferSizeContribution = bufferSizeContribution;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    /** The source is its own stream. */
    @Override
    public SampleStream createStream() {
        return this;
    }

    @Override
    public boolean prepare(long positionUs) {
        if (!prepared && chunkSource.prepare()) {
            prepared = true;
            loadControl.register(this, bufferSizeContribution);
        }
        return prepared;
    }

    @Override
    public int getTrackCount() {
        return chunkSource.getTrackCount();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return chunkSource.getFormat(track);
    }

    /** The first readData after this reports the track's first format. */
    @Override
    public void selectTrack(int track, long positionUs) {
        chunkSource.enable(track);
        enabled = true;
        downstreamFormat = null;
        restartFrom(positionUs);
        pendingSeekPositionUs = Long.MIN_VALUE;
    }

    /** Disables the selected track. */
    @Override
    public void skipData(int track) {
        if (enabled) {
            enabled = false;
            chunkSource.disable();
            mediaChunks.clear();
        }
    }

    @Override
    public void seekTo(long positionUs) {
        restartFrom(positionUs);
        pendingSeekPositionUs = positionUs;
    }

    @Override
    public long getSeekPositionUs(int track) {
        long seekPositionUs = pendingSeekPositionUs;
        pendingSeekPositionUs = Long.MIN_VALUE;
        return seekPositionUs;
    }

    @Override
    public boolean isReady(int track, long positionUs) {
        updateQueue(positionUs);
        return !mediaChunks.isEmpty() || endOfStream;
    }

    /** Returns -4 format read, -3 sample read, -2 nothing read or -1 end of stream. */
    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        updateQueue(positionUs);
        if (mediaChunks.isEmpty()) {
            return endOfStream ? -1 : -2;
        }
        final MediaChunk chunk = mediaChunks.getFirst();
        if (chunk.format != downstreamFormat) {
            downstreamFormat = chunk.format;
            formatHolder.format = chunk.mediaFormat;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onDownstreamFormatChanged(eventSourceId, chunk.format,
                        chunk.trigger, chunk.startTimeUs / 1000));
            }
            return -4;
        }
        if (sampleRead) {
            return -2;
        }
        sampleRead = true;
        sampleHolder.timeUs = chunk.startTimeUs;
        sampleHolder.size = 0;
        sampleHolder.flags = 1;
        return -3;
    }

    /** -3 once the queue reaches the end of the stream, else the end of the last queued chunk. */
    @Override
    public long getBufferedPositionUs() {
        return endOfStream ? -3 : mediaChunks.isEmpty() ? positionUs : mediaChunks.getLast().endTimeUs;
    }

    @Override
    public void maybeThrowError() {
    }

    @Override
    public void release() {
        skipData(0);
        if (prepared) {
            loadControl.unregister(this);
        }
    }

    private void restartFrom(long positionUs) {
        this.positionUs = positionUs;
        mediaChunks.clear();
        sampleRead = false;
        endOfStream = false;
    }

    /**
     * Drops the chunks played past, then asks the chunk source for more while the LoadControl wants
     * the queue to grow.
     */
    private void updateQueue(long positionUs) {
        if (!enabled) {
            return;
        }
        this.positionUs = positionUs;
        chunkSource.continueBuffering(positionUs);
        while (!mediaChunks.isEmpty() && mediaChunks.getFirst().endTimeUs <= positionUs) {
            mediaChunks.removeFirst();
            sampleRead = false;
        }
        while (loadControl.update(this, positionUs, endOfStream ? -1
                : mediaChunks.isEmpty() ? positionUs : mediaChunks.getLast().endTimeUs, false)) {
            operation.queueSize = mediaChunks.size();
            operation.chunk = null;
            operation.endOfStream = false;
            chunkSource.getChunkOperation(readOnlyMediaChunks, positionUs, operation);
            endOfStream = operation.endOfStream;
            if (operation.queueSize < mediaChunks.size()) {
                discardUpstream(operation.queueSize);
            } else if (operation.chunk != null) {
                mediaChunks.add(operation.chunk);
            } else {
                break;
            }
        }
    }

    private void discardUpstream(int queueSize) {
        final long startMs = mediaChunks.get(queueSize).startTimeUs / 1000;
        final long endMs = mediaChunks.getLast().endTimeUs / 1000;
        while (mediaChunks.size() > queueSize) {
            mediaChunks.removeLast();
        }
        if (queueSize == 0) {
            sampleRead = false;
        }
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onUpstreamDiscarded(eventSourceId, startMs, endMs));
        }
    }
}
