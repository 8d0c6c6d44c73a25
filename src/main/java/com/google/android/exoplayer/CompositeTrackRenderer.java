/*
 * Drives one selected track drawn from several sample sources. Preparation prepares every stream,
 * keeps the tracks the subclass accepts through isTrackSupported, and records them as parallel
 * arrays of stream index and per-stream track index; the track numbers used by getTrackCount and
 * getTrack index those arrays. Enabling a track fixes currentStream and currentElement, which
 * render, seekTo, readSource, getBufferedPositionUs and onDisable all use, so those must run only
 * while a track is enabled. Seek positions reported by the stream reach the subclass through
 * onSeekPosition.
 */
package com.google.android.exoplayer;

import java.io.IOException;
import java.util.Arrays;

public abstract class CompositeTrackRenderer extends TrackRenderer {

    private final SampleSource.SampleStream[] streams;
    /**
     * trackIndices[i] is the stream index and elementIndices[i] the track within that stream for
     * exposed track i; both stay null until doPrepare succeeds.
     */
    private int[] trackIndices;
    private int[] elementIndices;
    private SampleSource.SampleStream currentStream;
    private int currentElement;
    /**
     * Largest duration among the supported tracks, or -1 when any of them reports -1; set by
     * doPrepare.
     */
    private long latestTimeUs;

    public CompositeTrackRenderer(SampleSource... sources) {
        this.streams = new SampleSource.SampleStream[sources.length];

        for (int i = 0; i < sources.length; ++i) {
            this.streams[i] = sources[i].createStream();
        }

    }

    @Override
    protected final int getTrackCount() {
        return this.elementIndices.length;
    }

    @Override
    protected final MediaFormat getTrack(int index) {
        return this.streams[this.trackIndices[index]].getFormat(this.elementIndices[index]);
    }

    @Override
    protected long getLatestTimeUs() {
        return this.latestTimeUs;
    }

    private void checkStream(SampleSource.SampleStream stream) throws ExoPlaybackException {
        try {
            stream.maybeThrowError();
        } catch (IOException e) {
            throw new ExoPlaybackException(e);
        }
    }

    /**
     * Takes the stream's pending seek position, where Long.MIN_VALUE means none. When one exists,
     * the subclass is told through onSeekPosition and that position replaces the caller's;
     * ProgressiveSampleSource clears the pending value as it hands it out, so each one is applied
     * once.
     */
    private long applyPosition(long positionUs) {
        long seekPositionUs = this.currentStream.getSeekPositionUs(this.currentElement);
        if (seekPositionUs != Long.MIN_VALUE) {
            this.onSeekPosition(seekPositionUs);
            return seekPositionUs;
        } else {
            return positionUs;
        }
    }

    /**
     * Lets the subclass pull format or sample data for the enabled track; the int result comes
     * straight from the stream.
     */
    protected final int readSource(long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        return this.currentStream.readData(this.currentElement, positionUs, formatHolder, sampleHolder);
    }

