/*
 * Tests a renderer that joins the tracks of several sample sources into one list. Stream stands in
 * for both a source and its stream, recording prepare calls, the selected and skipped track,
 * release and a pending seek position. Renderer records each render and seek callback in calls and
 * rejects the "text/unsupported" type. The first test covers preparing and the combined track list
 * with its duration; the second drives select, render, seekTo, deselect and release in that order
 * and compares the recorded calls.
 */
package com.google.android.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CompositeTrackRendererTest {

    /** A stream over fixed formats; a pending seek position and an error can be set. */
    private static final class Stream implements SampleSource, SampleSource.SampleStream {
        final MediaFormat[] formats;
        boolean prepared = true;
        int prepares;
        int selected = -1;
        int skipped = -1;
        boolean released;
        /**
         * Long.MIN_VALUE means no pending seek; getSeekPositionUs hands back the value once and
         * then resets it to this.
         */
        long seekUs = Long.MIN_VALUE;
        IOException error;

        Stream(MediaFormat... formats) {
            this.formats = formats;
        }

        public SampleStream createStream() {
            return this;
        }

        public int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
            return -2;
        }

        public MediaFormat getFormat(int track) {
            return formats[track];
        }

        public void release() {
            released = true;
        }

        public void seekTo(long positionUs) {
            seekUs = positionUs;
        }

        /**
         * Ready only from 5000 us, so the second test can tell which position readiness is asked
         * at: the render at 2000 records false, while the render at 6000 records true even though
         * the reported seek position 4000 would not be ready.
         */
        public boolean isReady(int track, long positionUs) {
            return positionUs >= 5000;
        }

        public long getSeekPositionUs(int track) {
            long position = seekUs;
            seekUs = Long.MIN_VALUE;
            return position;
        }

        public void selectTrack(int track, long positionUs) {
            selected = track;
        }

        /**
         * The counter lets the first test check that b is still prepared while a reports not
         * prepared.
         */
        public boolean prepare(long positionUs) {
            prepares++;
            return prepared;
        }

        public void maybeThrowError() throws IOException {
            if (error != null) {
                throw error;
            }
        }

        public void skipData(int track) {
            skipped = track;
        }

        public long getBufferedPositionUs() {
            return 0;
        }

        public int getTrackCount() {
            return formats.length;
        }
    }

    /** Supports every format but text/unsupported; records what it is told. */
    private static final class Renderer extends CompositeTrackRenderer {
        /**
         * The second test compares this whole list, so both the order and the text of each entry
         * matter.
         */
        final List<String> calls = new ArrayList<>();

        Renderer(SampleSource... sources) {
            super(sources);
        }

        /**
         * A rejected format is left out of the renderer's track numbering, which is why renderer
         * track 1 is stream b's track 1 in the second test.
         */
        protected boolean isTrackSupported(MediaFormat format) {
            return !format.mimeType.equals("text/unsupported");
        }

        protected void doRender(long positionUs, long elapsedRealtimeUs, boolean sourceIsReady) {
            calls.add("render " + positionUs + " " + sourceIsReady);
        }

        protected void onSeekPosition(long positionUs) {
            calls.add("seek " + positionUs);
        }

        protected boolean isReady() {
            return true;
        }

        protected boolean isEnded() {
            return false;
        }
    }

    private static MediaFormat text(String mimeType, long durationUs) {
        return MediaFormat.createTextFormat("t", mimeType, -1, durationUs, null);
    }

    /**
     * Uses one stream, prepared at position 0, so the result depends only on the durations given.
     */
    private static long latestTimeUs(MediaFormat... formats) throws ExoPlaybackException {
        Renderer renderer = new Renderer(new Stream(formats));
        renderer.prepare(0);
        return renderer.getLatestTimeUs();
    }

    @Test
    public void supportedTracksOfAllStreamsFormOneListWithTheLongestDuration() throws Exception {
        MediaFormat a0 = text("text/vtt", 5000000);
        MediaFormat b0 = text("text/vtt", 8000000);
        Stream a = new Stream(a0, text("text/unsupported", 9000000));
        Stream b = new Stream(b0);
        Renderer renderer = new Renderer(a, b);

        // Every stream is asked even after one is not prepared, and prepare may be called again.
        a.prepared = false;
        // While a is not prepared the renderer's prepare returns 0, but b is still asked.
        assertEquals(0, renderer.prepare(0));
        assertEquals(1, b.prepares);
        a.prepared = true;
        assertEquals(1, renderer.prepare(0));
        // Two tracks, not three: a's unsupported 9 s track is dropped, so it also does not raise
        // the duration above b0's 8 s.
        assertEquals(2, renderer.getTrackCount());
        assertSame(a0, renderer.getTrack(0));
        assertSame(b0, renderer.getTrack(1));
        assertEquals(8000000, renderer.getLatestTimeUs());

        // -1 (unknown) on any track wins for good; -2 is skipped.
        assertEquals(-1, latestTimeUs(text("text/vtt", -1), text("text/vtt", 8000000)));
        assertEquals(3000000, latestTimeUs(text("text/vtt", -2), text("text/vtt", 3000000)));
    }

    @Test
    public void theSelectedStreamRendersSeeksAndReportsErrors() throws Exception {
        Stream a = new Stream(text("text/vtt", 1));
        Stream b = new Stream(text("text/unsupported", 1), text("text/vtt", 1));
        Renderer renderer = new Renderer(a, b);
        renderer.prepare(0);

        // Before a track is selected every stream's error counts.
        b.error = new IOException("b");
        try {
            // The stream's IOException comes back as the cause of an ExoPlaybackException.
            renderer.ensureStreamsReady();
            fail();
        } catch (ExoPlaybackException e) {
            assertSame(b.error, e.getCause());
        }
        // Renderer track 1 is stream b's track 1; afterwards only b is checked.
        b.error = null;
        // Selecting at 1000 records "seek 1000" first.
        renderer.select(1, 1000, false);
        assertEquals(1, b.selected);
        a.error = new IOException("a");
        // a's error is ignored here, so no exception is thrown.
        renderer.ensureStreamsReady();

        // A seek position the stream reports replaces the render position; readiness is asked at
        // the position given.
        renderer.render(2000, 0);
        renderer.seekTo(3000);
        b.seekUs = 4000;
        // Trace: b reports the pending seek 4000, which records "seek 4000" and becomes the render
        // position, while readiness is still asked at 6000.
        renderer.render(6000, 0);
        assertEquals(Arrays.asList("seek 1000", "render 2000 false", "seek 3000", "seek 4000", "render 4000 true"), renderer.calls);

        // Deselecting skips data on the selected stream's own track index, 1.
        renderer.deselect();
        assertEquals(1, b.skipped);
        // Release reaches every stream, including a, which was never selected.
        renderer.release();
        assertTrue(a.released && b.released);
    }
}
