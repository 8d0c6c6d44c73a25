/*
 * Exposes a single whole-file sample: the file at uri is loaded completely through the DataSource
 * on a Loader and then handed out as one sample at time 0. It acts as its own SampleSource,
 * stream, loader callback and loadable. The state field moves from 0, where readData sends the
 * format, to 1, where it sends the sample once loaded, to 2 after delivery or skipData; seekTo
 * after delivery returns it to 1 and records a pending seek position. Loading starts from isReady
 * or selectTrack and is retried with a growing delay after errors.
 */
package com.google.android.exoplayer;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.Loader;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;
import java.util.Arrays;

public final class ProgressiveSampleSource implements SampleSource, SampleSource.SampleStream, Loader.Callback, Loader.Loadable {

    /**
     * Defaults to 3 through the short constructor; maybeThrowError throws only after more
     * consecutive failures than this, so on the fourth with the default.
     */
    private final int minLoadableRetryCount;
    private final Uri uri;
    private final DataSource dataSource;
    private final MediaFormat format;
    private Loader loader;
    private byte[] sampleData;
    private int state;
    private int bytesLoaded;
    private long seekTimeUs;
    private boolean loaded;
    private IOException pendingError;
    private int errorCount;
    private long errorTimeMs;

    public ProgressiveSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
        this(uri, dataSource, format, 3);

    }

    public ProgressiveSampleSource(Uri uri, DataSource dataSource, MediaFormat format, int minLoadableRetryCount) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.format = format;
        this.minLoadableRetryCount = minLoadableRetryCount;
        // Starts at one byte; load doubles the array each time it fills.
        this.sampleData = new byte[1];
    }

    @Override
    public final SampleStream createStream() {
        return this;
    }

    @Override
    public boolean prepare(long positionUs) {
        // Always reports success; it only creates the Loader that maybeStartLoad needs, so prepare
        // must come before isReady and selectTrack.
        if (this.loader == null) {
            this.loader = new Loader("Loader:" + this.format.mimeType);
        }

        return true;
    }

    @Override
    public boolean isReady(int track, long positionUs) {
        // Polls the loader: it may start or retry the load, and true means the whole file is in
        // memory.
        this.maybeStartLoad();
        return this.loaded;
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (this.pendingError != null && this.errorCount > this.minLoadableRetryCount) {
            throw this.pendingError;
        }
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public MediaFormat getFormat(int track) {
        return this.format;
    }

    @Override
    public void selectTrack(int track, long positionUs) {
        // Selecting restarts delivery from the format and drops any earlier error count and
        // pending seek.
        this.state = 0;
        this.seekTimeUs = Long.MIN_VALUE;
        this.clearError();
        this.maybeStartLoad();
    }

    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        if (this.state == 2) {
            return -1;
        } else if (this.state == 0) {
            formatHolder.format = this.format;
            this.state = 1;
            return -4;
        } else {
            // Any state other than 0, 1 or 2 fails this check.
            Assertions.checkState(this.state == 1);
            if (!this.loaded) {
                return -2;
            } else {
                // The whole file goes out as one sample at time 0 with flag bit 1, which
                // SampleHolder.isKeyFrame reads as a key frame.
                sampleHolder.timeUs = 0L;
                sampleHolder.size = this.bytesLoaded;
                sampleHolder.flags = 1;
                // ensureSpace counts from the holder's current buffer position, so bytes already
                // there are kept ahead of the sample.
                sampleHolder.ensureSpace(sampleHolder.size);
                sampleHolder.buffer.put(this.sampleData, 0, this.bytesLoaded);
                this.state = 2;
                return -3;
            }
        }

    }

    @Override
    public void skipData(int track) {
        this.state = 2;
    }

    @Override
    public void seekTo(long positionUs) {
        // Only a delivered sample can be replayed; seekTo in state 0 or 1 is ignored, and the
        // position is kept for getSeekPositionUs.
        if (this.state == 2) {
            this.seekTimeUs = positionUs;
            this.state = 1;
        }

    }

    @Override
    public long getBufferedPositionUs() {
        return this.loaded ? -3L : 0L;
    }

    @Override
    public void release() {
        if (this.loader != null) {
            this.loader.release();
            this.loader = null;
        }

    }

    @Override
    public long getSeekPositionUs(int track) {
        // Hands out the pending seek position once and resets it to Long.MIN_VALUE, the no-seek
        // marker that CompositeTrackRenderer checks.
        long seekTimeUs = this.seekTimeUs;
        this.seekTimeUs = Long.MIN_VALUE;
        return seekTimeUs;
    }

    @Override
    public void onLoadCompleted(Loader.Loadable loadable) {
        this.loaded = true;
        this.clearError();
    }

    @Override
    public void onLoadCanceled(Loader.Loadable loadable) {
    }

    @Override
    public void onLoadError(Loader.Loadable loadable, IOException e) {
        // The first error is retried at once because its delay is 0; later ones wait in
        // maybeStartLoad and are retried from isReady once the delay has passed.
        this.pendingError = e;
        ++this.errorCount;
        this.errorTimeMs = SystemClock.elapsedRealtime();
        this.maybeStartLoad();
    }

    @Override
    public void cancelLoad() {
    }

    @Override
    public boolean isLoadCanceled() {
        return false;
    }

    @Override
    public void load() throws IOException {
        // Every attempt rereads from the start of the file, overwriting earlier bytes.
        this.bytesLoaded = 0;

        try {
            this.dataSource.open(new DataSpec(this.uri));

            int bytesAppended;
            // The first pass adds 0; each read asks for exactly the free space, and a full array
            // is doubled before the next read, so the requested length stays above zero. Example:
            // a 5-byte file read one byte at a time grows the array 1, 2, 4, 8.
            for (bytesAppended = 0; bytesAppended != -1; bytesAppended = this.dataSource.read(this.sampleData, this.bytesLoaded, this.sampleData.length - this.bytesLoaded)) {
                this.bytesLoaded += bytesAppended;
                if (this.bytesLoaded == this.sampleData.length) {
                    this.sampleData = Arrays.copyOf(this.sampleData, this.sampleData.length * 2);
                }
            }

        } finally {
            // The source is closed whether reading ended normally or threw.
            this.dataSource.close();
        }

    }

    private void clearError() {
        this.pendingError = null;
        this.errorCount = 0;
    }

    private void maybeStartLoad() {
        // Does nothing once loaded, after the sample was delivered or skipped, or while a load is
        // already running.
        if (!this.loaded && this.state != 2 && !this.loader.isLoading()) {
            if (this.pendingError != null) {
                if (SystemClock.elapsedRealtime() - this.errorTimeMs < this.getRetryDelayMs(this.errorCount)) {
                    return;
                }

                this.pendingError = null;
            }

            this.loader.startLoading(this, this);
        }
    }

    private long getRetryDelayMs(long errorCount) {
        // Grows by one second per consecutive error, up to five seconds: errorCount 1 gives 0 ms,
        // 3 gives 2000 ms, and 7 or more give 5000 ms.
        return Math.min((errorCount - 1L) * 1000L, 5000L);
    }
}