    @Override
    protected final void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        // adjustSeekPosition is a subclass hook that by default returns the position unchanged.
        positionUs = this.adjustSeekPosition(positionUs);
        // Readiness is checked at the adjusted position, before any pending seek position is
        // applied.
        boolean isReady = this.currentStream.isReady(this.currentElement, positionUs);
        this.doRender(this.applyPosition(positionUs), elapsedRealtimeUs, isReady);
    }

    protected abstract void doRender(long positionUs, long elapsedRealtimeUs, boolean sourceIsReady) throws ExoPlaybackException;

    @Override
    protected final boolean doPrepare(long positionUs) throws ExoPlaybackException {
        // The non-short-circuit &= calls prepare on every stream even after one has returned
        // false.
        boolean allSourcesPrepared = true;

        int length;
        for (length = 0; length < this.streams.length; ++length) {
            allSourcesPrepared &= this.streams[length].prepare(positionUs);
        }

        // Returning false leaves TrackRenderer in state 0, so preparation is tried again on a
        // later call.
        if (!allSourcesPrepared) {
            return false;
        } else {
            length = 0;

            int trackIndex;
            for (trackIndex = 0; trackIndex < this.streams.length; ++trackIndex) {
                length += this.streams[trackIndex].getTrackCount();
            }

            // Sized for every track; only supported ones are stored, and copyOf trims both arrays
            // to the count kept.
            int[] tempTrackIndices = new int[length];
            int[] tempElementIndices = new int[length];
            length = 0;
            long latestTimeUs = 0L;
            SampleSource.SampleStream[] allStreams = this.streams;
            int streamCount = allStreams.length;

            for (int streamIndex = 0; streamIndex < streamCount; ++streamIndex) {
                SampleSource.SampleStream sampleStream = allStreams[streamIndex];
                int trackCount = sampleStream.getTrackCount();

                for (trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                    MediaFormat format = sampleStream.getFormat(trackIndex);

                    try {
                        if (this.isTrackSupported(format)) {
                            tempTrackIndices[length] = streamIndex;
                            tempElementIndices[length] = trackIndex;
                            ++length;
                            // Once -1 is seen it sticks, and -2 durations are skipped. Example:
                            // supported durations of 5 s, -2 and 7 s give 7 s, but 5 s, -1 and 7 s
                            // give -1.
                            if (latestTimeUs != -1L) {
                                long formatDurationUs = format.durationUs;
                                if (formatDurationUs == -1L) {
                                    latestTimeUs = -1L;
                                } else if (formatDurationUs != -2L) {
                                    latestTimeUs = Math.max(latestTimeUs, formatDurationUs);
                                }
                            }
                        }
                    } catch (MediaCodecUtil.DecoderQueryException e) {
                        throw new ExoPlaybackException(e);
                    }
                }
            }

            this.latestTimeUs = latestTimeUs;
            this.trackIndices = Arrays.copyOf(tempTrackIndices, length);
            this.elementIndices = Arrays.copyOf(tempElementIndices, length);
            return true;
        }
    }

    protected abstract boolean isTrackSupported(MediaFormat format) throws MediaCodecUtil.DecoderQueryException;

    @Override
    protected void onEnable(int i, long positionUs, boolean joining) {

        // Maps exposed track i to its stream and local track, selects it there at the adjusted
        // position, and reports that position to the subclass.
        positionUs = adjustSeekPosition(positionUs);

        currentStream = this.streams[trackIndices[i]];
        currentElement = elementIndices[i];
        currentStream.selectTrack(currentElement, positionUs);

        onSeekPosition(positionUs);

    }

    @Override
    protected final void seekTo(long positionUs) {
        positionUs = this.adjustSeekPosition(positionUs);
        // Forwards the seek, then applyPosition picks up any position the stream recorded in
        // response; its return value is not used here.
        this.currentStream.seekTo(positionUs);
        this.applyPosition(positionUs);
    }

    protected abstract void onSeekPosition(long positionUs);

    protected long adjustSeekPosition(long positionUs) {
        return positionUs;
    }

    @Override
    protected long getBufferedPositionUs() {
        return this.currentStream.getBufferedPositionUs();
    }

    @Override
    protected void ensureStreamsReady() throws ExoPlaybackException {
        // With a track enabled, only its stream is checked; otherwise every stream is, so errors
        // raised during preparation surface.
        if (this.currentStream != null) {
            this.checkStream(this.currentStream);
        } else {
            SampleSource.SampleStream[] allStreams = this.streams;
            int streamCount = allStreams.length;

            for (int streamIndex = 0; streamIndex < streamCount; ++streamIndex) {
                SampleSource.SampleStream stream = allStreams[streamIndex];
                this.checkStream(stream);
            }
        }

    }

    @Override
    protected void onDisable() {
        // Tells the stream to skip the track's remaining data before the selection is dropped.
        this.currentStream.skipData(this.currentElement);
        this.currentStream = null;
    }

    @Override
    protected void onRelease() {
        SampleSource.SampleStream[] allStreams = this.streams;
        int streamCount = allStreams.length;

        // Releases every stream, whether it was selected or not.
        for (int streamIndex = 0; streamIndex < streamCount; ++streamIndex) {
            SampleSource.SampleStream stream = allStreams[streamIndex];
            stream.release();
        }

    }
}
